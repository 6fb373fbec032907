/*
 * Runs the character-creation screen, where the player names a character and picks hair, body and
 * gun from three cycling selector rows. The constructor builds the local Player and picks a random
 * outfit; the chosen parts are written straight into Player.localPlayer, which draw then paints.
 * Touch input goes through update, and key input goes through update, onKey and the 0x3e9 center
 * command. Every outfit change rebuilds the stats table from its base values and adds the chosen
 * gun's bonuses to the chosen body's row. The start command (0x3e8) sends the trimmed name and six
 * part ids through PacketSender; the exit command (2000) disconnects and resets the session.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ClothingMenu extends BaseScreen implements Drawable {
    public Panel panel;
    /**
     * Index of the focused row: -1 is the name panel, and 0 to 2 are the hair, body and gun
     * selectors, in that order from the top.
     */
    public int selected;
    /**
     * Current index into each selector row. It is used to look up both options[i] and
     * itemNames[i].
     */
    public int[] choice;
    /**
     * Rows 0 to 2 hold the part ids for head, body and weapon, indexed by choice[i]. Rows 3, 4 and
     * 5 hold the hat, leg and belt ids, and all three are indexed by the body choice, so one body
     * pick sets four parts.
     */
    public int[][] options;
    public int[] gunAttackBonus;
    public int[] gunSpeedBonus;
    public int[] ammoCounts;
    public int x;
    public int y;
    public int width;
    public int height;
    public MenuButton startButton;
    /**
     * The row lengths (5, 5, 3) match options rows 0 to 2, so a choice index that is valid in one
     * is valid in the other.
     */
    public static final String[][] itemNames = { { "Tóc xanh", "Tóc đen", "Tóc cam", "Tóc lá cây", "Tóc xanh dạ" }, // hair
            { "SWAT", "SAS", "SEAL", "DELTA", "CYBER" }, //body names
            { "AT", "K98", "MG42" } }; // gun

    /**
     * Five rows by six columns; draw shows the row picked by choice[1], one value per icon.
     */
    public int[][] stats;
    public int level;

    public ClothingMenu() {
        this.choice = new int[3];
        this.options = new int[][] { { 0, 6, 11, 16, 21 }, { 8, 2, 17, 22, 12 },
                { 57, 27, 54 },
                { 10, 4, 20, 25, 15 }, // tay 
                { 7, 1, 18, 23, 13 }, // quan
                { 9, 3, 19, 24, 14 } // chan
        };

        // Indexed by choice[2]; added to the chosen body's stat row, columns 2 (attack) and 5 (speed).
        this.gunAttackBonus = new int[] { 10 * 28, 5 * 25, 2 * 35 };
        this.gunSpeedBonus = new int[] { 10 * 28, 5 * 50, 2 * 175 };

        // Indexed by the gun choice; the value is drawn 60 pixels above the player preview.
        this.ammoCounts = new int[] { 1, 2, 3 };
        this.stats = new int[][] { { 400, 0, 0, 0, 0, 0 }, new int[] { 0, 20, 0, 0, 0, 0 },
                new int[] { 0, 0, 20, 0, 0, 0 }, new int[] { 0, 0, 0, 40, 0, 0 },
                new int[] { 0, 0, 0, 0, 40, 0 }, };

        // The 176-pixel square frame is centered on screen and then raised 6 pixels. For example,
        // a 240 by 320 screen gives x = 32 and y = 72 - 6 = 66.
        this.width = 176;
        this.height = this.width;
        this.x = (screenWidth - this.width) >> 1;
        this.y = (screenHeight - this.height) >> 1;
        this.y -= 6;

        // player
        Player.localPlayer = new Player();
        Player.localPlayer.direction = 0;
        // Must run after Player.localPlayer is created, since it writes the chosen parts into it.
        this.randomizeClothes();
        // Puts the preview at (x + 43, y + 110), to the left of the selector rows, which start at
        // x + 84.
        Player.localPlayer.x = this.x + 43;
        Player.localPlayer.y = this.y + 110;

        // panel
        this.panel = new Panel();
        this.panel.x = this.x + 16;
        this.panel.y = this.y + 10;
        this.panel.width = 138;
        this.panel.height = lineHeight + 2;
        this.panel.index = 0;
        this.panel.hint = "Tên nhân vật";
        this.panel.hasFocus = true;

        // Action 0x3e8 reaches handleEvent, which sends the character.
        this.startButton = new MenuButton("Bắt đầu", this, 0x3e8, null);
        this.startButton.posX = (MainCanvas.screenWidth / 2) - 38;
        // The button goes 3 pixels under the frame if a 24-pixel button still fits; otherwise it
        // is pinned to the bottom. For example, with screenHeight 200, y = 6 and 6 + 176 + 3 + 24
        // = 209 > 200, so posY = 176.
        if (y + this.height + 3 + 24 <= screenHeight) {
            this.startButton.posY = y + this.height + 3;
        } else {
            this.startButton.posY = screenHeight - 24;
        }
        this.leftCommand = this.startButton;

        // The name panel has focus first, so onKey starts by typing into it.
        this.selected = -1;

        // Without a touch screen, the center command is the only way to cycle the focused row
        // (action 0x3e9).
        if (!MainCanvas.hasPointerEvents) {
            this.centerCommand = new MenuButton("", this, 0x3e9, null);
        }

        this.stats = new int[][] { { 400, 0, 0, 0, 0, 0 }, new int[] { 0, 20, 0, 0, 0, 0 },
                new int[] { 0, 0, 20, 0, 0, 0 }, new int[] { 0, 0, 0, 40, 0, 0 },
                new int[] { 0, 0, 0, 0, 40, 0 }, };
        // The base rows leave columns 2 and 5 at zero, so these two values are exactly the gun's
        // bonus. For example, body 1 with gun 1 gives stats[1][2] = 125 and stats[1][5] = 250.
        this.stats[choice[1]][2] += this.gunAttackBonus[choice[2]];
        this.stats[choice[1]][5] += this.gunSpeedBonus[choice[2]];
    }

    /**
     * Maps a selector row to the player field it sets; any row other than 0, 1 or 2 sets nothing.
     */
    private static void setClothesPart(short partId, int row) {
        if (row == 0) {
            Player.localPlayer.head = partId;
        }
        if (row == 1) {
            Player.localPlayer.body = partId;
        }
        if (row == 2) {
            Player.localPlayer.weapon = partId;
        }
    }

    /**
     * Touch devices get a back-icon exit button in the top-left corner; key devices start with the
     * name panel's delete command on the right softkey, matching the initial panel focus.
     */
    public final void onShow() {
        ListPanel.loadItemIcons();
        if (MainCanvas.hasPointerEvents) {
            this.rightCommand = new MenuButton(Strings.exitLabel(), this, 2000, null);
            this.rightCommand.icon = MenuButton.backIcon;
            this.rightCommand.posX = 5;
            this.rightCommand.posY = 5;
        } else {
            this.rightCommand = panel.deleteCommand;
        }

        super.onShow();
    }

    /**
     * Keys reach the name panel only while it is focused, and the right softkey is then re-pointed
     * at the panel's delete command. The base class still sees every key.
     */
    public final void onKey(int key) {
        if (selected == -1) {

            this.panel.onKey(key);

            rightCommand = panel.deleteCommand;
        }

        super.onKey(key);
    }

    /**
     * With a touch screen, a press highlights the selector row under the pointer and a release
     * cycles that row. Without one, keyDown[2] and keyDown[8] move the focus around the ring -1,
     * 0, 1, 2.
     */
    public final void update() {
        Player.localPlayer.update();
        panel.update();
        if (MainCanvas.hasPointerEvents) {
            // Tapping the name box either focuses it or toggles it, depending on
            // Screen.touchEnabled; the touch flag is cleared so the tap is handled once.
            if (MainCanvas.isInArea(panel.x, panel.y, panel.width, panel.height) && MainCanvas.touched) {
                if (Screen.touchEnabled)
                    panel.hasFocus = true;
                else
                    panel.toggle();

                MainCanvas.touched = false;
            }

            // Hit-tests the three 76 by 24 rows at y + 40, y + 68 and y + 96. A release clears the
            // highlight first, so releasing outside every row leaves nothing selected.
            if (MainCanvas.released) {
                selected = -1;
                int posY = y + 40;
                for (int i = 0; i < 3; i++) {
                    if (MainCanvas.isInArea(x + this.width - 92, posY, 76, 24)) {
                        MainCanvas.clearPointer();
                        // Advances cyclically. For example, the gun row goes 0, 1, 2 and then back
                        // to 0.
                        this.choice[i]++;
                        if (this.choice[i] > this.options[i].length - 1) {
                            this.choice[i] = 0;
                        }
                        int index = this.choice[i];
                        int partId = this.options[i][index];
                        setClothesPart((short) partId, i);
                        // Changing the body also swaps the leg, hat and belt to the entries at the
                        // same index in options rows 4, 3 and 5.
                        if (i == 1) {
                            int part = this.options[4][index];
                            Player.localPlayer.leg = (short) part;
                            part = this.options[3][index];
                            Player.localPlayer.hat = (short) part;
                            part = this.options[5][index];
                            Player.localPlayer.belt = (short) part;
                        }

                        // The table is rebuilt from the base values rather than adjusted, so the
                        // bonuses of earlier guns or bodies never pile up. The return stops after
                        // the first row that was hit.
                        this.stats = new int[][] { { 400, 0, 0, 0, 0, 0 }, new int[] { 0, 20, 0, 0, 0, 0 },
                                new int[] { 0, 0, 20, 0, 0, 0 }, new int[] { 0, 0, 0, 40, 0, 0 },
                                new int[] { 0, 0, 0, 0, 40, 0 }, };
                        this.stats[this.choice[1]][2] += this.gunAttackBonus[this.choice[2]];
                        this.stats[this.choice[1]][5] += this.gunSpeedBonus[this.choice[2]];
                        return;
                    }
                    posY += 28;
                }

            } else if (MainCanvas.pressed) {
                int posY = y + 40;
                for (int i = 0; i < 3; i++) {
                    if (MainCanvas.isInArea(x + this.width - 92, posY, 76, 24)) {
                        selected = i;
                        return;
                    }
                    posY += 28;
                }
                selected = -1;
            }
        } else {
            // Moving back from the name panel (-1) gives -2, which wraps to 2, the gun row.
            // Focusing any selector row takes focus from the panel and puts an exit button on the
            // right softkey.
            if (MainCanvas.keyDown[2]) {
                MainCanvas.clearKeys();
                selected--;

                if (selected < -1)
                    selected = 2;

                if (selected == -1) {
                    panel.hasFocus = true;
                    this.rightCommand = panel.deleteCommand;
                } else {
                    this.rightCommand = new MenuButton(Strings.exitLabel(), this, 2000, null);
                    panel.hasFocus = false;
                }
            }
            if (MainCanvas.keyDown[8]) {
                MainCanvas.clearKeys();
                selected++;

                if (selected > 2)
                    selected = -1;

                if (selected == -1) {
                    panel.hasFocus = true;
                    this.rightCommand = panel.deleteCommand;
                } else {
                    this.rightCommand = new MenuButton(Strings.exitLabel(), this, 2000, null);
                    panel.hasFocus = false;
                }
            }
        }

        super.update();
    }

    /**
     * Draws each index with MathUtils.randomRange, using the name-list length as the upper
     * argument. Each index then selects from options[i] and itemNames[i], so it must stay below
     * that row's length. The parts and stats are then applied the same way as a manual change.
     */
    private void randomizeClothes() {
        this.choice[0] = MathUtils.randomRange(0, itemNames[0].length);
        this.choice[1] = MathUtils.randomRange(0, itemNames[1].length);
        this.choice[2] = MathUtils.randomRange(0, itemNames[2].length);

        for (int i = 0; i < 3; i++) {
            int index = this.choice[i];
            int partId = this.options[i][index];
            setClothesPart((short) partId, i);
            if (i == 1) {
                int part = this.options[4][index];
                Player.localPlayer.leg = (short) part;
                part = this.options[3][index];
                Player.localPlayer.hat = (short) part;
                part = this.options[5][index];
                Player.localPlayer.belt = (short) part;
            }
        }

        this.stats = new int[][] { { 400, 0, 0, 0, 0, 0 }, new int[] { 0, 20, 0, 0, 0, 0 },
                new int[] { 0, 0, 20, 0, 0, 0 }, new int[] { 0, 0, 0, 40, 0, 0 },
                new int[] { 0, 0, 0, 0, 40, 0 }, };
        this.stats[this.choice[1]][2] += this.gunAttackBonus[this.choice[2]];
        this.stats[this.choice[1]][5] += this.gunSpeedBonus[this.choice[2]];
    }

    /**
     * Paints the background, frame, player preview, ammo count, the three selector rows, the stat
     * icons, the name panel and finally the base-class commands on top.
     */
    public final void draw(ScaledGraphics g) {
        Background.drawScene(g);
        // Undoes any translation left by the background, so the rest of the drawing uses absolute
        // screen coordinates.
        g.translate(-g.getOriginX(), -g.getOriginY());

        // khung ben ngoai
        BaseScreen.drawBorder(g, this.x, this.y, this.width, this.height);

        // nhan vat
        g.drawImage(Player.panelImage, Player.localPlayer.x, Player.localPlayer.y, 3);
        Player.localPlayer.paint(g, Player.localPlayer.x, Player.localPlayer.y);

        // so dan
        Font.normal.drawString(g, new StringBuffer().append("Số đạn: ").append(this.ammoCounts[this.choice[2]]).toString(),
                Player.localPlayer.x, Player.localPlayer.y - 60, 0x2);
        if (this.level != 0) {
            Font.normal.drawString(g, new StringBuffer().append("Cấp ").append(this.level + 1).toString(), Player.localPlayer.x,
                    Player.localPlayer.y - 60, 0x2);
        }

        // chon quan ao
        int posY = this.y + 40;
        for (int i = 0; i < 3; i++) {
            if (this.selected == i) {
                MenuButton.drawFrame(selectedLeft, selectedMiddle, selectedRight, this.x + this.width - 92, posY, 76, g);
            } else {
                MenuButton.drawFrame(buttonLeft, buttonMiddle, buttonRight, this.x + this.width - 92, posY, 76, g);
            }
            int index = this.choice[i];
            // Since x + width - 54 is 38 pixels into the 76-wide frame, the name is drawn at the
            // frame's midpoint.
            Font.normal.drawString(g, itemNames[i][index], this.x + this.width - 54, posY + 7, 0x2);
            posY += 28;
        }

        // dac tinh
        int posX = this.x + 15;
        // Icons are laid out three per row, 53 pixels apart, with stats from the chosen body's
        // row. MainMenu.onShow, on the network thread, unloads them before the menu replaces this
        // screen: a paint between the two draws none.
        Image[] icons = ListPanel.iconImages;
        for (int i = 0; icons != null && i < icons.length; i++) {
            g.drawImage(icons[i], posX, posY, 0);
            // The stats always come from the body's row; the gun only alters columns 2 and 5 of
            // that row.
            int index = this.choice[1];

            Font.normal.drawString(g, new StringBuffer().append(this.stats[index][i]).toString(), posX + 25, posY + 6, 0);
            if (i == 2) {
                posX = this.x + 15;
                posY += 24;
            } else {
                posX += 53;
            }
        }

        // panel
        this.panel.draw(g);

        // menu
        super.draw(g);
    }

    /**
     * Each action is tested separately, so action 2000 can call handleEvent(10019) recursively
     * while connected.
     */
    public final void handleEvent(int action, Object data) {

        if (action == 10020) {
            MainCanvas.clearPopup();
        }
        if (action == 10019) {
            SessionClient.getInstance().disconnect();
            MainCanvas.clearPopup();
            Session.getInstance().reset();
        }
        // While connected, leaving asks for confirmation: yes sends 10019 and no sends 10020,
        // which only closes the dialog. With autoConfirm set, the question is skipped. While not
        // connected, it disconnects and resets with no popup.
        if (action == 2000) {
            if (Session.getInstance().connected) {
                if (Screen.autoConfirm) {
                    handleEvent(10019, null);
                } else {
                    MainCanvas.showDialog(Strings.leaveCreationQuestion(), new MenuButton(Strings.yes(), this, 10019, null),
                            new MenuButton(Strings.no(), this, 10020, null));
                }
            } else {
                SessionClient.getInstance().disconnect();
                Session.getInstance().reset();
            }
        }

        // Shows the connecting popup before sending, so the user sees it while the request is
        // pending.
        if (action == 0x3e8) { // Begin
            MainCanvas.showPopup(Strings.getConnectingText());

            String name = panel.text.trim();
            // The arguments are in the order head, leg, body, hat, weapon, belt, which is not the
            // order the fields are set in.
            PacketSender.getInstance().sendCharacter(name, Player.localPlayer.head, Player.localPlayer.leg, Player.localPlayer.body,
                    Player.localPlayer.hat, Player.localPlayer.weapon, Player.localPlayer.belt);
        }

        // Does the same cycling as a touch release, but on the focused row, and does nothing while
        // the name panel has focus.
        if (action == 0x3e9) {
            if (this.selected == -1)
                return;

            this.choice[this.selected]++;
            if (this.choice[this.selected] > this.options[this.selected].length - 1) {
                this.choice[this.selected] = 0;
            }
            int index = this.choice[this.selected];
            int partId = this.options[this.selected][index];
            setClothesPart((short) partId, this.selected);
            if (this.selected == 1) {
                int part = this.options[4][index];
                Player.localPlayer.leg = (short) part;
                part = this.options[3][index];
                Player.localPlayer.hat = (short) part;
                part = this.options[5][index];
                Player.localPlayer.belt = (short) part;
            }
            this.stats = new int[][] { { 400, 0, 0, 0, 0, 0 }, new int[] { 0, 20, 0, 0, 0, 0 },
                    new int[] { 0, 0, 20, 0, 0, 0 }, new int[] { 0, 0, 0, 40, 0, 0 },
                    new int[] { 0, 0, 0, 0, 40, 0 }, };
            this.stats[this.choice[1]][2] += this.gunAttackBonus[this.choice[2]];
            this.stats[this.choice[1]][5] += this.gunSpeedBonus[this.choice[2]];
        }
    }
}
