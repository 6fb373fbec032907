package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * The waiting room of a board (MainCanvas.serverType): the players of PlayerManager.players in
 * eight slots with their looks, who is ready, the bet and the map. From here the player gets
 * ready (16), bets (19), kicks (11), picks the map (75), invites (78), chats (9), leaves (15) and
 * starts the match (20). The statics hold the board's state that the network code updates.
 */
public final class ServerType extends BaseScreen implements Drawable {
    /**
     * Eight slots on a grid of four columns and two rows (cellX uses slot % 4, cellY uses slot /
     * 4); ready, left and both chat arrays are indexed by the same slot number.
     */
    private static final int SLOTS = 8;
    /**
     * Action codes passed to MenuButton and dispatched in handleEvent; they must stay distinct.
     */
    private static final int READY = 1;
    private static final int MENU = 2;
    private static final int START = 3;
    private static final int MAP = 4;
    private static final int INVITE_PICK = 5;
    private static final int BET = 6;
    private static final int BET_SEND = 7;
    private static final int INVITE = 8;
    private static final int CHAT = 9;
    private static final int CHAT_SEND = 10;
    private static final int KICK = 11;
    private static final int LEAVE = 12;
    private static final int CLOSE = 13;

    /** The board's kind (message 76); 7 has no chat bubbles here and drops leavers at once. */
    public static byte mode;
    public static int mapId;
    public static boolean joined;
    public static Image mailIcon = MainCanvas.loadImage("/gui/chat.png");
    /** Room the player asked to join from the room list. */
    public static int selectedId;
    public static boolean skipIcons;
    public static int currentScreen;
    /**
     * Indexed by slot in PlayerManager.players, not by player id.
     */
    private static boolean[] ready = new boolean[SLOTS];
    /** Slots whose player left during the match (14 while the battle shows); reset() empties them. */
    private static boolean[] left = new boolean[SLOTS];

    /** The board's bet. */
    public int money;
    public byte cupTurn;
    public byte cupRound;
    public int resultState;
    /** The list panel was opened over the room. */
    public boolean panelOpen;
    private String[] chatText = new String[SLOTS];
    private int[] chatTicks = new int[SLOTS];
    private int cursor;

    public ServerType() {
        this.leftCommand = new MenuButton("Sẵn sàng", this, READY, null);
        this.centerCommand = new MenuButton("", this, MENU, null);
        this.rightCommand = new MenuButton("Menu", this, MENU, null);
    }

    /**
     * Looks only at the first eight entries. Returns -1 when there is no player list, the id is
     * not seated, or the id is -1, since -1 marks an empty slot.
     */
    private static int slotOf(int playerId) {
        if (PlayerManager.players == null) {
            return -1;
        }
        for (int i = 0; i < SLOTS && i < PlayerManager.players.length; i++) {
            Player p = PlayerManager.players[i];
            if (p != null && p.id == playerId && p.id != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Out-of-range and emptied slots both come back as null, so callers treat them alike as an
     * empty cell.
     */
    private static Player playerAt(int slot) {
        if (PlayerManager.players == null || slot < 0 || slot >= PlayerManager.players.length) {
            return null;
        }
        Player p = PlayerManager.players[slot];
        return p == null || p.id == -1 ? null : p;
    }

    /**
     * A player who is not on the board is ignored.
     */
    public static void setReady(int playerId, boolean value) {
        int slot = slotOf(playerId);
        if (slot >= 0) {
            ready[slot] = value;
        }
    }

    /** A player was kicked (message 11); the listener then empties the slot. */
    public static void removePlayer(int playerId) {
        setReady(playerId, false);
    }

    /**
     * A player left the board (message 14); outside a match the slot is emptied here, during one
     * by reset() after it, as the battle still draws the fighter.
     */
    public static void removeId(int playerId) {
        // The slot must be found before emptySlot runs, because emptySlot sets the id to -1 and
        // slotOf would no longer match it.
        int slot = slotOf(playerId);
        removePlayer(playerId);
        // While the battle screen shows, the slot is only marked, and reset() empties it later.
        if (slot >= 0 && MainCanvas.currentScreen != MainCanvas.gameConfig) {
            emptySlot(slot);
        } else if (slot >= 0) {
            left[slot] = true;
        }
    }

    /**
     * Keeps the Player object and only sets its id to -1, which makes slotOf and playerAt skip it.
     * The entry must be non-null.
     */
    private static void emptySlot(int slot) {
        Player p = PlayerManager.players[slot];
        p.id = -1;
        p.name = "";
    }

    /** The name the chat shows for a player of the board. */
    public static String getPlayerName(int playerId) {
        int slot = slotOf(playerId);
        // Returns an empty string for a player who is not on the board.
        return slot >= 0 ? PlayerManager.players[slot].name : "";
    }

    /** Keys that have a job on the battle screen, so that they do not open the chat there. */
    public static boolean isReservedKey(int key) {
        // Key codes 35 and 42 are '#' and '*', and 48 to 57 are the digits 0 to 9. Of the digits,
        // only 0, 1, 3, 7 and 9 are reserved. Every negative code is reserved too.
        return key < 0 || key == 35 || key == 42 || key == 48 || key == 49 || key == 51 || key == 55 || key == 57;
    }

    /**
     * A new match on the same board: nobody is ready, the players who left during the last one
     * are gone and the room's messages are gone.
     */
    public static void reset() {
        for (int i = 0; i < SLOTS; i++) {
            ready[i] = false;
            if (left[i]) {
                left[i] = false;
                if (PlayerManager.players[i] != null) {
                    emptySlot(i);
                }
            }
        }
        // Zeroing the ticks hides the bubbles. The old texts stay in place but are drawn only
        // while their ticks are above zero.
        ServerType room = MainCanvas.serverType;
        if (room != null) {
            room.resultState = 0;
            for (int i = 0; i < SLOTS; i++) {
                room.chatTicks[i] = 0;
            }
        }
    }

    /** The board's bet, from a join (message 8), a leave (14) or the host's change (19). */
    public void setMoney(int value) {
        this.money = value;
    }

    /**
     * The bubble stays up for the given number of update() calls. For example, 60 frames shows it
     * for 60 updates. Unknown players are ignored.
     */
    public void showChat(int playerId, String text, int frames) {
        int slot = slotOf(playerId);
        if (slot >= 0) {
            this.chatText[slot] = text;
            this.chatTicks[slot] = frames;
        }
    }

    /** Status of a player (message 71). */
    public void updatePlayerState(int playerId, byte state) {
        int slot = slotOf(playerId);
        if (slot >= 0) {
            PlayerManager.players[slot].state = state;
        }
    }

    /** The match ended: everyone has to get ready again for the next one. */
    public void showResult() {
        // Only the ready marks are cleared here. Leavers stay marked until reset().
        for (int i = 0; i < SLOTS; i++) {
            ready[i] = false;
        }
    }

    public void onShow() {
        joined = true;
        // back in a room after a quick play's match: a map loaded here opens the room again
        MainMenu.inGame = false;
        // a leaver marked in a match that ended elsewhere (the main menu) is not of this room
        left = new boolean[SLOTS];
        this.panelOpen = false;
        // the room list (or any panel) the board was chosen from closes as the room opens
        if (MainCanvas.listPanel.active) {
            MainCanvas.listPanel.close();
        }
        // The cursor starts on the player's own slot, or on slot 0 if the player is not seated.
        int mine = MyMidlet.player == null ? -1 : slotOf(MyMidlet.player.id);
        this.cursor = mine < 0 ? 0 : mine;
        super.onShow();
    }

    public void tick() {
        super.tick();
        if (MainCanvas.keyDown[4] || MainCanvas.keyDown[2]) {
            // Adding SLOTS - 1 steps back without a negative remainder, so slot 0 goes to 7.
            this.cursor = (this.cursor + SLOTS - 1) % SLOTS;
        }
        if (MainCanvas.keyDown[6] || MainCanvas.keyDown[8]) {
            this.cursor = (this.cursor + 1) % SLOTS;
        }
        if (MainCanvas.hasPointerEvents && MainCanvas.released) {
            for (int i = 0; i < SLOTS; i++) {
                // Cells do not overlap, so at most one of them takes the released pointer.
                if (MainCanvas.isInArea(this.cellX(i), this.cellY(i), this.cellWidth(), this.cellHeight())) {
                    this.cursor = i;
                }
            }
        }
        BaseScreen.resetInput();
    }

    public void update() {
        for (int i = 0; i < SLOTS; i++) {
            Player p = playerAt(i);
            if (p != null) {
                p.update();
            }
            if (this.chatTicks[i] > 0) {
                this.chatTicks[i]--;
            }
        }
        int mine = MyMidlet.player == null ? -1 : slotOf(MyMidlet.player.id);
        // Rebuilt on every update, because ready[] changes whenever the server reports a player's
        // state.
        this.leftCommand.label = mine >= 0 && ready[mine] ? "Hủy sẵn sàng" : "Sẵn sàng";
        super.update();
    }

    private int cellWidth() {
        // Four columns share the width. For example, a screen 240 wide gives cells 60 wide.
        return MainCanvas.screenWidth / 4;
    }

    private int cellHeight() {
        // The two rows share what is left under the header and above the footer, minus a 4-pixel
        // margin. For example, height 320, footer 30 and header 36 give (320 - 30 - 4 - 36) / 2 =
        // 129.
        return (MainCanvas.screenHeight - footerHeight - 4 - this.headerHeight()) / 2;
    }

    private int headerHeight() {
        return 2 * Font.normal.height + 8;
    }

    private int cellX(int slot) {
        return (slot % 4) * this.cellWidth();
    }

    private int cellY(int slot) {
        // For slot 5 (column 1, row 1), x is one cell width and y is the header height + 2 + one
        // cell height.
        return this.headerHeight() + 2 + (slot / 4) * this.cellHeight();
    }

    /**
     * Returns an empty string while mapId is not among the loaded maps.
     */
    private static String mapName() {
        for (int i = 0; i < MapManager.mapFiles.size(); i++) {
            MapInfo map = (MapInfo) MapManager.mapFiles.elementAt(i);
            if (map.mapId == mapId) {
                return map.mapName;
            }
        }
        return "";
    }

    public void draw(ScaledGraphics g) {
        Background.drawScene(g);
        // Drops any translation left by the background so the room draws in screen coordinates.
        g.translate(-g.getOriginX(), -g.getOriginY());
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int w = MainCanvas.screenWidth;
        BaseScreen.drawBox(g, 1, 1, w - 3, this.headerHeight());
        StringBuffer line = new StringBuffer("Bản đồ: ").append(mapName());
        // The cup's turn and round appear only when cupRound is above zero.
        if (this.cupRound > 0) {
            line.append("  Vòng ").append(this.cupTurn).append("/").append(this.cupRound);
        }
        Font.plainFont.drawString(g, line.toString(), 5, 4, 0);
        Font.plainFont.drawString(g, "Tiền cược: " + this.money, 5, 6 + Font.plainFont.height, 0);
        int cw = this.cellWidth();
        int ch = this.cellHeight();
        for (int i = 0; i < SLOTS; i++) {
            int x = this.cellX(i);
            int y = this.cellY(i);
            BaseScreen.drawBox(g, x + 1, y + 1, cw - 3, ch - 3);
            if (i == this.cursor) {
                g.setColor(0xffd200);
                g.drawRect(x, y, cw - 1, ch - 1, false);
            }
            Player p = playerAt(i);
            if (p == null) {
                continue;
            }
            // The cell is clipped so the fighter and the name cannot spill into the next cell. The
            // clip is set back to the full screen below.
            g.setClip(x + 2, y + 2, cw - 4, ch - 4);
            p.paint(g, x + cw / 2, y + ch - 8);
            p.paintName(g, x + 4, y + 4);
            if (ready[i]) {
                Font.selected.drawString(g, "Sẵn sàng", x + cw / 2, y + ch - 8 - Font.selected.height, 2);
            }
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }
        // Bubbles are drawn in a second pass after all cells, so they lie over the neighbouring
        // cells instead of under them.
        for (int i = 0; i < SLOTS; i++) {
            if (this.chatTicks[i] > 0 && playerAt(i) != null && this.chatText[i] != null) {
                String[] lines = Font.normal.splitLines(this.chatText[i], w - 20);
                int bw = 0;
                for (int j = 0; j < lines.length; j++) {
                    bw = Math.max(bw, Font.normal.getWidth(lines[j]));
                }
                bw += 10;
                int bh = lines.length * Font.normal.height + 6;
                // The bubble is centred on its cell and kept 2 pixels inside the screen. For
                // example, w 240, bw 100 and a cell at x 180 with width 60 give 160, which is
                // pulled back to 138.
                int bx = Math.min(Math.max(2, this.cellX(i) + cw / 2 - bw / 2), w - bw - 2);
                int by = this.cellY(i) + 14;
                BaseScreen.drawPanel(g, bx, by, bw, bh);
                for (int j = 0; j < lines.length; j++) {
                    Font.normal.drawString(g, lines[j], bx + 5, by + 3 + j * Font.normal.height, 0);
                }
            }
        }
        super.draw(g);
    }

    /** The players who can be invited (message 78): picking one invites him (GameListener.onInvite). */
    public void showInvites(FriendList found) {
        FriendList menu = new FriendList("invite");
        for (int i = 0; i < found.size(); i++) {
            CharacterData c = (CharacterData) found.elementAt(i);
            menu.addElement(new MenuButton(c.name, this, INVITE_PICK, c));
        }
        // An empty list shows a message, but the menu is still opened.
        if (menu.size() == 0) {
            MainCanvas.showMessage(Strings.textNotFound());
        }
        MainCanvas.scrollMenu.open(menu);
    }

    private void openInput(String title, int okAction, int mode) {
        MainCanvas.inputDialog = new TextInputDialog();
        MainCanvas.inputDialog.open(title, new MenuButton(Strings.ok(), this, okAction, null),
                new MenuButton(Strings.cancel(), this, CLOSE, null), mode);
        MainCanvas.inputDialog.show();
    }

    public void handleEvent(int action, Object data) {
        PacketSender sender = PacketSender.getInstance();
        if (action == READY) {
            int mine = MyMidlet.player == null ? -1 : slotOf(MyMidlet.player.id);
            // Asks for the opposite of the current state. ready[] changes only when the server
            // answers through setReady.
            sender.sendReady(!(mine >= 0 && ready[mine]));
        }
        if (action == MENU) {
            FriendList menu = new FriendList("room");
            menu.addElement(new MenuButton("Bắt đầu", this, START, null));
            menu.addElement(new MenuButton("Chọn bản đồ", this, MAP, null));
            menu.addElement(new MenuButton("Đặt cược", this, BET, null));
            menu.addElement(new MenuButton("Mời", this, INVITE, null));
            menu.addElement(new MenuButton("Chat", this, CHAT, null));
            Player p = playerAt(this.cursor);
            // Kicking is offered only for another player under the cursor.
            if (p != null && (MyMidlet.player == null || p.id != MyMidlet.player.id)) {
                menu.addElement(new MenuButton("Đuổi " + p.name, this, KICK, p));
            }
            menu.addElement(new MenuButton("Rời phòng", this, LEAVE, null));
            MainCanvas.scrollMenu.open(menu);
        }
        if (action == START) {
            sender.sendStartMatch();
        }
        if (action == MAP) {
            // the map list panel (ListPanel mode 17); its "go" button sends 75
            MainCanvas.listPanel.openMapList();
            MainCanvas.listPanel.show();
            this.panelOpen = true;
        }
        if (action == INVITE_PICK) {
            GameListener.getInstance().onInvite(((CharacterData) data).playerId);
        }
        if (action == BET) {
            this.openInput("Tiền cược", BET_SEND, Panel.NUMERIC);
        }
        if (action == BET_SEND) {
            // The text is read before clearPopup closes the dialog.
            String text = MainCanvas.inputDialog.field.text.trim();
            MainCanvas.clearPopup();
            // Blank input sends nothing. Text that is not a number shows a message instead of a
            // request.
            if (!text.equals("")) {
                try {
                    sender.sendSetMoney(Integer.parseInt(text));
                } catch (NumberFormatException e) {
                    MainCanvas.showMessage("Số tiền không hợp lệ.");
                }
            }
        }
        if (action == INVITE) {
            sender.requestInviteList(true, 0);
        }
        if (action == CHAT) {
            this.openInput("Chat", CHAT_SEND, Panel.TEXT);
        }
        if (action == CHAT_SEND) {
            String text = MainCanvas.inputDialog.field.text.trim();
            MainCanvas.clearPopup();
            if (!text.equals("")) {
                sender.sendBoardChat(text);
            }
        }
        if (action == KICK) {
            sender.sendKick(((Player) data).id);
        }
        if (action == LEAVE) {
            sender.sendLeaveBoard();
            // The main menu opens right after the leave is sent, without waiting for an answer.
            MainMenu.getInstance().onShow();
        }
        if (action == CLOSE) {
            MainCanvas.clearPopup();
        }
    }
}
