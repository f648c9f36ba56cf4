package androidx.fragment.app;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the AndroidX fragment (no registry serves it as a jar): hands on to the platform
 * fragment under the short names that the app calls, and runs the f() and a() hooks from the
 * matching platform callbacks.
 */
public class Fragment extends android.app.Fragment {

    /** The activity that the fragment is attached to. */
    public final Activity k() {
        return getActivity();
    }

    /** The fragment's view. */
    public final View i() {
        return getView();
    }

    /** A string of the app's resources. */
    public final String a(int resId) {
        return getString(resId);
    }

    /** Runs when the fragment's view goes. */
    public void f() {
    }

    /** Runs when the fragment leaves its activity. */
    public void a() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        f();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        a();
    }
}
