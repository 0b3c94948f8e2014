/*
 * Holds a fixed integer index and a text label, both set by the constructor and read through
 * getters.
 */
package bc.gn.app.video.ringtones.util;

public final class Choice {

    private int index;
    private String label;

    public Choice(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public final int getIndex() {
        return index;
    }

    public final String getLabel() {
        return label;
    }
}
