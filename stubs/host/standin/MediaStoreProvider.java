// Stand-in for the phone's media database (MediaStore, authority "media"), which Robolectric lacks.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the phone's media database (MediaStore, authority "media"), which Robolectric lacks.
 * The video files on external storage are indexed in an in-memory SQLite table with
 * MediaStore.Video.Media's column names; query (projection, selection + args, sort order), insert,
 * delete, getType and openFile work on content://media/external/video/media and .../media/<id>.
 * Before each query and insert the index follows the files, as the phone's media scanner does:
 * new video files are added, rows whose file is gone are dropped.
 * Register: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] EXTENSIONS = {"mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov", "flv", "ts", "wmv"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return db.query("video", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        scan();
        ContentValues row = describe(new File(values.getAsString(MediaStore.MediaColumns.DATA)));
        row.putAll(values);
        long id = db.insertWithOnConflict("video", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        return id == -1 ? null : ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("video", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("video", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        if (uri.getPathSegments().size() < 4) {
            return "vnd.android.cursor.dir/video";
        }
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Opens a video's file for reading, as a player or image loader given its content URI does.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (uri.getPathSegments().size() < 4 || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Only external/video/media is stood in for; a trailing id narrows the selection to that row.
     */
    private static String where(Uri uri, String selection) {
        if (!uri.getPath().startsWith("/external/video/media")) {
            throw new IllegalArgumentException("not stood in for: " + uri);
        }
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    private void scan() {
        Set<String> found = new HashSet<>();
        collect(Environment.getExternalStorageDirectory(), found);
        List<String> gone = new ArrayList<>();
        try (Cursor c = db.query("video", new String[]{"_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!found.remove(c.getString(0)) && !new File(c.getString(0)).exists()) {
                    gone.add(c.getString(0));
                }
            }
        }
        for (String path : gone) {
            db.delete("video", "_data = ?", new String[]{path});
        }
        for (String path : found) {
            db.insert("video", null, describe(new File(path)));
        }
    }

    private static void collect(File dir, Set<String> found) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                collect(file, found);
            } else if (extensionIndex(file.getName()) >= 0) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    private static int extensionIndex(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (int i = 0; i < EXTENSIONS.length && name.contains("."); i++) {
            if (EXTENSIONS[i].equals(extension)) {
                return i;
            }
        }
        return -1;
    }

    private static ContentValues describe(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        int index = extensionIndex(name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, index < 0 ? "video/*" : index == 2 ? "video/3gpp" : "video/" + EXTENSIONS[index]);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DURATION, duration(file));
        row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        return row;
    }

    /**
     * Milliseconds, from the media retriever (what tests register with Robolectric's
     * ShadowMediaMetadataRetriever), else from an MP4 file's movie header; null when unknown.
     */
    private static Long duration(File file) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getAbsolutePath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) {
                return Long.parseLong(millis);
            }
        } catch (RuntimeException | IOException ignored) {
            // not known to the retriever: read the file itself
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return mp4Duration(in, file.length());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Walks the boxes to moov/mvhd (version 0: 32-bit fields, version 1: 64-bit) and returns
     * duration * 1000 / timescale.
     */
    private static Long mp4Duration(DataInputStream in, long end) throws IOException {
        for (long read = 0; read + 8 <= end; ) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size < header) {
                return null;
            }
            if (type.equals("moov")) {
                return mp4Duration(in, size - header);
            }
            if (type.equals("mvhd")) {
                boolean wide = in.readInt() >>> 24 == 1;
                in.skipBytes(wide ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale == 0 ? null : duration * 1000 / timescale;
            }
            in.skip(size - header);
            read += size;
        }
        return null;
    }
}
