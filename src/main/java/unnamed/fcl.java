package unnamed;

/** The player's log, on Logger. */
public final class fcl {
    private fcl() {
    }

    public static void a(String format, Object[] args) {
        Logger.log(format, args);
    }

    public static void a(Throwable error) {
        Logger.logException(error);
    }
}
