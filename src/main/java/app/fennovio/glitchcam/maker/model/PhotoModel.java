/*
 * Holds one image path with a selection flag; equality is decided by the path alone.
 */
package app.fennovio.glitchcam.maker.model;

import androidx.annotation.Nullable;

public class PhotoModel {

    boolean isSelected;
    String photopath;

    public PhotoModel() {
        this(false);
    }

    public PhotoModel(boolean isSelected) {
        this.isSelected = isSelected;
    }
    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
    /**
     * isSelected is ignored, so removeAll and contains match models by path; a null path on the
     * other model throws NullPointerException.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof PhotoModel)
            return ((PhotoModel) obj).getPhotopath().equals(this.getPhotopath());
        return false;
    }
}
