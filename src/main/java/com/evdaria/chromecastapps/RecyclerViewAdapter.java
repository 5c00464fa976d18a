/*
 * Feeds a RecyclerView with a mixed list of AppArticle rows and native ad slots. getItemViewType
 * picks the row kind from each item's runtime class, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder fills the row, taking a fresh ad from UILApplication.native_ad_cache
 * when a slot's ad is missing or timed out. Article row clicks go to one OnItemClickListener set
 * by the owner.
 */
package com.evdaria.chromecastapps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, and every element must be an AppArticle or a NativeAdElem.
     */
    private List<Object> mRecyclerViewItems;
    private UILApplication app_context;
    private String tag;

    private OnItemClickListener listener;

    private static final int HEADER_ITEM_VIEW_TYPE = 0;
    private static final int APP_ARTICLE_ITEM_VIEW_TYPE = 1;
    private static final int NATIVE_AD_VIEW_TYPE = 2;

    /**
     * Receives the row view and its adapter position; only article rows report clicks.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }


    public RecyclerViewAdapter(UILApplication context, List<Object> recyclerViewItems, String tag) {

        this.tag = tag;
        mRecyclerViewItems = recyclerViewItems;

        app_context = context;
    }

    /**
     * Any other item class throws, so the list must hold only these two kinds.
     */
    @Override
    public int getItemViewType(int position) {
        if (mRecyclerViewItems.get(position) instanceof AppArticle) {
            return APP_ARTICLE_ITEM_VIEW_TYPE;
        } else if (mRecyclerViewItems.get(position) instanceof NativeAdElem){
            return NATIVE_AD_VIEW_TYPE;
        }
        throw new RuntimeException("Item type undefined in recyclerView");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // Ad rows get an empty container that is filled at bind time; every other type inflates
        // the article row.
        if (viewType == NATIVE_AD_VIEW_TYPE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.native_ad_recyclerview_item_container, parent, false);

            return new NativeAdViewHolder(itemView);

        } else {

            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.screen_posts_item, parent, false);
            return new CommonItemViewHolder(itemView);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Object recyclerViewItem = mRecyclerViewItems.get(position);

        // Every non-ad position is cast to AppArticle, relying on getItemViewType throwing for any
        // other class.
        if (getItemViewType(position) != NATIVE_AD_VIEW_TYPE) {

            CommonItemViewHolder commonHolder = (CommonItemViewHolder) holder;

            // With a non-empty appTitle, app_name shows appTitle and title shows the article
            // title. Otherwise the title moves into app_name and the second line is blanked, so a
            // recycled row keeps no stale text.
            AppArticle article = (AppArticle) recyclerViewItem;

            // for app specific titles
            if (article.appTitle != null && !article.appTitle.equals("")) {

                commonHolder.app_name.setText(article.appTitle);
                commonHolder.title.setText(article.title);
            } else {
                commonHolder.app_name.setText(article.title);
                commonHolder.title.setText("");
            }


            commonHolder.date.setText(Util.humanTime(app_context, article.pubDate));


            // A null or invalid thumbnail URL hides the image with INVISIBLE, which keeps its
            // space in the layout; a valid URL is loaded in resized form.
            if (URLUtil.isValidUrl(article.thumbnail)) {
                commonHolder.image.setVisibility(View.VISIBLE);


                UILApplication.loadIcon(commonHolder.app_name.getContext(), commonHolder.image, UILApplication.getImgResizedUrl(app_context,article.thumbnail));
            } else {
                commonHolder.image.setVisibility(View.INVISIBLE);
            }


            // isNew is a Boolean that may be null, and null counts as not new.
            if (article.isNew != null && article.isNew) {
                commonHolder.new_tag.setVisibility(View.VISIBLE);
            } else {
                commonHolder.new_tag.setVisibility(View.GONE);
            }


            // download_img may be missing from the layout, so the view can be null. When present,
            // it is shown only for articles without a youtubeId.
            if (commonHolder.download_icon != null) {
                if (article.youtubeId != null && !article.youtubeId.equals("")) {
                    commonHolder.download_icon.setVisibility(View.INVISIBLE);
                } else {
                    commonHolder.download_icon.setVisibility(View.VISIBLE);
                }
            }
        } else {

            NativeAdViewHolder commonHolder = (NativeAdViewHolder) holder;

            NativeAdElem elem = (NativeAdElem) recyclerViewItem;
            NativeAd ad = elem.getAd();



            // A timed-out ad is destroyed before it is replaced, and the replacement is stored on
            // the element so later binds reuse it. If the cache yields null, the container below
            // is left empty.
            if (ad == null || ad.isTimedOut()) {
                if (ad != null && ad.isTimedOut()) {
                    ad.destroy();
                }
                ad = UILApplication.native_ad_cache.getAd();
                elem.setAd(ad);

            }


            View adView = ad != null ? ad.getAdView() : null;

            // A view can have only one parent. The recycled container is emptied first, also when
            // there is no ad to show, and the ad view is detached from its old parent, because
            // addView on a view that still has a parent throws IllegalStateException.
            commonHolder.ad_linear_layout.removeAllViews();
            if (ad != null && adView != null) {

                if (adView.getParent() != null)
                    ((ViewGroup)adView.getParent()).removeView(adView);

                commonHolder.ad_linear_layout.addView(adView);
            }




        }
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CommonItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView date;
        public final ImageView image;
        public final TextView app_name;
        public final TextView new_tag;
        public final ImageView download_icon;



        public CommonItemViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.art_title);
            date = view.findViewById(R.id.art_date);
            image = view.findViewById(R.id.art_image);
            app_name = view.findViewById(R.id.art_app_name);
            download_icon = view.findViewById(R.id.download_img);
            new_tag = view.findViewById(R.id.newitem_tag);


            // The click handler is set once per holder rather than per bind, and it reads the
            // position at click time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        final int position = getAdapterPosition();
                        // NO_POSITION appears during layout changes or after removal, and such
                        // clicks are dropped.
                        if (position != RecyclerView.NO_POSITION) {


                            // Only the view is hidden; article.isNew is not changed here, so a
                            // later bind of this position follows isNew again.
                            if (new_tag.getVisibility() == View.VISIBLE)
                                new_tag.setVisibility(View.GONE);


                            listener.onItemClick(itemView, position);
                        }
                    }
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText();
        }
    }

    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout ad_linear_layout;

        NativeAdViewHolder(View nativeAdView) {
            super(nativeAdView);


            ad_linear_layout = nativeAdView.findViewById(R.id.ad_linear_layout);
        }
    }

}
