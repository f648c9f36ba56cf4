package unnamed;

import com.annimon.stream.Optional;

/** The activity that hosts the portal. */
public interface ActivityHost extends HostContext {
    /** The component that injects the web view and its handlers. */
    Object getComponent();

    /** Where on-screen buttons send their keys. */
    Optional<ButtonReceiver> getKeyReceiver();
}
