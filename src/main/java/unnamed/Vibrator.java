/*
 * Vibrates the device for the given milliseconds through the MIDP Display, only while
 * vibrateEnabled is set.
 */
package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Display;

public final class Vibrator {

    public static boolean vibrateEnabled;

    public static void vibrate(int duration) {
        if (Vibrator.vibrateEnabled) {
            Display.getDisplay(MyMidlet.instance).vibrate(duration);
        }
    }

}
