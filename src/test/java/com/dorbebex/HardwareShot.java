/*
 * Renders one frame through an ImageReader's surface and copies it into an ARGB_8888 bitmap.
 */
package com.dorbebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import java.util.function.Consumer;

/** Test helper: runs a draw call on a hardware canvas (RuntimeShader needs one) and reads the pixels back. */
public final class HardwareShot {
    private HardwareShot() {
    }

    public static Bitmap draw(int width, int height, Consumer<Canvas> draw) {
        // One buffer is enough, because a single frame is posted and acquired; try-with-resources
        // closes the reader after the copy.
        try (ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1)) {
            Surface surface = reader.getSurface();
            Canvas canvas = surface.lockHardwareCanvas();
            draw.accept(canvas);
            // Posting queues the frame, so acquireNextImage below finds it.
            surface.unlockCanvasAndPost(canvas);
            Image image = reader.acquireNextImage();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Copies plane 0's bytes in order; both formats use four bytes per pixel.
            bitmap.copyPixelsFromBuffer(image.getPlanes()[0].getBuffer());
            image.close();
            surface.release();
            return bitmap;
        }
    }
}
