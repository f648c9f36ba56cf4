/*
 * Declares the update manager's operations: the news language, an update check that emits
 * UpdateItem values, the next scheduled check time, and installing a saved update by its id, which
 * may fail with an UpdateException.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

import io.reactivex.Observable;

/** Checks for, schedules and installs the app's updates. */
public interface UpdateChecker {
    /** en, ru or uk: the language of the news shown. */
    String getSupportedLanguage();

    Observable<UpdateItem> checkForUpdate();

    Calendar getNextCheckTime();

    void installUpdate(Context context, long updateId) throws UpdateException;

    /** How far a download has come. */
    interface UpdateProgress {
    }
}
