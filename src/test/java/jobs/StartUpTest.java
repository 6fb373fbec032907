/*
 * Starts the game through its driver, then checks three things: the first server host is the
 * loopback address, a guest login under a given name becomes the player's name, and the main menu
 * is the current screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: logo, server list from the stand-in, connect, guest play, the main menu. */
public class StartUpTest {

    @Test
    public void aNewUserReachesTheMainMenuByGuestPlay() throws Exception {
        GameDriver game = GameDriver.start();
        // The driver returns this value as a plain Object, so it is cast to the host array before
        // indexing.
        String[] hosts = (String[]) game.get("ServerSelectScreen", "serverHosts");
        assertEquals("127.0.0.1", hosts[0]);
        game.playAsGuest("khach1");
        Object player = game.get("coreLG.MyMidlet", "player");
        assertEquals("khach1", GameDriver.field(player, "name"));
        assertTrue(game.screenIs("MainMenu"));
    }
}
