package app.fennovio.glitchcam.maker.utils;

/**
 * The start and stop of the part of a video chosen for cutting, in milliseconds.
 */
public class Glitch_cam_VideoTimeModel {
    private int start;
    private int stop;

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}
