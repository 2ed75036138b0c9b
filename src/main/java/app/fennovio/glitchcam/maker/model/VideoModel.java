package app.fennovio.glitchcam.maker.model;

import androidx.annotation.Nullable;

/**
 * A video entry identified by its path, with a selection flag for multi-select.
 */
public class VideoModel {

    boolean isSelected;
    String videopath;

    public String getVideopath() {
        return videopath;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Equality uses the path only, so a list can remove an entry whatever its selection state.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof VideoModel)
            return ((VideoModel) obj).getVideopath().equals(this.getVideopath());
        return false;
    }
}
