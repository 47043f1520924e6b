/*
 * Snapshots come from a file and ignore imageType; getControl takes only the short name, whereas
 * MMAPI also accepts the fully qualified one.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

/**
 * Stand-in for the phone's camera, a device: its picture is the file named by the system
 * property camera.picture, and it shows no live video.
 */
class CameraPlayer extends BasicPlayer implements VideoControl {

    public void close() {
        setState(CLOSED);
    }

    public String getContentType() {
        return "video";
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String controlType) {
        return "VideoControl".equals(controlType) ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayFullScreen(boolean fullScreenMode) {
    }

    public void setVisible(boolean visible) {
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        String picture = System.getProperty("camera.picture");
        if (picture == null) {
            throw new MediaException("camera.picture is not set");
        }
        try {
            return Files.readAllBytes(new File(picture).toPath());
        } catch (IOException ex) {
            throw new MediaException(ex.toString());
        }
    }
}
