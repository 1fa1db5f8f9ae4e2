/*
 * Shows one full-screen content fragment, a web page or an image view depending on the mode
 * MyHelper reports, framed by optional banner ads at the bottom and top. onCreate picks the
 * fragment, reusing the one the fragment manager restored after recreation when present, then
 * starts at most one bottom and one top banner from AdMob, StartApp or Facebook. Each banner's
 * first successful load clears its once-flag and calls loadInters, which also runs at the end of
 * onCreate. Page changes reported by the pager feed showMyInters, and lifecycle callbacks pause,
 * resume and destroy whichever ad views exist.
 */
package in.ideo.reffe;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import in.ideo.reffe.fragment.FragmentImage;
import in.ideo.reffe.fragment.FragmentWeb;
import in.ideo.reffe.helper.IHelper;
import in.ideo.reffe.helper.Interfaces;
import in.ideo.reffe.helper.MyHelper;

public class SlideActivity extends AppCompatActivity implements Interfaces.MyPagerListener {

	/**
	 * Created in onCreate only when MyHelper reports StartApp enabled, so the lifecycle forwarding
	 * checks both that setting and null.
	 */
	private StartAppAd startAppAd;
	/**
	 * AdMob bottom and top banners, null until their loader runs, which is why every lifecycle
	 * call null-checks them.
	 */
	private AdView adViewB, adViewTop;
	/**
	 * Facebook banners are set to null after destroy so that neither a reload nor onDestroy
	 * touches a destroyed view.
	 */
	@Nullable
	private com.facebook.ads.AdView bnrAdViewFB, bnrAdViewTopFB;
	
	/**
	 * Built in onCreate before any loader uses them, centered horizontally and pinned to the
	 * parent's bottom or top.
	 */
	private RelativeLayout.LayoutParams bannerParameters, bannerTopParameters;
	private FrameLayout bnrContainer, bnrTopContainer;
	/**
	 * Set true in onCreate and cleared by the first successful load of that banner, so adding or
	 * showing the container and calling loadInters happen once even if the SDK reports later
	 * loads; while still true a failure hides the container, and after a success later failures
	 * leave it shown.
	 */
	private boolean bnrLoadedOnce, bnrTopLoadedOnce;
	
	private FragmentImage fragImage;
	private FragmentWeb fragWeb;
	private Fragment contentFragment;
	
	/**
	 * Receives hide and show calls on rotation in web mode; onCreate sets it to the web fragment.
	 */
	public Interfaces.OListener oListener;

	
	@Override
	protected void onPause() {
		// AdMob banners pause before the superclass call, and StartApp is told only when it is
		// enabled and was created.
		if(adViewB != null){adViewB.pause();};
		if(adViewTop != null){adViewTop.pause();};
		super.onPause();
		if(MyHelper.getStartappOn()){
			if(startAppAd != null){startAppAd.onPause();}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(MyHelper.getStartappOn()){
			if(startAppAd != null){startAppAd.onResume();}
		}
		if(adViewB != null){adViewB.resume();}
		if(adViewTop != null){adViewTop.resume();}
	}
	
	@Override
	public void onDestroy() {
		// StartApp banners are not kept in fields, so only AdMob and Facebook views are released
		// here, before the superclass destroy.
		if (adViewB != null) {adViewB.destroy();}
		if (adViewTop != null) {adViewTop.destroy();}
		if(bnrAdViewFB!=null){
			bnrAdViewFB.destroy();
			bnrAdViewFB=null;
		}
		if(bnrAdViewTopFB!=null){
			bnrAdViewTopFB.destroy();
			bnrAdViewTopFB=null;
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before content is set, so the title and fullscreen setup
		// comes ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The translucent status flag exists only from API 19, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);	
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide);
		
		if(MyHelper.getStartappOn()){startAppAd = new StartAppAd(this);}

		FragmentManager fragM = getSupportFragmentManager();
		
		// After recreation the fragment manager has already re-added the tagged fragment, so it is
		// found by tag rather than creating a second copy; a new fragment goes through
		// switchContent, and in web mode both branches wire the fragment as oListener.
		if(MyHelper.getMode()==MyHelper.SLIDE_WEB){//webpage
			if (savedInstanceState != null && fragM.findFragmentByTag(FragmentWeb.ARG_ITEM_ID) != null) {
				fragWeb = (FragmentWeb) fragM.findFragmentByTag(FragmentWeb.ARG_ITEM_ID);
				contentFragment = fragWeb;
				setOListener(fragWeb);
			} else {
				fragWeb = new FragmentWeb();
				setOListener(fragWeb);
				switchContent(fragWeb, FragmentWeb.ARG_ITEM_ID);
			}
		}else if(MyHelper.getMode()==MyHelper.SLIDE_IMAGE){//Images
			// Image mode locks portrait, so the rotation handling below only matters in web mode.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			if (savedInstanceState != null && fragM.findFragmentByTag(FragmentImage.ARG_ITEM_ID) != null) {
				fragImage = (FragmentImage) fragM.findFragmentByTag(FragmentImage.ARG_ITEM_ID);
				contentFragment = fragImage;
			} else {
				fragImage = new FragmentImage();
				switchContent(fragImage, FragmentImage.ARG_ITEM_ID);
			}
		}
		
		// Only the first network enabled with a bottom position gets a banner, checked AdMob,
		// StartApp, then Facebook; for example AdMob set to top with StartApp at bottom gives
		// StartApp here and AdMob in the top chain, and with none, bnrContainer stays null.
		bnrLoadedOnce = true;
		bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if(MyHelper.getAdm_bnr() && MyHelper.getAdmBnrPos()==MyHelper.ADM_BOTTOM){
			bnrContainer = (FrameLayout) findViewById(R.id.ads);
			// The loading flag raised here is lowered by loadInters at the end of onCreate and
			// again after the first banner load.
			IHelper.setBnrLoading(true);
			loadAdmBanner();
		}else if(MyHelper.getStap_bnr() && MyHelper.getStapBnrPos()==MyHelper.STAP_BOTTOM){
			bnrContainer = (FrameLayout) findViewById(R.id.ads);
			IHelper.setBnrLoading(true);
			loadStapBanner();
		}else if(MyHelper.getFb_bnr() && MyHelper.getFbBnrPos()==MyHelper.FB_BOTTOM){
			bnrContainer = (FrameLayout) findViewById(R.id.ads);
			IHelper.setBnrLoading(true);
			loadFbBanner();
		}
		
		bnrTopLoadedOnce = true;
		bannerTopParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerTopParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerTopParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if(MyHelper.getAdm_bnr() && MyHelper.getAdmBnrPos()==MyHelper.ADM_TOP){
			bnrTopContainer = (FrameLayout) findViewById(R.id.adsTop);
			IHelper.setBnrLoading(true);
			loadTopAdmBanner();
		}else if(MyHelper.getStap_bnr() && MyHelper.getStapBnrPos()==MyHelper.STAP_TOP){
			bnrTopContainer = (FrameLayout) findViewById(R.id.adsTop);
			IHelper.setBnrLoading(true);
			loadTopStapBanner();
		}else if(MyHelper.getFb_bnr() && MyHelper.getFbBnrPos()==MyHelper.FB_TOP){
			bnrTopContainer = (FrameLayout) findViewById(R.id.adsTop);
			IHelper.setBnrLoading(true);
			loadTopFbBanner();
		}
		
		// Runs whatever the banner outcome, so interstitial requests do not wait for any banner.
		loadInters();
	}


	/**
	 * Clears the banner-loading flag, then requests an AdMob or Facebook interstitial only when
	 * that network's banner is off and either in-page interstitials or the exit interstitial use
	 * it; since this runs from onCreate and after each banner's first load, requests can repeat
	 * within one activity.
	 */
	private void loadInters(){
		IHelper.setBnrLoading(false);
		//Adm & FB Interstitials
		if(!MyHelper.getAdm_bnr() && (MyHelper.getAdm_int() || MyHelper.getIntExit()==MyHelper.ADM_EXIT)){
			IHelper.loadAdm();
		}
		if(!MyHelper.getFb_bnr() && (MyHelper.getFb_int() || MyHelper.getIntExit()==MyHelper.FB_EXIT)){
			IHelper.loadFB();
		}
		// The getModex value selects one further loader, loadAdm2 or loadMo.
		if(MyHelper.getModex()==MyHelper.ADM){
			IHelper.loadAdm2();
		}
		if(MyHelper.getModex()==MyHelper.MO_EXIT){
			IHelper.loadMo();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the current fragment's tag under "content"; onCreate restores by tag lookup
		// rather than from this entry.
		if(MyHelper.getMode()==MyHelper.SLIDE_WEB){
			if (contentFragment instanceof FragmentWeb) {
				outState.putString("content", FragmentWeb.ARG_ITEM_ID);
			} 
		}else if(MyHelper.getMode()==MyHelper.SLIDE_IMAGE){
			if (contentFragment instanceof FragmentImage) {
				outState.putString("content", FragmentImage.ARG_ITEM_ID);
			} 
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * popBackStackImmediate pops synchronously and returns false once nothing is left, so the loop
	 * empties the back stack before content_frame is replaced; a web fragment is not put on the
	 * back stack, and a null fragment only clears it and leaves contentFragment as it was.
	 */
	public void switchContent(Fragment fragment, String tag) {
		FragmentManager fragMan = getSupportFragmentManager();
		while(fragMan.popBackStackImmediate()){}

		if (fragment != null) {
			FragmentTransaction ft = fragMan.beginTransaction();
			ft.replace(R.id.content_frame, fragment, tag);
			if(!(fragment instanceof FragmentWeb)){
				ft.addToBackStack(tag);
			}
			ft.commit();
			contentFragment = fragment;
		}
	}

	public void setOListener(Interfaces.OListener listener) {
		this.oListener = listener;
	}

	@Override
	public void notifyPagerPageChanged() {
		// Every pager page change is one chance to show an interstitial.
		showMyInters();
	}
		
 
	/**
	 * Bumps MyHelper's counter, then asks it whether this change should show; in random mode
	 * MyHelper picks the network and a pick matching none of the three shows nothing, otherwise
	 * the first enabled in-page interstitial in the order AdMob, Facebook, StartApp is shown.
	 */
	private void showMyInters() {
		MyHelper.setIntersCount();
		if (MyHelper.isShowInters()) {
			if (MyHelper.isIntersRandom()) {
				int shows = MyHelper.getRandShow();
				if (shows == MyHelper.ADM) {
					IHelper.showAdm();
				} else if (shows == MyHelper.FB) {
					IHelper.showFB();
				} else if (shows == MyHelper.STAP) {
					startAppAd.showAd();
				}
			} else {
				if (MyHelper.getAdm_int()) {
					IHelper.showAdm();
				} else if (MyHelper.getFb_int()) {
					IHelper.showFB();
				} else if (MyHelper.getStap_int()) {
					startAppAd.showAd();
				}
			}
		}
	}



	@Override
	public void onBackPressed() {
		// Finishes directly instead of popping the fragment back stack.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In web mode landscape hides the fragment's view and both banner containers, and any
		// other orientation shows them again; each container is toggled only when present and in
		// the opposite state.
		if(MyHelper.getMode()==MyHelper.SLIDE_WEB){
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				oListener.hideView();
				if(bnrContainer!=null && bnrContainer.getVisibility()==View.VISIBLE){bnrContainer.setVisibility(View.GONE);}
				if(bnrTopContainer!=null && bnrTopContainer.getVisibility()==View.VISIBLE){bnrTopContainer.setVisibility(View.GONE);}

			} else {
				oListener.showView();
				if(bnrContainer!=null && bnrContainer.getVisibility()==View.GONE){bnrContainer.setVisibility(View.VISIBLE);}
				if(bnrTopContainer!=null && bnrTopContainer.getVisibility()==View.GONE){bnrTopContainer.setVisibility(View.VISIBLE);}

			}
		}
	}

	
	/**
	 * Smart-size banner with the configured unit id; the view is attached to the top container
	 * only on its first load, so the container stays empty until an ad arrives.
	 */
	private void loadTopAdmBanner() {
        // Create an ad.
        adViewTop = new AdView(this);
        adViewTop.setAdUnitId(MyHelper.getAdmBannerId());
        adViewTop.setAdSize(AdSize.SMART_BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        adViewTop.loadAd(adRequest);
        adViewTop.setAdListener(new AdListener() {
            public void onAdLoaded() {
            	if(bnrTopLoadedOnce){
                	bnrTopLoadedOnce = false;
                    bnrTopContainer.addView(adViewTop, bannerTopParameters);
        			loadInters();
            	}
            	super.onAdLoaded();
            }
        });
	}
	
	/**
	 * The StartApp banner is attached at once, and its callbacks only switch the container's
	 * visibility.
	 */
	private void loadTopStapBanner() {
		Banner startAppBanner = new Banner(this);
		bnrTopContainer.addView(startAppBanner, bannerTopParameters);
		startAppBanner.setBannerListener(new BannerListener() {
			
			@Override
			public void onReceiveAd(View view) {
				if(bnrTopLoadedOnce){
					bnrTopLoadedOnce = false;
					bnrTopContainer.setVisibility(View.VISIBLE);
					loadInters();
				}
			}
			
			@Override
			public void onFailedToReceiveAd(View view) {
				if(bnrTopLoadedOnce){
					bnrTopContainer.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onClick(View view) {}
		});
		
	}
	
	/**
	 * Any earlier Facebook top view is destroyed first; the height is 90 when the is_tablet
	 * resource is true and 50 otherwise, and loadAd runs last, after the listener and test-device
	 * setup.
	 */
	private void loadTopFbBanner() {
		if (bnrAdViewTopFB != null) {
			bnrAdViewTopFB.destroy();
			bnrAdViewTopFB = null;
		}
		final Resources resources = getResources();
		boolean isTablet = resources.getBoolean(R.bool.is_tablet);
		bnrAdViewTopFB = new com.facebook.ads.AdView(this, MyHelper.getFbBannerId(), (isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50));
		bnrTopContainer.addView(bnrAdViewTopFB, bannerTopParameters);
		bnrAdViewTopFB.setAdListener(new com.facebook.ads.AdListener(){

			@Override
			public void onError(Ad ad, AdError adError) {
				if(bnrTopLoadedOnce){
					bnrTopContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if(bnrTopLoadedOnce){
					bnrTopLoadedOnce = false;
					bnrTopContainer.setVisibility(View.VISIBLE);
					loadInters();
				}
			}
			@Override
			public void onAdClicked(Ad ad) {}
		});
		// A test device is registered unless the constant equals "X", ignoring case.
		if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) {
			AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
		}
		bnrAdViewTopFB.loadAd();
	}
	
	/**
	 * Bottom counterpart of loadTopAdmBanner, using bnrContainer, bannerParameters and
	 * bnrLoadedOnce.
	 */
	private void loadAdmBanner() {
        // Create an ad.
        adViewB = new AdView(this);
        adViewB.setAdUnitId(MyHelper.getAdmBannerId());
        adViewB.setAdSize(AdSize.SMART_BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        adViewB.loadAd(adRequest);
        adViewB.setAdListener(new AdListener() {
            public void onAdLoaded() {
            	if(bnrLoadedOnce){
            		bnrLoadedOnce = false;
                    bnrContainer.addView(adViewB, bannerParameters);
        			loadInters();
            	}
            	super.onAdLoaded();
            }
        });
	}
	
	/**
	 * Bottom counterpart of loadTopStapBanner, with the same first-success and failure handling.
	 */
	private void loadStapBanner() {
		Banner startAppBanner = new Banner(this);
		bnrContainer.addView(startAppBanner, bannerParameters);
		startAppBanner.setBannerListener(new BannerListener() {
			
			@Override
			public void onReceiveAd(View view) {
				if(bnrLoadedOnce){
					bnrLoadedOnce=false;
					bnrContainer.setVisibility(View.VISIBLE);
					loadInters();
				}
			}
			
			@Override
			public void onFailedToReceiveAd(View view) {
				if(bnrLoadedOnce){
					bnrContainer.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onClick(View view) {}
		});
		
	}
	
	/**
	 * Bottom counterpart of loadTopFbBanner, with the same tablet sizing and test-device rule.
	 */
	private void loadFbBanner() {
		if (bnrAdViewFB != null) {
			bnrAdViewFB.destroy();
			bnrAdViewFB = null;
		}
		final Resources resources = getResources();
		boolean isTablet = resources.getBoolean(R.bool.is_tablet);
		bnrAdViewFB = new com.facebook.ads.AdView(this, MyHelper.getFbBannerId(), (isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50));
		bnrContainer.addView(bnrAdViewFB, bannerParameters);
		bnrAdViewFB.setAdListener(new com.facebook.ads.AdListener(){

			@Override
			public void onError(Ad ad, AdError adError) {
				if(bnrLoadedOnce){
					bnrContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if(bnrLoadedOnce){
					bnrLoadedOnce=false;
					bnrContainer.setVisibility(View.VISIBLE);
					loadInters();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {}
		});
		if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) {
			AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
		}
		bnrAdViewFB.loadAd();
	}

}
