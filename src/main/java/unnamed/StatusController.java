/*
 * A TextView that also holds an Integer in an AtomicReference. One thread can set the value while
 * another reads it without a lock, and it starts as null.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

/** The status view: holds the channel id of the last player event. */
public final class StatusController extends TextView {
    public final AtomicReference<Integer> channelId = new AtomicReference<>();

    public StatusController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
