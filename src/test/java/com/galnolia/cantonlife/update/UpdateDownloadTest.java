/*
 * Tests the app's APK update downloads under Robolectric against a local HTTP server, through four
 * entry points: ClientUpdateActivity, ClinetUpdateDialog, UpdateService, and DownloadUtils called
 * directly. setUp fetches the served APK once, so each test can compare the downloaded file with
 * it byte for byte. Each test starts a download that runs off the main thread. It then blocks in
 * AppTestSupport.waitFor until the download's visible end: the activity finishing, the dialog
 * closing, the service stopping itself, or the completion callback firing. Where progress views
 * are checked, it then idles the main looper so updates posted there are applied.
 */
package com.galnolia.cantonlife.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnolia.cantonlife.AppTestSupport;
import com.galnolia.cantonlife.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    private String url;
    private byte[] served;

    @Before
    public void setUp() throws Exception {
        // The URL is built from the base URL that AppTestSupport.reset() returns, so every test
        // downloads from the same server as the reference fetch below.
        url = AppTestSupport.reset().baseUrl() + "apk/update.apk";
        // The reference bytes come from a plain HttpURLConnection that does not use the app's
        // code, so no test hardcodes the APK contents.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            served = in.readAllBytes();
        }
    }

    /**
     * Checks that an install intent was started and that the file its data URI names matches the
     * served bytes exactly, so a truncated or mis-assembled file fails here.
     */
    private void assertInstalls(Intent i) throws Exception {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertArrayEquals(served, Files.readAllBytes(new File(i.getData().getPath()).toPath()));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /**
     * Builds a three-thread DownloadUtils whose completion callback sets done, the flag that tests
     * wait on. Callers may swap in another ProgressBar after this.
     */
    private DownloadUtils downloader(String fileName, AtomicBoolean done) {
        Application app = RuntimeEnvironment.getApplication();
        DownloadUtils du = new DownloadUtils(app);
        du.setURL(url);
        du.setThreadCount(3);
        du.setFileName(fileName);
        du.setProgressBar(new ProgressBar(app));
        du.setCompleteDown(() -> done.set(true));
        return du;
    }

    @Test
    public void clientUpdateActivityDownloadsThenInstalls() throws Exception {
        // The "downloadUrl" extra is the only input. setup() drives the activity to resumed, and
        // the download starts with no further call.
        ClientUpdateActivity a = Robolectric.buildActivity(ClientUpdateActivity.class,
                new Intent().putExtra("downloadUrl", url)).setup().get();
        // The activity finishes only after the download completes and the install activity has
        // been started.
        AppTestSupport.waitFor(a::isFinishing);
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", text(a.findViewById(R.id.percent)));
        assertInstalls(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void updateDialogDownloadsAndHandsOffToService() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new ClinetUpdateDialog(a, url).showDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is dismissed once the download completes, so its views are read after it has
        // closed.
        AppTestSupport.waitFor(() -> !d.isShowing());
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", text(d.findViewById(R.id.percent)));
        // Clicking the background button even after a finished download still starts UpdateService
        // with the same URL.
        d.findViewById(R.id.btn_multithreading).performClick();
        Intent s = shadowOf(a).getNextStartedService();
        assertEquals(UpdateService.class.getName(), s.getComponent().getClassName());
        assertEquals(url, s.getStringExtra("downloadUrl"));
    }

    @Test
    public void updateServiceDownloadsWithNotificationThenInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, which is what starts
        // the download.
        UpdateService s = Robolectric.buildService(UpdateService.class,
                new Intent(app, UpdateService.class).putExtra("downloadUrl", url)).create().startCommand(0, 1).get();
        // The service stops itself only when the download ends, which is the signal that the
        // install activity was started.
        AppTestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Notification id 0 is the one the download posts, and its ticker text is fixed.
        assertEquals("广东直播台正在下载", shadowOf(nm).getNotification(0).tickerText.toString());
        assertInstalls(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Length unknown: fetched first; thread 0 resumes after the 1000 bytes its progress file records,
     * thread 1's file records its whole range (size + 1 bytes, ends inclusive), so it only finishes.
     */
    @Test
    public void downloadUtilsAssemblesRangedPartsResumesAndReaches100() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DownloadUtils writes to this prefix: per-thread progress files named base + fileName +
        // thread index + ".txt", and the output base + fileName + ".apk".
        String base = Environment.getExternalStorageDirectory() + "/com.galnolia.CantonlLife";
        // Per-thread block size. The expected file assumes thread i covers i*size to (i+1)*size
        // inclusive, so neighbouring threads share a boundary byte; with a 7200-byte file, size is
        // 2400 and thread 1 covers 2400..4800.
        int size = served.length / 3;
        // Thread 0's progress file says 1000, so it resumes at byte 1000 and leaves bytes 0..999
        // as zeros in the output.
        Files.write(new File(base + "_t0.txt").toPath(), "1000".getBytes());
        // size + 1 is a whole range of bytes, so thread 1 has nothing left to fetch. Only bytes
        // size+1..2*size-1 stay zero, because bytes size and 2*size are written by threads 0 and
        // 2.
        Files.write(new File(base + "_t1.txt").toPath(), String.valueOf(size + 1).getBytes());
        AtomicBoolean done = new AtomicBoolean();
        DownloadUtils du = downloader("_t", done);
        // A horizontal style makes the bar determinate; the default spinner style is
        // indeterminate, and Android ignores setProgress on it, so the check for 100 would fail.
        ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        du.setProgressBar(bar);
        du.start();
        AppTestSupport.waitFor(done::get);
        // Progress updates are posted to the main thread, so they must be run before the bar is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, bar.getProgress());
        byte[] want = served.clone();
        Arrays.fill(want, 0, 1000, (byte) 0);
        Arrays.fill(want, size + 1, 2 * size, (byte) 0);
        assertArrayEquals(want, Files.readAllBytes(new File(base + "_t.apk").toPath()));
        // Completion must delete all three progress files; one left behind would make a later
        // download of the same name resume.
        for (int i = 0; i < 3; i++) {
            assertFalse(new File(base + "_t" + i + ".txt").exists());
        }
    }

    /** A download stopped part way keeps its progress files; another file's download takes none of them. */
    @Test
    public void downloadUtilsKeepsProgressPerFile() throws Exception {
        DownloadUtils stopped = downloader("_o", new AtomicBoolean());
        // Giving the length skips the length fetch, and stopping before start makes the threads
        // end without finishing, leaving the "_o" progress files in place.
        stopped.setLenght(served.length);
        stopped.setStop(true);
        stopped.start();
        // Waits until every MyThread has ended, so the stopped download cannot write while the
        // "_u" download runs.
        AppTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof DownloadUtils.MyThread));
        AtomicBoolean done = new AtomicBoolean();
        // A complete "_u" file proves that the new download read none of the "_o" progress files.
        downloader("_u", done).start();
        AppTestSupport.waitFor(done::get);
        File got = new File(Environment.getExternalStorageDirectory(), "com.galnolia.CantonlLife_u.apk");
        assertArrayEquals(served, Files.readAllBytes(got.toPath()));
    }

    /** Progress posts the notification again, so the percent shown moves before 下载完成. */
    @Test
    public void downloadUtilsPostsNotificationWithProgress() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        AtomicBoolean done = new AtomicBoolean();
        DownloadUtils du = downloader("_n", done);
        du.setLenght(served.length);
        // initNotify posts the first notification; its post time is the baseline.
        du.initNotify();
        long posted = shadowOf(nm).getActiveNotifications()[0].getPostTime();
        // Advances Robolectric's clock by one second, so a later repost has a strictly larger post
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        du.start();
        AppTestSupport.waitFor(done::get);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getActiveNotifications()[0].getPostTime() > posted);
        // Inflating the RemoteViews is the only way to read the bar text. The regex requires a
        // nonzero percent with no leading zero, so "37%" passes and "0%" fails.
        View shown = shadowOf(nm).getNotification(0).contentView.apply(app, null);
        assertTrue(text(shown.findViewById(R.id.bartext)).matches("[1-9][0-9]*%"));
    }

    /** An error status or a cut-short answer says so and keeps no file; an answer of unknown length installs. */
    @Test
    public void clientUpdateActivityOnBadAnswersAndUnknownLength() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "com.galnolia.CantonlLife/gdzbt.apk");
        // This server answers 200 with only the first 1000 bytes while announcing the full length.
        // The server below announces 0, which is the unknown-length case.
        HttpServer cut = AppTestSupport.serve(200, Arrays.copyOf(served, 1000), served.length);
        HttpServer chunked = AppTestSupport.serve(200, served, 0);
        try {
            // There are two failures: a path the main server does not serve, and the cut-short
            // answer.
            for (String bad : new String[]{url.replace("update.apk", "none.apk"), AppTestSupport.url(cut)}) {
                // Clears earlier toasts, so a toast left from the first case cannot satisfy the
                // wait in the second.
                ShadowToast.reset();
                ClientUpdateActivity a = Robolectric.buildActivity(ClientUpdateActivity.class,
                        new Intent().putExtra("downloadUrl", bad)).setup().get();
                AppTestSupport.waitFor(() -> "获取资源失败".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(a.isFinishing());
                assertFalse(apk.exists());
            }
            ClientUpdateActivity a = Robolectric.buildActivity(ClientUpdateActivity.class,
                    new Intent().putExtra("downloadUrl", AppTestSupport.url(chunked))).setup().get();
            AppTestSupport.waitFor(a::isFinishing);
            assertInstalls(shadowOf(a).getNextStartedActivity());
        } finally {
            cut.stop(0);
            chunked.stop(0);
        }
    }

    /** Forced: no cancel; a failed fetch says so; the background button hands the URL to UpdateService. */
    @Test
    public void clientUpdateActivityForcedFailureAndBackground() {
        // Nothing is expected to listen on port 1 of the loopback address, so the connection
        // fails.
        String bad = "http://127.0.0.1:1/update.apk";
        ClientUpdateActivity a = Robolectric.buildActivity(ClientUpdateActivity.class,
                new Intent().putExtra("downloadUrl", bad).putExtra("forceUpdate", true)).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.btn_cancel).getVisibility());
        AppTestSupport.waitFor(() -> "获取资源失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the background button still passes the URL and the force flag to the
        // service and finishes the activity.
        a.findViewById(R.id.btn_multithreading).performClick();
        Intent s = shadowOf(a).getNextStartedService();
        assertEquals(bad, s.getStringExtra("downloadUrl"));
        assertTrue(s.getBooleanExtra("forceUpdate", false));
        assertTrue(a.isFinishing());
    }
}
