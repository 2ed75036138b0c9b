/*
 * Stand-in for EZFilter's RenderPipeline (a GL renderer, not rebuilt): the input, its renders and
 * the view that shows it. Frames pass through the renders unchanged.
 */
package cn.ezandroid.ezfilter.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.ezandroid.ezfilter.view.RenderView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RenderPipeline {
    private final Bitmap mBitmap;
    private final Uri mVideo;
    private final RenderView mView;
    private final List<FilterRender> mRenders = new ArrayList<>();

    public RenderPipeline(Bitmap bitmap, Uri video, List<FilterRender> renders, RenderView view) {
        mBitmap = bitmap;
        mVideo = video;
        mView = view;
        mRenders.addAll(renders);
        if (bitmap != null) {
            view.show(bitmap);
        } else {
            view.show(video);
        }
        drawFrame();
    }

    public void addFilterRender(FilterRender render) {
        mRenders.add(render);
        drawFrame();
    }

    public void removeFilterRender(FilterRender render) {
        mRenders.remove(render);
    }

    private void drawFrame() {
        for (FilterRender render : mRenders) {
            render.drawFrame();
        }
    }

    /** The photo input as the renders give it. */
    public Bitmap output() {
        drawFrame();
        return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Writes the video input, as the renders give it, to the file at path; true on success. */
    public boolean output(String path) {
        Context context = mView.getContext();
        drawFrame();
        try (InputStream in = context.getContentResolver().openInputStream(mVideo);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
