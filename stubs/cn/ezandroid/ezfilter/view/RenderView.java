/*
 * Stand-in for EZFilter's render view (a GL renderer, not rebuilt): shows the photo in an
 * ImageView, or plays the video in a looping VideoView, without the renders' effect.
 */
package cn.ezandroid.ezfilter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class RenderView extends FrameLayout {
    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        removeAllViews();
        addView(imageView);
    }

    public void show(Uri video) {
        VideoView videoView = new VideoView(getContext());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.setVideoURI(video);
        removeAllViews();
        addView(videoView);
        videoView.start();
    }
}
