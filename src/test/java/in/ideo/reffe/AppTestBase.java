package in.ideo.reffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import in.ideo.reffe.helper.MyHelper;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import in.ideo.reffe.util.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app as Android would under Robolectric, against the backend stand-in (stubs/backend)
 * that Maven serves on this machine while the tests run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String BACKEND = "http://127.0.0.1:8765/";

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes every screen the test opened, newest first, so none stays on the bus. */
    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Runs the main thread's queue until the condition holds; background work goes on meanwhile. */
    protected static void idleUntil(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup();
    }

    /** The activity the app started last, opened as Android would open it. */
    protected <T extends Activity> ActivityController<T> openStarted(Class<T> type) {
        Intent intent = nextStarted();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    protected static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Interstitial counting from the start of a cycle of four, with no position pending. */
    protected static void freshInterstitialCycle() {
        setStatic(MyHelper.class, "iMe", 0);
        setStatic(MyHelper.class, "iMeR", 1);
        setStatic(MyHelper.class, "isMe", true);
        setStatic(MyHelper.class, "showInters", false);
        MyHelper.setFixIntersCount(0);
        ShadowLog.clear();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app has started another screen, without taking it off the list. */
    protected static void idleUntilStarted(String what) {
        idleUntil(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Opens the home row at the given adapter position as a tap would, then the slide screen. */
    protected ActivityController<SlideActivity> openRow(MainActivity main, final int position) {
        final RecyclerView list = main.findViewById(R.id.mRvList);
        list.scrollToPosition(position);
        idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return openStarted(SlideActivity.class);
    }

    /** The web view of the pager page that shows the given text, once it shows it. */
    protected static WebView pageShowing(final ViewPager pager, final String text) {
        final WebView[] found = new WebView[1];
        idleUntil("a page showing " + text, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ViewGroup page = (ViewGroup) pager.getChildAt(i);
                for (int j = 0; j < page.getChildCount(); j++) {
                    if (page.getChildAt(j) instanceof WebView) {
                        WebView web = (WebView) page.getChildAt(j);
                        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
                        if (data != null && data.data.contains(text)) found[0] = web;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Splash until it finishes with the settings loaded; its end starts MainActivity. */
    protected void runSplash() {
        final ActivityController<SplashActivity> splash = open(SplashActivity.class, new Intent());
        idleUntil("the splash to finish", () -> splash.get().isFinishing());
        splash.pause().stop().destroy();
        opened.remove(splash);
    }

    /** From the start to the home list with its rows shown. */
    protected MainActivity startApp() {
        runSplash();
        final MainActivity main = openStarted(MainActivity.class).get();
        final RecyclerView list = main.findViewById(R.id.mRvList);
        idleUntil("the home list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return main;
    }

    /**
     * Runs the service on the dialog's start intent. The dialog is paused meanwhile: the stand-in
     * DownloadManager reports no status until the test sets one, which a device never does.
     */
    static DownloadManager runDownload(ActivityController<DialogActivity> dialog, Intent start) throws Exception {
        dialog.pause();
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        DownloadManager manager = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(manager).getRequest(downloadId(manager))).setStatus(DownloadManager.STATUS_RUNNING);
        Thread.sleep(300);
        dialog.resume();
        return manager;
    }

    /** The newest download's id. */
    static long downloadId(DownloadManager manager) {
        Cursor cursor = manager.query(new DownloadManager.Query());
        long id = -1;
        while (cursor.moveToNext()) id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        return id;
    }
}
