/*
 * Serializable record for one video. The full constructor stores an id, name, thumbnail URL, title
 * list, key, duration and path and always starts unselected; the empty constructor leaves every
 * field at its Java default. Only the thumbnail URL and the titles can be read, and only the
 * titles replaced.
 */
package app.video.ringtones.grid;

import java.io.Serializable;
import java.util.ArrayList;

public final class VideoItem implements Serializable {
    private String key, name, thumbnailUrl, path;
    private ArrayList<String> titles;
    private long duration;
    private int id;
    private boolean selected;

    public VideoItem(int id, String name, String thumbnailUrl, ArrayList<String> titles, boolean isExist, String key, long duration, String path) {
        this.key = key;
        this.id = id;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        // The list is kept by reference, so later changes the caller makes to it show up through
        // getTitles.
        this.titles = titles;
        this.selected = false;
        this.duration = duration;
        this.path = path;
    }

    public VideoItem() {
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final ArrayList<String> getTitles() {
        return titles;
    }

    public final void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }
}
