/*
 * Tests update checking and installing against a local UpdateServer that serves a folder of APKs
 * and news texts. start() fills that folder with app-3 and app-5 APKs and news files named
 * app-N.lang.txt, and points update_server at the server. It then applies extra setting pairs and
 * only then starts the activity. Checks run through the toolbar's menu handler and are read from
 * the AlertDialog they show, and saved results are read back from the DaoSession. After each test
 * the server stops and RxJava's scheduler hooks are reset, since one test swaps in a
 * TestScheduler.
 */
package unnamed;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mvas.stbemu.App;
import com.mvas.stbemu.activities.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;
    private File served;
    private final DataStore settings = ((App) RuntimeEnvironment.getApplication()).getComponent().dataStore;

    private MainActivity start(String... keyValues) throws Exception {
        served = tmp.newFolder("served");
        // 300000 bytes from a fixed seed, so the download can be compared byte for byte and the
        // saved size is 300000.
        byte[] apk5 = new byte[300_000];
        new Random(5).nextBytes(apk5);
        Files.write(new File(served, "app-5.apk").toPath(), apk5);
        Files.write(new File(served, "app-3.apk").toPath(), new byte[]{3});
        for (String news : new String[]{"app-3.en:three", "app-5.en:five", "app-5.ru:пять"}) {
            // The part before the colon is the file name and the rest is the text, so
            // app-5.ru:пять writes пять to app-5.ru.txt.
            String[] n = news.split(":");
            Files.write(new File(served, n[0] + ".txt").toPath(), n[1].getBytes(StandardCharsets.UTF_8));
        }
        server = new UpdateServer(served, 0).start();
        settings.set("update_server", server.baseUrl());
        // keyValues must come as key, value pairs.
        for (int i = 0; i < keyValues.length; i += 2) {
            settings.set(keyValues[i], keyValues[i + 1]);
        }
        return MainActivityStartTest.start("http://portal.test/");
    }

    @After
    public void stop() {
        server.stop();
        RxJavaPlugins.reset();
    }

    /**
     * Idles the main looper every 10 ms until done holds, and fails after 5 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static CharSequence check(MainActivity activity) throws InterruptedException {
        // Compared by identity: the check has finished when a dialog other than the one showing
        // before it appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.getToolbarFragment().getMenuHandler().checkForUpdates();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    private static DaoSession db(MainActivity activity) {
        return (DaoSession) activity.getComponent().appDatabase;
    }

    @Test
    public void checkSavesTheListWithItsNewsOnceAndDropsWhatIsGone() throws Exception {
        MainActivity activity = start("language", "ru");
        // With language ru, the dialog shows the newest version as name (id), then its Russian
        // news.
        assertEquals("app-5 (5)\nпять", check(activity).toString());
        // A second check must not add rows, so each version and each news item is saved once.
        check(activity);
        List<String> saved = new ArrayList<>();
        for (DbUpdate update : db(activity).queryList(DbUpdate.class)) {
            saved.add(update.version_name + " " + update.version_id + " " + update.update_size);
        }
        // Saved sizes match the served file lengths: app-3 is 1 byte and app-5 is 300000.
        assertEquals(Arrays.asList("app-3 3 1", "app-5 5 300000"), saved);
        List<String> news = new ArrayList<>();
        for (DbUpdateNews item : db(activity).queryList(DbUpdateNews.class)) {
            news.add(item.lang + " " + item.text);
        }
        // Sorted because the order of the saved news is not part of the check.
        Collections.sort(news);
        assertEquals(Arrays.asList("en five", "en three", "ru пять"), news);

        // With the served folder emptied, a check reports no updates and drops the saved versions.
        for (File file : served.listFiles()) {
            assertTrue(file.delete());
        }
        assertEquals("No updates found", check(activity).toString());
        assertTrue(db(activity).queryList(DbUpdate.class).isEmpty());
    }

    @Test
    public void newsLanguageIsTheAppsOrTheSystemsWhenSupportedElseEnglish() throws Exception {
        // With no language set, the supported system locale uk is used, and a supported setting ru
        // wins over it. An unsupported setting de gives en, not the system's uk.
        UpdateChecker checker = start().updateManager;
        Locale system = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("uk"));
            assertEquals("uk", checker.getSupportedLanguage());
            settings.set("language", "ru");
            assertEquals("ru", checker.getSupportedLanguage());
            settings.set("language", "de");
            assertEquals("en", checker.getSupportedLanguage());
        } finally {
            Locale.setDefault(system);
        }
    }

    /** The time to the minute: the result keeps the milliseconds of the moment it was computed. */
    private static long minute(long time) {
        // Rounds to the nearest minute: 90000 ms is 1.5 minutes, which rounds to 2, giving 120000.
        return Math.round(time / 60000.0) * 60000;
    }

    @Test
    public void startSavesTheNextCheckOnAListedDayAtTheCheckTime() throws Exception {
        // update_check_days lists Calendar DAY_OF_WEEK numbers separated by colons, here Monday
        // and Thursday; update_check_time is hours:minutes.
        MainActivity activity = start("update_check_days", "2:5", "update_check_time", "04:30");
        // Starting the activity alone must have saved a next check time that lies in the future
        // and within a week.
        long next = db(activity).load(UpdateSettings.class, UpdateSettings.ID).nextCheckTime;
        assertTrue(next > System.currentTimeMillis());
        assertTrue(next < System.currentTimeMillis() + 7 * 86400_000L);
        Calendar at = Calendar.getInstance();
        // Rounded to the minute before reading fields, since the saved time need not fall exactly
        // on one.
        at.setTimeInMillis(minute(next));
        assertTrue(Arrays.asList(2, 5).contains(at.get(DAY_OF_WEEK)));
        assertEquals(4, at.get(HOUR_OF_DAY));
        assertEquals(30, at.get(MINUTE));
    }

    @Test
    public void nextCheckIsTheNearestListedDayAndAPassedTimeIsNextWeek() throws Exception {
        MainActivity activity = start();
        UpdateSettings saved = db(activity).load(UpdateSettings.class, UpdateSettings.ID);
        saved.checkTime = "00:00";
        // days listed, as days from today, and the days to the next check
        int[][] cases = {{0}, {6}, {6, 1}, {0, 1}};
        // The check time 00:00 has always passed today, so today alone waits a week (7) and today
        // plus tomorrow gives 1. A listed day 6 gives 6, and days 6 and 1 give the nearer 1.
        int[] wantDays = {7, 6, 1, 7};
        for (int i = 0; i < cases.length; i++) {
            Calendar want = Calendar.getInstance();
            int today = want.get(DAY_OF_WEEK);
            // Turns an offset into a DAY_OF_WEEK number. With today Saturday (7) and d = 1, (7 + 6
            // + 1) % 7 + 1 = 1, Sunday; with d = 0 it gives 7, today.
            saved.checkDays = Arrays.stream(cases[i]).mapToObj(d -> String.valueOf((today + 6 + d) % 7 + 1))
                    .collect(Collectors.joining(":"));
            db(activity).save(saved);
            want.add(DAY_OF_YEAR, wantDays[i]);
            want.set(HOUR_OF_DAY, 0);
            want.set(MINUTE, 0);
            want.set(SECOND, 0);
            // getNextCheckTime also saves its result, which the second assert reads back to the
            // millisecond.
            Calendar next = activity.updateManager.getNextCheckTime();
            assertEquals(minute(want.getTimeInMillis()), minute(next.getTimeInMillis()));
            assertEquals(next.getTimeInMillis(), (long) db(activity).load(UpdateSettings.class, UpdateSettings.ID).nextCheckTime);
        }
    }

    @Test
    public void installDownloadsTheNewestIntoTheDirectoryAndStartsTheInstaller() throws Exception {
        File dir = tmp.newFolder("downloads");
        MainActivity activity = start("download_dir", dir.getPath());
        check(activity);
        activity.getToolbarFragment().getMenuHandler().installNewestUpdate();
        // The download shows a ProgressDialog whose positive button is Cancel.
        ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Downloading update", shadowOf(dialog).getTitle().toString());
        assertEquals("Cancel", dialog.getButton(ProgressDialog.BUTTON_POSITIVE).getText().toString());
        Intent[] started = new Intent[1];
        // Polls until the installer activity is started; the one-element array lets the lambda
        // keep the intent it took.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        // The APK is saved under a fixed name in download_dir and offered through a content
        // provider URI that ends with its absolute path.
        File apk = new File(dir, "com.iptvpanel.tvipstb.apk");
        assertArrayEquals(Files.readAllBytes(new File(served, "app-5.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(Uri.parse("content://com.iptvpanel.tvipstb.provider" + apk.getAbsolutePath()), started[0].getData());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Downloaded "));
        assertFalse(dialog.isShowing());

        // a version the server no longer has gives no download URL: no installer
        for (File file : served.listFiles()) {
            assertTrue(file.delete());
        }
        activity.getToolbarFragment().getMenuHandler().installNewestUpdate();
        ProgressDialog failed = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !failed.isShowing());
        // Besides starting no installer, the failed attempt leaves no file, not even the one from
        // the first install.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(apk.exists());
    }

    @Test
    public void cancelStopsTheDownloadAndNoDirectoryThrows() throws Exception {
        File dir = tmp.newFolder("downloads");
        MainActivity activity = start("download_dir", dir.getPath());
        check(activity);
        TestScheduler io = new TestScheduler();
        // All io() work goes to a TestScheduler, so the download cannot start before
        // triggerActions, and Cancel is pressed before that.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        activity.getToolbarFragment().getMenuHandler().installNewestUpdate();
        ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, dir.list().length);

        settings.set("download_dir", "");
        // An empty download_dir makes installUpdate throw UpdateException.
        assertThrows(UpdateException.class, () -> activity.updateManager.installUpdate(activity, 1));
    }
}
