/*
 * Turns media metadata into display text (millisecond durations, byte counts and epoch times), and
 * finds or creates a MediaStore video entry for a file.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SizeFormatter {
    public static String[] idProjection = new String[]{MediaStore.Video.Media._ID};
    public static String[] dataProjection = new String[]{MediaStore.Video.Media.DATA};

    /**
     * Null gives an empty string; text that isn't a whole number throws NumberFormatException.
     */
    public static String formatDuration(String string) {
        if (string == null) {
            return "";
        }

        // Convert the millis to seconds
        long seconds = (long) Math.floor(Long.parseLong(string.trim()) / 1000);

        String result;
        // 45000 ms gives "45s", 125000 gives "02:05", and 3725000 gives "01:02:05".
        if (seconds <= 59) {
            result = padTwoDigits((int) seconds) + "s";
        } else {
            long minutes = (long) Math.floor(seconds / 60);
            if (minutes <= 59) {
                result = padTwoDigits((int) minutes) + ":" + padTwoDigits((int) (seconds % 60));
            } else {
                long hours = (long) Math.floor(minutes / 60);
                // Hours above 99 print with more than two digits.
                result = padTwoDigits((int) hours) + ":" + padTwoDigits((int) (minutes % 60)) + ":" + padTwoDigits((int) (seconds % 60));

            }
        }
        return result;
    }

    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Negative counts also land here and print as plain bytes.
        if (bytes < unit) return bytes + " B";
        // The exponent picks the prefix: 1536 in binary mode gives exponent 1, "K", and "1.5 KB";
        // 1500000 in SI mode gives exponent 2 and "1.5 MB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String formatDate(long time) {
        // A new formatter per call, since SimpleDateFormat must not be shared between threads; the
        // default time zone applies.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return dateFormat.format(calendar.getTime());
    }

    private static String padTwoDigits(int number) {
        return (number < 10) ? ("0" + number) : (number + "");
    }


    public static Uri getVideoUri(Context context,File videoFile) {
        Uri videoUri = null;
        String absolutePath = videoFile.getAbsolutePath();
        String filePath = absolutePath;
        // Finds an existing row by the file's absolute path in the DATA column.
        Cursor c = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media._ID},
                "_data=? ", new String[] {filePath}, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            c.close();
            // The content URI is the collection URI with the row id appended.
            videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (c != null) {
                c.close();
            }
            // A row is inserted only for a file that exists; otherwise, or if the insert fails,
            // null is returned.
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                videoUri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return videoUri;
    }
}
