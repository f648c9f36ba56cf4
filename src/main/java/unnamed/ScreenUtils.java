/*
 * Screen and display helpers: a size class, stretching a view, display metrics, toast messages and
 * byte-size text. getScreenSize and formatSize take no context; they read the application's
 * resources and instance from App.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.mvas.stbemu.App;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** A screen whose shorter side is 600 dp or more. */
    public static boolean isLargeScreen(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by density give dp. For example, 1200x1920 px at density 2.0 gives a
        // shorter side of 600 dp, which counts as large.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= 600;
    }

    /** Stretches the view across its parent's width. */
    public static void fitToScreen(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only the width changes and the height keeps its value. The view must already have layout
        // params, because a null from getLayoutParams would throw here.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** The screen's size as "WxH". */
    public static String getScreenSize() {
        DisplayMetrics metrics = App.getAppResources().getDisplayMetrics();
        // Full pixel size in the current orientation, for example "1920x1080".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String formatSize(long size) {
        // Uses the application context, so the unit text follows the app's locale.
        return Formatter.formatShortFileSize(App.getInstance(), size);
    }
}
