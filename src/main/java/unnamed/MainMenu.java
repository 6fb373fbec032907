/*
 * Runs the main menu screen as a singleton. setupMenus fills the static label tables, and because
 * setMenu reads rootItems and menuItems, it must run before getInstance first builds the screen.
 * Navigation is a level in currMenu (0 root, 1 a submenu picked by currSubMenu, 2 room sizes or
 * settings), and itemPositions holds one entry per row of that level's list. Each tick moves
 * selectIndex from key or touch input and sets a scroll target, update eases towards it, and draw
 * paints the background, player panel and list. handleSelect turns a chosen row into a request,
 * panel or deeper level, and handleEvent handles command ids.
 */
package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen implements Drawable {
    /**
     * Row selected in the current list; tick wraps it within itemPositions.length, and
     * handleSelect reads it together with currMenu and currSubMenu.
     */
    public int selectIndex = 0;
    /**
     * Root row numbers set by setupMenus; they index menuItems and are compared with selectIndex,
     * so each must stay distinct.
     */
    public static byte battleMenuId;
    public static byte shopMenuId;
    public static byte rankMenuId;
    public static byte clubMenuId;
    public static byte helpMenuId;
    public static byte exitMenuId;
    public static String serverUrl = "wap.studio.example";
    public static String url;
    /**
     * Replaced by onShow; its selected and labels arrays are indexed by level, and labels[2] holds
     * the settings list once it is shown.
     */
    public ListMenu menuList = new ListMenu();
    public int menuHeight;
    /**
     * Loaded once when the class loads and drawn under the local player's figure in drawPanel.
     */
    public static Image stoneImage = MainCanvas.loadImage("/gui2/stone.png");
    public Image logoImage;
    public Image kdImage;
    public Image kdaImage;
    /**
     * Indexed by the menu ids set in setupMenus plus slot 6 (room sizes) and slot 8 (graphics and
     * sound toggles, password change). Slots 4, 5 and 7 are never filled here, so selecting them
     * at level 1 would index a null array.
     */
    public static String[][] menuItems = new String[9][];
    /**
     * Current level: 0 for the root, 1 for a submenu, 2 for room sizes under battle or settings
     * under club.
     */
    public static int currMenu;
    /**
     * Root index of the open submenu. It stays set at level 2, where it picks which list is shown,
     * and the back command uses it to reselect that root row.
     */
    public static int currSubMenu;
    public static String[] rootItems;
    /**
     * setMenu sets every entry to half the screen width; only the length is read here, as the row
     * count for wrapping, scrolling and layout.
     */
    public static int[] itemPositions;
    public MenuButton backCommand;
    public MenuButton exitCommand;
    /**
     * Row height in pixels: 32 with touch, 20 with keys, and 0 until the constructor sets it.
     */
    public int itemSpacing;
    public int scrollOffset;
    /**
     * Rows that fit on screen; layoutItems caps this at the row count.
     */
    public int visibleCount;
    public static MainMenu instance;
    public static boolean inGame = false;
    public static boolean loadingFlag = false;
    /**
     * Scroll target in pixels from setScroll. updateScroll moves scrollPos towards it, and
     * scrollVel keeps the fractional part in its low 4 bits.
     */
    public int targetScroll;
    public int scrollPos;
    public int scrollVel;
    public int scrollDelta;
    public int touchOffset;
    /**
     * Old, new and confirmed password, filled in that order by command ids 1007, 1008 and 1011.
     */
    public final String[] inputValues = new String[3];
    public final String[] prompts = new String[]{Strings.oldPasswordPrompt(), Strings.newPasswordPrompt(), Strings.confirmPasswordPrompt()};

    static {
        new FriendList("menuScroll");
    }

    private void loadImages() {
        // Reloaded on each onShow and dropped by releaseImages; drawPanel draws kdImage and
        // kdaImage.
        this.kdImage = MainCanvas.loadImage("/kd.png");
        this.kdaImage = MainCanvas.loadImage("/kda.png");
        if(Screen.clientType == Screen.clientAp) {
            this.logoImage = MainCanvas.loadImage("/gui/logoGameSmallap.png");
        } else {
            this.logoImage = MainCanvas.loadImage("/gui/logoGameSmall.png");
        }
    }

    public final void releaseImages() {
        this.kdImage = null;
        this.kdaImage = null;
        this.logoImage = null;
    }

    public static void setupMenus(int mode) {
        // Modes 0 and 1 set the same ids and root list. Any other mode keeps the previous ids and
        // rootItems, and rootItems is null before the first call.
        if(mode == 0) {
            battleMenuId = 0;
            shopMenuId = 1;
            rankMenuId = 2;
            clubMenuId = 3;
            helpMenuId = 4;
            exitMenuId = 5;
            rootItems = new String[]{Strings.battleTitle(), Strings.shopTitle(), Strings.rankTitle(), Strings.clubTitle(), Strings.helpTitle()};
        }

        if(mode == 1) {
            battleMenuId = 0;
            shopMenuId = 1;
            rankMenuId = 2;
            clubMenuId = 3;
            helpMenuId = 4;
            exitMenuId = 5;
            rootItems = new String[]{Strings.battleTitle(), Strings.shopTitle(), Strings.rankTitle(), Strings.clubTitle(), Strings.helpTitle()};
        }

        // Each submenu's rows are stored under its id, so the ids above must be set first; slots 6
        // and 8 hold the level-2 lists.
        menuItems[battleMenuId] = new String[]{"Chiến đấu", Strings.equipmentLabel(), Strings.itemsLabel(), "Ghép ngọc", Strings.quickPlayLabel()};
        menuItems[rankMenuId] = new String[]{Strings.friendsLabel(), Strings.messagesLabel(), "Xếp hạng", "Biệt đội"};
        menuItems[clubMenuId] = new String[]{Strings.settingsLabel(), "Diễn đàn"};
        menuItems[shopMenuId] = new String[]{Strings.shopItemsLabel(), Strings.specialItemsLabel()};
        menuItems[6] = new String[]{Strings.findRoomLabel(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4"};
        RecordStorage.loadByte("sound");
        // This is true only when the stored byte is exactly 1.
        Screen.soundOff = RecordStorage.loadByte("dissound") == 1;
        // Graphics level 1 is shown when Background.lowMemory is true. The sound label names the
        // action a press would take: "Bật" (turn on) while sound is off.
        menuItems[8] = new String[]{new StringBuilder("Đồ họa: ").append(Strings.graphicsLevels()[Background.lowMemory?1:0]).toString(),
                new StringBuilder(String.valueOf(Screen.soundOff?"Bật":"Tắt")).append(" âm thanh").toString(), Strings.changePasswordLabel()};
    }

    public MainMenu() {
        new Particle(0, 1);
        // Copies the canvas size into the shared BaseScreen fields before any layout.
        BaseScreen.screenWidth = MainCanvas.screenWidth;
        BaseScreen.screenHeight = MainCanvas.screenHeight;
        currMenu = 0;
        currSubMenu = 0;
        // itemSpacing is still 0 here, so the setScroll inside gives a target of 0; onShow later
        // runs setMenu again with the real spacing.
        this.setMenu(currMenu, currSubMenu);
        // Commands are created after setMenu, so the first setMenu call sets rightCommand to a
        // still-null exitCommand. createCommands then sets it again on non-touch devices.
        this.createCommands();
        if(MainCanvas.hasPointerEvents) {
            this.itemSpacing = 32;
        } else {
            this.itemSpacing = 20;
        }

        // Four client types get a third club row, which handleSelect handles as club row 2 (the
        // reward entry); this replaces the two-row list from setupMenus.
        if(Screen.clientType == Screen.clientDefault || Screen.clientType == Screen.clientMobile || Screen.clientType == Screen.clientAlt || Screen.clientType == Screen.clientAp) {
            menuItems[clubMenuId] = new String[]{Strings.settingsLabel(), "Diễn đàn", "Nhận ngọc"};
        } else {
            menuItems[clubMenuId] = new String[]{Strings.settingsLabel(), "Diễn đàn"};
        }

    }

    private static void openWebsite() {
        // Any exception from platformRequest is swallowed, so a failure shows nothing.
        try {
            MyMidlet.instance.platformRequest("http://forum.studio.example/");
        } catch (Exception e) {
            ;
        }

    }

    private void layoutItems() {
        this.scrollOffset = 0;
        // With keys, rows fill the upper half minus 20 px: a halfHeight of 160 at spacing 20 gives
        // 7 rows. With touch, the full height minus the footer and 10 px is used.
        this.visibleCount = (MainCanvas.halfHeight - 20) / this.itemSpacing;
        if(MainCanvas.hasPointerEvents) {
            this.visibleCount = (MainCanvas.screenHeight - this.scrollOffset - BaseScreen.footerHeight - 10) / this.itemSpacing;
        }

        // Reads itemPositions, so this must run after setMenu for the list now shown.
        if(this.visibleCount >= itemPositions.length) {
            this.visibleCount = itemPositions.length;
        }

        // Adds 35 px of frame around the rows, capped at 154 px with keys or at screen height
        // minus footer plus 15 with touch: 5 rows of 20 give 135, which is under the cap.
        this.menuHeight = this.visibleCount * this.itemSpacing + 35;
        if(this.menuHeight > (!MainCanvas.hasPointerEvents?154:MainCanvas.screenHeight - BaseScreen.footerHeight + 15 - this.scrollOffset)) {
            this.menuHeight = !MainCanvas.hasPointerEvents?154:MainCanvas.screenHeight - BaseScreen.footerHeight + 15 - this.scrollOffset;
        }

    }

    public static MainMenu getInstance() {
        // Built on the first call and reused after that; setupMenus must have run, because the
        // constructor reads rootItems.
        if(instance == null) {
            instance = new MainMenu();
        }

        return instance;
    }

    /**
     * Called when coming back to the menu. It resets to the root level, reloads the panel images
     * and clears room and player state. Players are cleared both before and after super.onShow.
     */
    public final void onShow() {
        FrameTimer.frameStart = 0;
        FrameTimer.frameCount = 0;
        currMenu = 0;
        currSubMenu = 0;
        ListPanel.unloadItemIcons();
        this.loadImages();
        Session.pending = null;
        if(Session.getInstance() != null) {
            if(Session.getInstance().primary.handle != null) {
                Session.getInstance();
            }

            if(Session.getInstance().secondary.handle != null) {
                Session.getInstance();
            }
        }

        GameConfig.chatMessages.removeAllElements();
        Player.localPlayer.state = 2;
        inGame = false;
        // A new ListMenu drops each level's selection and labels before the root list is set.
        this.menuList = new ListMenu();
        this.menuList.setItems(0, rootItems);
        // currMenu and currSubMenu are 0 here, so this shows the root with row 0 selected.
        this.setMenu(currMenu, currSubMenu);
        // the root list's row count, which bounds the scroll of the first key
        this.layoutItems();
        PlayerManager.clearPlayers();
        super.onShow();
        PlayerManager.clearPlayers();
    }

    /**
     * select is the root index at level 1. At level 2 the current submenu (battle or club), not
     * select, picks the list.
     */
    public final void setMenu(int level, int select) {
        new StringBuilder("1 leve= ").append(level).append(" select= ").append(select).toString();
        // Sizes itemPositions from the list the level shows. A level other than 0, 1 or 2 keeps
        // the old array but still becomes currMenu.
        if(level == 0) {
            itemPositions = new int[rootItems.length];
        } else if(level == 1) {
            // select must name a filled slot of menuItems.
            itemPositions = new int[menuItems[select].length];
        } else if(level == 2) {
            if(currSubMenu == battleMenuId) {
                itemPositions = new int[menuItems[6].length];
            } else if(currSubMenu == clubMenuId) {
                itemPositions = new int[menuItems[8].length];
            } else {
                itemPositions = new int[menuItems[select].length];
            }
        }

        currMenu = level;

        int index;
        for(index = 0; index < itemPositions.length; ++index) {
            itemPositions[index] = MainCanvas.screenWidth >> 1;
        }

        // Only levels 0 and 1 reset selectIndex and scroll. Level 2 keeps selectIndex, and both
        // handleSelect routes into level 2 come from row 0.
        if(level == 0) {
            this.selectIndex = select;
            this.setScroll(select, itemPositions.length);
            if(!MainCanvas.hasPointerEvents) {
                this.rightCommand = this.exitCommand;
            }
        } else if(level == 1) {
            currSubMenu = select;
            this.selectIndex = 0;
            this.menuList.selected[currMenu] = 0;
            // At level 1 the scroll bound counts two extra rows.
            this.setScroll(0, itemPositions.length + 2);
            if(!MainCanvas.hasPointerEvents) {
                this.rightCommand = this.backCommand;
            }
        }

        if(currMenu == 1) {
            this.menuList.setItems(currMenu, menuItems[currSubMenu]);
        }

        if(currMenu == 0) {
            this.menuList.setItems(currMenu, rootItems);
        }

        // The first two settings labels are rebuilt from the stored graphic and dissound bytes, so
        // they show the saved values rather than the ones setupMenus put in menuItems[8].
        if(currMenu == 2) {
            if(currSubMenu == battleMenuId) {
                this.menuList.setItems(currMenu, menuItems[6]);
            } else if(currSubMenu == clubMenuId) {
                this.menuList.setItems(currMenu, menuItems[8]);
                boolean lowGraphics = RecordStorage.loadByte("graphic") == 1;
                new StringBuilder("last  grap= ").append(lowGraphics)
                        .append("+++++++++++++++++++++++++++++++++++++++++++++++++++++").toString();
                this.layoutItems();
                this.menuList.labels[2][0] = new StringBuilder("Đồ họa: ").append(lowGraphics?"Thấp":"Cao").toString();
                Screen.soundOff = RecordStorage.loadByte("dissound") == 1;
                this.menuList.labels[2][1] = new StringBuilder(String.valueOf(Screen.soundOff?"Bật":"Tắt")).append(" âm thanh").toString();
            }
        }

    }

    private void createCommands() {
        new Object() {
        };
        // Command ids: 1000 goes back a level, 1001 asks to exit and 1002 selects the current row;
        // handleEvent dispatches them.
        this.backCommand = new MenuButton(Strings.backLabel(), this, 1000, null);
        this.exitCommand = new MenuButton(Strings.exitLabel(), this, 1001, null);
        if(!MainCanvas.hasPointerEvents) {
            this.leftCommand = new MenuButton(Strings.selectLabel(), this, 1002, null);
            // The center key carries the same id as Select, so the fire key also selects.
            this.centerCommand = new MenuButton("", this, 1002, null);
            this.rightCommand = this.exitCommand;
        }

    }

    private void showDialog() {
        // Yes and the blank middle button both send 1003, which returns to the server screen; No
        // sends 1004, which clears the popup.
        MainCanvas.messageBox.open(Strings.exitQuestion(), new MenuButton(Strings.yes(), this, 1003, null),
                new MenuButton("", this, 1003, null), new MenuButton(Strings.no(), this, 1004, null));
        MainCanvas.messageBox.show();
    }

    public final void update() {
        // Per-frame order: counter, scroll easing, effects, the local player, the list, then the
        // base screen.
        ++FrameTimer.frameCount;
        this.updateScroll();
        this.updateEffects();
        Player.localPlayer.update();
        this.menuList.update();
        super.update();
    }

    private static void openItems() {
        // Two panels are shown side by side only when the screen is wider than two rows: a
        // rowWidth of 170 needs more than 340 px. Otherwise one panel shows storage together with
        // equipment.
        if(MainCanvas.screenWidth > 2 * ListPanel.rowWidth) {
            MainCanvas.listPanel.openStorage();
            MainCanvas.listPanel.show();
            MainCanvas.secondPanel = new ListPanel();
            MainCanvas.secondPanel.initSecondPanel();
            MainCanvas.secondPanel.show();
        } else {
            MainCanvas.listPanel.openStorageWithEquipment();
            MainCanvas.listPanel.show();
        }

    }

    private static void startGemCombine() {
        // Uses the same width split as openItems, for the gem page.
        if(MainCanvas.screenWidth > 2 * ListPanel.rowWidth) {
            MainCanvas.listPanel.openGemPage();
            MainCanvas.listPanel.show();
            MainCanvas.secondPanel = new ListPanel();
            MainCanvas.secondPanel.initSecondPanel();
            MainCanvas.secondPanel.show();
        } else {
            MainCanvas.listPanel.openGemPageWithEquipment();
            MainCanvas.listPanel.show();
        }

    }

    private void openRooms() {
        // For players below level 2, the cached maps are cleared and rooms are requested directly
        // with option 1; otherwise the room-size list opens as level 2.
        if(MyMidlet.player.level < 2) {
            System.out.println("CLEAR MAP");
            MapManager.lands.removeAllElements();
            MapManager.mapImages.removeAllElements();
            requestRooms((byte)1);
        } else {
            this.setMenu(2, this.selectIndex);
        }

        ServerType.joined = false;
    }

    public final void handleSelect() {
        new StringBuilder("currMenu= ").append(currMenu).append("select= ").append(this.selectIndex).toString();
        // The battle, shop, rank and club root rows open level 1 with the row as the submenu; help
        // and exit act at once.
        if(currMenu == 0) {
            if(this.selectIndex == battleMenuId) {
                this.setMenu(1, this.selectIndex);
            } else if(this.selectIndex == shopMenuId) {
                this.setMenu(1, this.selectIndex);
            } else if(this.selectIndex == rankMenuId) {
                this.setMenu(1, this.selectIndex);
            } else if(this.selectIndex == clubMenuId) {
                this.setMenu(1, this.selectIndex);
            } else if(this.selectIndex == helpMenuId) {
                Session.getInstance().openHelp();
            } else if(this.selectIndex == exitMenuId) {
                // Exit disconnects, resets the session and shows the server screen, in that order.
                SessionClient.getInstance().disconnect();
                Session.getInstance().reset();
                Session.getInstance().showServerScreen();
            }
        } else if(currMenu == 1) {
            if(currSubMenu == battleMenuId) {
                switch(this.selectIndex) {
                case 0:
                    this.openRooms();
                    break;
                case 1:
                    PacketSender.getInstance().requestEquipment();
                    MessageBox2.open();
                    break;
                case 2:
                    openItems();
                    break;
                case 3:
                    startGemCombine();
                    break;
                case 4:
                    ServerType.joined = false;
                    // Quick play marks the menu as in game and sets autoJoin before sending the
                    // request.
                    inGame = true;
                    GameConfig.autoJoin = true;
                    PacketSender.getInstance().requestQuickPlay();
                    GameConfig.chatMessages.removeAllElements();
                    MainCanvas.showPopup(Strings.pleaseWait());
                }
            } else if(currSubMenu == shopMenuId) {
                switch(this.selectIndex) {
                case 0:
                    MessageBox2.open();
                    PacketSender.getInstance().requestShop();
                    break;
                case 1:
                    MessageBox2.open();
                    PacketSender.getInstance().sendSpecialGoods((byte)0, (byte)0, (byte)0);
                    break;
                case 2:
                    // Card rows act only when the shop list has four entries.
                    if(menuItems[shopMenuId].length == 4) {
                        openCardMenu((byte)0);
                    }
                    break;
                case 3:
                    if(menuItems[shopMenuId].length == 4) {
                        openCardMenu((byte)1);
                    }
                }
            } else if(currSubMenu == rankMenuId) {
                switch(this.selectIndex) {
                case 0:
                    requestFriendList();
                    break;
                case 1:
                    MainCanvas.listPanel.openMail();
                    MainCanvas.listPanel.show();
                    break;
                case 2:
                    PacketSender.getInstance().sendTop((byte)-1);
                    MessageBox2.open();
                    break;
                case 3:
                    MainCanvas.listPanel.openClanPage();
                    MainCanvas.listPanel.show();
                    break;
                case 4:
                    PacketSender.getInstance().sendMissionRequest((byte)0, (byte)-1);
                    MainCanvas.showMessage(Strings.pleaseWait());
                }
            } else if(currSubMenu == clubMenuId) {
                switch(this.selectIndex) {
                case 0:
                    this.setMenu(2, this.selectIndex);
                    break;
                case 1:
                    openWebsite();
                    break;
                case 2:
                    // The reward text is shown only once Screen.rewardReady is set; otherwise a
                    // retry-later message appears.
                    if (Screen.rewardReady) {
                        MainCanvas.showMessage(Screen.rewardMessage, new MenuButton(Strings.ok(), this, 999, null));
                    } else {
                        MainCanvas.showMessage("Vui lòng thử lại sau 5 giây");
                    }
                }
            }
        } else if(currMenu == 2) {
            if(currSubMenu == battleMenuId) {
                PlayerManager.clearPlayers();
                // Row 0 (find room) sends request type 0. Other rows send type 1 with the row as
                // the option, so 1 VS 1 at row 1 sends option 1.
                if(this.selectIndex == 0) {
                    MapManager.mapImages.removeAllElements();
                    PacketSender.getInstance().sendRoomRequest((byte)0, (byte)-1, null);
                    MessageBox2.open();
                } else {
                    MapManager.mapImages.removeAllElements();
                    requestRooms((byte)this.selectIndex);
                }

                GameConfig.autoJoin = false;
            } else if(currSubMenu == clubMenuId) {
                switch(this.selectIndex) {
                case 0:
                    // Graphics toggles the stored byte, not Background.lowMemory. Switching to low
                    // also saves effect as 1, and the message's button sends 9999, which exits the
                    // app.
                    boolean lowGraphics = RecordStorage.loadByte("graphic") == 1;
                    lowGraphics = !lowGraphics;
                    this.menuList.labels[2][0] = new StringBuilder("Đồ họa: ")
                            .append(lowGraphics?"Thấp":"Cao").toString();
                    if(lowGraphics) {
                        RecordStorage.saveByte("effect", 1);
                    }

                    RecordStorage.saveByte("graphic", lowGraphics?1:0);
                    MainCanvas.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuButton(Strings.ok(), this, 9999, null));
                    break;
                case 1:
                    // The sound change takes effect and is saved at once, with no restart.
                    Screen.soundOff = !Screen.soundOff;
                    this.menuList.labels[2][1] = new StringBuilder(String.valueOf(Screen.soundOff?"Bật":"Tắt")).append(" âm thanh").toString();
                    RecordStorage.saveByte("dissound", Screen.soundOff?1:0);
                    break;
                case 2:
                    this.createInputDialog();
                }
            }
        } else if(currMenu == 3) {
            if(currSubMenu == 0) {
                requestRooms((byte)(this.selectIndex - 1));
            }

            GameConfig.autoJoin = false;
        }

        // Recomputes the row count and height for whichever list is now shown.
        this.layoutItems();
    }

    private static void openAndExit(String address) {
        // If platformRequest throws, notifyDestroyed is skipped and the app stays open.
        try {
            MyMidlet.instance.platformRequest(address);
            MyMidlet.instance.notifyDestroyed();
        } catch (Exception e) {
            ;
        }

    }

    private static void openCardMenu(byte cardType) {
        MainCanvas.showCardMenu(cardType);
    }

    private static void requestRooms(byte option) {
        // Type 1 with the given option; handleSelect uses type 0 for the find-room row.
        PacketSender.getInstance().sendRoomRequest((byte)1, option, null);
        MessageBox2.open();
    }

    private static void requestFriendList() {
        PacketSender.getInstance().sendFriendsRequest((byte)0, -1);
        MessageBox2.open();
    }

    public final void createInputDialog() {
        // First of three password dialogs: OK sends 1007, which stores the old password and opens
        // the next dialog; Cancel sends 1012.
        MainCanvas.inputDialog = new TextInputDialog();
        MainCanvas.inputDialog.open(this.prompts[0], new MenuButton("", this, 1007, null), new MenuButton(Strings.cancel(), this, 1012, null), Panel.PASSWORD);
        MainCanvas.inputDialog.show();
        // The text field gets focus at once only on touch devices with a scale above 1.
        if(MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
            MainCanvas.inputDialog.field.focus();
        }

    }

    private void updateScroll() {
        // Each call moves a quarter of the remaining distance. From 0 towards 64, a delta of 256
        // moves 16 to reach 16, then a delta of 192 moves 12 to reach 28.
        if(this.targetScroll != this.scrollPos) {
            this.scrollDelta = this.targetScroll - this.scrollPos << 2;
            this.scrollVel += this.scrollDelta;
            this.scrollPos += this.scrollVel >> 4;
            // For negative steps the shift rounds down and the mask keeps a positive remainder: a
            // scrollVel of -40 moves -3 and leaves 8.
            this.scrollVel &= 15;
        }

    }

    private static void drawExpBar(ScaledGraphics gr, int x, int y) {
        // The fill width is expPercent halved to fit the 50 px bar: 100 gives 50 px and 37 gives
        // 18.
        GameConfig.drawBarSized(GameConfig.barBackLeft, GameConfig.barBackMid, GameConfig.barBackRight, x, y, 50, gr);
        gr.fillRect(x, y, MyMidlet.player.expPercent >> 1, 7);
        GameConfig.drawBarFrame(GameConfig.powerBarLeft, GameConfig.powerBarMid, GameConfig.powerBarRight, x, y, gr);
        MainCanvas.applyViewport(gr);
    }

    private static void updateEffects() {
        EffectManager.updateAll();
    }

    private static void drawBackground(ScaledGraphics gr) {
        Background.drawScene(gr);
        // Translating by minus the current origin puts it back at 0,0, so the footer is drawn in
        // screen coordinates.
        gr.translate(-gr.getOriginX(), -gr.getOriginY());
        // On screens 220 px tall or less, draw paints the footer later, over the menu.
        if(!MainCanvas.listPanel.active && MainCanvas.screenHeight > 220) {
            BaseScreen.drawFooter(gr);
        }

    }

    private void drawPanel(ScaledGraphics gr) {
        // The panel's left edge sits 90 px from the right, or 82 px on screens narrower than 200:
        // a width of 240 gives 150.
        int x = MainCanvas.screenWidth - 90;
        if(MainCanvas.screenWidth < 200) {
            x = MainCanvas.screenWidth - 82;
        }

        Player player = MyMidlet.player;
        // Tied to the first list row's Y, so the panel moves with the list; the stat rows below
        // are 17 px apart.
        int y = this.menuList.itemY[0] - 50;
        BaseScreen.drawBox(gr, x, y + 20, 80, 136);
        Font.bold.drawString(gr, MyMidlet.player.name, x + 40, y + 26, 2);
        Font.lightFont.drawString(gr, player.title, x + 50, y + 40, 2);
        ImageCache.drawSprite(gr, player.iconId, x + 5, y + 45, 0, 0, false);
        drawExpBar(gr, x + 25, y + 55);
        Font statFont = Font.bold;
        Font outline = Font.outlineFont;
        int rowY = y + 68;
        gr.drawImage(this.kdImage, x + 6, rowY, 0);
        statFont.drawBordered(gr, (new StringBuilder(String.valueOf(player.kdValue))).toString(), x + 27, rowY + 2, 0, outline);
        rowY += 17;
        gr.drawImage(this.kdaImage, x + 6, rowY, 0);
        statFont.drawBordered(gr, (new StringBuilder(String.valueOf(player.kdaValue))).toString(), x + 27, rowY + 2, 0, outline);
        rowY += 17;
        gr.drawImage(ListPanel.coinIcon, x + 6, rowY, 0);
        statFont.drawBordered(gr, MyMidlet.player.moneyText, x + 27, rowY + 2, 0, outline);
        rowY += 17;
        gr.drawImage(ListPanel.crystalIcon, x + 6, rowY, 0);
        statFont.drawBordered(gr, MyMidlet.player.goldText, x + 27, rowY + 2, 0, outline);
        rowY += 17;
        gr.drawImage(ListPanel.levelIcon, x + 6, rowY, 0);
        statFont.drawBordered(gr, (new StringBuilder(String.valueOf(Player.usedCount)))
                .append("/").append(Player.maxCount).toString(), x + 27, rowY + 2, 0, outline);
        // On short, wide screens the figure moves near the screen center instead of under the
        // panel.
        if(MainCanvas.screenHeight <= 220 && MainCanvas.screenWidth > 220) {
            Player.localPlayer.x = MainCanvas.halfWidth + 8;
            Player.localPlayer.y = MainCanvas.halfHeight + 10;
        } else {
            Player.localPlayer.x = x + 40;
            Player.localPlayer.y = y + 180;
        }

        // The stone is drawn first so the figure paints over it.
        gr.drawImage(stoneImage, Player.localPlayer.x, Player.localPlayer.y + 16, 17);
        Player.localPlayer.paint(gr, Player.localPlayer.x, Player.localPlayer.y + 16);
        Player.localPlayer.paintName(gr, Player.localPlayer.x + 24, Player.localPlayer.y - 10);
    }

    public final void draw(ScaledGraphics gr) {
        drawBackground(gr);
        // While an overlay is set, only the background is drawn.
        if(MainCanvas.overlay != null) {
        } else {
            this.drawPanel(gr);
            super.draw(gr);
            if(MainCanvas.listPanel.unreadCount > 0 && !MainCanvas.listPanel.active) {
                gr.drawImage(ServerType.mailIcon, MainCanvas.screenWidth - 5, 5, 24);
                Font.bold.drawBordered(gr, new StringBuilder(String.valueOf(MainCanvas.listPanel.unreadCount)).toString(), MainCanvas.screenWidth - 28, 7, 1, Font.outlineFont);
            }

            if(!MainCanvas.listPanel.active) {
                this.menuList.paint(gr);
            }

            if(MainCanvas.screenHeight <= 220) {
                BaseScreen.drawFooter(gr);
                // the soft keys go over the strip
                super.draw(gr);
            }

        }
    }

    public final void tick() {
        // While the list panel is open, input is only cleared, so keys do not move the menu.
        if(MainCanvas.listPanel.active) {
            BaseScreen.resetInput();
        } else {
            super.tick();
            boolean moved = false;
            boolean upPressed = MainCanvas.keyDown[2];
            boolean downPressed = MainCanvas.keyDown[8];
            if(upPressed) {
                MainCanvas.keyDown[2] = false;
                moved = true;
                // Up wraps from the first row to the last and down from the last to the first:
                // with 5 rows, up at 0 gives 4. Each key flag is cleared so one press moves one
                // row, and up wins if both keys are down.
                this.selectIndex = this.selectIndex - 1 < 0?itemPositions.length - 1:this.selectIndex - 1;
                this.menuList.selected[currMenu] = this.selectIndex;
            } else if(downPressed) {
                moved = true;
                MainCanvas.keyDown[8] = false;
                this.selectIndex = this.selectIndex + 1 > itemPositions.length - 1?0:this.selectIndex + 1;
                this.menuList.selected[currMenu] = this.selectIndex;
            }

            if(moved) {
                this.setScroll(this.selectIndex, itemPositions.length);
            }

            if(MainCanvas.hasPointerEvents) {
                this.menuList.handleTouch();
                // a tap on the top-right corner opens the inbox
                if(MainCanvas.listPanel.chatMessages.size() >= 0 && !MainCanvas.listPanel.active && MainCanvas.isInArea(MainCanvas.screenWidth - 30, 0, 30, 30) && MainCanvas.touched) {
                    MainCanvas.touched = false;
                    MainCanvas.listPanel.openMail();
                    MainCanvas.listPanel.show();
                }
            }

            BaseScreen.resetInput();
        }
    }

    private void setScroll(int index, int totalItems) {
        // The target is the row's pixel offset, less half of touchOffset, plus 10 on touch past
        // row 0, then clamped so the last page fills the view. With spacing 20, 5 visible and 8
        // rows the cap is 60, so row 7's 140 becomes 60.
        this.targetScroll = index * this.itemSpacing - this.touchOffset / 2;
        if(MainCanvas.hasPointerEvents && index != 0) {
            this.targetScroll += 10;
        }

        int visibleHeight = this.visibleCount * this.itemSpacing;
        if(this.targetScroll > totalItems * this.itemSpacing - visibleHeight) {
            this.targetScroll = totalItems * this.itemSpacing - visibleHeight;
        }

        // This check comes last, so a list shorter than the view, whose cap is negative, scrolls
        // to 0.
        if(this.targetScroll < 0) {
            this.targetScroll = 0;
        }

    }

    public final void handleEvent(int commandId, Object data) {
        // Back clears the selected row of the level being left and reopens the level above with
        // currSubMenu as select. Leaving the shop (1) selects root row 1, and leaving level 2
        // reopens the same submenu at row 0.
        if(commandId == 1000) {
            this.menuList.selected[currMenu] = 0;
            int level = currMenu - 1;
            this.setMenu(level < 0?0:level, currSubMenu);
            // as handleSelect does: the row count and scroll of the list gone back to
            this.layoutItems();
            this.setScroll(this.selectIndex, itemPositions.length);
        }

        if(commandId == 1001) {
            this.showDialog();
        }

        if(commandId == 1002) {
            this.handleSelect();
        }

        if(commandId == 1003) {
            MainCanvas.overlay = null;
            Session.getInstance().showServerScreen();
        }

        if(commandId == 1004) {
            MainCanvas.clearPopup();
        }

        if(commandId == 1005) {
            // Opens the address in the platform, then closes the app.
            openAndExit(url);
        }

        if(commandId == 1006) {
            openAndExit(serverUrl);
        }

        if(commandId == 1008) {
            // Each password step rejects empty text with a message whose button sends 1010, which
            // only clears the overlay.
            if(MainCanvas.inputDialog.field.text.equals("")) {
                MainCanvas.showMessage(Strings.newPasswordEmpty(), new MenuButton("", this, 1010, null));
                return;
            }

            this.inputValues[1] = MainCanvas.inputDialog.field.text;
            MainCanvas.inputDialog = new TextInputDialog();
            MainCanvas.inputDialog.open(this.prompts[2], new MenuButton("", this, 1011, null), new MenuButton(Strings.cancel(), this, 1012, null), Panel.PASSWORD);
            MainCanvas.inputDialog.show();
            if(MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
                MainCanvas.inputDialog.field.focus();
            }
        }

        if(commandId == 1009) {
            MainCanvas.clearPopup();
        }

        if(commandId == 1010) {
            MainCanvas.overlay = null;
        }

        if(commandId == 1007) {
            if(MainCanvas.inputDialog.field.text.equals("")) {
                MainCanvas.showMessage(Strings.oldPasswordEmpty(), new MenuButton("", this, 1010, null));
                return;
            }

            // The prompts are reset to their default texts before the next dialog opens.
            this.prompts[0] = Strings.oldPasswordPrompt();
            this.prompts[1] = Strings.newPasswordPrompt();
            this.prompts[2] = Strings.confirmPasswordPrompt();
            this.inputValues[0] = MainCanvas.inputDialog.field.text;
            MainCanvas.inputDialog = new TextInputDialog();
            // Second dialog: OK sends 1008, which stores the new password and opens the confirm
            // dialog with 1011 and 1012.
            MainCanvas.inputDialog.open(this.prompts[1], new MenuButton("", this, 1008, null), new MenuButton(Strings.cancel(), this, 1009, null), Panel.PASSWORD);
            MainCanvas.inputDialog.show();
            if(MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
                MainCanvas.inputDialog.field.focus();
            }
        }

        if(commandId == 1011) {
            if(MainCanvas.inputDialog.field.text.equals("")) {
                MainCanvas.showMessage(Strings.confirmPasswordEmpty(), new MenuButton("", this, 1010, null));
                return;
            }

            this.inputValues[2] = MainCanvas.inputDialog.field.text;
            // The change is sent only when the new and confirm values match, and it carries the
            // old and new password; a mismatch shows a message and sends nothing.
            if(this.inputValues[2].equals(this.inputValues[1])) {
                PacketSender.getInstance().sendChangePassword(this.inputValues[0], this.inputValues[1]);
                MainCanvas.clearPopup();
                MainCanvas.showMessage(Strings.pleaseWait());
            } else {
                MainCanvas.showMessage(Strings.passwordMismatch());
            }
        }

        if(commandId == 1012) {
            MainCanvas.clearPopup();
        }

        if(commandId == 9999) {
            // Sent by the OK button after a graphics change.
            MyMidlet.exit();
        }

        if (commandId == 999) {
            MainCanvas.clearPopup();
        }

    }
}
