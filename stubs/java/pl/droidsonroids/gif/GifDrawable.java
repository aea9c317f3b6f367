// Stand-in for android-gif-drawable's GifDrawable, whose decoder is native code that cannot load on
// the JVM: it shows the GIF's first frame through BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(null, firstFrame(filePath));
    }

    private static Bitmap firstFrame(String filePath) throws IOException {
        Bitmap bitmap = filePath == null ? null : BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Cannot read GIF " + filePath);
        }
        return bitmap;
    }
}
