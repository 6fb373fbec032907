package coreLG;

import javak.MiDlet;

import unnamed.Drawable;
import unnamed.GameHandler;
import unnamed.GameListener;
import unnamed.GameLoopCanvas;
import unnamed.MainCanvas;
import unnamed.MathUtils;
import unnamed.PacketSender;
import unnamed.Player;
import unnamed.ServerSelectScreen;
import unnamed.Session;
import unnamed.SessionClient;

/**
 * The MIDlet the phone starts: creates the canvas, hands the network layer its listeners, shows
 * the canvas and starts its loop.
 */
public class MyMidlet extends MiDlet {

    /**
     * Set by the constructor; exit() and restart() reach the running MIDlet through it.
     */
    public static MyMidlet instance;
    /** The chosen server; set by the logo and server screens. */
    public static String host;
    public static int port;
    /** The logged-in account; null until the login reply. */
    public static Player player;
    public static boolean trainingCompleted;
    public static boolean firstLogin;
    public static boolean returnToMenu;
    public static boolean loadingMap;
    public static byte provider;
    /** Receives the buttons of an SMS purchase (1000 sent, 1001 failed). */
    public static Drawable listener;

    public MyMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after every resume. Only the first run builds the canvas and wires
        // the network layer. Later runs only show the canvas again.
        if (MainCanvas.instance == null) {
            // The server-list address: the jad/manifest property, else a system property; the
            // address in ServerSelectScreen stays when neither is given.
            String url = getAppProperty("Server-List-URL");
            if (url == null) {
                url = System.getProperty("serverlist.url");
            }
            if (url != null) {
                ServerSelectScreen.serverListUrl = url;
            }
            // the battle's cos and atan tables (MathUtils.cos, atan2Angle) are built once
            MathUtils.buildTrigTables();
            // The network layer gets its listeners before the canvas exists and before its loop
            // starts.
            GameHandler.setHandler(GameListener.getInstance());
            SessionClient.getInstance().listener = GameHandler.getInstance();
            PacketSender.getInstance().connection = SessionClient.getInstance();
            new MainCanvas();
            // This reads MainCanvas.instance, so it must come after the constructor on the line
            // above.
            listener = MainCanvas.instance;
            GameLoopCanvas.setDisplay(this);
            MainCanvas.instance.startLoop();
        } else {
            GameLoopCanvas.setDisplay(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameLoopCanvas.running = false;
        // the link's watch thread would otherwise open the link again after 5 s
        SessionClient.tickerRunning = false;
        SessionClient.getInstance().disconnect();
    }

    /** Leaves the game (the exit command of the main menu). */
    public static void exit() {
        // Cleanup runs here because notifyDestroyed does not make the platform call destroyApp.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void onCommand() {
    }

    /** Back to a fresh login on the chosen server: drops the link and shows the server screen. */
    public static void restart() {
        SessionClient.getInstance().disconnect();
        // Back to null, as before the login reply.
        player = null;
        MainCanvas.clearPopup();
        Session.reset();
    }
}
