/*
 * Binds a mixed list of HomeItem entries to a RecyclerView, choosing one of three row kinds from
 * each entry's getType code: a plain item row with image, title and description, a native express
 * ad row, and a StartApp native ad row. getItemViewType feeds onCreateViewHolder, which inflates
 * the matching layout and, for item and StartApp rows, attaches a click handler that reports the
 * holder's current position to the listener given for that kind. onBindViewHolder then casts the
 * entry at that position to its concrete type and fills the holder. Image and spacer sizes come
 * from a tenth of the screen height reported by MyHelper.
 */
package in.ideo.reffe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;

import in.ideo.reffe.R;
import in.ideo.reffe.fragment.FragmentMain;
import in.ideo.reffe.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Aliases of the HomeItem codes; being compile-time constants lets them serve as switch case
     * labels below.
     */
    private static final int ITEM_TYPE = HomeItem.TYPE_ITEM;
    private static final int ADM_TYPE = HomeItem.TYPE_ADM;
    private static final int STAP_TYPE = HomeItem.TYPE_STAP;

    /**
     * Kept as passed in; its order sets row order, and each entry's getType sets that row's
     * layout.
     */
    private final List<HomeItem> homeItems;
    private CustomItemClickListener listener;
    private CustomStapNativeListener stapListener;

    Context ctx;

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface CustomStapNativeListener {
        void onStapItemClick(View v, int position);
    }

    /**
     * Each listener fires only for rows of its own kind; native express ad rows get no click
     * handler here.
     */
    public ListAdapter(Context ctx, List<HomeItem> homeItems, CustomItemClickListener listener, CustomStapNativeListener stapListener) {
        this.homeItems = homeItems;
        this.listener = listener;
        this.stapListener = stapListener;
        this.ctx = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ITEM_TYPE:
                View reportLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list, viewGroup, false);
                // Final so the click handler can ask the holder for its position when the click
                // happens.
                final ItemHolder mViewHolder = new ItemHolder(reportLayoutView);

                //pass the view to View Holder
                holder = mViewHolder;
                reportLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at creation, because the holder
                        // is rebound to other positions as the list scrolls.
                        listener.onItemClick(v, mViewHolder.getAdapterPosition());
                    }
                });
                break;
            case ADM_TYPE:
                final View admView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_native_express, viewGroup, false);
                holder = new AdmHolder(admView);
                break;
            case STAP_TYPE:
                final View stapView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_native_stapp, viewGroup, false);
                final StapHolder stapVH = new StapHolder(stapView);
                stapView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stapListener.onStapItemClick(view, stapVH.getAdapterPosition());
                    }
                });
                holder = stapVH;
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Shared edge size for item images, StartApp images and the ad spacer height; integer
        // division drops the remainder, e.g. a screen height of 1285 gives 128.
        final int itemSize = (MyHelper.getScreenH() / 10);
        final int viewType = getItemViewType(position);

        switch (viewType){
            case ITEM_TYPE:
                ItemHolder itemHolder = (ItemHolder) holder;

                // The cast assumes every entry reporting TYPE_ITEM is a ListItems, which is the
                // class returning that code.
                ListItems product = (ListItems) homeItems.get(position);

                //size and set image of {@itemHolder.img}
                itemHolder.img.getLayoutParams().width = itemSize;
                itemHolder.img.getLayoutParams().height = itemSize;
                // Every item row shows the same bundled logo; only the title and description vary
                // per entry.
                itemHolder.img.setImageResource(R.drawable.logo);

                //set title to {@itemHolder.txt1}
                itemHolder.txt1.setText(product.getTitle());
                itemHolder.txt2.setText(product.getDesc());

                break;
            case ADM_TYPE:
                AdmHolder admHolder = (AdmHolder) holder;

                // The ad view belongs to the list entry, so the same view moves from holder to
                // holder as rows are recycled.
                NativeExpressAdView adView = ((FragmentMain.MyAdm) homeItems.get(position)).getAds();

                final ViewGroup adCardView = (ViewGroup) admHolder.itemView;
                // Reset to visible because a recycled holder may have been hidden for an ad that
                // had not loaded.
                admHolder.rl.setVisibility(View.VISIBLE);
                // Empties the card root; rl, refilled below, is added back at the end as its
                // child.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }

                // Drops the ad that a recycled holder showed for another position; vh stays first.
                if (admHolder.rl.getChildCount() > 1) {
                    admHolder.rl.removeViews(1, admHolder.rl.getChildCount() - 1);
                }

                //detach {@adView} from its previous parent
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // The spacer gets zero width and a height of itemSize, the same edge length used
                // for item row images.
                admHolder.vh.getLayoutParams().width = 0;
                admHolder.vh.getLayoutParams().height = itemSize;

                //fill that RelatieView area with that {@adView}
                RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                prm.addRule(RelativeLayout.CENTER_VERTICAL);
                // addView throws when the child still has a parent, which is why adView is
                // detached just above.
                admHolder.rl.addView(adView, prm);

                // Re-attaches rl, which was removed from the card root at the start of this bind.
                adCardView.addView(admHolder.rl);

                //check whether the ad is loaded
                if (!((FragmentMain.MyAdm) homeItems.get(position)).isLoaded()){
                    //hide ad Card
                    admHolder.rl.setVisibility(View.GONE);
                }

                break;
            case STAP_TYPE:
                StapHolder stapHolder = (StapHolder) holder;
                //set visible AdCard
                stapHolder.rl.setVisibility(View.VISIBLE);
                //configure the size of {@stapHolder.img}
                stapHolder.img.getLayoutParams().width = itemSize;
                // StartApp rows use the same image size as plain item rows.
                stapHolder.img.getLayoutParams().height = itemSize;

                FragmentMain.MyStap mStap;
                StartAppNativeAd stapNat;
                ArrayList<NativeAdDetails> nativeAdsList;

                // The cast assumes only MyStap entries report TYPE_STAP.
                mStap = (FragmentMain.MyStap) homeItems.get(position);
                stapNat = mStap.getAds();

                nativeAdsList = stapNat.getNativeAds();

                // Only the first native ad in the list is shown; with an empty list the image and
                // texts are not set here.
                if (nativeAdsList.size() > 0) {
                    NativeAdDetails mAd = nativeAdsList.get(0);
                    stapHolder.img.setImageBitmap(mAd.getImageBitmap());
                    stapHolder.txt1.setText(mAd.getTitle());
                    stapHolder.txt2.setText(mAd.getDescription());
                }

                //check whether the ad is loaded
                if (!((FragmentMain.MyStap) homeItems.get(position)).isLoaded()){
                    //hide ad Card
                    stapHolder.rl.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (homeItems != null ? homeItems.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The code comes from the entry itself, so a new row kind needs a new HomeItem subclass, a
        // new code and a case in both switches.
        return homeItems.get(position).getType();
    }


    /*
    * This is a view Holder Class for our RecyclerView
    * this class just maps the view elements directly
    *
    * */
    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView txt1;
        private TextView txt2;

        private ItemHolder(View v) {
            super(v);
            img = (ImageView) v.findViewById(R.id.imageView);
            txt1 = (TextView) v.findViewById(R.id.title);
            txt2 = (TextView) v.findViewById(R.id.description);
        }
    }

    /**
     * Uses the same view ids as ItemHolder for image, title and description, plus rl, the
     * container hidden when the ad has not loaded.
     */
    class StapHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl;
        private ImageView img;
        private TextView txt1;
        private TextView txt2;

        private StapHolder(View v) {
            super(v);
            rl = (RelativeLayout) v.findViewById(R.id.stapNatLay);
            img = (ImageView) v.findViewById(R.id.imageView);
            txt1 = (TextView) v.findViewById(R.id.title);
            txt2 = (TextView) v.findViewById(R.id.description);
        }
    }

    /**
     * rl holds the spacer vh first and, after binding, the ad view placed after it.
     */
    class AdmHolder extends RecyclerView.ViewHolder{
        RelativeLayout rl;
        View vh;

        AdmHolder(View itemView) {
            super(itemView);
            //get elements
            this.rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            this.vh = itemView.findViewById(R.id.vH);
        }
    }
}
