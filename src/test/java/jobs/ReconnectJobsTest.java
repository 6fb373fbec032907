package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/** A link the server drops is resumed (-127) under the player's feet; the game's exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReconnectJobsTest {
    private static GameDriver game;
    @Rule
    public final TestRule fresh = GameDriver.freshStartAfterFailure();

    @BeforeClass
    public static void start() throws Exception {
        // The same driver is handed to SocialJobsTest, whose static helpers act through its field.
        game = SocialJobsTest.game = GameDriver.start();
        game.playAsGuest("khach2");
    }

    @Test
    public void a_droppedLinkIsResumedAndARequestMadeMeanwhileIsAnswered() throws Exception {
        Object link = game.get("SessionClient", "instance");
        String session = (String) GameDriver.field(link, "sessionId");
        dropFromTheServer(false);
        // running false means the client has seen the drop. The menu steps below come only after
        // it, so the friend list is asked for while the link is down.
        game.waitFor("the drop", () -> !(Boolean) GameDriver.field(link, "running"), 10000);
        game.menuRow(2);
        game.menuRow(0);
        Object panel = game.get("MainCanvas", "listPanel");
        game.waitFor("the friend list", () -> (Boolean) GameDriver.field(panel, "active"), 20000);
        assertEquals(9, GameDriver.field(panel, "pageType"));
        // The same sessionId shows the link was resumed rather than replaced by a new login.
        assertEquals(session, GameDriver.field(link, "sessionId"));
        assertTrue((Boolean) GameDriver.field(link, "serverSynced"));
        assertTrue(game.screenIs("MainMenu"));
        game.key(GameDriver.SOFT_RIGHT);
        game.key(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void a2_aDropTheLinksWatchSeesLateIsStillResumed() throws Exception {
        Object link = game.get("SessionClient", "instance");
        String session = (String) GameDriver.field(link, "sessionId");
        dropFromTheServer(false);
        game.waitFor("the drop", () -> !(Boolean) GameDriver.field(link, "running"), 10000);
        // the watch's next look comes after the fifth second from the drop, as on a busy phone
        link.getClass().getField("timerStart").setLong(link, System.currentTimeMillis() - 7000);
        game.waitFor("the resume", () -> (Boolean) GameDriver.field(link, "running")
                && (Boolean) GameDriver.field(link, "writeEnabled"), 0);
        assertEquals(session, GameDriver.field(link, "sessionId"));
    }

    @Test
    public void a3_aChatSentWhileTheLinkIsDownGoesOutOnceAfterRequestsTheServerMissed() throws Exception {
        Object link = game.get("SessionClient", "instance");
        Object me = SocialJobsTest.account("khach2");
        int gold = (Integer) GameDriver.field(me, "gold");
        SocialJobsTest.social(1);
        SocialJobsTest.row(0);
        SocialJobsTest.button("Chat");
        game.typeInDialog("mat mang");
        // the client's last two requests are lost with the link; the line is sent before the link
        // is back, and the provider's message (58) is queued behind it when the link opens
        synchronized (server("LOCK")) {
            Object s = GameDriver.field(me, "session");
            Field received = s.getClass().getDeclaredField("received");
            received.setAccessible(true);
            received.setInt(s, (Integer) GameDriver.field(link, "sentCount") - 2);
        }
        dropFromTheServer(false);
        game.waitFor("the drop", () -> !(Boolean) GameDriver.field(link, "running"), 10000);
        game.key(GameDriver.SOFT_LEFT);
        // after the resume the stand-in has the lost requests again, then the line and 58 once:
        // the friend list asked for next is answered after them
        game.waitFor("the line and 58 sent", () -> (Integer) GameDriver.field(link, "sentCount") >= 2, 0);
        SocialJobsTest.home();
        SocialJobsTest.social(0);
        assertEquals(9, GameDriver.field(SocialJobsTest.panel(), "pageType"));
        // The chat is charged once: a line sent twice would leave gold - 20.
        assertEquals(gold - 10, GameDriver.field(me, "gold"));
        SocialJobsTest.home();
    }

    @Test
    public void b_dropAfterAServerSwitchResumesTheNewSessionWithNothingOfTheOldReplayed() throws Exception {
        Object link = game.get("SessionClient", "instance");
        game.menuRow(2);
        game.menuRow(0);
        Object panel = game.get("MainCanvas", "listPanel");
        game.waitFor("the friend list", () -> (Boolean) GameDriver.field(panel, "active"), 0);
        game.home();
        game.logOut();
        Object select = game.get("MainCanvas", "serverSelect");
        // Taking 1 - serverIndex picks the other server, which assumes index 0 or 1.
        int other = 1 - (Integer) game.get("ServerSelectScreen", "serverIndex");
        game.tapButton(Array.get(GameDriver.field(select, "menuItems"), 2));
        game.scrollItem(other);
        // The new link must be both running and encrypted before item 0 is tapped.
        game.waitFor("the new link", () -> (Boolean) GameDriver.field(link, "running")
                && (Boolean) GameDriver.field(link, "encrypted"), 0);
        game.tapButton(Array.get(GameDriver.field(select, "menuItems"), 0));
        game.waitForScreen("MainMenu");
        dropFromTheServer(false);
        game.waitFor("the drop", () -> !(Boolean) GameDriver.field(link, "running"), 10000);
        game.menuRow(2);
        game.menuRow(0);
        game.waitFor("the friend list", () -> (Boolean) GameDriver.field(panel, "active"), 0);
        // a replay of the old session reaches the stand-in before the list's request, and only
        // the stand-in counts it
        game.waitFor("the stand-in's count of the resumed session's requests", () -> {
            // Only the session that still has a conn is the resumed one; closed sessions kept for
            // a resume are skipped. Its received count equals the client's sentCount only when
            // every request, the replay included, was counted exactly once.
            for (Object s : sessions()) {
                if (GameDriver.field(s, "conn") != null) {
                    return GameDriver.field(s, "received").equals(GameDriver.field(link, "sentCount"));
                }
            }
            return false;
        }, 0);
        assertTrue(game.screenIs("MainMenu"));
        game.home();
    }

    @Test
    public void c_sessionTheServerNoLongerKeepsSendsTheUserBackToTheServerScreen() throws Exception {
        // With forget, the session is also logged out on the server, so the resume has nothing to
        // find.
        dropFromTheServer(true);
        // "Không thể kết nối tới máy chủ." (refused at once) or "Mất kết nối tới máy chủ.", and the
        // refused link closed after it
        Object link = game.get("SessionClient", "instance");
        // endsWith covers both messages quoted above, which share that ending.
        game.waitFor("the lost-link message", () -> game.message().endsWith("kết nối tới máy chủ.")
                && !(Boolean) GameDriver.field(link, "running"), 0);
        game.key(GameDriver.FIRE);
        game.waitForScreen("ServerSelectScreen");
        // Item 0 brings the client back to the main menu, where later tests expect it.
        game.tapButton(Array.get(GameDriver.field(game.get("MainCanvas", "serverSelect"), "menuItems"), 0));
        game.waitForScreen("MainMenu");
    }

    @Test
    public void z_graphicsChangeInTheMainMenuAsksForARestartAndExits() throws Exception {
        // The z_ prefix makes NAME_ASCENDING run this last, since it ends both the game loop and
        // the link.
        game.menuRow(3);
        game.menuRow(0);
        game.menuRow(0);
        game.waitFor("the restart message", () -> game.overlay() != null
                && String.join(" ", (String[]) GameDriver.field(game.overlay(), "lines")).startsWith("Vui lòng khởi động lại game"), 5000);
        Class loop = game.clientClass("GameLoopCanvas");
        Object link = game.get("SessionClient", "instance");
        game.tapButton(GameDriver.field(game.overlay(), "centerButton"));
        // Both the static GameLoopCanvas.running and the link's running must turn false.
        game.waitFor("the game to close", () -> !(Boolean) loop.getField("running").get(null)
                && !(Boolean) GameDriver.field(link, "running"), 5000);
    }

    /**
     * Closes the client's socket on the stand-in's side, as a lost network would; forget also ends
     * the session there, as when the wait for a resume has run out.
     */
    private static void dropFromTheServer(boolean forget) throws Exception {
        // logout is private and static, so it is invoked with a null target.
        Method logout = Class.forName("server.GameServer").getDeclaredMethod("logout", Class.forName("server.Session"));
        logout.setAccessible(true);
        for (Object s : sessions()) {
            Object conn = GameDriver.field(s, "conn");
            if (conn == null) {
                continue; // the session of a link already closed, kept for its resume
            }
            Method close = conn.getClass().getDeclaredMethod("close");
            close.setAccessible(true);
            close.invoke(conn);
            if (forget) {
                logout.invoke(null, s);
            }
        }
    }

    private static Object[] sessions() throws Exception {
        // A snapshot array of the server's sessions, taken from the raw Map's values.
        return ((Map) server("SESSIONS")).values().toArray();
    }

    private static Object server(String name) throws Exception {
        Field f = Class.forName("server.GameServer").getDeclaredField(name);
        // GameServer's fields are private static, so they are read with a null target.
        f.setAccessible(true);
        return f.get(null);
    }
}
