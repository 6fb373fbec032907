package unnamed;

import javax.microedition.lcdui.Image;

public final class ListPanel implements Drawable {
    public boolean active;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int rowHeight;
    public int cellSpan;
    public int scrollOffset;
    public int scrollPosition;
    public int contentTop;
    public int contentBottom;
    public int maxScroll;
    public int[] choiceIndices;
    public int showX;
    public int startX;
    public static Image iconImage = MainCanvas.loadImageFromBase("/gui/icon.png");
    public static Image statImage = MainCanvas.loadImageFromBase("/gui/stat.png");
    public int pageType;
    public int subTab;
    public int cellGap;
    public int[] savedSelection;
    public String[][] labels;
    public int[] columnIndices;
    public String[][] itemTabLabels;
    public int[] pageCounts;
    public int[] currentPages;
    public static String[][] storageTabs = {{"Rương", "Đồ"}, {"Ba lô", ""}, {"Hành", "Trang"}};
    public static String[][] storageTabsShort = {{"Rương", "Đồ"}, {"Ba lô", ""}};
    public static String[][] bagTabs = {{"Ba lô", ""}, {"Chức", "Năng"}};
    public String[][] emptyTabs;
    public String[][] gemTabs;
    public String[][] gemTabsWithBag;
    public String[][] extraTabs;
    public String[][][] pageTabs;
    public static Image headerImage;
    public int rowCount;
    private int[] tabSelection;
    private InventoryItem selectedSlot;
    public Hero hero;
    public Hero[] heroes;
    public Hero[] otherHeroes;
    public FriendList primaryList;
    public FriendList secondaryList;
    public InventoryItem[] slots;
    public InventoryItem[] otherSlots;
    public MenuButton closeButton;
    public static Image tabShop0Image;
    public static Image tabShop1Image;
    public static Image itemFrameImage;
    public static Image itemFocusImage;
    public static Image tabShops0Image;
    public static Image tabShops1Image;
    public static Image equipFrameImage;
    public static Image bd3Image;
    public static Image moneyImage;
    public static Image diamondImage;
    public static Image loaImage;
    public static Image bua0Image;
    public static Image bua1Image;
    public static Image socketImage;
    public byte groupPage;
    public byte groupPageCount;
    public static int defaultWidth;
    private int slideDirection;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public StatusLog layout;
    public int selectedRow;
    public int selectedColumn;
    private boolean hasColumns;
    public boolean keepColumns;
    public boolean columnsEnabled;
    public boolean showDetails;
    private int holdTicks;
    private int pressY;
    private int[] touchHistory;
    private boolean dragging;
    private boolean wasFlinging;
    private int menuAnimation;
    private int flingSpeed;
    public boolean tapDisabled;
    public ChatMessage currentEntry;
    public String[][] columnLabels;
    public String title;
    public String subtitle;
    public int infoX;
    public int infoY;
    public int infoWidth;
    public boolean touchReleased;
    public int menuY;
    public int buttonGap;
    public int menuIndex;
    public int menuOffset;
    public int menuTick;
    public FriendList infoList;
    public String[] statNames;
    public static Image[] statIcons;
    public int quantity;
    public int amount;
    public int[] amounts;
    public static Image popup2Image;
    public static Image popup1Image;
    public boolean closing;
    public boolean menuOpen;
    public int popupX;
    public int popupY;
    public boolean confirmed;
    public int cooldown;
    public String[] detailLines;
    public FriendList menuButtons;
    public String[][] menuLabels;
    private byte state;
    public ColorSelectScreen selectScreen;
    public static final String[] EXIT_LABELS;
    public FriendList otherRows;
    public FriendList rows;
    public ItemData2 infoBox;
    public FriendList extraList;
    public String[] lines;
    public int itemHeight;
    public int contentWidth;
    public int[] pageIds;
    public short[] stats;
    public byte[] statLevels;
    public boolean statsChanged;
    public boolean statsLocked;

    static {
        (new String[1][])[0] = new String[]{"Khu", "Vực"};
        (new String[1][])[0] = new String[]{"Bản", "đồ"};
        headerImage = MainCanvas.loadImageFromBase("/gui2/22.png");
        int[] slotIds = new int[13];
        slotIds[0] = 21;
        slotIds[2] = 1;
        slotIds[3] = 2;
        slotIds[4] = 24;
        slotIds[5] = 3;
        slotIds[6] = 4;
        slotIds[7] = 5;
        slotIds[8] = 6;
        slotIds[9] = 27;
        slotIds[10] = 28;
        slotIds[11] = 29;
        slotIds[12] = 30;
        int[] slotX = {24, 28, 92, 81, 49, 80, 131, 154, 199, 85, 154, 208, 218};
        int[] slotY = {27, 63, 48, 96, 98, 131, 137, 95, 36, 203, 188, 167, 123};
        int[] slotIdsAlt = {22, 7, 8, 9, 25, 11, 12, 13, 10, 31, 32, 33, 34};
        int[] slotXAlt = {42, 26, 55, 29, 46, 115, 139, 188, 168, 145, 198, 219, 203};
        int[] slotYAlt = {62, 11, 110, 167, 208, 67, 37, 67, 9, 192, 202, 99, 156};
        defaultWidth = 176;
        popup2Image = MainCanvas.loadImageFromBase("/gui2/imgPopup2.png");
        popup1Image = MainCanvas.loadImageFromBase("/gui2/imgPopup1.png");
        EXIT_LABELS = new String[]{"", "Thoát"};
        int[][] colorSteps = {{18687, 16869, 15052, 13235, 11161, 9344}, {45824, 39168, 32768, 26112, 19712, 13056},
                {16744192, 15037184, 13395456, 11753728, 10046464, 8404992},
                {13500671, 12058853, 10682572, 9371827, 7995545, 6684800},
                {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}};
        int[] colorWeights = {2, 1, 1, 1, 1, 1};
    }

    public ListPanel() {
        new MenuButton(Strings.menuLabel(), 0);
        itemTabLabels = new String[][]{{"Vật", "phẩm"}, {"Trang", "bị"}, {"Đặc", "biệt"},
                {"Biệt", "đội"}};
        String[][] tabsWithBag = {{"Vật", "phẩm"}, {"Trang", "bị"}, {"Đặc", "biệt"},
                {"Biệt", "đội"}, {"Hành", "Trang"}};
        emptyTabs = new String[][]{{"", ""}};
        gemTabs = new String[][]{{"Đính", "ngọc"}, {"Nhập", "ngọc"}};
        gemTabsWithBag = new String[][]{{"Đính", "ngọc"}, {"Nhập", "ngọc"}, {"Hành", "Trang"}};
        pageTabs = new String[][][]{itemTabLabels, itemTabLabels, storageTabsShort, emptyTabs, emptyTabs, storageTabs,
                emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs,
                emptyTabs, bagTabs, emptyTabs, emptyTabs, gemTabs, gemTabsWithBag, extraTabs};
        slideDirection = 0;
        touchHistory = new int[3];
        title = "";
        subtitle = "";
        infoList = new FriendList("");
        statNames = new String[]{"Sinh lực", "Phòng thủ", "Tấn công", "May mắn",
                "Đồng đội", "Tốc độ"};
        // The content area is 2 px narrower than the panel, which is 174 px for the default width
        // of 176.
        contentWidth = defaultWidth - 2;
        stats = new short[6];
        statLevels = new byte[6];
        resetSavedSelections();
        new MenuButton("Tìm khu vực", this, 1094, null);
        closeButton = new MenuButton("", this, 1009, null);
        // The images are static and shared. They are loaded only while still null, so creating
        // more panels does not load them again.
        if (tabShop0Image == null) {
            tabShop0Image = MainCanvas.loadImageFromBase("/gui2/tabshop0.png");
        }
        if (tabShop1Image == null) {
            tabShop1Image = MainCanvas.loadImageFromBase("/gui2/tabshop1.png");
        }
        if (tabShops0Image == null) {
            tabShops0Image = MainCanvas.loadImageFromBase("/gui2/tabshops0.png");
        }
        if (tabShops1Image == null) {
            tabShops1Image = MainCanvas.loadImageFromBase("/gui2/tabshops1.png");
        }
        if (itemFrameImage == null) {
            itemFrameImage = MainCanvas.loadImageFromBase("/gui2/it.png");
        }
        if (equipFrameImage == null) {
            equipFrameImage = MainCanvas.loadImageFromBase("/gui2/itequip.png");
        }
        if (itemFocusImage == null) {
            itemFocusImage = MainCanvas.loadImageFromBase("/gui2/itf.png");
        }
        if (bd3Image == null) {
            bd3Image = MainCanvas.loadImageFromBase("/gui2/bd3.png");
        }
        if (moneyImage == null) {
            moneyImage = MainCanvas.loadImageFromBase("/imgMoney.png");
        }
        if (diamondImage == null) {
            diamondImage = MainCanvas.loadImageFromBase("/imgDiamond.png");
        }
        if (loaImage == null) {
            loaImage = MainCanvas.loadImageFromBase("/gui2/loa.png");
        }
        if (bua0Image == null) {
            bua0Image = MainCanvas.loadImageFromBase("/gui2/bua0.png");
        }
        if (bua1Image == null) {
            bua1Image = MainCanvas.loadImageFromBase("/gui2/bua1.png");
        }
        if (socketImage == null) {
            socketImage = MainCanvas.loadImageFromBase("/gui2/socket.png");
        }
    }

    private void resetSavedSelections() {
        // There is one saved tab per page type, so the array length follows pageTabs. The
        // constructor must build pageTabs before calling this method.
        savedSelection = new int[pageTabs.length];
        for (int i = 0; i < savedSelection.length; i++) {
            savedSelection[i] = -1;
        }
    }

    /**
     * Sets the panel rectangle for the slide direction. Direction 0 pins the panel to the left
     * edge at x = 2, and direction 1 pins it flush to the right screen edge. In both cases the
     * list area starts at y = 60 and is 81 px shorter than the screen. Any other direction leaves
     * the earlier geometry unchanged.
     */
    private void layoutPanel() {
        if (slideDirection == 0) {
            // panel on the left side
            panelX = 2;
            panelY = 60;
            panelWidth = width - 4;
            panelHeight = height - 81;
            startX = panelWidth;
            showX = 0;
            offsetX = 0;
            return;
        }
        if (slideDirection == 1) {
            // panel on the right side
            panelWidth = width - 4;
            panelX = MainCanvas.screenWidth - panelWidth;
            panelY = 60;
            panelHeight = height - 81;
            offsetX = panelX - 2;
            // When sliding in from the right, startX is the off-screen start and showX is the
            // resting x. With a 240 px screen and width 176 this gives startX = -416 and showX =
            // 64.
            startX = -(MainCanvas.screenWidth + width);
            showX = MainCanvas.screenWidth - width;
        }
    }

    private void openTab(int direction) {
        subTab = 0;
        // A saved tab of -1 means no saved choice for this page, so the first tab is used.
        if (savedSelection[pageType] != -1) {
            subTab = savedSelection[pageType];
        }
        width = defaultWidth;
        height = MainCanvas.screenHeight;
        offsetY = 0;
        rowHeight = 24;
        slideDirection = direction;
        layoutPanel();
        // pageType indexes pageTabs, so it must stay below pageTabs.length. Entry 21 is extraTabs,
        // which this constructor never assigns, so labels.length would fail for that page unless
        // extraTabs is set before openTab runs.
        labels = pageTabs[pageType];
        if (labels.length > 4) {
            cellSpan = 35;
        } else {
            cellSpan = 42;
        }
        // Tabs are spread evenly: with 176 px width and 4 tabs of 42 px the gap is (176-168)/5 = 1
        // px each side and between. Five or more tabs use 35 px cells so they still fit: 5*35 =
        // 175 leaves (176-175)/6 = 0 px gaps.
        cellGap = (width - labels.length * cellSpan) / (labels.length + 1);
        tabSelection = new int[labels.length];
        tabSelection = new int[labels.length];
        choiceIndices = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Touch devices start each tab with no row selected (-1). Key-only devices start on
            // row 0 so the arrow keys have something to move from.
            tabSelection[i] = MainCanvas.hasPointerEvents ? -1 : 0;
        }
        // leaving the gem pages drops the picked socket slots
        if (pageType != 19 && pageType != 20) {
            if (Player.socketSlots[0] != null) {
                Player.items[Player.socketSlots[0].index].selected = false;
                Player.socketSlots[0] = null;
            }
            if (Player.socketSlots[1] != null) {
                Player.items[Player.socketSlots[1].index].selected = false;
                Player.socketSlots[1] = null;
            }
        }
    }

    /**
     * Must run after the page is set up: itemHeight copies rowHeight, which openTab sets. The
     * close button sits at a fixed top spot on touch devices and in the bottom-right corner
     * otherwise.
     */
    public final void show() {
        itemHeight = rowHeight;
        cooldown = -1;
        quantity = 1;
        if (MainCanvas.hasPointerEvents) {
            closeButton.posX = 156;
            closeButton.posY = 3;
        } else {
            closeButton.posX = MainCanvas.screenWidth - 19;
            closeButton.posY = MainCanvas.screenHeight - 19;
        }
        active = true;
        closing = false;
    }

    /**
     * Does nothing while the panel is closing, inactive, or under a dialog. An open select screen
     * takes all input, and keys and pointer are cleared so the list below does not react in the
     * same frame.
     */
    public final void update() {
        if (closing) {
            return;
        }
        if (!active) {
            return;
        }
        if (MessageBox2.showing) {
            return;
        }
        if (selectScreen != null && selectScreen.visible) {
            selectScreen.update();
            MainCanvas.resetKeys();
            MainCanvas.resetPointer();
            return;
        }
        // Key 13 backs out one level: it first closes an open row menu, and only a second press
        // closes the panel.
        if (MainCanvas.keyPressed[13]) {
            if (menuOpen) {
                reset();
            } else {
                close();
            }
            MainCanvas.resetKeys();
            return;
        }
        // Keys 12 and 5 open the row menu only when a row is selected and no menu is already open.
        if ((MainCanvas.keyPressed[12] || MainCanvas.keyPressed[5]) && !menuOpen && selectedRow != -1) {
            menuOpen = true;
            menuAnimation = 1;
            menuTick = 0;
            menuOffset = 0;
            menuIndex = 0;
            MainCanvas.resetKeys();
        }
        // This is true unless the device has no pointer and columns are active. In that case left
        // and right keys move between columns rather than tabs.
        if (!MainCanvas.hasPointerEvents && !hasColumns || MainCanvas.hasPointerEvents) {
            updateTabs();
        }
        // Page 21 on tab 0 also handles left and right keys for columns. That call comes after
        // updateList so it sees the row chosen this frame.
        switch (pageType) {
            case 21:
                updateList();
                if (subTab == 0) {
                    updateColumnKeys();
                    return;
                }
                break;
            default:
                updateList();
                break;
        }
    }

    private void updateMenu() {
        if (!menuOpen) {
            return;
        }
        if (selectedRow == -1) {
            return;
        }
        if (menuButtons == null) {
            return;
        }
        if (menuButtons.size() == 0) {
            return;
        }
        // Keys 6 and 4 cycle through the menu buttons and wrap at both ends. Each key flag is
        // cleared after use so it acts only once.
        if (MainCanvas.keyPressed[6]) {
            menuIndex++;
            if (menuIndex >= menuButtons.size()) {
                menuIndex = 0;
            }
            MainCanvas.keyPressed[6] = false;
        }
        if (MainCanvas.keyPressed[4]) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = menuButtons.size() - 1;
            }
            MainCanvas.keyPressed[4] = false;
        }
        if (MainCanvas.keyPressed[12] || MainCanvas.keyPressed[5]) {
            ((MenuButton) menuButtons.elementAt(menuIndex)).perform();
        }
        if (MainCanvas.pointerReleased) {
            int size = menuButtons.size();
            int x = offsetX + buttonGap;
            for (int i = 0; i < size; i++) {
                // Buttons are 42x24 in a row from offsetX + buttonGap, spaced buttonGap apart. The
                // y position is menuY moved up by the current scroll.
                if (MainCanvas.isPointerIn(x, menuY - scrollOffset, 42, 24)) {
                    ((MenuButton) menuButtons.elementAt(i)).perform();
                    MainCanvas.pointerReleased = false;
                    MainCanvas.resetPointer();
                    MainCanvas.resetKeys();
                    MainCanvas.resetDrag();
                    return;
                }
                x = x + buttonGap + 42;
            }
            // a tap elsewhere on the panel closes the menu
            if (MainCanvas.isPointerIn(offsetX, offsetY, width, height) && menuOpen) {
                menuOpen = false;
                // Closing the menu clamps the scroll, because the open menu may have allowed
                // scrolling past the list's normal end.
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                selectedRow = -1;
                menuTick = 0;
                menuOffset = 0;
                dragging = false;
                MainCanvas.pointerReleased = false;
                MainCanvas.resetPointer();
                MainCanvas.resetKeys();
                MainCanvas.resetDrag();
            }
        }
        if (MainCanvas.pointerDown) {
            int size = menuButtons.size();
            int x = offsetX + buttonGap;
            for (int i = 0; i < size; i++) {
                if (MainCanvas.isPointerIn(x, menuY - scrollOffset, 42, 24)) {
                    menuIndex = i;
                    return;
                }
                x = x + buttonGap + 42;
            }
        }
        // On touch devices no button stays highlighted unless the pointer is held on one.
        if (MainCanvas.hasPointerEvents) {
            menuIndex = -1;
        }
    }

    /**
     * Rows 0 and 1 are fixed rows, so entry n sits at row n + 2. Any row outside that range gives
     * null.
     */
    private ChatMessage getSelectedEntry() {
        if (selectedRow < 2) {
            return null;
        }
        if (selectedRow > ChatMessage.entries.size() + 1) {
            return null;
        }
        return (ChatMessage) ChatMessage.entries.elementAt(selectedRow - 2);
    }

    private void updateColumnKeys() {
        if (selectedRow == -1) {
            selectedColumn = -1;
            return;
        }
        if (columnIndices == null) {
            return;
        }
        // Column moves wrap only on row 0, which wraps over all column labels, and on entry rows
        // that have options. Elsewhere the column can step past the ends.
        if (MainCanvas.keyPressed[4]) {
            currentEntry = getSelectedEntry();
            selectedColumn--;
            if (selectedRow == 0 && selectedColumn < 0) {
                selectedColumn = columnIndices.length - 1;
            }
            // When a row is above 1, currentEntry is taken from getSelectedEntry and may be null
            // for rows past the entries. This branch reads its options without a null check.
            if (selectedRow > 1 && columnsEnabled && currentEntry.options != null && selectedColumn < 0) {
                selectedColumn = currentEntry.options.length - 1;
            }
            MainCanvas.keyPressed[4] = false;
            return;
        }
        if (MainCanvas.keyPressed[6]) {
            currentEntry = getSelectedEntry();
            selectedColumn++;
            if (selectedRow == 0 && selectedColumn > columnIndices.length - 1) {
                selectedColumn = 0;
            }
            if (selectedRow > 1 && columnsEnabled && currentEntry.options != null
                    && selectedColumn > currentEntry.options.length - 1) {
                selectedColumn = 0;
            }
            MainCanvas.keyPressed[6] = false;
        }
    }

    private void pickColumn() {
        if (subTab == 0 && pageType == 21) {
            if (selectedRow == -1) {
                return;
            }
            int left = 0;
            if (selectedRow == 0) {
                // On row 0 the columns are cellSpan wide and centred in the panel. Entry options
                // are 40 px wide and aligned to the panel's right edge, 2 px in. A tap left of the
                // first column gives -1.
                left = panelX + panelWidth / 2 - columnLabels.length * cellSpan / 2;
                selectedColumn = (MainCanvas.pointerX - left) / cellSpan;
            } else {
                currentEntry = getSelectedEntry();
                if (currentEntry != null) {
                    if (currentEntry.options != null) {
                        left = panelX + panelWidth - 2 - currentEntry.options.length * 40;
                        selectedColumn = (MainCanvas.pointerX - left) / 40;
                    }
                    if (currentEntry.kind == 2) {
                        itemHeight = rowHeight;
                    }
                }
            }
            if (MainCanvas.pointerX < left) {
                selectedColumn = -1;
            }
        }
    }

    public final void reset() {
        try {
            int i = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainCanvas.pointerReleased = false;
        menuOpen = false;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        menuTick = 0;
        menuOffset = 0;
    }

    /**
     * Works only on page 21, tab 0. Row 0 gets one column per label, row 1 gets none, and other
     * rows get a single column unless keepColumns keeps the current set.
     */
    private void buildColumns() {
        if (pageType == 21 && subTab == 0) {
            hasColumns = false;
            new StringBuffer("select= ").append(selectedRow).toString();
            if (selectedRow == 0) {
                columnIndices = new int[columnLabels.length];
                for (int i = 0; i < columnIndices.length; i++) {
                    columnIndices[i] = i;
                }
                hasColumns = true;
                return;
            }
            if (selectedRow == 1) {
                hasColumns = false;
                return;
            }
            if (keepColumns) {
                return;
            }
            if (selectedRow > 0) {
                columnIndices = new int[1];
                for (int i = 0; i < columnIndices.length; i++) {
                    columnIndices[i] = i;
                }
                hasColumns = true;
                return;
            }
        }
    }

    private void updateList() {
        int stepped = 0;
        if (menuOpen) {
            updateMenu();
        }
        if (MainCanvas.keyPressed[2]) {
            stepped = 1;
            if (pageType == 0) {
                if (!menuOpen || selectedRow != 0) {
                    selectedRow--;
                }
                if (selectedRow < 0) {
                    // past the top: ask the server for the previous page
                    if (subTab < Player.bagTabs.length && equals(MainCanvas.currentScreen) && pageCounts[subTab] > 1) {
                        if (currentPages[subTab] <= 0) {
                            PacketSender.getInstance().requestBagPage((byte) pageIds[subTab], (byte) (pageCounts[subTab] - 1));
                        } else {
                            PacketSender.getInstance().requestBagPage((byte) pageIds[subTab], (byte) (currentPages[subTab] - 1));
                        }
                        MainCanvas.keyPressed[2] = false;
                        return;
                    }
                    // With no paging, the selection wraps to the last row. When columns are active
                    // it goes to -1 instead, leaving no row selected.
                    selectedRow = rowCount - 1;
                    if (hasColumns) {
                        selectedRow = -1;
                    }
                }
            } else {
                selectedRow--;
                // skip header rows
                if (selectedRow > 0 && pageType == 8 && ((StatBlock) rows.elementAt(selectedRow)).id == -1) {
                    selectedRow--;
                }
                if (selectedRow < 0) {
                    selectedRow = rowCount - 1;
                    // Page 21, tab 2 pages groups on the server the same way and wraps both ways.
                    if (pageType == 21 && subTab == 2 && groupPageCount > 1) {
                        if (groupPage <= 0) {
                            PacketSender.getInstance().requestGroupPage((byte) (groupPageCount - 1));
                        } else {
                            PacketSender.getInstance().requestGroupPage((byte) (groupPage - 1));
                        }
                        MainCanvas.keyPressed[2] = false;
                        return;
                    }
                    if (hasColumns) {
                        selectedRow = -1;
                    }
                }
            }
            tabSelection[subTab] = selectedRow;
            selectedColumn = 0;
            menuOpen = false;
            itemHeight = rowHeight;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            menuTick = 0;
            menuOffset = 0;
            itemHeight = rowHeight;
            buildColumns();
            MainCanvas.keyPressed[2] = false;
        } else if (MainCanvas.keyPressed[8]) {
            stepped = 1;
            if (pageType == 0) {
                if (!menuOpen || selectedRow != rowCount - 1) {
                    selectedRow++;
                }
                if (selectedRow > rowCount - 1) {
                    // past the bottom: ask the server for the next page
                    if (subTab < Player.bagTabs.length && equals(MainCanvas.currentScreen) && pageCounts[subTab] > 1) {
                        // Moving down past the last row asks for the next page. From the last page
                        // it wraps to page 0.
                        if (currentPages[subTab] >= pageCounts[subTab] - 1) {
                            PacketSender.getInstance().requestBagPage((byte) pageIds[subTab], (byte) 0);
                        } else {
                            PacketSender.getInstance().requestBagPage((byte) pageIds[subTab], (byte) (currentPages[subTab] + 1));
                        }
                        MainCanvas.keyPressed[8] = false;
                        return;
                    }
                    selectedRow = 0;
                }
            } else {
                selectedRow++;
                // skip header rows
                if (pageType == 8 && selectedRow < rows.size() - 1 && ((StatBlock) rows.elementAt(selectedRow)).id == -1) {
                    selectedRow++;
                }
                if (selectedRow > rowCount - 1) {
                    if (pageType == 21 && subTab == 2 && groupPageCount > 1) {
                        if (groupPage >= groupPageCount - 1) {
                            PacketSender.getInstance().requestGroupPage((byte) 0);
                        } else {
                            PacketSender.getInstance().requestGroupPage((byte) (groupPage + 1));
                        }
                        MainCanvas.keyPressed[8] = false;
                        return;
                    }
                    selectedRow = 0;
                }
            }
            tabSelection[subTab] = selectedRow;
            selectedColumn = 0;
            menuOpen = false;
            itemHeight = rowHeight;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            menuTick = 0;
            menuOffset = 0;
            buildColumns();
            MainCanvas.keyPressed[8] = false;
        }
        if (stepped != 0) {
            // keep the selected row in view
            scrollOffset = selectedRow * rowHeight - panelHeight / 2;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            if (selectedRow == rowCount || selectedRow == 0) {
                scrollPosition = scrollOffset;
            }
        }
        if (MainCanvas.pointerDown) {
            touchReleased = false;
            // A press inside the panel starts a drag. It fills the touch history with the start y
            // so the first delta is 0, and it stops any fling, noting that one was running.
            if (!dragging && MainCanvas.isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
                for (int i = 0; i < touchHistory.length; i++) {
                    touchHistory[i] = MainCanvas.pointerY;
                }
                pressY = MainCanvas.pointerY;
                dragging = true;
                wasFlinging = flingSpeed != 0;
                flingSpeed = 0;
            } else if (dragging && !menuOpen) {
                holdTicks++;
                // Holding still for more than 5 frames selects the row under the finger. A press
                // that stopped a fling never selects.
                if (holdTicks > 5 && pressY == MainCanvas.pointerY && !wasFlinging) {
                    selectedRow = (scrollOffset + MainCanvas.pointerY - panelY) / rowHeight;
                    if (selectedRow >= rowCount) {
                        selectedRow = -1;
                    }
                    pickColumn();
                    menuTick = 0;
                    menuOffset = 0;
                    menuOpen = false;
                }
                int delta;
                // Any movement clears the selection, so scrolling never leaves a row chosen.
                if ((delta = MainCanvas.pointerY - touchHistory[0]) != 0 && selectedRow != -1) {
                    selectedRow = -1;
                    selectedColumn = -1;
                }
                for (int i = touchHistory.length - 1; i > 0; i--) {
                    touchHistory[i] = touchHistory[i - 1];
                }
                touchHistory[0] = MainCanvas.pointerY;
                scrollOffset -= delta;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                // dragging past the ends moves at half speed
                if (scrollPosition < 0 || scrollPosition > maxScroll) {
                    delta /= 2;
                }
                scrollPosition -= delta;
            }
        }
        if (MainCanvas.pointerReleased && dragging) {
            int delta = MainCanvas.pointerY - touchHistory[0];
            MainCanvas.pointerReleased = false;
            // A tap is a release within 20 px of both the last sample and the press point.
            // tapDisabled turns tap handling off and treats the release as a drag end.
            if (MathUtils.abs(delta) < 20 && MathUtils.abs(MainCanvas.pointerY - pressY) < 20 && !tapDisabled) {
                // a tap
                flingSpeed = 0;
                scrollOffset = scrollPosition;
                // Moves pressY far away so the hold check cannot fire again for this touch.
                pressY = -1000;
                if (!menuOpen) {
                    selectedRow = (scrollOffset + MainCanvas.pointerY - panelY) / rowHeight;
                    menuOpen = true;
                    // A tap below the last row selects nothing and does not open the menu.
                    if (selectedRow >= rowCount) {
                        selectedRow = -1;
                        menuOpen = false;
                        menuTick = 0;
                        menuOffset = 0;
                    }
                    pickColumn();
                    holdTicks = 0;
                    menuAnimation = 1;
                    menuTick = 0;
                    menuOffset = 0;
                } else {
                    if (menuButtons != null) {
                        int size = menuButtons.size();
                        int x = offsetX + buttonGap;
                        for (int i = 0; i < size; i++) {
                            if (MainCanvas.isPointerIn(x, menuY - scrollOffset, 42, 24)) {
                                ((MenuButton) menuButtons.elementAt(i)).perform();
                                MainCanvas.pointerReleased = false;
                                MainCanvas.resetPointer();
                                MainCanvas.resetKeys();
                                MainCanvas.resetDrag();
                                dragging = false;
                                holdTicks = 0;
                                MainCanvas.pointerReleased = false;
                                return;
                            }
                            x = x + buttonGap + 42;
                        }
                    }
                    // A tap that hits no menu button closes the menu and clears the selection.
                    selectedRow = -1;
                    menuOpen = false;
                    menuTick = 0;
                    menuOffset = 0;
                }
            } else if (selectedRow != -1 && holdTicks > 5) {
                touchReleased = true;
                holdTicks = 0;
                menuAnimation = 1;
                menuTick = 0;
                menuOffset = 0;
            } else if (selectedRow == -1 && !wasFlinging) {
                touchReleased = true;
                // When a drag is released past either end, the scroll snaps back to that end.
                if (scrollPosition < 0) {
                    scrollOffset = 0;
                } else if (scrollPosition > maxScroll) {
                    scrollOffset = maxScroll;
                } else {
                    // fling speed from the last moves
                    int movement;
                    int step;
                    // Movement adds up the last three frame steps, which equals pointerY minus the
                    // oldest sample. Anything beyond ±10 px gives a fixed fling speed of ∓1000,
                    // and smaller moves give no fling.
                    if ((movement = MainCanvas.pointerY - touchHistory[0] + (touchHistory[0] - touchHistory[1])
                            + (touchHistory[1] - touchHistory[2])) > 10) {
                        step = 10;
                    } else if (movement < -10) {
                        step = -10;
                    } else {
                        step = 0;
                    }
                    flingSpeed = -step * 100;
                }
            }
            dragging = false;
            holdTicks = 0;
            MainCanvas.pointerReleased = false;
        }
    }
}
