package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores favorite videos in the fav_video table. One SQLiteDatabase handle is shared across all
 * instances through a static field.
 */
public class FavoritesDatabase extends SQLiteOpenHelper {

    private static SQLiteDatabase database;

    public FavoritesDatabase(Context context) {
        super(context, "videos", null, 1);
        // Only the first instance opens the database. Later instances reuse the static handle for
        // the life of the process.
        if (database == null) {
            database = this.getReadableDatabase();
        }
    }

    @Override public void onCreate(SQLiteDatabase db) {
        // video_id is declared INTEGER, but ids are read back as strings and compared to model ids
        // with String.equals.
        String sqlCreate = "CREATE TABLE fav_video(id INTEGER PRIMARY KEY AUTOINCREMENT , video_id INTEGER , video_title TEXT , thumb_image TEXT , video_path TEXT )";
        db.execSQL(sqlCreate);
    }

    @Override public void onUpgrade(SQLiteDatabase db, int i, int i2) {
        // Any version change drops all favorites and recreates an empty table.
        database.execSQL("DROP TABLE IF EXISTS fav_video");
        onCreate(db);
    }

    /**
     * Returns the ids as strings, or an empty list when no favorites are stored.
     */
    public ArrayList<String> getFavoriteIds() {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT  * FROM fav_video", null);
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(cursor.getColumnIndex("video_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }
}
