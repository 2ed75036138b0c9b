package app.fennovio.glitchcam.maker.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the spacing of a dimension resource around every grid cell.
 */
public class GridLayoutItemDecorator extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridLayoutItemDecorator(Context context, int dimenRes) {
        this.spacing = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
