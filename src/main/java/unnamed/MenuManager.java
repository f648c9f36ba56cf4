package unnamed;

/** Keeps track of the app's menu. */
public final class MenuManager {
    /**
     * A single instance for the whole process, created when the class loads; onMenuShown counts
     * under that instance's lock.
     */
    private static final MenuManager INSTANCE = new MenuManager();
    /** How often the menu was shown. */
    int shownCount;

    public static MenuManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onMenuShown() {
        shownCount++;
    }
}
