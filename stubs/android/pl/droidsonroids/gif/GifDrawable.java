// Stand-in for android-gif-drawable's GifDrawable (the real AAR's native code does not load under Robolectric).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.DrawableWrapper;

import java.io.IOException;

/**
 * A GIF resource decoded by ImageDecoder; it starts animating at once, like the library's.
 */
public class GifDrawable extends DrawableWrapper {

    public GifDrawable(Resources res, int id) throws IOException {
        super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id)));
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
