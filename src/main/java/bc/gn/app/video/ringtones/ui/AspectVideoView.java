/*
 * Makes a VideoView fill its available area at the video's aspect ratio. onMeasure enlarges the
 * limiting side past the space given and records negative offsets, and layout shifts the bounds by
 * those offsets to keep the view centered.
 */
package bc.gn.app.video.ringtones.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AspectVideoView extends VideoView
{
    private int offsetX;
    private int offsetY;

    public AspectVideoView(Context context)
    {
        super(context);
    }

    public AspectVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AspectVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int contentWidth = getDefaultSize(0, widthMeasureSpec);
        int contentHeight = getDefaultSize(0, heightMeasureSpec);

        offsetX = 0;
        offsetY = 0;

        // Width already fills the space, so the height is what falls short. For 1080x1920
        // available and 1080x608 measured, the width becomes 3410 and offsetX becomes -1165.
        if (width == contentWidth)
        {
            contentWidth = (int) (width / (float) height * contentHeight);
            setMeasuredDimension(contentWidth, contentHeight);
            offsetX = -(contentWidth - width) / 2;
            return;
        }

        // Otherwise the height fills the space. For example, 960x1920 in 1080x1920 grows to
        // 1080x2160 with offsetY -120.
        contentHeight = (int) (height / (float) width * contentWidth);
        setMeasuredDimension(contentWidth, contentHeight);
        offsetY = -(contentHeight - getDefaultSize(0, heightMeasureSpec)) / 2;
    }

    @Override
    public void layout(int l, int t, int r, int b)
    {
        super.layout(offsetX + l, offsetY + t, offsetX + r, offsetY + b);
    }
}
