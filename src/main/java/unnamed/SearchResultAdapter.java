/*
 * Shows a list of VideoModel items as rows with a thumbnail and title, and opens
 * VideoDetailsActivity for the tapped item. A null entry in the list gives view type 0 and a
 * progress-bar row, a non-null entry gives type 1 and an item_recommended row. The list is held by
 * reference, so its owner changes it and then notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import xx.hdvideo.player.infinity.R;

import xx.hdvideo.player.infinity.VID.UI.VideoDetailsActivity;

public class SearchResultAdapter extends RecyclerView.Adapter
{
    private Context context;
    private ArrayList<VideoModel> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {

        bindItem((BaseViewHolder) itemHolder,position);
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. the list [model, null] gives type 1 at position 0 and 0 at position 1, the null
        // acting as a loading placeholder.
        return items.get(position)!=null? 1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both cases defer to createHolder, which maps 0 to the progress layout and 1 to the item
        // layout.
        switch (viewType)
        {
            case 1: return createHolder(parent,viewType);
            default:return createHolder(parent,viewType);
        }
    }

    public SearchResultAdapter(Context context, ArrayList<VideoModel> items)
    {
        this.context=context;
        this.items=items;
    }

    public void bindItem(BaseViewHolder baseViewHolder ,final  int position)
    {
        // Only holders whose getItemViewType() equals 1 are bound. Loading rows are left as inflated.
        if(baseViewHolder.getItemViewType()==1) {

            final VideoModel item = items.get(position);

            final ItemViewHolder itemHolder = (ItemViewHolder) baseViewHolder;

            // Picasso fetches the thumbnail from getThumbImage() into the ImageView.
            Picasso.with(context).load(item.getThumbImage()).into(itemHolder.thumbnail);
            try {
                // Any exception from formatTitle or getTitle falls back to the untitled_video
                // string.
                itemHolder.titleView.setText(AppUtils.formatTitle(item.getTitle()));
            }catch (Exception e) {
                itemHolder.titleView.setText(context.getString(R.string.untitled_video));
            }
            itemHolder.playArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, VideoDetailsActivity.class);
                    // The whole VideoModel is passed as the extra, which the putExtra overload
                    // requires to be Serializable or Parcelable.
                    intent.putExtra("video_id", item);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType)
    {
        // A type other than 0 or 1 leaves the holder null; getItemViewType only produces those
        // two.
        BaseViewHolder baseViewHolder = null;
        switch (viewType)
        {
            case 0:
                final View loadingLayout = LayoutInflater.from(context).inflate(R.layout.progress_bar, parent, false);
                baseViewHolder = new LoadingViewHolder(loadingLayout);
                break;

            case 1:
                final View videoLayout = LayoutInflater.from(context).inflate(R.layout.item_recommended, parent, false);
                baseViewHolder = new ItemViewHolder(videoLayout);
                break;
        }

        return baseViewHolder;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder
    {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class LoadingViewHolder extends  BaseViewHolder
    {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loading_progress_bar);
        }
    }

    /**
     * Inner class so it can read the adapter's context for screen metrics.
     */
    public class ItemViewHolder extends BaseViewHolder
    {
        TextView titleView;
        ImageView thumbnail;
        LinearLayout playArea;
        private final int itemWidth;
        private final int itemHeight;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.video_thumbnail_image_view);
            playArea = itemView.findViewById(R.id.video_play_area);
            int mWidth = context.getResources().getDisplayMetrics().widthPixels;
            int mHeight = context.getResources().getDisplayMetrics().heightPixels;
            int space = context.getResources().getDimensionPixelSize(R.dimen.padding_edge);
            // The play area gets the full screen width and a third of the height left after three
            // padding_edge gaps, e.g. 1280 px high with 16 px padding gives (1280 - 48) / 3 = 410.
            itemWidth = (mWidth - (space * 1)) / 1;
            itemHeight = (mHeight - (space * 3)) / 3;
            ViewGroup.LayoutParams layoutParams = playArea.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = mWidth;
            playArea.setLayoutParams(layoutParams);
        }
    }



}
