/*
 * ButtonAction.getValue calls this on every read, so each click can give a new value.
 */
package unnamed;

/** Works out a button's value when the button is clicked. */
public interface ButtonCallback {
    Object call();
}
