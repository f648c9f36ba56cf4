package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the data binding base class (no registry serves it as a jar): holds the view that
 * holds the on-screen buttons and lets it go in unbind().
 */
public class ViewDataBinding {
    public View buttons;

    public ViewDataBinding(View view) {
        this.buttons = view;
    }

    /** Unbinds the view. */
    public void unbind() {
        this.buttons = null;
    }
}
