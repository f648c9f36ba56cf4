package unnamed;

/** Marks a device that tunes DVB-T2. */
public interface Dvbt2Support {
}
