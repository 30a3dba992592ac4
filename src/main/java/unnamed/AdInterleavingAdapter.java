package unnamed;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xx.hdvideo.player.infinity.R;

/**
 * {@link RecyclerView.Adapter} that injects ad items in between your list items based on a fixed interval.
 */
public class AdInterleavingAdapter extends BaseItemAdapter {

    private final AdConfig config;
    private static final int VIEW_TYPE_AD = 900;

    /**
     * Only Builder.build() calls this. The config is validated before the span lookup is
     * installed, so a bad interval throws before the layout manager is changed.
     */
    private AdInterleavingAdapter(AdConfig config) {
        super(config.adapter);
        this.config = config;
        validateConfig();
        setupSpanSizeLookup();
    }

    /**
     * Without a GridLayoutManager there is nothing to check. With one, adInterval must be a
     * multiple of layoutManager.getSpanCount(). A zero from it makes the % throw ArithmeticException.
     */
    private void validateConfig() {
        if (config.layoutManager != null) {
            if (config.adInterval % config.layoutManager.getSpanCount() != 0) {
                throw new IllegalArgumentException(String.format("The adItemInterval (%d) is not divisible " +
                        "by number of columns in GridLayoutManager (%d)", config.adInterval, config.layoutManager.getSpanCount()));
            }
        }
    }

    /**
     * Returns the position of data item in the underlying {@link RecyclerView.Adapter} when given adapter
     * position.
     *
     * @param position Adapter position of item in {@code this} adapter.
     * @return Position of data item in the underlying data set.
     */
    private int toDataPosition(int position) {
        // position (+ 1) is used so that the first interval starts at adInterval (instead of 0)
        // (position + 1) / (adInterval + 1) this gives, "how many adItem occurred before an item at this position? (excluding itself)
        return position - ((position + 1) / (config.adInterval + 1));
    }

    /**
     * Returns total number of items including ad items.
     */
    @Override
    public int getItemCount() {
        // An ad is counted only after each full group of adInterval items. For example, 10 items
        // with interval 4 give 10 + 2 = 12, while 3 items give 3 with no ad. An adInterval of 0
        // throws ArithmeticException.
        final int size = super.getItemCount();
        return size + size / config.adInterval;
    }

    /**
     * Returns {@link #VIEW_TYPE_AD} for positions of ad items.
     */
    @Override
    public int getItemViewType(int position) {
        // Ad positions never reach the wrapped adapter. Every other position is translated first,
        // e.g. with interval 4, position 5 maps to data item 4.
        return isAdPosition(position) ? VIEW_TYPE_AD : super.getItemViewType(toDataPosition(position));
    }

    /**
     * Every (adInterval + 1)th slot is an ad. With interval 4, positions 4, 9, 14 and so on are
     * ads.
     */
    private boolean isAdPosition(int position) {
        return ((position + 1) % (config.adInterval + 1)) == 0;
    }

    private void bindAd(Context context, AdViewHolder holder, LinearLayout container) {

    }

    /**
     * Clears the ad container of the holder and binds the ad into it.
     *
     * @param baseViewHolder {@link AdViewHolder} holding the {@link LinearLayout}
     */
    public void bindAdHolder(RecyclerView.ViewHolder baseViewHolder) {
        final AdViewHolder adViewHolder = (AdViewHolder) baseViewHolder;
        // A recycled holder may still hold views from an earlier bind, so the container is emptied
        // first.
        if (adViewHolder.adContainer != null)
        adViewHolder.adContainer.removeAllViews();
        bindAd(adViewHolder.getContext(), adViewHolder, adViewHolder.adContainer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_AD) {
            bindAdHolder(holder);
        } else {
            // The wrapped adapter only ever sees its own indices, never positions that count ad
            // rows.
            super.onBindViewHolder(holder, toDataPosition(position));
        }
    }

    public RecyclerView.ViewHolder createAdHolder(ViewGroup parent)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View layoutView = layoutInflater.inflate(config.layoutId, parent, false);
        ViewGroup placeHolder = layoutView.findViewById(config.containerId);

        // The ad container goes inside the view with config.containerId. AdViewHolder then looks
        // up native_ad_container in that same tree.
        LinearLayout containerlinerlayout = (LinearLayout) layoutInflater.inflate(R.layout.ad_container, parent, false);
        placeHolder.addView(containerlinerlayout);
        return new AdViewHolder(layoutView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == VIEW_TYPE_AD)
            return createAdHolder(parent);

        return super.onCreateViewHolder(parent, viewType);
    }

    private void setupSpanSizeLookup() {
        // The Builder never sets layoutManager, so this is skipped unless it is assigned on the
        // config directly.
        if (config.layoutManager != null) {
            final GridLayoutManager.SpanSizeLookup originalSpanSizeLookup =
                    config.layoutManager.getSpanSizeLookup();
            config.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Ad positions use the span size from the original lookup. Every data item
                    // takes exactly one span.
                    return isAdPosition(position) ? originalSpanSizeLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        LinearLayout adRoot;
        ImageView iconView;
        TextView titleView;
        TextView bodyView;
        TextView subtitleView;
        Button actionButton;

        boolean adLoaded = false;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.native_ad_container);
            iconView = itemView.findViewById(R.id.ad_icon_image);
            titleView = itemView.findViewById(R.id.native_ad_title);
            bodyView = itemView.findViewById(R.id.native_ad_body);
            subtitleView = itemView.findViewById(R.id.ad_subtitle_text);
            actionButton = itemView.findViewById(R.id.native_ad_call_to_action);
            adRoot = itemView.findViewById(R.id.ad_root);
        }

        public Context getContext() {
            return adContainer.getContext();
        }
    }

    static class AdConfig {

        String adUnitId;

        RecyclerView.Adapter adapter;

        GridLayoutManager layoutManager;

        int adInterval;

        int layoutId;

        boolean enabled;

        int containerId;

        private AdConfig() {
        }
    }

    /**
     * A builder for {@link AdInterleavingAdapter}. Allows you to set the various properties.
     */
    public static class Builder {

        private final AdConfig config;

        private Builder(AdConfig config) {
            this.config = config;
        }

        /**
         * Creates a {@link Builder} with the given Ad-unit ID and Adapter.
         *
         * @param adUnitId Ad unit ID associated with the adapter.
         * @return A builder for {@link AdInterleavingAdapter}.
         */
        public static Builder create(String adUnitId, RecyclerView.Adapter adapter) {
            final AdConfig config = new AdConfig();
            config.adUnitId = adUnitId;
            config.adapter = adapter;
            // These defaults stand until changed: an ad after every 4 items, the native_ad_layout
            // layout, the placeHolder container, and enabled set to true.
            config.adInterval = 4; // default ad interval for each ad
            config.layoutId = R.layout.native_ad_layout; // default ad layout id
            config.containerId = R.id.placeHolder;
            config.enabled = true;
            return new Builder(config);
        }

        public AdInterleavingAdapter build() {
            return new AdInterleavingAdapter(config);
        }
    }
}
