/*
 * Holds a gun's id, icon and type, and keeps a static list of guns that is searched linearly by
 * id. findGun returns the first matching gun or null, and hasGun reports whether any gun has the
 * id.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Gun {
    public short id;
    public Image icon;
    public byte type;
    public static int pendingImages;
    public static FriendList guns;

    static {
        guns = new FriendList("vBulls");
    }

    public Gun(short id, Image icon, byte type) {
        this.id = id;
        this.icon = icon;
        this.type = type;
    }

    public static Gun findGun(int id) {
        for (int i = 0; i < guns.size(); i++) {
            Gun gun = (Gun) guns.elementAt(i);
            if (gun.id == id) {
                return gun;
            }
        }
        return null;
    }

    public static boolean hasGun(int id) {
        for (int i = 0; i < guns.size(); i++) {
            Gun gun = (Gun) guns.elementAt(i);
            if (gun.id == id) {
                return true;
            }
        }
        return false;
    }
}
