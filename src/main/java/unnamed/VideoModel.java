/*
 * Serializable record of one video whose fields are filled only through Builder.build; afterwards
 * only the favourite flag can change, through setFav.
 */
package unnamed;

import java.io.Serializable;

public class VideoModel implements Serializable {

    private String videoId, title, likes, tags, videoPath, thumbImage, category;
    /**
     * Defaults to 0, and build also copies 0 when setSequence was never called.
     */
    private long sequence = 0L;
    /**
     * The Builder does not copy this flag, so every built model starts unflagged until the list
     * code calls setFav.
     */
    private boolean fav = false;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getSequence() {
        return sequence;
    }

    /**
     * Each setter stores one value and returns the builder for chaining; build copies the current
     * values into a new VideoModel, so one builder can be reused.
     */
    public static class Builder {
        private String videoId, title, likes, tags, videoPath, thumbImage, category;
        private long sequence;

        public Builder setLikes(String likes) {
            this.likes = likes;
            return this;
        }

        public Builder setTags(String tags) {
            this.tags = tags;
            return this;
        }

        public Builder setThumbImage(String thumbImage) {
            this.thumbImage = thumbImage;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Builder setSequence(long sequence) {
            this.sequence = sequence;
            return this;
        }

        public VideoModel build() {
            VideoModel model = new VideoModel();
            model.likes = likes;
            model.tags = tags;
            model.thumbImage = thumbImage;
            model.title = title;
            model.videoId = videoId;
            model.category = category;
            model.videoPath = videoPath;
            model.sequence = sequence;


            return model;
        }
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    /**
     * Prints every field except category and sequence, with fav shown as isFav.
     */
    @Override public String toString() {
        return "ModelVideo{" + "videoID='" + videoId + '\'' + ", title='" + title + '\'' + ", thumbImage='" + thumbImage + '\'' + ", videoPath='" + videoPath + '\'' + ", tags='" + tags + '\'' + ", likes='" + likes + '\'' + ", isFav=" + fav + '}';
    }
}
