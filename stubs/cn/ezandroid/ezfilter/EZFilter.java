/*
 * Stand-in for EZFilter's entry point (a GL renderer, not rebuilt): builds a RenderPipeline from
 * a photo or a video, its renders and the view that shows it.
 */
package cn.ezandroid.ezfilter;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.ezandroid.ezfilter.core.FilterRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;
import cn.ezandroid.ezfilter.view.RenderView;

import java.util.ArrayList;
import java.util.List;

public class EZFilter {
    public static Builder input(Bitmap bitmap) {
        return new Builder(bitmap, null);
    }

    public static Builder input(Uri video) {
        return new Builder(null, video);
    }

    public static class Builder {
        private final Bitmap mBitmap;
        private final Uri mVideo;
        private final List<FilterRender> mRenders = new ArrayList<>();

        Builder(Bitmap bitmap, Uri video) {
            mBitmap = bitmap;
            mVideo = video;
        }

        public Builder addFilter(FilterRender render) {
            mRenders.add(render);
            return this;
        }

        public RenderPipeline into(RenderView view) {
            return new RenderPipeline(mBitmap, mVideo, mRenders, view);
        }
    }
}
