// Stand-in for android-gif-drawable's GifImageView (the real AAR's native code does not load under Robolectric).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a GifDrawable set with setImageDrawable.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
