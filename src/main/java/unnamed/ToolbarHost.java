package unnamed;

/** A screen part that holds the app's toolbar. */
public interface ToolbarHost {
    /** Sets the toolbar up: title, menu, on-screen buttons and the status view's updates. */
    void setupToolbar();
}
