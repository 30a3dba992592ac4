package unnamed;

/**
 * A local video marked as favourite: its row id in FavoritesDatabase and its file path.
 */
public class FavouriteItem {
    private long id;
    private String path;

    /**
     * Both fields are set only here, so an item never changes after it is made.
     */
    public FavouriteItem(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
