/*
 * Holds one media entry's URI, name, path and size text, plus static lists of image, video and
 * selected entries shared across the process.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;

public class MediaItem {
    Uri uri;
    /**
     * Text fields start empty rather than null; uri is package-private and stays null until set
     * from within the package.
     */
    String name = "";
    String path = "";
    String size = "";
    public static ArrayList<MediaItem> imageItems = new ArrayList<>();
    public static ArrayList<MediaItem> videoItems = new ArrayList<>();

    public static ArrayList<MediaItem> selectedItems = new ArrayList<>();
    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public static ArrayList<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the list reference, so anyone still holding the old list will not see later
     * changes.
     */
    public static void setSelectedItems(ArrayList<MediaItem> selectedItems) {
        MediaItem.selectedItems = selectedItems;
    }
}
