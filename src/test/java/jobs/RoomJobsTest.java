/*
 * Drives a running game client and its in-process server through reflection to check the room
 * list, creating, finding and joining areas, the waiting room's commands, and the start of a
 * match. The tests run in name order and share one client (game) and one scripted second player
 * (other), so each test begins on the screen the previous one left; ownRoom, leaveRoom and
 * roomList move to the needed screen only when it is not already showing. The second player's
 * requests are encoded by Other.send and passed straight to the server's handle method under the
 * server's LOCK, and what it was sent is read back from its session history.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * Rooms and the waiting room (jobs 1B Battle, 1C room list, 1D board), one client in one session:
 * the room list, creating, finding and joining areas, a password board, the waiting room's ready,
 * bet, chat, map, invite, kick and leave, and the start that opens the battle screen. The second
 * player is a session of the in-process stand-in with no socket, driven by its own requests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomJobsTest {
    /**
     * Created once by game() and kept for the whole class, so a test inherits the client state the
     * previous test ended in.
     */
    private static GameDriver game;
    /**
     * Null until other() first runs; m_ and o_ use the field directly and so rely on an earlier
     * test having created it.
     */
    private static Other other;
    @Rule
    public final TestRule fresh = GameDriver.freshStartAfterFailure();

    /**
     * On the first call starts the client and logs in as the guest "phong1"; every later call
     * returns that same driver.
     */
    private static GameDriver game() throws Exception {
        if (game == null) {
            game = GameDriver.start();
            game.playAsGuest("phong1");
        }
        return game;
    }

    @Test
    public void a_aNewPlayerCreatesAnAreaAndTheWaitingRoomOpens() throws Exception {
        GameDriver g = game();
        openRoomList(g);
        // below level 2 the size menu is skipped: the 1 VS 1 list comes at once
        assertEquals("Khu vực 1 VS 1", GameDriver.field(row(g, 1), "label"));
        // Below level 2, row 2 of the room list is the create entry; FIRE on it opens the waiting
        // room (the ServerType screen).
        selectRow(g, 2);
        assertEquals("Tạo khu vực", GameDriver.field(row(g, 2), "label"));
        g.key(GameDriver.FIRE);
        g.waitForScreen("ServerType");
        // Waits for the list panel to close, so the slot read below comes after the room has
        // opened.
        waitPanelClosed(g);
        // If the player's id is in no slot, mySlot gives -1 and Array.get throws, failing the test
        // instead of comparing names.
        assertEquals(GameDriver.field(g.get("coreLG.MyMidlet", "player"), "name"), GameDriver.field(slot(g, mySlot(g)), "name"));
    }

    @Test
    public void b_readyIsShownOnTheSoftKey() throws Exception {
        // Returns at once when a_ left the client in its room; otherwise it creates a new area
        // first.
        final GameDriver g = ownRoom();
        g.key(GameDriver.SOFT_LEFT);
        waitLabel(g, "leftCommand", "Hủy sẵn sàng");
    }

    @Test
    public void c_theBetTypedAppearsInTheRoom() throws Exception {
        final GameDriver g = ownRoom();
        roomMenu(g, "Đặt cược");
        g.typeInDialog("100");
        g.key(GameDriver.SOFT_LEFT);
        // waitEquals uses equals, so money must come back boxed as an Integer with value 100; a
        // Long or Short of 100 would never match.
        waitEquals(g, "the bet", new Integer(100), new Value() {
            public Object get() throws Exception {
                return GameDriver.field(g.get("MainCanvas", "serverType"), "money");
            }
        });
    }

    @Test
    public void d_chatShowsABubbleOverThePlayer() throws Exception {
        final GameDriver g = ownRoom();
        roomMenu(g, "Chat");
        g.typeInDialog("xin chao");
        g.key(GameDriver.SOFT_LEFT);
        waitEquals(g, "the chat bubble", "xin chao", new Value() {
            public Object get() throws Exception {
                // chatText is indexed by slot, so the bubble is looked up at the client's own
                // slot.
                return ((String[]) GameDriver.field(g.get("MainCanvas", "serverType"), "chatText"))[mySlot(g)];
            }
        });
    }

    @Test
    public void e_theMapChosenInTheMapListBecomesTheBoardsMap() throws Exception {
        final GameDriver g = ownRoom();
        // map 0 has background 0, with three clouds; map 1 has background 2, which places two
        if (((Integer) g.get("ServerType", "mapId")).intValue() != 0) {
            chooseMap(g, 0);
        }
        chooseMap(g, 1);
        g.waitFor("background 2", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) g.get("Background", "bgId")).intValue() == 2;
            }
        }, 10000);
        // Read only after bgId has become 2, so the count belongs to the new background.
        assertEquals(new Integer(2), g.get("Background", "cloudCount"));
    }

    /** Picks a map in the room's map list and waits for it to become the board's map. */
    private static void chooseMap(final GameDriver g, int id) throws Exception {
        roomMenu(g, "Chọn bản đồ");
        Object panel = g.get("MainCanvas", "listPanel");
        // The panel must show page type 17 after that menu entry, or the search below would read
        // the wrong list.
        assertEquals(new Integer(17), GameDriver.field(panel, "pageType"));
        // Searches MapManager.mapFiles for the row whose mapId equals id, assuming the panel lists
        // maps in that order; with no match, elementAt throws once rowOf passes the end.
        int rowOf = 0;
        while (((Byte) GameDriver.field(mapAt(g, rowOf), "mapId")).intValue() != id) {
            rowOf++;
        }
        // Kept as the stored Byte and converted to an Integer below, because ServerType.mapId is
        // compared with equals.
        final Object wanted = GameDriver.field(mapAt(g, rowOf), "mapId");
        selectRow(g, rowOf);
        g.key(GameDriver.FIRE);
        // The tap below lands at offsetX + buttonGap + 21 across and contentY - scrollOffset + 12
        // down: with offsetX 10, buttonGap 100, contentY 60 and scrollOffset 0 that is (131, 72);
        // subtracting scrollOffset keeps the point on the row when the list is scrolled.
        g.waitBubble();
        // a touch screen: the row's "go" button is tapped
        g.tap(((Integer) GameDriver.field(panel, "offsetX")).intValue() + ((Integer) GameDriver.field(panel, "buttonGap")).intValue() + 21,
                ((Integer) GameDriver.field(panel, "contentY")).intValue() - ((Integer) GameDriver.field(panel, "scrollOffset")).intValue() + 12);
        waitEquals(g, "the new map", new Integer(((Byte) wanted).intValue()), new Value() {
            public Object get() throws Exception {
                return g.get("ServerType", "mapId");
            }
        });
        g.waitFor("the wait box to close", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) g.get("MessageBox2", "visible")).booleanValue();
            }
        }, 10000);
    }

    @Test
    public void f_invitingPicksAnIdlePlayerAndSendsHimTheInvitation() throws Exception {
        GameDriver g = ownRoom();
        other();
        roomMenu(g, "Mời");
        g.stripPick("doithu");
        g.waitMessage("Đã gửi lời mời.");
        // True once any message of type 78 is in doithu's session history.
        assertTrue(other.received(78));
        g.key(GameDriver.FIRE);
    }

    @Test
    public void g_theOwnerKicksAPlayerOutOfTheRoom() throws Exception {
        final GameDriver g = ownRoom();
        othersJoin(g);
        // Moves the room's selection to slot 1, where othersJoin seated doithu, so the menu offers
        // the kick entry with his name.
        g.key(GameDriver.RIGHT);
        roomMenu(g, "Đuổi doithu");
        // An id of -1 marks an empty slot, as y_ also checks after a match.
        waitEquals(g, "slot 1 emptied", new Integer(-1), new Value() {
            public Object get() throws Exception {
                return GameDriver.field(slot(g, 1), "id");
            }
        });
    }

    @Test
    public void h_leavingGoesBackToTheMainMenu() throws Exception {
        GameDriver g = ownRoom();
        roomMenu(g, "Rời phòng");
        g.waitForScreen("MainMenu");
        // Also waits for the server's side, whose session board becomes null, so the next test
        // does not start while the server still seats the client.
        waitLeftOnTheServer(g);
    }

    @Test
    public void i_anEmptyAreaNumberClosesTheDialogAndSendsNothing() throws Exception {
        final GameDriver g = game();
        openRoomList(g);
        selectRow(g, 0);
        g.key(GameDriver.FIRE);
        // Row 0 of the room list asks for an area number in a TextInputDialog.
        waitOverlay(g, "TextInputDialog");
        // Confirms the dialog with nothing typed.
        g.key(GameDriver.SOFT_LEFT);
        g.waitFor("the dialog to close", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return g.overlay() == null;
            }
        }, 0);
        // No wait box may appear, which shows no request is pending for an answer.
        assertFalse(((Boolean) g.get("MessageBox2", "visible")).booleanValue());
        assertTrue(g.screenIs("MainMenu"));
    }

    @Test
    public void j_findingAnAreaByNumberJoinsThatBoard() throws Exception {
        final GameDriver g = roomList();
        Object board = othersBoard();
        // Row 0 is the find entry; its first dialog takes "1", and only the second one asks for
        // the area's number.
        selectRow(g, 0);
        g.key(GameDriver.FIRE);
        g.typeInDialog("1");
        // Both prompts are TextInputDialogs, so the first is kept to tell the second apart from it
        // by identity.
        final Object first = g.overlay();
        g.key(GameDriver.SOFT_LEFT);
        // each prompt is a new dialog
        g.waitFor("the area's number asked", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return g.overlay() != first && g.overlay().getClass().getName().endsWith(".TextInputDialog");
            }
        }, 0);
        // The number comes from doithu's board on the server, so the client must join exactly that
        // board.
        g.type(String.valueOf(GameDriver.field(board, "num")));
        g.key(GameDriver.SOFT_LEFT);
        waitInRoomWithOther(g);
    }

    @Test
    public void k_aPasswordBoardAsksForThePasswordAndLetsIn() throws Exception {
        GameDriver g = leaveRoom();
        Object board = othersBoard();
        // The password is set on the server's board object directly, not by a request.
        setField(board, "password", "abc");
        openRoomList(g);
        // doithu's board is expected as the last row; the assertion below checks its boardNumber
        // before anything is typed.
        int n = ((Vector) GameDriver.field(g.get("MainCanvas", "listPanel"), "entryList")).size();
        selectRow(g, n - 1);
        assertEquals(((Number) GameDriver.field(board, "num")).intValue(), ((Number) GameDriver.field(row(g, n - 1), "boardNumber")).intValue());
        g.key(GameDriver.FIRE);
        g.typeInDialog("abc");
        g.key(GameDriver.SOFT_LEFT);
        waitInRoomWithOther(g);
        // Clears the password so the board asks for none in later tests.
        setField(board, "password", "");
    }

    @Test
    public void l_anInvitationAcceptedJoinsTheInvitersBoard() throws Exception {
        GameDriver g = leaveRoom();
        othersBoard();
        // The server must have removed the client from doithu's board before the invitation, since
        // j_ and k_ left it there.
        waitLeftOnTheServer(g);
        // Existing comment explains 16 as the ready mark sent with the board.
        other.send(16, new Object[] {b(1)});
        // The second request carries the client's id; the client answers with a MessageBox whose
        // left soft key joins.
        other.send(29, new Object[] {b(2), new Integer(myId(g))});
        // Matches MessageBox only: the ".MessageBox" suffix does not match a MessageBox2 name.
        waitOverlay(g, "MessageBox");
        g.key(GameDriver.SOFT_LEFT);
        waitInRoomWithOther(g);
        // the inviter's ready mark comes with the board (16 after the seats' 8)
        assertTrue(readyAt(g, 1 - mySlot(g)));
    }

    @Test
    public void m_aPlayerKickedByTheOwnerIsToldWhyAndGoesBackToTheMenu() throws Exception {
        GameDriver g = game();
        // Runs while l_ left the client in doithu's board; the request names the client's id.
        other.send(11, new Object[] {new Integer(myId(g))});
        g.waitMessage("Bạn đã bị chủ phòng mời ra khỏi khu vực");
        g.key(GameDriver.FIRE);
        g.waitForScreen("MainMenu");
    }

    @Test
    public void n_fromLevelTwoTheSizeMenuListsTheAreasOfTheChosenSize() throws Exception {
        GameDriver g = game();
        // Raising the level to 2 makes "Chiến đấu" show the size menu (menuList.level 2) instead
        // of the room list.
        sizeMenu(g);
        // The third label of level 2 must be "2 VS 2", which row 2 then opens.
        assertEquals("2 VS 2", ((String[][]) GameDriver.field(g.screen(), "menuList.labels"))[2][2]);
        g.menuRow(2);
        waitRoomList(g, "Khu vực 2 VS 2");
    }

    @Test
    public void o_findRoomListsTheWaitingAreasOfEverySize() throws Exception {
        GameDriver g = game();
        othersBoard();
        // n_ leaves the room list open; it is closed first so the menu keys reach the menu.
        if (((Boolean) GameDriver.field(g.get("MainCanvas", "listPanel"), "active")).booleanValue()) {
            g.key(GameDriver.SOFT_RIGHT);
            waitPanelClosed(g);
        }
        // Opens the size menu only if it is not already the current level.
        if (((Integer) GameDriver.field(g.screen(), "menuList.level")).intValue() != 2) {
            sizeMenu(g);
        }
        g.menuRow(0);
        waitRoomList(g, "Khu vực đang chờ");
        Vector rows = (Vector) GameDriver.field(g.get("MainCanvas", "listPanel"), "entryList");
        Object last = rows.elementAt(rows.size() - 1);
        // doithu's board, made by othersBoard above, must be the list's last row.
        assertEquals(((Number) GameDriver.field(other.session, "board.num")).intValue(), ((Number) GameDriver.field(last, "boardNumber")).intValue());
    }

    @Test
    public void x_aNewcomerIsNotReadyInTheRoomOfAnOwnerWhoCameFromAnotherRoom() throws Exception {
        final GameDriver g = leaveRoom();
        // At level 1 "Chiến đấu" opens the room list at once, where ownRoom expects row 2 to be
        // the create entry.
        setField(g.get("coreLG.MyMidlet", "player"), "level", new Integer(1)); // the room list at once
        g.home();
        ownRoom();
        othersJoin(g);
        // doithu is marked ready in the first room.
        other.send(16, new Object[] {b(1)});
        g.waitFor("doithu ready", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return readyAt(g, 1);
            }
        }, 0);
        leaveRoom();
        ownRoom();
        othersJoin(g);
        // ServerType.ready is a static array kept across rooms, so a mark carried over from the
        // first room would show here as true.
        assertFalse(readyAt(g, 1));
    }

    @Test
    public void y_aPlayerWhoLeftDuringTheMatchIsGoneFromTheRoomAfterIt() throws Exception {
        final GameDriver g = game();
        // a trained player's match, which ends back in the room; below level 2 (n_ raised it)
        // "Chiến đấu" opens the room list
        setField(account(myId(g)), "trained", Boolean.TRUE);
        // Both the server's account and the client's own flag are set, so neither side treats the
        // match as training.
        g.set("coreLG.MyMidlet", "trainingCompleted", Boolean.TRUE);
        setField(g.get("coreLG.MyMidlet", "player"), "level", new Integer(1));
        leaveRoom();
        g.home();
        ownRoom();
        othersJoin(g);
        other.send(16, new Object[] {b(1)});
        // The client's list of sent packets; counting from before covers only those sent after the
        // start.
        final Vector sent = (Vector) GameDriver.field(g.get("SessionClient", "instance"), "sentMessages");
        // Packets sent before the start are skipped by starting the count at this size.
        final int before = sent.size();
        roomMenu(g, "Bắt đầu");
        // the start (20), then "loaded" (20 again) once the lands are in; a "loaded" that reached
        // the stand-in after the match would start the next one
        g.waitFor("the first turn, with the client's loaded handled", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // Counts the type-20 packets sent since the start: the start itself and the
                // "loaded" that follows.
                int twenties = 0;
                for (int i = before; i < sent.size(); i++) {
                    twenties += ((Number) GameDriver.field(sent.elementAt(i), "packetType")).intValue() == 20 ? 1 : 0;
                }
                // Under the server's LOCK, the server's received count is compared with the
                // client's sentCount, so it is not read halfway through handling a request; equal
                // counts mean every sent packet, the "loaded" included, has reached the server.
                synchronized (serverStatic("LOCK")) {
                    return twenties >= 2 && GameDriver.field(account(myId(g)), "session.received")
                            .equals(GameDriver.field(g.get("SessionClient", "instance"), "sentCount"))
                            && g.screenIs("GameConfig") && !((Boolean) g.get("GameHandler", "isPending")).booleanValue();
                }
            }
        }, 0);
        // doithu leaves (15): his side is empty, the match is won
        other.send(15, new Object[0]);
        // The continue command gets a positive posY only when the result panel is laid out.
        g.waitFor("the result panel", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) GameDriver.field(g.screen(), "continueCommand.posY")).intValue() > 0;
            }
        }, 0);
        g.tapButton(GameDriver.field(g.screen(), "continueCommand"));
        g.waitForScreen("ServerType");
        // After the match doithu's slot must be empty (id -1).
        assertEquals(new Integer(-1), GameDriver.field(slot(g, 1), "id"));
        // Opens the room's menu to check that it has no kick entry, since the room holds no other
        // player.
        g.key(GameDriver.SOFT_RIGHT);
        g.waitFor("the room's menu", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) GameDriver.field(g.get("MainCanvas", "scrollMenu"), "active")).booleanValue();
            }
        }, 0);
        // Every item label is checked; none may start with "Đuổi".
        Vector items = (Vector) GameDriver.field(g.get("MainCanvas", "scrollMenu"), "items");
        for (int i = 0; i < items.size(); i++) {
            assertFalse(((String) GameDriver.field(items.elementAt(i), "label")).startsWith("Đuổi"));
        }
        g.stripPick("Rời phòng");
        g.waitForScreen("MainMenu");
    }

    @Test
    public void z_theOwnersStartOpensTheBattleScreen() throws Exception {
        final GameDriver g = roomList();
        selectRow(g, 2);
        g.key(GameDriver.FIRE);
        g.waitForScreen("ServerType");
        roomMenu(g, "Bắt đầu");
        g.waitForScreen("GameConfig");
        // ServerType.currentScreen must read 5 once the battle screen shows.
        assertEquals(new Integer(5), g.get("ServerType", "currentScreen"));
        // isPending is read from the client's GameHandler class as a static field; the first turn
        // may take up to 15 seconds.
        g.waitFor("the first turn", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) g.clientClass("GameHandler").getField("isPending").get(null)).booleanValue();
            }
        }, 15000);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private interface Value {
        /**
         * Read again at each poll of waitEquals.
         */
        Object get() throws Exception;
    }

    /**
     * Polls for up to 10 seconds; want is on the left, so a null from v.get() gives false rather
     * than an exception, and a value of another boxed type never matches.
     */
    private static void waitEquals(GameDriver g, String what, final Object want, final Value v) throws Exception {
        g.waitFor(what, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return want.equals(v.get());
            }
        }, 10000);
    }

    /** Main menu: Battle, then "Chiến đấu". */
    private static void openRoomList(GameDriver g) throws Exception {
        // Returns to the menu root first, so the two row picks always mean Battle and then "Chiến
        // đấu"; a null header accepts any room list.
        toMenuRoot(g);
        g.menuRow(0);
        g.menuRow(0);
        waitRoomList(g, null);
    }

    /**
     * Presses the right soft key while menuList.level is above 0, at most three times; a deeper
     * menu stays where it is.
     */
    private static void toMenuRoot(GameDriver g) throws Exception {
        for (int i = 0; i < 3 && ((Integer) GameDriver.field(g.screen(), "menuList.level")).intValue() > 0; i++) {
            g.key(GameDriver.SOFT_RIGHT);
        }
    }

    /** The player's level set to 2, Battle, then "Chiến đấu": the size menu. */
    private static void sizeMenu(final GameDriver g) throws Exception {
        // Level 2 is the lowest at which the size menu appears.
        setField(g.get("coreLG.MyMidlet", "player"), "level", new Integer(2));
        toMenuRoot(g);
        g.menuRow(0);
        g.menuRow(0);
        g.waitFor("the size menu", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) GameDriver.field(g.screen(), "menuList.level")).intValue() == 2;
            }
        }, 0);
    }

    /** The room list open, from the main menu where it is not. */
    private static GameDriver roomList() throws Exception {
        // Reopens the list unless the panel is active on page type 8, the room list's page that
        // waitRoomList also requires.
        GameDriver g = game();
        Object p = g.get("MainCanvas", "listPanel");
        if (!((Boolean) GameDriver.field(p, "active")).booleanValue() || ((Integer) GameDriver.field(p, "pageType")).intValue() != 8) {
            openRoomList(g);
        }
        return g;
    }

    /** In a room: where the client is in none, it creates an area from the room list. */
    private static GameDriver ownRoom() throws Exception {
        // Relies on row 2 being the create entry, true below level 2 as a_ shows.
        GameDriver g = game();
        if (!g.screenIs("ServerType")) {
            roomList();
            selectRow(g, 2);
            g.key(GameDriver.FIRE);
            g.waitForScreen("ServerType");
        }
        return g;
    }

    /** Out of the room, at the main menu. */
    private static GameDriver leaveRoom() throws Exception {
        // Does nothing when the client is not on the room screen.
        GameDriver g = game();
        if (g.screenIs("ServerType")) {
            roomMenu(g, "Rời phòng");
            g.waitForScreen("MainMenu");
        }
        return g;
    }

    private static Other other() throws Exception {
        if (other == null) {
            other = new Other("doithu");
        }
        return other;
    }

    /** The other player's board: where he is in none, he creates an area. */
    private static Object othersBoard() throws Exception {
        // Creates a board for doithu only when he has none; handle runs synchronously, so the
        // board can be read back at once and is null if the request made none.
        if (GameDriver.field(other().session, "board") == null) {
            other.send(-28, new Object[] {b(1), b(0)});
        }
        return GameDriver.field(other.session, "board");
    }

    /** The other player takes slot 1 of the client's board. */
    private static void othersJoin(final GameDriver g) throws Exception {
        // The client's board comes from the server's account; b() keeps the low 8 bits of room and
        // num, so 200 would be sent as -56.
        Object board = GameDriver.field(account(myId(g)), "session.board");
        other().send(8, new Object[] {b(GameDriver.field(board, "room")), b(GameDriver.field(board, "num")), ""});
        waitEquals(g, "doithu in slot 1", "doithu", new Value() {
            public Object get() throws Exception {
                return GameDriver.field(slot(g, 1), "name");
            }
        });
    }

    /** The room's ready mark of a slot, as the label under it is drawn from. */
    private static boolean readyAt(GameDriver g, int slot) throws Exception {
        // ServerType.ready is a private static boolean array indexed by slot.
        Field f = g.clientClass("ServerType").getDeclaredField("ready");
        f.setAccessible(true);
        return ((boolean[]) f.get(null))[slot];
    }

    /**
     * Besides an active panel on page 8, no wait box may show; a header, when given, must be the
     * label of row 1.
     */
    private static void waitRoomList(final GameDriver g, final String header) throws Exception {
        g.waitFor("the room list", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                Object p = g.get("MainCanvas", "listPanel");
                return ((Boolean) GameDriver.field(p, "active")).booleanValue()
                        && ((Integer) GameDriver.field(p, "pageType")).intValue() == 8
                        && !((Boolean) g.get("MessageBox2", "visible")).booleanValue()
                        && (header == null || header.equals(GameDriver.field(row(g, 1), "label")));
            }
        }, 10000);
    }

    private static void waitPanelClosed(final GameDriver g) throws Exception {
        g.waitFor("the panel to close", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) GameDriver.field(g.get("MainCanvas", "listPanel"), "active")).booleanValue();
            }
        }, 10000);
    }

    /**
     * Scans PlayerManager.players, skipping null entries, and yields "doithu" or null so
     * waitEquals can compare it.
     */
    private static void waitInRoomWithOther(final GameDriver g) throws Exception {
        g.waitForScreen("ServerType");
        waitEquals(g, "doithu in the room", "doithu", new Value() {
            public Object get() throws Exception {
                Object players = g.get("PlayerManager", "players");
                for (int i = 0; i < java.lang.reflect.Array.getLength(players); i++) {
                    Object p = java.lang.reflect.Array.get(players, i);
                    if (p != null && "doithu".equals(GameDriver.field(p, "name"))) {
                        return "doithu";
                    }
                }
                return null;
            }
        });
    }

    private static void waitLeftOnTheServer(final GameDriver g) throws Exception {
        g.waitFor("the board left", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.field(account(myId(g)), "session.board") == null;
            }
        }, 10000);
    }

    /**
     * The suffix starts with a dot so that "MessageBox" does not match a class named
     * ...MessageBox2.
     */
    private static void waitOverlay(final GameDriver g, final String simpleName) throws Exception {
        g.waitFor(simpleName, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                Object o = g.overlay();
                return o != null && o.getClass().getName().endsWith("." + simpleName);
            }
        }, 10000);
    }

    /**
     * The field path is the command name plus ".label", as in "leftCommand.label".
     */
    private static void waitLabel(final GameDriver g, final String command, final String label) throws Exception {
        waitEquals(g, command + " " + label, label, new Value() {
            public Object get() throws Exception {
                return GameDriver.field(g.screen(), command + ".label");
            }
        });
    }

    /** Moves the list panel's selection down to a row with the down key. */
    private static void selectRow(GameDriver g, int index) throws Exception {
        // Only presses DOWN, at most 30 times, stopping when selectedIndex equals index; a row
        // above the selection is reached only if the list wraps, and the assertion fails when it
        // is not reached.
        Object panel = g.get("MainCanvas", "listPanel");
        for (int i = 0; i < 30 && ((Integer) GameDriver.field(panel, "selectedIndex")).intValue() != index; i++) {
            g.key(GameDriver.DOWN);
        }
        assertEquals(new Integer(index), GameDriver.field(panel, "selectedIndex"));
    }

    private static Object row(GameDriver g, int i) throws Exception {
        return ((Vector) GameDriver.field(g.get("MainCanvas", "listPanel"), "entryList")).elementAt(i);
    }

    private static Object mapAt(GameDriver g, int i) throws Exception {
        return ((Vector) g.get("MapManager", "mapFiles")).elementAt(i);
    }

    /** The room's menu (right soft key), then the entry of that label, with the keys. */
    private static void roomMenu(GameDriver g, String label) throws Exception {
        // The list panel must be closed first, so the right soft key opens the room's menu.
        waitPanelClosed(g);
        g.key(GameDriver.SOFT_RIGHT);
        g.stripPick(label);
    }

    private static Object slot(GameDriver g, int i) throws Exception {
        return java.lang.reflect.Array.get(g.get("PlayerManager", "players"), i);
    }

    private static int myId(GameDriver g) throws Exception {
        return ((Integer) GameDriver.field(g.get("coreLG.MyMidlet", "player"), "id")).intValue();
    }

    private static int mySlot(GameDriver g) throws Exception {
        // Checks the first 8 slots for the player's id; -1 when none holds it.
        for (int i = 0; i < 8; i++) {
            Object p = slot(g, i);
            if (p != null && ((Integer) GameDriver.field(p, "id")).intValue() == myId(g)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Narrows any Number to its low 8 bits.
     */
    private static Byte b(Object n) {
        return new Byte(((Number) n).byteValue());
    }

    /**
     * Walks up from the object's class to its superclasses and sets the first declared field of
     * that name, private ones included; Field.set unboxes, so an Integer suits an int field.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object serverStatic(String name) throws Exception {
        Field f = Class.forName("server.GameServer").getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Null when no account has that id; the map is keyed by Integer.
     */
    private static Object account(int id) throws Exception {
        return ((Map) serverStatic("ACCOUNTS_BY_ID")).get(new Integer(id));
    }

    /**
     * A second player: a stand-in session with no socket, logged in as a guest with a character.
     * Its requests go to GameServer.handle; what it is sent stays in the session's history.
     */
    private static final class Other {
        final Object session;

        /**
         * The session has no connection (null Conn) and is added to SESSIONS under LOCK, so the
         * server reaches it by its name "other-" + name.
         */
        Other(String name) throws Exception {
            Constructor c = Class.forName("server.Session").getDeclaredConstructor(
                    new Class[] {String.class, Class.forName("server.Conn")});
            c.setAccessible(true);
            session = c.newInstance(new Object[] {"other-" + name, null});
            setField(session, "droppedAt", new Long(Long.MAX_VALUE / 2)); // never expires
            synchronized (serverStatic("LOCK")) {
                ((Map) serverStatic("SESSIONS")).put("other-" + name, session);
            }
            // The first string of the reply's body is the user name used in the login request
            // below.
            send(-58, new Object[] {""});
            String user = new DataInputStream(new java.io.ByteArrayInputStream(last(-58))).readUTF();
            send(1, new Object[] {user, "", "3.3.7", b(1)});
            Short zero = new Short((short) 0);
            // Six zero shorts follow the character's name.
            send(-99, new Object[] {name, zero, zero, zero, zero, zero, zero});
            setField(GameDriver.field(session, "account"), "trained", Boolean.TRUE);
        }

        /**
         * Encodes each part by type: String with writeUTF (two length bytes, then the text), Byte
         * as one byte, Short as two, and anything else cast to Integer as four, so a Long would
         * throw ClassCastException; for example {b(1), ""} gives the three bytes 01 00 00. handle
         * runs in this thread under LOCK, so its effects are visible when send returns.
         */
        void send(int type, Object[] parts) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] instanceof String) {
                    out.writeUTF((String) parts[i]);
                } else if (parts[i] instanceof Byte) {
                    out.writeByte(((Byte) parts[i]).intValue());
                } else if (parts[i] instanceof Short) {
                    out.writeShort(((Short) parts[i]).intValue());
                } else {
                    out.writeInt(((Integer) parts[i]).intValue());
                }
            }
            Method handle = Class.forName("server.GameServer").getDeclaredMethod("handle",
                    new Class[] {session.getClass(), Byte.TYPE, byte[].class});
            handle.setAccessible(true);
            synchronized (serverStatic("LOCK")) {
                handle.invoke(null, new Object[] {session, new Byte((byte) type), bytes.toByteArray()});
            }
        }

        /** The body of the last message of this type sent to the player, or null. */
        byte[] last(int type) throws Exception {
            // Walks the whole history and keeps the last match, so the newest body of that type
            // wins; null when none.
            byte[] found = null;
            synchronized (serverStatic("LOCK")) {
                Object[] sent = ((java.util.Collection) GameDriver.field(session, "history")).toArray();
                for (int i = 0; i < sent.length; i++) {
                    if (((Byte) GameDriver.field(sent[i], "type")).intValue() == type) {
                        Method body = sent[i].getClass().getDeclaredMethod("body", new Class[0]);
                        body.setAccessible(true);
                        found = (byte[]) body.invoke(sent[i], new Object[0]);
                    }
                }
            }
            return found;
        }

        /**
         * True if any message of the type is anywhere in the history.
         */
        boolean received(int type) throws Exception {
            return last(type) != null;
        }
    }
}
