/*
 * Tests the social jobs of the main menu by driving the client through GameDriver as the guest
 * "nguoichoi", in one session started in @BeforeClass. Tests run in name order and share state: b
 * adds "banhieu" as a friend, d finds and removes it, and z runs last because it leaves the menu.
 * The second player lives in the server classes loaded in the same JVM. It is created and made to
 * act by calling their private members by reflection, with each request passed to
 * GameServer.handle under the server's LOCK. Client state is read through GameDriver.field paths,
 * and rows and buttons are tapped at positions computed from panel fields.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The social jobs of the main menu in one session: world and private chat, mail, friends, ranking,
 * missions, the server menu (both soft keys), help, the forum link and leaving the menu. Another
 * player, where a job needs one, is an account of the stand-in that acts through the stand-in's
 * own request handling.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {
    /**
     * Package-visible and static, so the helpers below and the conditions inside them share one
     * session.
     */
    static GameDriver game;
    /**
     * The player's name, which appears in chat lines, in the account text and in the link that
     * test i2 checks.
     */
    static final String ME = "nguoichoi";
    @Rule
    public final TestRule fresh = GameDriver.freshStartAfterFailure();

    @BeforeClass
    public static void start() throws Exception {
        game = GameDriver.start();
        game.playAsGuest(ME);
        // The second player is made once, with exp set to 500, before any test runs.
        otherPlayer("banhieu", 500);
    }

    /** Each test starts at the root of the main menu. */
    @Before
    public void toTheMainMenu() throws Exception {
        // home() also asserts the root level and that no overlay remains, so a leftover dialog
        // fails here.
        home();
    }

    @Test
    public void a1_worldChatFromTheInboxCostsTenAndShowsTheLine() throws Exception {
        social(1);
        row(0);
        button("Chat");
        game.typeInDialog("xin chao");
        // SOFT_LEFT sends the typed line.
        game.key(GameDriver.SOFT_LEFT);
        waitFor("the world chat line", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The line shows in the popup layer's messages as the name, a colon and the text.
                return ((Vector) GameDriver.field(game.get("MainCanvas", "popupLayer"), "messages"))
                        .contains(ME + ": xin chao");
            }
        });
        waitFor("the price paid", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // goldText is compared as a string with the shown value.
                return "40".equals(GameDriver.field(game.get("coreLG.MyMidlet", "player"), "goldText"));
            }
        });
    }

    @Test
    public void a2_anEmptyChatLineIsNotSent() throws Exception {
        social(1);
        row(0);
        button("Chat");
        // Pressing SOFT_LEFT with nothing typed must leave the text dialog open.
        game.key(GameDriver.SOFT_LEFT);
        assertTrue(game.overlay().getClass().getName().endsWith("TextInputDialog"));
        game.key(GameDriver.SOFT_RIGHT);
        // Gold is still "40", the value left by test a1, so nothing was charged.
        assertEquals("40", GameDriver.field(game.get("coreLG.MyMidlet", "player"), "goldText"));
    }

    @Test
    public void b_theRankingTabsAddAFriend() throws Exception {
        social(2);
        String[][] tabs = (String[][]) GameDriver.field(panel(), "labels");
        assertEquals("Cao thủ", tabs[0][0]);
        assertEquals("Đại gia", tabs[1][0]);
        row(0);
        // The first button of the opened row carries the player it acts on in its data field.
        Object first = ((Vector) GameDriver.field(panel(), "actionMenu")).elementAt(0);
        assertEquals("banhieu", GameDriver.field(first, "data.name"));
        button("Kết bạn");
        assertEquals("Đã kết bạn với banhieu", shown());
        dismiss();
    }

    @Test
    public void c_aPrivateMessageToAnOfflinePlayerIsKept() throws Exception {
        social(2);
        row(0);
        button("Tán gẫu");
        game.typeInDialog("chao ban");
        game.key(GameDriver.SOFT_LEFT);
        assertEquals("banhieu đang vắng mặt, tin nhắn đã được lưu", shown());
        dismiss();
    }

    @Test
    public void d_theFriendsListShowsAndRemovesTheFriend() throws Exception {
        social(0);
        Vector friends = (Vector) GameDriver.field(panel(), "friendList");
        // Exactly one friend is expected, the one added in test b.
        assertEquals(1, friends.size());
        assertEquals("banhieu", GameDriver.field(friends.elementAt(0), "name"));
        row(0);
        button("Xóa bạn");
        assertEquals("Đã xóa banhieu khỏi danh sách bạn", shown());
        assertEquals(0, ((Vector) GameDriver.field(panel(), "friendList")).size());
        dismiss();
    }

    @Test
    public void e_mailIsRepliedToAndDeleted() throws Exception {
        // The other player sends a message to ME's account id, which arrives as mail.
        chat("banhieu", id(ME), "chao " + ME);
        waitFor("the unread mail", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(panel(), "unreadCount") == 1;
            }
        });
        // Taps 10 px in from the top-right corner. The wait then requires the inbox page with the
        // unread count back at 0.
        game.tap(GameDriver.WIDTH - 10, 10);
        waitFor("the inbox", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(panel(), "pageType") == 6 && num(panel(), "unreadCount") == 0;
            }
        });
        // This Vector is fetched once, so the size check after "Xóa" sees the delete only if the
        // panel changes this same Vector in place.
        Vector mails = (Vector) GameDriver.field(panel(), "chatMessages");
        // Element 1 is the new mail from "banhieu".
        assertEquals("banhieu", GameDriver.field(mails.elementAt(1), "title"));
        row(1);
        assertEquals("[Xóa, Xóa hết, Trả lời, Kết bạn]", labels());
        button("Trả lời");
        game.typeInDialog("cam on");
        game.key(GameDriver.SOFT_LEFT);
        assertEquals("banhieu đang vắng mặt, tin nhắn đã được lưu", shown());
        dismiss();
        // The row's bubble is still open after the reply's message is dismissed, so "Xóa" can be
        // tapped directly.
        button("Xóa");
        assertEquals(1, mails.size());
    }

    @Test
    public void e2_mailFromTheAdminCannotBeAddedAsAFriend() throws Exception {
        // A second account named "ADMIN", with exp 0, sends the mail.
        otherPlayer("ADMIN", 0);
        chat("ADMIN", id(ME), "bao tri");
        social(1);
        row(1);
        // For this sender the row offers no "Kết bạn".
        assertEquals("[Xóa, Xóa hết, Trả lời]", labels());
        button("Xóa hết");
        assertEquals(1, ((Vector) GameDriver.field(panel(), "chatMessages")).size());
    }

    @Test
    public void f_theMissionsShowTheirProgress() throws Exception {
        social(4);
        waitFor("the missions", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(panel(), "pageType") == 11;
            }
        });
        Vector missions = (Vector) GameDriver.field(panel(), "missionList");
        // Three missions are expected, and the first one's name, count and reward text are
        // checked.
        assertEquals(3, missions.size());
        assertEquals("Thắng 3 trận", GameDriver.field(missions.elementAt(0), "name"));
        assertEquals(3, num(missions.elementAt(0), "count"));
        assertEquals("500 xu", GameDriver.field(missions.elementAt(0), "reward"));
    }

    @Test
    public void g_bothSoftKeysOpenTheServerMenu() throws Exception {
        // in a submenu, where the right soft key alone goes back to the root
        game.menuRow(2);
        // Both soft keys are pressed from the submenu and must open the strip rather than go back.
        game.serverMenu();
        Object first = ((Vector) GameDriver.field(game.get("MainCanvas", "scrollMenu"), "items")).elementAt(0);
        assertEquals("Thông tin tài khoản", GameDriver.field(first, "label"));
        game.stripPick("Thông tin tài khoản");
        // shown() also serves as the failure message, so a mismatch prints the whole text.
        assertTrue(shown(), shown().startsWith(ME + ": cấp 1"));
        dismiss();
    }

    @Test
    public void h_helpExplainsTheKeys() throws Exception {
        // Root row 4 opens the help text directly as a message box.
        game.menuRow(4);
        assertTrue(shown(), shown().startsWith("Dùng phím lên, xuống để chọn"));
        dismiss();
    }

    @Test
    public void i_theForumLinkIsHandedToThePhone() throws Exception {
        // Both System.out and System.err go into one UTF-8 buffer so the device request is caught
        // whichever stream logs it. Both are restored in finally.
        PrintStream out = System.out, err = System.err;
        final ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(seen, true, "UTF-8");
        System.setOut(both);
        System.setErr(both);
        try {
            game.menuRow(3);
            game.menuRow(1);
            // headless MicroEmulator logs what the MIDlet asks the device to open
            waitFor("the forum request", new GameDriver.Condition() {
                public boolean holds() throws Exception {
                    return seen.toString("UTF-8").contains("http://forum.studio.example/");
                }
            });
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Opening the link must leave the client on the main menu.
        assertTrue(game.screenIs("MainMenu"));
    }

    @Test
    public void i2_aLinkTheServerOffersCarriesThePlayersName() throws Exception {
        // Builds a server message by reflection from server.Msg's private constructor with 86 and
        // its methods u and b with the arguments shown, then sends it to ME's own session.
        Class msg = Class.forName("server.Msg");
        Constructor c = msg.getDeclaredConstructor(int.class);
        c.setAccessible(true);
        Method u = msg.getDeclaredMethod("u", String.class), b = msg.getDeclaredMethod("b", int.class);
        u.setAccessible(true);
        b.setAccessible(true);
        Object m = b.invoke(u.invoke(u.invoke(c.newInstance(86), "Quà tặng"), "http://gift.studio.example/?u=@username"), 0);
        Method send = Class.forName("server.Session").getDeclaredMethod("send", msg);
        send.setAccessible(true);
        // Synchronizing on the server's LOCK keeps the send from interleaving with other code that
        // locks it.
        synchronized (server("GameServer", "LOCK")) {
            send.invoke(GameDriver.field(account(ME), "session"), m);
        }
        assertEquals("Quà tặng", shown());
        // The "@username" in the offered link must come back with ME's name in the centre button's
        // data.
        assertEquals("http://gift.studio.example/?u=" + ME, GameDriver.field(game.overlay(), "centerButton.data"));
        game.tapButton(GameDriver.field(game.overlay(), "rightButton"));
        assertNull(game.overlay());
    }

    @Test
    public void z_leavingTheMenuAsksAndGoesBackToTheServerScreen() throws Exception {
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals("Bạn có muốn thoát game không?", shown());
        // The leftButton confirms, and the client must return to ServerSelectScreen.
        game.tapButton(GameDriver.field(game.overlay(), "leftButton"));
        game.waitForScreen("ServerSelectScreen");
    }

    // ---- the user's moves ------------------------------------------------------------------------

    static Object panel() throws Exception {
        return game.get("MainCanvas", "listPanel");
    }

    static int num(Object o, String path) throws Exception {
        return ((Number) GameDriver.field(o, path)).intValue();
    }

    static void waitFor(String what, GameDriver.Condition c) throws Exception {
        // Passes 0 as the timeout, the same for every wait in this class.
        game.waitFor(what, c, 0);
    }

    /** Main menu: "Cộng đồng", then row i (friends, messages, ranking, clan, missions). */
    static void social(int i) throws Exception {
        // Root row 2 first, then row i of its submenu. The wait needs an active panel with no
        // MessageBox2 over it.
        game.menuRow(2);
        game.menuRow(i);
        waitFor("the panel", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return Boolean.TRUE.equals(GameDriver.field(panel(), "active"))
                        && !Boolean.TRUE.equals(game.get("MessageBox2", "visible"));
            }
        });
    }

    /** Closes the panel and goes back to the root of the main menu. */
    static void home() throws Exception {
        game.home();
        assertEquals(0, num(game.get("MainMenu", "instance"), "menuList.level"));
        assertNull(game.overlay());
    }

    /** Taps row i of the panel's list, once the list has stopped, and waits for its buttons. */
    static void row(int i) throws Exception {
        game.waitPanelStill();
        Object p = panel();
        int h = num(p, "rowHeight");
        // Taps the row's centre at WIDTH / 2. With panelY 40, h 20, i 1 and scrollY 0 that is y =
        // 70.
        game.tap(GameDriver.WIDTH / 2, num(p, "panelY") + i * h + h / 2 - num(p, "scrollY"));
        game.waitBubble();
    }

    /** The labels of the open row's buttons. */
    static String labels() throws Exception {
        Vector menu = (Vector) GameDriver.field(panel(), "actionMenu");
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < menu.size(); i++) {
            // Gives a string like "[Xóa, Trả lời]", so a test can compare the whole button list at
            // once.
            b.append(i > 0 ? ", " : "").append(GameDriver.field(menu.elementAt(i), "label"));
        }
        return b.append("]").toString();
    }

    /** Taps the open row's button with this label (42 px wide, buttonGap apart). */
    static void button(String label) throws Exception {
        Object p = panel();
        Vector menu = (Vector) GameDriver.field(p, "actionMenu");
        for (int i = 0; i < menu.size(); i++) {
            if (label.equals(GameDriver.field(menu.elementAt(i), "label"))) {
                int gap = num(p, "buttonGap");
                // Same layout as the shop's buttons, centred at offsetX + gap + i * (gap + 42) +
                // 21, but the y uses the panel's scrollOffset field.
                game.tap(num(p, "offsetX") + gap + i * (gap + 42) + 21, num(p, "contentY") - num(p, "scrollOffset") + 12);
                return;
            }
        }
        throw new AssertionError(label + " not in " + labels());
    }

    /** The text of the message box once one is up. */
    static String shown() throws Exception {
        waitFor("a message", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // Matching ".MessageBox" with the dot excludes classes such as MessageBox2 whose
                // names only contain it.
                return game.overlay() != null && game.overlay().getClass().getName().endsWith(".MessageBox");
            }
        });
        String[] lines = (String[]) GameDriver.field(game.overlay(), "lines");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Wrapped lines are trimmed and joined with single spaces, so a test compares the
            // message as one sentence.
            b.append(i > 0 ? " " : "").append(lines[i].trim());
        }
        return b.toString();
    }

    /** Taps the message box's OK. */
    static void dismiss() throws Exception {
        game.tapButton(GameDriver.field(game.overlay(), "centerButton"));
        assertNull(game.overlay());
    }

    // ---- another player, in the stand-in --------------------------------------------------------

    private static Object server(String cls, String name) throws Exception {
        Field f = Class.forName("server." + cls).getDeclaredField(name);
        f.setAccessible(true);
        // Reads a static field, so null is passed as the instance.
        return f.get(null);
    }

    static Object account(String name) throws Exception {
        // A linear scan of the ACCOUNTS map's values by name; it returns null when no account has
        // that name.
        Iterator it = ((Map) server("GameServer", "ACCOUNTS")).values().iterator();
        while (it.hasNext()) {
            Object a = it.next();
            if (name.equals(GameDriver.field(a, "name"))) {
                return a;
            }
        }
        return null;
    }

    static int id(String name) throws Exception {
        return num(account(name), "id");
    }

    private static void request(Object account, int type, byte[] body) throws Exception {
        Class session = Class.forName("server.Session");
        Constructor c = session.getDeclaredConstructor(String.class, Class.forName("server.Conn"));
        c.setAccessible(true);
        // A session named "other" with a null connection, given the account directly through its
        // private field.
        Object s = c.newInstance("other", null);
        Field f = session.getDeclaredField("account");
        f.setAccessible(true);
        f.set(s, account);
        Method handle = Class.forName("server.GameServer").getDeclaredMethod("handle", session, byte.class, byte[].class);
        handle.setAccessible(true);
        // The handler runs under LOCK, like the send in test i2.
        synchronized (server("GameServer", "LOCK")) {
            handle.invoke(null, s, Byte.valueOf((byte) type), body);
        }
    }

    /** A request of the other player (it is offline: what the stand-in answers it is dropped). */
    static void as(String name, int type, byte[] body) throws Exception {
        request(account(name), type, body);
    }

    /** Another player: a guest account that makes its character (-99) and goes offline. */
    static void otherPlayer(String name, int exp) throws Exception {
        Method m = Class.forName("server.GameServer").getDeclaredMethod("newAccount", String.class, String.class, boolean.class);
        m.setAccessible(true);
        // newAccount is called with null, "" and true, and the returned account then makes its
        // character.
        Object a = m.invoke(null, null, "", Boolean.TRUE);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The body is the name in DataOutputStream's UTF format, which has a two-byte length
        // prefix, followed by the six look values as shorts.
        d.writeUTF(name);
        int[] look = {11, 18, 17, 20, 27, 19};
        for (int i = 0; i < look.length; i++) {
            d.writeShort(look[i]);
        }
        request(a, -99, b.toByteArray());
        Field exp1 = a.getClass().getDeclaredField("exp");
        exp1.setAccessible(true);
        // exp is written straight into the account object after the character is made.
        exp1.setInt(a, exp);
        // Confirms that an account can now be found under the chosen name.
        assertNotNull(account(name));
    }

    /** The other player's message 5 [target][text]. */
    static void chat(String from, int to, String text) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The target id goes first as a big-endian int, then the text in UTF form.
        d.writeInt(to);
        d.writeUTF(text);
        as(from, 5, b.toByteArray());
    }
}
