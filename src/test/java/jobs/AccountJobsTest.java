/*
 * Drives one running client through GameDriver from first start to quitting. Each test checks
 * screens, labels, stored records and client fields read by reflection. The single static driver
 * starts once, and NAME_ASCENDING runs the tests in letter order, so each test begins where the
 * previous one left off: e types ab, f appends cd to make abcd, k registers alice, and the later
 * logins rely on that account. Renaming a test can therefore break the chain. The helpers at the
 * end wrap reflective reads, record-store calls and waits.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start-up, the server screen, data sync, guest play, character creation, login, registration,
 * password change, log out and the main menu, as one new user goes through them in one session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
    private static GameDriver game;

    @BeforeClass
    public static void start() throws Exception {
        game = GameDriver.start();
    }

    @Test
    public void a_logoEndsOnTheServerScreenWithTheFetchedListKept() throws Exception {
        // Server item 2 shows Máy chủ: followed by the selected server's name. svselect holds 0,
        // and the port of that first entry must be the driver's gamePort.
        assertFalse((Boolean) GameDriver.field(game.get("MainCanvas", "logoScreen"), "logoShowing"));
        assertEquals("Máy chủ: Local", label(serverItem(2)));
        assertEquals(game.gamePort, ((short[]) game.get("ServerSelectScreen", "serverPorts"))[0]);
        assertTrue(rms("loadRecord", "MAlink") != null);
        assertEquals(0, rms("loadByte", "svselect"));
        until("the link", () -> (Boolean) GameDriver.field(session(), "connected"));
    }

    @Test
    public void b_dataTablesAreStoredUnderTheServersVersions() throws Exception {
        // All three ready flags must be set before the stored versions are compared; otherwise a
        // record could still hold an old number.
        until("the tables", () -> (Boolean) game.get("GameConfig", "mapReady") && (Boolean) game.get("GameConfig", "itemsReady")
                && (Boolean) game.get("GameConfig", "playersReady"));
        assertEquals(((Number) game.get("GameConfig", "mapVersionNew")).intValue(), rms("loadByte", "vcMap"));
        assertEquals(((Number) game.get("GameConfig", "dataVersionNew")).intValue(), rms("loadByte", "vcData"));
        assertEquals(((Number) game.get("GameConfig", "itemVersionNew")).intValue(), rms("loadByte", "vcItem"));
        assertTrue(((Vector) game.get("MapManager", "mapFiles")).size() > 0);
        assertTrue(((java.util.Hashtable) game.get("ItemTemplates", "templates")).size() > 0);
        assertTrue(((String[]) game.get("Player", "levelNames")).length > 0);
    }

    @Test
    public void c_pickingAnotherServerReconnectsAndFetchesOnlyAStaleTable() throws Exception {
        // the stand-in's list: its second entry reaches it by another host
        assertEquals("Local 2", ((String[]) game.get("ServerSelectScreen", "serverNames"))[1]);
        // Zeroing the stored map version makes only the map table out of date. After the switch
        // the client must fetch it again, and the wait lasts until vcMap matches mapVersionNew.
        rms("saveByte", "vcMap", 0);
        game.tapButton(serverItem(2));
        game.scrollItem(1);
        until("the new server's data", () -> game.screenIs("ServerSelectScreen")
                && rms("loadByte", "vcMap").equals(game.get("GameConfig", "mapVersionNew")));
        assertEquals("Máy chủ: Local 2", label(serverItem(2)));
        assertEquals("localhost", GameDriver.field(link(), "host"));
        assertEquals("Local 2", game.get("Session", "serverName"));
        // the new link is a new session: what it keeps to resend starts with the switch
        Vector sent = (Vector) GameDriver.field(link(), "sentMessages");
        // Joins each kept message's packetType followed by a space, so searching for a code plus a
        // space matches only a whole code. The joined text also serves as the failure message.
        StringBuffer asked = new StringBuffer();
        for (int i = 0; i < sent.size(); i++) {
            asked.append(GameDriver.field(sent.elementAt(i), "packetType")).append(' ');
        }
        assertTrue(asked.toString(), asked.indexOf("-38 ") >= 0 && asked.indexOf("-31 ") < 0 && asked.indexOf("-32 ") < 0);
    }

    @Test
    public void d_newGuestGetsAnIdAndOpensCharacterCreation() throws Exception {
        assertEquals("Chơi mới", label(serverItem(0)));
        game.tapButton(serverItem(0));
        game.waitForScreen("ClothingMenu");
        assertTrue(((String) rms("loadString", "userAo")).startsWith("khach"));
    }

    @Test
    public void e_tooShortCharacterNameIsRefused() throws Exception {
        // Only two characters are typed, which is too short. FIRE dismisses the notice and leaves
        // the creation screen open with ab still in the field.
        game.type("ab");
        game.tapButton(GameDriver.field(game.screen(), "leftCommand"));
        game.waitMessage("Tên nhân vật dài từ 3 đến 15 ký tự");
        game.key(GameDriver.FIRE);
        assertTrue(game.screenIs("ClothingMenu"));
    }

    @Test
    public void f_characterIsCreatedWithTheChosenLook() throws Exception {
        Object menu = game.screen();
        int[] choice = (int[]) GameDriver.field(menu, "choice");
        // The hair choice wraps over five styles, e.g. choice 4 becomes 0.
        int hair = (choice[0] + 1) % 5;
        // The tap point is taken from the menu's own x, y and width: 92 pixels in from the right
        // edge plus 38, and 40 plus 12 below the top.
        int x = (Integer) GameDriver.field(menu, "x") + (Integer) GameDriver.field(menu, "width") - 92;
        game.tap(x + 38, (Integer) GameDriver.field(menu, "y") + 40 + 12);
        assertEquals(hair, choice[0]);
        // cd is appended to the ab left over from test e, giving the asserted name abcd.
        game.type("cd");
        game.tapButton(GameDriver.field(menu, "leftCommand"));
        game.waitForScreen("MainMenu");
        assertEquals("abcd", GameDriver.field(game.get("coreLG.MyMidlet", "player"), "name"));
        int[][] options = (int[][]) GameDriver.field(menu, "options");
        // The worn item arrives after the screen change, so the skin id of body item 0 is polled
        // until it equals the option chosen for hair.
        until("the worn hair", () -> options[0][hair]
                == ((Number) GameDriver.field(Array.get(game.get("Player", "bodyItems"), 0), "template.skinId")).intValue());
    }

    @Test
    public void g_mainMenuIsWalkedWithKeysAndTaps() throws Exception {
        Object menu = game.screen();
        // On a fresh menu one DOWN selects row 1 without scrolling, so targetScroll stays 0.
        game.key(GameDriver.DOWN);
        assertEquals(1, GameDriver.field(menu, "selectIndex"));
        // the first key on a fresh menu keeps every row shown
        assertEquals(0, GameDriver.field(menu, "targetScroll"));
        game.menuRow(3);
        assertEquals(1, game.get("MainMenu", "currMenu"));
        assertEquals("Diễn đàn", rows()[1]);
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(0, game.get("MainMenu", "currMenu"));
        game.menuRow(0);
        assertEquals("Trang bị", rows()[1]);
        game.key(GameDriver.SOFT_RIGHT);
        game.menuRow(4);
        game.waitMessage("Dùng phím lên, xuống để chọn");
        game.key(GameDriver.FIRE);
        assertEquals(null, game.overlay());
    }

    @Test
    public void h_soundSettingIsStoredAndNamesItsNextAction() throws Exception {
        // Row 3 then row 0 reach the sound entry, whose label names the action the next tap
        // performs. dissound holds 1 while sound is off and 0 once it is back on.
        game.menuRow(3);
        game.menuRow(0);
        assertEquals("Tắt âm thanh", rows()[1]);
        game.menuRow(1);
        assertEquals("Bật âm thanh", rows()[1]);
        assertEquals(1, rms("loadByte", "dissound"));
        game.menuRow(1);
        assertEquals(0, rms("loadByte", "dissound"));
        // Two SOFT_RIGHT presses return to the top list, where later tests expect currMenu 0.
        game.key(GameDriver.SOFT_RIGHT);
        game.key(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void i_leavingTheMenuReturnsToTheServerScreen() throws Exception {
        game.logOut();
        assertEquals("Chơi tiếp", label(serverItem(0)));
    }

    @Test
    public void j_guestContinuesWithTheSameCharacter() throws Exception {
        game.tapButton(serverItem(0));
        game.waitForScreen("MainMenu");
        assertEquals("abcd", GameDriver.field(game.get("coreLG.MyMidlet", "player"), "name"));
    }

    @Test
    public void k_registrationKeepsTheGuestsCharacterUnderTheNewAccount() throws Exception {
        // Item 1 opens the login form. The test types the name, presses FIRE, types the password,
        // and then registers through entry 1 of the left soft key's list.
        game.logOut();
        game.tapButton(serverItem(1));
        game.waitForScreen("Session");
        game.type("alice");
        game.key(GameDriver.FIRE);
        game.type("secret1");
        game.key(GameDriver.SOFT_LEFT);
        game.scrollItem(1);
        // Registration is complete once the name field has lost focus and no overlay remains. The
        // guest's userAo record is gone by then, and FIRE logs in with the form's values.
        until("the form back after the registration", () -> !(Boolean) GameDriver.field(game.screen(), "userField.hasFocus")
                && game.overlay() == null);
        assertEquals(null, rms("loadString", "userAo"));
        game.key(GameDriver.FIRE);
        game.waitForScreen("MainMenu");
        assertEquals("abcd", GameDriver.field(game.get("coreLG.MyMidlet", "player"), "name"));
        assertEquals("alice", rms("loadString", "armyUser"));
    }

    @Test
    public void l_takenNameAndWrongPasswordAreRefusedAndTheRightOneLogsIn() throws Exception {
        game.logOut();
        game.tapButton(serverItem(1));
        game.waitForScreen("Session");
        game.key(GameDriver.SOFT_LEFT);
        game.scrollItem(1);
        game.waitMessage("Tên tài khoản đã tồn tại");
        game.key(GameDriver.FIRE);
        // The login right after key -8 is refused, and typing 1 then logs in, so the form keeps
        // the password entered in k across these steps.
        game.key(GameDriver.DOWN);
        game.key(-8);
        game.key(GameDriver.FIRE);
        game.waitMessage("Sai mật khẩu");
        game.key(GameDriver.FIRE);
        assertTrue(game.screenIs("Session"));
        game.type("1");
        game.key(GameDriver.FIRE);
        game.waitForScreen("MainMenu");
    }

    @Test
    public void m_savedAccountLogsInWithOneTap() throws Exception {
        game.logOut();
        assertEquals("Chơi TK: alice", label(serverItem(0)));
        game.tapButton(serverItem(0));
        game.waitForScreen("MainMenu");
    }

    @Test
    public void n_passwordIsChangedInThreeSteps() throws Exception {
        // The dialog asks for the old password, then the new one, then the new one again. From
        // here on the account's password is newpw1.
        openPasswordDialog();
        for (String s : new String[] {"secret1", "newpw1", "newpw1"}) {
            game.type(s);
            game.key(GameDriver.FIRE);
        }
        game.waitMessage("Đổi mật khẩu thành công");
        game.key(GameDriver.FIRE);
    }

    @Test
    public void o_emptyOrMismatchedEntriesAreRefusedBeforeSending() throws Exception {
        openPasswordDialog();
        game.key(GameDriver.FIRE);
        game.waitMessage("Bạn chưa nhập mật khẩu cũ.");
        game.key(GameDriver.FIRE);
        openPasswordDialog();
        // other1 and other2 differ, so the mismatch notice appears; two SOFT_RIGHT presses then
        // return to the top list.
        for (String s : new String[] {"newpw1", "other1", "other2"}) {
            game.type(s);
            game.key(GameDriver.FIRE);
        }
        game.waitMessage("Mật khẩu nhập lại không khớp.");
        game.key(GameDriver.FIRE);
        game.key(GameDriver.SOFT_RIGHT);
        game.key(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void z_serverScreenSettingsStoreTheGraphicsAndQuit() throws Exception {
        game.logOut();
        // Item 3 opens the settings choice with entry 1 selected. Picking entry 0 stores 1 under
        // both graphic and effect and asks for a restart.
        game.tapButton(serverItem(3));
        assertEquals(1, GameDriver.field(game.get("MainCanvas", "scrollMenu"), "selected"));
        game.scrollItem(0);
        game.waitMessage("Vui lòng khởi động lại game để thay đổi cấu hình");
        assertEquals(1, rms("loadByte", "graphic"));
        assertEquals(1, rms("loadByte", "effect"));
        Class loop = game.clientClass("GameLoopCanvas");
        Object link = link();
        // The overlay's center button quits. The test then waits until both the static running
        // flag of GameLoopCanvas and the link's running flag are false.
        game.tapButton(GameDriver.field(game.overlay(), "centerButton"));
        until("the game to close", () -> !(Boolean) loop.getField("running").get(null) && !(Boolean) GameDriver.field(link, "running"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static void until(String what, GameDriver.Condition c) throws Exception {
        game.waitFor(what, c, 0);
    }

    /**
     * A record through RecordStorage.loadX / saveByte. A method handle, because Method.invoke
     * fails on its 16th call of one client method (its generated accessor cannot load in the
     * MIDlet's class loader).
     */
    private static Object rms(String method, Object... args) throws Exception {
        // Takes the first public method of RecordStorage with the given name, whatever its
        // parameters, and calls it through a method handle. Any Throwable it raises is wrapped in
        // an Exception, and if nothing matches, NoSuchMethodException is thrown.
        Class c = game.clientClass("RecordStorage");
        for (java.lang.reflect.Method m : c.getMethods()) {
            if (m.getName().equals(method)) {
                try {
                    return java.lang.invoke.MethodHandles.publicLookup().unreflect(m).invokeWithArguments(args);
                } catch (Throwable t) {
                    throw new Exception(t);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    private static Object session() throws Exception {
        return game.get("Session", "instance");
    }

    private static Object link() throws Exception {
        return game.get("SessionClient", "instance");
    }

    private static Object serverItem(int i) throws Exception {
        // As these tests use them, the server screen's items are: 0 play, 1 the account form, 2
        // the server list, 3 the settings.
        return Array.get(GameDriver.field(game.get("MainCanvas", "serverSelect"), "menuItems"), i);
    }

    private static String label(Object button) throws Exception {
        return (String) GameDriver.field(button, "label");
    }

    /** The rows of the main menu's current list. */
    private static String[] rows() throws Exception {
        Object list = GameDriver.field(game.screen(), "menuList");
        // labels holds one row array per menu level, and level picks the array on screen.
        return (String[]) Array.get(GameDriver.field(list, "labels"), (Integer) GameDriver.field(list, "level"));
    }

    /** Tiện ích, Cài đặt, Đổi mật khẩu. */
    private static void openPasswordDialog() throws Exception {
        // From the top list (currMenu 0), it first opens rows 3 and 0; from inside that submenu it
        // goes straight to row 2. It then waits until the overlay's class name ends in
        // TextInputDialog.
        if ((Integer) game.get("MainMenu", "currMenu") == 0) {
            game.menuRow(3);
            game.menuRow(0);
        }
        game.menuRow(2);
        until("the password dialog", () -> game.overlay() != null && game.overlay().getClass().getName().endsWith("TextInputDialog"));
    }
}
