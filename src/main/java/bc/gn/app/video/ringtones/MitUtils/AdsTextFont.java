/*
 * TextView that switches to a font bundled in the app's assets whenever it is built with XML
 * attributes, as in layout inflation. Each constructor first calls the matching superclass
 * constructor, so attribute styling is applied before the typeface set here replaces it.
 */
package bc.gn.app.video.ringtones.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import bc.gn.app.video.ringtones.R;

public class AdsTextFont extends AppCompatTextView {

    public AdsTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    public AdsTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public AdsTextFont(Context context) {
        super(context);
        applyTypeface(null);
    }

    /*
     * Applies the bundled font only when attributes are supplied,
     * i.e. when the view is inflated from XML.
     */
    private void applyTypeface(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MyMainTextView);

            Typeface face = Typeface.createFromAsset(getContext().getAssets(),
                    "Typo Quik Bold_Demo.otf");
            this.setTypeface(face);

            // The TypedArray must be recycled after its last use so it returns to the shared pool.
            styledAttrs.recycle();
        }
    }
}
