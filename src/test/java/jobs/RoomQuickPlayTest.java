package jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Quick play (Battle, "Chơi nhanh"): a fresh client goes from the main menu straight into a match. */
public class RoomQuickPlayTest {

    @Test
    public void quickPlaySkipsTheWaitingRoomAndOpensTheBattle() throws Exception {
        final GameDriver g = GameDriver.start();
        g.playAsGuest("nhanh1");
        tapMenuRow(g, 0);
        assertEquals("Chơi nhanh", ((String[][]) GameDriver.field(g.screen(), "menuList.labels"))[1][4]);
        tapMenuRow(g, 4);
        g.waitFor("the battle or the room", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return g.screenIs("GameConfig") || g.screenIs("ServerType");
            }
        }, 20000);
        assertEquals("GameConfig", g.screen().getClass().getSimpleName());
    }

    private static void tapMenuRow(GameDriver g, int row) throws Exception {
        Object menu = g.screen();
        Object list = GameDriver.field(menu, "menuList");
        int left = ((Integer) GameDriver.field(list, "left")).intValue();
        int w = ((Integer) GameDriver.field(list, "rowWidth")).intValue();
        int sp = ((Integer) GameDriver.field(list, "spacing")).intValue();
        int y = ((int[]) GameDriver.field(list, "itemY"))[row] - ((Integer) GameDriver.field(menu, "scrollPos")).intValue();
        g.tap(left + w / 2, y + sp / 2);
        Thread.sleep(300);
    }
}
