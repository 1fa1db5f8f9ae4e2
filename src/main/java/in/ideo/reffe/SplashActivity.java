/*
 * Splash screen that stores the screen size, shows an optional background and logo, then fetches
 * server settings through MyHelper.getSvr and handles the answer in onReqComplete. A failed fetch
 * retries once with a second URL resource, then shows a blocking dialog that closes the task. On
 * success it prepares the splash interstitial, waits on a background thread that ends early once
 * that ad loads or fails, and finishes; onDestroy then starts MainActivity and shows the
 * interstitial.
 */
package in.ideo.reffe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import in.ideo.reffe.helper.IHelper;
import in.ideo.reffe.helper.MyHelper;
import in.ideo.reffe.util.CheckNetworkConnection;

public class SplashActivity extends Activity implements MyHelper.RequestTaskListener {
	/**
	 * True only after a successful fetch; onDestroy starts MainActivity only then, so closing
	 * through the error dialog just exits.
	 */
	private boolean isSukses;
	/**
	 * waiter is the splash wait in milliseconds, shared with the wait thread, which may shorten
	 * it; tryLoad reaches 1 after the first request and 2 after the retry.
	 */
	private int waiter=0, tryLoad=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int w = displaymetrics.widthPixels, h = displaymetrics.heightPixels;
	    //Screen is Landscape orientation
	    if(w>h){
		    MyHelper.setScreenW(h); //save screen Width
		    MyHelper.setScreenH(w); //save screen Height
	    }else{
		    MyHelper.setScreenW(w); //save screen Width
		    MyHelper.setScreenH(h); //save screen Height
	    }
        
		if (getResources().getBoolean(R.bool.splash_image)) {
			findViewById(R.id.parent).setBackgroundResource(R.drawable.bg);
		}
        final ImageView logo = (ImageView) findViewById(R.id.logo);
		if(getResources().getBoolean(R.bool.splash_logo)){
			logo.setBackgroundResource(R.drawable.logo);
	        // Integer math gives W/2 minus W/6; for W 1080 that is 540 minus 180, a 360-pixel
	        // square logo.
	        logo.getLayoutParams().width = (MyHelper.getScreenW()/2)-(MyHelper.getScreenW()/6);//1/3 of Width
	        logo.getLayoutParams().height = (MyHelper.getScreenW()/2)-(MyHelper.getScreenW()/6);
		}else{
			logo.setVisibility(View.GONE);
		}

		isSukses=false;
		tryLoad=0;
		initSet();
	 }


    @Override
    public void onDestroy() {
        // Starting MainActivity here covers the thread's finish call; the splash interstitial is
        // shown after it unless its load reported an error.
        if(isSukses){
    		startActivity(new Intent(this, MainActivity.class));
    		if(!IHelper.isErrorAdm() && MyHelper.getIntSplash()==MyHelper.ADM_SPLASH){
    			IHelper.showAdm();
    		}else if(!IHelper.isErrorFB() && MyHelper.getIntSplash()==MyHelper.FB_SPLASH){
    			IHelper.showFB();
    		}
        }
    	super.onDestroy();
    }
    
    private void initSet() {
		// check network connection
		if (CheckNetworkConnection.isConnectionAvailable(this)) {
			// Counting before the request lets onReqComplete treat tryLoad 1 as the first failure.
			tryLoad++;
			MyHelper.getSvr(this,getResources().getString(R.string.urlx));
		}else{
			showAlertDialog(getResources().getString(R.string.no_internet_connection)+"\nCheck your internet connection",true);
		}
    }

	/**
	 * The dialog cannot be cancelled; OK dismisses it and, when finish is set, uses
	 * finishAndRemoveTask on API 21 and later, which also removes the task from recents, else
	 * finish.
	 */
	public void showAlertDialog(String message,final boolean finish) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		    if(finish){
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    		finishAndRemoveTask();
				}else{
					finish();
				}
		    }
		  }
		});
		alertDialog.show();
	}

	@Override
	public void onReqComplete(boolean sukses, String msg) {
		if (sukses) {
			isSukses=true;
			// Interstitial objects are set up when the network serves the splash, in-page or exit
			// slot, but only the splash network starts loading here.
			if(MyHelper.getIntSplash()==MyHelper.ADM_SPLASH || MyHelper.getAdm_int() || MyHelper.getIntExit()==MyHelper.ADM_EXIT){
				IHelper.setInters(SplashActivity.this);
			}
			if(MyHelper.getIntSplash()==MyHelper.FB_SPLASH || MyHelper.getFb_int() || MyHelper.getIntExit()==MyHelper.FB_EXIT){
				IHelper.setIntersFB(SplashActivity.this);
			}
			if(MyHelper.getIntSplash()==MyHelper.ADM_SPLASH){
				IHelper.loadAdm();
			}else if(MyHelper.getIntSplash()==MyHelper.FB_SPLASH){
				IHelper.loadFB();
			}
			
			// StartApp splash waits 1.5 seconds, AdMob or Facebook up to 10 seconds, anything else
			// 2 seconds.
			if(MyHelper.getIntSplash()==MyHelper.STAP_SPLASH){
				waiter=1500;
			}else if(MyHelper.getIntSplash()==MyHelper.ADM_SPLASH || MyHelper.getIntSplash()==MyHelper.FB_SPLASH){
				waiter=10000;
			}else{
				waiter=2000;
			}
			
			Thread splashThread = new Thread() {
				@Override
				public void run() {
					int waited = 0;
					try {
						// Polls every 100 ms; once the splash ad loads, waiter becomes waited
						// minus 100 so the loop ends, e.g. a load seen at 700 sets waiter to 600,
						// and an error sets waited to waiter for the same effect.
						while (waited < waiter) {
							sleep(100);
							waited += 100;
							if(MyHelper.getIntSplash()==MyHelper.ADM_SPLASH && IHelper.isLoadedAdm()){
								waiter=waited-100;
							}else if(MyHelper.getIntSplash()==MyHelper.FB_SPLASH && IHelper.isLoadedFB()){
								waiter=waited-100;
							}
							if((IHelper.isErrorAdm() && MyHelper.getIntSplash()==MyHelper.ADM_SPLASH) || (IHelper.isErrorFB() && MyHelper.getIntSplash()==MyHelper.FB_SPLASH)){
								waited=waiter;
							}
						}
					}
					catch (InterruptedException e) {}
					finally {
						// In finally, so the splash closes however the loop ends, which fires
						// onDestroy's launch.
						finish();
					}
				}
			};
			splashThread.start();
		}else{
			isSukses=false;
			// The first failure retries once with the second URL; any later failure shows the
			// message and closes.
			if(tryLoad==1){
				tryLoad++;
				MyHelper.getSvr(this,getResources().getString(R.string.xurl2));
			}else{
				showAlertDialog(msg+"\nCheck your internet connection",true);
			}
		}
		
	}

	
}
