// Stand-in for uCrop's crop screen (com.yalantis:ucrop): the library is not served here. It shows
// nothing and crops at once: centre cut to the aspect ratio, scaled into the max size.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int SCALE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
            Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            Bitmap bitmap;
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            Bitmap result = crop(bitmap, in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            String format = in.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
            // A file Uri is written directly, as ContentResolver would, without a descriptor.
            try (OutputStream stream = ContentResolver.SCHEME_FILE.equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                if (!result.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                        in.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), stream)) {
                    throw new IOException("cannot write " + output);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /**
     * Cuts the largest centred part with aspect x:y (none when not positive), then scales it down to
     * fit maxWidth x maxHeight (unbounded when not positive).
     */
    private static Bitmap crop(Bitmap bitmap, float x, float y, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (x > 0 && y > 0) {
            if (w * y > h * x) {
                w = Math.max(1, Math.round(h * x / y));
            } else {
                h = Math.max(1, Math.round(w * y / x));
            }
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(scale, Math.min((float) maxWidth / w, (float) maxHeight / h));
        }
        if (scale >= 1f) {
            return cut;
        }
        return Bitmap.createScaledBitmap(cut, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
