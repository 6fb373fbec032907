/*
 * Plays the clan features of the game client in one session, with JUnit tests that run in name
 * order. Setting SocialJobsTest.game to the same driver lets that class's static helpers act on
 * this session. The tests build on one another: b founds the clan that c to h use, and h leaves it
 * so that i can search for it and ask to join. apply sends a raw request as another named player,
 * so the local leader receives it. Taps are placed from the panel's layout fields (cellSpan,
 * cellGap, rowHeight, scrollY).
 */
package jobs;

import static jobs.SocialJobsTest.as;
import static jobs.SocialJobsTest.button;
import static jobs.SocialJobsTest.dismiss;
import static jobs.SocialJobsTest.home;
import static jobs.SocialJobsTest.labels;
import static jobs.SocialJobsTest.num;
import static jobs.SocialJobsTest.panel;
import static jobs.SocialJobsTest.row;
import static jobs.SocialJobsTest.shown;
import static jobs.SocialJobsTest.social;
import static jobs.SocialJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The clan ("Biệt đội") jobs in one session: found a clan with its icon, approve a join request,
 * broadcast, roles, slogan and icon, the clan shop, leave, then search a clan and ask to join it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClanJobsTest {
    /**
     * Shared by every test and, through SocialJobsTest.game, by the imported helpers.
     */
    static GameDriver game;
    @Rule
    public final TestRule fresh = GameDriver.freshStartAfterFailure();

    @BeforeClass
    public static void start() throws Exception {
        // Both references must point at the same driver before the first helper runs.
        game = SocialJobsTest.game = GameDriver.start();
        game.playAsGuest("doitruong");
        // A second player named banhieu is made, whose join request c1 approves.
        SocialJobsTest.otherPlayer("banhieu", 500);
    }

    @Test
    public void a_anEmptyClanNameIsRefused() throws Exception {
        social(3);
        waitGrid("[Tìm đội, Lập đội]");
        // Without a clan, cell 1 of the top row is Lập đội.
        gridTap(1);
        assertEquals("Bạn có muốn lập biệt đội mới không?", shown());
        yes();
        // SOFT_LEFT confirms the name dialog with nothing typed.
        game.key(GameDriver.SOFT_LEFT);
        assertEquals("Bạn chưa nhập tên biệt đội.", shown());
        dismiss();
        // The refused name leaves the local player without a clan.
        assertNull(clan());
    }

    @Test
    public void b_aClanIsFoundedWithTheIconPicked() throws Exception {
        clanView();
        gridTap(1);
        yes();
        game.typeInDialog("DoiMot");
        game.key(GameDriver.SOFT_LEFT);
        // picker() returns only once the icon dialog is scrolling and has settled on its target.
        final Object picker = picker();
        assertEquals("Trắng", GameDriver.field(((Vector) game.get("IconSet", "entries")).elementAt(0), "label"));
        // confirmed before a row is picked, the picker sends nothing and stays
        game.tapButton(GameDriver.field(picker, "leftButton"));
        assertEquals(0, num(picker, "targetScroll"));
        assertNull(clan());
        // Picking row 1 here ends as iconId -2; f picks row 3 and gets -4.
        pick(1);
        game.tapButton(GameDriver.field(picker, "leftButton"));
        assertEquals("Đã thành lập biệt đội DoiMot", shown());
        dismiss();
        assertEquals("DoiMot", GameDriver.field(clan(), "name"));
        assertEquals(-2, num(clan(), "iconId"));
        assertEquals("[Biệt đội, Top đội, Cửa hàng, Hỗ trợ]", tabs());
        // The money shown after the clan is founded.
        assertEquals("4.000", GameDriver.field(game.get("coreLG.MyMidlet", "player"), "moneyText"));
        // the reopened page's Top đội row of the clan, which has no slogan, as its paint builds it
        home();
        social(3);
        tab(1);
        waitFor("the clan ranking", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.field(panel(), "topClans") != null;
            }
        });
        Object top = ((Object[]) GameDriver.field(panel(), "topClans"))[0];
        // The row joins the position and the name as "1.DoiMot".
        assertEquals("1.DoiMot", num(top, "topPosition") + "." + GameDriver.field(top, "name"));
        // This holds only for an empty subtitle: a null one would give "null...".
        assertEquals("...", GameDriver.field(top, "subtitle") + "...");
        tab(0);
    }

    @Test
    public void c1_aJoinRequestIsApprovedInTheMessages() throws Exception {
        clanView();
        // With the request, the messages view has 3 rows.
        apply("banhieu", 3);
        Object request = message(0);
        assertEquals("banhieu xin gia nhập biệt đội", GameDriver.field(request, "title"));
        String[] choices = (String[]) GameDriver.field(request, "details");
        assertEquals("Duyệt", choices[0]);
        assertEquals("Từ chối", choices[1]);
        // Choice 0 approves the request. The clan then has two members, and the newest message
        // shows the joined line.
        answer(0);
        waitFor("the new member and the answer", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Vector) GameDriver.field(panel(), "ownMembers")).size() == 2
                        && "Đã gia nhập biệt đội".equals(((String[]) GameDriver.field(message(0), "lines"))[0]);
            }
        });
    }

    @Test
    public void c2_aJoinRequestIsRefused() throws Exception {
        clanView();
        SocialJobsTest.otherPlayer("banba", 0);
        // The second request takes the view to 4 rows.
        apply("banba", 4);
        // the clan record that follows the answer gives the earlier answer's age in seconds
        Thread.sleep(1100);
        // Choice 1 refuses the newest request.
        answer(1);
        // the members, whose list is rebuilt as the answer comes, stay two
        waitFor("the answer with two members", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // message(0) is the newest answer. The earlier approval has moved down to
                // message(1), and its age must show at least a second, thanks to the sleep above.
                return "Không được nhận vào biệt đội".equals(((String[]) GameDriver.field(message(0), "lines"))[0])
                        && ((Vector) GameDriver.field(panel(), "ownMembers")).size() == 2
                        && "Đã gia nhập biệt đội".equals(((String[]) GameDriver.field(message(1), "lines"))[0])
                        && num(message(1), "age") >= 1;
            }
        });
    }

    @Test
    public void d_aBroadcastReachesTheClan() throws Exception {
        clanView();
        waitGrid("[Gửi tin, Thành viên]");
        // Cell 0, Gửi tin, opens the dialog for the message to the whole clan.
        gridTap(0);
        game.typeInDialog("hop doi");
        game.key(GameDriver.SOFT_LEFT);
        waitFor("the clan message", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return "hop doi".equals(((String[]) GameDriver.field(message(0), "lines"))[0]);
            }
        });
        // The broadcast carries the sender's name as its title.
        assertEquals("doitruong", GameDriver.field(message(0), "title"));
    }

    @Test
    public void e_theLeaderPromotesAMember() throws Exception {
        members();
        // Row 3 is a member's row, and the leader gets three actions for it.
        row(3);
        assertEquals("[Thăng chức, Nhường chức, Đuổi khỏi đội]", labels());
        button("Thăng chức");
        waitFor("the new role", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // Member 1, the approved player, must get role 1.
                return num(((Vector) GameDriver.field(panel(), "ownMembers")).elementAt(1), "role") == 1;
            }
        });
    }

    @Test
    public void f_theSloganAndTheIconChange() throws Exception {
        members();
        // Cell 2, Khẩu hiệu, edits the slogan; cell 3, Biểu tượng, opens the icon picker.
        gridTap(2);
        game.typeInDialog("Doi manh");
        game.key(GameDriver.SOFT_LEFT);
        waitFor("the slogan", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return "Doi manh".equals(GameDriver.field(clan(), "slogan"));
            }
        });
        gridTap(3);
        Object picker = picker();
        pick(3);
        game.tapButton(GameDriver.field(picker, "leftButton"));
        waitFor("the icon", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(clan(), "iconId") == -4;
            }
        });
    }

    @Test
    public void g_theClanShopTurnsPagesAndSells() throws Exception {
        home();
        social(3);
        tab(2);
        waitFor("the shop", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The first shop page shows 3 items out of 2 pages.
                return num(panel(), "itemCount") == 3 && num(panel(), "maxPage") == 2;
            }
        });
        // a drag far past the list's end asks for the next page
        game.drag(88, 180, 60);
        waitFor("the second page", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(panel(), "curPage") == 1 && num(panel(), "itemCount") == 2;
            }
        });
        row(0);
        assertEquals("Ngọc đỏ cấp 3", GameDriver.field(panel(), "selectedItem.template.name"));
        assertTrue(labels(), labels().startsWith("[Mua"));
        // Taps whatever label the first action has, which must start with Mua.
        button((String) GameDriver.field(((Vector) GameDriver.field(panel(), "actionMenu")).elementAt(0), "label"));
        assertEquals("Đã mua 1 Ngọc đỏ cấp 3", shown());
        dismiss();
        // The gold shown after the purchase.
        assertEquals("20", GameDriver.field(game.get("coreLG.MyMidlet", "player"), "goldText"));
    }

    @Test
    public void h_aMemberLeavesTheClan() throws Exception {
        clanView();
        tab(0);
        members();
        // Cell 1 of the members' choices is Rời đội, which leaves the clan with no question.
        gridTap(1);
        assertEquals("Bạn đã rời biệt đội DoiMot", shown());
        dismiss();
        assertNull(clan());
        // the open page's strip has the two tabs of a player without a clan, laid out for two
        assertEquals("[Biệt đội, Top đội]", tabs());
        // Two tabs of span 42 share the 176 px width with three equal gaps: (176 - 84) / 3 = 30.
        assertEquals((176 - 2 * 42) / 3, num(panel(), "cellGap"));
    }

    @Test
    public void i_aClanIsSearchedAndAskedToJoin() throws Exception {
        clanView();
        waitGrid("[Tìm đội, Lập đội]");
        // Cell 0, Tìm đội, opens the search dialog, which takes "mot".
        gridTap(0);
        game.typeInDialog("mot");
        game.key(GameDriver.SOFT_LEFT);
        waitFor("the clan found", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                Object[] found = (Object[]) GameDriver.field(panel(), "foundClans");
                return found != null && found.length == 1 && "DoiMot".equals(GameDriver.field(found[0], "name"));
            }
        });
        // Row 2 is the found clan's row; its Chi tiết action lists its members.
        row(2);
        assertEquals("[Xin gia nhập, Chi tiết]", labels());
        button("Chi tiết");
        waitFor("its members", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                Vector members = (Vector) GameDriver.field(panel(), "viewedMembers");
                return members != null && members.size() == 1;
            }
        });
        assertEquals("banhieu", GameDriver.field(((Vector) GameDriver.field(panel(), "viewedMembers")).elementAt(0), "name"));
        // A player who is not in the viewed clan gets a single choice, to ask to join.
        waitGrid("[Xin vào]");
        gridTap(0);
        assertEquals("Bạn muốn xin gia nhập biệt đội DoiMot", shown());
        yes();
        assertEquals("Đã gửi yêu cầu gia nhập", shown());
        dismiss();
    }

    // ---- the clan view ---------------------------------------------------------------------------

    /** The clan view (Cộng đồng, Biệt đội), opened from the main menu where it is not showing. */
    private static void clanView() throws Exception {
        // The social page opens only when the panel is not already active.
        if (!Boolean.TRUE.equals(GameDriver.field(panel(), "active"))) {
            social(3);
        }
    }

    /** The clan's members: their view's choices once it has come. */
    private static void members() throws Exception {
        clanView();
        // The members' four choices are reached through Thành viên unless they are already
        // showing.
        if (!grid().equals("[Tin nhắn, Rời đội, Khẩu hiệu, Biểu tượng]")) {
            waitGrid("[Gửi tin, Thành viên]");
            gridTap(1);
            waitGrid("[Tin nhắn, Rời đội, Khẩu hiệu, Biểu tượng]");
        }
    }

    private static void waitGrid(final String labels) throws Exception {
        waitFor("the choices " + labels, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The labels are compared as the joined text that grid() builds.
                return labels.equals(grid());
            }
        });
    }

    /** Answers the question shown with its left button. */
    private static void yes() throws Exception {
        shown();
        // The question's left button is the yes answer.
        game.tapButton(GameDriver.field(game.overlay(), "leftButton"));
    }

    private static Object clan() throws Exception {
        // null when the local player has no clan.
        return GameDriver.field(game.get("Player", "localPlayer"), "clan");
    }

    private static Object message(int i) throws Exception {
        // Index 0 is the newest message, as c2 shows by finding the earlier answer at index 1.
        return ((Vector) game.get("ChatMessage", "messages")).elementAt(i);
    }

    /** The other player asks to join (-106 [2][clan]); its row shows in the messages view. */
    private static void apply(String name, final int rows) throws Exception {
        // The payload is a byte 2 followed by the clan's id as an int. It is sent under the other
        // player's name with code -106.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(2);
        d.writeInt(num(clan(), "id"));
        as(name, -106, b.toByteArray());
        waitFor("the request's row", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(panel(), "itemCount") == rows;
            }
        });
    }

    /** Taps choice j (0 approve, 1 refuse) of the newest request: 40 px cells at the row's right. */
    private static void answer(int j) throws Exception {
        game.waitPanelStill();
        Object p = panel();
        int h = num(p, "rowHeight");
        // Two 40 px cells sit right-aligned with a 2 px margin: j = 0 is centred 62 px and j = 1
        // is centred 22 px left of the view's right edge. The y is the centre of row 2, less the
        // scroll.
        game.tap(num(p, "panelX") + num(p, "viewWidth") - 2 - 2 * 40 + j * 40 + 20, num(p, "panelY") + 2 * h + h / 2 - num(p, "scrollY"));
    }

    /** The labels of the clan view's top row of choices. */
    private static String grid() throws Exception {
        return cells("gridLabels");
    }

    /** Two-line labels held in the panel's field, each shown as its two words. */
    private static String cells(String field) throws Exception {
        // Each label is a pair of strings joined by a space: {"Tìm", "đội"} becomes "Tìm đội".
        String[][] cells = (String[][]) GameDriver.field(panel(), field);
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < cells.length; i++) {
            b.append(i > 0 ? ", " : "").append(cells[i][0]).append(" ").append(cells[i][1]);
        }
        return b.append("]").toString();
    }

    /** The open page's tab strip. */
    private static String tabs() throws Exception {
        return cells("labels");
    }

    /** Taps choice c of the top row, once the list has stopped: cells of cellSpan, centred in the panel. */
    private static void gridTap(int c) throws Exception {
        game.waitPanelStill();
        Object p = panel();
        int span = num(p, "cellSpan"), n = ((String[][]) GameDriver.field(p, "gridLabels")).length;
        // The n cells are centred on the view. With panelX 0, viewWidth 176, n = 4 and span 40,
        // cell 0 is tapped at x = 88 - 80 + 20 = 28 and cell 3 at x = 148.
        int x = num(p, "panelX") + num(p, "viewWidth") / 2 - n * span / 2 + c * span + span / 2;
        game.tap(x, num(p, "panelY") + num(p, "rowHeight") / 2 - num(p, "scrollY"));
    }

    /** Taps tab i of the panel. */
    private static void tab(final int i) throws Exception {
        Object p = panel();
        int gap = num(p, "cellGap"), span = num(p, "cellSpan");
        // Tabs follow the same layout as battlePanel: a gap, then span-wide cells separated by
        // gaps.
        game.tap(gap + i * (span + gap) + span / 2, 14);
        waitFor("tab " + i, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(panel(), "subTab") == i;
            }
        });
    }

    private static Object picker() throws Exception {
        waitFor("the icon picker", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                Object d = GameDriver.field(panel(), "activeDialog");
                // The picker is ready only when it exists, is scrolling, and its scroll has
                // reached its target.
                return d != null && Boolean.TRUE.equals(GameDriver.field(d, "scrolling")) && num(d, "scrollPos") == num(d, "targetScroll");
            }
        });
        return GameDriver.field(panel(), "activeDialog");
    }

    /** Taps row i of the icon picker. */
    private static void pick(final int i) throws Exception {
        final Object d = GameDriver.field(panel(), "activeDialog");
        int h = num(d, "rowHeight");
        // Taps the centre of row i below the dialog's title.
        game.tap(num(d, "left") + num(d, "width") / 2, num(d, "top") + num(d, "titleHeight") + i * h + h / 2);
        waitFor("icon " + i, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The pick counts once the dialog records row i as its last selection.
                return num(d, "lastSelected") == i;
            }
        });
        assertTrue(Boolean.TRUE.equals(GameDriver.field(d, "scrolling")));
    }
}
