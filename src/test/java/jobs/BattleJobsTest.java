/*
 * Plays the battle features of the game client as JUnit tests that run in name order and share one
 * guest session. Client state is read through GameDriver, and the server's board, seats and
 * terrain are read by reflection through server, myBoard and seat. The tests depend on their
 * order: the a and b tests run in the training match, b2 completes the training, and the c tests
 * then get normal matches. fire() searches the server terrain's shoot for an angle and power whose
 * worst near miss costs least, then holds keys until the client shows that aim. It records in
 * charged whether charging was seen, and a2 reads that.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The battle as a new player meets it: quick play puts him into the training match (tutorial
 * mode) against the stand-in's bot; he walks, aims, charges and fires, uses a potion, frees the
 * camera, chats, may not leave, loses and plays again, fills the skill bar for the special and
 * wins; then, trained, skips turns till the pill beside him explodes, leaves a battle, and after a
 * lost one goes from the result panel to the waiting room. Shots are aimed with the stand-in's own
 * flight over its terrain copy.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {

    /**
     * One driver for the whole class, created once in newPlayer; every test and helper acts on it,
     * so what one test leaves on screen is where the next test starts.
     */
    private static GameDriver game;
    /** Seen while fire was held: the fighter charging (state 3) with power above 0. */
    private static boolean charged;
    /**
     * Comes from GameDriver. inBattle re-enters a battle when a test starts outside one, so later
     * tests can run after an earlier one has failed.
     */
    @Rule
    public final TestRule fresh = GameDriver.freshStartAfterFailure();

    @BeforeClass
    public static void newPlayer() throws Exception {
        // The guest name chienbinh also prefixes the chat line that a5 waits for.
        game = GameDriver.start();
        game.playAsGuest("chienbinh");
    }

    @Test
    public void a1_quickPlayOpensTheTrainingBattleOnTheLoadedMap() throws Exception {
        // quickPlay returns only once it is the local turn, so the state read below belongs to a
        // match that is running.
        quickPlay();
        assertEquals(Boolean.TRUE, game.get("GameConfig", "tutorialMode"));
        // every land image came (126); both fighters stand on its ground where the stand-in put them
        Vector lands = (Vector) game.get("MapManager", "lands");
        assertFalse(lands.isEmpty());
        for (int i = 0; i < lands.size(); i++) {
            assertNotNull(GameDriver.field(lands.get(i), "pixels"));
        }
        Object me = me();
        // With radius 0 the square is the single pixel under the fighter, and that pixel must be
        // solid ground.
        assertTrue(solidAround(num(me, "x"), num(me, "y"), 0) > 0);
        // 1 - mySlot() is the other of two slots: 0 gives 1 and 1 gives 0. Client positions must
        // equal the server seats' positions for both fighters.
        assertEquals(num(seat(mySlot()), "y"), num(me, "y"));
        assertEquals(num(seat(1 - mySlot()), "y"), num(fighter(1 - mySlot()), "y"));
        assertNotNull(game.get("MapManager", "noCollideIds"));
        // The force shown is the size of the server's horizontal wind, whatever its sign: a windX
        // of -3 must show as 3.
        assertEquals(Math.abs(((Integer) server(board(), "windX")).intValue()), num(null, "GameConfig.windForce"));
        // the turn's seconds (24) count down
        final Object timer = game.get("GameConfig", "timer");
        // The seconds are captured once; the wait below holds as soon as the timer shows any
        // smaller value.
        final int before = num(timer, "seconds");
        game.waitFor("the turn's seconds to count down", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(timer, "seconds") < before;
            }
        }, 0);
    }

    @Test
    public void a2_walkingAimingAndAChargedShotDigTheGround() throws Exception {
        inBattle();
        Object me = me();
        int x = num(me, "x");
        game.hold(GameDriver.RIGHT, 10);
        // The move counts as sent once the server seat's x has caught up with the client fighter's
        // x.
        game.waitFor("the move sent (21)", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(seat(mySlot()), "x") == num(me(), "x");
            }
        }, 5000);
        // me still refers to the same fighter object, so its x is read again after the walk.
        assertTrue(num(me, "x") > x);
        // facing right: up raises the angle (0 right, 90 up), down lowers it
        int angle = num(me, "angle");
        game.hold(GameDriver.UP, 6);
        int raised = num(me, "angle");
        assertTrue(raised > angle);
        game.hold(GameDriver.DOWN, 4);
        assertTrue(num(me, "angle") < raised);
        // With -1, fire aims into the ground, away from every living fighter. It returns the end
        // point of the server's simulated flight for that aim.
        int[] end = fire(-1);
        assertTrue(charged);
        // Before the blast there is ground within 3 px of the predicted end (a 7 by 7 square of 49
        // pixels). Once the turn has passed, none of that square may be solid.
        assertTrue(solidAround(end[0], end[1], 3) > 0);
        waitOthersTurn();
        assertEquals(0, solidAround(end[0], end[1], 3));
    }

    @Test
    public void a3_aPotionFromTheBagIsUsedInBattle() throws Exception {
        inBattle();
        // Tab 0 is the bag; its first row must hold the potion named in the next assertion.
        Object panel = battlePanel(0);
        assertEquals("Bình máu nhỏ", GameDriver.field(((Object[]) game.get("Player", "bag"))[0], "template.name"));
        final int count = num(((Object[]) game.get("Player", "bag"))[0], "count");
        tapRow(panel, 0);
        game.waitBubble();
        Object use = ((Vector) GameDriver.field(panel, "actionMenu")).get(0);
        assertEquals("Sử dụng", GameDriver.field(use, "label"));
        // This taps the first action button: it sits buttonGap plus 21 px right of the panel's
        // left edge, and 12 px below the content top once the scroll offset is taken off.
        game.tap(num(panel, "offsetX") + num(panel, "buttonGap") + 21, num(panel, "contentY") - num(panel, "scrollOffset") + 12);
        // 26 out, and back as the item the fighter used
        game.waitFor("the potion used (26)", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The potion is used when the fighter reports effect 61 and the list panel has
                // closed.
                return num(me(), "effectId") == 61 && GameDriver.field(game.get("MainCanvas", "listPanel"), "active").equals(Boolean.FALSE);
            }
        }, 5000);
        // the new bag (-42) holds one less
        game.waitFor("the bag's count", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(((Object[]) game.get("Player", "bag"))[0], "count") == count - 1;
            }
        }, 0);
    }

    @Test
    public void a4_theCameraMenuFreesTheView() throws Exception {
        inBattle();
        // SOFT_RIGHT switches the view. Status.mode 0 is the free camera, and the second press at
        // the end brings the mode back to 1.
        game.key(GameDriver.SOFT_RIGHT);
        game.waitFor("the free camera", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(null, "Status.mode") == 0;
            }
        }, 5000);
        int x = num(null, "Status.x");
        int fighter = num(me(), "x");
        game.hold(GameDriver.RIGHT, 6);
        // When the view cannot move right, for example at the map's edge, it is moved left
        // instead. Either way the view must move while the fighter stays where it was.
        if (num(null, "Status.x") == x) {
            game.hold(GameDriver.LEFT, 6);
        }
        assertTrue(num(null, "Status.x") != x);
        assertEquals(fighter, num(me(), "x"));
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(1, num(null, "Status.mode"));
    }

    @Test
    public void a5_chatInBattleReachesTheBoard() throws Exception {
        inBattle();
        game.type("chao");
        // Typing opens an overlay whose text field holds what was typed; FIRE sends it, and the
        // overlay is then gone.
        assertEquals("chao", GameDriver.field(game.overlay(), "field.text"));
        game.key(GameDriver.FIRE);
        game.waitFor("the chat line (9)", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return ((Vector) game.get("GameConfig", "chatMessages")).contains("chienbinh: chao");
            }
        }, 5000);
        assertEquals(null, game.overlay());
    }

    @Test
    public void a6_leavingTheTrainingIsRefused() throws Exception {
        inBattle();
        // Tab 1 holds the functions; row 1 is the leave entry, whose label is SUBMENU_LABELS[1].
        Object panel = battlePanel(1);
        assertEquals("Thoát", ((String[]) game.get("ListPanel", "SUBMENU_LABELS"))[1]);
        tapRow(panel, 1);
        game.waitFor("the refusal", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.message().startsWith("Bạn phải chiến thắng");
            }
        }, 5000);
        game.key(GameDriver.FIRE);
        // After the refusal is dismissed, the battle screen stays.
        assertTrue(game.screenIs("GameConfig"));
    }

    @Test
    public void a7_aLostTrainingIsPlayedAgain() throws Exception {
        inBattle();
        // Every shot is aimed at the local fighter's own slot, so the training is lost.
        playUntilResult(mySlot());
        assertEquals("Thua", game.get("GameConfig", "resultText"));
        assertEquals(0, num(me(), "hp"));
        // The loss shows as zero hp both on the client fighter and on the server seat.
        assertEquals(0, num(seat(mySlot()), "hp"));
        game.waitMessage("Bạn phải chiến thắng đối thủ mới có thể đi tiếp");
        game.key(GameDriver.FIRE);
        // 999 asks for the match again (20): a new training match
        game.waitFor("the new match", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // An empty result text means a match is running again, not the lost one.
                return "".equals(game.get("GameConfig", "resultText"));
            }
        }, 10000);
        waitMyTurn();
        assertEquals("", game.get("GameConfig", "resultText"));
        assertEquals(1000, num(me(), "hp"));
        assertEquals(Boolean.TRUE, game.get("GameConfig", "tutorialMode"));
        // -92 put the lands back whole: they are drawn so at once, before any blast of this match
        Vector lands = (Vector) game.get("MapManager", "lands");
        for (int i = 0; i < lands.size(); i++) {
            // If any land were still dirty, its blasted pixels from the last match could be drawn
            // before the first new blast.
            assertEquals("the land redrawn", Boolean.FALSE, GameDriver.field(lands.get(i), "dirty"));
        }
    }

    @Test
    public void b1_aFullSkillBarOffersTheSpecial() throws Exception {
        inBattle();
        // There are four ground shots, for turns 1 to 4. The bar is below 100 before each one and
        // must reach exactly 100 after the fourth.
        for (int turn = 1; turn < 5; turn++) {
            assertTrue(num(me(), "powerPercent") < 100);
            fire(-1);
            waitMyTurn();
        }
        assertEquals(100, num(me(), "powerPercent"));
        // A full bar is not enough by itself: canUseItem must also turn true before the strip
        // offers the special.
        game.waitFor("the full skill bar", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.field(me(), "canUseItem").equals(Boolean.TRUE);
            }
        }, 2000);
        game.key(GameDriver.SOFT_RIGHT);
        game.stripPick("Đặc biệt");
        game.waitFor("the special used (26 with 100)", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(me(), "effectId") == 100;
            }
        }, 5000);
        // Using the special empties the bar and sets bonusUsed, which the next shot then carries.
        assertEquals(0, num(me(), "powerPercent"));
        assertEquals(Boolean.TRUE, GameDriver.field(me(), "bonusUsed"));
        // the next shot strikes with it (22 ends with its point): the big hole of bullet 3 is dug
        // where the path ends, wider than the gun's own
        final int[] end = fire(-1);
        waitOthersTurn();
        // Radius 14 clears a 29 by 29 square around the predicted end. The plain shot in a2 needed
        // only radius 3.
        assertEquals(0, solidAround(end[0], end[1], 14));
        // The test ends on the local turn, as the next test expects.
        waitMyTurn();
    }

    @Test
    public void b2_winningTheTrainingCompletesIt() throws Exception {
        inBattle();
        // The bot's slot is the target, so the bot loses.
        int bot = 1 - mySlot();
        playUntilResult(bot);
        assertEquals("Thắng", game.get("GameConfig", "resultText"));
        game.waitMessage("Xin chúc mừng");
        game.key(GameDriver.FIRE);
        game.waitForScreen("MainMenu");
        // Once the training is marked completed, the next quick play gives a normal match: c1
        // checks tutorialMode false.
        assertEquals(Boolean.TRUE, game.get("coreLG.MyMidlet", "trainingCompleted"));
    }

    @Test
    public void c1_aTrainedPlayersTurnCountsDownAndCanBeSkipped() throws Exception {
        quickPlay();
        assertEquals(Boolean.FALSE, game.get("GameConfig", "tutorialMode"));
        Object timer = game.get("GameConfig", "timer");
        // In a normal match the turn timer runs, unlike the training.
        assertEquals(Boolean.TRUE, GameDriver.field(timer, "running"));
        game.key(GameDriver.SOFT_RIGHT);
        game.stripPick("Bỏ lượt");
        // 49: the turn passes to the bot (24)
        waitOthersTurn();
    }

    @Test
    public void c1b_aPillBesideTheFighterCountsDownAndExplodes() throws Exception {
        inBattle();
        waitMyTurn();
        // 109: the pills come to lie where the stand-in put them (and let them fall), counting down
        final Vector pills = (Vector) game.get("GameConfig", "timeBombs");
        final List placed = (List) server(board(), "pills");
        game.waitFor("the pills where the stand-in has them", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                boolean same = !pills.isEmpty() && placed.size() == pills.size();
                for (int i = 0; same && i < pills.size(); i++) {
                    same = num(placed.get(i), "x") == num(pills.get(i), "x") && num(placed.get(i), "y") == num(pills.get(i), "y");
                }
                return same;
            }
        }, 5000);
        Object pill = pills.get(0);
        // Each pill must still be counting (progress above 0). The pill with the smallest
        // horizontal distance to the local fighter is kept.
        for (int i = 0; i < pills.size(); i++) {
            assertTrue(num(pills.get(i), "progress") > 0);
            if (Math.abs(num(pills.get(i), "x") - num(me(), "x")) < Math.abs(num(pill, "x") - num(me(), "x"))) {
                pill = pills.get(i);
            }
        }
        final Object mine = pill;
        // The pill's position and the fighter's hp are taken before the turn is skipped, to
        // compare after the blast.
        final int x = num(pill, "x"), y = num(pill, "y"), hp = num(me(), "hp");
        // Radius 7 checks a 15 by 15 square around the pill, which must hold ground before the
        // blast and none after it.
        assertTrue(solidAround(x, y, 7) > 0);
        game.key(GameDriver.SOFT_RIGHT);
        game.stripPick("Bỏ lượt");
        // the count ends with this turn: it explodes where it lies and hurts the fighter beside it
        game.waitFor("the blast (109, 51)", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The blast is over when this pill object has left the client list and the
                // fighter's hp has changed.
                return !((Vector) game.get("GameConfig", "timeBombs")).contains(mine) && num(me(), "hp") != hp;
            }
        }, 10000);
        assertEquals(0, solidAround(x, y, 7));
        Vector lands = (Vector) game.get("MapManager", "lands");
        for (int i = 0; i < lands.size(); i++) {
            assertEquals("the hole drawn", Boolean.FALSE, GameDriver.field(lands.get(i), "dirty"));
        }
        // The hp lost is exactly the pill's damage field: hp 1000 and damage 150 must leave 850.
        assertEquals(hp - num(mine, "damage"), num(me(), "hp"));
    }

    @Test
    public void c2_leavingABattleReturnsToTheMenu() throws Exception {
        inBattle();
        Object panel = battlePanel(1);
        tapRow(panel, 1);
        game.waitFor("the question", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.message().startsWith("Bạn có muốn rời trận đấu");
            }
        }, 5000);
        // SOFT_LEFT answers yes to the leave question.
        game.key(GameDriver.SOFT_LEFT);
        game.waitForScreen("MainMenu");
        // 15: the stand-in took the seat away
        game.waitFor("the seat freed", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // No board left in the server list seats the local player's id.
                return myBoard() == null;
            }
        }, 5000);
    }

    @Test
    public void c3_theResultPanelLeadsBackToTheWaitingRoom() throws Exception {
        quickPlay();
        // The local fighter's slot is the target, so the match is lost.
        playUntilResult(mySlot());
        assertEquals("Thua", game.get("GameConfig", "resultText"));
        Object battle = game.screen();
        // 50: exp second, money third, rank fourth
        assertEquals(20, num(battle, "expGain"));
        assertEquals(30, num(battle, "goldGain"));
        assertEquals(0, num(battle, "rankGain"));
        game.waitFor("the panel", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // The continue button is laid out only once the result panel has appeared; until
                // then its posY is not above 0.
                return num(game.screen(), "continueCommand.posY") > 0;
            }
        }, 5000);
        game.tapButton(GameDriver.field(battle, "continueCommand"));
        game.waitForScreen("ServerType");
    }

    @Test
    public void d1_theWindForceShownIsTheLengthOfTheWindVector() throws Exception {
        Class math = game.clientClass("MathUtils");
        // Integer square roots of perfect squares: 1 gives 1, 3*3+4*4 = 25 gives 5, and 64 gives
        // 8, as for a 3-by-4 wind vector of force 5.
        assertEquals(1, GameDriver.call(math, "sqrt", new Object[] {new Integer(1)}));
        assertEquals(5, GameDriver.call(math, "sqrt", new Object[] {new Integer(3 * 3 + 4 * 4)}));
        assertEquals(8, GameDriver.call(math, "sqrt", new Object[] {new Integer(64)}));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static void quickPlay() throws Exception {
        // menuList level 0 is the top menu, where the battle entry must be picked first; at any
        // other level the quick play entry is picked directly.
        game.waitForScreen("MainMenu");
        Object list = GameDriver.field(game.screen(), "menuList");
        if (num(list, "level") == 0) {
            game.menuPick("Trận đấu");
        }
        game.menuPick("Chơi nhanh");
        game.waitForScreen("GameConfig");
        // Returns only once it is the local turn, or once a result is already in.
        waitMyTurn();
    }

    /** In a battle: quick play where the client is in none (after a failed test's fresh start). */
    private static void inBattle() throws Exception {
        // A failed earlier test can leave the client outside the battle screen; only then is a new
        // match started.
        if (!game.screenIs("GameConfig")) {
            quickPlay();
        }
    }

    /** The battle's panel (top-left button) on one of its tabs: 0 the bag, 1 the functions. */
    private static Object battlePanel(final int tab) throws Exception {
        // The tap at (10, 30) opens the panel. The wait needs the panel active with pageType 16
        // and no message box on top.
        game.tap(10, 30);
        final Object panel = game.get("MainCanvas", "listPanel");
        game.waitFor("the battle's panel", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.field(panel, "active").equals(Boolean.TRUE) && num(panel, "pageType") == 16
                        && game.get("MessageBox2", "visible").equals(Boolean.FALSE);
            }
        }, 0);
        int gap = num(panel, "cellGap");
        // Tab centres sit at gap + tab*(gap+span) + span/2. With a gap of 4 and a span of 40, tab
        // 1 is tapped at x = 4 + 44 + 20 = 68.
        game.tap(gap + tab * (gap + num(panel, "cellSpan")) + num(panel, "cellSpan") / 2, 15);
        game.waitFor("tab " + tab, new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return num(panel, "subTab") == tab;
            }
        }, 0);
        return panel;
    }

    private static void tapRow(Object panel, int row) throws Exception {
        int rowHeight = num(panel, "rowHeight");
        // Taps the row's centre at x = 88: panelY plus row*rowHeight, less the scroll, plus half a
        // row.
        game.tap(88, num(panel, "panelY") + row * rowHeight - num(panel, "scrollOffset") + rowHeight / 2);
    }

    private static int num(Object target, String path) throws Exception {
        // A null target means a static value named "Class.field", split at the first dot:
        // "GameConfig.localIndex" reads get("GameConfig", "localIndex"). Otherwise the path, which
        // may be dotted, is read from the target.
        if (target == null) {
            int dot = path.indexOf('.');
            return ((Number) game.get(path.substring(0, dot), path.substring(dot + 1))).intValue();
        }
        return ((Number) GameDriver.field(target, path)).intValue();
    }

    private static int mySlot() throws Exception {
        // This is the local fighter's index into PlayerManager.players and into the server board's
        // seats.
        return num(null, "GameConfig.localIndex");
    }

    private static Object fighter(int slot) throws Exception {
        return ((Object[]) game.get("PlayerManager", "players"))[slot];
    }

    private static Object me() throws Exception {
        return fighter(mySlot());
    }

    /** Solid pixels of the client's lands in the square of half side r around (x, y). */
    private static int solidAround(int x, int y, int r) throws Exception {
        // Counts each pixel of the (2r+1) by (2r+1) square once, by breaking at the first land
        // that covers it. A pixel is solid when its alpha byte (bits 24 to 31, row-major at
        // ly*w+lx) is non-zero. r=3 checks 49 pixels.
        Vector lands = (Vector) game.get("MapManager", "lands");
        int count = 0;
        for (int px = x - r; px <= x + r; px++) {
            for (int py = y - r; py <= y + r; py++) {
                for (int i = 0; i < lands.size(); i++) {
                    Object land = lands.get(i);
                    int lx = px - num(land, "x"), ly = py - num(land, "y"), w = num(land, "width");
                    if (lx >= 0 && ly >= 0 && lx < w && ly < num(land, "height")
                            && ((int[]) GameDriver.field(land, "pixels"))[ly * w + lx] >> 24 != 0) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    private static void waitMyTurn() throws Exception {
        game.waitFor("the local turn", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // This also holds once a result is shown, so callers don't wait out a finished
                // match. Otherwise it needs the local index to be current, state 0, canAct true,
                // and no shot yet this turn.
                return !"".equals(game.get("GameConfig", "resultText"))
                        || num(null, "PlayerManager.currentIndex") == mySlot() && num(me(), "state") == 0
                        && GameDriver.field(me(), "canAct").equals(Boolean.TRUE)
                        && game.get("Player", "firedThisTurn").equals(Boolean.FALSE);
            }
        }, 60000);
    }

    private static void waitOthersTurn() throws Exception {
        game.waitFor("the other side's turn", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                // This holds as soon as the current index leaves the local slot.
                return num(null, "PlayerManager.currentIndex") != mySlot();
            }
        }, 30000);
    }

    /** Fires at the slot each turn until the result (50) is in. */
    private static void playUntilResult(int target) throws Exception {
        // At most 12 local turns are played. Each one waits for the turn, fires at target unless a
        // result has come, then waits for the turn to pass or the result. The last wait fails the
        // test if no result appears within 10 s.
        for (int turn = 0; turn < 12 && "".equals(game.get("GameConfig", "resultText")); turn++) {
            waitMyTurn();
            if ("".equals(game.get("GameConfig", "resultText"))) {
                fire(target);
                game.waitFor("the other side's turn or the result", new GameDriver.Condition() {
                    public boolean holds() throws Exception {
                        return num(null, "PlayerManager.currentIndex") != mySlot() || !"".equals(game.get("GameConfig", "resultText"));
                    }
                }, 0);
            }
        }
        game.waitFor("the result (50)", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return !"".equals(game.get("GameConfig", "resultText"));
            }
        }, 10000);
    }

    // ---- aiming with the stand-in's flight ---------------------------------------------------------

    private static Object server(Object target, String name) throws Exception {
        // A Class target reads a static field. getDeclaredField sees only fields declared on that
        // exact class, not inherited ones.
        Class c = target instanceof Class ? (Class) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    private static Object myBoard() throws Exception {
        // The player's id is matched against every non-null seat of every board in
        // server.Board.ALL. The first board seating it is returned, or null when none does.
        int id = num(game.get("coreLG.MyMidlet", "player"), "id");
        List boards = (List) server(Class.forName("server.Board"), "ALL");
        for (int b = 0; b < boards.size(); b++) {
            Object[] seats = (Object[]) GameDriver.field(boards.get(b), "seats");
            for (int i = 0; i < seats.length; i++) {
                if (seats[i] != null && num(seats[i], "id") == id) {
                    return boards.get(b);
                }
            }
        }
        return null;
    }

    private static Object board() throws Exception {
        Object board = myBoard();
        // Every caller needs a board, so a missing seat fails the test here.
        assertNotNull(board);
        return board;
    }

    private static Object seat(int slot) throws Exception {
        return ((Object[]) GameDriver.field(board(), "seats"))[slot];
    }

    /**
     * Aims by keys and fires with a held and released fire key: at the slot (hit), or with -1 into
     * the ground away from everyone. Returns where the stand-in's flight ends.
     */
    private static int[] fire(int target) throws Exception {
        Object board = board();
        Object terrain = server(board, "terrain");
        Object[] seats = (Object[]) GameDriver.field(board, "seats");
        // Each slot's seat position and alive flag are copied into arrays in the form shoot takes.
        // Empty seats stay at 0,0 and not alive.
        int n = seats.length, self = mySlot();
        int[] ax = new int[n], ay = new int[n];
        boolean[] alive = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (seats[i] != null) {
                ax[i] = num(seats[i], "x");
                ay[i] = num(seats[i], "y");
                alive[i] = GameDriver.field(seats[i], "alive").equals(Boolean.TRUE);
            }
        }
        Object me = me();
        int x = num(me, "x"), y = num(me, "y");
        // For its own slot, the flight uses the client's position, from where the shot really
        // leaves.
        ax[self] = x;
        ay[self] = y;
        Method shoot = null;
        Method[] ms = terrain.getClass().getDeclaredMethods();
        // If several declared methods are named shoot, the last one found is used.
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals("shoot")) {
                shoot = ms[i];
                shoot.setAccessible(true);
            }
        }
        Object wind = server(board, "windX");
        // direction 2 is facing right. For the left, angles are mirrored as 180 - angle, so the
        // search works in one frame: a client angle of 120 facing left is 60.
        boolean right = num(me, "direction") == 2;
        // the worst of the aim and its near misses (a degree more or less, one power step late),
        // searched outwards from the present angle and ended at the first sure one
        int[][] near = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}};
        int now = right ? num(me, "angle") : 180 - num(me, "angle");
        int bestAngle = 0, bestPower = 0;
        double best = 1e9;
        int[] end = null;
        // d steps through the offsets 0, -1, +1, -2, +2, and so on up to ±120 around the present
        // angle. Angles outside -30..90 are skipped by the power loop. The search stops once an
        // aim costs 0.
        for (int d = 0; d <= 240 && best > 0; d++) {
            int e = now + (d % 2 == 0 ? d / 2 : -(d + 1) / 2);
            // Powers from 3 to 29 are tried for each angle.
            for (int p = 3; p <= 29 && e >= -30 && e <= 90 && best > 0; p++) {
                double worst = 0;
                int[] first = null;
                // An aim costs the worst of four flights: exact, one degree up, one degree down,
                // and one power more. The loop stops early once the worst reaches best, as the aim
                // can no longer win.
                for (int k = 0; k < near.length && worst < best; k++) {
                    int a = right ? e + near[k][0] : 180 - e - near[k][0];
                    // The flight starts 15 px above the fighter's position, with the board's
                    // current wind in both axes.
                    Object s = shoot.invoke(terrain, x, y - 15, a, p + near[k][1], wind, server(board, "windY"), ax, ay, alive, self);
                    int ex = num(s, "endX"), ey = num(s, "endY"), hit = num(s, "hit");
                    double cost;
                    if (target >= 0) {
                        // When aiming at a slot, a hit costs 0. Otherwise the cost is the distance
                        // from the end to 13 px above the target: ending at (100, 50) against a
                        // target at (100, 63) costs 0.
                        cost = hit == target ? 0 : Math.hypot(ex - ax[target], ey - ay[target] + 13);
                    } else {
                        // Aiming at the ground costs 1e6 for hitting any fighter or ending at the
                        // left, right or bottom edge. Each living fighter, the shooter too, adds
                        // 120 less the distance when closer than 120: an end 100 px away adds 20.
                        cost = hit >= 0 || ex <= 0 || ex >= num(terrain, "w") - 1 || ey >= num(terrain, "h") - 1 ? 1e6 : 0;
                        for (int i = 0; i < n; i++) {
                            if (alive[i]) {
                                cost += Math.max(0, 120 - Math.hypot(ex - ax[i], ey - ay[i]));
                            }
                        }
                    }
                    worst = Math.max(worst, cost);
                    if (first == null) {
                        // Filled only by the first flight, the exact aim (k = 0), so the returned
                        // end is where the chosen aim itself lands.
                        first = new int[] {ex, ey};
                    }
                }
                if (worst < best) {
                    best = worst;
                    // The chosen angle goes back into the client's own frame; facing left, an e of
                    // 60 becomes 120.
                    bestAngle = right ? e : 180 - e;
                    bestPower = p;
                    end = first;
                }
            }
        }
        // an over-run angle (the key let go a frame late) is mended by the next try
        for (int tries = 0; tries < 6 && num(me, "angle") != bestAngle; tries++) {
            // Facing left, the sign flips, so UP moves the client angle down. The key is held
            // until the angle reaches or passes the target, or for 30 s, then released; up to 6
            // tries correct an overshoot.
            boolean up = (right ? 1 : -1) * (bestAngle - num(me, "angle")) > 0;
            game.press(up ? GameDriver.UP : GameDriver.DOWN);
            long until = System.currentTimeMillis() + 30000;
            while ((right ? 1 : -1) * (bestAngle - num(me, "angle")) * (up ? 1 : -1) > 0 && System.currentTimeMillis() < until) {
                Thread.sleep(2);
            }
            game.release(up ? GameDriver.UP : GameDriver.DOWN);
        }
        // power: fire held without release charges it (0.5 a frame); the release shoots. The
        // press counts only after a frame with fire up in this turn (Player.fireWasHeld).
        game.frames(2);
        // Cleared before the press, so it reports only this shot's charging.
        charged = false;
        game.press(GameDriver.FIRE);
        long until = System.currentTimeMillis() + 30000;
        // Fire is held until the power reaches the chosen power. At 0.5 a frame, power 20 takes
        // about 40 frames, and the loop gives up after 30 s.
        while (((Float) GameDriver.field(me, "power")).floatValue() < bestPower && System.currentTimeMillis() < until) {
            charged |= num(me, "state") == 3 && ((Float) GameDriver.field(me, "power")).floatValue() > 0;
            Thread.sleep(2);
        }
        game.release(GameDriver.FIRE);
        // The shot counts as sent once the client marks firedThisTurn, and it must do so within 3
        // s of the release.
        game.waitFor("the shot (22)", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return game.get("Player", "firedThisTurn").equals(Boolean.TRUE);
            }
        }, 3000);
        return end;
    }
}
