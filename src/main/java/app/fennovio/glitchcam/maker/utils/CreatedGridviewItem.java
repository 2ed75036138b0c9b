package app.fennovio.glitchcam.maker.utils;

import android.net.Uri;

/**
 * A created video: its file path and the Uri its thumbnail is loaded from.
 */
public class CreatedGridviewItem {
    public String video_original_path;
    public Uri video_uri;
}
