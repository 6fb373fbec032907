package jobs;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Image;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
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
    /** A test of this JVM failed: the next one starts from a fresh login. */
    private static boolean broken;
    public final int gamePort;
    public final int httpPort;

    private GameDriver(int gamePort, int httpPort) {
        this.gamePort = gamePort;
        this.httpPort = httpPort;
    }

    /** Starts the stand-in server and the MIDlet once per JVM and waits for the server screen. */
    public static synchronized GameDriver start() throws Exception {
        // Later calls return the same driver and client, whatever state the earlier tests left.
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
        // Daemon threads, so the JVM can exit when the tests end.
        stand.setDaemon(true);
        stand.start();
        // Set before the host thread starts, so AWT reads it before first use.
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
        }, 90000);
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

    /**
     * The host, for a key or pointer event, once the game loop sleeps between frames: a frame
     * reads the input and clears it at its end, so an event that the host hands on while a frame
     * runs can be cleared unread.
     */
    private DisplayAccess input() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!loopAsleep() && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        return display();
    }

    private Thread loop;

    /** True while the game loop thread sleeps in its run, or once there is none. */
    private boolean loopAsleep() {
        // The loop thread is looked up again whenever the remembered one is gone, since a restart
        // can run the loop on a new thread.
        if (loop == null || !loop.isAlive()) {
            loop = null;
            java.util.Iterator it = Thread.getAllStackTraces().entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry e = (java.util.Map.Entry) it.next();
                StackTraceElement[] st = (StackTraceElement[]) e.getValue();
                for (int i = 0; i < st.length; i++) {
                    if (st[i].getClassName().equals("unnamed.GameLoopCanvas") && st[i].getMethodName().equals("run")) {
                        loop = (Thread) e.getKey();
                    }
                }
            }
            // With no loop thread found, input goes through at once.
            if (loop == null) {
                return true;
            }
        }
        StackTraceElement[] st = loop.getStackTrace();
        // A trace under two frames counts as asleep. Otherwise the loop is between frames only
        // when its top frame is a sleep called straight from GameLoopCanvas.
        return st.length < 2 || st[0].getMethodName().startsWith("sleep") && st[1].getClassName().equals("unnamed.GameLoopCanvas");
    }

    /** The client's class of this name, as the MIDlet loaded it. */
    public Class clientClass(String name) throws Exception {
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // A name without a dot is taken from the package unnamed: "MainCanvas" becomes
        // "unnamed.MainCanvas", "coreLG.MyMidlet" stays as it is.
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    /** A static field of a client class, e.g. get("MainCanvas", "currentScreen"). */
    public Object get(String className, String field) throws Exception {
        // Only public fields are found here, and get(null) needs the field to be static.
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
            // A null partway along the path gives null rather than an exception.
            if (o == null) {
                return null;
            }
            // Arrays have no reflective field "length", so it is read with Array.getLength.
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
        // Walks up the superclasses, so fields inherited from a superclass of the client are found
        // too, private ones included.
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
            // The first public method with this name and argument count wins; the order of
            // getMethods is unspecified, so overloads of the same count are not told apart.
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
        // The check matches the class's simple name in any package.
        return s != null && s.getClass().getName().endsWith("." + simpleName);
    }

    public Object overlay() throws Exception {
        return get("MainCanvas", "overlay");
    }

    /** Presses a key and lets the client see it for whole frames before it is let go. */
    public void key(int code) throws Exception {
        press(code);
        // Two whole frames, so the loop reads the key as held before it is released.
        frames(2);
        release(code);
    }

    /** Presses a key and returns once the MIDlet has it (it is held till release). */
    public void press(int code) throws Exception {
        // input() waits for the loop's sleep; delivered() then waits until the event thread has
        // passed the key on.
        input().keyPressed(code);
        delivered();
    }

    public void release(int code) throws Exception {
        input().keyReleased(code);
        settle();
    }

    /** Holds a key down for a number of the client's frames, however long they take. */
    public void hold(int code, int frames) throws Exception {
        press(code);
        frames(frames);
        release(code);
    }

    /**
     * Waits until the host has handed the MIDlet every event sent so far and the game loop has
     * then run two whole frames, so that the loop, which reads input once a frame, has seen them.
     */
    public void settle() throws Exception {
        delivered();
        frames(2);
    }

    /** Waits until the host's event thread, where key and pointer events queue, has handed on those sent so far. */
    private void delivered() throws Exception {
        final boolean[] ran = new boolean[1];
        // callSerially runs after the events already queued, so its run marks that those events
        // are handed on.
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            }
        });
        long end = System.currentTimeMillis() + 30000;
        synchronized (ran) {
            while (!ran[0] && System.currentTimeMillis() < end) {
                // Waking every 100 ms caps the wait even if the notify comes before the wait
                // starts.
                ran.wait(100);
            }
        }
        if (!ran[0]) {
            throw new AssertionError("the host's event thread did not come round in 30 s");
        }
    }

    /** Waits until the game loop has run this many more frames (not at all once it has stopped). */
    public void frames(int n) throws Exception {
        Field counter = clientClass("MainCanvas").getField("frameCounter");
        Field running = clientClass("GameLoopCanvas").getField("running");
        int start = counter.getInt(null);
        long end = System.currentTimeMillis() + 30000;
        // Stops early once the loop stops running, or when the counter drops below its start (it
        // was reset, as by a restart), so a wait never outlasts the loop it counts.
        while (running.getBoolean(null) && counter.getInt(null) - start < n && counter.getInt(null) >= start) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game loop ran no frame in 30 s");
            }
            Thread.sleep(5);
        }
    }

    /** Game key codes as MicroEmulator delivers them. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Types text as key presses, one character code each. */
    public void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            // Each char is passed on as its own character code.
            key(text.charAt(i));
        }
    }

    /** Types once a text dialog is open: a tap or strip entry may open it a few frames later. */
    public void typeInDialog(String text) throws Exception {
        waitFor("the text dialog", new Condition() {
            public boolean holds() throws Exception {
                return overlay() != null && overlay().getClass().getName().endsWith(".TextInputDialog");
            }
        }, 0);
        type(text);
    }

    public void tap(int x, int y) throws Exception {
        input().pointerPressed(x, y);
        settle();
        input().pointerReleased(x, y);
        settle();
    }

    /** A finger pressed at y0 and moved to y1, 8 pixels a frame, before it lifts. */
    public void drag(int x, int y0, int y1) throws Exception {
        input().pointerPressed(x, y0);
        settle();
        // The step is clamped to ±8 pixels, so y lands exactly on y1: from 100 to 75 it drags at
        // 100, 92, 84 and 76, and the last drag below is at 75. With y0 equal to y1 there is no
        // step.
        for (int y = y0; y != y1; y += Math.max(-8, Math.min(8, y1 - y))) {
            input().pointerDragged(x, y);
            frames(1);
        }
        input().pointerDragged(x, y1);
        settle();
        input().pointerReleased(x, y1);
        settle();
    }

    /** Taps the middle of a MenuButton of the client. */
    public void tapButton(Object button) throws Exception {
        int x = ((Integer) field(button, "posX")).intValue();
        int y = ((Integer) field(button, "posY")).intValue();
        int w = ((Integer) field(button, "width")).intValue();
        int h = ((Integer) field(button, "height")).intValue();
        // The centre in whole pixels: posX 10 and width 41 give x 30.
        tap(x + w / 2, y + h / 2);
    }

    /**
     * Waits for the condition, at least 30 s whatever the caller asks: a slow machine delays the
     * client's effects but does not undo them.
     */
    public void waitFor(String what, Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + Math.max(millis, 30000);
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (Exception notYet) {
                // the object looked at is not there yet, or is another one for now
                last = notYet;
            }
            Thread.sleep(50);
        }
        // The picture is named after the wait, with spaces made dashes: "the server screen" gives
        // target/fail-the-server-screen.png.
        shot(new File("target/fail-" + what.replace(' ', '-') + ".png"));
        throw new AssertionError("timed out waiting for " + what + (last == null ? "" : " (" + last + ")"));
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
        // Type 1 is TYPE_INT_RGB, so any alpha in the pixels is dropped.
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(WIDTH, HEIGHT, 1);
        bi.setRGB(0, 0, WIDTH, HEIGHT, px, 0, WIDTH);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(bi, "png", file);
    }

    /**
     * The rule of each job test class: a failed test leaves a picture of the screen, and the next
     * test starts from a fresh login to the main menu instead of from what the failed one left.
     */
    public static TestRule freshStartAfterFailure() {
        return new TestRule() {
            public Statement apply(final Statement test, final Description d) {
                return new Statement() {
                    public void evaluate() throws Throwable {
                        // A fresh start only follows a failed test, and only once a driver exists.
                        if (broken && started != null) {
                            started.freshStart();
                        }
                        try {
                            test.evaluate();
                        } catch (Throwable t) {
                            broken = true;
                            if (started != null) {
                                started.shot(new File("target/fail-" + d.getMethodName() + ".png"));
                            }
                            throw t;
                        }
                    }
                };
            }
        };
    }

    /**
     * The client's own restart (as after a lost link: a new session, the server screen unless the
     * login form shows), whatever is left open closed (closeAll), and the login of the saved
     * account: the server screen's first button, or the login form's "Đăng nhập".
     */
    public void freshStart() throws Exception {
        final Method restart = clientClass("coreLG.MyMidlet").getMethod("restart", new Class[0]);
        // The restart runs on the host's event thread, in order with the key and pointer events.
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    restart.invoke(null, new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        waitFor("the server screen or the login form", new Condition() {
            public boolean holds() throws Exception {
                return screenIs("ServerSelectScreen") || screenIs("Session");
            }
        }, 0);
        // Closes whatever is still open before the login.
        closeAll();
        if (screenIs("Session")) {
            key(SOFT_LEFT);
            stripPick("Đăng nhập");
        } else {
            tapButton(Array.get(field(get("MainCanvas", "serverSelect"), "menuItems"), 0));
        }
        waitForScreen("MainMenu");
        // Cleared only once the main menu shows, so a failed fresh start is tried again before the
        // next test.
        broken = false;
    }

    /** Taps a row of the main menu's shown level where it stands once the list has stopped scrolling. */
    public void menuRow(int row) throws Exception {
        final Object menu = get("MainMenu", "instance");
        waitFor("the menu to settle", new Condition() {
            public boolean holds() throws Exception {
                return field(menu, "scrollPos").equals(field(menu, "targetScroll"));
            }
        }, 0);
        Object list = field(menu, "menuList");
        // The row's y in the list minus the scroll gives its place on screen: itemY 60, scrollPos
        // 20 and spacing 24 give a tap at y 52.
        int y = ((int[]) field(list, "itemY"))[row] - ((Integer) field(menu, "scrollPos")).intValue();
        tap(((Integer) field(list, "left")).intValue() + 10, y + ((Integer) field(list, "spacing")).intValue() / 2);
    }

    /** Moves the main menu's selection onto the row of this label with the keys, then taps it. */
    public void menuPick(String label) throws Exception {
        Object menu = get("MainMenu", "instance");
        Object list = field(menu, "menuList");
        // labels holds one array of rows per level; this is the level shown.
        String[] rows = (String[]) Array.get(field(list, "labels"), ((Integer) field(list, "level")).intValue());
        int row = java.util.Arrays.asList(rows).indexOf(label);
        if (row < 0) {
            throw new AssertionError(label + " not in " + java.util.Arrays.asList(rows));
        }
        // At most twice the row count of presses, so a selection that does not move cannot loop
        // forever; the row is tapped either way.
        for (int i = 0; i < 2 * rows.length && ((Integer) field(menu, "selectIndex")).intValue() != row; i++) {
            key(((Integer) field(menu, "selectIndex")).intValue() < row ? DOWN : UP);
        }
        menuRow(row);
    }

    /**
     * Picks the entry of this label in the menu strip (ScrollMenu) with the keys, once it has slid
     * in, and waits until it has run.
     */
    public void stripPick(String label) throws Exception {
        final Object strip = get("MainCanvas", "scrollMenu");
        waitFor("the menu strip", new Condition() {
            public boolean holds() throws Exception {
                int[] ys = (int[]) get("ScrollMenu", "itemYs");
                // The strip has slid in once its last item's y has reached startY.
                return Boolean.TRUE.equals(field(strip, "active")) && ys[ys.length - 1] <= ((Integer) field(strip, "startY")).intValue();
            }
        }, 0);
        java.util.Vector items = (java.util.Vector) field(strip, "items");
        int at = -1;
        // There is no break, so with a repeated label the last entry is picked.
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(field(items.elementAt(i), "label"))) {
                at = i;
            }
        }
        if (at < 0) {
            throw new AssertionError(label + " not in the menu strip");
        }
        // Only DOWN is pressed, so an entry above the selection is reached only if the strip
        // wraps; presses stop after twice the entries plus two.
        for (int i = 0; i < 2 * items.size() + 2 && ((Integer) field(strip, "selected")).intValue() != at; i++) {
            key(DOWN);
        }
        // a checked entry runs with the strip open; the others once it has slid out, and an entry
        // may open the next strip at once (a new itemChecked)
        final Object before = field(strip, "itemChecked");
        final boolean checked = ((boolean[]) before)[at];
        key(FIRE);
        waitFor("the menu strip to close", new Condition() {
            public boolean holds() throws Exception {
                // itemChecked is compared by identity: a new array means a next strip has opened.
                return checked || Boolean.FALSE.equals(field(strip, "active")) || field(strip, "itemChecked") != before;
            }
        }, 0);
        settle();
    }

    /** Waits until the list panel has stopped scrolling and its row bubble stopped moving. */
    public void waitPanelStill() throws Exception {
        waitFor("the list to stop", new Condition() {
            public boolean holds() throws Exception {
                Object p = get("MainCanvas", "listPanel");
                return ((Integer) field(p, "fireCountdown")).intValue() == 0 && field(p, "scrollY").equals(field(p, "scrollOffset"));
            }
        }, 0);
    }

    /** Waits until the list panel's open row shows its buttons and the list has stopped scrolling to it. */
    public void waitBubble() throws Exception {
        waitFor("the row's buttons", new Condition() {
            public boolean holds() throws Exception {
                Object p = get("MainCanvas", "listPanel");
                return Boolean.TRUE.equals(field(p, "hasCards")) && ((Integer) field(p, "fireCountdown")).intValue() == 0
                        && ((Integer) field(p, "targetCursorHeight")).intValue() > 0 && field(p, "cursorHeight").equals(field(p, "targetCursorHeight"))
                        && field(p, "scrollY").equals(field(p, "scrollOffset"));
            }
        }, 0);
    }

    /** The lines of the message box shown, joined by spaces; "" with none. */
    public String message() throws Exception {
        Object o = overlay();
        if (o == null || !o.getClass().getName().endsWith(".MessageBox")) {
            return "";
        }
        StringBuffer b = new StringBuffer();
        String[] lines = (String[]) field(o, "lines");
        for (int i = 0; i < lines.length; i++) {
            // Lines are trimmed and joined by one space: "Hi " and " there" give "Hi there".
            b.append(i == 0 ? "" : " ").append(lines[i].trim());
        }
        return b.toString();
    }

    /** Waits for a message box whose text starts with this. */
    public void waitMessage(final String text) throws Exception {
        waitFor("the message " + text, new Condition() {
            public boolean holds() throws Exception {
                return message().startsWith(text);
            }
        }, 0);
    }

    /**
     * Closes messages, the menu strip and the list panel with the keys, each press waited out
     * (the first press on the panel closes an open row, the next the panel, which slides out).
     */
    public void closeAll() throws Exception {
        for (int i = 0; i < 5 && overlay() != null; i++) {
            final Object box = overlay();
            // A box with a right button closes with the right soft key, any other with FIRE.
            key(field(box, "rightButton") != null ? SOFT_RIGHT : FIRE);
            waitFor("the message to close", new Condition() {
                public boolean holds() throws Exception {
                    // Another box in its place also counts as closed; the loop then closes that
                    // one, up to five in all.
                    return overlay() != box;
                }
            }, 0);
        }
        final Object strip = get("MainCanvas", "scrollMenu");
        if (Boolean.TRUE.equals(field(strip, "active"))) {
            key(SOFT_RIGHT);
            waitFor("the menu strip to close", new Condition() {
                public boolean holds() throws Exception {
                    return Boolean.FALSE.equals(field(strip, "active"));
                }
            }, 0);
        }
        final Object panel = get("MainCanvas", "listPanel");
        for (int i = 0; i < 4 && Boolean.TRUE.equals(field(panel, "active")); i++) {
            key(SOFT_RIGHT);
            waitFor("the panel to stop", new Condition() {
                public boolean holds() throws Exception {
                    // Each press is done once the panel is gone or has slid to showX.
                    return Boolean.FALSE.equals(field(panel, "active")) || field(panel, "scrollX").equals(field(panel, "showX"));
                }
            }, 0);
        }
    }

    /** Closes what is open (closeAll) and backs out to the root of the main menu. */
    public void home() throws Exception {
        closeAll();
        // At most three backs, stopping at level 0.
        for (int i = 0; i < 3 && ((Integer) field(get("MainMenu", "instance"), "menuList.level")).intValue() > 0; i++) {
            key(SOFT_RIGHT);
        }
    }

    /**
     * The server menu: both soft keys at once (-4), pressed again until the strip comes (the two
     * count only when one frame sees both); the leave question that the main menu's root also
     * asks is answered no.
     */
    public void serverMenu() throws Exception {
        Object strip = get("MainCanvas", "scrollMenu");
        for (int tries = 0; tries < 5 && !Boolean.TRUE.equals(field(strip, "active")); tries++) {
            if (overlay() != null) {
                key(SOFT_RIGHT);
            }
            // Both keys are pressed before one settle, so a single frame sees both held.
            input().keyPressed(SOFT_LEFT);
            input().keyPressed(SOFT_RIGHT);
            settle();
            input().keyReleased(SOFT_LEFT);
            input().keyReleased(SOFT_RIGHT);
            settle();
            // Up to 60 frames for the strip to show before the keys are pressed again, up to five
            // tries.
            for (int f = 0; f < 60 && !Boolean.TRUE.equals(field(strip, "active")); f++) {
                frames(1);
            }
        }
        // The right soft key answers no to the leave question.
        if (overlay() != null) {
            key(SOFT_RIGHT);
        }
    }

    /** Taps an item of the scroll menu once it has slid in; it runs after the menu slides out. */
    public void scrollItem(int i) throws Exception {
        final Object menu = get("MainCanvas", "scrollMenu");
        waitFor("the scroll menu", new Condition() {
            public boolean holds() throws Exception {
                int[] ys = (int[]) get("ScrollMenu", "itemYs");
                // A null field makes the unboxing throw, which waitFor counts as not yet.
                return (Boolean) field(menu, "active") && ys[ys.length - 1] <= (Integer) field(menu, "startY");
            }
        }, 0);
        int w = (Integer) field(menu, "itemWidth");
        // Items sit side by side, each w wide, and are tapped at their centre: startX 10, w 30 and
        // i 2 give x 85, and y is startY plus 15.
        tap((Integer) field(menu, "startX") + i * w + w / 2, (Integer) field(menu, "startY") + w / 2);
        waitFor("the scroll menu to close", new Condition() {
            public boolean holds() throws Exception {
                return !(Boolean) field(menu, "active");
            }
        }, 0);
        settle();
    }

    /** Main menu, Thoát (right soft key), Có: back on the server screen. */
    public void logOut() throws Exception {
        key(SOFT_RIGHT);
        waitMessage("Bạn có muốn thoát game không?");
        // The left button answers yes.
        tapButton(field(overlay(), "leftButton"));
        waitForScreen("ServerSelectScreen");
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
