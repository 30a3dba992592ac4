/*
 * RecyclerView holder that looks up a media row's thumbnail, title, info area and container views
 * once, at creation, so binding reuses the public fields instead of searching the layout again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xx.hdvideo.player.infinity.R;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView title;
    public LinearLayout infoLayout;
    public RelativeLayout itemContainer;

    public MediaViewHolder(View itemView) {
        super(itemView);
        // Each lookup gives null if the inflated row lacks that id.
        thumbnail = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.txtTitle);
        infoLayout = itemView.findViewById(R.id.infoLayout);
        itemContainer = itemView.findViewById(R.id.itemContainer);
    }

}
