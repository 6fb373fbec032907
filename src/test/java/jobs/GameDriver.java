package jobs;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the client as its user does: the stand-in server in this JVM on free loopback ports, the
 * MIDlet coreLG.MyMidlet in MicroEmulator's headless host, and keys and touches handed to the
 * canvas. MicroEmulator loads the MIDlet's classes through its own class loader, so the client's
 * state is read by reflection through that loader. One client per JVM (surefire forks per class).
 */
public final class GameDriver {

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static final int WIDTH = 176;
    public static final int HEIGHT = 220;
    private static GameDriver started;
    public final int gamePort;
    public final int httpPort;

    private GameDriver(int gamePort, int httpPort) {
        this.gamePort = gamePort;
        this.httpPort = httpPort;
    }

    /** Starts the stand-in server and the MIDlet once per JVM and waits for the server screen. */
    public static synchronized GameDriver start() throws Exception {
        if (started != null) {
            return started;
        }
        final int game = freePort();
        final int http = freePort();
        Thread stand = new Thread() {
            public void run() {
                try {
                    server.GameServer.main(new String[] {String.valueOf(game), String.valueOf(http)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        stand.setDaemon(true);
        stand.start();
        System.setProperty("java.awt.headless", "true");
        System.setProperty("serverlist.url", "http://127.0.0.1:" + http + "/srvip/");
        Thread host = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"coreLG.MyMidlet"});
            }
        };
        host.setDaemon(true);
        host.start();
        started = new GameDriver(game, http);
        started.waitFor("the server screen", new Condition() {
            public boolean holds() throws Exception {
                return started.screenIs("ServerSelectScreen");
            }
        }, 30000);
        return started;
    }

    private static int freePort() throws Exception {
        // the client keeps ports in a short, so the port must stay under 32768
        for (int p = 20000 + (int) (System.nanoTime() % 9000); ; p++) {
            try {
                ServerSocket s = new ServerSocket(p);
                s.close();
                return p;
            } catch (Exception busy) {
                // try the next one
            }
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The client's class of this name, as the MIDlet loaded it. */
    public Class clientClass(String name) throws Exception {
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    /** A static field of a client class, e.g. get("MainCanvas", "currentScreen"). */
    public Object get(String className, String field) throws Exception {
        Field f = clientClass(className).getField(field);
        return f.get(null);
    }

    public void set(String className, String field, Object value) throws Exception {
        clientClass(className).getField(field).set(null, value);
    }

    /** A field of an object, through a dotted path, e.g. field(panel, "selectedItem.count"). */
    public static Object field(Object target, String path) throws Exception {
        Object o = target;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (o == null) {
                return null;
            }
            if (o.getClass().isArray() && parts[i].equals("length")) {
                o = new Integer(Array.getLength(o));
                continue;
            }
            Field f = findField(o.getClass(), parts[i]);
            o = f.get(o);
        }
        return o;
    }

    private static Field findField(Class c, String name) throws Exception {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** Calls a public method of a client object or class (target may be a Class for statics). */
    public static Object call(Object target, String name, Object[] args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        Method[] ms = c.getMethods();
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                return ms[i].invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }

    public Object screen() throws Exception {
        return get("MainCanvas", "currentScreen");
    }

    public boolean screenIs(String simpleName) throws Exception {
        Object s = screen();
        return s != null && s.getClass().getName().endsWith("." + simpleName);
    }

    public Object overlay() throws Exception {
        return get("MainCanvas", "overlay");
    }

    public void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(120);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    /** Game key codes as MicroEmulator delivers them. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Types text as key presses, one character code each. */
    public void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    public void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Thread.sleep(120);
        display().pointerReleased(x, y);
        Thread.sleep(200);
    }

    /** Taps the middle of a MenuButton of the client. */
    public void tapButton(Object button) throws Exception {
        int x = ((Integer) field(button, "posX")).intValue();
        int y = ((Integer) field(button, "posY")).intValue();
        int w = ((Integer) field(button, "width")).intValue();
        int h = ((Integer) field(button, "height")).intValue();
        tap(x + w / 2, y + h / 2);
    }

    public void waitFor(String what, Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (NullPointerException notYet) {
                // the MIDlet or the object looked at is not there yet
            }
            Thread.sleep(100);
        }
        shot(new File("target/fail-" + what.replace(' ', '-') + ".png"));
        throw new AssertionError("timed out waiting for " + what);
    }

    public void waitForScreen(final String simpleName) throws Exception {
        waitFor(simpleName, new Condition() {
            public boolean holds() throws Exception {
                return screenIs(simpleName);
            }
        }, 20000);
    }

    /** What the canvas shows, as a PNG (the tests write one when a wait times out). */
    public void shot(File file) throws Exception {
        Image img = Image.createImage(WIDTH, HEIGHT);
        display().paint(img.getGraphics());
        int[] px = new int[WIDTH * HEIGHT];
        img.getRGB(px, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(WIDTH, HEIGHT, 1);
        bi.setRGB(0, 0, WIDTH, HEIGHT, px, 0, WIDTH);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(bi, "png", file);
    }

    /** From the server screen: new play as a guest, name the character, reach the main menu. */
    public void playAsGuest(String name) throws Exception {
        Object select = get("MainCanvas", "serverSelect");
        tapButton(Array.get(field(select, "menuItems"), 0));
        waitForScreen("ClothingMenu");
        type(name);
        Object menu = screen();
        tapButton(field(menu, "leftCommand"));
        waitForScreen("MainMenu");
    }
}
