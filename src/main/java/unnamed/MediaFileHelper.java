package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's videos from MediaStore, groups them by folder, and deletes videos: the file
 * and its MediaStore row.
 */
public class MediaFileHelper {
    private static final Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String[] VIDEO_PROJECTION = new String[]{MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED};
    private ContentResolver resolver;

    public MediaFileHelper(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Every video, sorted by title.
     */
    public List<VideoItem> getVideos() {
        return queryVideos(null, null);
    }

    /**
     * The same videos as getVideos, as the Object list the fragments and the player share.
     */
    public List<Object> getMediaItems() {
        return new ArrayList<Object>(getVideos());
    }

    /**
     * The videos whose files lie directly in the folder at this path, not in its subfolders.
     */
    public List<Object> getVideosInFolder(String path) {
        List<Object> videos = new ArrayList<>();
        // LIKE matches files in subfolders too, and it treats "%" and "_" in the path as
        // wildcards. The parent check below keeps only exact matches. For example, "/x/Movies"
        // also matches "/x/Movies/Old/a.mp4", which is then dropped.
        for (VideoItem video : queryVideos(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "/%"})) {
            if (path.equals(new File(video.getPath()).getParent())) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * One FolderItem for each folder that holds videos, with its video count and total size, in
     * the order the folders are first met.
     */
    public List<FolderItem> getFolders() {
        Map<String, FolderItem> folders = new LinkedHashMap<>();
        // No sort order is given, so the folder order is whatever order the provider returns the
        // rows in.
        Cursor cursor = resolver.query(VIDEOS_URI, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File folder = new File(cursor.getString(0)).getParentFile();
                FolderItem item = folders.get(folder.getPath());
                if (item == null) {
                    item = new FolderItem();
                    item.setName(folder.getName());
                    item.setPath(folder.getPath());
                    folders.put(folder.getPath(), item);
                }
                // Every row adds to its folder, so count and size are the sums over the folder's
                // videos.
                item.incrementCount();
                item.addSize(cursor.getLong(1));
            }
            cursor.close();
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * Deletes the videos directly inside each folder; the folders themselves and their other
     * files stay.
     */
    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            List<Long> ids = new ArrayList<>();
            // getVideosInFolder only adds VideoItems, so this cast holds. A folder with no videos
            // gives an empty list, and nothing is deleted for it.
            for (Object video : getVideosInFolder(path)) {
                ids.add(((VideoItem) video).getId());
            }
            deleteVideos(ids);
        }
    }

    /**
     * Deletes each video's file, then its MediaStore row.
     */
    public void deleteVideos(List<Long> ids) {
        for (long id : ids) {
            Uri uri = ContentUris.withAppendedId(VIDEOS_URI, id);
            // The path is read before the row is deleted, because once the row is gone the path
            // can no longer be looked up.
            Cursor cursor = resolver.query(uri, SizeFormatter.dataProjection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    new File(cursor.getString(0)).delete();
                }
                cursor.close();
            }
            // The row is deleted whether or not a file was found or removed.
            resolver.delete(uri, null, null);
        }
    }

    private List<VideoItem> queryVideos(String selection, String[] selectionArgs) {
        List<VideoItem> videos = new ArrayList<>();
        Cursor cursor = resolver.query(VIDEOS_URI, VIDEO_PROJECTION, selection, selectionArgs, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // DATE_ADDED is in seconds, so it is multiplied by 1000 to get milliseconds, e.g.
                // 1500000000 becomes 1500000000000.
                videos.add(new VideoItem(cursor.getLong(0), cursor.getString(1), path,
                        new File(path).getParentFile().getName(),
                        SizeFormatter.formatDuration(cursor.getString(3)),
                        SizeFormatter.formatFileSize(cursor.getLong(4), false),
                        SizeFormatter.formatDate(cursor.getLong(5) * 1000)));
            }
            cursor.close();
        }
        return videos;
    }
}
