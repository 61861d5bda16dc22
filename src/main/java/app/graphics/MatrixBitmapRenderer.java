/*
 * Turns a ZXing BitMatrix into an ARGB_8888 Bitmap, coloring set cells with the foreground and
 * unset cells with the background of a BitmapColors.
 */
package app.graphics;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

public class MatrixBitmapRenderer {
    public static Bitmap renderBitmap(BitMatrix matrix, BitmapColors bitmapColors) {
        int foregroundColor = bitmapColors.foregroundColor;
        int backgroundColor = bitmapColors.backgroundColor;
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        int offset;

        for (int y = 0; y < height; ++y) {
            // Row-major layout: row y starts at y * width, so with width 21 cell (3, 2) lands at
            // index 45.
            offset = y * width;
            for (int x = 0; x < width; ++x) {
                pixels[offset + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
