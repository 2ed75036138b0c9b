/*
 * Stand-in for the image cropper library's CropImageView (not served by any
 * registry): a small working cropper view. It loads an image from a Uri on a
 * background thread, shows it fit-center with a draggable crop rectangle,
 * rotates it in 90-degree steps and returns the cropped bitmap.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Keeps the crop rectangle in bitmap pixels and maps both drawing and touches through one
 * fit-center scale and centring offset. A touch within 24dp of an edge drags that edge, and a
 * touch inside the rectangle moves it whole. The rectangle stays inside the bitmap and is at least
 * 8 pixels, or the image size if smaller, on each side. Setting any bitmap, including by rotation,
 * resets the crop to the full image.
 */
public class CropImageView extends View {

    public enum CropShape { RECTANGLE }

    private static final String TAG = "CropImageView";
    private static final int MIN_SIZE = 8; // minimum crop size in bitmap pixels

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private Bitmap bitmap;
    private final Rect crop = new Rect();      // crop rectangle in bitmap coordinates
    private final Rect startCrop = new Rect(); // crop rectangle when the drag started
    private float startX, startY;              // drag start in bitmap coordinates
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragMove;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /**
     * Decodes the whole image at full size without applying EXIF orientation, and only logs a
     * failure. The library instead samples large images down, rotates them by their EXIF data and
     * reports the outcome to its completion listener.
     */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    final Bitmap decoded = BitmapFactory.decodeStream(in);
                    if (decoded == null) {
                        Log.e(TAG, "Could not decode image: " + uri);
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setBitmap(decoded);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Failed to load image: " + uri, e);
                }
            }
        }).start();
    }

    /**
     * The library's shape enum also has an oval, and this call switches the overlay to that shape;
     * in this stub there is only a rectangle and the argument is ignored.
     */
    public void setCropShape(CropShape shape) {
        // Only RECTANGLE exists; nothing to configure.
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Bitmap rotated = bitmap;
        for (int turns = ((degrees / 90) % 4 + 4) % 4; turns > 0; turns--) {
            rotated = rotateClockwise(rotated);
        }
        setBitmap(rotated);
    }

    // A quarter turn clockwise, pixel by pixel.
    private static Bitmap rotateClockwise(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[x * h + (h - 1 - y)] = in[y * w + x];
            }
        }
        return Bitmap.createBitmap(out, h, w, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    private void setBitmap(Bitmap b) {
        bitmap = b;
        crop.set(0, 0, b.getWidth(), b.getHeight());
        invalidate();
    }

    // Fit-center scale of the bitmap inside the view.
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        float s = scale();
        float ox = (getWidth() - bitmap.getWidth() * s) / 2f;
        float oy = (getHeight() - bitmap.getHeight() * s) / 2f;
        canvas.save();
        canvas.translate(ox, oy);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();

        float il = ox, it = oy, ir = ox + bitmap.getWidth() * s, ib = oy + bitmap.getHeight() * s;
        float l = ox + crop.left * s, t = oy + crop.top * s;
        float r = ox + crop.right * s, b = oy + crop.bottom * s;
        canvas.drawRect(il, it, ir, t, dimPaint);  // above
        canvas.drawRect(il, b, ir, ib, dimPaint);  // below
        canvas.drawRect(il, t, l, b, dimPaint);    // left
        canvas.drawRect(r, t, ir, b, dimPaint);    // right
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float s = scale();
        float bx = (event.getX() - (getWidth() - bitmap.getWidth() * s) / 2f) / s;
        float by = (event.getY() - (getHeight() - bitmap.getHeight() * s) / 2f) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float tol = 24 * density / s;
                boolean inX = bx > crop.left - tol && bx < crop.right + tol;
                boolean inY = by > crop.top - tol && by < crop.bottom + tol;
                dragLeft = inY && Math.abs(bx - crop.left) < tol && Math.abs(bx - crop.left) <= Math.abs(bx - crop.right);
                dragRight = inY && !dragLeft && Math.abs(bx - crop.right) < tol;
                dragTop = inX && Math.abs(by - crop.top) < tol && Math.abs(by - crop.top) <= Math.abs(by - crop.bottom);
                dragBottom = inX && !dragTop && Math.abs(by - crop.bottom) < tol;
                dragMove = !(dragLeft || dragRight || dragTop || dragBottom) && crop.contains((int) bx, (int) by);
                if (!(dragLeft || dragRight || dragTop || dragBottom || dragMove)) return false;
                startX = bx;
                startY = by;
                startCrop.set(crop);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(bx - startX), dy = Math.round(by - startY);
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int minW = Math.min(MIN_SIZE, w), minH = Math.min(MIN_SIZE, h);
                if (dragMove) {
                    dx = clamp(dx, -startCrop.left, w - startCrop.right);
                    dy = clamp(dy, -startCrop.top, h - startCrop.bottom);
                    crop.set(startCrop);
                    crop.offset(dx, dy);
                } else {
                    if (dragLeft) crop.left = clamp(startCrop.left + dx, 0, crop.right - minW);
                    if (dragRight) crop.right = clamp(startCrop.right + dx, crop.left + minW, w);
                    if (dragTop) crop.top = clamp(startCrop.top + dy, 0, crop.bottom - minH);
                    if (dragBottom) crop.bottom = clamp(startCrop.bottom + dy, crop.top + minH, h);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragLeft = dragTop = dragRight = dragBottom = dragMove = false;
                return true;
            default:
                return true;
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
