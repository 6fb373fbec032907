package unnamed;

/**
 * Client-wide flags and the hooks the network and battle code call to move between screens:
 * the login results route to the main menu or back to the server choice, the refresh hooks are
 * left to the game loop's repaint and the reset hooks drop stale input.
 */
public final class Screen {
    /** Client builds, sent to the server with the version (PacketSender.sendVersion). */
    public static final int clientDefault = 0;
    public static final int clientMobile = 1;
    public static final int clientAlt = 2;
    public static final int clientAp = 3;
    public static final int typeBasic = 4;
    public static int clientType = clientDefault;

    /** True when the player turned sound off (record "dissound" holds 1). */
    public static boolean soundOff;
    public static boolean touchEnabled;
    public static boolean autoConfirm;
    public static boolean rotateEnabled;
    /** Colour of the rim a blast leaves around a hole in the land. */
    public static int holeEdgeColor = 0xff3a2410;
    /** Last notice text the server sent (message 121). */
    public static String notice;
    public static boolean rewardReady;
    public static String rewardMessage;

    /** The server accepted the login (message 3): keep the account and open the main menu. */
    public static void loginSuccess() {
        Session.getInstance().loggedIn = true;
        Session.loginSeconds = 0;
        GameListener.getInstance().onLoginSaved();
        // The wait box and any popups close before the main menu opens, so none is left over it.
        MessageBox2.hide();
        MainCanvas.clearPopup();
        MainMenu.getInstance().onShow();
    }

    /** The connection to the server could not be made: offer the server choice. */
    public static void loginFail() {
        Session.getInstance().connected = false;
        MessageBox2.hide();
        // The id 2000 here and 2001 in loginTimeout let GameListener tell the two OK presses
        // apart.
        MainCanvas.showMessage("Không thể kết nối tới máy chủ.",
                new MenuButton("OK", GameListener.getInstance(), 2000, null));
    }

    /** An open connection was lost: offer to connect again. */
    public static void loginTimeout() {
        Session.getInstance().connected = false;
        MessageBox2.hide();
        MainCanvas.showMessage("Mất kết nối tới máy chủ.",
                new MenuButton("OK", GameListener.getInstance(), 2001, null));
    }

    public static void setLoginUser(String user) {
        // Only fills the login field; no login starts here.
        Session.getInstance().userField.text = user;
    }

    /** The turn clock ran far past zero: the local turn owner ends the turn. */
    public static void notifyTimeout() {
        // Does nothing when no timer is set.
        if (GameConfig.timer != null) {
            GameConfig.timer.endTurn();
        }
    }

    /**
     * The frame countdown that a battle event starts (GameConfig.notifyChange) ran out: the camera
     * goes back to the player whose turn it is.
     */
    public static void onTimerEnd() {
        // A countdown that ends after the battle screen has gone does nothing.
        if (MainCanvas.currentScreen == MainCanvas.gameConfig && GameConfig.camera != null) {
            GameConfig.camera.followPlayer(PlayerManager.currentIndex);
        }
    }

    /**
     * The refresh hooks ask for nothing: the game loop (GameLoopCanvas.run) repaints every frame,
     * after its update. A paint asked for here would run on the host's event thread while the
     * caller (the loop or the network thread) is still changing what it draws, e.g.
     * GameConfig.endGame releasing the battle's images before the main menu shows.
     */
    public static void refresh() {
    }

    public static void refreshAll() {
    }

    public static void refreshMain() {
    }

    public static void updateScreen() {
    }

    public static void invalidate() {
    }

    /** After a change of screen, input meant for the old one is dropped. */
    public static void resetScreen() {
        // Pointer and held keys are cleared too, so a press begun on the old screen doesn't act on
        // the new one.
        BaseScreen.resetInput();
        MainCanvas.clearPointer();
        MainCanvas.clearHeld();
    }

    /** The server ended the board (message 83): room state and input start afresh. */
    public static void resetAll() {
        // The room state resets first, then the input through resetScreen.
        ServerType.reset();
        resetScreen();
    }
}
