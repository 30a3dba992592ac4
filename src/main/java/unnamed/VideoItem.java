package unnamed;

/**
 * One local video as MediaFileHelper reads it from MediaStore: its id, title, file path, folder
 * name, and the duration, size and date already formatted for display.
 */
public class VideoItem {
    private long id;
    private String title;
    private String path;
    private String location;
    private String duration;
    private String details;
    private String date;

    /**
     * Values are stored as given and never change afterwards. Duration, details and date are
     * display text, so they are no use for sorting or arithmetic. The location is only the folder
     * name, so two folders with the same name give the same location.
     */
    public VideoItem(long id, String title, String path, String location, String duration, String details, String date) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.location = location;
        this.duration = duration;
        this.details = details;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    /**
     * The name of the folder that holds the file.
     */
    public String getLocation() {
        return location;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * The file size, e.g. "1.5 MB".
     */
    public String getDetails() {
        return details;
    }

    public String getDate() {
        return date;
    }
}
