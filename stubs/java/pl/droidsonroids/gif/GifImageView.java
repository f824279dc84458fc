// Stand-in for android-gif-drawable's GifImageView (its native decoder cannot load in the JVM host): an
// ImageView that shows GIF resources as GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int src = attrs != null ? attrs.getAttributeResourceValue(ANDROID_NS, "src", 0) : 0;
        if (src != 0) {
            setImageResource(src);
        }
    }

    /** A GifDrawable that is replaced stops playing. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        if (old instanceof GifDrawable && old != drawable) {
            ((GifDrawable) old).stop();
        }
        super.setImageDrawable(drawable);
    }

    /** A GIF resource becomes a GifDrawable (playing); anything else is shown as ImageView shows it. */
    @Override
    public void setImageResource(int resId) {
        GifDrawable gif = null;
        try {
            gif = new GifDrawable(getResources(), resId);
        } catch (Exception notGif) {
            // not a GIF resource
        }
        if (gif != null) {
            setImageDrawable(gif);
        } else {
            super.setImageResource(resId);
        }
    }
}
