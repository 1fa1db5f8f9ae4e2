/*
 * Manages four interstitial ad slots as static state shared across the app: two AdMob slots, one
 * Facebook Audience Network slot and one MoPub slot. Each slot follows the same cycle. A setup
 * method builds the ad object and attaches a listener. A load method clears that slot's loaded and
 * error flags and requests an ad. A show method either shows a ready ad or resets MyHelper's
 * interstitial count and reloads. Listener callbacks set the flags, and when an ad is dismissed
 * and bnrLoading is false, they start the next load. The matching setup must run before any load,
 * show or query method, because those dereference the ad object without a null check.
 */
package in.ideo.reffe.helper;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class IHelper {

    private static InterstitialAd inters;
    private static InterstitialAd inters2;
    private static MoPubInterstitial moInters;
    private static com.facebook.ads.InterstitialAd intersFB;

    /**
     * When true, dismissing any of the four interstitials does not start an automatic reload; it
     * changes only through setBnrLoading.
     */
    private static boolean bnrLoading = false;

    public static void setBnrLoading(boolean bnrLoad) {
        bnrLoading = bnrLoad;
    }

    /**
     * Builds the first AdMob slot with MyHelper's AdMob id but requests nothing, so loadAdm must
     * follow. Calling it again replaces the previous object and its listener.
     */
    public static void setInters(Context ctx) {
        inters = new InterstitialAd(ctx);
        inters.setAdUnitId(MyHelper.getAdmIntersId());
        try {
            inters.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Read by isLoadedAdm. Unlike loadedAdm, which asks the SDK, this flag stays
                    // true after the ad is shown until the next loadAdm clears it.
                    adm_loaded = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Preloads the next ad as soon as this one is dismissed, unless bnrLoading
                    // suppresses it.
                    if (!bnrLoading) loadAdm();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adm_error = true;
                    super.onAdFailedToLoad(errorCode);
                }
            });
        } catch (Exception ignored) {
        }
    }

    //admob
    private static boolean adm_loaded;
    private static boolean adm_error;

    /**
     * Skips the request while an ad is already loaded, so a ready ad is not replaced. Otherwise it
     * clears both flags first, so a caller polling isLoadedAdm or isErrorAdm sees only the outcome
     * of this request.
     */
    public static void loadAdm() {
        if (!inters.isLoaded()) {
            adm_loaded = false;
            adm_error = false;
            inters.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean loadedAdm() {
        return inters.isLoaded();
    }

    public static boolean isLoadedAdm() {
        return adm_loaded;
    }

    public static boolean isErrorAdm() {
        return adm_error;
    }

    /**
     * With no ad ready, resets MyHelper's interstitial count to a value from getIntersRand and
     * requests an ad, so this call shows nothing. A ready ad is shown only if MyHelper picks AdMob
     * for splash or exit, or getAdm_int is true; otherwise it stays loaded for a later call.
     */
    public static void showAdm() {
        if (!inters.isLoaded()) {
            MyHelper.setFixIntersCount(MyHelper.getIntersRand());
            loadAdm();
        } else if ((MyHelper.getIntSplash() == MyHelper.ADM_SPLASH) || (MyHelper.getAdm_int()) || (MyHelper.getIntExit() == MyHelper.ADM_EXIT)) {
            inters.show();
        }
    }

    //fb
    private static boolean fb_loaded;
    private static boolean fb_error;

    /**
     * Destroys any earlier Facebook ad before building the new one, so only one is live. Like
     * setInters, it starts no load.
     */
    public static void setIntersFB(Context ctx) {
        if (intersFB != null) {
            intersFB.destroy();
            intersFB = null;
        }
        intersFB = new com.facebook.ads.InterstitialAd(ctx, MyHelper.getFbIntersId());
        intersFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (!bnrLoading) loadFB();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                fb_error = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fb_loaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
    }

    public static void loadFB() {
        if (!intersFB.isAdLoaded()) {
            fb_loaded = false;
            fb_error = false;
            // The value "X" means no test device. Any other value is registered with AdSettings as
            // a test device before the request.
            if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X"))
                AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
            intersFB.loadAd();
        }
    }

    public static boolean loadedFB() {
        return intersFB.isAdLoaded();
    }

    public static boolean isLoadedFB() {
        return fb_loaded;
    }

    public static boolean isErrorFB() {
        return fb_error;
    }

    /**
     * Same flow as showAdm, but gated on MyHelper's Facebook splash, exit and getFb_int settings.
     */
    public static void showFB() {
        if (!intersFB.isAdLoaded()) {
            MyHelper.setFixIntersCount(MyHelper.getIntersRand());
            loadFB();
        } else if ((MyHelper.getIntSplash() == MyHelper.FB_SPLASH) || (MyHelper.getFb_int()) || (MyHelper.getIntExit() == MyHelper.FB_EXIT)) {
            intersFB.show();
        }
    }

    //mopub
    private static boolean mo_loaded;
    private static boolean mo_error;

    /**
     * Unlike the AdMob and Facebook setup methods, this starts a load at once, after the listener
     * is attached.
     */
    public static void setMoInters(Activity ctx) {
        moInters = new MoPubInterstitial(ctx, MyHelper.getX());
        if (MyHelper.getX() == null) MyHelper.getHome(MyHelper.getX());
        moInters.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                mo_loaded = true;
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                mo_error = true;
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                if (!bnrLoading) loadMo();
            }
        });
        moInters.load();
    }

    public static void loadMo() {
        if (!moInters.isReady()) {
            mo_loaded = false;
            mo_error = false;
            moInters.load();
        }
    }

    public static boolean loadedMo() {
        return moInters.isReady();
    }

    public static boolean isLoadedMo() {
        return mo_loaded;
    }

    public static boolean isErrorMo() {
        return mo_error;
    }

    /**
     * Unlike showAdm and showFB, this shows a ready MoPub ad with no MyHelper mode check.
     */
    public static void showMo() {
        if (!moInters.isReady()) {
            MyHelper.setFixIntersCount(MyHelper.getIntersRand());
            loadMo();
        } else {
            moInters.show();
        }
    }

    /**
     * Second AdMob slot, with its unit id taken from MyHelper.getX(). It starts loading at the end
     * of setup, as setMoInters does.
     */
    public static void setInters2(Context ctx) {
        inters2 = new InterstitialAd(ctx);
        inters2.setAdUnitId(MyHelper.getX());
        if (MyHelper.getX() == null) MyHelper.getHome(MyHelper.getX());
        try {
            inters2.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adm_loaded2 = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (!bnrLoading) loadAdm2();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adm_error2 = true;
                    super.onAdFailedToLoad(errorCode);
                }
            });
        } catch (Exception ignored) {
        }
        // Runs after setAdListener, so the loaded or failed callback of this first request updates
        // adm_loaded2 and adm_error2.
        loadAdm2();
    }

    //admob
    private static boolean adm_loaded2;
    private static boolean adm_error2;

    public static void loadAdm2() {
        if (!inters2.isLoaded()) {
            adm_loaded2 = false;
            adm_error2 = false;
            inters2.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean loadedAdm2() {
        return inters2.isLoaded();
    }

    public static boolean isLoadedAdm2() {
        return adm_loaded2;
    }

    public static boolean isErrorAdm2() {
        return adm_error2;
    }

    /**
     * Shows whenever an ad is ready, with no mode check. Otherwise it resets the count and
     * reloads, as showAdm does.
     */
    public static void showAdm2() {
        if (!inters2.isLoaded()) {
            MyHelper.setFixIntersCount(MyHelper.getIntersRand());
            loadAdm2();
        } else {
            inters2.show();
        }
    }

    /**
     * Dispatches on MyHelper.getModex(): ADM uses the second AdMob slot and MO_EXIT uses MoPub.
     * Any other value does nothing.
     */
    public static void showMe() {
        if (MyHelper.getModex() == MyHelper.ADM) {
            IHelper.showAdm2();
        } else if (MyHelper.getModex() == MyHelper.MO_EXIT) {
            IHelper.showMo();
        }
    }

    /**
     * Facebook and MoPub objects are destroyed to release SDK resources, while the AdMob objects
     * are only dropped. Afterwards every load, show and query method throws NullPointerException
     * until the matching setup runs again.
     */
    public static void setAdsNull() {
        if (inters != null) inters = null;
        if (inters2 != null) inters2 = null;
        if (intersFB != null) {
            intersFB.destroy();
            intersFB = null;
        }
        if (moInters != null) {
            moInters.destroy();
            moInters = null;
        }
    }

    /**
     * A one-method callback for asking an implementer to show an interstitial. IHelper itself
     * never calls it.
     */
    public interface IListener {
        void showInters();
    }
}
