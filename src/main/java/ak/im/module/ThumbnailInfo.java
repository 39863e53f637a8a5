/*
 * Describes a thumbnail by width, height and file path. The setters return this for chaining, e.g.
 * new ThumbnailInfo().setWidth(200).setHeight(120), and the fields stay public.
 */
package ak.im.module;

/**
 * A picture's thumbnail: its size and where it is kept.
 */
public class ThumbnailInfo {
    public int width;
    public int height;
    public String thumbnailPath;

    public ThumbnailInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    public ThumbnailInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public ThumbnailInfo setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }
}
