package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuInflater;

/**
 * Stand-in for the AppCompat toolbar (no registry serves it as a jar): the platform toolbar, with
 * the menu inflater.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(getContext());
    }
}
