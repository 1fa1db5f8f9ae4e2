/*
 * Shows a swipeable ViewPager of slides, each page being a RelativeLayout from vp_web in which
 * loadPage looks for a NonLeakingWebView, a CircleProgressBar and a TextView. The slide list comes
 * from the activity's intent extras or from saved state, and one page view is built per slide.
 * When the pager creates a page, loadPage renders HTML from the shared MyHelper cache or fetches
 * it with RequestHTMLTask, and setupContent puts it into the web view. Links opened from that
 * content go to FinestWebView or a store app, and a download there posts an RxBus event. A
 * MessageDialog received back is stored in Passer before DialogActivity starts.
 */
package in.ideo.reffe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.hkm.ezwebview.Util.Fx9C;
import com.hkm.ezwebview.webviewclients.HClient;
import com.hkm.ezwebview.webviewleakfix.NonLeakingWebView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import in.ideo.reffe.DialogActivity;
import in.ideo.reffe.R;
import in.ideo.reffe.adapter.ProductSlide;
import in.ideo.reffe.buss.MessageDialog;
import in.ideo.reffe.buss.MessageEvent;
import in.ideo.reffe.helper.Interfaces;
import in.ideo.reffe.helper.MyContent;
import in.ideo.reffe.helper.MyHelper;
import in.ideo.reffe.helper.MyParser;
import in.ideo.reffe.helper.Passer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class FragmentWeb extends Fragment implements Interfaces.OListener {
	/**
	 * Set in onCreate from getActivity() and used for resources, the intent and the inflater in
	 * all later steps.
	 */
	private Activity act;
	/**
	 * Last download URL seen by the in-app browser, handed to Passer by both dialog launchers.
	 */
	String dlUrl;
	private FloatingActionButton fab;
	private ViewPager mViewPager;
	/**
	 * One inflated page per slide, at the same index as prodSlide; the adapter reads pages from
	 * here rather than inflating new ones.
	 */
	private List<View> mListViews;
	private List<ProductSlide> prodSlide;
	private CircleIndicator indicator;
	/**
	 * Read from R.bool.indicator; when false the indicator view is never looked up, so every use
	 * of indicator is guarded by this flag.
	 */
	private boolean isIndicator;
	private TextView txt;
	private String waitText;
	/**
	 * True while a page's HTML is being fetched; the reload button does nothing until the fetch or
	 * cache hit clears it.
	 */
	boolean isLoading;
	/**
	 * Counts idle scroll states on an end page, driving the wrap-around in
	 * onPageScrollStateChanged.
	 */
	int pageStat = 1;
	int prevPos = 0;
	int curPos = 0;
	/**
	 * Last URL reported finished by the in-app browser, so the pager listener hears once per
	 * distinct URL.
	 */
	String tmpUrl = "";
	
	/**
	 * Host activity when it implements MyPagerListener, otherwise null; each use checks for null.
	 */
	private Interfaces.MyPagerListener pListener;
	
	/**
	 * Posts a MessageEvent carrying the ad network key chosen in onDownloadStart.
	 */
	private void post(final String msg) {
        RxBus.get().post(new MessageEvent(msg));
    }
	
	@Override
	public void onResume() {
		super.onResume();
		if (mListViews.size() > 0) {
			View page = mListViews.get(curPos);
			if (page instanceof RelativeLayout) {
				RelativeLayout parent = (RelativeLayout) page;
				int childcount = parent.getChildCount();
				for (int i = 0; i < childcount; i++) {
					View v = parent.getChildAt(i);
					if (v instanceof NonLeakingWebView) {
						((NonLeakingWebView) v).onResume();
					}
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		if (mListViews.size() > 0) {
			View page = mListViews.get(curPos);
			if (page instanceof RelativeLayout) {
				RelativeLayout parent = (RelativeLayout) page;
				int childcount = parent.getChildCount();
				for (int i = 0; i < childcount; i++) {
					View v = parent.getChildAt(i);
					if (v instanceof NonLeakingWebView) {
						((NonLeakingWebView) v).onPause();
					}
				}
			}
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		RxBus.get().unregister(this);
		if (prodSlide.size() > 0) {
			prodSlide.clear();
			prodSlide = null;
		}
		if (mListViews.size() > 0) {
			for (int index = 0; index < mListViews.size(); index++) {
				View page = mListViews.get(index);
				if (page instanceof RelativeLayout) {
					RelativeLayout parent = (RelativeLayout) page;
					int childcount = parent.getChildCount();
					for (int i = 0; i < childcount; i++) {
						View v = parent.getChildAt(i);
						if (v instanceof NonLeakingWebView) {
							((NonLeakingWebView) v).loadUrl("about:blank");
							((NonLeakingWebView) v).destroy();
						}
					}
				}
			}
			mListViews.clear();
			mListViews = null;
		}
  		super.onDestroy();
	}

	public static final String ARG_ITEM_ID = "web_fragment";

	/** Mandatory constructor for instantiating the fragment. */
	public FragmentWeb() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			pListener = (Interfaces.MyPagerListener) context;
		} catch (ClassCastException e) {
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.act = getActivity();
		isIndicator = getResources().getBoolean(R.bool.indicator);
		RxBus.get().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_slide, container, false);
		isLoading = true;
		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isLoading) loadPage(curPos);
			}
		});
		txt = (TextView) view.findViewById(R.id.txtLoad);
		waitText = act.getResources().getString(R.string.wait);
		if (isIndicator) {
			indicator = (CircleIndicator) view.findViewById(R.id.indicator);
			// Both drawables are the same resource, so selected and unselected dots differ only by
			// what that drawable defines.
			indicator.configureIndicator(-1, -1, -1, 0, 0, R.drawable.indicator, R.drawable.indicator);
		}
		mViewPager = (ViewPager) view.findViewById(R.id.vPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
    		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    		}
    		
    		@Override
    		public void onPageSelected(int position) {
    			prevPos = curPos;
    			curPos = position;
    			if (prevPos != curPos) {
    				if (pListener != null) pListener.notifyPagerPageChanged();
    				if (mListViews.size() > 0) {
						View page = mListViews.get(prevPos);
						if (page instanceof RelativeLayout) {
							RelativeLayout parent = (RelativeLayout) page;
							int childcount = parent.getChildCount();
							for (int i = 0; i < childcount; i++) {
								View v = parent.getChildAt(i);
								if (v instanceof NonLeakingWebView) {
									((NonLeakingWebView) v).onPause();
								}
							}
						}
						View nextPage = mListViews.get(curPos);
						if (nextPage instanceof RelativeLayout) {
							RelativeLayout parent = (RelativeLayout) nextPage;
							int childcount = parent.getChildCount();
							for (int i = 0; i < childcount; i++) {
								View v = parent.getChildAt(i);
								if (v instanceof NonLeakingWebView) {
									((NonLeakingWebView) v).onResume();
								}
							}
						}
					}
    			}
    		}
    		
    		@Override
    		public void onPageScrollStateChanged(int state) {
    			// With 3 slides, arriving at index 2 from index 1 raises pageStat from 0 to 1, so
    			// nothing happens. The next idle on index 2, after a drag that cannot move
    			// further, makes it 2, jumps to index 0 without animation and resets it to 1. A
    			// single idle on index 0 then jumps back. A page opened at an end already has
    			// pageStat 1, so its first idle jumps.
    			if (state == ViewPager.SCROLL_STATE_IDLE) {
	    			// wrap around to the other end after a second idle state on the first or last page
	    			if ((curPos == prodSlide.size() - 1) || (curPos == 0))  {
	    				pageStat++;
	    				if (pageStat >= 2) {
	    					mViewPager.setCurrentItem((curPos == 0) ? prodSlide.size() - 1 : 0, false);
	    					pageStat = 1;
	    				}
	    			} else {
	    				// Any middle page resets the count, so the first idle after reaching an
	    				// end never jumps.
	    				pageStat = 0;
	    			}
    			}
    		}
		});
		prodSlide = new ArrayList<>();
		mListViews = new ArrayList<>();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Replaces the empty list made in onCreateView with the slides passed in the intent, or
		// saved by onSaveInstanceState when the screen is recreated.
		Bundle args = savedInstanceState != null ? savedInstanceState : act.getIntent().getExtras();
		prodSlide = args.getParcelableArrayList("items");
		// Builds exactly one page per slide; the adapter's count is the size of this list.
		for (int i = 0; i < prodSlide.size(); i++) {
			addPage();
		}
		MyPagerAdapter myAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(myAdapter);
		if (isIndicator) indicator.setViewPager(mViewPager);
		// Defaults to the first slide; setCurrentItem with false moves there without a scroll
		// animation.
		curPos = args.getInt("pos", 0);
		mViewPager.setCurrentItem(curPos, false);
		// The extras are removed once read, so the same intent does not supply them again; a
		// recreated activity reuses this intent, hence the saved copy.
		act.getIntent().removeExtra("items");
		act.getIntent().removeExtra("pos");
	}
	
	@Override
   	public void onSaveInstanceState(Bundle outState) {
   		super.onSaveInstanceState(outState);
   		outState.putParcelableArrayList("items", new ArrayList<>(prodSlide));
   		outState.putInt("pos", curPos);
   	}
   	
   	private void addPage() {
   		// Inflated without a parent; the adapter attaches it to the pager in instantiateItem.
   		RelativeLayout rlView = (RelativeLayout) act.getLayoutInflater().inflate(R.layout.vp_web, null);
   		mListViews.add(rlView);
   	}
   	
   	@Override
   	public void showView() {
   		fab.setVisibility(View.VISIBLE);
   	}
   	
   	@Override
   	public void hideView() {
   		fab.setVisibility(View.GONE);
   	}
   	
   	/**
   	 * Case-insensitive linear scan of the shared MyHelper content list; the first match wins, and
   	 * no match gives stat false with null content.
   	 */
   	private MyResultContent isInList(String cUrl) {
   		boolean inList = false;
   		String cont = null;
   		if (MyHelper.getListContent().size() > 0) {
   			for (int i = 0; i < MyHelper.getListContent().size(); i++) {
   				if (MyHelper.getListContent().get(i).getcUrl().equalsIgnoreCase(cUrl)) {
   					inList = true;
   					cont = MyHelper.getListContent().get(i).getContent();
   					break;
   				}
   			}
   		}
		return new MyResultContent(inList, cont);
   	}
   	
   	private void makeToast(String msg) {
   		Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
   	}
   	
   	/**
   	 * The pos comes from instantiateItem and may be a neighbour that the pager builds ahead, not
   	 * the page shown. Each child is sorted by type, the web view test first; a later child of the
   	 * same type replaces an earlier one.
   	 */
   	private void loadPage (int pos) {
   		isLoading = true;
   		RelativeLayout parent = null;
		NonLeakingWebView block = null;
		CircleProgressBar betterCircleBar = null;
		TextView txt2 = null;
		View page = mListViews.get(pos);
		if (page instanceof RelativeLayout) {
			parent = (RelativeLayout) page;
			int childcount = parent.getChildCount();
			for (int i = 0; i < childcount; i++) {
				View v = parent.getChildAt(i);
				if (v instanceof NonLeakingWebView) {
					block = (NonLeakingWebView) v;
				} else if (v instanceof CircleProgressBar) {
					betterCircleBar = (CircleProgressBar) v;
				} else if (v instanceof TextView) {
					txt2 = (TextView) v;
				}
			}
		}
		// Nothing is loaded unless all three views were found. A cache hit renders at once and
		// clears isLoading here; a miss fetches in the background and clears it in onPostExecute.
		if (block != null && betterCircleBar != null && txt2 != null) {
			txt2.setText(waitText);
			final String sUrl = prodSlide.get(pos).getHtml();
   			MyResultContent inList = isInList(sUrl);
   			if (inList.getStat()) {
   				setupContent(inList.getMyContent(), parent, block, prodSlide.get(pos).getVid(), betterCircleBar);
   				isLoading = false;
   			} else {
   				RequestHTMLTask htmlTask = new RequestHTMLTask(
   					act, 
   					parent, 
   					block, 
   					prodSlide.get(pos).getVid(), 
   					betterCircleBar, 
   					txt2
   				);
   				htmlTask.execute(sUrl);
   			}
		} 
   	}
   	
   	@Subscribe
    public void receiveLoadDialog(MessageDialog event) {
      	loadMyDialog(event.isAdm, event.isFB, event.isStap, event.admNatX, event.fbNatX, event.stapNatX);
    }
   	
   	/**
   	 * Stores the ad flags, ad views and the last download URL in Passer, then starts
   	 * DialogActivity.
   	 */
   	public void loadMyDialog(
   		final boolean isAdm, 
   		final boolean isFB, 
   		final boolean isStap, 
   		final NativeExpressAdView admNatX, 
		final NativeAd fbNatX, 
		final StartAppNativeAd stapNatX
   	) {
   		Passer.setAdm(isAdm);
		Passer.setFb(isFB);
		Passer.setStap(isStap);
		Passer.setAdmNatX(admNatX);
		Passer.setFbNatX(fbNatX);
		Passer.setStapNatX(stapNatX);
		Passer.setUrl(dlUrl);
		startActivity(new Intent(act, DialogActivity.class));
   	}
   	
   	/**
   	 * Used when no native ad popup is configured: all three flags are false and no ad views are
   	 * set.
   	 */
   	private void loadDialog() {
		Passer.setAdm(false);
		Passer.setFb(false);
		Passer.setStap(false);
		Passer.setUrl(dlUrl);
		startActivity(new Intent(act, DialogActivity.class));
   	}
   	
   	/**
   	 * Fx9C renders the content into the web view, with a callback that decides how tapped links
   	 * are handled and a Runnable that hides the progress bar; any exception is only printed.
   	 */
   	private void setupContent(
		final String content, 
		final RelativeLayout framer, 
		final NonLeakingWebView block, 
		final boolean mVid, 
		final CircleProgressBar betterCircleBar
	) {
		try {
			Fx9C.setup_content_block_wb(this, framer, block, content, mVid, new HClient.Callback() {
				@Override
	            public void retrieveCookie(String cookie_string) {}
            
                @Override
                public boolean overridedefaultlogic(final String url, final Activity activity) {
					boolean stat = false;
					// Every URL starting with http, https included, is opened in the in-app
					// browser by this first test, except store pages, which the next one opens.
					if (url.startsWith("http") && !url.startsWith("https://play.google")) {
						showWebView(url);
						stat = true;
					} else if ((url.startsWith("market://")) || (url.startsWith("https://play.google"))) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							try {
								// Without a store app, the store's web page opens instead.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("market://", "https://play.google.com/store/apps/"))));
							} catch (Exception ignored) {}
						}
						stat = true;
					}
					return stat;
					}
				}, new Runnable() {
					public void run() {
						// Fades the bar to transparent, then sets it GONE so it no longer takes up
						// layout space.
						ViewCompat.animate(betterCircleBar).alpha(0.0f).withEndAction(new Runnable() {
							@Override
							public void run() {
								betterCircleBar.setVisibility(View.GONE);
							}
						});
					}
				}
			);
		} catch (Exception e) {e.printStackTrace();}
	}
   	
   	/**
   	 * Opens the link in a FinestWebView with JavaScript on, offering only the refresh and find
   	 * menu items.
   	 */
   	private void showWebView(String wUrl) {
    	 new FinestWebView.Builder(act).titleDefault(act.getResources().getString(R.string.app_name))
	    	 .webViewJavaScriptEnabled(true)
	    	 .updateTitleFromHtml(false)
	    	 .showUrl(false)
	    	 .showMenuRefresh(true)
	    	 .stringResRefresh(R.string.Refresh)
	    	 .showMenuFind(true)
	    	 .stringResFind(R.string.Find)
	    	 .showMenuShareVia(false)
	    	 .showMenuOpenWith(false)
	    	 .showMenuCopyLink(false)
	    	 .setWebViewListener(new WebViewListener() {
            	 @Override
            	 public void onDownloadStart(
            	     String url, 
            	     String userAgent, 
            	     String contentDisposition, 
            	     String mimeType, 
            	     long contentLength
            	 ) {
                	 // The URL is recorded first because both dialog paths read dlUrl; the native
                	 // popup setting picks an ad network key, or the plain dialog when it matches
                	 // none.
                	 dlUrl = url;
                	 if (MyHelper.getNativePop() == MyHelper.ADM_NAT_POP) {
						post("adm");                			
					} else if (MyHelper.getNativePop() == MyHelper.FB_NAT_POP) {
						post("fb");
               		} else if (MyHelper.getNativePop() == MyHelper.STAP_NAT_POP) {
						post("stap");
               		} else {
						loadDialog();
               		}
            	}
            	
            	@Override
				public void onPageFinished(String url) {
                	super.onPageFinished(url);
               		if (!tmpUrl.equalsIgnoreCase(url)) {
						tmpUrl = url;
						if (pListener != null) pListener.notifyPagerPageChanged();
               		}
            	}
	    	 }).show(wUrl);
   	}
   	
   	/**
   	 * Serves the pre-built pages from mListViews. Each time the pager creates a page it is loaded
   	 * again, from the cache when its URL was stored. Removing a page detaches it but keeps it in
   	 * the list for reuse.
   	 */
   	private class MyPagerAdapter extends PagerAdapter {
    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
    		
    	@Override
    	public int getCount() {
	    	return mListViews.size();
	    }
    		
    	@Override
    	public View instantiateItem(ViewGroup container, int position) {
    		loadPage(position);
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}
    		
    	@Override
    	public boolean isViewFromObject(View view, Object object) {
			// Pages are returned as their own key objects, so identity is enough.
			return view == object;
		}
    }
   	
   	/**
   	 * Pairs a cache hit flag with the cached HTML, which is null on a miss.
   	 */
   	private final class MyResultContent {
		private final boolean stat;
		private final String cont;
				
		public MyResultContent(
			final boolean stat, 
			final String cont
		) {
			this.stat = stat;
			this.cont = cont;
				
		}
		
		public boolean getStat() { return stat; }
		public String getMyContent() { return cont; }
	}
   	
   	/**
   	 * Fetches one slide's HTML off the main thread and keeps that page's views to render it into;
   	 * the activity is held weakly.
   	 */
   	private class RequestHTMLTask extends AsyncTask<String, Integer, String> {
   		private String sUrl;
   		private final WeakReference<Activity> activityWeakRef;
   		Throwable error;	
   		private RelativeLayout framer;
		private NonLeakingWebView block;
		private boolean mVid;
		private CircleProgressBar betterCircleBar;
		private TextView txt2;
		
   		public RequestHTMLTask(
   			final Activity context, 
   			final RelativeLayout framer, 
   			final NonLeakingWebView block, 
   			final boolean mVid, 
   			final CircleProgressBar betterCircleBar, 
   			final TextView txt2
   		) {
			this.activityWeakRef = new WeakReference<Activity>(context);
			this.framer = framer;
			this.block = block;
			this.mVid = mVid;
			this.betterCircleBar = betterCircleBar;
			this.txt2 = txt2;
		}
    	
   		@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Updates the fragment's txtLoad view, not the page's own text view.
    		txt.setText(waitText);
    	}
    	
    	@Override
    	protected String doInBackground(String... urls) {
    		String content = null;
    		try {
				sUrl = urls[0];
				content = MyParser.getHTML(sUrl, null);
    		} catch (Exception e) {error = e;}
			return content;
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		if (activityWeakRef != null && !activityWeakRef.get().isFinishing()) {
    			if (error != null && error instanceof IOException) {
    				final String message = act.getResources().getString(R.string.time_out);
    				txt2.setText(message + "\nPress reload button to try again");
    			} else if (error != null) {
    				final String message = act.getResources().getString(R.string.error_occured);
    				txt2.setText(message + "\nPress reload button to try again");
    			} else if (result != null) {
    				// Cached before rendering so later loads of the same URL skip the network.
    				MyHelper.getListContent().add(new MyContent(sUrl, result));
    				setupContent(result, framer, block, mVid, betterCircleBar);
    			}
    		}
    		isLoading = false;
    	}
    }
}
