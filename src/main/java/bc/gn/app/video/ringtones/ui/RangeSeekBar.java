/*
 * Draws a horizontal trim track with two draggable handles and an optional playhead, and reports
 * the selected range in value units. Handle positions are kept in pixels and turned into values
 * only in clampAndNotify; valueToX converts the other way for the setters and the playhead.
 * Geometry depends on the view size, so it is computed in onWindowFocusChanged, and touches,
 * setters and drawing all read those cached fields.
 */
package bc.gn.app.video.ringtones.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import bc.gn.app.video.ringtones.R;

public class RangeSeekBar extends ImageView
{
    /**
     * Upper end of the value range; valueToX maps 0 to maxValue onto the track between the two
     * paddings.
     */
    private int maxValue = 100;
    private OnRangeChangeListener listener;
    private int barTop;

    private int progressWidth;
    private int trimTop;
    private int playheadY;

    /**
     * Required value distance between the handles, consulted only by the setters' guards.
     */
    private int minGap = 15;
    /**
     * Horizontal inset in pixels at both ends; the track runs from padding to the width minus
     * padding.
     */
    private int padding;

    /**
     * Half the bar's thickness: the bar spans barHeight above and below the vertical center.
     */
    private int barHeight;

    /**
     * Last values sent to the listener; they are updated only in clampAndNotify, and only while a
     * listener is set.
     */
    private int leftValue;
    private int rightValue;

    private int trimHalfWidth;
    private int playheadHalfWidth;

    private int activeColor;
    private int inactiveColor;

    private int barBottom;

    private boolean showPlayhead;
    private boolean hideThumbs;

    private Bitmap playheadBitmap;
    private Bitmap trimBitmap;
    private Bitmap rightTrimBitmap;

    private Paint barPaint;
    private Paint trimPaint;

    /**
     * Handle positions in pixels; 0 means a handle has not been placed yet.
     */
    private int leftX;
    private int rightX;
    private int playheadX;

    /**
     * 0 means no handle is held, 1 the left handle, 2 the right one.
     */
    private int pressedThumb;

    // Construct view programmatically.
    public RangeSeekBar(Context context)
    {
        // All three constructors load the same colors, bitmaps and padding; nothing here depends
        // on the view's size.
        super(context);
        this.barPaint = new Paint();
        this.trimPaint = new Paint();
        this.inactiveColor = getResources().getColor(R.color.colorGrey);
        this.barHeight = 6;

        this.minGap = 15;

        activeColor = getResources().getColor(R.color.colorPrimary);
        playheadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
        padding = getResources().getDimensionPixelOffset(R.dimen.margin_5);

        trimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_trim);
        rightTrimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_trim);
    }

    // Construct view from XML
    public RangeSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.barPaint = new Paint();
        this.trimPaint = new Paint();
        this.inactiveColor = getResources().getColor(R.color.colorGrey);
        this.barHeight = 6;

        this.minGap = 15;

        activeColor = getResources().getColor(R.color.colorPrimary);
        playheadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
        padding = getResources().getDimensionPixelOffset(R.dimen.margin_5);

        trimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_trim);
        rightTrimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_trim);
    }

    // Construct view from XML
    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.barPaint = new Paint();
        this.trimPaint = new Paint();
        this.inactiveColor = getResources().getColor(R.color.colorGrey);
        this.barHeight = 6;

        this.minGap = 15;

        activeColor = getResources().getColor(R.color.colorPrimary);
        playheadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
        padding = getResources().getDimensionPixelOffset(R.dimen.margin_5);

        trimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_trim);
        rightTrimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_trim);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!isInEditMode())
        {
            // The values computed below still use the current getHeight(), not the raised layout
            // height.
            if (trimBitmap.getHeight() > getHeight()) getLayoutParams().height = trimBitmap.getHeight();

            trimTop = getHeight() / 2 - trimBitmap.getHeight() / 2;
            playheadY = getHeight() / 2 - playheadBitmap.getHeight() / 2;

            trimHalfWidth = trimBitmap.getWidth() / 2;
            playheadHalfWidth = playheadBitmap.getWidth() / 2;

            // Handles are placed at the track ends only while unplaced, so later focus changes
            // keep the user's selection.
            if (leftX == 0 || rightX == 0)
            {
                leftX = padding;
                rightX = getWidth() - padding;
            }

            progressWidth = valueToX(minGap) - padding * 2;
            barTop = getHeight() / 2 - barHeight;
            barBottom = getHeight() / 2 + barHeight;
            invalidate();
        }
    }

    public final void setOnRangeChangeListener(OnRangeChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        barPaint.setColor(inactiveColor);
        // Grey covers the track outside the selection, and the primary color covers the part
        // between the handles.
        canvas.drawRect(new Rect(padding, barTop, leftX, barBottom), barPaint);
        canvas.drawRect(new Rect(rightX, barTop, getWidth() - padding, barBottom), barPaint);

        barPaint.setColor(activeColor);
        canvas.drawRect(new Rect(leftX, barTop, rightX, barBottom), barPaint);

        if (!hideThumbs)
        {
            // Each handle bitmap is centered on its x position and drawn 30 px below the centered
            // top.
            canvas.drawBitmap(trimBitmap, leftX - trimHalfWidth, trimTop + 30, trimPaint);
            canvas.drawBitmap(rightTrimBitmap, rightX - trimHalfWidth, trimTop + 30, trimPaint);
        }

        if (showPlayhead) canvas.drawBitmap(playheadBitmap, playheadX - playheadHalfWidth, playheadY, trimPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!hideThumbs)
        {
            int touchX = (int) event.getX();
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // A touch on or left of the left handle grabs it, and one on or right of the
                    // right handle grabs that one. Between them, the split sits trimHalfWidth left
                    // of the midpoint: with leftX 100, rightX 500 and half width 20, x 280
                    // compares 200 to 200 and picks left, while x 290 picks right.
                    if (touchX >= leftX - trimHalfWidth && touchX <= leftX + trimHalfWidth || touchX < leftX - trimHalfWidth) pressedThumb = 1;
                    else if (touchX >= rightX - trimHalfWidth && touchX <= rightX + trimHalfWidth || touchX > rightX + trimHalfWidth) pressedThumb = 2;
                    else pressedThumb = touchX - leftX + trimHalfWidth > rightX - trimHalfWidth - touchX ? 2 : 1;
                    break;
                case MotionEvent.ACTION_UP:
                    pressedThumb = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging a handle into the other's area clears the grab. With no grab, the
                    // last branch moves the left handle to the touch for the rest of the gesture.
                    if ((touchX <= leftX + trimHalfWidth && pressedThumb == 2) || (touchX >= rightX - trimHalfWidth && pressedThumb == 1)) pressedThumb = 0;
                    if (pressedThumb == 1) leftX = touchX;
                    else if (pressedThumb == 2) rightX = touchX;
                    else leftX = touchX;
                    break;
            }
            // Runs after down, move and up alike, so the listener hears every event.
            clampAndNotify();
        }
        // Consumes every touch, even while the thumbs are hidden.
        return true;
    }

    private void clampAndNotify()
    {
        // Keeps both handles inside the track; this does not stop the left handle from passing the
        // right one.
        if (leftX < padding) leftX = padding;
        if (rightX < padding) rightX = padding;
        if (leftX > getWidth() - padding) leftX = getWidth() - padding;
        if (rightX > getWidth() - padding) rightX = getWidth() - padding;
        invalidate();

        if (listener != null)
        {
            // Integer math divides maxValue by 1000 first, so results are whole thousands. With
            // maxValue 60000, width 1010, padding 5 and leftX 505, this gives 60*500/1000*1000 =
            // 30000. Any maxValue below 1000 yields 0.
            leftValue = (maxValue / 1000) * (leftX - padding) / (getWidth() - 2 * padding) * 1000;
            rightValue = (maxValue / 1000) * (rightX - padding) / (getWidth() - 2 * padding) * 1000;
            listener.onRangeChanged(leftValue, rightValue);
        }
    }

    private int valueToX(int value)
    {
        // Inverse of the mapping in clampAndNotify: with width 1010, padding 5 and maxValue 60000,
        // value 30000 gives x 505.
        return (int) (((getWidth() - 2.0 * padding) / maxValue) * value) + padding;
    }

    public final int getPressedThumb()
    {
        return pressedThumb;
    }

    // Get the left slider value.
    public final int getLeftValue()
    {
        return leftValue;
    }

    // Reset the left slider to the start.
    public final void setLeftValue(int value)
    {
        // The argument is ignored: the left handle returns to value 0 when the last reported right
        // value exceeds minGap.
        if (rightValue - minGap > 0 ) leftX = valueToX(0);
        clampAndNotify();
    }

    // Get the right slider value.
    public final int getRightValue()
    {
        return rightValue;
    }

    // Set the right slider value.
    public final void setRightValue(int value)
    {
        // Moves only when the value lies more than minGap above the last reported left value, yet
        // clampAndNotify reports either way.
        if (value > leftValue + minGap) rightX = valueToX(value);
        clampAndNotify();
    }

    public final void showPlayheadAt(int value)
    {
        showPlayhead = true;
        // The playhead position is derived like the handle setters, but no listener is notified.
        playheadX = valueToX(value);
        invalidate();
    }

    public final void hidePlayhead()
    {
        showPlayhead = false;
        invalidate();
    }

    public final void showThumbs(boolean show)
    {
        // Hiding the thumbs also makes onTouchEvent ignore touches.
        hideThumbs = !show;
        invalidate();
    }

    /**
     * Affects only later conversions: the current handle pixels stay put and nothing is redrawn.
     */
    public final void setMaxValue(int max) { maxValue = max; }

    public final void disableMinGap(int min)
    {
        // The argument is ignored; with minGap at 0, setRightValue accepts any value above the
        // last left value.
        minGap = 0;
        progressWidth = valueToX(0);
    }

    // Interface for the listener that responds to slider updates.
    public interface OnRangeChangeListener
    {
        void onRangeChanged(int left, int right);
    }
}
