/*
 * Binds a list of VideoModel entries to RecyclerView cards, where a null entry stands for a
 * loading placeholder. getItemViewType maps each position to one of two view types,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills video cards with a
 * thumbnail, a title and a formatted size. Card clicks are forwarded as positions to the listener
 * set through setOnItemClickListener. The constructor keeps the caller's list reference, so the
 * caller's changes appear once the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

import xx.hdvideo.player.infinity.R;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for a real video card; viewTypeEmpty marks a null slot.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeEmpty = 1;
    private static final DecimalFormat sizeFormat = new DecimalFormat("#.##");
    private OnItemClickListener listener;
    private Context context;
    private ArrayList<VideoModel> videos;

    public VideoListAdapter(Context context, ArrayList<VideoModel> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns these two types, so the null branch is not reached.
        return viewType == viewTypeItem ?
                new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.video_card_layout, parent, false))
                :
                viewType == viewTypeEmpty ?
                        new PlaceholderViewHolder(LayoutInflater.from(context).inflate(R.layout.loading_card_layout, parent, false))
                        :
                        null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element turns this position into a placeholder, for example a null appended to
        // show loading.
        return videos.get(position) == null ? viewTypeEmpty : viewTypeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            VideoModel video = videos.get(position);
            // Glide loads the thumbnail asynchronously and crops it to fill the image view.
            Glide.with(context).load(video.getThumbImage()).centerCrop().into(videoViewHolder.thumbnail);
            videoViewHolder.titleView.setText(video.getTitle());
            // The displayed size comes from getSequence and is read as a byte count.
            long size = video.getSequence();
            String text = "";
            // Units step at 1024: 512 gives "512B"; 1536 gives 1536/1024 = 1.5, so "1.5KB";
            // 2621440 gives 2.5, so "2.5MB". Values are rounded to two decimals by scaling by 100,
            // rounding and dividing back.
            if (size < 1024) {
                text = String.valueOf(size).concat("B");
            } else if (size >= 1024 && size < 1024 * 1024) {
                text = String.valueOf(Math.round((size / 1024.0) * 100.0) / 100.0).concat("KB");
            } else {
                text = String.valueOf(Math.round((size / (1024.0 * 1024.0)) * 100.0) / 100.0).concat("MB");
            }

            videoViewHolder.sizeView.setText(text + "");
        } else if (holder instanceof PlaceholderViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView, sizeView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.card_video_thumbnail);
            titleView = itemView.findViewById(R.id.card_video_title);
            sizeView = itemView.findViewById(R.id.card_video_size);
            // The background resource is chosen by AppUtils for this context.
            itemView.setBackgroundResource(AppUtils.getBackgroundResource(context));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return NO_POSITION (-1) if the holder is not
                        // bound when tapped, so listeners receive that value too.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the adapter position of the tapped card.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
