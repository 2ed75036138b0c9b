/*
 * Stand-in for GiraffePlayer (a video player, not rebuilt): plays a file with
 * android.media.MediaPlayer onto a SurfaceView that it puts into the activity's view with the id
 * "video_box", and starts playing as soon as the file is prepared.
 */
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Duration and position read 0 before the file is prepared, and start, pause and seek do nothing
 * then. Errors from the player or from opening the file all reach the error listener through the
 * main-thread handler. The prepared listener gets an empty IMediaPlayer, not the player that is
 * playing.
 */
public class GiraffePlayer {
    public interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final ViewGroup parentView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;

    public GiraffePlayer(Activity activity) {
        parentView = activity.findViewById(activity.getResources().getIdentifier("video_box", "id", activity.getPackageName()));
        SurfaceView surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediaPlayer.setDisplay(null);
            }
        });
        parentView.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mediaPlayer.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared(new IMediaPlayer() {
                    });
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(what, extra);
                return true;
            }
        });
    }

    /** The stand-in has no controls of its own, so there is nothing to hide. */
    public void hideAll() {
    }

    public void play(String path) {
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void reportError(final int what, final int extra) {
        // Posted, so a listener set right after play() still hears of a file that can't be opened.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(what, extra);
                }
            }
        });
    }

    public void onPrepared(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void onComplete(final Runnable runnable) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                runnable.run();
            }
        });
    }

    public void onError(OnErrorListener listener) {
        errorListener = listener;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * The showControls flag is ignored here, whereas the library's player shows its control panel
     * when the flag is set.
     */
    public void seekTo(int msec, boolean showControls) {
        seekTo(msec);
    }

    /** Frees the player when its screen is destroyed; it plays nothing after this. */
    public void onDestroy() {
        prepared = false;
        mediaPlayer.release();
    }
}
