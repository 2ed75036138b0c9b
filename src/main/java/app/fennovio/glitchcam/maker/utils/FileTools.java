package app.fennovio.glitchcam.maker.utils;

/**
 * Told by FileHandlers whether the file it was asked to delete was deleted.
 */
public interface FileTools {
    void isDeleted(Boolean isDeleted);
}
