/*
 * Singleton subscriber list; CopyOnWriteArrayList allows registering during iteration, and
 * registering an object twice keeps two entries.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the objects that take the app's events. */
public final class EventBus {
    public static final EventBus instance = new EventBus();
    final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }
}
