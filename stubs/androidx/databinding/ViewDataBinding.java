package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the data binding base class (no registry serves it as a jar): holds the bound view
 * b_3 (the one holding the on-screen buttons) and lets it go in e().
 */
public class ViewDataBinding {
    public View b_3;

    public ViewDataBinding(View view) {
        this.b_3 = view;
    }

    /** Unbinds the view. */
    public void e() {
        this.b_3 = null;
    }
}
