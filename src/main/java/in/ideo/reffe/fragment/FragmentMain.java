/*
 * Shows a vertical list of home items fetched as JSON in the background. It mixes in native ad
 * rows from AdMob Native Express and StartApp, and adds one top banner and interstitial ads chosen
 * by MyHelper's flags. onViewCreated picks the banner network, preloads interstitials, and either
 * starts RequestJsonTaskList or reattaches the held homeList. The fetched list goes through
 * setMyAdapter, which inserts ad rows into homeList itself and starts per-network chains that load
 * those rows one at a time. homeList is shared by the adapter, the click listeners and those
 * chains, so onDestroy nulls it and the callbacks check for null.
 */
package in.ideo.reffe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import in.ideo.reffe.R;
import in.ideo.reffe.SlideActivity;
import in.ideo.reffe.adapter.HomeItem;
import in.ideo.reffe.adapter.ListAdapter;
import in.ideo.reffe.adapter.ListItems;
import in.ideo.reffe.adapter.ProductSlide;
import in.ideo.reffe.helper.IHelper;
import in.ideo.reffe.helper.JSONParser;
import in.ideo.reffe.helper.MyHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMain extends Fragment {
    public static final String ARG_ITEM_ID = "main_fragment";
    /**
     * Captured in onCreate and used as the Context for ad views, the adapter, toasts and intents;
     * it is null before onCreate runs.
     */
    private Activity act;
    @Nullable
    private AdView adViewTop;
    /**
     * Created only when the StartApp top banner is chosen, so StartApp interstitials and the
     * resume and pause forwarding do nothing otherwise.
     */
    @Nullable
    private StartAppAd startAppAd;
    @Nullable
    private RelativeLayout.LayoutParams bannerTopParameters;
    /**
     * The adsTop frame, looked up only when some top banner is chosen; the banner loaders and
     * their callbacks expect it to be set.
     */
    @Nullable
    private FrameLayout bnrTopContainer;
    @Nullable
    private com.facebook.ads.AdView bnrAdViewTopFB;
    /**
     * Armed in onViewCreated and cleared by the first successful banner callback. Only that first
     * success attaches or shows the banner and reloads interstitials, and a failure hides the
     * container only before any success.
     */
    private boolean bnrTopLoadedOnce;

    private RecyclerView rvList;
    /**
     * Ad rows are inserted into this list directly, so an index here is also the adapter position
     * used by the clicks and by notifyItemChanged.
     */
    private List<HomeItem> homeList;
    /**
     * Width in dp given to every Native Express row, set in onViewCreated before any adapter is
     * built.
     */
    private int mw = 0;

    /**
     * Forwards resume to the AdMob banner, and to the StartApp ad only while StartApp is switched
     * on in MyHelper.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adViewTop != null) {
            adViewTop.resume();
        }
        if(MyHelper.getStartappOn()) {
            if(startAppAd != null)
                startAppAd.onResume();
        }
    }

    /**
     * The AdMob banner is paused before the fragment's own pause, the StartApp ad after it.
     */
    @Override
    public void onPause() {
        if (adViewTop != null) {
            adViewTop.pause();
        }
        super.onPause();
        if(MyHelper.getStartappOn()) {
            if(startAppAd != null)
                startAppAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing empties the list the adapter still holds. Nulling it stops pending ad callbacks
        // and both load chains, and makes the next onViewCreated fetch again.
        if (homeList != null) {
            homeList.clear();
            homeList = null;
        }
        if (adViewTop != null) {
            adViewTop.destroy();
        }
        if (bnrAdViewTopFB != null) {
            bnrAdViewTopFB.destroy();
            bnrAdViewTopFB=null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        rvList = (RecyclerView) rootView.findViewById(R.id.mRvList);
        // The adapter is attached later, once data exists or a held list is reused.
        rvList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
        rvList.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-armed for each new view so this view's first banner result is handled.
        bnrTopLoadedOnce = true;
        bannerTopParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerTopParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerTopParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // At most one top banner is shown. AdMob comes before StartApp, which comes before
        // Facebook, and each needs its flag on and its position set to top.
        if(MyHelper.getAdm_bnr() && MyHelper.getAdmBnrPos() == MyHelper.ADM_TOP) {
            bnrTopContainer = (FrameLayout) view.findViewById(R.id.adsTop);
            IHelper.setBnrLoading(true);
            loadTopAdmBanner();
        } else if(MyHelper.getStap_bnr() && MyHelper.getStapBnrPos() == MyHelper.STAP_TOP) {
            // startAppAd is made only in this branch, before the StartApp banner loads.
            startAppAd = new StartAppAd(act);
            bnrTopContainer = (FrameLayout) view.findViewById(R.id.adsTop);
            IHelper.setBnrLoading(true);
            loadTopStapBanner();
        } else if(MyHelper.getFb_bnr() && MyHelper.getFbBnrPos() == MyHelper.FB_TOP) {
            bnrTopContainer = (FrameLayout) view.findViewById(R.id.adsTop);
            IHelper.setBnrLoading(true);
            loadTopFbBanner();
        }

        // Runs right after the banner request and again on the banner's first success. It also
        // resets the banner-loading flag set just above.
        loadInters();
        // Screen width less a 30 dp margin, converted to pixels and back. For example, if
        // convertDpToPx(30.0F) gives 90 on a 1080 px screen and convertPxToDp divides by 3, mw is
        // 330.
        mw = MyHelper.convertPxToDp(MyHelper.getScreenW() - MyHelper.convertDpToPx(30.0F));
        // Fetches only when no list is held; onDestroy nulls it, and a failed fetch leaves it
        // null, so the next view creation fetches again. A held list, ad rows included, is
        // shown in the new view.
        if(homeList == null) {
            RequestJsonTaskList task = new RequestJsonTaskList(act);
            task.execute(MyHelper.getHome(act.getPackageName()));
        } else {
            rvList.setAdapter(setupAdapter());
        }
    }

    /**
     * Preloads an interstitial only for a network whose banner flag is off and that serves either
     * the in-list interstitial or the exit ad. getModex then decides whether loadAdm2 or loadMo
     * also runs.
     */
    private void loadInters() {
        IHelper.setBnrLoading(false);
        if(!MyHelper.getAdm_bnr() && (MyHelper.getAdm_int() || MyHelper.getIntExit() == MyHelper.ADM_EXIT))
            IHelper.loadAdm();
        if(!MyHelper.getFb_bnr() && (MyHelper.getFb_int() || MyHelper.getIntExit() == MyHelper.FB_EXIT))
            IHelper.loadFB();
        if(MyHelper.getModex() == MyHelper.ADM)
            IHelper.loadAdm2();
        if(MyHelper.getModex() == MyHelper.MO_EXIT)
            IHelper.loadMo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called only with a non-empty fetched list. When both native types are on, AdMob rows go in
     * first and StartApp rows are spaced over the already mixed list. A StartApp insertion can
     * shift AdMob rows, so each chain starts at the first row of its type found by the scan below.
     */
    private void setMyAdapter() {
        ListAdapter mAdapter;
        if(MyHelper.getAdmNative() && MyHelper.getStap_native()) {
            addNativeExpressAds();
            addStapNative();
            mAdapter = setupAdapter();
            int indexAdm = -1;
            int indexStap = -1;
            // Keeps the first index of each type, or -1 if there is none; a -1 makes the matching
            // loader return at once.
            for(int i=0; i < homeList.size(); i++) {
                if(homeList.get(i).getType() == HomeItem.TYPE_ADM && indexAdm == -1)
                    indexAdm = i;
                else if(homeList.get(i).getType() == HomeItem.TYPE_STAP && indexStap == -1)
                    indexStap = i;
            }
            setUpAndLoadNativeExpressAds(mAdapter, indexAdm);
            final int finalIndexStap = indexStap;
            final ListAdapter adapter = mAdapter;
            // Posted so it runs after setAdapter below has attached the adapter whose rows it
            // redraws.
            rvList.post(new Runnable() {
                @Override
                public void run() {
                    loadStapNative(finalIndexStap, adapter);
                }
            });
        } else if(MyHelper.getAdmNative()) {
            addNativeExpressAds();
            mAdapter = setupAdapter();
            // The first AdMob row sits at index getAdmNativePerItem() when the list is at least
            // that long. A shorter list gets no ad row, and the loader returns on its range check.
            setUpAndLoadNativeExpressAds(mAdapter, MyHelper.getAdmNativePerItem());
        } else if(MyHelper.getStap_native()) {
            addStapNative();
            mAdapter = setupAdapter();
            final ListAdapter adapter = mAdapter;
            rvList.post(new Runnable() {
                @Override
                public void run() {
                    loadStapNative(MyHelper.getStapNatItem(), adapter);
                }
            });
        } else
            mAdapter = setupAdapter();

        rvList.setAdapter(mAdapter);
        // Replaces the layout manager set in onCreateView with a new vertical one.
        rvList.setLayoutManager(new LinearLayoutManager(act));
    }

    /**
     * The adapter is given homeList, the same list that the insertions and the load chains use.
     */
    private ListAdapter setupAdapter() {
        return new ListAdapter(act,
                homeList,
                new ListAdapter.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // The clicked row is cast to ListItems, so this listener expects item rows
                        // only.
                        ListItems li = (ListItems) homeList.get(position);
                        ArrayList<ProductSlide> lstSlide = new ArrayList<>();
                        int pos2 = -1, pos1 = 0;
                        // Builds the slides from item rows only and skips ad rows. pos2 counts
                        // slides, and pos1 keeps the last item whose link matches the clicked one,
                        // ignoring case. With items at 0 to 3, an ad at 4 and an item at 5,
                        // tapping 5 gives pos1 = 4.
                        for (int i = 0; i < homeList.size(); i++) {
                            if (homeList.get(i).getType() == HomeItem.TYPE_ITEM) {
                                ListItems prod = (ListItems) homeList.get(i);
                                ProductSlide pSlide = new ProductSlide();
                                pSlide.setHtml(prod.getLink());
                                pSlide.setVid(prod.getVid());
                                lstSlide.add(pSlide);
                                pos2++;
                                if (prod.getLink().equalsIgnoreCase(li.getLink())) {
                                    pos1 = pos2;
                                }
                            }
                        }
                        Intent intent = new Intent(act, SlideActivity.class);
                        intent.putExtra("items", lstSlide);
                        intent.putExtra("pos", pos1);
                        startActivity(intent);
                        // The interstitial is attempted right after the slide screen is started.
                        showMyInters();
                    }
                },
                new ListAdapter.CustomStapNativeListener() {
                    @Override
                    public void onStapItemClick(View v, int position) {
                        // Forwards the tap as a click on the row's first StartApp native ad; if
                        // that row has no ad details, the tap is ignored.
                        final StartAppNativeAd stapNat = ((MyStap) homeList.get(position)).getAds();
                        ArrayList<NativeAdDetails> nativeAdsList = stapNat.getNativeAds();
                        if (nativeAdsList.size() > 0) { // verify the nativeAds is not empty
                            final NativeAdDetails mStap = nativeAdsList.get(0);
                            mStap.sendClick(act);
                        }
                    }
                });
    }

    /**
     * Counts every item tap through setIntersCount, then shows at most one interstitial when
     * isShowInters allows it. The network is either picked by getRandShow or is the first enabled
     * of AdMob, Facebook and StartApp. StartApp is skipped whenever startAppAd was never made.
     */
    private void showMyInters() {
        MyHelper.setIntersCount();
        if(MyHelper.isShowInters()) {
            if(MyHelper.isIntersRandom()) {
                int show = MyHelper.getRandShow();
                if(show == MyHelper.ADM)
                    IHelper.showAdm();
                else if(show == MyHelper.FB)
                    IHelper.showFB();
                else if(show == MyHelper.STAP && startAppAd != null)
                    startAppAd.showAd();
            } else if(MyHelper.getAdm_int())
                IHelper.showAdm();
            else if(MyHelper.getFb_int())
                IHelper.showFB();
            else if(MyHelper.getStap_int() && startAppAd != null)
                startAppAd.showAd();
        }
    }

    /**
     * Positions do not account for earlier insertions, and <= lets an ad be appended at the end.
     * With 10 items and a step of 4, ads land at 4, 8 and 12, giving 4, 3 and 3 items before them
     * and 13 rows in all.
     */
    private void addNativeExpressAds() {
        // Loop through the items array and place a new Native Express ad in every ith position in
        // the items List.
        for (int i = 0; i <= homeList.size(); i += MyHelper.getAdmNativePerItem()) {
            if(i > 0) {
                final NativeExpressAdView adView = new NativeExpressAdView(act);
                homeList.add(i, new MyAdm(adView, false));
            }
        }
    }

    private void setUpAndLoadNativeExpressAds(final ListAdapter mAdapter, final int indexAdm) {
        // Use a Runnable to set the ad size for the Native Express ads once the RecyclerView
        // has been laid out.
        rvList.post(new Runnable() {
            @Override
            public void run() {
                final float density = act.getResources().getDisplayMetrics().density;
                // Every AdMob row gets its size and unit id here, before the chain below sends any
                // request.
                for (int i = 0; i < homeList.size(); i++) {
                    if (homeList.get(i).getType() == HomeItem.TYPE_ADM) {
                        final NativeExpressAdView adView =
                                ((MyAdm) homeList.get(i)).getAds();
                        // Width mw and a fixed height of 80 dp for each ad.
                        AdSize adSize = new AdSize(mw, 80);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(MyHelper.getAdmNativeId());
                    }
                }
                // Load the first NativeExpressAdView.
                loadNativeExpressAd(indexAdm, mAdapter);
            }
        });
    }

    /**
     * Loads ads one after another: each callback, success or failure, starts the next type-1 row
     * after index. A next of 0 means none is left, which holds because insertion never puts an ad
     * at position 0. An index of -1 (no row of this type) or a list dropped by onDestroy loads
     * nothing.
     */
    private void loadNativeExpressAd(final int index, final ListAdapter adapter) {
        if (homeList == null || index < 0 || index >= homeList.size()) {
            return;
        }

        // Finds the first AdMob row after index, or keeps 0 if there is none. With ad rows at 4, 8
        // and 12, loading 4 goes on to 8, then 12, and 12 ends the chain.
        int next = 0;
        for(int i=0; i <homeList.size(); i++) {
            if(homeList.get(i).getType() == HomeItem.TYPE_ADM && i > index) {
                next = i;
                break;
            }
        }

        final NativeExpressAdView adView =
                ((MyAdm) homeList.get(index)).getAds();
        final int finalNext = next;
        // Either outcome continues the chain, so only one AdMob request is in flight at a time.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The list is gone once the fragment is destroyed.
                if (homeList == null) {
                    return;
                }
                // The previous Native Express ad loaded successfully, call this method again to
                // load the next ad in the items list.
                ((MyAdm) homeList.get(index)).setLoaded(true);
                // Redraws just this row so the adapter can show the loaded ad.
                adapter.notifyItemChanged(index);
                if(finalNext != 0) {
                    loadNativeExpressAd(finalNext, adapter);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous Native Express ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                        + " load the next Native Express ad in the items list.");
                if(finalNext != 0)
                    loadNativeExpressAd(finalNext, adapter);
            }
        });

        // Load the Native Express ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Uses the same spacing as addNativeExpressAds with the step from getStapNatItem(). Any AdMob
     * rows already inserted are counted in these positions.
     */
    private void addStapNative() {
        // Loop through the items array and place a new Stap Native ad in every ith position in
        // the items List.
        for (int i = 0; i <= homeList.size(); i += MyHelper.getStapNatItem()) {
            if(i > 0) {
                final StartAppNativeAd stap = new StartAppNativeAd(act);
                homeList.add(i, new MyStap(stap, false));
            }
        }
    }

    /**
     * A fresh preferences object is built for each StartApp load.
     */
    private NativeAdPreferences getStapNatPref(){
        return new NativeAdPreferences()
            .setAdsNumber(1)                // Load one ad
                .setAutoBitmapDownload(true)    // Retrieve the ad's image and icon automatically
                .setPrimaryImageSize(2);
    }

    /**
     * Runs the same one-at-a-time chain as loadNativeExpressAd, over StartApp rows: it finds the
     * next StartApp row after index first, and either callback moves on to it.
     */
    private void loadStapNative(final int index, final ListAdapter adapter) {
        if (homeList == null || index < 0 || index >= homeList.size()) {
            return;
        }

        int next = 0;
        for(int i=0; i <homeList.size(); i++) {
            if(homeList.get(i).getType() == HomeItem.TYPE_STAP && i > index) {
                next = i;
                break;
            }
        }

        final StartAppNativeAd stapNat = ((MyStap) homeList.get(index)).getAds();
        final int finalNext = next;
        stapNat.loadAd(getStapNatPref(), new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                ArrayList<NativeAdDetails> nativeAdsList = stapNat.getNativeAds();
                // onReceiveAd can arrive with no ad details, or after onDestroy dropped the list;
                // the row then stays unloaded, and the chain moves on while a list remains.
                if (nativeAdsList.size() > 0 && homeList != null) { // verify the nativeAds is not empty
                    final NativeAdDetails mStap = nativeAdsList.get(0);
                    // The impression is reported as soon as the ad details arrive, before the row
                    // is redrawn.
                    mStap.sendImpression(act);
                    ((MyStap) homeList.get(index)).setLoaded(true);
                    adapter.notifyItemChanged(index);
                }
                if(finalNext != 0)
                    loadStapNative(finalNext, adapter);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if(finalNext != 0)
                    loadStapNative(finalNext, adapter);
            }
        });
    }

    private void makeToast(String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * List row holding one StartApp native ad. Its type is what setMyAdapter and the chain scan
     * for, and loaded starts false until details arrive.
     */
    public class MyStap extends HomeItem {
        private StartAppNativeAd stap;
        private boolean loaded;
        public MyStap(StartAppNativeAd stap, boolean loaded) {
            this.stap = stap;
            this.loaded = loaded;
        }
        public StartAppNativeAd getAds() {
            return stap;
        }
        public boolean isLoaded() {
            return loaded;
        }
        public void setLoaded(boolean val) {
            loaded = val;
        }
        @Override
        public int getType() {
            return TYPE_STAP;
        }
    }

    /**
     * List row holding one Native Express view, playing the same role as MyStap for AdMob; loaded
     * is set true in onAdLoaded.
     */
    public class MyAdm extends HomeItem {
        private NativeExpressAdView adm;
        private boolean loaded;
        public MyAdm(NativeExpressAdView adm, boolean loaded) {
            this.adm = adm;
            this.loaded = loaded;
        }
        public NativeExpressAdView getAds() {
            return adm;
        }
        public boolean isLoaded() {
            return loaded;
        }
        public void setLoaded(boolean val) {
            loaded = val;
        }
        @Override
        public int getType() {
            return TYPE_ADM;
        }
    }

    /**
     * The AdMob banner is added to the container only on its first successful load, so a failed
     * banner leaves the container empty.
     */
    private void loadTopAdmBanner() {
        // Destroys the banner of a previous view, as loadTopFbBanner does.
        if (adViewTop != null) {
            adViewTop.destroy();
        }
        adViewTop = new AdView(act);
        adViewTop.setAdUnitId(MyHelper.getAdmBannerId());
        adViewTop.setAdSize(AdSize.SMART_BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        adViewTop.loadAd(adRequest);
        adViewTop.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Without the flag a later load would add the same view again, and adding a view
                // that already has a parent throws IllegalStateException.
                if(bnrTopLoadedOnce) {
                    bnrTopLoadedOnce = false;
                    bnrTopContainer.addView(adViewTop, bannerTopParameters);
                    loadInters();
                }
                super.onAdLoaded();
            }
        });
    }

    /**
     * The StartApp banner is added at once. The first success shows the container and reloads
     * interstitials, a failure before any success hides it, and later failures leave it as it is.
     */
    private void loadTopStapBanner() {
        Banner startAppBanner = new Banner(act);
        // Add the Banner to the UI :
        bnrTopContainer.addView(startAppBanner, bannerTopParameters);
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View banner) {
                if(bnrTopLoadedOnce) {
                    bnrTopLoadedOnce = false;
                    bnrTopContainer.setVisibility(View.VISIBLE);
                    loadInters();
                }
            }

            @Override
            public void onFailedToReceiveAd(View bannerView) {
                if(bnrTopLoadedOnce)
                    bnrTopContainer.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View bannerView) {
            }
        });
    }

    /**
     * Drops any Facebook banner left from a previous view, then builds, adds and requests a new
     * one. Visibility follows the same first-result rule as the StartApp banner.
     */
    private void loadTopFbBanner() {
        if(bnrAdViewTopFB != null) {
            bnrAdViewTopFB.destroy();
            bnrAdViewTopFB=null;
        }
        // The is_tablet resource picks the 90-height banner; other devices get the 50-height one.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        bnrAdViewTopFB = new com.facebook.ads.AdView(act, MyHelper.getFbBannerId(),
                isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        // Add the ad view to the top container
        bnrTopContainer.addView(bnrAdViewTopFB, bannerTopParameters);

        // Set an ad listener
        bnrAdViewTopFB.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {
                // Ad error callback
                if(bnrTopLoadedOnce)
                    bnrTopContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Ad loaded callback
                if(bnrTopLoadedOnce) {
                    bnrTopLoadedOnce = false;
                    bnrTopContainer.setVisibility(View.VISIBLE);
                    loadInters();
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                // Ad clicked callback
            }

        });
        // Register a test device for debugging, unless it is left at "X".
        if(!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X"))
            AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
        // Request an ad
        bnrAdViewTopFB.loadAd();
    }


    /**
     * Fetches the home JSON off the main thread. The activity is held weakly, so the task neither
     * keeps it alive nor updates it once it is gone.
     */
    private class RequestJsonTaskList extends AsyncTask<String, Void, List<HomeItem>> {
        private final WeakReference<Activity> activityWeakRef;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work has finished.
         */
        Throwable error;
        public RequestJsonTaskList(Activity context) {
            activityWeakRef = new WeakReference<Activity>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<HomeItem> doInBackground(String... urls) {
            // Stays null on any exception, a null JSON object or an empty "products" array; an
            // exception is kept in error for onPostExecute's message.
            List<HomeItem> products = null;
            try {
                JSONObject jsonObject = JSONParser.getJSONObject(urls[0], null);
                if(jsonObject != null) {
                    JSONArray jsonData = jsonObject.getJSONArray("products");
                    if(jsonData.length() > 0)
                        products = JSONParser.getJsonData(jsonData);
                }
            } catch(Exception e) {
                error = e;
                e.printStackTrace();
            }
            return products;
        }

        @Override
        protected void onPostExecute(List<HomeItem> result) {
            super.onPostExecute(result);
            // Results are dropped when the activity is gone or finishing, leaving homeList as it
            // was.
            if (activityWeakRef != null && activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
                // An IOException shows the time_out text and any other exception shows
                // error_occured; in both cases homeList is left unchanged.
                if (error != null && error instanceof IOException) {
                    String message = getResources().getString(R.string.time_out);
                    makeToast(message);
                } else if (error != null) {
                    String message = getResources().getString(R.string.error_occured);
                    makeToast(message);
                } else {
                    // Stored even when null. setMyAdapter, which inserts the ad rows into this
                    // same list, runs only when the list is non-empty.
                    homeList = result;
                    if(result != null && homeList.size() > 0) {
                        setMyAdapter();
                    }
                }
            }
        }
    }
}
