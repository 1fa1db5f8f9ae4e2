/*
 * Drives the app under Robolectric, one user job per test, most of them starting with startApp's
 * splash and home list against the local backend at BACKEND. Tests tap views or call web view
 * clients and menus directly, then wait on the main looper with idleUntil for the expected screen,
 * toast or text. setStatic changes MyHelper's static settings to reach other branches, and
 * addresses on port 1 force time-outs.
 */
package in.ideo.reffe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.startapp.android.publish.ads.banner.Banner;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import in.ideo.reffe.adapter.HomeItem;
import in.ideo.reffe.adapter.ListAdapter;
import in.ideo.reffe.adapter.ProductSlide;
import in.ideo.reffe.fragment.FragmentMain;
import in.ideo.reffe.helper.IHelper;
import in.ideo.reffe.helper.MyHelper;
import in.ideo.reffe.helper.Passer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each from the screen where a user starts it. */
public class JobsTest extends AppTestBase {

    /** Nothing listens on port 1 here, so a request there fails at once. */
    private static final String UNREACHABLE = "http://127.0.0.1:1/";

    @Test
    public void startLoadsTheSettingsAndOpensTheHomeList() {
        MainActivity main = startApp();
        // The home address comes from the settings the splash fetched, so it matches BACKEND only
        // after startApp has run the splash to its end.
        assertEquals(BACKEND + "home.json", MyHelper.getHome(main.getPackageName()));
        // This is checked right after the splash closed, so the interstitial must have loaded
        // while the splash was showing.
        assertTrue("splash interstitial loaded", IHelper.isLoadedAdm());
        RecyclerView list = main.findViewById(R.id.mRvList);
        assertEquals("Getting started", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withoutNetworkTheSplashAlertsAndOkClosesIt() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes CheckNetworkConnection.isConnectionAvailable return false,
        // the case the splash alerts on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = open(SplashActivity.class, new Intent()).get();
        View logo = splash.findViewById(R.id.logo);
        // The expected width repeats the integer arithmetic so rounding agrees exactly: a
        // 320-pixel-wide screen gives 160 - 53 = 107, about a third.
        assertEquals("a third of the width", MyHelper.getScreenW() / 2 - MyHelper.getScreenW() / 6, logo.getLayoutParams().width);
        assertTrue(MyHelper.getScreenW() <= MyHelper.getScreenH());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("No internet connection"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("OK to close the splash", splash::isFinishing);
        assertNull(nextStarted());
    }

    @Test
    public void homeListShowsItemsWithAdRowsAndBanners() {
        MainActivity main = startApp();
        RecyclerView list = main.findViewById(R.id.mRvList);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) types[i] = adapter.getItemViewType(i);
        // admob_native_per_item 3, then stapp_native_per_item 4, over the stand-in's four items
        assertArrayEquals(new int[] {0, 0, 0, 1, 2, 0}, types);
        View row = list.getChildAt(1);
        assertEquals("Get the app", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("A page with a store link", ((TextView) row.findViewById(R.id.description)).getText().toString());
        // The bottom ads slot holds an AdMob AdView and the top slot a StartApp Banner, each as
        // its first child.
        assertTrue(((ViewGroup) main.findViewById(R.id.ads)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) main.findViewById(R.id.adsTop)).getChildAt(0) instanceof Banner);

        FragmentMain home = (FragmentMain) main.getSupportFragmentManager().findFragmentByTag(FragmentMain.ARG_ITEM_ID);
        List<HomeItem> ads = Arrays.<HomeItem>asList(home.new MyAdm(new NativeExpressAdView(main), true), home.new MyAdm(new NativeExpressAdView(main), true));
        ListAdapter twoAds = new ListAdapter(main, ads, null, null);
        RecyclerView.ViewHolder holder = twoAds.onCreateViewHolder(list, HomeItem.TYPE_ADM);
        // Both items report TYPE_ADM, so one holder made for that type can be bound to either
        // position, as recycling would do.
        twoAds.onBindViewHolder(holder, 0);
        twoAds.onBindViewHolder(holder, 1);
        ViewGroup card = holder.itemView.findViewById(R.id.rl);
        assertEquals("a recycled ad row keeps only its new ad", 2, card.getChildCount());
        assertSame(((FragmentMain.MyAdm) ads.get(1)).getAds(), card.getChildAt(1));

        // an ad that answers after the screen dropped its list
        ViewGroup adRow = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl);
        // commitNow removes the fragment at once, so the ad load below and its callback, run by
        // the idle call, reach a screen whose list is gone; the test passes as long as nothing
        // throws.
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        ((NativeExpressAdView) adRow.getChildAt(1)).loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();

        // With both ad steps at 5 and four items, the first ad row would follow a fifth item, so
        // none is inserted and the count stays 4.
        setStatic(MyHelper.class, "admNativePerItem", 5);
        setStatic(MyHelper.class, "stapNativePerItem", 5);
        RecyclerView shortList = open(MainActivity.class, new Intent()).get().findViewById(R.id.mRvList);
        idleUntil("a list shorter than the ad steps", () -> shortList.getAdapter() != null);
        assertEquals("no ad rows", 4, shortList.getAdapter().getItemCount());

        // Nothing listens on port 1, so the home list request fails and the new screen shows the
        // time-out toast.
        setStatic(MyHelper.class, "urlSlide", UNREACHABLE + "home.json");
        open(MainActivity.class, new Intent());
        idleUntil("the time-out message", () -> main.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRowOpensItsWebPageInThePager() {
        MainActivity main = startApp();
        // Adapter position 5 follows items at 0 to 2 and ad rows at 3 and 4, so it is the fourth
        // item and opens page 3.
        ActivityController<SlideActivity> slide = openRow(main, 5);
        ViewPager pager = slide.get().findViewById(R.id.vPager);
        assertEquals("the row after two ad rows is the fourth page", 3, pager.getCurrentItem());
        pageShowing(pager, "Watch");
        assertTrue(MyHelper.getListContent().get(0).getcUrl().endsWith("page4.html"));

        View reload = slide.get().findViewById(R.id.fab);
        Configuration landscape = new Configuration(slide.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        slide.configurationChange(landscape);
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(View.GONE, slide.get().findViewById(R.id.ads).getVisibility());

        // recreate rebuilds the activity from its saved state, and the pager's current item has to
        // come through it.
        slide.recreate();
        pager = slide.get().findViewById(R.id.vPager);
        assertEquals("a recreated screen keeps its pages", 3, pager.getCurrentItem());
        pageShowing(pager, "Watch");

        // A single slide whose page cannot be reached, opened directly through the items extra
        // rather than from the home list.
        ProductSlide unreachable = new ProductSlide();
        unreachable.setHtml(UNREACHABLE + "page.html");
        ArrayList<ProductSlide> items = new ArrayList<>(Arrays.asList(unreachable));
        ViewGroup page = (ViewGroup) ((ViewPager) open(SlideActivity.class, new Intent().putExtra("items", items)).get()
                .findViewById(R.id.vPager)).getChildAt(0);
        // The page's first child is the text view that shows the time-out message with the reload
        // hint on a second line.
        idleUntil("the reload hint", () -> ((TextView) page.getChildAt(0)).getText().toString()
                .equals(main.getString(R.string.time_out) + "\nPress reload button to try again"));
    }

    @Test
    public void linksInAPageOpenTheBrowserOrTheStore() {
        MainActivity main = startApp();
        ViewPager pager = openRow(main, 1).get().findViewById(R.id.vPager);
        WebView page = pageShowing(pager, "Get the app");
        // True means the client took over the link: an http address goes to FinestWebViewActivity
        // with the address in its url extra.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, BACKEND + "page4.html"));
        Intent browser = nextStarted();
        assertEquals(FinestWebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(BACKEND + "page4.html", browser.getStringExtra("url"));

        // The store scheme goes to the system as an ACTION_VIEW intent carrying the same address
        // as its data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=in.ideo.reffe"));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=in.ideo.reffe", store.getDataString());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "about:blank"));
    }

    @Test
    public void searchOpensTheBrowserOnTheResults() {
        MainActivity main = startApp();
        main.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SearchView search = dialog.findViewById(R.id.searchView);
        // setQuery with submit true fires the query listener as a keyboard submit would; an empty
        // query is ignored.
        search.setQuery("", true);
        assertTrue(dialog.isShowing());
        assertNull(nextStarted());
        search.setQuery("red cats", true);
        assertFalse(dialog.isShowing());
        // The space in the query is encoded as %20 in the search address handed to the browser
        // screen.
        assertEquals("https://google.com/search?q=red%20cats", nextStarted().getStringExtra("url"));
    }

    @Test
    public void aDownloadInTheBrowserRunsThroughTheDialog() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.fab).performClick();
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchView)).setQuery("sample", true);
        // Submitting the query opened FinestWebViewActivity; its first content child is the
        // WebView whose download listener is called next.
        FinestWebViewActivity browser = openStarted(FinestWebViewActivity.class).get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // Arguments are the address, an empty user agent and content disposition, the zip MIME
        // type and a length of 163 bytes.
        shadowOf(web).getDownloadListener().onDownloadStart(BACKEND + "files/sample.zip", "", "", "application/zip", 163);
        idleUntilStarted("the download dialog");
        ActivityController<DialogActivity> controller = openStarted(DialogActivity.class);
        DialogActivity dialog = controller.get();
        assertTrue("native_pop 1: an AdMob native ad", ((ViewGroup) dialog.findViewById(R.id.nat)).getChildAt(0) instanceof NativeExpressAdView);

        // The write permission is granted before the tap, so the tap starts DownloadService with
        // the file address.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.btnLoad).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BACKEND + "files/sample.zip", start.getStringExtra("url"));
        // runDownload keeps the dialog paused while the service enqueues the request and marks it
        // running, then resumes it.
        DownloadManager manager = runDownload(controller, start);
        DownloadManager.Request request = shadowOf(manager).getRequest(downloadId(manager));
        // 100 of 200 bytes is 100 * 100 / 200 = 50, shown as Downloading 50%.
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(100);
        TextView progress = dialog.findViewById(R.id.tv);
        idleUntil("50 %", () -> progress.getText().toString().equals("Downloading 50%"));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idleUntil("success", () -> progress.getText().toString().equals("Downloadd Success"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnOpen).getVisibility());
        dialog.findViewById(R.id.btnClose).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void drawerMenuItemsDoTheirWork() {
        MainActivity main = startApp();
        FlowingDrawer drawer = main.findViewById(R.id.drawerlayout);
        main.onBackPressed();
        assertTrue(drawer.isMenuVisible());
        main.onBackPressed();
        assertFalse(drawer.isMenuVisible());

        select(main, "Invite Friends");
        // The started intent is a chooser; the share intent itself sits in its EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=in.ideo.reffe", share.getStringExtra(Intent.EXTRA_TEXT));
        select(main, "Feedback");
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        select(main, "Download");
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, nextStarted().getAction());

        // The start-up dialog may already be counted, so the count is taken first and the menu tap
        // must add exactly one.
        int policies = policyDialogs();
        select(main, "Privacy Policy");
        assertEquals("fetched at start, shown from the cache", policies + 1, policyDialogs());

        select(main, "Exit");
        idleUntil("the exit dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue("native_exit 1: an AdMob native ad", ((ViewGroup) exit.findViewById(R.id.nat)).getChildAt(0) instanceof NativeExpressAdView);
        exit.findViewById(R.id.yes).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Finds the drawer item by its exact title and performs it through MenuBuilder as a tap would;
     * throws AssertionError when no title matches.
     */
    static void select(MainActivity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * getShownDialogs also lists dialogs already dismissed, so only those with an accept button
     * that are still showing are counted.
     */
    static int policyDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btnAccept) != null && dialog.isShowing()) count++;
        }
        return count;
    }

    @Test
    public void privacyPolicyShowsAtStartUntilAccepted() {
        startApp();
        assertEquals(1, policyDialogs());
        // the screen is recreated, as on rotation, while its policy request is under way
        List<Runnable> requests = new ArrayList<>();
        // Queues every AsyncTask's work instead of running it, so the policy request is still
        // pending when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        final ActivityController<MainActivity> turned = open(MainActivity.class, new Intent()).recreate();
        // null restores the normal executor before the queued work is run by hand on this thread.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : requests) request.run();
        // A dialog's context wraps its activity, so getBaseContext tells which screen showed it.
        idleUntil("the policy on the recreated screen", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept) != null
                && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == turned.get());
        // Two open dialogs: the home screen's from start-up and the recreated screen's; the
        // destroyed screen's request showed none.
        assertEquals("none on the screen that was destroyed", 2, policyDialogs());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btnAccept) != null) dialog.findViewById(R.id.btnAccept).performClick();
        }
        assertEquals(0, policyDialogs());
        MainActivity again = open(MainActivity.class, new Intent()).get();
        idleUntil("the list", () -> ((RecyclerView) again.findViewById(R.id.mRvList)).getAdapter() != null);
        assertEquals(0, policyDialogs());

        setStatic(MyHelper.class, "privpol", "X");
        // Clearing privpolPREF removes the stored acceptance, so with privpol set to X neither
        // start-up nor the menu item shows a policy dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("privpolPREF", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity off = open(MainActivity.class, new Intent()).get();
        select(off, "Privacy Policy");
        idleUntil("the list", () -> ((RecyclerView) off.findViewById(R.id.mRvList)).getAdapter() != null);
        assertEquals(0, policyDialogs());
    }

    @Test
    public void pageChangesShowInterstitialsWithTheMakersTurnFirst() {
        MainActivity main = startApp();
        freshInterstitialCycle();
        ViewPager pager = openRow(main, 0).get().findViewById(R.id.vPager);
        // i % 4 visits pages 1, 2, 3, 0, 1, 2, 3, 0, so every call moves to a different page and
        // eight page changes happen; false skips the scroll animation.
        for (int i = 1; i <= 8; i++) pager.setCurrentItem(i % 4, false);
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTERS")) shown.add(item.msg);
        // random_inters_value 2-3: eight page changes show two to four interstitials
        assertTrue(shown.toString(), shown.size() >= 2 && shown.size() <= 4);
        // freshInterstitialCycle reset the counters, so the first interstitial is the maker's and
        // the second the user's.
        assertEquals("Show ME  -- position: 1", shown.get(0));
        assertEquals("Show USER  -- position: 2", shown.get(1));
    }

    @Test
    public void imageSlidesAdvanceOnTapAndTheLastActsOnPackName() {
        MainActivity main = startApp();
        setStatic(MyHelper.class, "mode", MyHelper.SLIDE_IMAGE);
        setStatic(MyHelper.class, "xpack", "X");
        try {
            ViewPager pager = openRow(main, 0).get().findViewById(R.id.vPager);
            // At first two pages are laid out, the current one and the next, and both must have
            // their images loaded.
            idleUntil("the slides", () -> pager.getChildCount() == 2 && shownImage(pager, 0) && shownImage(pager, 1));
            // ZOOM at position 1 gives offset 1, so scale 1 - 0.15 * 1 = 0.85 and alpha 0.5.
            assertEquals("ZOOM shrinks the next slide", 0.85f, pager.getChildAt(1).getScaleX(), 0.001f);
            ImageView first = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
            first.performClick();
            assertEquals(1, pager.getCurrentItem());
            pager.setCurrentItem(2, false);
            idleUntil("the last slide", () -> shownImage(pager, 2));
            tapCurrent(pager);
            assertEquals("X goes back to the first slide", 0, pager.getCurrentItem());

            // An address ending in #dlink makes the last slide start DialogActivity and hand
            // Passer the address without that suffix.
            setStatic(MyHelper.class, "xpack", BACKEND + "files/sample.zip#dlink");
            pager.setCurrentItem(2, false);
            tapCurrent(pager);
            assertEquals(DialogActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertEquals(BACKEND + "files/sample.zip", Passer.getUrl());

            // Port 1 refuses the slide list request, so opening a row ends in the time-out toast.
            setStatic(MyHelper.class, "urlSlide", UNREACHABLE + "home.json");
            openRow(main, 0);
            idleUntil("the time-out message", () -> main.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // mode is static, so it is put back even when an assertion fails.
            setStatic(MyHelper.class, "mode", MyHelper.SLIDE_WEB);
        }
    }

    /**
     * Pages sit side by side, one pager width apart, so the page at a position is the one whose
     * left edge is position times the width: 640 for position 2 on a 320-pixel pager.
     */
    private static boolean shownImage(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ImageView image = (ImageView) ((ViewGroup) page).getChildAt(0);
            if (page.getLeft() == position * pager.getWidth() && image.getDrawable() != null) return true;
        }
        return false;
    }

    /**
     * Uses the same left-edge rule to find the page in view and clicks its first child, the image;
     * throws AssertionError if that page is not laid out.
     */
    private static void tapCurrent(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                ((ViewGroup) page).getChildAt(0).performClick();
                return;
            }
        }
        throw new AssertionError("no page in view");
    }
}
