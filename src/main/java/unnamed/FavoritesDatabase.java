/*
 * SQLite helper over a database named videos, version 1, with two tables: fav_video, read here
 * only as a list of video_id strings, and favourite, a set of unique file paths that can be added,
 * looked up by id, removed by path and counted. The first instance built opens the shared handle,
 * and every query goes through that handle, so an instance must be constructed before any method
 * runs.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores favorite videos in the fav_video table, and the local videos marked as favourite, by
 * file path, in the favourite table. One SQLiteDatabase handle is shared across all
 * instances through a static field.
 */
public class FavoritesDatabase extends SQLiteOpenHelper {

    /**
     * Set once by the first constructor and reused by every later instance; it stays null until
     * then.
     */
    private static SQLiteDatabase database;

    public FavoritesDatabase(Context context) {
        super(context, "videos", null, 1);
        if (database == null) {
            database = this.getReadableDatabase();
        }
    }

    @Override public void onCreate(SQLiteDatabase db) {
        String sqlCreate = "CREATE TABLE fav_video(id INTEGER PRIMARY KEY AUTOINCREMENT , video_id INTEGER , video_title TEXT , thumb_image TEXT , video_path TEXT )";
        db.execSQL(sqlCreate);
        // The UNIQUE constraint on path keeps each path at most once, which is what makes a
        // repeated addFavourite fail.
        db.execSQL("CREATE TABLE favourite(id INTEGER PRIMARY KEY AUTOINCREMENT , path TEXT UNIQUE )");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every stored favourite is lost before onCreate
        // rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS fav_video");
        db.execSQL("DROP TABLE IF EXISTS favourite");
        onCreate(db);
    }

    public ArrayList<String> getFavoriteIds() {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT  * FROM fav_video", null);
        if (cursor.moveToFirst()) {
            do {
                // SELECT * gives no fixed column order, so video_id is found by name; duplicate
                // ids are kept.
                ids.add(cursor.getString(cursor.getColumnIndex("video_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    public List<FavouriteItem> getAllFavourites() {
        List<FavouriteItem> favourites = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT id, path FROM favourite", null);
        // The cursor starts before the first row, so moveToNext visits every row; an empty table
        // yields an empty list.
        while (cursor.moveToNext()) {
            favourites.add(new FavouriteItem(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return favourites;
    }

    /**
     * Returns the new row's id, or -1 when the path is already a favourite.
     */
    public long addFavourite(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        return database.insert("favourite", null, values);
    }

    /**
     * Returns null when no favourite has this id.
     */
    public FavouriteItem getFavourite(long id) {
        Cursor cursor = database.rawQuery("SELECT id, path FROM favourite WHERE id = ?", new String[]{String.valueOf(id)});
        FavouriteItem favourite = cursor.moveToFirst() ? new FavouriteItem(cursor.getLong(0), cursor.getString(1)) : null;
        cursor.close();
        return favourite;
    }

    public void removeFavourite(String path) {
        database.delete("favourite", "path = ?", new String[]{path});
    }

    public int getFavouriteCount() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(database, "favourite");
    }
}
