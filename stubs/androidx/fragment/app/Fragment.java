package androidx.fragment.app;

/**
 * Stand-in for the AndroidX fragment (no registry serves it as a jar): the platform fragment.
 */
public class Fragment extends android.app.Fragment {
}
