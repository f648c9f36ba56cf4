/*
 * Keeps the app's own update cycle: it picks a download directory, asks the server for available
 * versions and mirrors them into the local database, schedules the next check, and downloads and
 * installs a chosen version. The constructor fills the download-directory preference and clears
 * any leftover APK at the fixed path built from it; the same path is used by installUpdate,
 * downloadApk and the install step. checkForUpdate leads to fetchUpdateData, saveUpdateData and
 * saveVersion. installUpdate chains loadUpdate, fetchDownloadUrl and downloadToFile on background
 * schedulers, and reports progress, errors and completion to a dialog on the main thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.mvas.stbemu.App;
import com.mvas.stbemu.core.db.impl.models.DBUpdateDao;
import com.mvas.stbemu.core.db.impl.models.DBUpdateNewsDao;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.WhereCondition;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class UpdateManager implements UpdateChecker {
  private ApiService apiService;
  private AppDatabase database;
  private Preferences preferences;
  private final DataStore dataStore;

  /**
   * Only an empty or unset download-directory preference is replaced; a directory the user already
   * chose is kept even if it no longer exists.
   */
  public UpdateManager(ApiService apiService, AppDatabase database, Preferences preferences, DataStore dataStore) {
    this.apiService = apiService;
    this.database = database;
    this.preferences = preferences;
    this.dataStore = dataStore;
    String dir = getDownloadDir();
    if (dir == null || dir.isEmpty()) {
      // Candidates are tried in order, so the public Downloads folder wins over the external
      // storage root when both are writable. If neither is, an empty string is stored, which later
      // makes installUpdate throw UpdateException.
      File[] dirs = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile(), Environment.getExternalStorageDirectory().getAbsoluteFile()};
      Stream<File> stream = Stream.of(dirs);

      // Pick the first existing writable directory
      Optional<File> writableDir = stream
              .filter((Predicate<File>)
                      (candidate) -> {
                        return isWritableDir(candidate);
                      }).findFirst();
      if (writableDir.isPresent()) {
        this.preferences.setDownloadDirectory(writableDir.get().getAbsolutePath());
      } else {
        this.preferences.setDownloadDirectory("");
      }
    }

    // Removes an APK left from an earlier download so each install starts from a fresh file.
    File appFile = new File(this.getApkPath());
    if (appFile.exists()) {
      appFile.delete();
    }

  }

  private static boolean isWritableDir(File dir) {
    return dir.exists() && dir.isDirectory() && dir.canWrite();
  }

  private String getDownloadDir() {
    return preferences.getDownloadDirectory();
  }

  private String getApkPath() {
    return this.getDownloadDir() + "/com.iptvpanel.tvipstb.apk";
  }

  @Override
  public final String getSupportedLanguage() {
    String language = dataStore.getAppSettings().getLanguage();
    if ("default".equals(language)) {
      language = Locale.getDefault().getLanguage();
    }

    Stream<String> stream = Stream.of(new String[]{"en", "ru", "uk"});
    String localLanguage = language;
    Optional<String> supported = stream
            .filter((candidate)
                    -> matchesLanguage(localLanguage, candidate)).findFirst();
    return supported.orElse("en");
  }

  private static boolean matchesLanguage(String localLanguage, String systemLanguage) {
    return systemLanguage.equals(localLanguage);
  }

  @Override
  public final Observable<UpdateItem> checkForUpdate() {
    String screenSize = ScreenUtils.getScreenSize();

    UpdateManager manager = this;
    // Create observable which will receive update data
    ObservableOnSubscribe<UpdateItem> updateOnSubscribe = (subscription) -> {
            manager.fetchUpdateData(screenSize, subscription);
    };

    Observable<UpdateItem> observable = Observable.create(updateOnSubscribe);
    return observable;
  }

  private void fetchUpdateData(String screenSize, ObservableEmitter subscription) throws Exception {

    // The check time is only set on the settings object here; nothing in this method saves it.
    UpdateSettings updateSettings = dataStore.getUpdateSettings();
    updateSettings.setLastCheckTime(Long.valueOf(System.currentTimeMillis()));

    // Request update data from server
    ApiResult<UpdateResponse> result = apiService.checkForUpdates(10110910, "com.iptvpanel.tvipstb", screenSize, "");

    try {
      UpdateResponse response = result.execute().body;

      // An empty body is not an error: the observer gets onComplete without any item.
      if (response == null) {
        Logger.log("Update data is NULL", new Object[0]);
      } else {
        Object[] params1 = new Object[]{response, response.data.size()};
        final UpdateResponse finalResponse = response;
        // The response is written to the database before it is emitted, so subscribers that read
        // the database in onNext see the new rows.
        Optional.of((DaoSession) database)
                .map((Function<DaoSession, QueryBuilder>) DaoSession::getQueryBuilder)
                .map((Function<QueryBuilder, DatabaseTransaction>) QueryBuilder::getTransaction)
                .ifPresent((databaseTransaction) -> {saveUpdateData(finalResponse, databaseTransaction);});
        subscription.onNext(response);
      }

      subscription.onComplete();
    } catch (IOException e) {
      subscription.onError(e);
    }
  }

  /**
   * Replaces the stored update list with the server's in one transaction: rows whose hash is
   * missing from the response are deleted, then each received version is inserted or updated. If
   * any step throws, the exception is only logged, and endTransaction runs without
   * setTransactionSuccessful, so the SQLite transaction rolls back and the earlier rows stay.
   */
  private void saveUpdateData(UpdateResponse response, DatabaseTransaction transaction) {
    try {
      transaction.beginTransaction();
      Collection hashes = (List) Optional.ofNullable(response)
              .map((Function<UpdateResponse, List>) (UpdateResponse item) -> {return getVersions(item);})
              .stream()
              .flatMap((Function<List, Stream<VersionInfo>>) Stream::of)
              .map((Function<VersionInfo, String>) VersionInfo::getHash)
              .collect(Collectors.toList());

      // Delete updates which no longer exist on server
      DaoSession session = (DaoSession) database;
      Property hashProperty = DBUpdateDao.Properties.Hash;
      Object[] hashArray = hashes.toArray();
      // Builds " NOT IN (?,?,?)" with one placeholder per hash, so three hashes give three
      // placeholders, bound in order to hashArray.
      StringBuilder builder = new StringBuilder(" NOT IN (");
      SqlUtils.appendPlaceholders(builder, hashArray.length).append(')');
      List staleUpdates = session.queryList(DbUpdate.class, new WhereCondition.PropertyCondition(hashProperty, builder.toString(), hashArray));
      database.deleteAll(staleUpdates);
      Stream.of(response.data).forEach(this::saveVersion);
      transaction.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.logError(e);
    } finally {
      transaction.endTransaction();
    }

  }

  private static List getVersions(UpdateResponse response) {
    return response.data;
  }

  /**
   * A stored update is matched on version id, flavor and the comma-joined platform list; for
   * example platforms ["a","b"] are stored and matched as "a,b". A new row starts with is_ignored
   * false, while an existing row keeps its is_ignored flag and has its other fields overwritten.
   */
  private void saveVersion(VersionInfo versionDataItem) {
    String platforms = TextUtils.join(",", versionDataItem.getPlatforms());
    DbUpdate update = ((DaoSession) database).querySingle(DbUpdate.class, DBUpdateDao.Properties.Version_id.eq(Integer.valueOf(versionDataItem.getVersionId())), DBUpdateDao.Properties.Flavor.eq(versionDataItem.getFlavor()), DBUpdateDao.Properties.Platforms.eq(platforms));
    if (update == null) {
      update = new DbUpdate();
      update.version_id = versionDataItem.getVersionId();
      update.is_ignored = Boolean.FALSE;
    }

    update.version_id = versionDataItem.getVersionId();
    update.version_name = versionDataItem.getVersionName();
    update.flavor = versionDataItem.getFlavor();
    update.platforms = platforms;
    update.update_size = versionDataItem.getUpdateSize();
    update.hash = versionDataItem.getHash();
    // The update is saved before its news because the news lookup and link below use
    // update.getId().
    database.save(update);

    for (NewsItem newsItem : versionDataItem.getNews()) {
      // News rows are unique per update id and language: an existing row only gets its text
      // replaced, a new one is linked to the update and given the language.
      DbUpdateNews news = ((DaoSession) database).querySingle(DbUpdateNews.class, DBUpdateNewsDao.Properties.UpdateId.eq(update.getId()), DBUpdateNewsDao.Properties.Lang.eq(newsItem.getLang()));
      if (news == null) {
        news = new DbUpdateNews();
        if (update == null) {
          throw new DaoException("To-one property 'updateId' has not-null constraint; cannot set to-one to null");
        }
        // Link the news entry to its update
        synchronized (news) {
          news.dbUpdate = update;
          news.updateId = update.getId();
          news.dbUpdate__resolvedKey = news.updateId;
        }
        news.lang = newsItem.getLang();
      }

      news.text = newsItem.getText();
      database.save(news);
    }

  }

  @Override
  @SuppressLint({"SimpleDateFormat"})
  public final Calendar getNextCheckTime() {
    // Get update check settings from datastore
    UpdateSettings settings = this.dataStore.getUpdateSettings();
    Locale locale = App.getAppResources().getConfiguration().locale;
    // Get weekdays from settings
    String[] checkDays = settings.getCheckDays().split(":");
    // Get time from settings
    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    // Parsing in UTC makes getTime() the time of day in milliseconds: "07:30" gives 27000000,
    // which is later added to local midnight.
    format.setTimeZone(new SimpleTimeZone(0, "UTC"));

    Date updateTime;
    try {
      updateTime = format.parse(settings.getCheckTime());
    } catch (ParseException e) {
      Logger.logError(e);
      updateTime = new Date();
    }


    // Get current time settings
    Calendar nowCalendar = Calendar.getInstance(locale);
    int calendarDayOfWeek = nowCalendar.get(Calendar.DAY_OF_WEEK);
    // Get the nearest day to current time which is in settings weekdays list
    int dayOffset = 0;
    String[] dayList = checkDays;
    int dayCount = checkDays.length;

    // Keeps the smallest forward distance to a configured weekday; index 0 sets the first value.
    // Example: today Wednesday (4) with days "2:6" gives floorMod(-2,7)=5 and floorMod(2,7)=2, so
    // the offset is 2, which is Friday.
    for (int index = 0; index < dayCount; ++index) {
      String day = dayList[index];
      int difference = Math.floorMod(Integer.parseInt(day) - calendarDayOfWeek, 7);
      if (dayOffset > difference || index == 0) {
        dayOffset = difference;
      }
    }

    Calendar nextCheckCalendar = (Calendar) nowCalendar.clone();
    nextCheckCalendar.add(Calendar.DAY_OF_WEEK, dayOffset);
    nextCheckCalendar.set(Calendar.HOUR_OF_DAY, 0);
    nextCheckCalendar.set(Calendar.MINUTE, 0);
    nextCheckCalendar.set(Calendar.SECOND, 0);
    // Adding time offset
    nextCheckCalendar.add(Calendar.MILLISECOND, (int) updateTime.getTime());
    // If the computed time has already passed, move it a week ahead
    if (nextCheckCalendar.getTimeInMillis() < System.currentTimeMillis())
      nextCheckCalendar.add(Calendar.DAY_OF_WEEK, 7);
    settings.setNextCheckTime(Long.valueOf(nextCheckCalendar.getTimeInMillis()));
    database.save(settings);
    return nextCheckCalendar;
  }

  private static DbUpdate loadUpdate(long updateId, AppDatabase db) throws Exception {
    return db.load(DbUpdate.class, Long.valueOf(updateId));
  }

  /**
   * Throws UpdateException right away when no download directory is set. Otherwise the work runs
   * asynchronously and this method returns once the dialog is shown.
   */
  @Override
  public final void installUpdate(Context context, final long updateId) throws UpdateException {
    // Load the requested update
    final DbUpdate update = database.load(DbUpdate.class, Long.valueOf(updateId));
    // Check if preferences have download directory
    String downloadDir = this.getDownloadDir();
    if (downloadDir != null && !downloadDir.isEmpty()) {
      // Get path to downloaded APK file
      final String apkPath = this.getApkPath();
      // Show downloading progress
      final ProgressDialog progressDialog = new ProgressDialog(context);
      UpdateManager manager = this;

      // Load the update, fetch its download URL and download the APK, emitting progress
      Flowable updateFlow = Flowable.just(this.database)
              .map((db) -> loadUpdate(updateId, db))
              .subscribeOn(Schedulers.io())
              .flatMap((upd) -> {return manager.downloadFile(upd);})
              .flatMap((url) -> {return manager.downloadApk(url);});

      TimeUnit unit = TimeUnit.MILLISECONDS;
      Scheduler scheduler = Schedulers.computation();
      ObjectHelper.requireNonNull(unit, "unit is null");
      ObjectHelper.requireNonNull(scheduler, "scheduler is null");
      // Progress updates the dialog message; an error removes the partial file and closes the
      // dialog; completion hands the file to the installer. The Disposable is kept so the dialog
      // button can stop the chain.
      Disposable downloadAction = RxJavaPlugins.onAssembly(new TimedSource(updateFlow, unit, scheduler))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe((updateProgress) -> {showProgress(progressDialog, (UpdateChecker.UpdateProgress) updateProgress);},
                      (error) -> {onDownloadError(apkPath, progressDialog, (Throwable) error);},
                      () -> {manager.installApk(progressDialog, context, apkPath);});
      progressDialog.setTitle(2131755242);
      progressDialog.setCancelable(true);
      progressDialog.setIndeterminate(false);
      // Disposing the subscription cancels the emitters, which ends the read loop in
      // downloadToFile.
      progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(2131755135),
              (dialog, which) ->  {cancelDownload(downloadAction, dialog, which);});
      progressDialog.show();
    } else {
      throw new UpdateException();
    }
  }

  private static void showProgress(ProgressDialog dialog, UpdateChecker.UpdateProgress progress) throws Exception {
    dialog.setMessage(progress.toString());
  }

  /**
   * A partial file left after a failed download is removed so it is not installed later; a failed
   * delete is only logged.
   */
  private static void onDownloadError(String apkPath, ProgressDialog dialog, Throwable error) throws Exception {
    Logger.logError(error);
    File apkFile = new File(apkPath);
    if (apkFile.exists() && !apkFile.delete()) {
      Logger.log("Cannot delete temporary update file", new Object[0]);
    }

    dialog.dismiss();
  }

  private void installApk(ProgressDialog dialog, Context context, String apkPath) throws Exception {
    dialog.dismiss();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    File apkFile = new File(apkPath);
    Uri apkUri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      apkUri = FileProvider.getUriForFile(context, "com.iptvpanel.tvipstb.provider", apkFile);
    } else {
      apkUri = Uri.fromFile(apkFile);
    }

    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Uses the application context with FLAG_ACTIVITY_NEW_TASK, which Android requires when
    // starting an activity from a non-activity context.
    context.getApplicationContext().startActivity(intent);
  }

  private static void cancelDownload(Disposable action, DialogInterface dialog, int which) {
    action.dispose();
    dialog.dismiss();
  }

  private Flowable<String> downloadFile(final DbUpdate update) {
    // BUFFER keeps the single URL until downstream requests it.
    return Flowable.create((emitter) -> {fetchDownloadUrl(update, emitter);}, BackpressureStrategy.BUFFER);
  }

  private void fetchDownloadUrl(DbUpdate update, FlowableEmitter emitter) throws Exception {
    // When the subscriber is already cancelled or the update row is missing, nothing is emitted,
    // so the stream neither completes nor fails.
    if (!emitter.isCancelled() && update != null) {
      UpdateSettings settings = this.dataStore.getUpdateSettings();
      settings.setLastCheckTime(Long.valueOf(System.currentTimeMillis()));
      UpdateUrlResponse urlResponse = this.apiService.getUpdateUrl(update.hash).execute().body;
      // The flag is true only when the response and its data exist but the url is null. A null
      // response or null data leaves it false, so the else-if fails as well. Every case except a
      // non-null url ends in onError below.
      Boolean urlMissing = (Boolean) Optional.ofNullable(urlResponse)
              .map((Function<UpdateUrlResponse, UpdateUrlResponse.UpdateUrl>) (UpdateUrlResponse value) -> {return getUrlInfo(value);})
              .map((Function<UpdateUrlResponse.UpdateUrl, String>) (UpdateManager::getUrl))
              .map((Function<String, Boolean>) (UpdateManager::isNullUrl))
              .orElse(Boolean.FALSE);
      if (urlMissing) {
        Logger.log("Cannot get update URL!", new Object[0]);
      } else if (urlResponse != null && urlResponse.data != null) {
        emitter.onNext(urlResponse.data.url);
        emitter.onComplete();
        return;
      }

      emitter.onError(new UpdateError("Cannot get update URL!"));
    }

  }

  private static UpdateUrlResponse.UpdateUrl getUrlInfo(UpdateUrlResponse value) {
    return value.data;
  }

  private static String getUrl(UpdateUrlResponse.UpdateUrl value) {
    return value.url;
  }

  private static Boolean isNullUrl(String value) {
    return value == null;
  }

  private Flowable<? extends UpdateChecker.UpdateProgress> downloadApk(String url) {
    Flowable<? extends UpdateChecker.UpdateProgress> result = null;
    String apkPath = this.getApkPath();
    File apkFile = new File(apkPath);
    // An APK already at the path must be deleted first; if that fails, the stream fails at once
    // instead of downloading.
    if (!apkFile.exists() || apkFile.delete()) {
      UpdateManager manager = this;

      final String finalApkPath = apkPath;
      final String finalUrl = url;
      FlowableOnSubscribe flowableOnSubscribe = (emitter) ->  {
        manager.downloadToFile(finalUrl, finalApkPath, emitter);
      };

      result = Flowable.create(flowableOnSubscribe, BackpressureStrategy.BUFFER);
    } else {
      result = Flowable.error(new UpdateError(""));
    }

    return result;
  }

  /**
   * Streams the response body into the APK file and emits DownloadProgress about every 100 KB. A
   * non-successful HTTP status closes the body and falls through to the final onError.
   */
  private void downloadToFile(String url, String apkPath, FlowableEmitter emitter) throws Exception {
    BufferedSource source = null;
    BufferedSink sink = null;
    try {
      // Creates request for update apk file
      Request request = (new Request.Builder()).url(url).build();
      // Runs request
      Response response = new HttpClient().client.newCall(request).execute();
      if (!response.isSuccessful()) {
        Logger.log("Cannot get response from server", new Object[0]);
        StreamUtils.closeQuietly(response.body());
      } else {
        source = response.body().source();
        // OkHttp reports -1 when the server sends no length, and that value is passed to
        // DownloadProgress unchanged.
        long fileSize = response.body().contentLength();
        long totalBytesRead = 0L;
        long offset = 0L;
        File outFile = new File(apkPath);

        sink = Okio.buffer(Okio.sink(outFile));
        while (!emitter.isCancelled()) {
          // Read up to 4096 bytes from server into the file buffer
          long bytesRead = source.read(sink.buffer(), 4096L);
          if (bytesRead == -1L) {
            break;
          }
          totalBytesRead += bytesRead;
          offset += bytesRead;
          // Progress is throttled: with full 4096-byte reads, 25 reads give exactly 102400, which
          // is not more than the limit, so the 26th read at 106496 emits and the counter resets.
          if (offset > 102400L) {
            DownloadProgress progress = new DownloadProgress(totalBytesRead, fileSize);
            emitter.onNext(progress);
            offset = 0L;
          }
        }

        // The sink is flushed and closed before onComplete so the file is fully written when
        // installApk opens it.
        source.close();
        sink.flush();
        sink.close();
        emitter.onComplete();
        return;
      }
    } catch (InterruptedIOException e) {
      // An interruption caused by cancelling the download is not reported as an error; any other
      // interruption is.
      if (!emitter.isCancelled()) {
        emitter.onError(e);
        return;
      }
    } catch (IOException e) {
      emitter.onError(e);
      return;
    } finally {
      // Closes both streams on every exit path, including the early returns and exceptions above.
      StreamUtils.closeQuietly(source);
      StreamUtils.closeQuietly(sink);
    }

    emitter.onError(new RuntimeException("Cannot download update file"));
  }


  /**
   * One progress snapshot, bytes received so far against the total size, whose text becomes the
   * dialog message.
   */
  final class DownloadProgress implements UpdateChecker.UpdateProgress {
    long downloaded = 0L;
    long total = 0L;

    DownloadProgress(long downloaded, long total) {
      this.downloaded = downloaded;
      this.total = total;
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public final String toString() {
      String downloadedSize = ScreenUtils.formatSize(this.downloaded);
      String totalSize = ScreenUtils.formatSize(this.total);
      return String.format("Downloaded %1$s of %2$s", downloadedSize, totalSize);
    }
  }
}
