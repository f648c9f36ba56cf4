/*
 * Callers get the web view only inside a withView action, never as a returned value.
 */
package unnamed;

import java.util.function.Consumer;

/** Gives the player the portal's web view, against which it lays the video out. */
public interface LayoutManager {
    WebViewRef getView();

    interface WebViewRef {
        void withView(Consumer<ScanContext> action);
    }
}
