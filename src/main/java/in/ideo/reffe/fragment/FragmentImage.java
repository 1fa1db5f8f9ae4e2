/*
 * Shows an image slider: on its first view creation an AsyncTask fetches JSON from the
 * MyHelper.getHome URL, turns its "slide" array into ProductSlide entries and inflates one page
 * per slide for a ViewPager. The pager adapter loads each slide's image only when its page is
 * instantiated. Page animation, indicator and scroll speed come from resources; the speed is set
 * by swapping the ViewPager's private scroller through reflection. Tapping an image advances one
 * page, and on the last page the MyHelper.getXpack value decides what opens. A host activity that
 * implements MyPagerListener is told of page changes and can call reqBackPress to decide how Back
 * is handled.
 */
package in.ideo.reffe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import in.ideo.reffe.DialogActivity;
import in.ideo.reffe.R;
import in.ideo.reffe.adapter.ProductSlide;
import in.ideo.reffe.helper.Interfaces;
import in.ideo.reffe.helper.JSONParser;
import in.ideo.reffe.helper.MyHelper;
import in.ideo.reffe.helper.Passer;
import in.ideo.reffe.util.FixedSpeedScroller;
import in.ideo.reffe.util.ViewPagerTransformer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentImage extends Fragment {

    public static final String ARG_ITEM_ID = "image_fragment";
    /**
     * Set by onPause and cleared by onResume; reqBackPress jumps back to the first page only while
     * this is false.
     */
    private boolean isPause;

    private Activity act;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageLoadingListener imageListener;

    /**
     * One inflated page per slide, index-aligned with prodSlide; the pager serves these views, and
     * loadImage reads the slide at the same index.
     */
    private List<View> mListViews;
    private ViewPager mViewPager;

    private CircleIndicator indicator;
    private boolean isIndicator;

    /**
     * Assigned only in onPostExecute when no error was caught; it is null if the JSON held no
     * slides.
     */
    private List<ProductSlide> prodSlide;

    /**
     * Null when the host does not implement the interface; its one use is null-checked.
     */
    private Interfaces.MyPagerListener pListener;

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (prodSlide != null && prodSlide.size() > 0){
            prodSlide.clear();
        }

        if (mListViews.size() > 0){
            mListViews.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface makes the cast fail quietly, leaving pListener null.
            this.pListener = (Interfaces.MyPagerListener) context;
        } catch (ClassCastException cce) {
            //activity doesn't implement listener
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.act = getActivity();
        // Failed loads show ic_error and empty URIs show ic_empty; images are cached in memory and
        // on disk, so revisiting a page need not refetch.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageListener = new ImageDisplayListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide, container, false);

        // This fragment hides the layout's fab.
        view.findViewById(R.id.fab).setVisibility(View.GONE);

        this.isIndicator = getResources().getBoolean(R.bool.indicator);

        if (isIndicator){
            indicator = (CircleIndicator) view.findViewById(R.id.indicator);
            // The same drawable is given for both indicator drawable arguments.
            indicator.configureIndicator(-1, -1, -1, 0, 0, R.drawable.indicator, R.drawable.indicator);
        }

        if (isIndicator){
            indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        }

        mViewPager = (ViewPager) view.findViewById(R.id.vPager);

        ViewPagerTransformer.TransformType transformType = null;

        // The resource string picks the page transformer, compared case-insensitively, e.g.
        // "depth" selects DEPTH; any other value becomes "X" and no transformer is set.
        String anim = getResources().getString(R.string.anim);

        if (anim.equalsIgnoreCase("FLOW"))
            transformType = ViewPagerTransformer.TransformType.FLOW;
        else if (anim.equalsIgnoreCase("DEPTH"))
            transformType = ViewPagerTransformer.TransformType.DEPTH;
        else if (anim.equalsIgnoreCase("ZOOM"))
            transformType = ViewPagerTransformer.TransformType.ZOOM;
        else if (anim.equalsIgnoreCase("SLIDE_OVER"))
            transformType = ViewPagerTransformer.TransformType.SLIDE_OVER;
        else
            anim = "X";

        if (!anim.equalsIgnoreCase("X")){
            mViewPager.setPageTransformer(true, new ViewPagerTransformer(transformType));
        }

        // Replaces ViewPager's private mScroller field with a FixedSpeedScroller built from the
        // anim_speed integer; if the field is missing or inaccessible the error is printed and the
        // default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator(), getResources().getInteger(R.integer.anim_speed));
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pListener != null) pListener.notifyPagerPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Created fresh on every view creation, so pages from an earlier view are never reused;
        // onViewCreated or the fetch result refills it.
        mListViews = new ArrayList<>();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fetch runs only while no slide list exists yet; a new view of a fragment that has
        // one gets its pages and adapter from it.
        if (prodSlide == null) {
            //get slides
            RequestJsonTask task = new RequestJsonTask(act);
            // The URL comes from MyHelper.getHome with the package name; the result is handled on
            // the main thread in onPostExecute.
            task.execute(MyHelper.getHome(act.getPackageName()));
        } else {
            // One page per slide already held, as onPostExecute builds them after a fetch.
            for (int i = 0; i < prodSlide.size(); i++) {
                addViewX();
            }
            mViewPager.setAdapter(new MyPagerAdapter());
            if (isIndicator) {
                indicator.setViewPager(mViewPager);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflated without a parent so the pager adapter can add it to its container later; its image
     * is filled only when loadImage runs for that page.
     */
    private void addViewX(){
        //create layout dimensionally
        RelativeLayout rlView = (RelativeLayout) act.getLayoutInflater().inflate(R.layout.vp_image, null);

        //add rlView to {@mListViews}
        mListViews.add(rlView);
    }

    private void makeToast(String msg){
        Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Finds the image by scanning the direct children of the page at pos; if several are
     * ImageViews the last one wins, and a page with none is skipped.
     */
    private void loadImage(int pos){
        //create container to collect {@Img}
        ImageView img = null;

        //first of pos get {@mListViews}
        View vx = mListViews.get(pos);

        if (vx instanceof RelativeLayout){
            ViewGroup parent = (RelativeLayout) vx;

            //get child count
            int childcount = parent.getChildCount();

            for (int i = 0; i < childcount; i++) {
                View v = parent.getChildAt(i);
                if (v instanceof ImageView) {
                    //collect {@img} from {@pos} view
                    img = (ImageView) v;
                }
            }
        }

        if (img != null){
            // A listener is set on each instantiation, replacing the one set earlier on the same
            // view.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickImageViewPager();
                }
            });

            // The slide's html value is used as the image URI; imageListener fades the image in
            // only the first time that URI is shown.
            imageLoader.displayImage(prodSlide.get(pos).getHtml(), img, options, imageListener);
        }
    }

    /**
     * Only acts once slides are loaded. Before the last page it scrolls forward with animation. On
     * the last page the Xpack value decides: "X" jumps back to the first page, "#dlink" opens the
     * download dialog on the URL, "#web" opens it in the web view, and "#pack" opens the Play Store
     * listing.
     */
    public void clickImageViewPager(){
        if (prodSlide != null && prodSlide.size() > 0){
            // With 3 slides, items 0 and 1 scroll to the next page, and item 2, the last, applies
            // the Xpack rules.
            if (mViewPager.getCurrentItem() == (prodSlide.size() - 1)) {
                //get link
                if (MyHelper.getXpack().equalsIgnoreCase("X")) {
                    mViewPager.setCurrentItem(0, false);
                } else if (MyHelper.getXpack().toLowerCase().endsWith("#dlink")) {
                    // Stripping the marker turns "abc#dlink" into "abc", stored in dlUrl so
                    // loadDialog can hand it to Passer.
                    dlUrl = MyHelper.getXpack().replace("#dlink", "");
                    loadDialog();
                } else if (MyHelper.getXpack().toLowerCase().endsWith("#web")) {
                    String wUrl = MyHelper.getXpack().replace("#web", "");

                    //open webview
                    showWebView(wUrl);
                } else if (MyHelper.getXpack().toLowerCase().endsWith("#pack")){

                    String mPack = MyHelper.getXpack().replace("#pack", "");

                    try {
                        //open play store
                        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPack)));
                    } catch (Exception ex) {
                        //open the store page in the browser
                        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mPack)));
                    }
                }
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
        }
    }

    /**
     * Last URL handed to DialogActivity, taken from the Xpack value or from a web view download.
     */
    private String dlUrl;

    /**
     * Sets the ad flags, ad objects and dlUrl through Passer's setters, then starts DialogActivity
     * with no extras, so these values travel only through Passer.
     */
    public void loadMyDialog(boolean isAdm, boolean isFB, boolean isStap, NativeExpressAdView admNatX, NativeAd fbNatX, StartAppNativeAd stapNatX) {
        //setup fields
        Passer.setAdm(isAdm);
        Passer.setFb(isFB);
        Passer.setStap(isStap);

        //pass variables
        Passer.setAdmNatX(admNatX);
        Passer.setFbNatX(fbNatX);
        Passer.setStapNatX(stapNatX);

        //pass url
        Passer.setUrl(dlUrl);

        //open DialogActivity
        startActivity(new Intent(act, DialogActivity.class));
    }

    /**
     * Like loadMyDialog but with every ad flag false; the ad objects already in Passer are left
     * untouched.
     */
    private void loadDialog() {
        Passer.setAdm(false);
        Passer.setFb(false);
        Passer.setStap(false);

        //pass url
        Passer.setUrl(dlUrl);

        //open DialogActivity
        startActivity(new Intent(act, DialogActivity.class));
    }


    /**
     * Returns 0 when slides or pages are missing or on the last page, 1 on the first page and 2 on
     * a middle page. With 4 slides: item 0 gives 1, items 1 and 2 give 2, and item 3 gives 0 and,
     * unless paused, jumps to page 0 without animation. With a single slide item 0 gives 1, since
     * the first test matches before the last-page test.
     */
    public int reqBackPress() {
        int val = 0;
        if (prodSlide != null && prodSlide.size() > 0 && mListViews.size() > 0 && mViewPager != null) {
            if (mViewPager.getCurrentItem() == 0) {
                val = 1;
            } else if (mViewPager.getCurrentItem() > 0 && mViewPager.getCurrentItem() < (prodSlide.size() - 1)) {
                val = 2;
            } else if (mViewPager.getCurrentItem() == (prodSlide.size() - 1)) {
                if (!isPause) {
                    mViewPager.setCurrentItem(0, false);
                }
                val = 0;
            }
        }
        return val;
    }

    /**
     * Opens the URL with JavaScript on and the address hidden. A download opens the download dialog
     * on its URL.
     */
    private void showWebView(String wUrl) {
        new FinestWebView.Builder(act)
                .titleDefault(act.getResources().getString(R.string.app_name))
                .webViewJavaScriptEnabled(true)
                .showUrl(false)
                .setWebViewListener(new WebViewListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                        //assign dlUrl adress
                        dlUrl = url;
                        loadDialog();
                    }


                    @Override
                    public void onPageFinished(String url) {
                        super.onPageFinished(url);
                    }

                })
                .show(wUrl);
    }

    /**
     * Fetches the slide JSON off the main thread, holding the activity only weakly so a pending
     * task does not keep it alive.
     */
    private class RequestJsonTask extends AsyncTask<String, Integer, List<ProductSlide>> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
         */
        Throwable error;

        private final WeakReference<Activity> activityWeakRef;

        public RequestJsonTask(Activity context) {
            this.activityWeakRef = new WeakReference<Activity>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ProductSlide> doInBackground(String... urls) {
            List<ProductSlide> products = null;
            JSONObject jsonObject = null;
            JSONArray jsonData = null;

            try {

                //generate JsonObject
                jsonObject = JSONParser.getJSONObject(urls[0], null);

                if (jsonObject != null){
                    //filter and get crusial part from {@jsonObject}
                    jsonData = jsonObject.getJSONArray("slide");

                    //check jsonData if length is > 0
                    if (jsonData.length() > 0){
                        //fill in finalData to array "prodSlides" from jsonData.
                        products = JSONParser.getHome(jsonData);
                    }
                }
            } catch (Exception e) {
                // Any failure is kept for onPostExecute, and products stays null.
                error = e;
                e.printStackTrace();
            }

            return products;
        }

        @Override
        protected void onPostExecute(List<ProductSlide> result) {
            super.onPostExecute(result);

            if (activityWeakRef != null && !activityWeakRef.get().isFinishing()) {

                // Results are used only while the activity is not finishing; an IOException shows
                // the time_out text and any other error the error_occured text.
                if (error != null && error instanceof IOException){
                    String message = getResources().getString(R.string.time_out);

                    makeToast(message);
                } else if (error != null){
                    String message = getResources().getString(R.string.error_occured);

                    makeToast(message);
                } else {
                    // A null result, from no JSON object or an empty slide array, leaves prodSlide
                    // null, so the next onViewCreated fetches again.
                    prodSlide = result;

                    if (prodSlide != null && prodSlide.size() > 0){
                        //set image
                        for (int i = 0; i < prodSlide.size(); i++) {
                            addViewX();
                        }

                        // The adapter is set only after mListViews is filled, because getCount
                        // reads its size.
                        MyPagerAdapter myAdapter = new MyPagerAdapter();
                        mViewPager.setAdapter(myAdapter);

                        if (isIndicator) {
                            indicator.setViewPager(mViewPager);
                        }
                    }
                }
            }
        }
    }

    /**
     * Serves the prebuilt views in mListViews by position; the view itself is the page key, hence
     * the identity check in isViewFromObject.
     */
    private class MyPagerAdapter extends PagerAdapter{

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; the view stays in mListViews and is added again when the
            // page is next instantiated.
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            //load image
            loadImage(position);

            // The image load starts before the page is attached and repeats on every
            // instantiation; the memory and disk caches keep repeats cheap.
            container.addView(mListViews.get(position));

            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }

    /**
     * The URI list is static, so it is shared by every fragment instance and kept as long as the
     * class is loaded; it is wrapped as a synchronised list.
     */
    private static class ImageDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The first load of a URI fades in over 500 ms and records it; later loads of that
                // URI, even in a new fragment, appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
