/*
 * Shows a modal download dialog that fetches the URL held by Passer through DownloadService, next
 * to a native ad whose source is picked by MyHelper.getNativePop(). The download button first
 * checks storage permission. startDownload then strips a "dl#" prefix, registers MyReceiver for
 * the service's actions and sends a start intent. The service's broadcasts come back through
 * onReceiveBroadcast, which moves the progress bar and swaps the button rows. reqid and state are
 * shared between those broadcasts and the cancel button, receiver registration follows the
 * activity lifecycle once intentFilter exists, and Passer is destroyed with the activity.
 */
package in.ideo.reffe;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import in.ideo.reffe.helper.Interfaces;
import in.ideo.reffe.helper.MyHelper;
import in.ideo.reffe.helper.Passer;
import in.ideo.reffe.util.DownloadService;
import in.ideo.reffe.util.MyReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Interfaces.receiveBroadcast so that MyReceiver, once given this activity through
 * setReceiver in onCreate, can hand each broadcast to onReceiveBroadcast.
 */
public class DialogActivity extends AppCompatActivity implements Interfaces.receiveBroadcast {

    //****define and initialize vairables		
    private static final int PERMISSION_REQUEST_CODE = 312;

    private Button btnDown, btnCancel, btnOpen, btnClose;
    private TextView tvProg;
    private ProgressBar pBar;
    /**
     * Stays null until the first startDownload, so the lifecycle methods use it as the sign that a
     * download has begun and skip all receiver work before that.
     */
    private IntentFilter intentFilter;

    MyReceiver broadcastReceiver;
    /**
     * Set to pending when a download starts and replaced by the status string of every broadcast
     * received.
     */
    private String state;
    /**
     * Zero means no request id has arrived from the service yet; the cancel button uses this to
     * choose between stopping a download and simply closing.
     */
    private long reqid = 0;
    /**
     * ll1 is shown while idle or downloading, and ll2 once the download succeeds, fails or is
     * canceled.
     */
    private LinearLayout ll1, ll2;

    //**********code to be executed on onBackPressed****//
    @Override
    public void onBackPressed() {
    }

    //******code to be executed on onResume
    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers after a pause, but only after a download has started and only if the
        // receiver's isRegistered flag shows it is not already registered.
        if (intentFilter != null && !broadcastReceiver.isRegistered) {
            broadcastReceiver.register(this, intentFilter);
        }
    }

    //******code to be executed on onPause
    @Override
    protected void onPause() {
        // While paused the receiver is detached, so broadcasts sent in that time are not shown;
        // the display catches up with the next broadcast after onResume re-registers.
        if (intentFilter != null && broadcastReceiver.isRegistered) {
            broadcastReceiver.unregister(this);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Same guard as onPause, so a receiver that was already unregistered is not unregistered
        // again at teardown.
        if (intentFilter != null && broadcastReceiver.isRegistered) {
            broadcastReceiver.unregister(this);
        }
        Passer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//***hide activity title bar
        setContentView(R.layout.dialog_load);
        this.setFinishOnTouchOutside(false);//******to disbale clicking outside activity area to finish activit;

        broadcastReceiver = new MyReceiver();
        broadcastReceiver.setReceiver(this);   //  this is necessary for interface code

        pBar = (ProgressBar) findViewById(R.id.mypb);
        tvProg = (TextView) findViewById(R.id.tv);
        ll1 = (LinearLayout) findViewById(R.id.btnLay1);
        ll2 = (LinearLayout) findViewById(R.id.btnLay2);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnClose = (Button) findViewById(R.id.btnClose);
        btnOpen = (Button) findViewById(R.id.btnOpen);
        btnDown = (Button) findViewById(R.id.btnLoad);
        // Starts in the idle layout: only the first button row is visible, and the progress views
        // wait for startDownload.
        pBar.setVisibility(View.GONE);
        tvProg.setVisibility(View.GONE);
        ll1.setVisibility(View.VISIBLE);
        ll2.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a broadcast has supplied a request id, cancel asks the service to stop that
                // download and shows the end row with the canceled message.
                if (reqid != 0) {
                    Intent intent = new Intent(DialogActivity.this, DownloadService.class);
                    intent.setAction(DownloadService.DOWNLOAD_STOP);
                    intent.putExtra("reqid", reqid);
                    startService(intent);

                    tvProg.setText("Download Canceled");
                    ll1.setVisibility(View.GONE);
                    ll2.setVisibility(View.VISIBLE);
                } else {
                    // Before any request id arrives, Cancel just closes the dialog, even when a
                    // start intent was already sent.
                    finish();
                }
            }
        });


        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is still missing, the download starts later from
                // onRequestPermissionsResult instead of here.
                if (setMyPermissions()) {
                    startDownload(Passer.getUrl());
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system list of downloads, not the file itself; any failure to launch
                // it is reported as a toast.
                try {
                    Intent intent = new Intent();
                    intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    startActivity(intent);

                } catch (ActivityNotFoundException | NullPointerException | IllegalArgumentException e) {
                    Toast.makeText(DialogActivity.this, "File not found", Toast.LENGTH_LONG).show();
                }

            }
        });


        //******set width of dialog depending on exit ads available or not***//

        if (MyHelper.getNativePop() == 0) {
            // Without an ad the dialog takes three quarters of the screen width, e.g. 1080 px
            // gives 1080 - 270 = 810 px.
            findViewById(R.id.loDialog).getLayoutParams().width = MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
        }
        if (MyHelper.getNativePop() > 0) {
            // Any ad source lets the content decide the width; each branch below may set a fixed
            // width again if its ad is not available.
            findViewById(R.id.loDialog).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        //******set admob natie ads

        if (MyHelper.getNativePop() == MyHelper.ADM_NAT_POP) {// admob ads
            if (Passer.isAdm()) {
                RelativeLayout rl = ((RelativeLayout) findViewById(R.id.nat));
                rl.removeAllViews();
                rl.addView(Passer.getAdmNatX());
                // The cast requires the nat container's parent to be a RelativeLayout, since the
                // rule is set on its layout params.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rl.setLayoutParams(lp);
            } else {
                // No ad of this kind is ready, so it falls back to the same three-quarter width as
                // the no-ad case.
                findViewById(R.id.loDialog).getLayoutParams().width = MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
            }
        } else if (MyHelper.getNativePop() == MyHelper.STAP_NAT_POP) { //*****Stapp natie ads
            if (Passer.isStap()) {
                // Shared width for the dialog and the square ad image, e.g. 1080 px gives 810 px
                // by 810 px.
                int xx = MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
                LinearLayout stapView = (LinearLayout) getLayoutInflater().inflate(R.layout.ads_exit_stapp, null);
                ImageView image = (ImageView) stapView.findViewById(R.id.img);
                TextView title = (TextView) stapView.findViewById(R.id.title);
                TextView desc = (TextView) stapView.findViewById(R.id.desc);

                findViewById(R.id.loDialog).getLayoutParams().width = xx;
                image.getLayoutParams().width = xx;
                image.getLayoutParams().height = xx;

                // Only the first ad in the list is shown; an empty list leaves nat empty while the
                // dialog keeps the width set above.
                final ArrayList<NativeAdDetails> nativeAdsList = Passer.getStapNatX().getNativeAds();
                if (nativeAdsList.size() > 0) {
                    final NativeAdDetails mStap = nativeAdsList.get(0);

                    image.setImageBitmap(mStap.getImageBitmap());
                    title.setText(mStap.getTitle());
                    desc.setText(mStap.getDescription());

                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.nat);
                    rl.addView(stapView);
                    // The listener sits on the whole nat container, so a tap anywhere in it is
                    // reported as a click on that ad.
                    rl.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            mStap.sendClick(DialogActivity.this);
                        }
                    });

                }

            } else {// no stapp ads
                findViewById(R.id.loDialog).getLayoutParams().width = MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
            }
        } else if (MyHelper.getNativePop() == MyHelper.FB_NAT_POP) { //*****facebook natie ads

            if (Passer.isFb()) {
                // Uses five sixths of the screen, e.g. 1080 px gives xx = 900, and the image below
                // gets 900 by 900 - 300 = 600 px.
                int xx = MyHelper.getScreenW() - (MyHelper.getScreenW() / 6);

                RelativeLayout fbView = (RelativeLayout) getLayoutInflater().inflate(R.layout.ads_exit_fb, null);
                RelativeLayout fbNatLay = (RelativeLayout) fbView.findViewById(R.id.fbNatLay);
                FrameLayout choice = (FrameLayout) fbView.findViewById(R.id.choice);
                MediaView image = (MediaView) fbView.findViewById(R.id.img);
                ImageView icon = (ImageView) fbView.findViewById(R.id.icon);
                TextView title = (TextView) fbView.findViewById(R.id.title);
                TextView rate = (TextView) fbView.findViewById(R.id.rate);
                TextView desc = (TextView) fbView.findViewById(R.id.desc);

                // Hides yes1 and yes2 from the inflated ad layout, since this dialog has its own
                // buttons.
                fbView.findViewById(R.id.yes1).setVisibility(View.GONE);
                fbView.findViewById(R.id.yes2).setVisibility(View.GONE);
                image.getLayoutParams().width = xx;
                image.getLayoutParams().height = xx - (xx / 3);

                //***adchoice layout
                AdChoicesView adChoicesView = new AdChoicesView(this, Passer.getFbNatX(), true);
                choice.addView(adChoicesView);

                image.setNativeAd(Passer.getFbNatX());
                NativeAd.downloadAndDisplayImage(Passer.getFbNatX().getAdIcon(), icon);
                title.setText(Passer.getFbNatX().getAdTitle());
                rate.setText(Passer.getFbNatX().getAdSubtitle());
                rate.setText(Passer.getFbNatX().getAdSocialContext());
                desc.setText(Passer.getFbNatX().getAdBody());

                //***register fb view for click interaction
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(choice);
                clickableViews.add(image);
                clickableViews.add(icon);
                Passer.getFbNatX().registerViewForInteraction(fbNatLay, clickableViews);

                ((RelativeLayout) findViewById(R.id.nat)).addView(fbView);
                // Set after the fb view is added so the dialog sizes itself to the ad layout.
                findViewById(R.id.loDialog).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

            } else {// fb ads no ads
                // No ad is ready, so it falls back to the three-quarter width and hides the nat
                // container.
                findViewById(R.id.loDialog).getLayoutParams().width = MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
                RelativeLayout rl = ((RelativeLayout) findViewById(R.id.nat));
                rl.setVisibility(View.GONE);
            }
        }
    }

    //****this method checks for runtime Marshmallow Permissions
    private boolean setMyPermissions() {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without checking.
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
                // False tells the caller to wait, since the answer arrives asynchronously in
                // onRequestPermissionsResult.
                ret = false;
            }
        }
        return ret;
    }

    //this is callback event when permission are granted etc..now define what to do on click ok/yes button
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_REQUEST_CODE == requestCode) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the dialog.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                startDownload(Passer.getUrl());
            } else {
                //user denied permissions
                finish();
                Toast.makeText(this, "Permission is revoked\nTo download file you need to grant this permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startDownload(String dUrl) {
        // The prefix is matched without regard to case, so "DL#abc" and "dl#abc" both become "abc"
        // before they reach the service.
        if (dUrl.toLowerCase().startsWith("dl#")) { //----local prefix to download string
            dUrl = dUrl.substring(3);
        }
        state = DownloadService.STATUS_PENDING;

        // The receiver is registered before the start intent goes out, so the service's first
        // broadcasts can reach this activity.
        initBroadcastReceiver();
        btnDown.setVisibility(View.GONE);
        pBar.setVisibility(View.VISIBLE);
        tvProg.setVisibility(View.VISIBLE);

        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction(DownloadService.DOWNLOAD_START);
        intent.putExtra("url", dUrl);
        startService(intent);
    }

    private void initBroadcastReceiver() {
        // Builds the filter and registers only once per activity; later calls do nothing because
        // intentFilter is then set.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadService.DOWNLOAD_UPDATE);
            intentFilter.addAction(DownloadService.DOWNLOAD_STOP);
            intentFilter.addAction(DownloadService.DOWNLOAD_START);
            intentFilter.addAction(DownloadService.DOWNLOAD_FINISH);

            if (!broadcastReceiver.isRegistered) {
                broadcastReceiver.register(this, intentFilter);
            }
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        // Missing extras fall back to 0, which also resets reqid and makes Cancel behave as if no
        // request existed.
        reqid = intent.getLongExtra("reqid", 0);
        // state is compared directly below, so every broadcast handled here must carry a "state"
        // extra.
        state = intent.getStringExtra("state");
        int percent = intent.getIntExtra("percent", 0);

        pBar.setProgress(percent);
        // The percentage text is written first and then replaced only when the status is success
        // or failure.
        tvProg.setText(getResources().getString(R.string.load) + " " + percent + "%");

        // Any other status leaves the in-progress row and the cancel button as they are.
        if (state.equals(DownloadService.STATUS_SUCCESSFUL)) {
            tvProg.setText("Downloadd Success");
            btnClose.setVisibility(View.VISIBLE);
            btnOpen.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.VISIBLE);

        } else if (state.equals(DownloadService.STATUS_FAILED)) {
            tvProg.setText("Downloadd Failed");
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.VISIBLE);
            btnOpen.setVisibility(View.GONE);
        }
    }
}
