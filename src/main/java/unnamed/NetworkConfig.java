package unnamed;

/** Network settings of a player; the players here take theirs from PlayerOptions. */
public final class NetworkConfig {
}
