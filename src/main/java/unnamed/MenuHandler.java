/*
 * Handles the toolbar's two update items. The check item runs an update check on an I/O thread,
 * then shows the newest version found, with its news lines, in a dialog on the main thread. The
 * install item picks the saved update row with the highest version id and passes its row id to the
 * activity's update manager. Neither path keeps state of its own: both read the activity's update
 * manager and database component on each click.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.mvas.stbemu.R;
import com.mvas.stbemu.activities.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The toolbar menu's items: check for updates, install the newest update. */
public final class MenuHandler implements Toolbar.OnMenuItemClickListener {
    /**
     * The host activity; its updateManager and component are read on every click, not cached here.
     */
    private final MainActivity activity;

    /** menu: the toolbar's menu, of menu_main. */
    public MenuHandler(MainActivity activity, Menu menu) {
        // The menu argument is not kept; items are matched later by their ids in onMenuItemClick.
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_check_update) {
            checkForUpdates();
        } else if (item.getItemId() == R.id.action_install_update) {
            installNewestUpdate();
        } else {
            // Any other item is reported as not handled, so the toolbar may pass it on.
            return false;
        }
        return true;
    }

    /** Checks, then shows the newest version found with its news in the supported language. */
    public void checkForUpdates() {
        UpdateChecker checker = activity.updateManager;
        // subscribeOn runs the check off the main thread, and observeOn brings each result back to
        // it, which the dialog needs. Every emitted item is cast to UpdateResponse, so the check
        // must emit only that type. Errors go to Logger.error.
        checker.checkForUpdate().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> showUpdate((UpdateResponse) item, checker.getSupportedLanguage()), Logger::error);
    }

    private void showUpdate(UpdateResponse response, String language) {
        // Linear scan for the highest version id. The comparison is strict, so among equal ids the
        // first one found is kept. An empty list leaves newest null.
        VersionInfo newest = null;
        for (VersionInfo version : response.data) {
            if (newest == null || version.getVersionId() > newest.getVersionId()) {
                newest = version;
            }
        }
        StringBuilder message = new StringBuilder();
        // No version at all: the dialog shows only the update_none text.
        if (newest == null) {
            message.append(activity.getString(R.string.update_none));
        } else {
            // For example, name "2.0" with id 205 gives "2.0 (205)", followed by one line per
            // matching news item.
            message.append(newest.getVersionName()).append(" (").append(newest.getVersionId()).append(")");
            for (NewsItem news : newest.getNews()) {
                // The match is exact and case-sensitive, so news in other languages is dropped and
                // a version may show with no news lines.
                if (language.equals(news.getLang())) {
                    message.append('\n').append(news.getText());
                }
            }
        }
        new AlertDialog.Builder(activity).setTitle(R.string.menu_check_update).setMessage(message).show();
    }

    /** Installs the saved update of the highest version, where there is one. */
    public void installNewestUpdate() {
        DbUpdate newest = null;
        // Reads every saved DbUpdate row and keeps the one with the highest version_id; the strict
        // comparison keeps the first of equal versions.
        for (DbUpdate update : ((DaoSession) activity.getComponent().appDatabase).queryList(DbUpdate.class)) {
            if (newest == null || update.version_id > newest.version_id) {
                newest = update;
            }
        }
        // Nothing is saved: a toast says so and no install is tried.
        if (newest == null) {
            ScreenUtils.showMessage(activity, activity.getString(R.string.update_none));
            return;
        }
        try {
            // The install goes by the row's id, not by its version_id. An UpdateException is
            // logged and its message is shown as a toast.
            activity.updateManager.installUpdate(activity, newest.getId());
        } catch (UpdateException e) {
            Logger.logException(e);
            ScreenUtils.showMessage(activity, e.getMessage());
        }
    }
}
