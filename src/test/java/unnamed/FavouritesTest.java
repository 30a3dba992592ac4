/*
 * Exercises favourites from both kinds of video list. The folder list's insideFav button and the
 * Download list's overflow button each open the same add dialog, mark the row with a heart and
 * store the video in FavoritesDatabase. Further tests check that the Favourite screen plays and
 * removes the entry shown, and that it survives navigation without duplicates. They also check
 * that hearts stay off rows reused for other videos, and that taps and removals still hit the
 * right video after a removal or a deleted video.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import xx.hdvideo.player.infinity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** "Add to Favourite" on a video row, the favourites screen, removing by long-press. */
public class FavouritesTest extends LocalPhone {

    private void add(String video, int button) throws Exception {
        clickIn(video, button);
        // Joined in order, the dialog's texts must be exactly its title and its cancel and Add
        // buttons before Add is clicked.
        assertEquals("Add to Favourite|cancel|Add", String.join("|", texts(dialog())));
        click(dialog(), "Add");
    }

    private int favouriteRows() {
        // The adapter's item count, rather than the view's children, is taken as the number of
        // favourites on screen.
        return ((RecyclerView) dash.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void addedFavouriteIsListedPlayedAndRemoved() throws Exception {
        start();
        touch("Movies", false);
        add("Rain_song", R.id.insideFav);
        ImageView heart = row("Rain_song").findViewById(R.id.fav_press);
        // A marked row in a folder list shows green_heart. The Download list uses heart_red, and
        // heart_grey means the video is not a favourite.
        assertEquals(R.drawable.green_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());

        drawer("Favourites");
        assertEquals("Favourite", title());
        assertEquals(1, favouriteRows());
        assertNotNull(screen("Rain_song"));
        assertEquals(View.GONE, dash.findViewById(R.id.layout_empty).getVisibility());
        clickIn("Rain_song", R.id.image_view_thumbnail);
        assertEquals("Rain_song.mp4", played());

        touch("Rain_song", true);
        assertNotNull(find(dialog(), "Choose option"));
        click(dialog(), "Remove From Favourite");
        assertEquals(0, favouriteRows());
        // Removal must empty the database as well, not just the screen's list.
        assertEquals(0, new FavoritesDatabase(dash).getFavouriteCount());
        assertNotNull(screen("No favourite videos yet"));
    }

    /** One new row bound to the favourite, then to the other video, as scrolling reuses rows. */
    private void assertReboundRowLosesTheHeart(int list, String favourite, int heart, int red) {
        RecyclerView view = dash.findViewById(list);
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        int position = view.getChildAdapterPosition(row(favourite));
        // Binds a fresh holder at the favourite's position, then rebinds it at 1 - position, the
        // only other row. With the favourite at 0 the rebind goes to 1, and with it at 1 it goes
        // to 0, so the list must hold exactly two rows.
        view.getAdapter().bindViewHolder(holder, position);
        assertEquals(red, shadowOf(((ImageView) holder.itemView.findViewById(heart)).getDrawable()).getCreatedFromResId());
        view.getAdapter().bindViewHolder(holder, 1 - position);
        assertEquals(R.drawable.heart_grey, shadowOf(((ImageView) holder.itemView.findViewById(heart)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRowReusedForAnotherVideoShowsNoHeart() throws Exception {
        // Download otherwise holds only Birthday_party. This copy gives it the second row that the
        // rebind check needs, since Movies already has two.
        java.nio.file.Files.copy(storage("Movies/Rain_song.mp4").toPath(), storage("Download/Zoo.mp4").toPath());
        start();
        touch("Movies", false);
        add("Rain_song", R.id.insideFav);
        assertReboundRowLosesTheHeart(R.id.videoList, "Rain_song", R.id.fav_press, R.drawable.green_heart);
        back();
        drawer("Download");
        add("Birthday_party", R.id.btn_overflow);
        assertReboundRowLosesTheHeart(R.id.list_view_fragment, "Birthday_party", R.id.icn_favourite, R.drawable.heart_red);
    }

    @Test
    public void favouritesShowOnceAfterComingBack() throws Exception {
        start();
        touch("Movies", false);
        add("Rain_song", R.id.insideFav);
        drawer("Favourites");
        // Going on to Download and back must rebuild the Favourite screen with its single row, not
        // list the favourite a second time.
        drawer("Download");
        back();
        assertEquals("Favourite", title());
        assertEquals(1, favouriteRows());
    }

    @Test
    public void afterARemovalATapPlaysTheTappedFavourite() throws Exception {
        start();
        touch("Movies", false);
        add("Sunset_beach", R.id.insideFav);
        drawer("Download");
        add("Birthday_party", R.id.btn_overflow);
        ImageView heart = row("Birthday_party").findViewById(R.id.icn_favourite);
        assertEquals(R.drawable.heart_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        drawer("Favourites");
        assertEquals(2, favouriteRows());
        touch("Sunset_beach", true);
        // After the removal the remaining row may sit at a new position, and the tap must play the
        // video shown in it.
        click(dialog(), "Remove From Favourite");
        assertNull(screen("Sunset_beach"));
        clickIn("Birthday_party", R.id.image_view_thumbnail);
        assertEquals("Birthday_party.mp4", played());
    }

    @Test
    public void removingAFavouriteAfterAnotherOnesVideoWasDeletedRemovesTheOneShown() throws Exception {
        start();
        touch("Movies", false);
        add("Rain_song", R.id.insideFav);
        add("Sunset_beach", R.id.insideFav);
        touch("Rain_song", true);
        click("Delete");
        click(dialog(), "Delete");
        // One of the four fixture videos is gone, so the list held by DashboardActivity drops to 3
        // once the delete has finished.
        await(() -> xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity.mediaList.size() == 3);
        drawer("Favourites");
        // Rain_song's favourite is hidden now that its video is deleted, leaving Sunset_beach as
        // the only row.
        assertEquals(1, favouriteRows());
        touch("Sunset_beach", true);
        click(dialog(), "Remove From Favourite");
        java.util.List<FavouriteItem> left = new FavoritesDatabase(dash).getAllFavourites();
        assertEquals(1, left.size());
        // The database still keeps Rain_song's entry, so the entry removed must be the one shown,
        // Sunset_beach, leaving only Rain_song.
        assertEquals(storage("Movies/Rain_song.mp4").getPath(), left.get(0).getPath());
    }
}
