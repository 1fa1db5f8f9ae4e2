/*
 * Runs the app's single main screen: a drawer menu, a search button that opens web searches in an
 * in-app browser, and ad placements from three SDKs (Google Mobile Ads, Facebook and StartApp)
 * chosen by static flags in MyHelper. onCreate picks at most one bottom banner, loads
 * interstitials, fetches and shows the privacy policy until it is accepted, and adds the root
 * FragmentMain. Native ads are loaded in two flows that share the flags loadOnce, isNatPop and
 * dInMain. The exit flow shows a native ad inside the exit dialog; the download flow hands it to
 * DialogActivity through Passer, or posts it on RxBus as a MessageDialog. Whichever listener
 * callback fires first dismisses the shared waitDialog and routes the result.
 */
package in.ideo.reffe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.hkm.ezwebview.Util.Fx9C;
import com.hkm.ezwebview.webviewclients.HClient;
import com.hkm.ezwebview.webviewleakfix.NonLeakingWebView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import in.ideo.reffe.buss.MessageDialog;
import in.ideo.reffe.buss.MessageEvent;
import in.ideo.reffe.fragment.FragmentMain;
import in.ideo.reffe.helper.IHelper;
import in.ideo.reffe.helper.MyHelper;
import in.ideo.reffe.helper.MyParser;
import in.ideo.reffe.helper.Passer;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered on RxBus in onCreate so receiveNatCmd gets MessageEvent commands, and unregistered in
 * onDestroy; it also listens for its own drawer item clicks.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The back button toggles this drawer instead of leaving, so the screen is closed only through
     * the drawer's Exit item.
     */
    private FlowingDrawer mDrawer;
    /**
     * Each entry's array index becomes its menu item id, and onNavigationItemSelected acts on the
     * entry's text, so renaming an entry means changing the matching comparison string too.
     */
    private String[] drawerGroup1 = {"Invite Friends", "Feedback", "Download",};
    /**
     * Ids here start at 0 again, so they clash with group 1's ids and only the group id tells the
     * two apart.
     */
    private String[] drawerGroup2 = {"Privacy Policy","Exit",};

    /**
     * Holds the fragment last passed to switchContent or found by tag on recreation;
     * onSaveInstanceState checks its type.
     */
    private Fragment contentFragment;
    /**
     * One non-cancelable spinner shared by the policy fetch and every native ad load; only code
     * dismisses it, normally the first ad or task callback to finish.
     */
    private Dialog waitDialog;

    /**
     * Stores the "me_executed" flag, which becomes true once the user taps Accept in the policy
     * dialog.
     */
    private SharedPreferences prefPol;
    /**
     * Cached policy HTML; an empty string means it has not been fetched yet, so the drawer item
     * fetches it again.
     */
    private String contentPrivPol = "";
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private RequestPrivpolTask privPolTask;

    @Nullable
    private com.facebook.ads.AdView bnrAdViewFB;
    private AdView adViewB;
    private StartAppAd startAppAd;
    private FrameLayout bnrContainer;
    /**
     * Built once in onCreate and shared by all three banner types: centered horizontally and
     * aligned to the parent's bottom.
     */
    private RelativeLayout.LayoutParams bannerParameters;
    /**
     * One native exit ad per network. Each is recreated for every load attempt and released in
     * destroyNativeExit when a dialog is dismissed.
     */
    private NativeExpressAdView admNatX;
    private NativeAd fbNatX;
    private StartAppNativeAd stapNatX;

    /**
     * bnrLoadedOnce stays true until the first banner success, so later banner refreshes neither
     * re-add the view nor reload interstitials. loadOnce lets only the first native callback act.
     * isNatPop is false when the result goes to the exit dialog and true when it goes to a
     * download popup.
     */
    private boolean bnrLoadedOnce, loadOnce, isNatPop;

    /**
     * dlUrl is the last download URL caught in the web view and passed to DialogActivity. tmpUrl
     * is the last finished page URL, so the same page finishing again does not trigger an
     * interstitial check.
     */
    String dlUrl, tmpUrl = "";
    /**
     * True only while a native load started from a download in this activity is pending. The
     * result then goes to DialogActivity directly instead of over RxBus, and each callback clears
     * the flag before routing.
     */
    boolean dInMain;

    private void makeToast(String msg) {
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Used when a native load was requested through the bus rather than by a download here; the
     * other subscribers decide what to show from the three flags and ad objects.
     */
    public void postBuss(boolean xisAdm, boolean xisFB, boolean xisStap, NativeExpressAdView xadmNatX, NativeAd xfbNatX, StartAppNativeAd xstapNatX) {
        RxBus.get().post(new MessageDialog(xisAdm, xisFB, xisStap, xadmNatX, xfbNatX, xstapNatX));
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause; StartApp is told only when its SDK is
        // switched on and an ad object exists.
        if(adViewB!=null) adViewB.pause();
        super.onPause();
        if(MyHelper.getStartappOn()) if(startAppAd!=null)startAppAd.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adViewB!=null) adViewB.resume();
        if(MyHelper.getStartappOn()) if(startAppAd!=null)startAppAd.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no bus event reaches a screen that is being torn down.
        RxBus.get().unregister(this);
        // The content list lives statically in MyHelper; onCreate rebuilds it when it finds null.
        if(MyHelper.getListContent()!=null) MyHelper.destroyContent();
        if(adViewB!=null) adViewB.destroy();
        if (bnrAdViewFB != null) { bnrAdViewFB.destroy(); bnrAdViewFB = null; }
        // A policy request still running would show its dialog on this destroyed screen.
        if (privPolTask != null) privPolTask.cancel(true);
        // Clears the interstitial references kept in IHelper after the banner views are destroyed,
        // unless the screen is only recreated, as on rotation, and its new onCreate loads them.
        if (isFinishing()) IHelper.setAdsNull();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Never finishes the activity; a closed drawer opens instead.
        if (mDrawer.isMenuVisible()) {
            mDrawer.closeMenu();
        }else {
            mDrawer.openMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The StartApp SDK is initialised before any StartApp ad is used, and its splash is
        // disabled unless the configured splash type is STAP_SPLASH.
        if(MyHelper.getStartappOn()) {
            startAppAd = new StartAppAd(this);
            StartAppSDK.init(this, MyHelper.getStapId(), true);
            if (MyHelper.getIntSplash()!=MyHelper.STAP_SPLASH) { StartAppAd.disableSplash(); }
        }

        // Registered before any native command can arrive, since receiveNatCmd touches waitDialog,
        // which setupWaitDialog creates further down.
        RxBus.get().register(this);

        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        int w = dMetrics.widthPixels;
        int h = dMetrics.heightPixels;
        // Stores the screen in portrait terms, the short side as width. For example a 1920x1080
        // landscape display gives width 1080 and height 1920, so dialogs sized from getScreenW
        // keep the same width after rotation.
        if (w > h) { MyHelper.setScreenW(h); MyHelper.setScreenH(w); } else { MyHelper.setScreenW(w); MyHelper.setScreenH(h); }

        mDrawer = (FlowingDrawer) findViewById(R.id.drawerlayout);
        mDrawer.setTouchMode(1);
        setupToolbar();

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDialog();
            }
        });

        if(MyHelper.getStartappOn()) startAppAd = new StartAppAd(this);
        // Armed before a banner load so that only the first success adds views and reloads
        // interstitials.
        bnrLoadedOnce = true;
        bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // At most one bottom banner loads, checked in order AdMob, StartApp, Facebook. With both
        // the AdMob and StartApp banner flags on and both set to bottom, only AdMob loads.
        if (MyHelper.getAdm_bnr() && MyHelper.getAdmBnrPos()==MyHelper.ADM_BOTTOM) { bnrContainer = (FrameLayout) findViewById(R.id.ads); IHelper.setBnrLoading(true); loadAdmBanner(); } else if (MyHelper.getStap_bnr() && MyHelper.getStapBnrPos()==MyHelper.STAP_BOTTOM) { bnrContainer = (FrameLayout) findViewById(R.id.ads); IHelper.setBnrLoading(true); loadStapBanner(); } else { if (MyHelper.getFb_bnr() && MyHelper.getFbBnrPos()==MyHelper.FB_BOTTOM) { bnrContainer = (FrameLayout) findViewById(R.id.ads); IHelper.setBnrLoading(true); loadFbBanner(); } }

        // Interstitials load now as well, and again after the first banner success because each
        // banner listener calls loadInters.
        loadInters();
        MyHelper.setIntersRand();
        MyHelper.setIntersCount();

        setupWaitDialog();

        //HERE STARTS EULA
        if (MyHelper.getListContent() == null) MyHelper.setListContent();
        // A policy value of "X" turns the whole policy flow off; otherwise it is fetched and shown
        // on launch until Accept has set the flag.
        String pp = MyHelper.getPrivpol(getPackageName());
        if (!pp.equalsIgnoreCase("X")) {
            prefPol = getSharedPreferences("privpolPREF", MODE_PRIVATE);
            if (!prefPol.getBoolean("me_executed", false)) { waitDialog.show(); loadPrivPol(pp); }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager has already restored FragmentMain under its tag, so
        // it is reused instead of adding a second copy.
        if (savedInstanceState != null && fragmentManager.findFragmentByTag(FragmentMain.ARG_ITEM_ID) != null) { contentFragment = fragmentManager.findFragmentByTag(FragmentMain.ARG_ITEM_ID); } else { switchContent(new FragmentMain(), FragmentMain.ARG_ITEM_ID); }

        dInMain = false;
    }


    /**
     * A network's interstitial loads only when that network's banner flag is off and either its
     * interstitial flag is on or the exit interstitial is set to it. For example, with getAdm_bnr
     * true, IHelper.loadAdm is skipped even when exit is set to ADM_EXIT. The Modex setting can
     * add one more load, loadAdm2 or loadMo.
     */
    private void loadInters() {
        IHelper.setBnrLoading(false);
        if (!MyHelper.getAdm_bnr() && (MyHelper.getAdm_int() || MyHelper.getIntExit() == MyHelper.ADM_EXIT)) {IHelper.loadAdm();}
        if (!MyHelper.getFb_bnr() && (MyHelper.getFb_int() || MyHelper.getIntExit() == MyHelper.FB_EXIT)) {IHelper.loadFB();}
        if (MyHelper.getModex()==MyHelper.ADM) IHelper.loadAdm2();
        if (MyHelper.getModex()==MyHelper.MO_EXIT) IHelper.loadMo();
    }


    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }

        // The navigation icon toggles the drawer instead of doing up navigation, even though the
        // up button is enabled above.
        toolbar.setNavigationIcon(R.drawable.ic_dehaze_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.toggleMenu();
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        //set menu
        menu.setGroupCheckable(R.id.mGroup1, false, true);
        menu.setGroupCheckable(R.id.mGroup2, false, true);
        //add menu
        for (int i=0;i<drawerGroup1.length;i++) {menu.add(R.id.mGroup1, i, 0, drawerGroup1[i]); MenuItem menuItem = navigationView.getMenu().getItem(i); menuItem.setCheckable(false);}
        for (int i=0;i<drawerGroup2.length;i++) {menu.add(R.id.mGroup2, i, 0, drawerGroup2[i]); MenuItem menuItem = navigationView.getMenu().getItem(drawerGroup1.length + i); menuItem.setCheckable(false);}
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        int gid = item.getGroupId();

        // The group id chooses which array to read, and the id is checked against that array's
        // bounds before indexing; anything unknown closes the drawer and returns false.
        if (gid == R.id.mGroup1) {
            if (id < 0 || id >= drawerGroup1.length) { mDrawer.closeMenu(); return false; }
            if (drawerGroup1[id].equalsIgnoreCase("Invite Friends")) {
                // Shares a market link to this app's own package as plain text through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND); shareIntent.setType("text/plain"); shareIntent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + getPackageName()); startActivity(Intent.createChooser(shareIntent, "Invite using"));
            } else if (drawerGroup1[id].equalsIgnoreCase("Feedback")) { sendEmail();
            } else if (drawerGroup1[id].equalsIgnoreCase("Download")) {
                // Opens the system downloads list; if no app handles it, a toast is shown instead
                // of a crash.
                try { Intent intent = new Intent(); intent.setAction(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS); startActivity(intent); }
                catch (ActivityNotFoundException | NullPointerException | IllegalArgumentException e) { Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show(); }
            }
        } else if (gid == R.id.mGroup2) {
            if (id < 0 || id >= drawerGroup2.length) { mDrawer.closeMenu(); return false; }
            if (drawerGroup2[id].equalsIgnoreCase("Exit")) {
                // A native exit setting of 0 shows the plain exit dialog at once; any other value
                // loads a native ad first through popExit.
                if (MyHelper.getNativeExit()==0) { exitDialog(false, false, false); } else { popExit(); }
            } else if (drawerGroup2[id].equalsIgnoreCase("Privacy Policy")) {
                String pp = MyHelper.getPrivpol(getPackageName());
                // The cached policy is shown again if present, otherwise it is fetched. prefPol is
                // assigned here so the Accept button has preferences to write to.
                if (!pp.equalsIgnoreCase("X")) { if (contentPrivPol.equals("")) { prefPol = getSharedPreferences("privpolPREF", MODE_PRIVATE); waitDialog.show(); loadPrivPol(pp); } else { showPrivPol(); } }
            }
        } else { mDrawer.closeMenu(); return false; }

        // Reached only for items from the two known groups; returning true tells NavigationView
        // the click was handled.
        mDrawer.closeMenu();
        return true;
    }

    private void sendEmail() {
        String[] TO = {MyHelper.getMail()};
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, TO);
        email.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
        email.putExtra(Intent.EXTRA_TEXT, "Email message goes here");
        // The rfc822 type narrows the chooser to apps that handle email.
        email.setType("message/rfc822");

        try {
            startActivity(Intent.createChooser(email, "Choose an Email client:"));
        } catch (ActivityNotFoundException e) {
            makeToast("There is no email client installed.");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the tag only in SLIDE_WEB mode; onCreate restores by looking the fragment up by
        // tag, not by this extra.
        if (MyHelper.getMode() == MyHelper.SLIDE_WEB) { if (contentFragment instanceof FragmentMain) { outState.putString("content", FragmentMain.ARG_ITEM_ID); } }
        super.onSaveInstanceState(outState);
    }


    /**
     * Pops the whole back stack synchronously, then replaces the content. FragmentMain is the root
     * and is not added to the back stack; other fragments are, so back returns to it. A null
     * fragment only clears the stack.
     */
    public void switchContent(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.popBackStackImmediate());

        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_main, fragment, tag);
            if (!(fragment instanceof FragmentMain)) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
            contentFragment = fragment;
        }
    }

    private void loadPrivPol(String pp) {
        // A new task for every fetch, since an AsyncTask can execute only once.
        privPolTask = new RequestPrivpolTask();
        privPolTask.execute(pp);
    }

    /**
     * The dialog cannot be cancelled, so Accept is the only way out. Fx9C loads contentPrivPol
     * into the web view, and its completion runnable fades the progress bar to alpha 0 and then
     * removes it. If setup throws, the trace is printed and the dialog is still shown.
     */
    private void showPrivPol() {
        final Dialog privpolDialog = new Dialog(this);
        privpolDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privpolDialog.setCancelable(false);
        privpolDialog.setCanceledOnTouchOutside(false);
        privpolDialog.setContentView(R.layout.dialog_policy);

        final CircleProgressBar bcb = (CircleProgressBar) privpolDialog.findViewById(R.id.progressloadingbarpx);
        try { Fx9C.setup_content_block_wb(this, (RelativeLayout) privpolDialog.findViewById(R.id.privpolFramer), (NonLeakingWebView) privpolDialog.findViewById(R.id.privpol), contentPrivPol, false, new HClient.Callback() { @Override public void retrieveCookie(String cookie_string) {} @Override public boolean overridedefaultlogic(String url, Activity activity) { return false; } }
                , new Runnable() { @Override public void run() { ViewCompat.animate(bcb).alpha(0.0f).withEndAction(new Runnable() { @Override public void run() { bcb.setVisibility(View.GONE); } }); } }); } catch (Exception e) { e.printStackTrace(); }

        privpolDialog.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the flag only the first time. Because onCreate reads it, the policy stops
                // opening on later launches; apply writes in the background.
                if (!prefPol.getBoolean("me_executed", false)) {SharedPreferences.Editor ed = prefPol.edit(); ed.putBoolean("me_executed", true); ed.apply();}
                privpolDialog.dismiss();
            }
        });

        privpolDialog.show();
    }


    //START NATIVE EXIT AREA
    private void popExit() {
        // isNatPop false sends the result to exitDialog, and loadOnce is re-armed so the first
        // callback of this attempt acts.
        isNatPop = false; loadOnce = true;
        if (MyHelper.getNativeExit()==0) {
            exitDialog(false, false, false);
        } else {
            // The spinner stays up until an ad listener dismisses it, or until exitDialog does.
            waitDialog.show();
            if (MyHelper.getNativeExit()==MyHelper.ADM_NAT_EXIT) {
                if (admNatX !=null) { admNatX = null; }
                admNatX = new NativeExpressAdView(this);
                admExit();
            } else if (MyHelper.getNativeExit()==MyHelper.FB_NAT_EXIT){
                if (fbNatX !=null) { fbNatX = null; }
                fbNatX = new NativeAd(this, MyHelper.getFbNativeExitId());
                fbExit();
            } else if (MyHelper.getNativeExit()==MyHelper.STAP_NAT_EXIT) {
                if (stapNatX !=null) { stapNatX = null; }
                stapNatX = new StartAppNativeAd(this);
                stapExit();
            }
        }
    }

    /**
     * Reached from RxBus events and directly from onDownloadStart. The text "adm", "fb" or "stap"
     * picks the network; any other message is ignored.
     */
    @Subscribe
    public void receiveNatCmd(MessageEvent event) {
        if (event.message.equals("adm")) { loadNatAdm(); } else if (event.message.equals("fb")) { loadNatFb(); } else if (event.message.equals("stap")) { loadNatStap(); }
    }

    /**
     * Same as popExit's loads, but with isNatPop true so the result goes to the download popup
     * path instead of the exit dialog.
     */
    public void loadNatAdm() { if (admNatX !=null) admNatX=null; admNatX = new NativeExpressAdView(this); waitDialog.show(); isNatPop=true; loadOnce=true; admExit(); }
    public void loadNatFb() { if (fbNatX !=null) fbNatX=null; fbNatX = new NativeAd(this, MyHelper.getFbNativeExitId()); waitDialog.show(); isNatPop=true; loadOnce=true; fbExit(); }
    public void loadNatStap() { if (stapNatX !=null) stapNatX=null; stapNatX = new StartAppNativeAd(this); waitDialog.show(); isNatPop=true; loadOnce=true; stapExit(); }

    private void admExit() {
        // The native express ad is requested at a fixed 280 by 280 dp.
        AdSize adSize = new AdSize(280, 280);
        admNatX.setAdSize(adSize);
        admNatX.setAdUnitId(MyHelper.getAdmNativeExitId());
        admNatX.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Only the first callback after a load request acts; loadOnce blocks any later
                // one.
                if (loadOnce) {
                    loadOnce = false;
                    if (waitDialog.isShowing()) waitDialog.dismiss();
                    // A loaded ad goes to DialogActivity when dInMain is set, otherwise out on
                    // RxBus; in the exit flow it opens the exit dialog with isAdm true.
                    if (isNatPop) { if (dInMain) { dInMain=false; loadMyDialogDown(true, false, false, admNatX, null, null); } else { postBuss(true, false, false, admNatX, null, null); } }
                    else { exitDialog(true, false, false); }
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure routes the same way with every flag false and no ad object, so the
                // receiver shows its plain version.
                if (loadOnce) {
                    loadOnce = false;
                    if (waitDialog.isShowing()) waitDialog.dismiss();
                    if (isNatPop) { if (dInMain) { dInMain=false; loadMyDialogDown(false, false, false, null, null, null); } else { postBuss(false, false, false, null, null, null); } }
                    else { exitDialog(false, false, false); }
                }
            }
        });
        admNatX.loadAd(new AdRequest.Builder().build());
    }

    private void fbExit() {
        // The Facebook listener follows the same loadOnce guard and the same routing as the AdMob
        // one.
        fbNatX.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (loadOnce) {
                    loadOnce=false;
                    if (waitDialog.isShowing()) waitDialog.dismiss();
                    if (isNatPop) { if (dInMain) { dInMain=false; loadMyDialogDown(false, false, false, null, null, null); } else { postBuss(false, false, false, null, null, null); } }
                    else { exitDialog(false, false, false); }
                }
            }
            @Override
            public void onAdLoaded(Ad ad) {
                if (loadOnce) {
                    loadOnce=false;
                    if (waitDialog.isShowing()) waitDialog.dismiss();
                    if (isNatPop) { if (dInMain) { dInMain=false; loadMyDialogDown(false, true, false, null, fbNatX, null); } else { postBuss(false, true, false, null, fbNatX, null); } }
                    else { exitDialog(false, true, false); }
                }
            }
            @Override public void onAdClicked(Ad ad) {}
        });
        // The test device is registered unless the constant is "X".
        if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) { AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE); }
        // MediaCacheFlag.ALL asks the SDK to cache the ad's media before onAdLoaded fires.
        fbNatX.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private void stapExit() {
        // Requests a single ad with bitmaps downloaded automatically, so exitDialog can set the
        // image without another fetch.
        stapNatX.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                if (loadOnce) {
                    loadOnce=false;
                    // An empty ad list is handled like a failure; otherwise the first ad's
                    // impression is reported before either the popup or the exit dialog shows it.
                    ArrayList<NativeAdDetails> nativeAdsList  = stapNatX.getNativeAds();
                    if(waitDialog.isShowing()) waitDialog.dismiss();
                    if (nativeAdsList.size()>0) {
                        NativeAdDetails mStap = nativeAdsList.get(0);
                        mStap.sendImpression(MainActivity.this);
                        if (isNatPop) { if (dInMain) { dInMain=false; loadMyDialogDown(false, false, true, null, null, stapNatX); } else { postBuss(false, false, true, null, null, stapNatX); } }
                        else { exitDialog(false, false, true); }
                    } else {
                        if(isNatPop) { if (dInMain) { dInMain=false; loadMyDialogDown(false, false, false, null, null, null); } else { postBuss(false, false, false, null, null, null); } }
                        else { exitDialog(false, false, false); }
                    }
                }
            }
            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                if (loadOnce) {
                    loadOnce=false;
                    if (waitDialog.isShowing()) waitDialog.dismiss();
                    if(isNatPop) { if (dInMain) { dInMain=false; loadMyDialogDown(false, false, false, null, null, null); } else { postBuss(false, false, false, null, null, null); } }
                    else { exitDialog(false, false, false); }
                }
            }
        });
    }

    /**
     * A transparent, non-cancelable window around the wait layout; only code can close it.
     */
    private void setupWaitDialog() {
        waitDialog = new Dialog(this);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setContentView(R.layout.dialog_wait);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The three flags say which native ad loaded. The dialog width follows the native exit
     * setting: with no native ad it is three quarters of the screen width, so 1080 gives 1080 -
     * 270 = 810; a loaded native ad uses wrap content, and a failed load falls back to the
     * three-quarter width.
     */
    private void exitDialog(boolean isAdm, boolean isFB, boolean isStap) {
        if (waitDialog.isShowing()) waitDialog.dismiss();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_exit);
        Button yes = (Button) dialog.findViewById(R.id.yes);

        if(MyHelper.getNativeExit()==0) { dialog.findViewById(R.id.mDialog).getLayoutParams().width = MyHelper.getScreenW() - MyHelper.getScreenW()/4; }
        if(MyHelper.getNativeExit()>0) { dialog.findViewById(R.id.mDialog).getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT; }

        //Real Native Exit Dialog
        if(MyHelper.getNativeExit()==MyHelper.ADM_NAT_EXIT) {
            // The loaded AdMob view is moved into the dialog's nat container and centered
            // horizontally.
            if (isAdm) { RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.nat); rl.addView(admNatX); RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams(); lp.addRule(RelativeLayout.CENTER_HORIZONTAL); rl.setLayoutParams(lp); } else { dialog.findViewById(R.id.mDialog).getLayoutParams().width = MyHelper.getScreenW() - MyHelper.getScreenW()/4; }
        } else if (MyHelper.getNativeExit()==MyHelper.STAP_NAT_EXIT) {
            if (isStap) {
                // Three quarters of the screen width, also used as both sides of the square image:
                // 1080 gives an 810 by 810 image in an 810 wide dialog.
                int xx = MyHelper.getScreenW() - MyHelper.getScreenW() / 4;
                LinearLayout stapView;
                stapView = (LinearLayout) getLayoutInflater().inflate(R.layout.ads_exit_stapp, null);
                ImageView image; TextView title, desc; image = (ImageView) stapView.findViewById(R.id.img); title = (TextView) stapView.findViewById(R.id.title); desc = (TextView) stapView.findViewById(R.id.desc);
                dialog.findViewById(R.id.mDialog).getLayoutParams().width = xx; image.getLayoutParams().width = xx; image.getLayoutParams().height = xx;

                ArrayList<NativeAdDetails> nativeAdsList  = stapNatX.getNativeAds();
                if (nativeAdsList.size() > 0) {
                    final NativeAdDetails mStap = nativeAdsList.get(0);
                    image.setImageBitmap(mStap.getImageBitmap()); title.setText(mStap.getTitle()); desc.setText(mStap.getDescription());
                    RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.nat);
                    // A tap anywhere on the container reports a click to StartApp for the first
                    // ad.
                    rl.addView(stapView); rl.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { mStap.sendClick(MainActivity.this); } });
                }
            } else { dialog.findViewById(R.id.mDialog).getLayoutParams().width = MyHelper.getScreenW() - MyHelper.getScreenW()/4; }
        }  else if (MyHelper.getNativeExit()==MyHelper.FB_NAT_EXIT) {
            if (isFB) {
                // Picks which of the two buttons carries the ad's call to action; the other one
                // becomes Exit. Only the values 1 and 2 are handled.
                final int posE = MyHelper.randomNum(1, 2);
                // Five sixths of the screen width. With 1080 this gives xx = 1080 - 180 = 900, and
                // the media height below is 900 - 300 = 600.
                int xx = MyHelper.getScreenW() - MyHelper.getScreenW() / 6;
                RelativeLayout mAdView; RelativeLayout fbNatLay; FrameLayout choice; MediaView image; ImageView icon; TextView title, rate, desc; Button yes1, yes2; List<View> clickableViews;
                mAdView = (RelativeLayout) getLayoutInflater().inflate(R.layout.ads_exit_fb, null);
                fbNatLay = (RelativeLayout) mAdView.findViewById(R.id.fbNatLay); choice = (FrameLayout) mAdView.findViewById(R.id.choice); image = (MediaView) mAdView.findViewById(R.id.img); icon = (ImageView) mAdView.findViewById(R.id.icon);
                title = (TextView) mAdView.findViewById(R.id.title); rate = (TextView) mAdView.findViewById(R.id.rate); desc = (TextView) mAdView.findViewById(R.id.desc); yes1 = (Button) mAdView.findViewById(R.id.yes1); yes2 = (Button) mAdView.findViewById(R.id.yes2);
                image.getLayoutParams().width = xx; image.getLayoutParams().height = xx - xx/3;
                // The AdChoices icon is placed in its own frame, which is also registered as
                // clickable below.
                AdChoicesView adChoicesView = new AdChoicesView(this, fbNatX, true); choice.addView(adChoicesView);
                image.setNativeAd(fbNatX); NativeAd.downloadAndDisplayImage(fbNatX.getAdIcon(), icon); title.setText(fbNatX.getAdTitle()); rate.setText(fbNatX.getAdSubtitle()); rate.setText(fbNatX.getAdSocialContext()); desc.setText(fbNatX.getAdBody());
                clickableViews = new ArrayList<>(); clickableViews.add(choice); clickableViews.add(image); clickableViews.add(icon);
                if(posE==1) { yes2.setText(fbNatX.getAdCallToAction()); clickableViews.add(yes2); yes1.setText("Exit"); } else
                if(posE==2) { yes1.setText(fbNatX.getAdCallToAction()); clickableViews.add(yes1); yes2.setText("Exit"); }
                if(posE==1) { yes1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); exitApp(); } }); }
                if(posE==2) { yes2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); exitApp(); } }); }
                // Only the views in clickableViews open the ad; the Exit button is left out, so
                // tapping it closes the dialog and the app instead.
                fbNatX.registerViewForInteraction(fbNatLay, clickableViews);
                RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.nat);
                // The dialog wraps the ad layout instead of using the fixed width.
                rl.addView(mAdView); dialog.findViewById(R.id.mDialog).getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else { dialog.findViewById(R.id.mDialog).getLayoutParams().width = MyHelper.getScreenW() - MyHelper.getScreenW()/4; RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.nat); rl.setVisibility(View.GONE); }
        }

        // When a Facebook native ad is shown, the exit button inside the ad layout replaces the
        // dialog's own yes button.
        if (MyHelper.getNativeExit()==MyHelper.FB_NAT_EXIT && isFB) {
            yes.setVisibility(View.GONE);
        } else { yes.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); exitApp(); } }); }
        // Every way of closing, whether a button, back or an outside tap, releases the native ads.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialogInterface) { destroyNativeExit(); } });

        dialog.show();

        // The configured exit interstitial is requested right after the dialog appears, so it
        // opens on top of it.
        if(MyHelper.getIntExit() == MyHelper.ADM_EXIT) { IHelper.showAdm(); }
        else if(MyHelper.getIntExit() == MyHelper.FB_EXIT) { IHelper.showFB(); }
        else if(MyHelper.getIntExit() == MyHelper.STAP_EXIT) { startAppAd.showAd();}
    }

    /**
     * The AdMob and Facebook ads are destroyed; the StartApp ad is only dereferenced.
     */
    private void destroyNativeExit() {
        if(admNatX!=null) { admNatX.destroy(); admNatX = null; }
        if(fbNatX!=null) { fbNatX.destroy(); fbNatX = null; }
        if(stapNatX!=null) { stapNatX = null; }
    }

    /**
     * From API 21, finishAndRemoveTask also takes the task out of the recents list; older versions
     * only finish.
     */
    private void exitApp() { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { finishAndRemoveTask(); } else { finish(); } }
    //END NATIVE EXIT AREA


    //START BANNER AREA
    private void loadAdmBanner() {
        // A smart banner is added to the container only on its first load, which then triggers
        // loadInters.
        adViewB = new AdView(this);
        adViewB.setAdUnitId(MyHelper.getAdmBannerId());
        adViewB.setAdSize(AdSize.SMART_BANNER);
        adViewB.loadAd(new AdRequest.Builder().build());
        adViewB.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (bnrLoadedOnce) {
                    bnrLoadedOnce=false;
                    bnrContainer.addView(adViewB, bannerParameters);
                    loadInters();
                }
                super.onAdLoaded();
            }
        });
    }

    private void loadStapBanner() {
        Banner startAppBanner = new Banner(this);
        // The StartApp banner is added at once; its listener shows the container on the first ad
        // and hides it on failures that come before any success.
        bnrContainer.addView(startAppBanner, bannerParameters);
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                if(bnrLoadedOnce) {
                    bnrLoadedOnce = false;
                    bnrContainer.setVisibility(View.VISIBLE);
                    loadInters();
                }
            }
            @Override
            public void onFailedToReceiveAd(View view) { if(bnrLoadedOnce) { bnrContainer.setVisibility(View.GONE); } }
            @Override
            public void onClick(View view) { }
        });
    }

    private void loadFbBanner() {
        // An existing Facebook banner is destroyed before replacement. The is_tablet resource
        // chooses the 90 or 50 height.
        if (bnrAdViewFB != null) { bnrAdViewFB.destroy(); bnrAdViewFB = null; }
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        bnrAdViewFB = new com.facebook.ads.AdView(this, MyHelper.getFbBannerId(), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        bnrContainer.addView(bnrAdViewFB, bannerParameters);
        bnrAdViewFB.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) { if(bnrLoadedOnce) { bnrContainer.setVisibility(View.GONE); } }
            @Override
            public void onAdLoaded(Ad ad) {
                if(bnrLoadedOnce) {
                    bnrLoadedOnce = false;
                    bnrContainer.setVisibility(View.VISIBLE);
                    loadInters();
                }
            }
            @Override
            public void onAdClicked(Ad ad) {}
        });
        if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
        bnrAdViewFB.loadAd();
    }
    //END BANNER AREA


    //SEARCH DIALOG
    private void searchDialog() {
        // A search field docked to the top of the window at full width, dismissed by back or by
        // tapping outside.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_search);
        SearchView sv = (SearchView)dialog.findViewById(R.id.searchView);
        sv.setQueryHint("Search ...");
        sv.setIconifiedByDefault(false);
        sv.setIconified(false);
        sv.clearFocus();
        sv.setFocusable(false);
        sv.requestFocusFromTouch();
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query keeps the dialog open; otherwise it closes and opens the search
                // page. Returning false leaves SearchView's default submit handling in place.
                if (!TextUtils.isEmpty(query)) { dialog.dismiss(); showWebView(query); }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) { return false; }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialogInterface) { destroyNativeExit(); } });
        dialog.show();
    }
    //SEARCH DIALOG

    private void loadMyDialogDown(boolean isAdm, boolean isFB, boolean isStap, NativeExpressAdView admNatX, NativeAd fbNatX, StartAppNativeAd stapNatX) {
        // DialogActivity receives the flags, the native ad objects and dlUrl through static Passer
        // fields rather than Intent extras.
        Passer.setAdm(isAdm); Passer.setFb(isFB); Passer.setStap(isStap);
        Passer.setAdmNatX(admNatX); Passer.setFbNatX(fbNatX); Passer.setStapNatX(stapNatX);
        Passer.setUrl(dlUrl);
        startActivity(new Intent(this, DialogActivity.class));
    }

    private void loadDialogDown() {
        // Used when no native popup is configured: every flag is false and only the download URL
        // is passed.
        Passer.setAdm(false); Passer.setFb(false); Passer.setStap(false); Passer.setUrl(dlUrl);
        startActivity(new Intent(this, DialogActivity.class));
    }

    //MY WEB VIEW AREA
    private void showWebView(String wUrl) {
        // The query is URL-encoded before it is appended; "cats & dogs" becomes
        // "cats%20%26%20dogs".
        String s = "https://google.com/search?q=" + Uri.encode(wUrl);
        // Opens the in-app browser with JavaScript on, the app name as a fixed title, the URL
        // hidden, and refresh and find as the only menu items.
        new FinestWebView.Builder(this).titleDefault(getResources().getString(R.string.app_name)).webViewJavaScriptEnabled(true).updateTitleFromHtml(false).showUrl(false)
                .showMenuRefresh(true).stringResRefresh(R.string.Refresh)
                .showMenuFind(true).stringResFind(R.string.Find)
                .showMenuShareVia(false).showMenuOpenWith(false).showMenuCopyLink(false).setWebViewListener(new WebViewListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                        // Downloads are caught here. The URL is stored, and dInMain makes the
                        // chosen network's native ad go straight to DialogActivity; with no native
                        // popup configured, the dialog opens at once.
                        dlUrl = url;
                        if ( MyHelper.getNativePop()==MyHelper.ADM_NAT_POP ) { dInMain=true; receiveNatCmd(new MessageEvent("adm")); }
                        else if ( MyHelper.getNativePop()==MyHelper.FB_NAT_POP ) { dInMain=true; receiveNatCmd(new MessageEvent("fb")); }
                        else if ( MyHelper.getNativePop()==MyHelper.STAP_NAT_POP ) { dInMain=true; receiveNatCmd(new MessageEvent("stap")); }
                        else { loadDialogDown(); }
                    }
                    @Override
                    public void onPageFinished(String url) {
                        super.onPageFinished(url);
                        // Each newly finished URL counts toward interstitials; the same URL
                        // finishing again is ignored, compared case-insensitively. tmpUrl survives
                        // across searches.
                        if (!tmpUrl.equalsIgnoreCase(url)) { tmpUrl=url; showMyInters(); }
                    }
                }).show(s);
    }

    /**
     * Updates the count, and if MyHelper allows a show, either uses the randomly chosen network or
     * takes the first enabled one in order AdMob, Facebook, StartApp.
     */
    private void showMyInters() {
        MyHelper.setIntersCount();
        if(MyHelper.isShowInters()) { if(MyHelper.isIntersRandom()) { int show = MyHelper.getRandShow(); if (show==MyHelper.ADM){IHelper.showAdm();}else if(show==MyHelper.FB){IHelper.showFB();}else if(show==MyHelper.STAP){startAppAd.showAd();}
            } else { if(MyHelper.getAdm_int()){IHelper.showAdm();}else if(MyHelper.getFb_int()){IHelper.showFB();}else if(MyHelper.getStap_int()){startAppAd.showAd();} } }
    }
    //MY WEB VIEW AREA

    //START PRIVACY POLICY AREA
    private class RequestPrivpolTask extends AsyncTask<String, Integer, String> {
        @Override protected void onPreExecute() { super.onPreExecute(); }
        /**
         * Any exception during the fetch yields null.
         */
        @Override protected String doInBackground(String... urls) {
            String content = null;
            try { content = MyParser.getHTML(urls[0], null); } catch (Exception e) {}
            return content;
        }
        /**
         * Runs on the UI thread and dismisses the spinner either way. On null nothing is shown and
         * contentPrivPol stays empty, so the drawer item fetches again on its next tap.
         */
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (waitDialog.isShowing()) waitDialog.dismiss();
            if (result != null) { contentPrivPol = result; showPrivPol(); }
        }
    }

}
