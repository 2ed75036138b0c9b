package app.fennovio.glitchcam.maker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb range seek bar used by the video cut screen. Values are in milliseconds over
 * 0..max; the left and right thumbs select the slice, and an optional vertical mark shows
 * the current playing position.
 */
public class VideoSliceSeekBar extends View {

    /** Receives the thumb values whenever either of them changes. */
    public static interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    private static final int SELECT_NONE = 0;
    public static final int SELECT_LEFT = 1;
    private static final int SELECT_RIGHT = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbRadius;
    private float touchRadius;
    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    private int progressMinDiff;
    private int playingProgress = -1;
    private int selectedThumb = SELECT_NONE;
    private boolean sliceBlocked;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        touchRadius = 24 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(3 * density);
        rangePaint.setColor(Color.parseColor("#FF2E7E"));
        rangePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
        selectedThumbPaint.setColor(Color.parseColor("#FF2E7E"));
        playingPaint.setColor(Color.YELLOW);
        playingPaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setLeftProgress(int progress) {
        leftProgress = Math.max(0, Math.min(Math.min(progress, maxValue), rightProgress - progressMinDiff));
        onValuesChanged();
    }

    public void setRightProgress(int progress) {
        rightProgress = Math.min(maxValue, Math.max(Math.max(progress, 0), leftProgress + progressMinDiff));
        onValuesChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        playingProgress = -1;
        invalidate();
    }

    private void onValuesChanged() {
        invalidate();
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float startX() {
        return getPaddingLeft() + thumbRadius;
    }

    private float drawWidth() {
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - startX());
    }

    private float valueToX(int value) {
        return maxValue <= 0 ? startX() : startX() + drawWidth() * value / maxValue;
    }

    private int xToValue(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - startX()) / drawWidth()));
        return Math.round(fraction * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked || maxValue <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftDist = Math.abs(event.getX() - valueToX(leftProgress));
                float rightDist = Math.abs(event.getX() - valueToX(rightProgress));
                if (leftDist <= rightDist && leftDist <= touchRadius) {
                    selectedThumb = SELECT_LEFT;
                } else if (rightDist <= touchRadius) {
                    selectedThumb = SELECT_RIGHT;
                } else {
                    selectedThumb = SELECT_NONE;
                }
                invalidate();
                return selectedThumb != SELECT_NONE;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_LEFT) {
                    setLeftProgress(xToValue(event.getX()));
                } else if (selectedThumb == SELECT_RIGHT) {
                    setRightProgress(xToValue(event.getX()));
                }
                return selectedThumb != SELECT_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = selectedThumb != SELECT_NONE;
                selectedThumb = SELECT_NONE;
                invalidate();
                return handled;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = valueToX(leftProgress);
        float right = valueToX(rightProgress);
        canvas.drawLine(startX(), cy, startX() + drawWidth(), cy, trackPaint);
        canvas.drawLine(left, cy, right, cy, rangePaint);
        if (playingProgress >= 0 && maxValue > 0) {
            float px = valueToX(Math.min(playingProgress, maxValue));
            canvas.drawLine(px, cy - 2 * thumbRadius, px, cy + 2 * thumbRadius, playingPaint);
        }
        canvas.drawCircle(left, cy, thumbRadius, selectedThumb == SELECT_LEFT ? selectedThumbPaint : thumbPaint);
        canvas.drawCircle(right, cy, thumbRadius, selectedThumb == SELECT_RIGHT ? selectedThumbPaint : thumbPaint);
    }
}
