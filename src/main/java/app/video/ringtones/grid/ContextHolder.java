/*
 * Holds one Context, passed to the constructor and kept in a private field.
 */
package app.video.ringtones.grid;

import android.content.Context;

public final class ContextHolder {

    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
