/*
 * Tests the shop and item panels by driving the game client through GameDriver as the guest
 * "cuahang1". The client state is read by reflection through dotted field paths into the list
 * panel and the player, and input is taps, keys and drags placed from the panel's own geometry
 * fields. One session, started lazily by game(), serves every test. Tests run in name order
 * because later ones use what earlier ones left: f stores a gem in the chest that g takes back, k
 * makes the level-2 gem that m inlays, and l expects the tab that k ended on.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The shop and the item panels (jobs 1B Shop, 1C), one guest in one session, through the list
 * panel's rows, tabs and bubble buttons: the shop with its pages, buying with xu and with ngọc,
 * the special goods, card top-up and SMS purchase (both unpaid), the equipment, chest and
 * backpack, the potential points and the gems. Each test starts and ends at the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopJobsTest {
    /**
     * The shared session. It stays null until the first call to game(), then is reused by every
     * later test.
     */
    private static GameDriver game;
    @Rule
    public final TestRule fresh = GameDriver.freshStartAfterFailure();

    /**
     * Starts and logs in only once. Every call, including the first, ends with home(), so each
     * test begins at the main menu whatever the previous one left open.
     */
    private static GameDriver game() throws Exception {
        if (game == null) {
            game = GameDriver.start();
            game.playAsGuest("cuahang1");
        }
        game.home();
        return game;
    }

    @Test
    public void a_theShopPagesAndSellsWithNgocAndByQuantityWithXu() throws Exception {
        GameDriver g = game();
        openMenu("Cửa hàng", "Vật phẩm");
        waitPanel(0);
        // The first label of the first tab, read from the panel's two-dimensional labels array.
        assertEquals("Vũ", ((String[]) Array.get(field(panel(), "labels"), 0))[0]);
        // down past the last row asks for the next page (-43), a drag down past the top for the previous
        int rows = num(panel(), "itemCount");
        // Presses DOWN at most 2 * itemCount + 1 times, and stops as soon as the current tab's
        // page leaves 0. With 10 rows that is at most 21 presses before waitPage(1) decides.
        for (int i = 0; i <= 2 * rows && ((int[]) field(panel(), "currentPages"))[num(panel(), "subTab")] == 0; i++) {
            g.key(GameDriver.DOWN);
        }
        waitPage(1);
        g.drag(80, 70, 200);
        waitPage(0);
        // Gold is read before the purchase, so the assertion below checks that the "Mua bằng ngọc"
        // purchase cost exactly 5.
        int gold = num(player(), "gold");
        openBubble(0);
        assertEquals(Arrays.asList(new String[] {"Mua bằng xu", "Mua bằng ngọc"}), buttons());
        tapButton("Mua bằng ngọc");
        waitMessage("Đã mua 1 Súng 6");
        assertEquals(gold - 5, num(player(), "gold"));
        // row() returns either -1 or slot + 7, so ">= 7" only asserts that a "Súng 6" is now
        // carried.
        assertTrue(row("cItems", "Súng 6") >= 7);
        // the potions have one price: the bubble offers quantities, then asks before buying
        tapTab(2);
        int money = num(player(), "money");
        int potions = count("cItems", "Bình máu nhỏ");
        openBubble(0);
        assertEquals(Arrays.asList(new String[] {"Mua 1", "Mua 10", "Mua 50"}), buttons());
        tapButton("Mua 10");
        // Uses g.waitMessage rather than the local helper, because the helper would press FIRE.
        // This confirmation must instead be answered with its leftButton.
        g.waitMessage("Bạn có muốn mua 10 vật phẩm Bình máu nhỏ với giá 1000 xu không?");
        g.tapButton(field(g.overlay(), "leftButton"));
        waitMessage("Đã mua 10 Bình máu nhỏ");
        // The 1000 xu is the price the confirmation quoted for 10 potions.
        assertEquals(money - 1000, num(player(), "money"));
        // count() adds up the stack sizes of every matching slot, so the check holds whether the
        // 10 merge into an existing stack or take a new slot.
        assertEquals(potions + 10, count("cItems", "Bình máu nhỏ"));
    }

    @Test
    public void b_specialGoodsAreBoughtWithXu() throws Exception {
        game();
        openMenu("Cửa hàng", "Đặc biệt");
        waitPanel(15);
        int money = num(player(), "money");
        openBubble(0);
        tapButton("Mua");
        waitMessage("Đã kích hoạt: Nhân đôi kinh nghiệm 24 giờ");
        // The special item is paid in xu: money drops by 2000 and gold is not checked.
        assertEquals(money - 2000, num(player(), "money"));
    }

    @Test
    public void c_cardTopUpIsRefusedAndAddsNothing() throws Exception {
        GameDriver g = game();
        int money = num(player(), "money");
        Object dialog = openTopUp();
        // Types the card number into the first field. DOWN moves the focus to the second field,
        // and the leftButton submits both.
        g.type("1234567890");
        g.key(GameDriver.DOWN);
        g.type("5555");
        g.tapButton(field(dialog, "leftButton"));
        waitMessage("Thẻ không hợp lệ hoặc đã được sử dụng");
        // The refusal must leave money exactly as it was before the dialog opened.
        assertEquals(money, num(player(), "money"));
    }

    @Test
    public void d_topUpWithAnEmptyCodeAsksForItAndSendsNothing() throws Exception {
        GameDriver g = game();
        Object dialog = openTopUp();
        g.type("1234567890");
        // Submits with the second field left empty. The dialog must stay the overlay, with its
        // secondField marked invalid.
        g.tapButton(field(dialog, "leftButton"));
        assertSame(dialog, g.overlay());
        assertEquals(Boolean.TRUE, field(dialog, "secondField.invalid"));
        // SOFT_RIGHT closes the dialog without sending, so no overlay remains.
        g.key(GameDriver.SOFT_RIGHT);
        assertNull(g.overlay());
    }

    @Test
    public void e_anSmsPurchaseFailsInTheEmulatorAndAddsNothing() throws Exception {
        GameDriver g = game();
        int gold = num(player(), "gold");
        serverMenu("Nạp lượng qua SMS");
        g.waitFor("the SMS question", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return "Gửi tin nhắn để nạp 10 lượng?".equals(game.message());
            }
        }, 10000);
        // The leftButton accepts the send; the wait below then needs the overlay to go away within
        // 10 s.
        g.tapButton(field(g.overlay(), "leftButton"));
        // no sms protocol in MicroEmulator: the failure button closes the dialog
        g.waitFor("the SMS dialog to close", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.overlay() == null;
            }
        }, 10000);
        // Gold is unchanged, and MessageBox2 must not be left visible after the failure.
        assertEquals(gold, num(player(), "gold"));
        assertEquals(Boolean.FALSE, game.get("MessageBox2", "visible"));
    }

    @Test
    public void f_equipmentTakesOffAndWearsUsesAndStoresItems() throws Exception {
        GameDriver g = game();
        openMenu("Trận đấu", "Trang bị");
        waitPanel(5);
        tapTab(2);
        // a key user on this touch phone: fire opens the row's bubble, fire again takes the first button
        String head = name(Array.get(g.get("Player", "bodyItems"), 0));
        selectRow(0);
        g.key(GameDriver.FIRE);
        game.waitBubble();
        assertEquals("Tháo ra", buttons().get(0));
        g.key(GameDriver.FIRE);
        waitUntil("the head to come off", "bodyItems", 0, null);
        // The row is computed after the item comes off, since only then is it in cItems.
        int row = row("cItems", head);
        choose(row, "Trang bị");
        waitUntil("the head to be worn", "bodyItems", 0, head);
        int money = num(player(), "money");
        // Using "Hộp quà" must add exactly 500 xu, matching the message that is waited for next.
        choose(row("cItems", "Hộp quà"), "Sử dụng");
        waitMessage("Nhận được 500 xu");
        assertEquals(money + 500, num(player(), "money"));
        int gem = row("cItems", "Ngọc đỏ cấp 1");
        choose(gem, "Cất vào rương");
        // The stored gem must land in chest slot 0. Test g relies on this when it takes row 0 out
        // of the chest.
        waitUntil("the gem in the chest", "boxItems", 0, "Ngọc đỏ cấp 1");
    }

    @Test
    public void g_theChestGivesBackAndTheBackpackTakesAndDrops() throws Exception {
        GameDriver g = game();
        openMenu("Trận đấu", "Trang bị");
        waitPanel(5);
        // Tab 0 lists boxItems. Row 0 is the gem that test f stored.
        tapTab(0);
        int gems = count("cItems", "Ngọc đỏ cấp 1");
        choose(0, "Lấy ra");
        waitUntil("the chest to empty", "boxItems", 0, null);
        assertEquals(gems + 1, count("cItems", "Ngọc đỏ cấp 1"));
        tapTab(1);
        assertEquals("Bình máu nhỏ", name(Array.get(g.get("Player", "bag"), 0)));
        choose(0, "Xóa");
        // After "Xóa" the next entry moves up, so bag slot 0 must now hold "Bình máu lớn".
        waitUntil("the backpack to drop it", "bag", 0, "Bình máu lớn");
        tapTab(2);
        choose(row("cItems", "Bình máu nhỏ"), "Cất vào balô");
        // The potion goes into the first free bag slot, which after the drop is slot 1.
        waitUntil("the potion in the backpack", "bag", 1, "Bình máu nhỏ");
    }

    @Test
    public void h_theShopsLastTabSellsInsteadOfUsing() throws Exception {
        game();
        openMenu("Cửa hàng", "Vật phẩm");
        waitPanel(0);
        tapTab(4);
        int money = num(player(), "money");
        int row = row("cItems", "Bình máu lớn");
        openBubble(row);
        assertTrue(buttons().contains("Bán"));
        assertFalse(buttons().contains("Sử dụng"));
        tapButton("Bán");
        // Selling gives 200 xu. The sold stack must then be gone from cItems entirely, since row()
        // returns -1 only when no slot matches.
        waitMessage("Đã bán Bình máu lớn được 200 xu");
        assertEquals(money + 200, num(player(), "money"));
        assertEquals(-1, row("cItems", "Bình máu lớn"));
    }

    @Test
    public void i_aPotentialPointRaisesAStat() throws Exception {
        game();
        serverMenu("Điểm tiềm năng");
        waitPanel(7);
        // The panel starts with 5 points. Slot 0 of shownStats is expected to rise by 10 for one
        // point spent.
        assertEquals(5, num(panel(), "statPoints"));
        int life = ((int[]) field(panel(), "shownStats"))[0];
        choose(0, "Tăng");
        // Waits on the player's statPoints, not the panel's, then checks that the panel shows both
        // the new stat and the new count.
        game.waitFor("the new points", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(player(), "statPoints") == 4;
            }
        }, 10000);
        assertEquals(life + 10, ((int[]) field(panel(), "shownStats"))[0]);
        assertEquals(4, num(panel(), "statPoints"));
    }

    @Test
    public void j_withNoPointsLeftTheRowOnlyTellsToFight() throws Exception {
        GameDriver g = game();
        serverMenu("Điểm tiềm năng");
        waitPanel(7);
        // Selects row 1 with the keys so that FIRE opens that row's bubble.
        selectRow(1);
        g.key(GameDriver.FIRE);
        game.waitBubble();
        // the bubble stays open with its one button highlighted: each fire spends a point
        for (int i = num(panel(), "statPoints"); i > 0; i--) {
            g.key(GameDriver.FIRE);
        }
        // With every point spent the bubble keeps no buttons.
        assertEquals(0, num(panel(), "statPoints"));
        assertEquals(0, buttons().size());
        // opened again from the server menu, whose strip leaves the panel no row buttons: a tap on
        // "Tấn công" opens the row with none and the message shows over the panel, painted whole
        g.home();
        serverMenu("Điểm tiềm năng");
        waitPanel(7);
        // System.err is swapped for a buffer so that any exception printed while the message is
        // painted is captured. It is restored in finally even if a wait fails.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream painted = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(painted, true));
        try {
            int h = num(panel(), "rowHeight");
            // Taps the centre of row 2 at panelY + 2h + h/2 - scrollY. With h = 20, panelY = 40
            // and scrollY = 0 that is y = 90.
            g.tap(88, num(panel(), "panelY") + 2 * h + h / 2 - num(panel(), "scrollY"));
            g.waitMessage("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
            // Lets three more frames paint with the message up, so any paint error shows in the
            // buffer.
            g.frames(3);
        } finally {
            System.setErr(err);
        }
        // The captured text doubles as the failure message, so a failing run shows the logged
        // trace.
        assertFalse(painted.toString(), painted.toString().contains("Exception"));
        // The local helper checks the text once more and closes the box with FIRE.
        waitMessage("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
    }

    @Test
    public void k_threeGemsCombineIntoOneOfTheNextLevel() throws Exception {
        game();
        openMenu("Trận đấu", "Ghép ngọc");
        waitPanel(20);
        tapTab(2);
        // Each pass finds the first unequipped "Ngọc đỏ cấp 1" again, because picking one may
        // change which slot holds the next. Slot k becomes panel row k + 7, and equipped gems are
        // skipped.
        for (int i = 0; i < 3; i++) {
            int row = -1;
            Object[] items = (Object[]) game.get("Player", "cItems");
            for (int k = 0; row < 0 && k < items.length; k++) {
                if (items[k] != null && "Ngọc đỏ cấp 1".equals(name(items[k])) && !on(items[k], "equipped")) {
                    row = k + 7;
                }
            }
            choose(row, "Nhập ngọc");
        }
        tapTab(1);
        // Row 0 of the combine tab runs the combine once the three gems are placed.
        choose(0, "Nhập ngọc");
        waitMessage("Ghép thành Ngọc đỏ cấp 2");
        // Both the three level-1 gems being consumed and the one level-2 gem being made are
        // checked.
        assertEquals(0, count("cItems", "Ngọc đỏ cấp 1"));
        assertEquals(1, count("cItems", "Ngọc đỏ cấp 2"));
    }

    @Test
    public void l_inlayAsksForTheGemWhenOnlyTheItemIsPicked() throws Exception {
        game();
        openMenu("Trận đấu", "Ghép ngọc");
        waitPanel(20);
        // it reopens on the tab left last, the seven combine slots
        assertEquals(1, num(panel(), "subTab"));
        assertEquals(7, num(panel(), "itemCount"));
        tapTab(2);
        // Picks only the item. The attempt on tab 0 below must then ask for a gem.
        choose(row("cItems", "Súng 6"), "Đính ngọc");
        tapTab(0);
        choose(0, "Đính ngọc");
        waitMessage("Vui lòng vào hành trang, chọn ngọc để đính vào vật phẩm");
        // "Hủy đính" must clear the picked item from socketItems slot 0.
        choose(0, "Hủy đính");
        assertNull(Array.get(game.get("Player", "socketItems"), 0));
    }

    @Test
    public void m_aGemIsInlaidIntoAnItem() throws Exception {
        game();
        openMenu("Trận đấu", "Ghép ngọc");
        waitPanel(20);
        tapTab(2);
        choose(row("cItems", "Súng 6"), "Đính ngọc");
        // The gem made in test k is picked second.
        choose(row("cItems", "Ngọc đỏ cấp 2"), "Đính ngọc");
        // with both picked the panel turns to the pair, drawn as list rows
        assertEquals(0, num(panel(), "subTab"));
        // The screen pixel at x 170, 36 px below panelY, is compared with a fixed RGB value to
        // confirm the rows are drawn.
        assertEquals(0xB1DFF2, pixel(170, num(panel(), "panelY") + 36));
        choose(0, "Đính ngọc");
        waitMessage("Đính ngọc thành công");
        // Converts the panel row back to a cItems slot by subtracting 7.
        Object gun = Array.get(game.get("Player", "cItems"), row("cItems", "Súng 6") - 7);
        // The gun's gems collection is sized by a reflective call to its size method.
        assertEquals(1, ((Integer) game.call(field(gun, "gems"), "size", new Object[0])).intValue());
        // The inlaid gem leaves the carried items.
        assertEquals(-1, row("cItems", "Ngọc đỏ cấp 2"));
    }

    // ---- driving the client -------------------------------------------------------------------

    private static Object field(Object o, String path) throws Exception {
        // Paths are dotted, as in "template.name" or "secondField.invalid", and resolved by
        // GameDriver.field.
        return GameDriver.field(o, path);
    }

    private static int num(Object o, String path) throws Exception {
        // Fails with a cast or null error if the field is not a Number.
        return ((Number) field(o, path)).intValue();
    }

    private static boolean on(Object o, String path) throws Exception {
        // Only Boolean.TRUE counts. Null or any other value reads as false.
        return Boolean.TRUE.equals(field(o, path));
    }

    private static Object player() throws Exception {
        return game.get("coreLG.MyMidlet", "player");
    }

    private static Object panel() throws Exception {
        return game.get("MainCanvas", "listPanel");
    }

    private static String name(Object item) throws Exception {
        // An empty slot gives a null name, so callers compare with name.equals(...) and empty
        // slots never match.
        return item == null ? null : (String) field(item, "template.name");
    }

    /** The panel row (7 + slot) of the first carried item of that name, or -1. */
    private static int row(String list, String name) throws Exception {
        Object[] items = (Object[]) game.get("Player", list);
        for (int i = 0; i < items.length; i++) {
            if (name.equals(name(items[i]))) {
                return i + 7;
            }
        }
        return -1;
    }

    private static int count(String list, String name) throws Exception {
        // Sums the "count" field of every slot whose item has this name; the result is 0 when none
        // match.
        Object[] items = (Object[]) game.get("Player", list);
        int n = 0;
        for (int i = 0; i < items.length; i++) {
            if (name.equals(name(items[i]))) {
                n += num(items[i], "count");
            }
        }
        return n;
    }

    /** Main menu: moves to each row with the keys and taps it, as the rows scroll. */
    private static void openMenu(String first, String second) throws Exception {
        // Waits for menuList level 1 before the second pick, so that the second label is looked up
        // in the submenu and not at the root.
        game.menuPick(first);
        game.waitFor(first, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(field(game.screen(), "menuList"), "level") == 1;
            }
        }, 5000);
        game.menuPick(second);
    }

    private static void waitPanel(final int mode) throws Exception {
        game.waitFor("panel " + mode, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The panel counts as ready only when it is active and on the wanted pageType, and
                // no MessageBox2 is over it, so a pending box is not mistaken for the panel.
                return on(panel(), "active") && num(panel(), "pageType") == mode && !Boolean.TRUE.equals(game.get("MessageBox2", "visible"));
            }
        }, 10000);
    }

    private static void waitPage(final int page) throws Exception {
        game.waitFor("page " + page, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // Reads the page of the currently selected tab only.
                return ((int[]) field(panel(), "currentPages"))[num(panel(), "subTab")] == page;
            }
        }, 10000);
    }

    /** Taps tab i of the strip: tabs are cellSpan wide with cellGap before each. */
    private static void tapTab(final int i) throws Exception {
        Object p = panel();
        // x = cellGap * (i + 1) + cellSpan * i + cellSpan / 2. With gap 4 and span 40, tab 2 is at
        // 12 + 80 + 20 = 112, always at y 14.
        game.tap(num(p, "cellGap") * (i + 1) + num(p, "cellSpan") * i + num(p, "cellSpan") / 2, 14);
        game.waitFor("tab " + i, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(panel(), "subTab") == i;
            }
        }, 5000);
    }

    /** Moves the selection to a row with the keys; the list scrolls it into view. */
    private static void selectRow(int row) throws Exception {
        // When the panel has cards, SOFT_RIGHT is pressed first, before the key walk.
        if (on(panel(), "hasCards")) {
            game.key(GameDriver.SOFT_RIGHT);
        }
        // At most 40 key presses, each choosing DOWN or UP from the current selection. A row
        // further away fails the assertion below.
        for (int k = 0; k < 40 && num(panel(), "selectedIndex") != row; k++) {
            game.key(num(panel(), "selectedIndex") < row ? GameDriver.DOWN : GameDriver.UP);
        }
        assertEquals(row, num(panel(), "selectedIndex"));
    }

    /** Opens a row's bubble, once the list has stopped: a tap where the row is in view, else keys. */
    private static void openBubble(int row) throws Exception {
        game.waitPanelStill();
        Object p = panel();
        // The row's top edge on screen. With panelY 40, rowHeight 20, row 3 and scrollY 0 it is
        // 100, and the tap goes to 110.
        int y = num(p, "panelY") + row * num(p, "rowHeight") - num(p, "scrollY");
        // Tapping is used only with no cards, no row selected and the row's bottom above the
        // view's bottom edge; otherwise the row is reached with the keys and opened with FIRE.
        if (!on(p, "hasCards") && num(p, "selectedIndex") == -1 && y + num(p, "rowHeight") < num(p, "panelY") + num(p, "viewHeight")) {
            game.tap(num(p, "offsetX") + 40, y + num(p, "rowHeight") / 2);
        } else {
            selectRow(row);
            game.key(GameDriver.FIRE);
        }
        game.waitBubble();
    }

    private static List buttons() throws Exception {
        List labels = new ArrayList();
        Object menu = field(panel(), "actionMenu");
        // actionMenu is read through its size and elementAt methods by reflection, and each
        // element's label is collected in order.
        int n = ((Integer) GameDriver.call(menu, "size", new Object[0])).intValue();
        for (int i = 0; i < n; i++) {
            labels.add(field(GameDriver.call(menu, "elementAt", new Object[] {new Integer(i)}), "label"));
        }
        return labels;
    }

    /** Taps a bubble button: 42x24 buttons from offsetX + buttonGap, buttonGap apart, at contentY. */
    private static void tapButton(String label) throws Exception {
        int i = buttons().indexOf(label);
        // The failure message lists the labels that were offered.
        assertTrue(label + " in " + buttons(), i >= 0);
        Object p = panel();
        int gap = num(p, "buttonGap");
        // Button i is centred at offsetX + gap + i * (gap + 42) + 21. With gap 6, button 1 is at
        // offsetX + 75, and y is 12 below contentY - scrollY.
        game.tap(num(p, "offsetX") + gap + i * (gap + 42) + 21, num(p, "contentY") - num(p, "scrollY") + 12);
    }

    private static void choose(int row, String label) throws Exception {
        openBubble(row);
        tapButton(label);
    }

    /** Waits for a message box with this text and closes it with its OK. */
    private static void waitMessage(final String text) throws Exception {
        game.waitMessage(text);
        assertEquals(text, game.message());
        // FIRE closes the box, so callers continue with no message up.
        game.key(GameDriver.FIRE);
    }

    private static void waitUntil(String what, final String list, final int i, final String name) throws Exception {
        game.waitFor(what, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                Object item = Array.get(game.get("Player", list), i);
                // A null name means waiting for the slot to become empty; otherwise the item in
                // slot i must carry that name.
                return name == null ? item == null : name.equals(name(item));
            }
        }, 10000);
    }

    /** Shop → "Nạp vàng" → the strip's "Nạp thẻ": the two-field card dialog. */
    private static Object openTopUp() throws Exception {
        openMenu("Cửa hàng", "Nạp vàng");
        final Object strip = game.get("MainCanvas", "scrollMenu");
        waitStrip(strip);
        // Taps 90 px right and 30 px down from the strip's start, where the strip's "Nạp thẻ" item
        // is expected.
        game.tap(num(strip, "startX") + 60 + 30, num(strip, "startY") + 30);
        game.waitFor("the card dialog", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                Object o = game.overlay();
                // Matches the overlay by its class name ending, then returns that same overlay.
                return o != null && o.getClass().getName().endsWith("TextInputDialog");
            }
        }, 5000);
        return game.overlay();
    }

    private static void waitStrip(final Object strip) throws Exception {
        game.waitFor("the menu strip", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                int[] ys = (int[]) game.get("ScrollMenu", "itemYs");
                // The strip counts as ready once it is active and the y of its last item is at or
                // above startY.
                return on(strip, "active") && ys[ys.length - 1] <= num(strip, "startY");
            }
        }, 5000);
    }

    /** The stand-in's server menu (both soft keys), then the item by the keys. */
    private static void serverMenu(String label) throws Exception {
        game.serverMenu();
        game.stripPick(label);
    }

    /** The colour the user sees at (x, y). */
    private static int pixel(int x, int y) throws Exception {
        java.io.File f = java.io.File.createTempFile("shop", ".png");
        game.shot(f);
        // The & 0xFFFFFF drops the alpha byte so the result compares with a plain RGB value. The
        // temporary PNG is deleted afterwards.
        int rgb = javax.imageio.ImageIO.read(f).getRGB(x, y) & 0xFFFFFF;
        f.delete();
        return rgb;
    }
}
