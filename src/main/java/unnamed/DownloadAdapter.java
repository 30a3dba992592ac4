/*
 * Shows a list of downloaded video file paths as rows, each with a thumbnail, a play area, a
 * select button and a delete button. The list is handed in by the caller and read directly on each
 * count, type and bind query, so changes to it show up once the caller notifies the adapter. A
 * non-null entry gets a video row and a null entry a progress-bar row. bindVideo then wires each
 * video row's three click targets: play opens VideoShowPlay with the path, select forwards to the
 * registered OnItemClickListener, and delete goes through AppUtils.
 */
package unnamed;

import android.app.Activity;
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

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VID.UI.VideoShowPlay;

public class DownloadAdapter extends RecyclerView.Adapter
{


    /**
     * View type codes returned by getItemViewType and switched on in createHolder; LOADING marks a
     * null entry in videoPaths.
     */
    private final static int LOADING = 0;
    private final static int VIDEO = 1;
    private ArrayList<String> videoPaths;
    private Context context;
    private OnItemClickListener itemClickListener;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {

        // The cast holds because createHolder builds every holder, and both holder kinds extend
        // BaseViewHolder.
        bindVideo((BaseViewHolder) itemHolder,position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null path yields a progress-bar row, e.g. the list ["/a.mp4", null] gives VIDEO at
        // position 0 and LOADING at position 1.
        return videoPaths.get(position)!=null? VIDEO: LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both branches pass the view type on to createHolder, which makes the actual choice of
        // layout.
        switch (viewType)
        {
            case VIDEO: return createHolder(parent,viewType);
            default:return createHolder(parent,viewType);
        }
    }

    /**
     * The list is kept by reference, not copied.
     */
    public DownloadAdapter(Context context,ArrayList<String> videoPaths)
    {
        this.context=context;
        this.videoPaths=videoPaths;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindVideo(BaseViewHolder baseViewHolder , final  int position)
    {
        // Only holders whose view type equals VIDEO are bound. Loading rows stay as they were inflated.
        if(baseViewHolder.getItemViewType()==VIDEO) {

            final String videoPath = videoPaths.get(position);
            final VideoViewHolder videoHolder = (VideoViewHolder) baseViewHolder;
            // Glide loads an image from the local file path into the thumbnail.
            Glide.with(context).load(videoPath).into(videoHolder.thumbnail);
            videoHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at click time, so one set after binding is still
                    // used; with none set the click does nothing.
                    if(itemClickListener != null)
                    {
                          // Passes the position captured when this row was bound, together with
                          // its select button.
                          itemClickListener.onItemClick(position,videoHolder.selectButton);
                    }
                }
            });
            videoHolder.playArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, VideoShowPlay.class);
                    intent.putExtra("video_id", videoPath);
                    context.startActivity(intent);
                }
            });
            videoHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the adapter's Context to be an Activity; the action runs
                    // only when AppUtils allows it and the file is still on disk.
                    if (AppUtils.canPerformAction((Activity)context, 1)) {
                        final File file = AppUtils.getFile(videoPath);
                        if (file != null && file.exists())
                            AppUtils.performAction((Activity)context, 1, videoPath);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    /**
     * Inflates progress_bar for LOADING and video_list_item for VIDEO, with attach set to false so
     * the RecyclerView adds the view itself.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType)
    {
        BaseViewHolder baseViewHolder = null;
        switch (viewType)
        {
            case LOADING:
                final View loadingLayout = LayoutInflater.from(context).inflate(R.layout.progress_bar, parent, false);
                baseViewHolder = new LoadingViewHolder(loadingLayout);
                break;

            case VIDEO:
                final View videoLayout = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
                baseViewHolder = new VideoViewHolder(videoLayout);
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
     * Non-static inner class so it can read the adapter's context for screen metrics.
     */
    public class VideoViewHolder extends BaseViewHolder
    {
        TextView title;
        ImageView thumbnail;
        ImageView selectButton;
        ImageView deleteButton;
        LinearLayout playArea;
        private final int itemWidth;
        private final int itemHeight;

        public VideoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            deleteButton = itemView.findViewById(R.id.deleteDownloads);
            thumbnail = itemView.findViewById(R.id.video_thumbnail_image_view);
            selectButton = itemView.findViewById(R.id.video_select);
            playArea = itemView.findViewById(R.id.video_play_area);

            int mWidth = context.getResources().getDisplayMetrics().widthPixels;
            int mHeight = context.getResources().getDisplayMetrics().heightPixels;
            int space = context.getResources().getDimensionPixelSize(R.dimen.padding_edge);

            // itemWidth is the screen width minus one padding_edge; itemHeight is a third of the
            // height left after three paddings, e.g. 1920 px high with 24 px padding gives (1920 -
            // 72) / 3 = 616.
            itemWidth = (mWidth - (space * 1)) / 1;
            itemHeight = (mHeight - (space * 3)) / 3;
            System.out.println("mHeight..................................." + itemHeight +":....."+itemWidth);
            // The play area is then sized to itemHeight and to the full screen width rather than
            // itemWidth.
            ViewGroup.LayoutParams layoutParams = playArea.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = mWidth;
            playArea.setLayoutParams(layoutParams);

        }
    }



    /**
     * Implemented by DownloadsFragment's DeleteClickListener, which receives the row position and
     * that row's select button.
     */
    public interface  OnItemClickListener
    {
        void onItemClick(int position, ImageView selectButton);

    }


}
