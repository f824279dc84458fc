// Stand-in for android-gif-drawable's GifDrawable (its native decoder cannot load in the JVM host): shows the GIF
// through Android's own decoding and reports each loop's end after the GIF's duration, on the main looper.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable, Drawable.Callback {
    private final Drawable image;
    private final long duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable loopEnd = this::onLoopEnd;
    private int loopCount;
    private int loopsDone;
    private boolean playing;

    /** Decodes a GIF resource and starts playing, as the GIF's own loop count says. */
    public GifDrawable(Resources res, int id) throws IOException {
        byte[] bytes;
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            bytes = out.toByteArray();
        }
        int[] info = readGif(bytes);
        duration = info[0];
        loopCount = info[1];
        image = decode(res, id, bytes);
        image.setCallback(this);
        setLoopCount(loopCount);
        start();
    }

    private static Drawable decode(Resources res, int id, byte[] bytes) throws IOException {
        try {
            return ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id));
        } catch (Exception | LinkageError e) {
            // When ImageDecoder cannot decode the resource, or is missing on the device, only the
            // first frame is shown as a still bitmap, yet loop ends are still reported on the
            // timer; the library's own GifDrawable animates every frame with its native decoder.
            android.graphics.Bitmap first = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (first == null) throw new IOException("cannot decode GIF");
            return new BitmapDrawable(res, first);
        }
    }

    /** Returns {duration of one loop in ms, loop count (0 = forever)}; throws if the data is no GIF. */
    private static int[] readGif(byte[] b) throws IOException {
        if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') throw new IOException("not a GIF");
        int p = 13;
        if ((b[10] & 0x80) != 0) p += 3 << ((b[10] & 7) + 1);
        int duration = 0;
        int loops = 1;
        while (p < b.length) {
            int block = b[p++] & 0xff;
            if (block == 0x21 && p < b.length) {
                int label = b[p++] & 0xff;
                if (label == 0xF9 && p + 5 < b.length) {
                    int delay = (b[p + 2] & 0xff) | (b[p + 3] & 0xff) << 8;
                    duration += (delay < 2 ? 10 : delay) * 10;
                } else if (label == 0xFF && p + 16 < b.length
                        && new String(b, p + 1, 11, StandardCharsets.US_ASCII).equals("NETSCAPE2.0")) {
                    loops = (b[p + 14] & 0xff) | (b[p + 15] & 0xff) << 8;
                }
                p = skipSubBlocks(b, p);
            } else if (block == 0x2C && p + 9 < b.length) {
                int packed = b[p + 8] & 0xff;
                p += 9;
                if ((packed & 0x80) != 0) p += 3 << ((packed & 7) + 1);
                p = skipSubBlocks(b, p + 1);
            } else {
                break;
            }
        }
        return new int[]{Math.max(duration, 100), loops};
    }

    private static int skipSubBlocks(byte[] b, int p) {
        while (p < b.length) {
            int size = b[p++] & 0xff;
            if (size == 0) break;
            p += size;
        }
        return p;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        if (image instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) image).setRepeatCount(
                    loopCount == 0 ? AnimatedImageDrawable.REPEAT_INFINITE : loopCount - 1);
        }
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        if (playing) return;
        playing = true;
        if (image instanceof AnimatedImageDrawable) ((AnimatedImageDrawable) image).start();
        handler.postDelayed(loopEnd, duration);
    }

    @Override
    public void stop() {
        playing = false;
        handler.removeCallbacks(loopEnd);
        if (image instanceof AnimatedImageDrawable) ((AnimatedImageDrawable) image).stop();
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Back to the first loop, not playing; start() plays it again. */
    public void reset() {
        stop();
        loopsDone = 0;
    }

    private void onLoopEnd() {
        int finished = loopsDone++;
        if (loopCount != 0 && loopsDone >= loopCount) {
            stop();
        } else {
            handler.postDelayed(loopEnd, duration);
        }
        for (AnimationListener listener : listeners) {
            listener.onAnimationCompleted(finished);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        image.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        image.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return image.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return image.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        image.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        image.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
