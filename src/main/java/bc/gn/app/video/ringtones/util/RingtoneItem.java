/*
 * Holds a ringtone's title, URL, duration and icon. Only title and icon have getters; the other
 * fields are package-private.
 */
package bc.gn.app.video.ringtones.util;

public final class RingtoneItem {

    String title;
    String url;
    long duration;
    String icon;

    public RingtoneItem(String title, String url, long duration, String icon) {
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.icon = icon;
    }

    public final String getTitle() {
        return title;
    }

    public final String getIcon() {
        return icon;
    }
}
