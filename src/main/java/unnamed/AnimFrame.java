/*
 * Pairs an image with an integer duration as one animation frame, both public and mutable.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimFrame {

    public Image image;
    public int duration;

    public AnimFrame(Image image, int duration) {
        this.image = image;
        this.duration = duration;
    }
}
