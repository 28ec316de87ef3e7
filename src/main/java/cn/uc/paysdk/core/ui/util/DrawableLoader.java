/*
 * Reads an image from the app's assets, optionally rescales it, and wraps it as a drawable,
 * returning null on any read or decode failure.
 */
package cn.uc.paysdk.core.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.uc.paysdk.lib.logger.Logs;

import java.io.IOException;
import java.io.InputStream;

public class DrawableLoader {
    /** 从assets加载图片，scale大于0时按比例缩放 */
    public static Drawable load(Context context, String name, float scale) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode, so a non-image asset yields
            // null rather than an exception.
            if (bitmap == null) {
                return null;
            }
            if (scale > 0) {
                // Each side is multiplied and rounded, e.g. 100x60 at scale 1.5 becomes 150x90. A
                // scale small enough to round a side to 0 makes createScaledBitmap throw.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            // A missing asset lands here. Only IOException is caught, so other runtime errors
            // reach the caller.
            Logs.w("DrawableLoader", "load " + name + " failed: " + e.getMessage());
            return null;
        } finally {
            // The stream is closed on every path, including the early null return; a failure while
            // closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
