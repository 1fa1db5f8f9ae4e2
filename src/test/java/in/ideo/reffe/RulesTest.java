/*
 * Robolectric tests that pin the app's rules against a local backend. Each test drives real app
 * code through helpers inherited from AppTestBase (open, startApp, idleUntil, setStatic,
 * runDownload) and waits with idleUntil for asynchronous answers. MyHelper keeps its settings and
 * interstitial counters in static state, so tests set that state before acting. The download tests
 * start DownloadService by hand and read the broadcasts it sends back through the shadow
 * application.
 */
package in.ideo.reffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import in.ideo.reffe.helper.MyHelper;
import in.ideo.reffe.helper.Passer;
import in.ideo.reffe.util.DownloadService;
import in.ideo.reffe.util.FixedSpeedScroller;
import in.ideo.reffe.util.ViewPagerTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The rules the jobs rest on. */
public class RulesTest extends AppTestBase {

    /** Takes the settings answer as the splash does. */
    public static class SettingsListener extends Activity implements MyHelper.RequestTaskListener {
        /**
         * Records each callback as "result exception" in arrival order, so a null exception reads
         * as "null".
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onReqComplete(boolean result, String exception) {
            // String concatenation prints a null exception as "null", which gives the expected
            // "[true null]".
            answers.add(result + " " + exception);
        }
    }

    @Test
    public void settingsAreParsedAndABrokenAnswerFails() {
        SettingsListener listener = open(SettingsListener.class, new Intent()).get();
        // The fetch answers asynchronously, so the test idles until the first answer is recorded.
        MyHelper.getSvr(listener, BACKEND + "settings1.json");
        idleUntil("the settings", () -> !listener.answers.isEmpty());
        assertEquals("[true null]", listener.answers.toString());
        assertEquals(MyHelper.ADM, MyHelper.getModex());
        assertEquals("stand-in-adm-own", MyHelper.getX());
        assertEquals(MyHelper.ADM_BOTTOM, MyHelper.getAdmBnrPos());
        assertEquals(MyHelper.STAP_TOP, MyHelper.getStapBnrPos());
        assertEquals(MyHelper.FB_BOTTOM, MyHelper.getFbBnrPos());
        assertTrue("StartApp banner on", MyHelper.getStartappOn());
        assertEquals("feedback@example.com", MyHelper.getMail());
        assertEquals(BACKEND + "policy.html", MyHelper.getPrivpol(listener.getPackageName()));
        // After 100 draws, set equality shows that both 2 and 3 came up and that nothing else did.
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 100; i++) drawn.add(MyHelper.getIntersRandomValue());
        assertEquals("random_inters_value 2-3", new HashSet<>(Arrays.asList(2, 3)), drawn);

        // An HTML page is not a settings answer, so the second callback must report failure.
        MyHelper.getSvr(listener, BACKEND + "policy.html");
        idleUntil("the broken answer", () -> listener.answers.size() == 2);
        assertEquals("false error", listener.answers.get(1));
    }

    @Test
    public void splashRetriesOnXurl2OnceThenAlerts() {
        SplashActivity splash = open(SplashActivity.class, new Intent()).get();
        // Only the first failure retries, so no dialog may exist yet.
        splash.onReqComplete(false, "error");
        assertNull("the first failure retries", ShadowAlertDialog.getLatestAlertDialog());
        // A second failure shows an alert with the exception text and a connection hint on the
        // next line.
        splash.onReqComplete(false, "Time out");
        assertEquals("Time out\nCheck your internet connection",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Answers still under way must finish the splash.
        idleUntil("the answers still under way to end the splash", splash::isFinishing);
    }

    /** Counts page changes against a fixed threshold of 3, from a fresh cycle. */
    @Test
    public void interstitialsComeEveryNthChangeWithTheMakersTurnOncePerFour() {
        startApp();
        // Equal bounds fix the threshold at 3, and setIntersRand must run after they are set to
        // pick it up.
        setStatic(MyHelper.class, "interMin", 3);
        setStatic(MyHelper.class, "interMax", 3);
        freshInterstitialCycle();
        MyHelper.setIntersRand();
        List<Integer> users = new ArrayList<>();
        // With a threshold of 3, changes 3, 6, …, 24 are flagged. That is eight flags: 3 and 18 go
        // to the maker, and the other six go to the user.
        for (int change = 1; change <= 24; change++) {
            MyHelper.setIntersCount();
            if (MyHelper.isShowInters()) users.add(change);
        }
        // eight flagged changes: the maker takes the 1st of the first cycle, the 2nd of the next
        assertEquals("[6, 9, 12, 15, 21, 24]", users.toString());
        // One INTERS log entry is expected for each of the eight flagged changes.
        assertEquals(8, ShadowLog.getLogsForTag("INTERS").size());

        // Zero bounds give a threshold of 0, and ten changes must then flag none.
        setStatic(MyHelper.class, "interMax", 0);
        setStatic(MyHelper.class, "interMin", 0);
        MyHelper.setIntersRand();
        for (int change = 1; change <= 10; change++) MyHelper.setIntersCount();
        assertFalse("0 turns them off", MyHelper.isShowInters());
    }

    @Test
    public void randomPickIsAmongEnabledNetworksOnly() {
        // With only the ADM and STAP networks enabled, 100 picks may return only those two.
        MyHelper.setAdm_int(true);
        MyHelper.setFb_int(false);
        MyHelper.setStap_int(true);
        Set<Integer> picked = new HashSet<>();
        for (int i = 0; i < 100; i++) picked.add(MyHelper.getRandShow());
        assertEquals(new HashSet<>(Arrays.asList(MyHelper.ADM, MyHelper.STAP)), picked);
        MyHelper.setStap_int(false);
        // With a single network left, getRandShow returns 0 instead of a network.
        assertEquals("one network: no pick", 0, MyHelper.getRandShow());
    }

    @Test
    public void webPagerWrapsAroundOnTheSecondStopAtAnEnd() {
        MainActivity main = startApp();
        ViewPager pager = openRow(main, 0).get().findViewById(R.id.vPager);
        // On the opening page, the first stop already wraps to the last item, 3.
        stopDragging(pager);
        assertEquals("the first stop on the opening page wraps", 3, pager.getCurrentItem());
        // Coming from the middle (2) to the end (3), the first stop stays and the second wraps to
        // 0.
        pager.setCurrentItem(2, false);
        stopDragging(pager);
        pager.setCurrentItem(3, false);
        stopDragging(pager);
        assertEquals("from the middle the first stop at the end stays", 3, pager.getCurrentItem());
        stopDragging(pager);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Begins and ends a fake drag without moving, so the pager settles on its current page as
     * after a released swipe.
     */
    private static void stopDragging(ViewPager pager) {
        pager.beginFakeDrag();
        pager.endFakeDrag();
    }

    @Test
    public void downloadServiceBroadcastsStatusAndRoundedPercent() throws Exception {
        Intent start = new Intent(DownloadService.DOWNLOAD_START).putExtra("url", BACKEND + "files/sample.zip");
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        // onStartCommand is called directly because building the service does not deliver the
        // start intent.
        service.onStartCommand(start, 0, 1);
        DownloadManager manager = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(downloadId(manager));
        // 1234 of 5000 bytes is 24.68%, which must be broadcast as 25, so the percent is rounded
        // rather than truncated.
        shadowOf(request).setTotalSize(5000);
        shadowOf(request).setBytesSoFar(1234);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        idleUntil("a running update", () -> last(DownloadService.STATUS_RUNNING) != null);
        assertEquals(25, last(DownloadService.STATUS_RUNNING).getIntExtra("percent", -1));
        // A failed status must be broadcast with a percent of 0.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        idleUntil("the failure", () -> last(DownloadService.STATUS_FAILED) != null);
        assertEquals(0, last(DownloadService.STATUS_FAILED).getIntExtra("percent", -1));
        // If the broadcast count stays the same across 500 ms, no further polling happens after
        // the failure.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        Thread.sleep(500);
        assertEquals("a failure ends the polling", sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    /**
     * Returns the most recent broadcast whose "state" extra equals the given state, or null if
     * there is none. Scanning in order and overwriting keeps the latest match.
     */
    private static Intent last(String state) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (state.equals(intent.getStringExtra("state"))) found = intent;
        }
        return found;
    }

    @Test
    public void downloadDialogCancelStopsTheDownloadAndShowsAFailure() throws Exception {
        // All ad networks are off, and the "dl#" prefix marks the URL as a download.
        Passer.setAdm(false);
        Passer.setFb(false);
        Passer.setStap(false);
        Passer.setUrl("dl#" + BACKEND + "files/sample.zip");
        ActivityController<DialogActivity> controller = open(DialogActivity.class, new Intent());
        DialogActivity dialog = controller.get();
        // The permission is granted before the click, so the click starts the download service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.btnLoad).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("the dl# prefix is dropped", BACKEND + "files/sample.zip", start.getStringExtra("url"));
        // the stand-in DownloadManager numbers requests from 0, which the app reads as "none"
        DownloadManager manager = (DownloadManager) dialog.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse(BACKEND)));
        // Runs the dialog's started download through the service.
        runDownload(controller, start);
        TextView progress = dialog.findViewById(R.id.tv);
        idleUntil("0 %", () -> progress.getText().toString().equals("Downloading 0%"));

        // Cancel must start the service with DOWNLOAD_STOP. The test delivers that intent itself,
        // with a second startId.
        dialog.findViewById(R.id.btnCancel).performClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.DOWNLOAD_STOP, stop.getAction());
        Robolectric.buildService(DownloadService.class, stop).create().get().onStartCommand(stop, 0, 2);
        assertEquals("Download Canceled", progress.getText().toString());
        // Of the two enqueued requests, only one remains after the stop.
        assertEquals(1, shadowOf(manager).getRequestCount());

        // A failure update sent after the cancel still changes the text, and the open button stays
        // hidden.
        dialog.sendBroadcast(new Intent(DownloadService.DOWNLOAD_UPDATE).putExtra("state", DownloadService.STATUS_FAILED));
        idleUntil("the failure", () -> progress.getText().toString().equals("Downloadd Failed"));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnOpen).getVisibility());
    }

    @Test
    public void slideTransformsFollowTheirNames() {
        View page = new View(RuntimeEnvironment.getApplication());
        // The page is laid out 100 wide, so translations scale with that width. For example, −50
        // is 100 × −0.5 at position 0.5.
        page.layout(0, 0, 100, 200);
        // At position 0.5, DEPTH gives alpha 1 − 0.5 and scale 0.875.
        new ViewPagerTransformer(ViewPagerTransformer.TransformType.DEPTH).transformPage(page, 0.5f);
        assertEquals(0.5f, page.getAlpha(), 0.001f);
        assertEquals(0.875f, page.getScaleX(), 0.001f);
        assertEquals(-50f, page.getTranslationX(), 0.001f);
        // SLIDE_OVER at −0.5 keeps scale 1 and shifts the page by 100 × 0.5.
        new ViewPagerTransformer(ViewPagerTransformer.TransformType.SLIDE_OVER).transformPage(page, -0.5f);
        assertEquals(1f, page.getScaleX(), 0.001f);
        assertEquals(50f, page.getTranslationX(), 0.001f);
        // FLOW at 0.5 gives a rotationY of −15 and leaves alpha at 1.
        new ViewPagerTransformer(ViewPagerTransformer.TransformType.FLOW).transformPage(page, 0.5f);
        assertEquals(-15f, page.getRotationY(), 0.001f);
        assertEquals(1f, page.getAlpha(), 0.001f);

        // The scroller uses its fixed 500 ms and ignores the 50 ms passed to startScroll.
        FixedSpeedScroller scroller = new FixedSpeedScroller(page.getContext(), new LinearInterpolator(), 500);
        scroller.startScroll(0, 0, 100, 0, 50);
        assertEquals(500, scroller.getDuration());
    }
}
