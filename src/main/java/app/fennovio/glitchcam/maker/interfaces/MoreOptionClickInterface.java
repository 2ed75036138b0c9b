/*
 * Callbacks that report the list left after a video or image deletion, and that ask whether a
 * permission is granted.
 */
package app.fennovio.glitchcam.maker.interfaces;

import app.fennovio.glitchcam.maker.model.PhotoModel;
import app.fennovio.glitchcam.maker.model.VideoModel;

import java.util.ArrayList;

public interface MoreOptionClickInterface
{
    void Videodeleted(ArrayList<VideoModel> myList);

    void Imagedeleted(ArrayList<PhotoModel> list);

    boolean onCheckPermission(String tag);
}
