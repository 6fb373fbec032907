/*
 * Drives a slide-in list panel that shows one page of rows chosen by pageType (shop, storage, bag,
 * equipment, mail, stats, rooms, friends, rankings, maps, gem inlay and combining, clan views)
 * under a tab strip chosen by subTab. An open method sets pageType, calls openTab to restore the
 * saved tab and lay out the viewport, then sets itemCount and calls updateLayout. update turns
 * keys and pointer input into selection, tab switches, drags and flings. animate eases the slide,
 * scroll and bubble heights and, when fireCountdown reaches zero, calls a fire method that fills
 * actionMenu and detailLines. paint draws the page, and MenuButton actions come back to
 * handleEvent, which sends PacketSender requests and edits shared Player arrays.
 */
package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * A scrollable list panel whose behaviour depends on pageType and subTab. A confirmed selection is
 * fired after a short countdown, builds a menu of MenuButton actions in actionMenu and opens a
 * detail bubble below the selected row.
 */
public final class ListPanel implements Drawable {
    /**
     * Set by show and cleared by updateScrolling once a left-side panel has slid back out; update
     * returns at once while it is false.
     */
    public boolean active;
    /**
     * Horizontal translation applied in paint and the left edge used by every row fill and card
     * hit test; layoutPanel sets it to 0 for the left side and to panelX - 2 for the right side.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Set to rowWidth by openTab and used for tab spacing, title and footer widths, and the
     * tap-to-close test in updateMenu.
     */
    public int panelWidth;
    public int panelHeight;
    /**
     * Pixel height of one list row; a pointer y maps to a row as (scrollOffset + y - panelY) /
     * rowHeight, so every hit test and painter depends on it staying equal to the drawn spacing.
     */
    public int rowHeight;
    /**
     * Width of one tab in the strip: 35 when the page has more than four tabs, otherwise 42,
     * chosen in layoutTabs.
     */
    public int cellSpan;
    /**
     * Target vertical scroll, kept between 0 and maxScroll by the clamps in updateList,
     * updateLayout and closeMenu; scrollY eases towards it in updateScrolling.
     */
    public int scrollOffset;
    /**
     * Scroll actually used for drawing. Unlike scrollOffset it may leave the 0..maxScroll range
     * while dragging, and updateScrolling treats more than 50 pixels past either end as a page
     * request.
     */
    public int scrollY;
    public int scrollCarry;
    public int scrollStep;
    /**
     * Largest scrollOffset, computed as itemCount * rowHeight - viewHeight and never below 0.
     */
    public int maxScroll;
    /**
     * Per-tab drawn scroll, written by updateScrolling each frame and read back by updateLayout
     * and rebuildMenu when a tab is shown again; layoutTabs sizes it to the tab count.
     */
    public int[] tabScroll;
    /**
     * Resting x that scrollX slides towards; set to viewWidth by updateScrolling when closing so a
     * left-side panel slides back out.
     */
    public int showX;
    /* scrollX: horizontal scroll offset. */
    public int scrollX;
    /**
     * Vertical strip of 14-pixel frames; drawRoomList picks a frame from the bottom using each
     * entry's group.
     */
    public static Image iconImage = MainCanvas.loadImageFromBase("/gui/icon.png");
    /**
     * Holds three 7x7 frames at y 0, 7 and 14, picked by Player.onlineStatus in the player and
     * friend lists.
     */
    public static Image statImage = MainCanvas.loadImageFromBase("/gui/stat.png");
    /**
     * Selects the tab labels (index into pageLabels), the painter in paint, the header in
     * paintTitle and paintTabs, and the fire method in animate; values run from 0 to 21.
     */
    public int pageType;
    /**
     * Index of the current tab within labels; saved per page in savedTab whenever it changes.
     */
    public int subTab;
    /**
     * Space left around tabs, (panelWidth - labels.length * cellSpan) / (labels.length + 1); with
     * width 176 and four 42-pixel tabs it is (176 - 168) / 5 = 1.
     */
    public int cellGap;
    /**
     * One entry per pageType holding the last tab chosen on that page, or -1 when none was chosen;
     * openTab reopens a page on it.
     */
    public int[] savedTab;
    /**
     * The tab labels of the current page, each a pair of lines; an empty second line makes
     * paintTabs draw the first one centred.
     */
    public String[][] labels;
    /**
     * Columns the left/right keys step through on page 21 tab 0; buildColumns fills it from
     * gridLabels for row 0 and with one column for list rows.
     */
    public int[] columnIndices;
    public String[][] shopTabs;
    /**
     * Number of server pages per shop tab; when above 1 on the main panel, moving past either end
     * of a shop tab requests another page.
     */
    public int[] pageCounts;
    /**
     * Zero-based page shown per shop tab; paintTitle shows it plus one.
     */
    public int[] currentPages;
    /**
     * Three tabs for the page with chest, bag and equipment (pageType 5); the empty second line of
     * the bag label draws it on one line.
     */
    public static String[][] storageTabs = {{"Rương", "Đồ"}, {"Ba lô", ""}, {"Hành", "Trang"}};
    public static String[][] storageTabsShort = {{"Rương", "Đồ"}, {"Ba lô", ""}};
    public static String[][] bagTabs = {{"Ba lô", ""}, {"Chức", "Năng"}};
    public String[][] emptyTabs;
    public String[][] gemTabs;
    public String[][] gemTabsWithBag;
    public String[][] clanTabs;
    /**
     * Indexed by pageType, so its length bounds pageType and sizes savedTab.
     */
    public String[][][] pageLabels;
    /**
     * Five 15-pixel frames stacked vertically, picked in drawEquipmentList from an item's quality.
     */
    public static Image wearImage;
    /**
     * Row count of the current list; paint loops, bounds checks in the fire methods and maxScroll
     * all use it.
     */
    public int itemCount;
    /**
     * Starting row for each tab, restored into selectedIndex when the tab is shown and updated
     * when a row fires or the keys move the selection.
     */
    private int[] tabSelection;
    /**
     * Item the open action menu acts on; fire methods set it and the clan-item buy actions in
     * handleEvent read its template id.
     */
    private InventoryItem selectedItem;
    /**
     * Clan picked from the search results or the top list; join confirmation and the member-list
     * title read it.
     */
    public Hero chosenClan;
    /**
     * Clan search results drawn from row 2 of page 21 tab 0 while showingClans is set; rebuildMenu
     * counts two fixed rows above them.
     */
    public Hero[] foundClans;
    /**
     * Ranking rows of page 21 tab 1; showTopClans takes itemCount from its length.
     */
    public Hero[] topClans;
    /**
     * Member list received for a chosen clan; when set, painters and getSelectedMember read it in
     * place of ownMembers.
     */
    public FriendList viewedMembers;
    public FriendList ownMembers;
    public InventoryItem[] clanShopItems;
    public InventoryItem[] helperItems;
    /**
     * Drawn only while the panel is at rest and fires ACTION_CLOSE_PANEL; show moves it for touch
     * or key devices.
     */
    public MenuButton closeButton;
    public static Image bgImage;
    public static Image tabImage;
    public static Image itemFrameImage;
    public static Image itemFocusImage;
    public static Image tabShops0Image;
    public static Image tabShops1Image;
    public static Image equipFrameImage;
    public static Image cornerImage;
    public static Image coinIcon;
    public static Image crystalIcon;
    public static Image levelIcon;
    public static Image bua0Image;
    public static Image bua1Image;
    public static Image socketImage;
    /**
     * Zero-based clan shop page; paging requests wrap between 0 and maxPage - 1.
     */
    public byte curPage;
    public byte maxPage;
    /**
     * Width of every row fill and of the panel itself; set in the static initializer before any
     * constructor reads it.
     */
    public static int rowWidth;
    /**
     * 0 places the panel on the left and lets it slide out and deactivate; 1 places it against the
     * right edge.
     */
    private int slideDirection;
    /**
     * panelX, panelY, viewWidth and viewHeight bound the scrolling list area; painters clip to
     * them and touches outside do not start a drag.
     */
    public int panelX;
    public int panelY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Never assigned in this class, so setStatus works only after another class supplies it.
     */
    public StatusLog statusPanel;
    /**
     * Selected row, or -1 for none; touch devices start at -1 and key devices at 0.
     */
    public int selectedIndex;
    /**
     * Column within the selected row on page 21 tab 0, or -1; row 0 uses it for the grid tabs and
     * message rows for their reply buttons.
     */
    public int selectedColumn;
    /**
     * While set on a key-only device, update skips updateTabs so the left and right keys move
     * between columns instead of tabs.
     */
    private boolean hasColumns;
    /**
     * showingClans, showingMessages and showingMembers choose what the rows below the two fixed
     * rows of page 21 tab 0 hold.
     */
    public boolean showingClans;
    public boolean showingMessages;
    public boolean showingMembers;
    /**
     * Counts update calls while the pointer is held on the list; above 5 with an unchanged pointer
     * y the row under the pointer is selected.
     */
    private int holdTicks;
    /**
     * Pointer y at the start of the drag, compared with the release position to tell a tap from a
     * drag.
     */
    private int pressY;
    /**
     * Last three pointer y values, newest first; their differences give the drag step and the
     * fling direction.
     */
    private int[] touchHistory;
    private boolean dragging;
    /**
     * Records that the press stopped a fling, so that press cannot select a row by holding or
     * start a new fling on release.
     */
    private boolean wasFlinging;
    /**
     * Set to 1 to make the next animate call run the page's fire method; 0 means nothing is
     * pending.
     */
    private int fireCountdown;
    /**
     * Fling velocity scaled by 100, so 1000 moves the target scroll 10 pixels per animate call;
     * decays by a tenth each call.
     */
    private int flingSpeed;
    /**
     * When set, a release with little movement is not treated as a tap.
     */
    public boolean tapDisabled;
    public ChatMessage currentEntry;
    /**
     * Labels of the clickable grid in row 0 of page 21 tab 0, rebuilt by rebuildMenu and
     * showMembers from the clan and role state.
     */
    public String[][] gridLabels;
    public String title;
    public String subtitle;
    public int unreadCount;
    public int slideStep;
    public int slideCarry;
    /**
     * Set on release after a drag so updateScrolling checks once for a page request; cleared after
     * a request or on the next press.
     */
    public boolean scrollActive;
    /**
     * Top of the action card row, written while painting by drawDetailPanel and read by the card
     * hit tests in updateMenu and updateList, so taps hit cards as last drawn.
     */
    public int contentY;
    /**
     * Spacing between 42-pixel action cards, also written during painting and reused by the hit
     * tests.
     */
    public int buttonGap;
    /**
     * Highlighted card; -1 on touch devices while the pointer is held off every card.
     */
    public int menuIndex;
    /**
     * Current extra height of the selected row; rows after it are pushed down by this amount while
     * it grows towards targetCursorHeight.
     */
    public int cursorHeight;
    public int targetCursorHeight;
    /**
     * Mail entries; entry 0 is the chat placeholder added by reloadMessages, later entries are
     * mails.
     */
    public FriendList chatMessages;
    public String[] statNames;
    public static Image[] iconImages;
    /**
     * Count used by the buy-confirmation flow; show resets it to 1 and the buy-1/10/50 actions set
     * it.
     */
    public int quantity;
    public int statPoints;
    /**
     * Stat values drawn on page 7, copied from statValues by showStats and raised locally when a
     * point is spent.
     */
    public int[] shownStats;
    public static Image frameImage;
    public static Image frameImageSelected;
    /**
     * Set by close; the next updateScrolling turns it into a slide-out by moving showX to
     * viewWidth.
     */
    public boolean closing;
    /**
     * True while the selected row shows its detail bubble and action cards; most paths that clear
     * it also reset the bubble heights and clamp scrollOffset.
     */
    public boolean hasCards;
    /**
     * cursorStep and cursorCarry are the fixed-point state of the bubble easing in animate.
     */
    public int cursorStep;
    public int cursorCarry;
    public boolean inputMode;
    /**
     * Starts at -1 from show and is counted down only while positive on touch devices.
     */
    public int cooldown;
    /**
     * One preview line per mail entry, built by reloadMessages; drawMailList indexes it by row.
     */
    public String[] chatLines;
    /**
     * Action buttons for the selected row, rebuilt by each fire method; index i matches
     * cardLabels[i] and the i-th card drawn.
     */
    public FriendList actionMenu;
    /**
     * Wrapped labels of the actionMenu buttons, built by buildMenuLabels; must be rebuilt whenever
     * actionMenu changes size.
     */
    public String[][] cardLabels;
    /**
     * Chooses which buy buttons fireShopOptions offers: 1 adds 1/10/50 quantity buttons, 0 a
     * single buy button.
     */
    private byte shopMode;
    /**
     * Dialog that takes over input and painting while its scrolling flag is set.
     */
    public ColorSelectScreen activeDialog;
    /**
     * Labels for page 16 tab 1; entry 0 is rewritten by openBattlePanel each time.
     */
    public static final String[] SUBMENU_LABELS;
    public FriendList friendList;
    public FriendList entryList;
    public ItemData2 chosenMember;
    public FriendList dataList;
    public FriendList missionList;
    /**
     * Formatted detail text of the selected row, one entry per wrapped line, drawn by
     * drawDetailPanel.
     */
    public String[] detailLines;
    /**
     * Full height of the selected row's fill, from setText or fireMapOptions; rowHeight when no
     * bubble is open.
     */
    public int bubbleHeight;
    /**
     * Text width of the detail panel, rowWidth - 2; setText wraps at contentWidth - 10.
     */
    public int contentWidth;
    /**
     * Server tab id for each shop subTab, sent with page requests.
     */
    public int[] tabIds;
    /** default stats, indexed by category */
    public short[] statValues;
    /**
     * Amount a spent point adds to each stat, shown as " (+n)" when positive.
     */
    public byte[] statSteps;
    /**
     * On page 21 tab 1, true while a chosen clan's member list is shown instead of the ranking.
     */
    public boolean inDetail;
    /**
     * Set by setText for upgraded items; drawDetailPanel then starts the panel 10 pixels lower to
     * match the 10 extra pixels of bubble height.
     */
    public boolean hasExtra;

	/**
	 * Action codes passed to MenuButton and handed back to handleEvent; handleEvent also handles
	 * the literal codes 1007, 1028, 1095, 1096, 1101 and 1102.
	 */
	private static final int ITEM_NONE                = -1;
	private static final int ACTION_HINTS_DONE        = 1000;
	private static final int ACTION_BUY_ONE           = 1001;
	private static final int ACTION_CLEAR_POPUP       = 1002;
	private static final int ACTION_BUY_CONFIRMED     = 1029;
	private static final int ACTION_BUY_TEAM_COIN     = 1090;
	private static final int ACTION_BUY_TEAM_GEM      = 1091;
	private static final int ITEM_PICK_MAP          = 1092;
	private static final int ACTION_USE_BODY_ITEM     = 1093;
	private static final int ACTION_ASK_ROOM_NUMBER   = 1094;
	private static final int ITEM_GLOBAL_CHAT         = 1035;
	private static final int ACTION_EQUIP             = 1051;
	private static final int ACTION_PUT_IN_CHEST      = 1052;
	private static final int ACTION_TAKE_FROM_CHEST   = 1053;
	private static final int ACTION_PUT_IN_BAG        = 1054;
	private static final int ACTION_TAKE_CARRIED_FROM_BAG = 1055;
	private static final int ACTION_TAKE_FROM_BAG     = 1056;
	private static final int ACTION_REMOVE_FRIEND     = 1070;
	private static final int ACTION_CHAT_WITH_PLAYER  = 1073;
	private static final int ACTION_OPEN_CLAN_PAGE    = 1072;
	private static final int ACTION_ADD_STAT_POINTS   = 1060;
	private static final int ACTION_SEND_STAT_POINT   = 1063;
	private static final int ACTION_REBUILD_STAT_MENU = 1064;
    private static final int CMD_USE_ITEM             = 1057;
    private static final int ACTION_SELL              = 1058;
    private static final int ITEM_USE_BAG_ITEM        = 1059;
    private static final int ACTION_PICK_FOR_INLAY    = 1097;
    private static final int ACTION_INLAY             = 1098;
    private static final int ACTION_EMPTY_SOCKET_SLOT = 1099;
    private static final int ACTION_UNPICK_FOR_INLAY  = 1100;
    private static final int ACTION_PICK_FOR_COMBINE  = 2000;
    private static final int ACTION_CLOSE_ITEM_MENU   = 2001;
    private static final int ACTION_COMBINE           = 2002;
    private static final int ACTION_EMPTY_COMBINE_SLOT = 2003;
    private static final int ACTION_SET_SLOGAN        = 2004;
    private static final int ACTION_CLOSE_CLAN_INPUT  = 2005;
    private static final int ACTION_SEARCH_CLAN       = 2006;
    private static final int ACTION_SEND_CLAN_MESSAGE = 2007;
    private static final int ACTION_ASK_TO_JOIN       = 4000;
    private static final int ACTION_VIEW_MEMBERS      = 4001;
    private static final int ACTION_CANCEL_JOIN       = 4005;
    private static final int ACTION_CONFIRM_JOIN      = 4004;
    private static final int CMD_ROLE_MANAGER         = 5001;
    private static final int CMD_ROLE_VICE            = 5002;
    private static final int CMD_ROLE_ELDER           = 5003;
    private static final int CMD_ROLE_KICK            = 5004;
	private static final int ACTION_BUY_CLAN_ITEM_COIN = 6000;
    private static final int ACTION_BUY_CLAN_ITEM_GEM = 6001;
    private static final int ACTION_ASK_CLAN_NAME     = 6002;
    private static final int ACTION_CANCEL_NEW_CLAN   = 6003;
    private static final int ACTION_CLOSE_MENU        = 8000;
    private static final int ACTION_BUY_QUANTITY      = 1003;
    private static final int ACTION_BUY_10            = 1021;
    private static final int ACTION_BUY_QUANTITY_ALT  = 1004;
    private static final int ACTION_BUY_1             = 1020;
    private static final int ACTION_BUY_50            = 1022;
    private static final int ACTION_CLOSE_DIALOG      = 1026;
    private static final int ACTION_CANCEL_ROOM_INPUT = 1027;
    private static final int ACTION_CLOSE_PANEL       = 1009;
    private static final int ACTION_DELETE_MAIL       = 1030;
    private static final int ACTION_DELETE_ALL_MAIL   = 1031;
    private static final int ACTION_REPLY_MAIL        = 1032;
    private static final int ACTION_BEFRIEND_SENDER   = 1033;
    private static final int ACTION_SEND_REPLY        = 1034;
    private static final int CMD_SEND_CHAT_TEXT       = 1036;
    private static final int ACTION_ADD_FRIEND        = 1037;
    private static final int ACTION_TAKE_OFF          = 1050;
    private static final int ACTION_SEND_PRIVATE_CHAT = 1074;
	private static final int ACTION_CLAN_NAME_ENTERED = 1006;

    static {
        (new String[1][])[0] = new String[]{"Khu", "Vực"};
        (new String[1][])[0] = new String[]{"Bản", "đồ"};
        wearImage = MainCanvas.loadImageFromBase("/gui2/22.png");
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
        // Must be set before any constructor runs, because the constructor derives contentWidth
        // from it and openTab copies it into panelWidth.
        rowWidth = 176;
        frameImage = MainCanvas.loadImageFromBase("/gui2/imgPopup2.png");
        frameImageSelected = MainCanvas.loadImageFromBase("/gui2/imgPopup1.png");
        // Entry 0 is filled in by openBattlePanel, entry 1 is the second row of page 16 tab 1.
        SUBMENU_LABELS = new String[]{"", "Thoát"};
        int[][] colorSteps = {{18687, 16869, 15052, 13235, 11161, 9344}, {45824, 39168, 32768, 26112, 19712, 13056},
                {16744192, 15037184, 13395456, 11753728, 10046464, 8404992},
                {13500671, 12058853, 10682572, 9371827, 7995545, 6684800},
                {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}};
        int[] colorWeights = {2, 1, 1, 1, 1, 1};
    }

    /**
     * Builds the tab tables and pageLabels first, then savedTab, which is sized from pageLabels,
     * then the buttons and images.
     */
    public ListPanel() {
        new MenuButton(Strings.menuLabel(), 0);
        shopTabs = new String[][]{{"Vật", "phẩm"}, {"Trang", "bị"}, {"Đặc", "biệt"},
                {"Biệt", "đội"}};
        String[][] tabsWithBag = {{"Vật", "phẩm"}, {"Trang", "bị"}, {"Đặc", "biệt"},
                {"Biệt", "đội"}, {"Hành", "Trang"}};
        emptyTabs = new String[][]{{"", ""}};
        gemTabs = new String[][]{{"Đính", "ngọc"}, {"Nhập", "ngọc"}};
        gemTabsWithBag = new String[][]{{"Đính", "ngọc"}, {"Nhập", "ngọc"}, {"Hành", "Trang"}};
        // Position in this array is the pageType, 22 entries for types 0 to 21; entry 21 takes
        // clanTabs, which is still null here.
        pageLabels = new String[][][]{shopTabs, shopTabs, storageTabsShort, emptyTabs, emptyTabs, storageTabs,
                emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs,
                emptyTabs, bagTabs, emptyTabs, emptyTabs, gemTabs, gemTabsWithBag, clanTabs};
        slideDirection = 0;
        // Three samples are enough for the drag step and the fling estimate in updateList.
        touchHistory = new int[3];
        title = "";
        subtitle = "";
        chatMessages = new FriendList("");
        statNames = new String[]{"Sinh lực", "Phòng thủ", "Tấn công", "May mắn",
                "Đồng đội", "Tốc độ"};
        // With rowWidth 176 this is 174, leaving 164 pixels for wrapped detail text.
        contentWidth = rowWidth - 2;
        statValues = new short[6];
        statSteps = new byte[6];
        // Must follow the pageLabels assignment, since the saved-tab array takes its length.
        resetSavedTabs();
        new MenuButton("Tìm khu vực", this, ACTION_ASK_ROOM_NUMBER, null);
        // The empty label makes the button an icon-only close control; its action closes the panel
        // through handleEvent.
        closeButton = new MenuButton("", this, ACTION_CLOSE_PANEL, null);
        // Images are static and loaded only while still null, so later panels reuse those of the
        // first one.
        if (bgImage == null) {
            bgImage = MainCanvas.loadImageFromBase("/gui2/tabshop0.png");
        }
        if (tabImage == null) {
            tabImage = MainCanvas.loadImageFromBase("/gui2/tabshop1.png");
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
        if (cornerImage == null) {
            cornerImage = MainCanvas.loadImageFromBase("/gui2/bd3.png");
        }
        if (coinIcon == null) {
            coinIcon = MainCanvas.loadImageFromBase("/imgMoney.png");
        }
        if (crystalIcon == null) {
            crystalIcon = MainCanvas.loadImageFromBase("/imgDiamond.png");
        }
        if (levelIcon == null) {
            levelIcon = MainCanvas.loadImageFromBase("/gui2/loa.png");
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

    private void resetSavedTabs() {
        // There is one saved tab per page type, so the array length follows pageLabels. The
        // constructor must build pageLabels before calling this method.
        savedTab = new int[pageLabels.length];
        for (int i = 0; i < savedTab.length; i++) {
            // -1 tells openTab that no tab was saved yet, so the page opens on tab 0.
            savedTab[i] = -1;
        }
    }

    /**
     * Places the list viewport for the slide side and sets the slide start (scrollX) and rest
     * (showX) positions that updateScrolling moves between.
     */
    private void layoutPanel() {
        if (slideDirection == 0) {
            // panel on the left side
            panelX = 2;
            panelY = 60;
            viewWidth = panelWidth - 4;
            // The 81 pixels are the 60 above the list (tab strip 0..30 and title strip 30..58)
            // plus the 21 of the footer drawn by paintFooter at panelHeight - 20.
            viewHeight = panelHeight - 81;
            // Starting at viewWidth with showX 0, paint's -scrollX translation puts the panel off
            // the left edge and updateScrolling slides it in.
            scrollX = viewWidth;
            showX = 0;
            offsetX = 0;
            return;
        }
        if (slideDirection == 1) {
            // panel on the right side
            viewWidth = panelWidth - 4;
            panelX = MainCanvas.screenWidth - viewWidth;
            panelY = 60;
            viewHeight = panelHeight - 81;
            offsetX = panelX - 2;
            // When sliding in from the right, scrollX is the off-screen start and showX is the
            // resting x. With a 240 px screen and width 176 this gives scrollX = -416 and showX =
            // 64.
            scrollX = -(MainCanvas.screenWidth + panelWidth);
            showX = MainCanvas.screenWidth - panelWidth;
        }
    }

    /**
     * Prepares a page after pageType is set: restores the saved tab, resets size and row height,
     * lays out viewport and tabs, and releases picked inlay items when leaving the gem pages.
     */
    private void openTab(int direction) {
        subTab = 0;
        if (savedTab[pageType] != -1) {
            subTab = savedTab[pageType];
        }
        panelWidth = rowWidth;
        panelHeight = MainCanvas.screenHeight;
        offsetY = 0;
        rowHeight = 24;
        slideDirection = direction;
        layoutPanel();
        // layoutTabs recreates tabSelection and tabScroll, so any later updateLayout call reads
        // freshly zeroed scroll for the tab.
        layoutTabs();
        // leaving the gem pages drops the picked socket slots
        if (pageType != 19 && pageType != 20) {
            if (Player.socketItems[0] != null) {
                // The picked item's equipped flag doubles as its picked mark; item.index was set
                // by ACTION_PICK_FOR_INLAY to the carried-item slot.
                Player.cItems[Player.socketItems[0].index].equipped = false;
                Player.socketItems[0] = null;
            }
            if (Player.socketItems[1] != null) {
                Player.cItems[Player.socketItems[1].index].equipped = false;
                Player.socketItems[1] = null;
            }
        }
    }

    /** Lays the tab strip out from the page's tab list, each tab with no saved row or scroll. */
    public final void layoutTabs() {
        // pageType indexes pageLabels, so it must stay below pageLabels.length. Entry 21 is clanTabs,
        // which this constructor never assigns, so labels.length would fail for that page unless
        // clanTabs is set before openTab runs.
        labels = pageLabels[pageType];
        if (labels.length > 4) {
            cellSpan = 35;
        } else {
            cellSpan = 42;
        }
        // With five labels of 35 pixels in 176 pixels the gap is (176 - 175) / 6 = 0, so wide tab
        // strips sit edge to edge.
        cellGap = (panelWidth - labels.length * cellSpan) / (labels.length + 1);
        tabSelection = new int[labels.length];
        tabSelection = new int[labels.length];
        tabScroll = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Touch devices open each tab with nothing selected; key devices start on row 0 so the
            // keys have a row to move from.
            tabSelection[i] = MainCanvas.hasPointerEvents ? -1 : 0;
        }
    }

    /**
     * Must run after the page is set up: bubbleHeight copies rowHeight, which openTab sets. The
     * close button sits at a fixed top spot on touch devices and in the bottom-right corner
     * otherwise.
     */
    public final void show() {
        bubbleHeight = rowHeight;
        // A negative value is never counted down by animate, so the cooldown stays off until
        // something sets it positive.
        cooldown = -1;
        // Resets the buy count so a new panel does not reuse a quantity from the last purchase.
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
     * Per-call input handler: returns while closing, inactive or behind a message box, gives input
     * to a scrolling dialog, handles close and fire keys, then tab and list input.
     */
    public final void update() {
        if (closing) {
            return;
        }
        if (!active) {
            return;
        }
        if (MessageBox2.visible) {
            return;
        }
        // The dialog gets keys and pointer, and both are cleared so the list underneath does not
        // also react.
        if (activeDialog != null && activeDialog.scrolling) {
            activeDialog.handleKeys();
            MainCanvas.clearKeys();
            MainCanvas.clearPointer();
            return;
        }
        // Key 13 closes the action menu when one is open, otherwise closes the whole panel.
        if (MainCanvas.keyDown[13]) {
            if (hasCards) {
                closeMenu();
            } else {
                close();
            }
            MainCanvas.clearKeys();
            return;
        }
        // Keys 12 or 5 open the menu for the selected row; fireCountdown 1 makes the next animate
        // call build its actions, and the bubble restarts from height 0.
        if ((MainCanvas.keyDown[12] || MainCanvas.keyDown[5]) && !hasCards && selectedIndex != -1) {
            hasCards = true;
            fireCountdown = 1;
            targetCursorHeight = 0;
            cursorHeight = 0;
            menuIndex = 0;
            MainCanvas.clearKeys();
        }
        // This reduces to: touch devices always handle tabs, key devices only while the row has no
        // columns, leaving left/right free for updateColumnKeys.
        if (!MainCanvas.hasPointerEvents && !hasColumns || MainCanvas.hasPointerEvents) {
            updateTabs();
        }
        // On page 21 tab 0 the left/right keys also move between columns after the list has
        // handled up/down.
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

    /**
     * Handles the open action card row: keys 4 and 6 cycle the highlight, keys 12 or 5 activate
     * it, a tap on a card activates it and a tap elsewhere on the panel closes the menu.
     */
    private void updateMenu() {
        if (!hasCards) {
            return;
        }
        if (selectedIndex == -1) {
            return;
        }
        if (actionMenu == null) {
            return;
        }
        if (actionMenu.size() == 0) {
            return;
        }
        // The highlight wraps from the last card to the first and back.
        if (MainCanvas.keyDown[6]) {
            menuIndex++;
            if (menuIndex >= actionMenu.size()) {
                menuIndex = 0;
            }
            MainCanvas.keyDown[6] = false;
        }
        if (MainCanvas.keyDown[4]) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = actionMenu.size() - 1;
            }
            MainCanvas.keyDown[4] = false;
        }
        // a touch device that also has keys may have no button highlighted (-1)
        if ((MainCanvas.keyDown[12] || MainCanvas.keyDown[5]) && menuIndex >= 0) {
            ((MenuButton) actionMenu.elementAt(menuIndex)).activate();
        }
        // Cards are tested at the positions last drawn, since contentY and buttonGap are written
        // during paint.
        if (MainCanvas.released) {
            int size = actionMenu.size();
            int x = offsetX + buttonGap;
            for (int i = 0; i < size; i++) {
                // Buttons are 42x24 in a row from offsetX + buttonGap, spaced buttonGap apart. The
                // y position is contentY moved up by the current scroll.
                if (MainCanvas.isInArea(x, contentY - scrollOffset, 42, 24)) {
                    ((MenuButton) actionMenu.elementAt(i)).activate();
                    MainCanvas.released = false;
                    MainCanvas.clearPointer();
                    MainCanvas.clearKeys();
                    MainCanvas.clearHeld();
                    return;
                }
                // Example: three cards in the 176-pixel box give buttonGap (176 - 126) / 4 = 12,
                // so cards start at offsetX + 12, + 66 and + 120.
                x = x + buttonGap + 42;
            }
            // a tap elsewhere on the panel closes the menu
            if (MainCanvas.isInArea(offsetX, offsetY, panelWidth, panelHeight) && hasCards) {
                hasCards = false;
                // The bubble may have pushed scrollOffset past maxScroll in animate, so closing it
                // brings the target back into range.
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                selectedIndex = -1;
                targetCursorHeight = 0;
                cursorHeight = 0;
                dragging = false;
                MainCanvas.released = false;
                MainCanvas.clearPointer();
                MainCanvas.clearKeys();
                MainCanvas.clearHeld();
            }
        }
        // While the pointer is down over a card it becomes the highlighted one, without activating
        // it.
        if (MainCanvas.pressed) {
            int size = actionMenu.size();
            int x = offsetX + buttonGap;
            for (int i = 0; i < size; i++) {
                if (MainCanvas.isInArea(x, contentY - scrollOffset, 42, 24)) {
                    menuIndex = i;
                    return;
                }
                x = x + buttonGap + 42;
            }
        }
        // On touch devices no button stays highlighted while the pointer is held off them; keys
        // 4 and 6 may still highlight one.
        if (MainCanvas.hasPointerEvents && MainCanvas.pressed) {
            menuIndex = -1;
        }
    }

    /**
     * Maps a list row to a clan chat message: rows 0 and 1 are fixed, so row 2 reads message 0 and
     * rows past messages.size() + 1 give null.
     */
    private ChatMessage getSelectedEntry() {
        if (selectedIndex < 2) {
            return null;
        }
        if (selectedIndex > ChatMessage.messages.size() + 1) {
            return null;
        }
        return (ChatMessage) ChatMessage.messages.elementAt(selectedIndex - 2);
    }

    /**
     * Moves selectedColumn with keys 4 and 6; row 0 wraps over columnIndices and message rows wrap
     * over their detail buttons, while other rows move without wrapping.
     */
    private void updateColumnKeys() {
        if (selectedIndex == -1) {
            selectedColumn = -1;
            return;
        }
        if (columnIndices == null) {
            return;
        }
        if (MainCanvas.keyDown[4]) {
            currentEntry = getSelectedEntry();
            selectedColumn--;
            if (selectedIndex == 0 && selectedColumn < 0) {
                selectedColumn = columnIndices.length - 1;
            }
            if (selectedIndex > 1 && showingMessages && currentEntry.details != null && selectedColumn < 0) {
                selectedColumn = currentEntry.details.length - 1;
            }
            MainCanvas.keyDown[4] = false;
            return;
        }
        if (MainCanvas.keyDown[6]) {
            currentEntry = getSelectedEntry();
            selectedColumn++;
            if (selectedIndex == 0 && selectedColumn > columnIndices.length - 1) {
                selectedColumn = 0;
            }
            if (selectedIndex > 1 && showingMessages && currentEntry.details != null
                    && selectedColumn > currentEntry.details.length - 1) {
                selectedColumn = 0;
            }
            MainCanvas.keyDown[6] = false;
        }
    }

    /**
     * Turns the pointer x into selectedColumn on page 21 tab 0, using the same positions that
     * drawItemGrid draws the row 0 grid and the message buttons at.
     */
    private void pickColumn() {
        if (subTab == 0 && pageType == 21) {
            if (selectedIndex == -1) {
                return;
            }
            int left = 0;
            if (selectedIndex == 0) {
                // Example: two grid labels of 42 pixels with panelX 2 and viewWidth 172 start at 2
                // + 86 - 42 = 46, so pointer x 100 gives column (100 - 46) / 42 = 1.
                left = panelX + viewWidth / 2 - gridLabels.length * cellSpan / 2;
                selectedColumn = (MainCanvas.pointerX - left) / cellSpan;
            } else {
                currentEntry = getSelectedEntry();
                if (currentEntry != null) {
                    if (currentEntry.details != null) {
                        // Message buttons are 40 pixels wide and end at viewWidth - 2; two buttons
                        // with panelX 2 and viewWidth 172 start at 2 + 172 - 2 - 80 = 92.
                        left = panelX + viewWidth - 2 - currentEntry.details.length * 40;
                        selectedColumn = (MainCanvas.pointerX - left) / 40;
                    }
                    if (currentEntry.kind == 2) {
                        bubbleHeight = rowHeight;
                    }
                }
            }
            // Integer division rounds towards zero, so a pointer just left of the first column
            // would give column 0 without this check.
            if (MainCanvas.pointerX < left) {
                selectedColumn = -1;
            }
        }
    }

    /**
     * Closes the action bubble while keeping the selected row; released is cleared so the same
     * pointer release is not handled again.
     */
    public final void closeMenu() {
        MainCanvas.released = false;
        hasCards = false;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        targetCursorHeight = 0;
        cursorHeight = 0;
    }

    /**
     * Works only on page 21, tab 0. Row 0 gets one column per label, row 1 gets none, and other
     * rows get a single column unless showingClans keeps the current set.
     */
    private void buildColumns() {
        if (pageType == 21 && subTab == 0) {
            hasColumns = false;
            if (selectedIndex == 0) {
                columnIndices = new int[gridLabels.length];
                for (int i = 0; i < columnIndices.length; i++) {
                    columnIndices[i] = i;
                }
                hasColumns = true;
                return;
            }
            if (selectedIndex == 1) {
                hasColumns = false;
                return;
            }
            // Search-result rows keep the existing columnIndices, and hasColumns stays false from
            // the start of the method.
            if (showingClans) {
                return;
            }
            if (selectedIndex > 0) {
                columnIndices = new int[1];
                for (int i = 0; i < columnIndices.length; i++) {
                    columnIndices[i] = i;
                }
                hasColumns = true;
                return;
            }
        }
    }

    /**
     * Handles list input: the open menu first, then up/down keys with wrapping and server paging,
     * then pointer press, hold, drag, tap and fling.
     */
    private void updateList() {
        int stepped = 0;
        if (hasCards) {
            updateMenu();
        }
        if (MainCanvas.keyDown[2]) {
            stepped = 1;
            if (pageType == 0) {
                // With the menu open on row 0, up leaves the selection where it is, so no page
                // request is made from an open bubble.
                if (!hasCards || selectedIndex != 0) {
                    selectedIndex--;
                }
                if (selectedIndex < 0) {
                    // past the top: ask the server for the previous page
                    if (subTab < Player.shopItems.length && equals(MainCanvas.listPanel) && pageCounts[subTab] > 1) {
                        if (currentPages[subTab] <= 0) {
                            // Moving up from page 0 wraps to the last page; the method returns
                            // with selectedIndex at -1 and no further reset.
                            PacketSender.getInstance().requestShopPage((byte) tabIds[subTab], (byte) (pageCounts[subTab] - 1));
                        } else {
                            PacketSender.getInstance().requestShopPage((byte) tabIds[subTab], (byte) (currentPages[subTab] - 1));
                        }
                        MainCanvas.keyDown[2] = false;
                        return;
                    }
                    // Without paging the selection wraps to the last row, or to no row when the
                    // row has columns.
                    selectedIndex = itemCount - 1;
                    if (hasColumns) {
                        selectedIndex = -1;
                    }
                }
            } else {
                selectedIndex--;
                // skip header rows
                if (selectedIndex > 0 && pageType == 8 && ((StatBlock) entryList.elementAt(selectedIndex)).room == -1) {
                    selectedIndex--;
                }
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                    // The clan shop pages wrap the same way as the shop tabs, using curPage and
                    // maxPage.
                    if (pageType == 21 && subTab == 2 && maxPage > 1) {
                        if (curPage <= 0) {
                            PacketSender.getInstance().sendShopClanPage((byte) (maxPage - 1));
                        } else {
                            PacketSender.getInstance().sendShopClanPage((byte) (curPage - 1));
                        }
                        MainCanvas.keyDown[2] = false;
                        return;
                    }
                    if (hasColumns) {
                        selectedIndex = -1;
                    }
                }
            }
            // The new row becomes the tab's remembered starting row, and the open bubble is
            // dropped so the next fire starts from scratch.
            tabSelection[subTab] = selectedIndex;
            selectedColumn = 0;
            hasCards = false;
            bubbleHeight = rowHeight;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            targetCursorHeight = 0;
            cursorHeight = 0;
            bubbleHeight = rowHeight;
            buildColumns();
            MainCanvas.keyDown[2] = false;
        } else if (MainCanvas.keyDown[8]) {
            stepped = 1;
            if (pageType == 0) {
                // With the menu open on the last row, down leaves the selection where it is.
                if (!hasCards || selectedIndex != itemCount - 1) {
                    selectedIndex++;
                }
                if (selectedIndex > itemCount - 1) {
                    // past the bottom: ask the server for the next page
                    if (subTab < Player.shopItems.length && equals(MainCanvas.listPanel) && pageCounts[subTab] > 1) {
                        // Moving down from the last page wraps to page 0.
                        if (currentPages[subTab] >= pageCounts[subTab] - 1) {
                            PacketSender.getInstance().requestShopPage((byte) tabIds[subTab], (byte) 0);
                        } else {
                            PacketSender.getInstance().requestShopPage((byte) tabIds[subTab], (byte) (currentPages[subTab] + 1));
                        }
                        MainCanvas.keyDown[8] = false;
                        return;
                    }
                    selectedIndex = 0;
                }
            } else {
                selectedIndex++;
                // skip header rows
                if (pageType == 8 && selectedIndex < entryList.size() - 1 && ((StatBlock) entryList.elementAt(selectedIndex)).room == -1) {
                    selectedIndex++;
                }
                if (selectedIndex > itemCount - 1) {
                    if (pageType == 21 && subTab == 2 && maxPage > 1) {
                        if (curPage >= maxPage - 1) {
                            PacketSender.getInstance().sendShopClanPage((byte) 0);
                        } else {
                            PacketSender.getInstance().sendShopClanPage((byte) (curPage + 1));
                        }
                        MainCanvas.keyDown[8] = false;
                        return;
                    }
                    selectedIndex = 0;
                }
            }
            tabSelection[subTab] = selectedIndex;
            selectedColumn = 0;
            hasCards = false;
            bubbleHeight = rowHeight;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            targetCursorHeight = 0;
            cursorHeight = 0;
            buildColumns();
            MainCanvas.keyDown[8] = false;
        }
        if (stepped != 0) {
            // keep the selected row in view
            scrollOffset = selectedIndex * rowHeight - viewHeight / 2;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            // At row 0 the drawn scroll jumps straight to the target instead of easing there.
            if (selectedIndex == itemCount || selectedIndex == 0) {
                scrollY = scrollOffset;
            }
        }
        if (MainCanvas.pressed) {
            scrollActive = false;
            // A press starts a drag only inside the list viewport; the history is filled with the
            // press y so the first step is 0.
            if (!dragging && MainCanvas.isInArea(panelX, panelY, viewWidth, viewHeight)) {
                for (int i = 0; i < touchHistory.length; i++) {
                    touchHistory[i] = MainCanvas.pointerY;
                }
                pressY = MainCanvas.pointerY;
                dragging = true;
                // A press that lands during a fling stops it and marks the press as such.
                wasFlinging = flingSpeed != 0;
                flingSpeed = 0;
            } else if (dragging && !hasCards) {
                holdTicks++;
                // A hold of more than five calls with the pointer back at the press y selects the
                // row under it, without opening its menu.
                if (holdTicks > 5 && pressY == MainCanvas.pointerY && !wasFlinging) {
                    selectedIndex = (scrollOffset + MainCanvas.pointerY - panelY) / rowHeight;
                    if (selectedIndex >= itemCount) {
                        selectedIndex = -1;
                    }
                    pickColumn();
                    targetCursorHeight = 0;
                    cursorHeight = 0;
                    hasCards = false;
                }
                int delta;
                // Any movement since the last sample drops the selection, so a drag never leaves a
                // row highlighted.
                if ((delta = MainCanvas.pointerY - touchHistory[0]) != 0 && selectedIndex != -1) {
                    selectedIndex = -1;
                    selectedColumn = -1;
                }
                for (int i = touchHistory.length - 1; i > 0; i--) {
                    touchHistory[i] = touchHistory[i - 1];
                }
                touchHistory[0] = MainCanvas.pointerY;
                // scrollOffset follows the finger within its range while scrollY follows it past
                // the ends, giving the rubber-band overscroll that updateScrolling reads for
                // paging.
                scrollOffset -= delta;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                // dragging past the ends moves at half speed
                if (scrollY < 0 || scrollY > maxScroll) {
                    delta /= 2;
                }
                scrollY -= delta;
            }
        }
        // On release the drag is classified as a tap, a hold release or a fling.
        if (MainCanvas.released && dragging) {
            int delta = MainCanvas.pointerY - touchHistory[0];
            MainCanvas.released = false;
            // A tap moves less than 20 pixels both since the last sample and since the press.
            if (MathUtils.absolute(delta) < 20 && MathUtils.absolute(MainCanvas.pointerY - pressY) < 20 && !tapDisabled) {
                // a tap
                flingSpeed = 0;
                // Setting the target to the drawn scroll stops any easing where the list is.
                scrollOffset = scrollY;
                pressY = -1000;
                if (!hasCards) {
                    // Example: scrollOffset 48, pointer y 100, panelY 60 and rowHeight 24 give row
                    // (48 + 40) / 24 = 3.
                    selectedIndex = (scrollOffset + MainCanvas.pointerY - panelY) / rowHeight;
                    hasCards = true;
                    if (selectedIndex >= itemCount) {
                        selectedIndex = -1;
                        hasCards = false;
                        targetCursorHeight = 0;
                        cursorHeight = 0;
                    }
                    pickColumn();
                    holdTicks = 0;
                    // The menu for the tapped row is built on the next animate call.
                    fireCountdown = 1;
                    targetCursorHeight = 0;
                    cursorHeight = 0;
                } else {
                    // A tap while the menu is open either activates the card under it or closes
                    // the menu and drops the selection.
                    if (actionMenu != null) {
                        int size = actionMenu.size();
                        int x = offsetX + buttonGap;
                        for (int i = 0; i < size; i++) {
                            if (MainCanvas.isInArea(x, contentY - scrollOffset, 42, 24)) {
                                ((MenuButton) actionMenu.elementAt(i)).activate();
                                MainCanvas.released = false;
                                MainCanvas.clearPointer();
                                MainCanvas.clearKeys();
                                MainCanvas.clearHeld();
                                dragging = false;
                                holdTicks = 0;
                                MainCanvas.released = false;
                                return;
                            }
                            x = x + buttonGap + 42;
                        }
                    }
                    selectedIndex = -1;
                    hasCards = false;
                    targetCursorHeight = 0;
                    cursorHeight = 0;
                }
            } else if (selectedIndex != -1 && holdTicks > 5) {
                scrollActive = true;
                holdTicks = 0;
                fireCountdown = 1;
                targetCursorHeight = 0;
                cursorHeight = 0;
            } else if (selectedIndex == -1 && !wasFlinging) {
                scrollActive = true;
                if (scrollY < 0) {
                    scrollOffset = 0;
                } else if (scrollY > maxScroll) {
                    scrollOffset = maxScroll;
                } else {
                    // fling speed from the last moves
                    int movement;
                    int step;
                    // The three differences sum to pointerY - touchHistory[2], the movement over
                    // the last three samples; only more than 10 pixels either way starts a fling.
                    if ((movement = MainCanvas.pointerY - touchHistory[0] + (touchHistory[0] - touchHistory[1])
                            + (touchHistory[1] - touchHistory[2])) > 10) {
                        step = 10;
                    } else if (movement < -10) {
                        step = -10;
                    } else {
                        step = 0;
                    }
                    // The speed is a fixed 1000 either way, opposite to the finger, so the first
                    // fling step is 10 pixels and it stops after about 22 calls of decay.
                    flingSpeed = -step * 100;
                }
            }
            // Ends the drag state whatever branch ran, so the next press starts a new drag.
            dragging = false;
            holdTicks = 0;
            MainCanvas.released = false;
        }
    }

    /**
     * Switches tabs with the left/right keys or a tap on the tab strip, then reloads the list for
     * the new tab according to pageType.
     */
    private void updateTabs() {
        int prevSubTab = subTab;
        // Keys change tabs only while no menu is open; taps on the tab strip work either way.
        if (!hasCards) {
            if (MainCanvas.keyDown[6]) {
                subTab++;
                if (subTab >= labels.length) {
                    subTab = 0;
                }
                selectedIndex = tabSelection[subTab];
                savedTab[pageType] = subTab;
            }
            if (MainCanvas.keyDown[4]) {
                subTab--;
                if (subTab < 0) {
                    subTab = labels.length - 1;
                }
                selectedIndex = tabSelection[subTab];
                savedTab[pageType] = subTab;
            }
        }
        // Tab i is hit at x = i * cellSpan + (i + 1) * cellGap, y 2 to 27, the same positions
        // paintTabs draws it at.
        if (MainCanvas.pressed) {
            int rowOffset = 0;
            for (int index = 0; index < labels.length; ++index) {
                rowOffset += cellGap;
                if (MainCanvas.isInArea(index * cellSpan + rowOffset, 2, cellSpan, 25)) {
                    subTab = index;
                    savedTab[pageType] = index;
                    // The press is consumed so updateList, called after this, does not also start
                    // a drag from it.
                    MainCanvas.pressed = false;
                    selectedIndex = tabSelection[subTab];
                    break;
                }
            }
        }
        if (prevSubTab != subTab) {
            switch (pageType) {
                case 0: {
                    // Sets showX to the current scrollX, so a slide in progress stops where it is
                    // when the shop tab changes.
                    int savedScroll = scrollX;
                    showCategories();
                    showX = savedScroll;
                    scrollX = savedScroll;
                    break;
                }
                case 1: {
                    int savedScroll = scrollX;
                    showCategories();
                    showX = savedScroll;
                    scrollX = savedScroll;
                    break;
                }
                case 2: {
                    if (subTab == 0) {
                        showStorageTab();
                        break;
                    }
                    // The bag tab of page 2 takes its rows straight from Player.bag.
                    itemCount = Player.bag.length;
                    updateLayout();
                    break;
                }
                case 5: {
                    showStorageTabWithEquipment();
                    break;
                }
                case 16: {
                    if (subTab == 0) {
                        itemCount = Player.bag.length;
                    } else {
                        // Page 16 tab 1 has one row per SUBMENU_LABELS entry.
                        itemCount = SUBMENU_LABELS.length;
                    }
                    updateLayout();
                    break;
                }
                case 18: {
                    showTopPlayers();
                    break;
                }
                case 19: {
                    if (subTab == 0) {
                        itemCount = Player.socketItems.length;
                    } else {
                        itemCount = Player.combineItems.length;
                    }
                    updateLayout();
                    break;
                }
                case 20: {
                    if (subTab == 0) {
                        itemCount = Player.socketItems.length;
                        updateLayout();
                        break;
                    }
                    if (subTab == 1) {
                        itemCount = Player.combineItems.length;
                        updateLayout();
                        break;
                    }
                    // Tab 2 of page 20 is the equipment list: seven body slots then the carried
                    // items.
                    setSlotCount();
                    updateLayout();
                    break;
                }
                case 21: {
                    // Changing tabs on the clan page leaves any member list of a chosen clan.
                    inDetail = false;
                    if (subTab == 0) {
                        showClanHome();
                    }
                    if (subTab == 1) {
                        showTopClans();
                    }
                    if (subTab == 2) {
                        showClanShop();
                    }
                    if (subTab == 3) {
                        showHelperItems();
                    }
                    break;
                }
            }
            // tabSelection holds a starting selection for each tab, so it needs one entry per tab.
            selectedIndex = tabSelection[subTab];
            if (hasCards) {
                hasCards = false;
                targetCursorHeight = 0;
                cursorHeight = 0;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
            }
            // Held, key and pointer state are cleared so the input that changed the tab does
            // nothing else this call.
            MainCanvas.clearHeld();
            MainCanvas.clearKeys();
            MainCanvas.clearPointer();
        }
    }

    /**
     * Lists the clan shop's items; with none the list is empty but the layout is still reset.
     */
    public final void showClanShop() {
        itemCount = 0;
        if (clanShopItems != null) {
            itemCount = clanShopItems.length;
            selectedIndex = MainCanvas.hasPointerEvents ? -1 : 0;
        }
        selectedIndex = MainCanvas.hasPointerEvents ? -1 : 0;
        updateLayout();
    }

    /**
     * Recomputes maxScroll for itemCount and restores the tab's saved scroll clamped into range,
     * then resets the selection and closes any bubble; example: 12 rows of 24 with viewHeight 239
     * give maxScroll 49.
     */
    private void updateLayout() {
        maxScroll = itemCount * rowHeight - viewHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        // Each tab keeps its own scroll in tabScroll, so subTab must be a valid index into it.
        scrollY = scrollOffset = tabScroll[subTab];
        if (scrollY < 0) {
            scrollOffset = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollOffset = maxScroll;
        }
        selectedIndex = MainCanvas.hasPointerEvents ? -1 : 0;
        hasCards = false;
        targetCursorHeight = 0;
        cursorHeight = 0;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }

    /**
     * Sets the row count for a shop page: the last tab of the main panel lists the seven body
     * slots plus the carried items, other tabs list the tab's shop items.
     */
    public final void showCategories() {
        hasColumns = false;
        rowHeight = 24;
        // The equipment tab applies only while no second panel is open; otherwise the last tab is
        // treated as a shop tab.
        if (subTab == labels.length - 1 && MainCanvas.secondPanel == null) {
            itemCount = Player.cItems.length + 7;
        } else {
            // subTab is clamped so it never indexes past Player.shopItems.
            if (subTab > Player.shopItems.length - 1) {
                subTab = Player.shopItems.length - 1;
            }
            itemCount = Player.shopItems[subTab].length;
        }
        if (MainCanvas.hasPointerEvents) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        scrollOffset = 0;
        scrollY = 0;
        updateLayout();
    }

    /**
     * Keeps the list for the team painter and takes the row count from its size.
     */
    private void setData(FriendList dataList) {
        this.dataList = dataList;
        itemCount = this.dataList.size();
        updateLayout();
    }

    /**
     * Seven rows for the body slots come first, matching the rows below 7 in drawEquipmentList and
     * fireEquipOptions.
     */
    private void setSlotCount() {
        itemCount = 7 + Player.cItems.length;
        updateLayout();
    }

    /**
     * The inlay tab shows the two socket slots: the item and the gem.
     */
    private void showSocketSlots() {
        itemCount = 2;
        updateLayout();
    }

    private void showStorageTab() {
        if (subTab == 0) {
            itemCount = Player.boxItems.length;
        } else {
            itemCount = Player.bag.length;
        }
        updateLayout();
    }

    /**
     * Page 5 tabs are chest, bag, then the seven body slots plus carried items.
     */
    private void showStorageTabWithEquipment() {
        if (subTab == 0) {
            itemCount = Player.boxItems.length;
        } else if (subTab == 1) {
            itemCount = Player.bag.length;
        } else {
            itemCount = 7 + Player.cItems.length;
        }
        updateLayout();
    }

    private void showGemTabWithEquipment() {
        // the gem page may reopen on any of its three tabs, as updateTabs lists them
        if (subTab == 0) {
            itemCount = 2;
        } else if (subTab == 1) {
            itemCount = Player.combineItems.length;
        } else {
            itemCount = 7 + Player.cItems.length;
        }
        updateLayout();
    }

    /**
     * Rebuilds the mail rows: adds the chat placeholder when the list is empty, refreshes the
     * layout and builds one preview line per entry.
     */
    public final void reloadMessages() {
        unreadCount = 0;
        if (chatMessages.size() == 0) {
            // the first entry is always the world chat
            ShopItem newEntry;
            (newEntry = new ShopItem()).id = -9999;
            // This row is the one fireMailOptions turns into a chat action instead of mail
            // actions.
            newEntry.title = "Chat th\u1ebf gi\u1edbi";
            newEntry.text = "";
            chatMessages.addElement(newEntry);
        }
        itemCount = chatMessages.size();
        updateLayout();
        if (chatMessages.size() > 0) {
            // Only the first wrapped line of each text is kept as its preview; entry 0 gets an
            // empty preview because drawMailList draws its own content on row 0.
            chatLines = new String[chatMessages.size()];
            for (int i = 0; i < chatMessages.size(); ++i) {
                String[] wrapped;
                if (i == 0) {
                    wrapped = new String[]{""};
                } else {
                    // Wraps at rowWidth - 10, 166 pixels with the default width.
                    wrapped = Font.selected.splitLines(((ShopItem) chatMessages.elementAt(i)).text, rowWidth - 10);
                }
                chatLines[i] = wrapped[0];
            }
        } else {
            return;
        }
    }

    /**
     * Called from animate: sends page requests after an overscroll, slides the panel, ends a
     * close, runs the fling and eases scrollY, then saves the tab's scroll.
     */
    private void updateScrolling() {
        // dragging past the top or bottom edge requests the previous or next page
        if (maxPage > 1 && scrollActive && !MessageBox2.visible) {
            // The 50-pixel threshold matches where paintClanShop switches from the page hint to
            // the busy indicator.
            if (scrollY < -50) {
                scrollActive = false;
                // Paging wraps: before the first page it requests the last (maxPage - 1), past the
                // last it requests page 0.
                if (curPage <= 0) {
                    PacketSender.getInstance().sendShopClanPage((byte) (maxPage - 1));
                } else {
                    PacketSender.getInstance().sendShopClanPage((byte) (curPage - 1));
                }
            } else if (scrollY > maxScroll + 50) {
                scrollActive = false;
                if (curPage >= maxPage - 1) {
                    PacketSender.getInstance().sendShopClanPage((byte) 0);
                } else {
                    PacketSender.getInstance().sendShopClanPage((byte) (curPage + 1));
                }
            }
        }
        // Tab paging applies only in mode 0, to the main panel, and only to tabs that have
        // more than one page.
        if (pageType == 0 && scrollActive && equals(MainCanvas.listPanel) && subTab < Player.shopItems.length && pageCounts[subTab] > 1 && !MessageBox2.visible && pageCounts[subTab] > 1) {
            if (scrollY < -50) {
                scrollActive = false;
                if (currentPages[subTab] <= 0) {
                    PacketSender.getInstance().requestShopPage((byte) tabIds[subTab], (byte) (pageCounts[subTab] - 1));
                } else {
                    PacketSender.getInstance().requestShopPage((byte) tabIds[subTab], (byte) (currentPages[subTab] - 1));
                }
            } else if (scrollY > maxScroll + 50) {
                scrollActive = false;
                if (currentPages[subTab] >= pageCounts[subTab] - 1) {
                    PacketSender.getInstance().requestShopPage((byte) tabIds[subTab], (byte) 0);
                } else {
                    PacketSender.getInstance().requestShopPage((byte) tabIds[subTab], (byte) (currentPages[subTab] + 1));
                }
            }
        }
        // horizontal slide of the panel towards its target position
        if (scrollX != showX && !dragging) {
            slideStep = showX - scrollX << 2;
            slideCarry += slideStep;
            // Eased slide: slideCarry accumulates the gap times 4 and scrollX moves by slideCarry/8,
            // so each frame covers about half the remaining distance; a gap of 40 gives slideStep
            // 160, a step of 20 and a carried remainder of 0.
            scrollX += slideCarry >> 3;
            // Only the low bits stay in the carry, so the leftover fraction is reused on the next
            // call.
            slideCarry &= 0xF;
        }
        // The last few pixels are skipped so the slide ends instead of creeping.
        if (Math.abs(showX - scrollX) < 10) {
            scrollX = showX;
        }
        if (closing) {
            closing = false;
            // Setting the target to viewWidth slides a left-side panel back off the screen.
            showX = viewWidth;
        }
        // A left-side panel is deactivated only once both target and position are within 10 pixels
        // of the off-screen spot; page 7 then drops its stat icons.
        if (showX >= viewWidth - 10 && scrollX >= viewWidth - 10 && slideDirection == 0) {
            active = false;
            if (pageType == 7) {
                unloadItemIcons();
            }
        }
        // fling deceleration
        if (flingSpeed != 0 && !dragging) {
            // The fling moves the target, and scrollY follows directly only while the target is
            // inside the range.
            scrollOffset += flingSpeed / 100;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            } else if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            } else {
                scrollY = scrollOffset;
            }
            flingSpeed = flingSpeed * 9 / 10;
            // Speeds under 100 move less than a pixel per call, so the fling is stopped there.
            if (flingSpeed < 100 && flingSpeed > -100) {
                flingSpeed = 0;
            }
        }
        if (scrollY != scrollOffset && !dragging) {
            // Vertical easing: scrollCarry accumulates the gap times 4 and scrollY moves by
            // scrollCarry/16, about a quarter of the gap per frame; a gap of 48 gives 192, a step of
            // 12 and a carry of 0.
            scrollStep = scrollOffset - scrollY << 2;
            scrollCarry += scrollStep;
            scrollY += scrollCarry >> 4;
            scrollCarry &= 0xF;
        }
        // Saving every call means a tab change restores the scroll as last drawn.
        tabScroll[subTab] = scrollY;
    }

    /**
     * Resets the origin, applies the slide (-scrollX) and panel offsets, draws frame, title,
     * footer and tabs, then the page's rows, and finally the close button and any active dialog.
     */
    public final void paint(ScaledGraphics graphics) {
        graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
        graphics.translate(-scrollX, 0);
        graphics.translate(offsetX, offsetY);
        graphics.setClip(-1000, -1000, 2000, 2000);
        drawFrame(offsetX, offsetY, panelWidth, panelHeight, graphics);
        paintTitle(graphics);
        paintFooter(graphics);
        paintTabs(graphics);
        switch (pageType) {
            case 0:
            case 1: {
                // On shop pages the tab after the shop tabs is the equipment list.
                if (subTab == Player.shopItems.length) {
                    drawEquipmentList(graphics);
                    break;
                }
                drawShopItems(graphics);
                break;
            }
            case 2: {
                if (subTab == 0) {
                    drawChestItems(graphics);
                    break;
                }
                paintBag(graphics);
                break;
            }
            case 4: {
                drawEquipmentList(graphics);
                break;
            }
            case 5: {
                if (subTab == 0) {
                    drawChestItems(graphics);
                    break;
                }
                if (subTab == 1) {
                    paintBag(graphics);
                    break;
                }
                if (subTab == 2) {
                    drawEquipmentList(graphics);
                    break;
                }
                break;
            }
            case 6: {
                drawMailList(graphics);
                break;
            }
            case 7: {
                drawStatList(graphics);
                break;
            }
            case 8: {
                drawRoomList(graphics);
                break;
            }
            case 9:
            case 10: {
                drawFriendList(graphics);
                break;
            }
            case 11: {
                drawMissionList(graphics);
                break;
            }
            case 15: {
                drawTeamList(graphics);
                break;
            }
            case 16: {
                if (subTab == 0) {
                    paintBag(graphics);
                    break;
                }
                drawMenuLabels(graphics);
                break;
            }
            case 17: {
                drawMapList(graphics);
                break;
            }
            case 18: {
                drawPlayerList(graphics);
                break;
            }
            case 19: {
                // Page 19 tab 0 draws the socket slots and tab 1 the combine slots; drawGemSlots
                // picks the array from subTab.
                if (subTab == 0) {
                    drawGemSlots(graphics);
                }
                if (subTab == 1) {
                    drawGemSlots(graphics);
                    break;
                }
                break;
            }
            case 20: {
                if (subTab == 0) {
                    drawGemSlots(graphics);
                }
                if (subTab == 1) {
                    drawGemSlots(graphics);
                }
                if (subTab == 2) {
                    drawEquipmentList(graphics);
                    break;
                }
                break;
            }
            case 21: {
                if (subTab == 0) {
                    // With no grid labels the clan tab 0 falls back to the ranking painter.
                    if (gridLabels == null) {
                        paintTopClans(graphics);
                    } else {
                        drawItemGrid(graphics);
                    }
                }
                if (subTab == 1) {
                    paintTopClans(graphics);
                }
                if (subTab == 2) {
                    paintClanShop(graphics);
                }
                if (subTab == 3) {
                    paintHelperItems(graphics);
                    break;
                }
                break;
            }
        }
        MainCanvas.applyViewport(graphics);
        graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
        // The close button is drawn only while the panel is at rest, not during a slide.
        if (scrollX == showX) {
            closeButton.draw(graphics);
        }
        if (activeDialog != null && activeDialog.scrolling) {
            activeDialog.paint(graphics);
        }
    }

    /**
     * Draws the clan helper items like the other item lists: the selected row grows by
     * cursorHeight, rows after it move down, and the detail panel opens under it.
     */
    private void paintHelperItems(ScaledGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, viewHeight);
        if (itemCount == 0) {
            Font.small.drawString(graphics, "Ch\u01b0a c\u00f3 item \u0111\u1ed9i", this.panelX + viewWidth / 2, panelY + viewHeight / 2 - Font.bold.height / 2, 2);
            return;
        }
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        for (int row = 0; row < itemCount; ++row) {
            int baseX = this.panelX;
            int rowY = panelY + row * rowHeight;
            int rowH = rowHeight - 1;
            int textX = this.panelX + 32;
            int cellY = panelY + row * rowHeight;
            int cellW = rowHeight - 1;
            Font font = Font.normal;
            if (row == selectedIndex) {
                cellW = bubbleHeight;
                font = Font.selected;
                // The clip is widened to the row plus its bubble so the detail panel drawn below
                // is visible.
                graphics.setClip(2 + offsetX, cellY, viewWidth, rowH + cursorHeight);
            }
            if (row > selectedIndex) {
                rowY += cursorHeight;
                cellY += cursorHeight;
            }
            graphics.setColor(row == selectedIndex ? 24725 : 11657202);
            graphics.fillRect(2 + offsetX, cellY, rowWidth, cellW);
            if (helperItems != null) {
                // The icon moves 5 pixels left for stacked items.
                ImageCache.drawSprite(graphics, helperItems[row].template.iconId, baseX + 16 - (helperItems[row].count > 1 ? 5 : 0), rowY + rowH / 2, 0, 3, true);
                // Items of template type 5 have their name moved 7 pixels right.
                int textShift = helperItems[row].template.type != 5 ? 0 : 7;
                font.drawString(graphics, new StringBuffer().append(helperItems[row].template.name).append(helperItems[row].upgradeLevel > 0 ? new StringBuffer().append(" +").append(helperItems[row].upgradeLevel).toString() : "").toString(), textX + textShift, cellY, 0);
                if (helperItems[row].options != null) {
                    // Only options[1] is shown, so when present the array needs at least two
                    // entries.
                    font.drawString(graphics, helperItems[row].options[1].getLabel(), textX + textShift, cellY + 11, 0);
                }
            }
            if (row == selectedIndex) {
                drawDetailPanel(graphics, 2 + offsetX, cellY + rowH);
                // restore the list's translation and clip after the detail panel
                graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
                graphics.translate(-scrollX, 0);
                graphics.translate(offsetX, offsetY);
                graphics.setClip(-1000, -1000, 2000, 2000);
                graphics.setClip(this.panelX, panelY, viewWidth, viewHeight);
                graphics.translate(0, -this.scrollY);
            }
        }
    }

    private void paintClanShop(ScaledGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, viewHeight);
        // Page hints are drawn only on touch devices and only when there is more than one clan
        // shop page.
        if (maxPage > 1 && MainCanvas.hasPointerEvents) {
            // Beyond 50 pixels of overscroll a busy indicator shows, matching the point where
            // updateScrolling sends the request.
            if (this.scrollY < -50) {
                MainCanvas.drawBusy(this.panelX + viewWidth / 2, panelY + 30, graphics);
            } else if (this.scrollY < 0) {
                Font.normal.drawString(graphics, Strings.getPrevPageHint(), this.panelX + viewWidth / 2, panelY + 15, 2);
            } else if (maxScroll >= 0) {
                if (this.scrollY > maxScroll + 50) {
                    MainCanvas.drawBusy(this.panelX + viewWidth / 2, panelY + viewHeight - 30, graphics);
                } else if (this.scrollY > maxScroll) {
                    Font.normal.drawString(graphics, Strings.getNextPageHint(), this.panelX + viewWidth / 2, panelY + viewHeight - 25, 2);
                }
            }
        }
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        if (clanShopItems == null) {
            Font.small.drawString(graphics, Strings.emptyListText(), this.panelX + viewWidth / 2, panelY + viewHeight / 2 - Font.bold.height / 2, 2);
            return;
        }
        for (int row = 0; row < itemCount; ++row) {
            int baseX = this.panelX;
            int rowY = panelY + row * rowHeight;
            int rowH = rowHeight - 1;
            int textX = this.panelX + 28;
            int cellY = panelY + row * rowHeight;
            int rightX = viewWidth - 28;
            int fillH = rowHeight - 1;
            Font font = Font.normal;
            if (row == selectedIndex) {
                fillH = bubbleHeight;
                font = Font.countFont;
                graphics.setClip(2 + offsetX, cellY, viewWidth, rowH + cursorHeight);
            }
            if (row > selectedIndex) {
                rowY += cursorHeight;
                cellY += cursorHeight;
            }
            graphics.setColor(row == selectedIndex ? 24725 : 11657202);
            graphics.fillRect(2 + offsetX, cellY, rowWidth, fillH);
            InventoryItem item;
            // Rows past the item array or with an empty slot or template keep only their
            // background and get no detail panel.
            if (row < clanShopItems.length && (item = clanShopItems[row]) != null && item.template != null) {
                ImageCache.drawSprite(graphics, item.template.iconId, baseX + 14 - (item.count > 1 ? 8 : 0), rowY + rowH / 2, 0, 3, true);
                int textShift = item.template.type != 5 ? 0 : 7;
                font.drawString(graphics, new StringBuffer().append(clanShopItems[row].template.name).append(clanShopItems[row].upgradeLevel > 0 ? new StringBuffer().append(" +").append(clanShopItems[row].upgradeLevel).toString() : "").toString(), textX + textShift, cellY, 0);
                if (clanShopItems[row].options != null) {
                    font.drawString(graphics, clanShopItems[row].options[1].getLabel(), textX + textShift, cellY + 11, 0);
                }
                // The gold price is shown first; a second price appears only on the selected row,
                // 15 pixels lower inside its bubble.
                if (item.goldPrice > 0) {
                    Font.countFont.drawNumber(graphics, item.goldPrice, textX + rightX - 22, cellY + 7, 1, Font.normal);
                    graphics.drawImage(coinIcon, textX + rightX - 19, cellY + 5, 0);
                    if (item.coinPrice > 0 && selectedIndex == row) {
                        Font.countFont.drawNumber(graphics, item.coinPrice, textX + rightX - 22, cellY + 22, 1, Font.normal);
                        graphics.drawImage(crystalIcon, textX + rightX - 19, cellY + 21, 0);
                    }
                } else if (item.coinPrice > 0) {
                    Font.countFont.drawNumber(graphics, item.coinPrice, textX + rightX - 22, cellY + 7, 1, Font.normal);
                    graphics.drawImage(crystalIcon, textX + rightX - 19, cellY + 6, 0);
                }
                if (row == selectedIndex) {
                    drawDetailPanel(graphics, 2 + offsetX, cellY + rowHeight - 1);
                    graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
                    graphics.translate(-scrollX, 0);
                    graphics.translate(offsetX, offsetY);
                    graphics.setClip(-1000, -1000, 2000, 2000);
                    graphics.setClip(this.panelX, panelY, viewWidth, viewHeight);
                    graphics.translate(0, -this.scrollY);
                }
            }
        }
    }

    /**
     * Draws either the ranking rows (topClans) or, in detail mode, entries from viewedMembers or
     * ownMembers.
     */
    private void paintTopClans(ScaledGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, viewHeight);
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        // Without a ranking, or with an empty one, only the empty-list text is drawn.
        if (topClans == null && !inDetail || topClans != null && topClans.length == 0) {
            Font.small.drawString(graphics, Strings.emptyListText(), this.panelX + viewWidth / 2, panelY + viewHeight / 2 - Font.bold.height / 2, 2);
            return;
        }
        if (viewedMembers == null && inDetail) {
            Font.small.drawString(graphics, Strings.emptyListText(), this.panelX + viewWidth / 2, panelY + viewHeight / 2 - Font.bold.height / 2, 2);
            return;
        }
        for (int row = 0; row < itemCount; ++row) {
            int baseX = this.panelX;
            int rowY = panelY + row * rowHeight;
            int rowH = rowHeight - 1;
            int textX = this.panelX + 24;
            int cellY = panelY + row * rowHeight;
            int rightX = viewWidth - 24;
            int fillH = rowHeight - 1;
            // only rows inside the visible area are drawn
            if (cellY - this.scrollY <= panelY + viewHeight && cellY - this.scrollY >= panelY - rowHeight) {
                Font font = Font.normal;
                Font nameFont = Font.normal;
                if (row == selectedIndex) {
                    fillH = bubbleHeight;
                    font = Font.countFont;
                    nameFont = Font.selected;
                    graphics.setClip(2 + offsetX, cellY, viewWidth, rowH + cursorHeight);
                }
                if (row > selectedIndex) {
                    rowY += cursorHeight;
                    cellY += cursorHeight;
                }
                int color;
                // The selected row takes priority, then the local player's clan row, then the
                // top three rows.
                if (row == selectedIndex) {
                    color = 24725;
                } else if (Player.localPlayer.clan != null && topClans != null && topClans[row].id == Player.localPlayer.clan.id) {
                    color = 5373951;
                } else if (row < 3) {
                    color = 16759377;
                } else {
                    color = 11657202;
                }
                // In member view the ranking colours are replaced by the plain and selected
                // colours.
                if (inDetail) {
                    if (row == selectedIndex) {
                        color = 24725;
                    } else {
                        color = 11657202;
                    }
                }
                graphics.setColor(color);
                graphics.fillRect(2 + offsetX, cellY, rowWidth, fillH);
                if (!inDetail) {
                    if (topClans != null) {
                        if (topClans.length == 0) {
                            continue;
                        }
                        if (topClans[row].iconId >= 0) {
                            ImageCache.drawSprite(graphics, topClans[row].iconId, baseX + 12, rowY + rowH / 2, 0, 3, true);
                        } else {
                            // negative icon index selects a colour swatch
                            graphics.setColor(0);
                            // Colour swatches get a black outline, or white when the swatch colour
                            // is 0, so they stay visible.
                            if (ColorSelectScreen.colorValues[-topClans[row].iconId] == 0) {
                                graphics.setColor(16777215);
                            }
                            graphics.fillRect(baseX + 12 - 7 - 1, cellY - 1 + 8, 14, 8);
                            graphics.setColor(ColorSelectScreen.colorValues[-topClans[row].iconId]);
                            graphics.fillRect(baseX + 12 - 7, cellY + 8, 12, 6);
                        }
                        nameFont.drawString(graphics, new StringBuffer().append(topClans[row].topPosition).append(".").append(topClans[row].name).toString(), textX + 5, cellY, 0);
                        font.drawString(graphics, new StringBuffer().append(topClans[row].subtitle).append("...").toString(), textX + 5, cellY + 11, 0);
                        // The level and progress are right-aligned on the second line.
                        font.drawString(graphics, new StringBuffer().append(Strings.levelLabel()).append(" ").append(topClans[row].level).append("+").append(topClans[row].levelProgress).append("%").toString(), textX + rightX - 5, cellY + 11, 1);
                    }
                } else {
                    // Falls back to ownMembers when viewedMembers is null, so one of them must hold at
                    // least itemCount entries.
                    ItemData2 target = viewedMembers != null ? (ItemData2) viewedMembers.elementAt(row) : (ItemData2) ownMembers.elementAt(row);
                    // The face part is drawn first, then the member's head part over it, both from
                    // slot table entry [0][0][0].
                    ItemSlots slotSetA = MainCanvas.parts[Player.FACE_PART];
                    ImageCache.drawSprite(graphics, slotSetA.slots[Player.slotTable[0][0][0]].id, baseX + slotSetA.slots[Player.slotTable[0][0][0]].offsetX, rowY + 3 + slotSetA.slots[Player.slotTable[0][0][0]].offsetY, 0, 0, true);
                    ItemSlots slotSetB = MainCanvas.parts[target.head];
                    ImageCache.drawSprite(graphics, slotSetB.slots[Player.slotTable[0][0][0]].id, baseX + slotSetB.slots[Player.slotTable[0][0][0]].offsetX, rowY + 3 + slotSetB.slots[Player.slotTable[0][0][0]].offsetY, 0, 0, true);
                    Font kindFont = Font.normal;
                    if (target.role == 0) {
                        // Role 0, 1 and 2 members get their own name fonts when not selected.
                        kindFont = row != selectedIndex ? Font.dimFont : Font.selected;
                    } else if (target.role == 1) {
                        kindFont = row != selectedIndex ? Font.warnFont : Font.selected;
                    } else if (target.role == 2) {
                        kindFont = row != selectedIndex ? Font.infoFont : Font.selected;
                    }
                    kindFont.drawString(graphics, target.name, textX + 5, cellY, 0);
                    font.drawString(graphics, target.description, textX + 5, cellY + 11, 0);
                    font.drawString(graphics, new StringBuffer().append(target.points).append(" ").append(Strings.pointsLabel()).toString(), textX + rightX - 3, cellY, 1);
                }
                if (row == selectedIndex) {
                    drawDetailPanel(graphics, 2 + offsetX, cellY + rowHeight - 1);
                    graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
                    graphics.translate(-scrollX, 0);
                    graphics.translate(offsetX, offsetY);
                    graphics.setClip(-1000, -1000, 2000, 2000);
                    graphics.setClip(this.panelX, panelY, viewWidth, viewHeight);
                    graphics.translate(0, -this.scrollY);
                }
            }
        }
    }


    /**
     * Draws page 21 tab 0: row 0 is a grid of tab buttons, row 1 a title row, and rows from 2 hold
     * search results, members or messages depending on the showing flags.
     */
    private void drawItemGrid(ScaledGraphics gfx) {
        gfx.setClip(panelX, panelY, viewWidth, viewHeight);
        gfx.translate(0, -scrollY);
        gfx.setColor(0);

        // The grid is centred in the viewport, the same start that pickColumn uses for hit tests.
        int gridStartX = panelX + viewWidth / 2 - (gridLabels.length * cellSpan / 2);
        // With only the two fixed rows the subtitle is drawn in the empty area below them.
        if (itemCount == 2) {
            Font.bold.drawString(gfx, subtitle,
                    panelX + viewWidth / 2,
                    panelY + 24 + viewHeight / 2 - Font.plainFont.height / 2,
                    2);
            // A clan whose member list holds only one entry also shows the noMembersLines text.
            if (showingMessages && ownMembers.size() == 1) {
                for (int i = 0; i < Strings.noMembersLines().length; i++) {
                    Font.normal.drawString(gfx, Strings.noMembersLines()[i],
                            panelX + viewWidth / 2,
                            panelY + 24 + viewHeight / 2 - Strings.noMembersLines().length * 12 / 2 + i * 12,
                            2);
                }
            }
        }

        for (int i = 0; i < itemCount; i++) {
            int drawX = panelX;
            int drawY = panelY + i * rowHeight;
            int frameH = rowHeight - 1;
            int contentX = panelX + 24;
            int contentW = viewWidth - 24;
            int rowFrameH = rowHeight - 1;

            // Only render rows in the visible scroll window
            if (drawY - scrollY <= panelY + viewHeight
                    && drawY - scrollY >= panelY - rowHeight) {

                if (i == 0) {
                    // Tab header row
                    for (int j = 0; j < gridLabels.length; j++) {
                        // Highlight selected tab
                        gfx.setColor(j == selectedColumn && i == selectedIndex ? 0x6095 : 0xB1DFF2);
                        // Tab j is highlighted only while row 0 is selected and selectedColumn is j.
                        gfx.fillRect(gridStartX + j * cellSpan, drawY, cellSpan - 1, 23);
                        for (int k = 0; k < gridLabels[j].length; k++) {
                            (j == selectedColumn && i == selectedIndex ? Font.selected : Font.normal)
                                    .drawString(gfx, gridLabels[j][k],
                                            gridStartX + j * cellSpan + cellSpan / 2,
                                            panelY + k * 11, 2);
                        }
                    }

                } else if (i == 1) {
                    gfx.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
                    gfx.fillRect(panelX, drawY, viewWidth, frameH);
                    if (title != null) {
                        (i == selectedIndex ? Font.selected : Font.normal)
                                .drawString(gfx, title, panelX + 5, drawY + 6, 0);
                    }
                    // Row 1 shows the cancel label on the right only when showingMembers is set.
                    if (showingMembers) {
                        (i == selectedIndex ? Font.selected : Font.normal)
                                .drawString(gfx, Strings.cancel(),
                                        panelX + viewWidth - 5, drawY + 6, 1);
                    }

                } else {
                    // List entries (i >= 2)
                    int rowDrawY = drawY;
                    int textX = contentX;
                    Font fontRef = Font.normal;

                    if (i == selectedIndex) {
                        fontRef = Font.bold;
                        rowFrameH = bubbleHeight;
                        // Set clip so the selected row expands beyond normal bounds
                        gfx.setClip(2 + offsetX, rowDrawY,
                                viewWidth, frameH + cursorHeight);
                    }
                    if (i > selectedIndex) {
                        drawY += cursorHeight;
                        rowDrawY += cursorHeight;
                    }

                    gfx.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
                    gfx.fillRect(2 + offsetX, rowDrawY, rowWidth, rowFrameH);

                    if (showingClans) {
                        if (foundClans != null) {
                            // This continue skips the detail panel and the clip reset for this
                            // row, so an empty foundClans array leaves the selected row's expanded
                            // clip in place.
                            if (foundClans.length == 0) continue;
                            // Rows 0 and 1 are header rows, so list entry i reads foundClans[i - 2].
                            // foundClans must hold at least itemCount - 2 elements.
                            if (foundClans[i - 2] != null) {
                                if (foundClans[i - 2].iconId >= 0) {
                                    ImageCache.drawSprite(gfx, foundClans[i - 2].iconId,
                                            drawX + 12, drawY + frameH / 2, 0, 3, true);
                                } else {
                                    // Negative icon ids index a color swatch
                                    gfx.setColor(0);
                                    if (ColorSelectScreen.colorValues[-foundClans[i - 2].iconId] == 0) {
                                        gfx.setColor(0xFFFFFF); // white outline for black color
                                    }
                                    gfx.fillRect(drawX + 12 - 7 - 1, rowDrawY - 1 + 8, 14, 8);
                                    gfx.setColor(ColorSelectScreen.colorValues[-foundClans[i - 2].iconId]);
                                    gfx.fillRect(drawX + 12 - 7, rowDrawY + 8, 12, 6);
                                }

                                fontRef.drawString(gfx, foundClans[i - 2].name, textX + 5, rowDrawY, 0);
                                fontRef.drawString(gfx, foundClans[i - 2].slogan, textX + 5, rowDrawY + 11, 0);

                                // The right side shows the clan's member count over its maximum.
                                fontRef.drawString(gfx,
                                        foundClans[i - 2].count + "/" + foundClans[i - 2].maxMembers,
                                        textX + contentW - 5, rowDrawY, 1);
                            }
                        }

                    } else if (showingMembers) {
                        // Entries come from viewedMembers when it exists and from ownMembers otherwise,
                        // indexed i - 2 like the other entry sources.
                        ItemData2 entry = (viewedMembers != null)
                                ? (ItemData2) viewedMembers.elementAt(i - 2)
                                : (ItemData2) ownMembers.elementAt(i - 2);

                        // Background icon
                        ItemSlots bgSlot = MainCanvas.parts[Player.FACE_PART];
                        ImageCache.drawSprite(gfx,
                                bgSlot.slots[Player.slotTable[0][0][0]].id,
                                drawX + bgSlot.slots[Player.slotTable[0][0][0]].offsetX,
                                drawY + 3 + bgSlot.slots[Player.slotTable[0][0][0]].offsetY,
                                0, 0, true);

                        // Foreground entry icon
                        ItemSlots fgSlot = MainCanvas.parts[entry.head];
                        ImageCache.drawSprite(gfx,
                                fgSlot.slots[Player.slotTable[0][0][0]].id,
                                drawX + fgSlot.slots[Player.slotTable[0][0][0]].offsetX,
                                drawY + 3 + fgSlot.slots[Player.slotTable[0][0][0]].offsetY,
                                0, 0, true);

                        // Pick the title font by entry category
                        Font entryFont = Font.normal;
                        if (entry.role == 0) {
                            entryFont = (i == selectedIndex) ? Font.selected : Font.dimFont;
                        } else if (entry.role == 1) {
                            entryFont = (i == selectedIndex) ? Font.selected : Font.warnFont;
                        } else if (entry.role == 2) {
                            entryFont = (i == selectedIndex) ? Font.selected : Font.alertFont;
                        }
                        entryFont.drawString(gfx, entry.name, textX + 5, rowDrawY, 0);
                        fontRef.drawString(gfx, entry.description, textX + 5, rowDrawY + 11, 0);
                        fontRef.drawString(gfx, MathUtils.formatNumber(entry.playerId),
                                textX + contentW - 3, rowDrawY, 1);

                    } else if (showingMessages && ChatMessage.messages.size() != 0) {
                        ChatMessage msg = (ChatMessage) ChatMessage.messages.elementAt(i - 2);
                        msg.draw(gfx, drawX, drawY, i == selectedIndex);

                        if (msg.details != null) {
                            // Draw action buttons right-aligned in the row
                            int btnStartX = panelX + viewWidth - 2 - msg.details.length * 40;
                            for (int j = 0; j < msg.details.length; j++) {
                                if (i == selectedIndex) {
                                    if (j == selectedColumn) {
                                        // Highlighted button
                                        gfx.drawImage(GameConfig.buttonFocusImage,
                                                btnStartX + j * 40 + 20,
                                                rowDrawY + rowFrameH / 2, 3);
                                        Font.normal.drawString(gfx, msg.details[j],
                                                btnStartX + j * 40 + 20,
                                                rowDrawY + 6, 2);
                                    } else {
                                        // Normal button
                                        gfx.drawImage(GameConfig.buttonImage,
                                                btnStartX + j * 40 + 20,
                                                rowDrawY + rowFrameH / 2, 3);
                                        Font.normal.drawString(gfx, msg.details[j],
                                                btnStartX + j * 40 + 20,
                                                rowDrawY + 6, 2);
                                    }
                                } else {
                                    // Normal button when not selected
                                    gfx.drawImage(GameConfig.buttonImage,
                                            btnStartX + j * 40 + 20,
                                            rowDrawY + rowFrameH / 2, 3);
                                    Font.normal.drawString(gfx, msg.details[j],
                                            btnStartX + j * 40 + 20,
                                            rowDrawY + 6, 2);
                                }
                            }
                        }
                    }

                    // Draw detail panel for selected item
                    if (i == selectedIndex) {
                        drawDetailPanel(gfx, 2 + offsetX, rowDrawY + rowHeight - 1);
                        // Reset clip after detail panel
                        gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
                        gfx.translate(-scrollX, 0);
                        gfx.translate(offsetX, offsetY);
                        gfx.setClip(-1000, -1000, 2000, 2000);
                        gfx.setClip(panelX, panelY, viewWidth, viewHeight);
                        gfx.translate(0, -scrollY);
                    }
                }
            }
        }
        drawScrollEdges(gfx);
    }

    private void drawScrollEdges(ScaledGraphics gfx) {
        gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
        if (scrollY <= 24 || itemCount <= 0) {
            equals(MainCanvas.listPanel);
        }
        if (scrollY >= maxScroll || itemCount <= 0) {
            equals(MainCanvas.listPanel);
        }
    }

    /**
     * Draws the socket or combine slots; the row count comes from the array length, not itemCount.
     */
    private void drawGemSlots(ScaledGraphics gfx) {
        gfx.setClip(panelX, panelY, viewWidth, viewHeight);
        gfx.translate(0, -scrollY);
        gfx.setColor(0);
        // tab 0 of the gem pages holds the item and gem to join, tab 1 the seven gems to combine
        InventoryItem[] slots = subTab == 0 ? Player.socketItems : Player.combineItems;

        for (int i = 0; i < slots.length; i++) {
            int drawX = panelX;
            int drawY = panelY + i * rowHeight;
            int frameH = rowHeight - 1;
            int contentX = panelX + 32;
            int rowDrawY = panelY + i * rowHeight;
            int rowFrameH = rowHeight - 1;
            Font fontRef = Font.normal;

            if (i == selectedIndex) {
                rowFrameH = bubbleHeight;
                fontRef = Font.selected;
                gfx.setClip(2 + offsetX, rowDrawY,
                        viewWidth, frameH + cursorHeight);
            }
            if (i > selectedIndex) {
                drawY += cursorHeight;
                rowDrawY += cursorHeight;
            }

            gfx.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            gfx.fillRect(2 + offsetX, rowDrawY, rowWidth, rowFrameH);

            if (slots[i] != null) {
                ImageCache.drawSprite(gfx, slots[i].template.iconId,
                        drawX + 16, drawY + frameH / 2, 0, 3, true);
                // Category 5 items move their name 7 pixels right, the same shift used in
                // drawShopItems.
                int colorOffset = (slots[i].template.type != 5) ? 0 : 7;
                fontRef.drawString(gfx,
                        slots[i].template.name
                        + ((slots[i].upgradeLevel > 0)
                                ? (" +" + slots[i].upgradeLevel) : ""),
                        contentX + 5 + colorOffset, rowDrawY + 5, 0);
                // The stack count is shown only when it is above 1. drawShopItems shows it
                // whenever it is above 0.
                if (slots[i].count > 1) {
                    // Counts are drawn only for stacks, at the icon's lower right.
                    Font.bold.drawBordered(gfx,
                            String.valueOf(slots[i].count),
                            drawX + 21, drawY + 10, 0, Font.normal);
                }
            }
            if (i == selectedIndex) {
                // paintItemDetail draws the bubble and restores the list transform for the
                // remaining rows.
                paintItemDetail(gfx, rowDrawY, slots[i]);
            }
        }
    }

    /**
     * Draws the map list; each row maps to a MapManager entry through the same boss offset used by
     * drawDetailPanel and ITEM_PICK_MAP.
     */
    private void drawMapList(ScaledGraphics gfx) {
        gfx.setClip(panelX, panelY, viewWidth, viewHeight);
        gfx.translate(0, -scrollY);
        gfx.setColor(0);

        for (int i = 0; i < itemCount; i++) {
            int frameH = rowHeight - 1;
            int drawY = panelY + i * rowHeight;
            int rowFrameH = rowHeight - 1;
            Font fontRef = Font.normal;

            if (i == selectedIndex) {
                rowFrameH = bubbleHeight;
                fontRef = Font.bold;
                gfx.setClip(2 + offsetX, drawY,
                        viewWidth, frameH + cursorHeight);
            }
            if (i > selectedIndex) {
                drawY += cursorHeight;
            }

            gfx.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            gfx.fillRect(2 + offsetX, drawY, rowWidth, rowFrameH);

            // Count the boss maps in the list
            int bossCount = 0;
            // Boss entries are counted again for each row so the offset reflects the current
            // MapManager list.
            for (int j = 0; j < MapManager.mapFiles.size(); j++) {
                MapInfo info = (MapInfo) MapManager.mapFiles.elementAt(j);
                if (info.mapName.startsWith("Boss")) {
                    bossCount++;
                }
            }
            // Type code 4 indexes into the boss maps at the end of the list
            int mapIdx = ServerType.mode != 4
                    ? i
                    : MapManager.mapFiles.size() - bossCount + i;
            MapInfo mapInfo = (MapInfo) MapManager.mapFiles.elementAt(mapIdx);

            fontRef.drawString(gfx, mapInfo.mapName, panelX + 5, drawY + 5, 0);
            fontRef.drawString(gfx,
                    mapInfo.widthTiles + "m x" + mapInfo.heightTiles + "m",
                    panelX + viewWidth - 5, drawY + 5, 1);

            if (i == selectedIndex) {
                drawDetailPanel(gfx, 2 + offsetX, drawY + rowHeight - 1);
                gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
                gfx.translate(-scrollX, 0);
                gfx.translate(offsetX, offsetY);
                gfx.setClip(-1000, -1000, 2000, 2000);
                gfx.setClip(panelX, panelY, viewWidth, viewHeight);
                gfx.translate(0, -scrollY);
            }
        }
    }

    /**
     * Draws the action cards across panelWidth at contentY for the map preview; unlike
     * drawDetailPanel it spaces them from panelWidth.
     */
    private void drawCardRow(final ScaledGraphics gfx) {
        if (actionMenu == null) {
            return;
        }
        final int count = actionMenu.size();
        if (count == 0) {
            return;
        }

        // Example: two cards in 176 pixels give buttonGap (176 - 84) / 3 = 30, so cards start at
        // 30 and 102.
        this.buttonGap = (this.panelWidth - count * 42) / (count + 1);
        int cardPos = this.buttonGap;
        for (int i = 0; i < count; ++i) {
            if (i == this.menuIndex) {
                gfx.drawImage(ListPanel.tabImage, cardPos, this.contentY, 0);
            } else {
                gfx.drawImage(ListPanel.bgImage, cardPos, this.contentY, 0);
            }

            // Multi-line labels are stacked 10 pixels apart from the card top; one-line labels sit
            // 8 pixels down.
            if (this.cardLabels[i].length != 1) {
                for (int j = 0; j < this.cardLabels[i].length; ++j) {
                    Font.plainFont.drawString(gfx, this.cardLabels[i][j], cardPos + 21, this.contentY + j * 10 + 2, 2);
                }
            } else {
                Font.plainFont.drawString(gfx, this.cardLabels[i][0], cardPos + 21, this.contentY + 8, 2);
            }
            cardPos = cardPos + this.buttonGap + 42;
        }
    }

    /**
     * hasExtra moves the panel down 10 pixels. Nothing is drawn unless hasCards is set. pageType 11
     * draws nothing, 17 draws a map preview, and every other value draws detailLines plus cards.
     */
    private void drawDetailPanel(final ScaledGraphics gfx, int x, int y) {
        if (this.hasExtra) {
            y += 10;
        }
        if (!this.hasCards) {
            return;
        }
        switch (this.pageType) {
            default: {
                if (this.detailLines == null) {
                    return;
                }
                final int boxX = x;
                final int boxY = y;
                final int boxWidth = this.contentWidth + 2;
                // Nothing is drawn when the panel start is not strictly inside positive
                // coordinates.
                if (boxX <= 0 || boxY <= 0) {
                    return;
                }
                // fontCode is declared outside the loop, so a line with no "|" prefix keeps the
                // font of the previous prefixed line; align resets to centred for each line.
                int fontCode = -1;
                int lineShift = 0;
                for (int i = 0; i < this.detailLines.length; ++i) {
                    // A line starting with "--" is drawn as a one-pixel divider at that line's
                    // middle, 10 pixels in from each side.
                    if (this.detailLines[i].startsWith("--")) {
                        gfx.setColor(16777215);
                        gfx.fillRect(boxX + 10, boxY + 3 + i * 12 + 6, boxWidth - 20, 1);
                    } else {
                        Font f = Font.plainFont;
                        int align = 2;
                        String text = this.detailLines[i];
                        // "|font|text" or "|font|align|text" lines select the font (and alignment)
                        if (this.detailLines[i].startsWith("|")) {
                            final String[] split = MathUtils.splitString(this.detailLines[i], "|", 0);
                            if (split.length == 3) {
                                text = split[2];
                            }
                            if (split.length == 4) {
                                text = split[3];
                                align = Integer.parseInt(split[2]);
                            }
                            fontCode = (Integer.parseInt(split[1]));
                        }

                        // An unknown font code keeps plainFont.
                        switch (fontCode) {
                            case -1: {
                                f = Font.plainFont;
                                break;
                            }
                            case 5: {
                                f = Font.infoFont;
                                break;
                            }
                            case 4: {
                                f = Font.specialFont;
                                break;
                            }
                            case 1: {
                                f = Font.warnFont;
                                break;
                            }
                            case 2: {
                                f = Font.lightFont;
                                break;
                            }
                            case 0: {
                                f = Font.selected;
                                break;
                            }
                            case 3: {
                                f = Font.bold;
                                break;
                            }
                            case 7: {
                                f = Font.dimFont;
                                break;
                            }
                        }
                        // Align 2 centres the text, 1 right-aligns it 10 pixels from the right,
                        // any other value left-aligns it 10 pixels in; the text from setText uses
                        // 0 for left.
                        if (align == 2) {
                            f.drawString(gfx, text, boxX + this.contentWidth / 2, boxY + 3 + i * 12 - lineShift, align);
                        } else if (align == 1) {
                            f.drawString(gfx, text, boxX + this.contentWidth - 10, boxY + 3 + i * 12 - lineShift, align);
                        } else {
                            f.drawString(gfx, text, boxX + 10, boxY + 3 + i * 12 - lineShift, align);
                        }
                    }
                }
                // The card row starts 8 pixels below the last detail line. As in drawCardRow, a
                // null actionMenu (cleared by ScrollMenu.onClose, or not built yet) has no cards.
                this.contentY = y + this.detailLines.length * 12 + 8;
                final int cardCount = this.actionMenu == null ? 0 : this.actionMenu.size();
                // Example: three cards in the 176-pixel box give buttonGap (176 - 126) / 4 = 12,
                // the same spacing the hit tests use.
                this.buttonGap = (boxWidth - cardCount * 42) / (cardCount + 1);
                int cardPos = boxX + this.buttonGap;
                for (int j = 0; j < cardCount; ++j) {
                    if (j == this.menuIndex) {
                        gfx.drawImage(tabImage, cardPos, this.contentY, 0);
                    } else {
                        gfx.drawImage(ListPanel.bgImage, cardPos, this.contentY, 0);
                    }
                    if (this.cardLabels[j].length != 1) {
                        for (int k = 0; k < this.cardLabels[j].length; ++k) {
                            Font.plainFont.drawString(gfx, this.cardLabels[j][k], cardPos + 21, this.contentY + k * 10 + 2, 2);
                        }
                    } else {
                        Font.plainFont.drawString(gfx, this.cardLabels[j][0], cardPos + 21, this.contentY + 8, 2);
                    }
                    cardPos = cardPos + this.buttonGap + 42;
                }
                return;
            }
            case 11: {
                return;
            }
            case 17: {
                // Map rows use a preview instead of text: a 100x50 box with the selected map's
                // tile set, then the card row.
                int mapIdx = 0;
                for (int l = 0; l < MapManager.mapFiles.size(); ++l) {
                    MapInfo mapInfo = (MapInfo) MapManager.mapFiles.elementAt(l);
                    if (mapInfo.mapName.startsWith("Boss")) {
                        ++mapIdx;
                    }
                }
                // The same row-to-map index as drawMapList, using selectedIndex as the row.
                MapInfo mapInfo = (MapInfo) MapManager.mapFiles.elementAt(ServerType.mode != 4 ? this.selectedIndex : (MapManager.mapFiles.size() - mapIdx + this.selectedIndex));

                drawPanelBox(gfx, x + (this.panelWidth >> 1) - 50, y, 100, 50, 16777215, false);
                gfx.setClip(x + (this.panelWidth >> 1) - 48, y + 2, 96, 46);
                ImageCache.drawSprite(gfx, mapInfo.tileSet, x + (this.panelWidth >> 1), y + 25, 0, 3, false);
                // The clip adds scrollY back because the list is still translated by -scrollY
                // here.
                gfx.setClip(this.panelX, this.panelY + this.scrollY, this.viewWidth, this.viewHeight);
                // Cards start 62 pixels below the row, under the 50-pixel preview box.
                this.contentY = y + 62;
                this.drawCardRow(gfx);
                return;
            }
        }
    }

    /**
     * Draws one shop tab's items with icon, name, stack count and price, with page hints above and
     * below the list on touch devices.
     */
    private void drawShopItems(final ScaledGraphics gfx) {
        gfx.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
        // Hints are shown only for the main panel on a tab with more than one page.
        if (this.equals(MainCanvas.listPanel) && this.pageCounts[this.subTab] > 1 && MainCanvas.hasPointerEvents) {
            if (this.scrollY < -50) {
                MainCanvas.drawBusy(this.panelX + this.viewWidth / 2, this.panelY + 30, gfx);
            } else if (this.scrollY < 0) {
                Font.normal.drawString(gfx, Strings.getPrevPageHint(), this.panelX + this.viewWidth / 2, this.panelY + 15, 2);
            } else if (this.maxScroll >= 0) {
                if (this.scrollY > this.maxScroll + 50) {
                    MainCanvas.drawBusy(this.panelX + this.viewWidth / 2, this.panelY + this.viewHeight - 30, gfx);
                } else if (this.scrollY > this.maxScroll) {
                    Font.normal.drawString(gfx, Strings.getNextPageHint(), this.panelX + this.viewWidth / 2, this.panelY + this.viewHeight - 25, 2);
                }
            }
        }
        gfx.translate(0, -this.scrollY);
        gfx.setColor(0);
        // A tab with no items draws nothing after the hints.
        if (Player.shopItems[subTab] == null) {
            return;
        }
        if (Player.shopItems[subTab].length == 0) {
            return;
        }

        for (int i = 0; i < this.itemCount; ++i) {
            int drawX = this.panelX;
            int iconY = this.panelY + i * this.rowHeight;
            int frameH = this.rowHeight - 1;
            int textX = this.panelX + 28;
            int rowY = this.panelY + i * this.rowHeight;
            int textW = this.viewWidth - 28;
            int rowFrameH = this.rowHeight - 1;
            Font fontRef = Font.normal;
            if (i == selectedIndex) {
                rowFrameH = bubbleHeight;
                fontRef = Font.bold;
                gfx.setClip(2 + offsetX, rowY, viewWidth, frameH + cursorHeight);
            }
            if (i > selectedIndex) {
                iconY += cursorHeight;
                rowY += cursorHeight;
            }
            gfx.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            gfx.fillRect(2 + offsetX, rowY, rowWidth, rowFrameH);
            InventoryItem slot;
            // Rows past the end of the slot array or with an empty slot keep only their
            // background; a selected one gives back the panel's clip for the rows after it.
            if (i >= Player.shopItems[subTab].length || (slot = Player.shopItems[subTab][i]) == null || slot.template == null) {
                if (i == selectedIndex) {
                    gfx.setClip(this.panelX, this.panelY + this.scrollY, this.viewWidth, this.viewHeight);
                }
                continue;
            }

            // Stacked items move their icon 8 pixels left to make room for the count.
            ImageCache.drawSprite(gfx, slot.template.iconId, drawX + 14 - ((slot.count > 1) ? 8 : 0), iconY + frameH / 2, 0, 3, true);
            final int nameShift = (slot.template.type != 5) ? 0 : 7;

            fontRef.drawString(gfx, slot.template.name, textX + nameShift + 5, rowY + 5, 0);
            // Unlike the bag and gem painters, the count is drawn for any positive count,
            // including 1.
            if (slot.count > 0) {
                Font.bold.drawBordered(gfx, new StringBuffer(String.valueOf(slot.count)).toString(), drawX + 21, iconY + 10, 0, Font.normal);
            }

            if (slot.goldPrice > 0) {
                // Prices are drawn from the item's prebuilt goldText and coinText, not formatted
                // here.
                Font.bold.drawBordered(gfx, slot.goldText, textX + textW - 22, rowY + 7, 1, Font.normal);
                gfx.drawImage(coinIcon, textX + textW - 19, rowY + 5, 0);
                if (slot.coinPrice > 0 && selectedIndex == i) {
                    Font.bold.drawBordered(gfx, slot.coinText, textX + textW - 22, rowY + 22, 1, Font.normal);
                    gfx.drawImage(crystalIcon, textX + textW - 19, rowY + 21, 0);
                }
            } else if (slot.coinPrice > 0) {
                Font.bold.drawBordered(gfx, slot.coinText, textX + textW - 22, rowY + 7, 1, Font.normal);
                gfx.drawImage(crystalIcon, textX + textW - 19, rowY + 6, 0);
            }

            if (i == selectedIndex) {
                drawDetailPanel(gfx, 2 + offsetX, rowY + frameH);
                gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
                gfx.translate(-scrollX, 0);
                gfx.translate(offsetX, offsetY);
                gfx.setClip(-1000, -1000, 2000, 2000);
                gfx.setClip(panelX, panelY, viewWidth, viewHeight);
                gfx.translate(0, -scrollY);
            }
        }
    }

    // Blinking cursor: alternates between two images every 6 frames
    private static void drawCursor(final ScaledGraphics gfx, int x, int y) {
        // The cursor alternates every 6 frames: frames 0-5 of every 12 draw bua1Image at (x,
        // y), and frames 6-11 draw bua0Image at (x - 10, y + 8).
        if (MainCanvas.frameCounter % 12 < 6) {
            gfx.drawImage(ListPanel.bua1Image, x, y, 0);
            return;
        }
        gfx.drawImage(ListPanel.bua0Image, x - 10, y + 8, 0);
    }

	/**
	 * Draws the equipment list: seven body slots first, then the carried items, with colour marks,
	 * sale prices and a durability frame per row.
	 */
	private void drawEquipmentList(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);
		graphics.setColor(0);

		for(int i = 0; i < this.itemCount; ++i)
		{
			int left = this.panelX;
			int iconY = this.panelY + i * this.rowHeight;
			int lineHeight = this.rowHeight - 1;
			int textX = this.panelX + 32;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.bold;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			InventoryItem item;

			// The first seven rows are gear slots, the rest come from the bag
			if(i < 7)
			{
				// Body rows beyond the bodyItems array are drawn empty.
				if(i > Player.bodyItems.length - 1)
				{
					item = null;
				}
				else
				{
					item = Player.bodyItems[i];
				}
			}
			else
			{
				item = Player.cItems[i - 7];
			}

			// Rows below the selected one move down to make room for its bubble
			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			// Colours: selected row, body slot rows, carried items marked equipped (also the
			// picked mark on the gem pages), and tradeable items while screen type 19 or 20 is
			// current.
			int color = 11657202;

			if(i == this.selectedIndex)
			{
				color = 24725;
			}
			else if(i < 7)
			{
				color = 14281983;
			}
			else if(Player.cItems[i - 7] != null)
			{
				if(Player.cItems[i - 7].equipped)
				{
					color = 16755251;
				}
				else if(MainCanvas.currentScreen != null && (MainCanvas.currentScreen.type == 19 || MainCanvas.currentScreen.type == 20) && Player.cItems[i - 7].tradeable)
				{
					color = 8967679;
				}
			}

			graphics.setColor(color);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			if(item != null && item.template != null)
			{
				int iconX = left + 16 - (item.count > 1 ? 5 : 0);
				int iconCenterY = iconY + lineHeight / 2;
				ImageCache.drawSprite(graphics, item.template.iconId, iconX, iconCenterY, 0, 3, true);

				// Items marked for sale get the blinking cursor and their price, with "n" after
				// priceN and "g" after priceG, each only when positive.
				if(item.forSale)
				{
					drawCursor(graphics, this.offsetX + this.viewWidth - 13, iconY + 2);
					if(i == this.selectedIndex)
					{
						Font.selected.drawString(graphics, (new StringBuffer()).append(item.priceN > 0 ? (new StringBuffer()).append(item.priceN).append("n").toString() : "").append(item.priceG > 0 ? (new StringBuffer()).append(item.priceG).append("g").toString() : "").toString(), this.offsetX + this.viewWidth - 24, rowY + 5, 1);
					}
					else
					{
						Font.normal.drawString(graphics, (new StringBuffer()).append(item.priceN > 0 ? (new StringBuffer()).append(item.priceN).append("n").toString() : "").append(item.priceG > 0 ? (new StringBuffer()).append(item.priceG).append("g").toString() : "").toString(), this.offsetX + this.viewWidth - 24, rowY + 5, 1);
					}
				}
			}

			if(item != null && item.template != null)
			{
				int icon_offset = 0;

				if(item.template.type == 5)
				{
					icon_offset = 7;
				}

				String str = (new StringBuffer()).append(item.template.name).append(item.upgradeLevel > 0 ? (new StringBuffer()).append(" +").append(item.upgradeLevel).toString() : "").toString();

				font.drawString(graphics, str, textX + 5 + icon_offset, rowY + 5, 0);

				if(item.count > 1)
				{
					Font.bold.drawBordered(graphics, (new StringBuffer()).append(item.count).toString(), left + 21, iconY + 10, 0, Font.normal);
				}

				// Durability sprite row, 0 (full) to 4 (worn out)
				int wear = 5 - item.quality / 20;

				if(wear == 5)
				{
					wear = 4;
				}

				graphics.drawRegion(wearImage, 0, wear * 15, 15, 15, 0, this.panelX + this.viewWidth + 3, rowY + fillHeight + 3, 40);
			}

			if(i == this.selectedIndex)
			{
				// The bubble is drawn for the selected row even when its slot is empty.
				paintItemDetail(graphics, rowY, item);
			}
		}
	}

	/**
	 * Draws the team list from dataList, one LandData per row, with one price on the right.
	 */
	private void drawTeamList(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);
		graphics.setColor(0);

		for(int i = 0; i < this.itemCount; ++i)
		{
			int lineHeight = this.rowHeight - 1;
			int priceX = this.panelX + 28;
			int rowY = this.panelY + i * this.rowHeight;
			int priceWidth = this.viewWidth - 28;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.bold;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				rowY += this.cursorHeight;
			}

			graphics.setColor(i == this.selectedIndex ? 24725 : 11657202);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			// dataList must hold at least itemCount entries.
			LandData entry = (LandData)this.dataList.elementAt(i);

			font.drawString(graphics, entry.label, this.panelX + 5, rowY + 5, 0);

			// Only one price is shown. If moneyPrice is set, goldPrice is not drawn.
			if(entry.moneyPrice > 0)
			{
				Font.small.drawString(graphics, (new StringBuffer()).append(entry.moneyPrice).toString(), priceX + priceWidth - 22, rowY + 7, 1);
				graphics.drawImage(coinIcon, priceX + priceWidth - 19, rowY + 5, 0);
			}
			else if(entry.goldPrice > 0)
			{
				Font.small.drawString(graphics, (new StringBuffer()).append(entry.goldPrice).toString(), priceX + priceWidth - 22, rowY + 7, 1);
				graphics.drawImage(crystalIcon, priceX + priceWidth - 19, rowY + 6, 0);
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(graphics, 2 + this.offsetX, detailY);
				// Restore the transform and clip changed by the detail panel
				graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
				graphics.translate(-this.scrollX, 0);
				graphics.translate(this.offsetX, this.offsetY);
				graphics.setClip(-1000, -1000, 2000, 2000);
				graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
				graphics.translate(0, -this.scrollY);
			}
		}
	}

	/** Mode 11: each mission's name over its progress (done/needed) and its reward. */
	private void drawMissionList(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);
		for(int i = 0; i < this.missionList.size(); ++i)
		{
			ItemData mission = (ItemData)this.missionList.elementAt(i);
			int rowY = this.panelY + i * this.rowHeight;
			graphics.setColor(i == this.selectedIndex ? 24725 : 11657202);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, this.rowHeight - 1);
			Font font = i == this.selectedIndex ? Font.selected : Font.normal;
			font.drawString(graphics, mission.name, this.panelX + 5, rowY + 1, 0);
			font.drawString(graphics, new StringBuffer().append(mission.progress).append("/").append(mission.count).toString(), this.panelX + 5, rowY + 12, 0);
			font.drawString(graphics, mission.reward, this.panelX + rowWidth - 5, rowY + 12, 1);
		}
	}

	/**
	 * Draws mail rows: row 0 is the chat entry with its icon and a fixed "10" next to crystalIcon,
	 * other rows show title and preview line.
	 */
	private void drawMailList(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);
		if(this.chatMessages.size() == 0)
		{
			return;
		}

		for(int i = 0; i < this.chatMessages.size(); ++i)
		{
			int left = this.panelX;
			int iconY = this.panelY + i * this.rowHeight;
			int lineHeight = this.rowHeight - 1;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.selected;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			graphics.setColor(i == this.selectedIndex ? 24725 : 11657202);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			if(this.chatMessages.size() > 0)
			{
				if(i == 0)
				{
					graphics.drawImage(levelIcon, left + 2, iconY + 2, 0);
					Font.bold.drawBordered(graphics, "10", this.panelX + rowWidth - 30, iconY + 5, 0, Font.normal);
					graphics.drawImage(crystalIcon, this.panelX + rowWidth - 21, iconY + 6, 0);
				}

				font.drawString(graphics, ((ShopItem)this.chatMessages.elementAt(i)).title, left + (i == 0 ? 30 : 5), rowY + (i == 0 ? 5 : 1), 0);

				// The preview line is hidden while the row's bubble is open, since the detail
				// panel shows the text.
				if(i != this.selectedIndex || !this.hasCards)
				{
					// chatLines must have at least as many entries as chatMessages.
					font.drawString(graphics, this.chatLines[i], left + (i == 0 ? 30 : 5), rowY + 11, 0);
				}
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(graphics, 2 + this.offsetX, detailY);
				graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
				graphics.translate(-this.scrollX, 0);
				graphics.translate(this.offsetX, this.offsetY);
				graphics.setClip(-1000, -1000, 2000, 2000);
				graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
				graphics.translate(0, -this.scrollY);
			}
		}
	}

	/**
	 * Loads the six images /item/0.png to /item/5.png. drawStatList indexes them by row, so
	 * it may only have six rows while these are loaded.
	 */
	public static void loadItemIcons()
	{
		iconImages = new Image[6];

		for(int i = 0; i < iconImages.length; ++i)
		{
			iconImages[i] = MainCanvas.loadImageFromBase((new StringBuffer()).append("/item/").append(i).append(".png").toString());
		}
	}

	/**
	 * Called when a page 7 panel has slid out, so the icons are reloaded by showStats next time.
	 */
	public static void unloadItemIcons()
	{
		iconImages = null;
	}

	/**
	 * Draws the six stats from statNames with their icons and current values; selecting a row
	 * opens the spend-point bubble.
	 */
	private void drawStatList(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);

		for(int i = 0; i < this.statNames.length; ++i)
		{
			int left = this.panelX;
			int iconY = this.panelY + i * this.rowHeight;
			int lineHeight = this.rowHeight - 1;
			int textX = this.panelX + 32;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;
			Font valueFont = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = valueFont = Font.selected;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			graphics.setColor(i == this.selectedIndex ? 24725 : 11657202);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			// Icons are optional, so the page still draws after unloadItemIcons.
			if(iconImages != null && iconImages[i] != null)
			{
				graphics.drawImage(iconImages[i], left + 15, iconY + 11, 3);
			}

			font.drawString(graphics, this.statNames[i], textX + 5, rowY + 5, 0);
			// shownStats and statSteps must be as long as statNames. A bonus is shown only when
			// it is positive, for example "120 (+5)".
			valueFont.drawString(graphics, (new StringBuffer()).append(this.shownStats[i]).append(this.statSteps[i] > 0 ? (new StringBuffer()).append(" (+").append(this.statSteps[i]).append(")").toString() : "").toString(), this.panelWidth - 5, rowY + 5, 1);

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(graphics, 2 + this.offsetX, detailY);
				graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
				graphics.translate(-this.scrollX, 0);
				graphics.translate(this.offsetX, this.offsetY);
				graphics.setClip(-1000, -1000, 2000, 2000);
				graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
				graphics.translate(0, -this.scrollY);
			}
		}
	}

	/**
	 * Draws the room list from entryList: header entries show only their label, playable entries
	 * show icon, description, label and bet.
	 */
	private void drawRoomList(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);

		for(int i = 0; i < this.entryList.size(); ++i)
		{
			StatBlock statBlock = (StatBlock)this.entryList.elementAt(i);
			int left = this.panelX;
			int iconY = this.panelY + i * this.rowHeight;
			int lineHeight = this.rowHeight - 1;
			int textX = this.panelX + 32;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.selected;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			// A header entry (room -1) never gets the selection colour, even when it is selected.
			graphics.setColor(i == this.selectedIndex && statBlock.room != -1 ? 24725 : 11657202);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			// An entry with room -1 (other than the first) is a section header
			if(statBlock.room == -1 && i != 0)
			{
				Font.name.drawString(graphics, statBlock.label, this.panelX + 5, rowY + 5, 0);
			}
			else
			{
				int frameIndex;
				try
				{
					// The icon strip is read bottom-up: frameIndex is the number of 14-pixel
					// frames in the image minus rarity, and the drawn frame starts one frame
					// above that. With a 70-pixel image and rarity 1, frames = 5, frameIndex =
					// 4, source y = 42.
					frameIndex = ScaledGraphics.getScaledHeight(ListPanel.iconImage) / 14;
					frameIndex -= statBlock.group;
					graphics.drawRegion(ListPanel.iconImage, 0, 14 * (frameIndex - 1), 12, 14, 0, left + 10, iconY + 11, 3);
				}
				catch(Exception ex)
				{
					// If the computed region fails, the catch draws the frame at the top of the
					// strip.
					graphics.drawRegion(ListPanel.iconImage, 0, 0 * statBlock.group, 12, 14, 0, left + 10, iconY + 11, 3);
				}

				Font.small.drawString(graphics, statBlock.description, left + 21, rowY + 5, 0);
				font.drawString(graphics, statBlock.label, textX + 8, rowY + 5, 0);

				if(statBlock.room != -1)
				{
					// The bet is right-aligned for entries that have a room.
					Font.bold.drawBordered(graphics, (new StringBuffer()).append(statBlock.bet).toString(), this.panelX + this.viewWidth - 5, rowY + 5, 1, Font.normal);
				}
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(graphics, 2 + this.offsetX, detailY);
				graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
				graphics.translate(-this.scrollX, 0);
				graphics.translate(this.offsetX, this.offsetY);
				graphics.setClip(-1000, -1000, 2000, 2000);
				graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
				graphics.translate(0, -this.scrollY);
			}
		}
	}

	/**
	 * Draws the ranking for the current tab from Player.topPlayers[subTab]; the row count comes
	 * from that array, not itemCount.
	 */
	private void drawPlayerList(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);

		for(int i = 0; i < Player.topPlayers[this.subTab].length; ++i)
		{
			Player player = Player.topPlayers[this.subTab][i];

			int left = this.panelX;
			int iconY = this.panelY + i * this.rowHeight;
			int lineHeight = this.rowHeight - 1;
			int textX = this.panelX + 32;
			int rowY = this.panelY + i * this.rowHeight;
			int textWidth = this.viewWidth - 32;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.selected;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			int color;

			if(i == this.selectedIndex)
			{
				color = 24725;
			}
			else if(player.id == Player.localPlayer.id)
			{
				color = 5373951;
			}
			else if(i < 3)
			{
				color = 16759377;
			}
			else
			{
				color = 11657202;
			}

			graphics.setColor(color);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			// The selected row with its bubble open shows the large avatar, placed lower in the
			// taller row.
			if(i != this.selectedIndex || !this.hasCards)
			{
				player.paintAvatar(graphics, left + 15, iconY + 11);
			}
			else
			{
				player.animFrame = 0;
				player.paintAvatarLarge(graphics, left + 15, iconY + 35);
			}

			Font nameFont = i != this.selectedIndex ? Font.name : Font.countFont;
			nameFont.drawString(graphics, (new StringBuffer()).append(player.rankId).append(". ").append(player.name).toString(), textX + 15, rowY + 1, 0);

			int scoreOffset = 25;

			// A clan badge takes space on the right, so the title moves further left.
			if(player.clan != null && player.clan.iconId != 0)
			{
				scoreOffset = 40;
			}

			font.drawString(graphics, player.title, textX + textWidth - scoreOffset, rowY + 12, 1);
			font.drawString(graphics, player.getLevelText(), textX + 5, rowY + 12, 0);

			// Status 0 uses the top frame, 1 the bottom frame and 2 the middle one.
			if(player.onlineStatus == 0)
			{
				graphics.drawRegion(statImage, 0, 0, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			if(player.onlineStatus == 1)
			{
				graphics.drawRegion(statImage, 0, 14, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			if(player.onlineStatus == 2)
			{
				graphics.drawRegion(statImage, 0, 7, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			ImageCache.drawSprite(graphics, player.iconId, this.viewWidth - 10, rowY + lineHeight / 2, 0, 3, true);

			if(player.clan != null && player.clan.iconId != 0)
			{
				player.paintBadge(graphics, this.viewWidth - 28, rowY + lineHeight / 2);
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(graphics, 2 + this.offsetX, detailY);
				graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
				graphics.translate(-this.scrollX, 0);
				graphics.translate(this.offsetX, this.offsetY);
				graphics.setClip(-1000, -1000, 2000, 2000);
				graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
				graphics.translate(0, -this.scrollY);
			}
		}
	}

	/**
	 * Draws friends from friendList, or a two-line hint when there are none; itemCount must not
	 * exceed the list size.
	 */
	private void drawFriendList(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);

		if(this.friendList.size() == 0)
		{
			Font.normal.drawString(graphics, "Bạn có thể kết bạn bằng cách chọn", this.panelX + this.viewWidth / 2, this.panelY + this.viewHeight / 2 - 10, 2);
			Font.normal.drawString(graphics, "menu Kết bạn trong phòng chờ", this.panelX + this.viewWidth / 2, this.panelY + this.viewHeight / 2 + 10, 2);
			return;
		}

		for(int i = 0; i < this.itemCount; ++i)
		{
			Player player = (Player)this.friendList.elementAt(i);

			int left = this.panelX;
			int iconY = this.panelY + i * this.rowHeight;
			int lineHeight = this.rowHeight - 1;
			int textX = this.panelX + 32;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.selected;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			graphics.setColor(i == this.selectedIndex ? 24725 : 11657202);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			if(i != this.selectedIndex || !this.hasCards)
			{
				player.paintAvatar(graphics, left + 15, iconY + 11);
			}
			else
			{
				player.animFrame = 0;
				player.paintAvatarLarge(graphics, left + 15, iconY + 35);
			}

			Font nameFont = i != this.selectedIndex ? Font.name : Font.countFont;
			nameFont.drawString(graphics, player.name, textX + 15, rowY + 1, 0);
			font.drawString(graphics, player.getLevelText(), textX + 5, rowY + 12, 0);

			if(player.onlineStatus == 0)
			{
				graphics.drawRegion(statImage, 0, 0, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			if(player.onlineStatus == 1)
			{
				graphics.drawRegion(statImage, 0, 14, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			if(player.onlineStatus == 2)
			{
				graphics.drawRegion(statImage, 0, 7, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			ImageCache.drawSprite(graphics, player.iconId, this.viewWidth - 10, rowY + lineHeight / 2, 0, 3, true);

			if(player.clan != null && player.clan.iconId != 0)
			{
				player.paintBadge(graphics, this.viewWidth - 28, rowY + lineHeight / 2);
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(graphics, 2 + this.offsetX, detailY);
				graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
				graphics.translate(-this.scrollX, 0);
				graphics.translate(this.offsetX, this.offsetY);
				graphics.setClip(-1000, -1000, 2000, 2000);
				graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
				graphics.translate(0, -this.scrollY);
			}
		}
	}

	/**
	 * Draws chest items from Player.boxItems, which must hold at least itemCount slots.
	 */
	private void drawChestItems(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);
		graphics.setColor(0);

		for(int i = 0; i < this.itemCount; ++i)
		{
			int left = this.panelX;
			int iconY = this.panelY + i * this.rowHeight;
			int lineHeight = this.rowHeight - 1;
			int textX = this.panelX + 32;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.selected;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			graphics.setColor(i == this.selectedIndex ? 24725 : 11657202);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			if(Player.boxItems[i] != null)
			{
				ImageCache.drawSprite(graphics, Player.boxItems[i].template.iconId, left + 16 - (Player.boxItems[i].count > 1 ? 5 : 0), iconY + lineHeight / 2, 0, 3, true);

				int icon_offset = Player.boxItems[i].template.type != 5 ? 0 : 7;

				font.drawString(graphics, (new StringBuffer()).append(Player.boxItems[i].template.name).append(Player.boxItems[i].upgradeLevel > 0 ? (new StringBuffer()).append(" +").append(Player.boxItems[i].upgradeLevel).toString() : "").toString(), textX + 5 + icon_offset, rowY + 5, 0);//Item name and level

				if(Player.boxItems[i].count > 1)
				{
					// Stack counts are right-aligned at 25 pixels from the row's left.
					Font.bold.drawBordered(graphics, (new StringBuffer()).append(Player.boxItems[i].count).toString(), left + 25, iconY + 10, 1, Font.normal);
				}
			}

			if(i == this.selectedIndex)
			{
				paintItemDetail(graphics, rowY, Player.boxItems[i]);
			}
		}
	}

	/**
	 * Draws the page 16 tab 1 rows as centred labels.
	 */
	private void drawMenuLabels(ScaledGraphics graphics)
	{
		graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
		graphics.translate(0, -this.scrollY);
		graphics.setColor(0);

		// An empty label table draws nothing. Otherwise itemCount must not exceed
		// SUBMENU_LABELS.length.
		if(SUBMENU_LABELS.length == 0)
		{
			return;
		}

		for(int i = 0; i < this.itemCount; ++i)
		{
			int lineHeight = this.rowHeight - 1;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.selected;
				graphics.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				rowY += this.cursorHeight;
			}

			graphics.setColor(i == this.selectedIndex ? 24725 : 11657202);
			graphics.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);
			font.drawString(graphics, SUBMENU_LABELS[i], this.panelX + (this.viewWidth >> 1), rowY + 5, 2);

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(graphics, 2 + this.offsetX, detailY);
				graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
				graphics.translate(-this.scrollX, 0);
				graphics.translate(this.offsetX, this.offsetY);
				graphics.setClip(-1000, -1000, 2000, 2000);
				graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
				graphics.translate(0, -this.scrollY);
			}
		}
	}


    /**
     * Draws the bag from Player.bag; an empty bag array shows a single message and no rows.
     */
    private void paintBag(final ScaledGraphics graphics) {
        graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        if (Player.bag.length == 0) {
            Font.normal.drawString(graphics, "Balô bị hỏng", this.panelX + 5, this.panelY + 5, 0);
            return;
        }
        // Rows are drawn from itemCount, not from the array length, so itemCount must not exceed
        // Player.bag.length or the loop throws.
        for (int row = 0; row < this.itemCount; ++row) {
            final int left = this.panelX;
            final int iconTop = this.panelY + row * this.rowHeight;
            final int lineHeight = this.rowHeight - 1;
            final int textX = this.panelX + 32;
            final int rowTop = this.panelY + row * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            Font font = Font.normal;
            if (row == this.selectedIndex) {
                fillHeight = this.bubbleHeight;
                font = Font.bold;
                graphics.setClip(2 + this.offsetX, rowTop, this.viewWidth, lineHeight + this.cursorHeight);
            }
            int iconY = iconTop;
            int rowY = rowTop;
            if (row > this.selectedIndex) {
                iconY = iconTop + this.cursorHeight;
                rowY = rowTop + this.cursorHeight;
            }
            graphics.setColor((row == this.selectedIndex) ? 24725 : 11657202);
            graphics.fillRect(2 + this.offsetX, rowY, ListPanel.rowWidth, fillHeight);
            if (Player.bag[row] != null) {
                ImageCache.drawSprite(graphics, Player.bag[row].template.iconId, left + 16, iconY + lineHeight / 2, 0, 3, true);
                final int nameShift = (Player.bag[row].template.type == 5) ? 7 : 0;
                font.drawString(graphics, new StringBuffer().append(Player.bag[row].template.name).append((Player.bag[row].upgradeLevel > 0) ? new StringBuffer().append(" +").append(Player.bag[row].upgradeLevel).toString() : "").toString(), textX + 5 + nameShift, rowY + 5, 0);
                if (Player.bag[row].count > 1) {
                    Font.small.drawString(graphics, new StringBuffer().append(Player.bag[row].count).toString(), left + 25, iconY + 10, 1);
                }
            }
            if (row == this.selectedIndex) {
                // The unshifted row top is passed, which is the selected row's own top.
                this.paintItemDetail(graphics, rowTop, Player.bag[row]);
            }
        }
    }

    /**
     * Same layout as paintBag but over Player.boxItems, with no empty-array message and
     * no quantity badge; itemCount must not exceed that array's length.
     */
    private void paintStorageList(final ScaledGraphics graphics) {
        graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        for (int row = 0; row < this.itemCount; ++row) {
            final int left = this.panelX;
            final int iconTop = this.panelY + row * this.rowHeight;
            final int lineHeight = this.rowHeight - 1;
            final int textX = this.panelX + 32;
            final int rowTop = this.panelY + row * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            Font font = Font.normal;
            if (row == this.selectedIndex) {
                fillHeight = this.bubbleHeight;
                font = Font.bold;
                graphics.setClip(2 + this.offsetX, rowTop, this.viewWidth, lineHeight + this.cursorHeight);
            }
            int iconY = iconTop;
            int rowY = rowTop;
            if (row > this.selectedIndex) {
                iconY = iconTop + this.cursorHeight;
                rowY = rowTop + this.cursorHeight;
            }
            graphics.setColor((row == this.selectedIndex) ? 24725 : 11657202);
            graphics.fillRect(2 + this.offsetX, rowY, ListPanel.rowWidth, fillHeight);
            if (Player.boxItems[row] != null) {
                ImageCache.drawSprite(graphics, Player.boxItems[row].template.iconId, left + 16, iconY + lineHeight / 2, 0, 3, true);
                final int nameShift = (Player.boxItems[row].template.type == 5) ? 7 : 0;
                font.drawString(graphics, new StringBuffer().append(Player.boxItems[row].template.name).append((Player.boxItems[row].upgradeLevel > 0) ? new StringBuffer().append(" +").append(Player.boxItems[row].upgradeLevel).toString() : "").toString(), textX + 5 + nameShift, rowY + 5, 0);
            }
            if (row == this.selectedIndex) {
                this.paintItemDetail(graphics, rowTop, Player.boxItems[row]);
            }
        }
    }

    // Draws the gem slots and detail panel of the selected row, then restores the list's transform and clip.
    private void paintItemDetail(final ScaledGraphics graphics, final int rowY, final InventoryItem itemSlot) {
        // Gem icons for the selected item are drawn 14 pixels apart from offsetX + 45 while its
        // bubble is open; sockets beyond the gems held show socketImage.
        int gemX = this.offsetX + 45;
        if (this.hasCards && itemSlot != null && itemSlot.socketCount > 0) {
            for (int i = 0; i < itemSlot.socketCount; ++i) {
                if (i < itemSlot.gems.size()) {
                    // Each gem entry's text form is parsed as a sprite id, so entries must print
                    // as whole numbers.
                    ImageCache.drawSprite(graphics, Integer.parseInt(itemSlot.gems.elementAt(i).toString()), gemX, rowY + 18, 0, 0, true);
                } else {
                    graphics.drawImage(ListPanel.socketImage, gemX, rowY + 18, 0);
                }
                gemX += 14;
            }
        }
        this.drawDetailPanel(graphics, 2 + this.offsetX, rowY + this.rowHeight - 1);
        graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
        graphics.translate(-this.scrollX, 0);
        graphics.translate(this.offsetX, this.offsetY);
        graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.viewHeight);
        graphics.translate(0, -this.scrollY);
    }

    /**
     * Three rectangles, each inset one pixel from the last, give a two-pixel border around the
     * inner fill.
     */
    private static void drawFrame(final int x, final int y, final int width, final int height, final ScaledGraphics graphics) {
        graphics.setColor(16498);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(29357);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(7852020);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Draws the clan tab 0 header: a no-clan text, the member view's clan stats, the clan name
     * over its slogan, or the selected chat message.
     */
    private void paintClanInfo(final ScaledGraphics graphics) {
        if (this.subTab == 0) {
            if (Player.localPlayer.clan == null) {
                Font.bold.drawString(graphics, Strings.noInfoText(), this.viewWidth / 2, 36, 2);
                return;
            }
            // The messages view shows a chat message instead of clan info; indices 0 and 1 are not
            // messages, so index 2 maps to message 0.
            if (!this.showingMessages) {
                // The members view shows name, level, points and count/rank; otherwise the
                // name is centred above the scrolling description.
                if (this.showingMembers) {
                    final Hero clan = Player.localPlayer.clan;
                    Font.bold.drawString(graphics, clan.name, 5, 32, 0);
                    Font.small.drawString(graphics, new StringBuffer().append(Strings.levelLabel()).append(" ").append(clan.level).toString(), this.panelWidth - 5, 32, 1);
                    Font.small.drawString(graphics, new StringBuffer().append(Strings.pointsLabel()).append(": ").append(clan.score).toString(), 5, 44, 0);
                    Font.small.drawString(graphics, new StringBuffer().append(clan.count).append("/").append(clan.maxMembers).toString(), this.panelWidth - 5, 44, 1);
                    return;
                }
                final Hero clan;
                if ((clan = Player.localPlayer.clan) != null) {
                    Font.bold.drawString(graphics, clan.name, this.panelWidth / 2, 32, 2);
                    ScrollingText.drawScrollingText(graphics, clan.slogan, 0, 44, this.viewWidth - 5, this.rowHeight, Font.small);
                }
            } else if (this.selectedIndex >= 2 && this.selectedIndex <= this.itemCount - 1) {
                ((ChatMessage) ChatMessage.messages.elementAt(this.selectedIndex - 2)).draw(graphics, 5, 32, true);
            }
        }
    }

    /**
     * Fills the title strip between y 30 and 58 and writes the page's prompt into it.
     */
    private void paintTitle(final ScaledGraphics graphics) {
        graphics.setColor(40416);
        // The strip spans y 30 to 58, the space between the tab strip and the list.
        graphics.fillRect(this.offsetX + 1, 30, this.panelWidth - 2, 28);
        switch (this.pageType) {
            case 0:
            case 1: {
                // Sub-tabs within Player.shopItems show the item prompt, with a page suffix only
                // when the tab has more than one page; later sub-tabs show the equipment title.
                if (this.subTab <= Player.shopItems.length - 1) {
                    String append = "Chọn một vật phẩm";
                    if (this.pageCounts[this.subTab] > 1) {
                        // currentPages is zero-based, so page index 1 of 3 reads "(Trang 2/3)".
                        append = new StringBuffer().append(append).append(" (Trang ").append(this.currentPages[this.subTab] + 1).append("/").append(this.pageCounts[this.subTab]).append(")").toString();
                    }
                    Font.small.drawString(graphics, append, this.offsetX + (this.panelWidth >> 1), 38, 2);
                    return;
                }
                Font.small.drawString(graphics, "Trang bị", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 2:
            case 4:
            case 5: {
                Font.small.drawString(graphics, "Chọn một vật phẩm", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 6: {
                return;
            }
            case 7: {
                Font.small.drawString(graphics, "Chọn tiềm năng", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 8: {
                Font.small.drawString(graphics, "Chọn phòng để chơi", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 9: {
                if (this.friendList.size() == 0) {
                    Font.small.drawString(graphics, "Chưa có bạn bè", this.offsetX + (this.panelWidth >> 1), 38, 2);
                    return;
                }
                Font.small.drawString(graphics, "Chọn người chơi", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 10: {
                Font.small.drawString(graphics, "Chọn người chơi", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 11: {
                Font.small.drawString(graphics, "Chọn nhiệm vụ", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 12: {
                Font.small.drawString(graphics, "Chọn đội", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 13: {
                Font.small.drawString(graphics, "Chọn thành viên", this.panelWidth >> 1, 38, 2);
                return;
            }
            case 14: {
                Font.small.drawString(graphics, "Chọn mệnh giá", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 16: {
                if (this.subTab == 0) {
                    Font.small.drawString(graphics, "Chọn một vật phẩm", this.offsetX + (this.panelWidth >> 1), 38, 2);
                    return;
                }
                break;
            }
            case 17: {
                Font.small.drawString(graphics, "Chọn map", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 18: {
                Font.small.drawString(graphics, "Bảng xếp hạng", this.offsetX + (this.panelWidth >> 1), 38, 2);
                break;
            }
            // Mode 21 dispatches on subTab to the clan info, chosen clan, shop or helper header painters.
            case 21: {
                if (this.subTab == 0) {
                    this.paintClanInfo(graphics);
                }
                if (this.subTab == 1) {
                    this.paintChosenClan(graphics);
                }
                if (this.subTab == 2) {
                    this.paintShopHeader(graphics);
                }
                if (this.subTab == 3) {
                    this.paintHelperHeader(graphics);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    private void paintHelperHeader(final ScaledGraphics graphics) {
        if (this.helperItems == null) {
            Font.bold.drawString(graphics, "Vật phẩm hỗ trợ đội", 5, 32, 0);
            Font.small.drawString(graphics, "Vui lòng mua tại cửa hàng", 5, 44, 0);
            return;
        }
        Font.bold.drawString(graphics, "Vật phẩm hỗ trợ đang dùng", this.panelWidth / 2, 35, 2);
    }

    private void paintShopHeader(final ScaledGraphics graphics) {
        // This assumes Player.localPlayer.clan is non-null; only paintClanInfo checks for a missing
        // clan.
        Font.bold.drawString(graphics, Player.localPlayer.clan.name, 5, 32, 0);
        Font.small.drawString(graphics, new StringBuffer().append(Strings.levelLabel()).append(": ").append(Player.localPlayer.clan.level).toString(), 5, 44, 0);
        // curPage is zero-based and shown plus one; maxPage is shown as the page total.
        Font.small.drawString(graphics, new StringBuffer().append(Strings.pageLabel()).append(" ").append(this.curPage + 1).append("/").append(this.maxPage).toString(), this.panelWidth - 5, 44, 1);
    }

    private void paintChosenClan(final ScaledGraphics graphics) {
        if (!this.inDetail) {
            Font.bold.drawString(graphics, Strings.noSelectionText(), this.panelWidth / 2, 37, 2);
            return;
        }
        // Reached only in detail view, where chosenClan must have been set.
        final Hero chosenClan = this.chosenClan;
        Font.bold.drawString(graphics, chosenClan.name, 5, 32, 0);
        Font.small.drawString(graphics, new StringBuffer().append(Strings.pointsLabel()).append(": ").append(chosenClan.score).toString(), 5, 44, 0);
        Font.small.drawString(graphics, new StringBuffer().append(chosenClan.count).append("/").append(chosenClan.maxMembers).toString(), this.panelWidth - 5, 44, 1);
    }

    /**
     * Fills the tab strip from y 0 to 30 and draws either the page's tabs or a single heading.
     */
    private void paintTabs(final ScaledGraphics graphics) {
        graphics.setColor(14434);
        graphics.fillRect(this.offsetX + 1, 0, this.panelWidth - 2, 30);
        switch (this.pageType) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21: {
                int tabX = this.cellGap;
                for (int i = 0; i < this.labels.length; ++i) {
                    graphics.setColor((i == this.subTab) ? 6805896 : 16773296);
                    // The selected tab blinks with the frame counter.
                    if (i == this.subTab && MainCanvas.frameCounter % 8 > 1) {
                        // Wide tab images are used for more than four tabs, matching the narrower
                        // 35-pixel cellSpan.
                        if (this.labels.length > 4) {
                            graphics.drawImage(ListPanel.tabShops1Image, tabX, 2, 0);
                        } else {
                            graphics.drawImage(ListPanel.tabImage, tabX, 2, 0);
                        }
                    } else if (this.labels.length > 4) {
                        graphics.drawImage(ListPanel.tabShops0Image, tabX, 2, 0);
                    } else {
                        graphics.drawImage(ListPanel.bgImage, tabX, 2, 0);
                    }
                    if (i == this.subTab) {
                    }
                    final Font font = Font.bold;
                    if (!this.labels[i][1].equals("")) {
                        font.drawString(graphics, this.labels[i][0], tabX + this.cellSpan / 2, 4, 2);
                        font.drawString(graphics, this.labels[i][1], tabX + this.cellSpan / 2, 15, 2);
                    } else {
                        font.drawString(graphics, this.labels[i][0], tabX + this.cellSpan / 2, 10, 2);
                    }
                    tabX = tabX + this.cellGap + this.cellSpan;
                }
                return;
            }
            case 4: {
                Font.bold.drawString(graphics, "Hành trang", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 6: {
                Font.bold.drawString(graphics, Strings.mailboxTitle(), this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 7: {
                Font.bold.drawString(graphics, new StringBuffer().append("Tiềm năng: ").append(this.statPoints).append(" điểm").toString(), this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 8: {
                Font.bold.drawString(graphics, "Danh sách phòng", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 9: {
                Font.bold.drawString(graphics, "Bạn bè", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 10: {
                Font.bold.drawString(graphics, "Bảng xếp hạng", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 11: {
                Font.bold.drawString(graphics, "Nhiệm vụ", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 13: {
                return;
            }
            case 14: {
                Font.bold.drawString(graphics, "Nạp tiền", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 15: {
                Font.bold.drawString(graphics, "Biệt đội", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                break;
            }
            case 17: {
                Font.bold.drawString(graphics, "Chọn map", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            default:
                break;
        }
    }

    // Draws a rounded box: plain fill with corner pieces, or a tiled 10px frame when framed is set.
    public static void drawPanelBox(final ScaledGraphics graphics, final int x, final int y, final int width, final int height, final int color, final boolean framed) {
        if (!framed) {
            graphics.setColor(0);
            // Two black rectangles form the outline, the fill is inset by one pixel, and the
            // cornerImage piece is drawn at each corner with a different transform.
            graphics.fillRect(x + 6, y, width - 14 + 1, height);
            graphics.fillRect(x, y + 6, width, height - 12 + 1);
            graphics.setColor(color);
            graphics.fillRect(x + 6, y + 1, width - 12, height - 2);
            graphics.fillRect(x + 1, y + 6, width - 2, height - 12);
            graphics.drawRegion(ListPanel.cornerImage, 0, 0, 7, 6, 0, x, y, 0);
            graphics.drawRegion(ListPanel.cornerImage, 0, 0, 7, 6, 2, x + width - 7, y, 0);
            graphics.drawRegion(ListPanel.cornerImage, 0, 0, 7, 6, 6, x, y + height - 7, 0);
            graphics.drawRegion(ListPanel.cornerImage, 0, 0, 7, 6, 3, x + width - 7, y + height - 6, 0);
        } else {
            // In framed mode a color of 1 selects the highlighted frame image and fill colour; any
            // other value gives the normal frame.
            final Image frame = (color == 1) ? ListPanel.frameImageSelected : ListPanel.frameImage;
            graphics.drawRegion(frame, 0, 0, 10, 10, 0, x, y, 0);
            graphics.drawRegion(frame, 0, 20, 10, 10, 0, x + width - 10, y, 0);
            graphics.drawRegion(frame, 0, 50, 10, 10, 0, x, y + height - 10, 0);
            graphics.drawRegion(frame, 0, 70, 10, 10, 0, x + width - 10, y + height - 10, 0);
            // Tile counts round up; for example a width of 45 leaves 25 pixels between the
            // corners, giving 3 tiles.
            final int tilesAcross = ((width - 20) % 10 == 0) ? ((width - 20) / 10) : ((width - 20) / 10 + 1);
            final int tilesDown = ((height - 20) % 10 == 0) ? ((height - 20) / 10) : ((height - 20) / 10 + 1);
            for (int i = 0; i < tilesAcross; ++i) {
                graphics.drawRegion(frame, 0, 10, 10, 10, 0, x + 10 + i * 10, y, 0);
            }
            for (int j = 0; j < tilesDown; ++j) {
                graphics.drawRegion(frame, 0, 30, 10, 10, 0, x, y + 10 + j * 10, 0);
            }
            for (int k = 0; k < tilesAcross; ++k) {
                graphics.drawRegion(frame, 0, 60, 10, 10, 0, x + 10 + k * 10, y + height - 10, 0);
            }
            for (int l = 0; l < tilesDown; ++l) {
                graphics.drawRegion(frame, 0, 40, 10, 10, 0, x + width - 10, y + 10 + l * 10, 0);
            }
            graphics.setColor((color == 1) ? 15366185 : 15512379);
            graphics.fillRect(x + 10, y + 10, width - 20, height - 20);
        }
    }

    /**
     * Fills the bottom 20 pixels and shows the player's two balances with their icons.
     */
    private void paintFooter(final ScaledGraphics graphics) {
        graphics.setColor(218230);
        graphics.fillRect(this.offsetX + 1, this.panelHeight - 20, this.panelWidth - 2, 19);
        graphics.drawImage(ListPanel.coinIcon, this.offsetX + 21, this.panelHeight - 10, 3);
        graphics.drawImage(ListPanel.crystalIcon, this.offsetX + 110, this.panelHeight - 11, 3);
        Font.small.drawString(graphics, MyMidlet.player.moneyText, this.offsetX + 34, this.panelHeight - Font.small.height / 2 - 10, 0);
        Font.small.drawString(graphics, MyMidlet.player.goldText, this.offsetX + 123, this.panelHeight - Font.small.height / 2 - 10, 0);
    }

    /**
     * Replaces the last line of statusPanel with "progress/max"; statusPanel must already be set.
     */
    public final void setStatus(final int progress, final int maxProgress) {
        this.statusPanel.lines[this.statusPanel.lines.length - 1] = new StringBuffer().append(Strings.progressLabel()).append(" ").append(progress).append("/").append(maxProgress).toString();
    }

    /**
     * Marks the panel for sliding out; on clan tab 1 in member view it instead returns to the
     * ranking and keeps the panel open.
     */
    public final void close() {
        if (MainCanvas.currentScreen instanceof ServerType) {
            // A ServerType screen is told its panel is no longer open.
            MainCanvas.serverType.panelOpen = false;
        }
        // The second panel is dropped only when this panel is it, so closing the main panel
        // leaves the second one alone.
        if (this == MainCanvas.secondPanel) {
            MainCanvas.secondPanel = null;
        }
        MainCanvas.clearPointer();
        // Ends any drag so input after the close is not taken as a continued gesture.
        this.pressY = (this.holdTicks = 0);
        this.dragging = false;
        if (this.pageType == 21 && this.subTab == 1 && this.inDetail) {
            this.inDetail = false;
            this.showTopClans();
            this.scrollY = (this.scrollOffset = 0);
            this.selectedIndex = (MainCanvas.hasPointerEvents ? -1 : 0);
            return;
        }
        this.hasColumns = false;
        // updateScrolling picks this up on its next call and starts the slide out.
        this.closing = true;
    }

    /**
     * Per-call animation: eases the bubble, counts down the cooldown, runs scrolling, then runs a
     * pending fire and scrolls the opened bubble into view.
     */
    public final void animate() {
        if (selectedIndex == -1) {

            targetCursorHeight = 0;
            cursorHeight = 0;

        } else if (hasCards && cursorHeight != targetCursorHeight) {

            // ease the cursor towards its target in 1/16 steps, keeping the remainder
            cursorStep = targetCursorHeight - cursorHeight << 2;
            cursorCarry += cursorStep;
            // A worked step: with a target 10 pixels away, cursorStep is 40. If cursorCarry was 0
            // it becomes 40, the cursor grows by 2 and 8 is carried into the next frame. Each
            // frame covers about a quarter of the remaining gap.
            cursorHeight += cursorCarry >> 4;
            cursorCarry &= 0xf;

        }
        if (MainCanvas.hasPointerEvents && cooldown > 0) {
            cooldown--;
        }
        // Scrolling and sliding continue even while a message box or dialog blocks the rest.
        updateScrolling();
        if (MessageBox2.visible) {
            return;
        }
        if (activeDialog != null && activeDialog.scrolling) {
            activeDialog.updateState();
            return;
        }
        // the selection fires once the countdown reaches zero
        if (fireCountdown > 0) {
            fireCountdown--;
            if (fireCountdown == 0) {
                // The fired row becomes the tab's remembered starting row.
                tabSelection[subTab] = selectedIndex;
                switch (pageType) {
                    case 0:
                    case 1:
                        if (subTab == Player.shopItems.length) {
                            fireEquipOptions();
                        } else {
                            fireShopOptions();
                        }
                        break;
                    case 2:
                        if (subTab == 0) {
                            fireChestOptions();
                        } else if (subTab == 1) {
                            fireBagOptions();
                        }
                        break;
                    case 4:
                        fireEquipOptions();
                        break;
                    case 5:
                        if (subTab == 0) {
                            fireChestOptions();
                        } else if (subTab == 1) {
                            fireBagOptions();
                        } else {
                            fireEquipOptions();
                        }
                        break;
                    case 6:
                        fireMailOptions();
                        break;
                    case 7:
                        fireStatOptions();
                        break;
                    case 8:
                        fireRoomEntry();
                        break;
                    case 9:
                        fireFriendOptions();
                        break;
                    case 10:
                        fireTopPlayerOptions();
                        break;
                    case 14:
                        fireMoneyOptions();
                        break;
                    case 15:
                        fireTeamGroupOptions();
                        break;
                    case 16:
                        if (subTab == 0) {
                            fireBagOptions();
                        } else {
                            fireExitOptions();
                        }
                        break;
                    case 17:
                        fireMapOptions();
                        break;
                    case 18:
                        fireRankingOptions();
                        break;
                    case 19:
                        if (subTab == 0) {
                            fireInlayOptions();
                        }
                        if (subTab == 1) {
                            fireCombineOptions();
                        }
                        break;
                    case 20:
                        if (subTab == 0) {
                            fireInlayOptions();
                        }
                        if (subTab == 1) {
                            fireCombineOptions();
                        }
                        if (subTab == 2) {
                            fireEquipOptions();
                        }
                        break;
                    case 21:
                        if (subTab == 0) {
                            fireClanOptions();
                        }
                        if (subTab == 1) {
                            fireTopClan();
                        }
                        if (subTab == 2) {
                            fireClanShopItem();
                        }
                        if (subTab == 3) {
                            fireHelperItem();
                        }
                        break;
                    default:
                        break;
                }
                // keep the selected row inside the visible area
                if (selectedIndex != -1 && hasCards) {
                    // A worked example: row 3 with rowHeight 20 and bubbleHeight 50 ends at 110.
                    // With scrollY 0 and viewHeight 80, scrollOffset becomes 30, so the
                    // bubble's bottom meets the bottom of the view.
                    if (selectedIndex * rowHeight + bubbleHeight > scrollY + viewHeight) {
                        scrollOffset = scrollY + (selectedIndex * rowHeight + bubbleHeight - scrollY - viewHeight);
                    }

                    if (selectedIndex * rowHeight < scrollY) {
                        // When the row's top is above the view, the target scroll moves up to the
                        // row's top.
                        scrollOffset = scrollY + (selectedIndex * rowHeight - scrollY);
                    }
                }
            }
        }
    }

    /**
     * Opens the bubble for a helper item with only a close button.
     */
    private void fireHelperItem() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        // Each fire method creates a new menu, so the buttons of the previous row are dropped.
        actionMenu = new FriendList("cmd do fire shop");
        selectedItem = helperItems[selectedIndex];
        if (selectedItem != null) {
            actionMenu.addElement(new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_MENU, selectedItem));
            showItemDetail(selectedItem);
        }
    }

    /**
     * Offers one buy button per price the clan item has: coin buys send currency 0, gem buys
     * currency 1, one item each.
     */
    private void fireClanShopItem() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        actionMenu = new FriendList("cmd do fire shop");
        // This reads from clanShopItems, while fireHelperItem reads from helperItems with the same
        // index.
        selectedItem = clanShopItems[selectedIndex];
        if (selectedItem != null) {
            if (selectedItem.goldPrice > 0) {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.byXuText()).toString(), this, ACTION_BUY_CLAN_ITEM_COIN, selectedItem));
            }
            if (selectedItem.coinPrice > 0) {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.byGemText()).toString(), this, ACTION_BUY_CLAN_ITEM_GEM, selectedItem));
            }
            showItemDetail(selectedItem);
        }
    }

    /**
     * In ranking view offers details and close for the chosen clan; in member view shows the
     * member with a close button.
     */
    private void fireTopClan() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (!inDetail) {
            // In list view the chosen top clan is offered for selection. In detail view only a
            // close button is offered for the current page.
            chosenClan = getSelectedTopClan();
            if (chosenClan == null) {
                return;
            }
            actionMenu = new FriendList((new StringBuffer()).append("").toString());
            actionMenu.addElement(new MenuButton(Strings.selectLabel(), this, ACTION_VIEW_MEMBERS, chosenClan));
            actionMenu.addElement(new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_MENU, null));
            showClanDetail(chosenClan);
        } else {
            chosenMember = getSelectedDetailMember();
            actionMenu = new FriendList((new StringBuffer()).append("").toString());
            actionMenu.addElement(new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_MENU, null));
            showMemberDetail(chosenMember);
        }
    }

    /**
     * Offers combine and remove for a filled combine slot; an empty slot opens no menu.
     */
    private void fireCombineOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (Player.combineItems[selectedIndex] != null) {
            actionMenu = new FriendList("");
            actionMenu.addElement(new MenuButton("Nhập ngọc", this, ACTION_COMBINE, null));
            actionMenu.addElement(new MenuButton("Hủy nhập", this, ACTION_EMPTY_COMBINE_SLOT, null));
            showItemDetail2(Player.combineItems[selectedIndex]);
        }
    }

    /**
     * Builds the map bubble: one go button, no text, and a fixed 54-pixel preview area.
     */
    private void fireMapOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire map");
        actionMenu.addElement(new MenuButton(Strings.goText(), this, ITEM_PICK_MAP, null));
        detailLines = null;
        buildMenuLabels();

        // Example: with rowHeight 24 this is 54 + 33 + 24 = 111, so the row grows by 88 pixels.
        bubbleHeight = 54 + (actionMenu.size() > 0 ? 33 : 0) + rowHeight;
        // Starting from zero makes the bubble grow open through the easing in animate.
        cursorHeight = 0;
        targetCursorHeight = bubbleHeight - (rowHeight - 1);
    }

    /**
     * Row 3 gets a different label from the other rows; both buttons send action 1084.
     */
    private void fireMoneyOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("command fire money");
        if (selectedIndex == 3) {
            actionMenu.addElement(new MenuButton("Đổi", this, 1084, null));
        } else {
            actionMenu.addElement(new MenuButton("Nạp tiền", this, 1084, null));
        }
        setText("", null);
    }

    private void fireStatOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        // Without points a message is shown and no menu opens.
        if (statPoints <= 0) {
            MainCanvas.showMessage("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
            return;
        }
        actionMenu = new FriendList("cmd dofire level");
        if (statPoints > 0) {
            actionMenu.addElement(new MenuButton("Tăng", this, ACTION_ADD_STAT_POINTS, null));
        }
        if (statPoints > 0) {
            setText("", null);
        }
    }

    /**
     * Rooms have no bubble: the menu is closed, row 0 asks for a room number and other rows
     * request or join a room directly.
     */
    private void fireRoomEntry() {
        GameConfig.autoJoin = false;
        hasCards = false;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        targetCursorHeight = 0;
        cursorHeight = 0;
        if (selectedIndex == -1) {
            return;
        }
        if (selectedIndex == 0) {
            handleEvent(ACTION_ASK_ROOM_NUMBER, null);
        } else {
            StatBlock entry = (StatBlock) entryList.elementAt(selectedIndex);
            // An entry with room -1 cannot be entered and is ignored.
            if (entry.room == -1) {
                return;
            }
            // Without a zone id (boardNumber -1) only a request is sent. The join is sent only once a zone is
            // known.
            if (entry.boardNumber == -1) {
                PacketSender.getInstance().sendRoomRequest((byte) 1, entry.group, null);
            }
            ServerType.selectedId = entry.group;
            if (entry.boardNumber != -1) {
                PacketSender.getInstance().sendJoinBoard(entry.room, entry.boardNumber, "");
            }
            // The message box is shown for every entry that gets here, and it freezes animate
            // until it closes.
            MessageBox2.open();
        }
    }

    /**
     * Offers chat and unfriend for the selected friend; the "|1|" prefix draws the name with font
     * code 1.
     */
    private void fireFriendOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire friend");
        Player friend = (Player) friendList.elementAt(selectedIndex);
        actionMenu.addElement(new MenuButton("Chat", this, ACTION_CHAT_WITH_PLAYER, friend));
        actionMenu.addElement(new MenuButton(Strings.removeFriendText(), this, ACTION_REMOVE_FRIEND, friend));
        friend = (Player) friendList.elementAt(selectedIndex);

        setText(new StringBuffer().append("|1|").append(friend.name).toString(), null);

    }

    /**
     * Offers chat and add-friend for a ranked player from the current tab.
     */
    private void fireRankingOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire top player");
        Player player = Player.topPlayers[subTab][selectedIndex];

        actionMenu.addElement(new MenuButton("Tán gẫu", this, ACTION_CHAT_WITH_PLAYER, player));
        actionMenu.addElement(new MenuButton(Strings.addFriendText(), this, ACTION_ADD_FRIEND, player));

        setText("", null);

    }

    /**
     * Offers chat and view buttons with no data attached.
     */
    private void fireTopPlayerOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire top player");
        actionMenu.addElement(new MenuButton("Tán gẫu", this, ACTION_CHAT_WITH_PLAYER, null));
        actionMenu.addElement(new MenuButton(Strings.viewText(), this, 1071, null));
        setText("", null);

    }

    /**
     * Offers taking an item out of the chest for a filled chest slot.
     */
    private void fireChestOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (Player.boxItems[selectedIndex] != null) {
            actionMenu = new FriendList("cmd do fire clanShopItems");
            actionMenu.addElement(new MenuButton("Lấy ra", this, ACTION_TAKE_FROM_CHEST, null));
            showItemDetail2(Player.boxItems[selectedIndex]);
        }
    }

    /**
     * Offers use while the current screen is a GameConfig, otherwise removal, for a filled bag
     * slot.
     */
    private void fireBagOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (Player.bag[selectedIndex] != null) {
            actionMenu = new FriendList("cmd do fire balo");
            if (MainCanvas.currentScreen instanceof GameConfig) {
                actionMenu.addElement(new MenuButton("Sử dụng", this, CMD_USE_ITEM, null));
            } else {
                actionMenu.addElement(new MenuButton("Xóa", this, ACTION_TAKE_FROM_BAG, null));
            }
            showItemDetail2(Player.bag[selectedIndex]);
        }
    }

    /**
     * Offers inlay and remove for a filled socket slot.
     */
    private void fireInlayOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (Player.socketItems[selectedIndex] != null) {
            actionMenu = new FriendList("");
            actionMenu.addElement(new MenuButton("Đính ngọc", this, ACTION_INLAY, null));
            actionMenu.addElement(new MenuButton("Hủy đính", this, ACTION_EMPTY_SOCKET_SLOT, null));
            showItemDetail2(Player.socketItems[selectedIndex]);
        }
    }

    /**
     * Row 0 forwards 1003 and row 1 forwards 1005 to gameConfig, each then closing the menu and
     * the panel.
     */
    private void fireExitOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        switch (selectedIndex) {
            case 0:
                MainCanvas.gameConfig.handleEvent(1003, null);
                hasCards = false;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                targetCursorHeight = 0;
                cursorHeight = 0;
                close();
                break;
            case 1:
                MainCanvas.gameConfig.handleEvent(1005, null);
                hasCards = false;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                targetCursorHeight = 0;
                cursorHeight = 0;
                close();
                break;
        }

    }

    /**
     * Builds the mail bubble from the selected entry and shows its text.
     */
    private void fireMailOptions() {
        if (selectedIndex == -1) {
            return;
        }
        ShopItem mail = (ShopItem) chatMessages.elementAt(selectedIndex);
        actionMenu = new FriendList("cmd do fire mail");
        // Row 0 is the chat entry. Later rows are mails and get the delete, delete-all, reply and
        // add-friend actions.
        if (selectedIndex > 0) {
            actionMenu.addElement(new MenuButton(Strings.deleteText(), this, ACTION_DELETE_MAIL, null));
            actionMenu.addElement(new MenuButton(Strings.deleteAllText(), this, ACTION_DELETE_ALL_MAIL, null));
            actionMenu.addElement(new MenuButton(Strings.replyText(), this, ACTION_REPLY_MAIL, mail));
            // The sender "ADMIN" cannot be added as a friend.
            if (!mail.title.equals("ADMIN")) {
                actionMenu.addElement(new MenuButton(Strings.addFriendText(), this, ACTION_BEFRIEND_SENDER, mail));
            }
        } else {
            actionMenu.addElement(new MenuButton("Chat", this, ITEM_GLOBAL_CHAT, null));
        }
        showMailText(mail);
    }

    /**
     * Wraps each button label to 36 pixels so it fits on a 42-pixel card; labels must be rebuilt
     * after any menu change.
     */
    private void buildMenuLabels() {
        cardLabels = new String[actionMenu.size()][];
        for (int i = 0; i < actionMenu.size(); i++) {
            MenuButton button = (MenuButton) actionMenu.elementAt(i);
            cardLabels[i]
                    = Font.normal.splitLines(button.label, 36);
        }
    }

    /**
     * Offers buy buttons for the selected shop item according to shopMode and its prices, then
     * shows its details.
     */
    private void fireShopOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        actionMenu = new FriendList("cmd do fire shop");
        selectedItem = Player.shopItems[subTab][selectedIndex];
        // In shop mode 1, an item with only one price gets quantity buttons for 1, 10 and 50. An item
        // with both coin and gold prices gets one button per currency.
        if (shopMode == 1 && selectedItem != null) {
            // Both prices set gives separate coin (1101) and gem (1102) buy buttons, each buying
            // one.
            if (selectedItem.goldPrice > 0 && selectedItem.coinPrice > 0) {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.byXuText()).toString(), this, 1101, selectedItem));
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.byGemText()).toString(), this, 1102, selectedItem));
            } else {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" 1").toString(), this, ACTION_BUY_1, selectedItem));
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" 10").toString(), this, ACTION_BUY_10, selectedItem));
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" 50").toString(), this, ACTION_BUY_50, selectedItem));
            }
        }
        // In shop mode 0 a single buy button is offered unless both prices are set.
        if (shopMode == 0 && selectedItem != null) {
            if (selectedItem.goldPrice > 0 && selectedItem.coinPrice > 0) {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.byXuText()).toString(), this, 1101, selectedItem));
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.byGemText()).toString(), this, 1102, selectedItem));
            } else {
                actionMenu.addElement(new MenuButton(Strings.buyText(), this, ACTION_BUY_1, selectedItem));
            }
        }

        if (selectedItem != null) {
            showItemDetail(selectedItem);
        }
    }

    /**
     * Offers one buy button for the selected team and shows its detail text.
     */
    private void fireTeamGroupOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire biet doi");
        LandData team = (LandData) dataList.elementAt(selectedIndex);
        // A moneyPrice other than -1 selects the first purchase action. Only when moneyPrice is -1
        // does goldPrice decide whether the second one is offered.
        if (team.moneyPrice != -1) {
            actionMenu.addElement(new MenuButton(Strings.buyText(), this, ACTION_BUY_TEAM_COIN, team));
        } else if (team.goldPrice != -1) {
            actionMenu.addElement(new MenuButton(Strings.buyText(), this, ACTION_BUY_TEAM_GEM, team));
        }

        showTeamDetail(team);
    }

    /**
     * Builds the equipment menu: body rows offer take off and use, carried items offer moves, sale
     * or gem actions depending on the page.
     */
    private void fireEquipOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        // the first 7 rows are the equipped slots, the rest are carried items
        if (selectedIndex < 7) {
            if (Player.bodyItems[selectedIndex] != null) {
                actionMenu = new FriendList("cmd o fire my equip");
                actionMenu.addElement(new MenuButton("Tháo ra", this, ACTION_TAKE_OFF, null));
                actionMenu.addElement(new MenuButton("Sử dụng", this, ACTION_USE_BODY_ITEM, null));

                showItemSummary(Player.bodyItems[selectedIndex]);
            }
        } else if (Player.cItems[selectedIndex - 7] != null) {
            actionMenu = new FriendList("cmd do fire my equip");
            // Panels in pageType 19 and 20 are the socketing screens. Their menus offer inlay actions
            // instead of storage and selling.
            if (MainCanvas.listPanel != null && (MainCanvas.listPanel.pageType == 19 || MainCanvas.listPanel.pageType == 20)) {
                // On the gem pages, unpicked items other than gems (type 12) can be equipped, and
                // types 12, 14 and 15 can be put into the combine slots.
                InventoryItem item = Player.cItems[selectedIndex - 7];
                if (!item.equipped) {
                    if (item.template.type != 12) {
                        actionMenu.addElement(new MenuButton("Trang bị", this, ACTION_EQUIP, null));
                    }
                    if (item.template.type == 12 || item.template.type == 14 || item.template.type == 15) {
                        actionMenu.addElement(new MenuButton("Nhập ngọc", this, ACTION_PICK_FOR_COMBINE, item));
                    } else if (item.template.type != 12 && item.template.type != 14 && item.template.type != 15) {
                        actionMenu.addElement(new MenuButton("Sử dụng", this, ITEM_USE_BAG_ITEM, null));
                    }

                }
                // An item already picked for inlay can only be unpicked.
                if (item == Player.socketItems[0]) {
                    actionMenu.addElement(new MenuButton("Hủy đính", this, ACTION_UNPICK_FOR_INLAY, item));
                } else if (item == Player.socketItems[1]) {
                    actionMenu.addElement(new MenuButton("Hủy đính", this, ACTION_UNPICK_FOR_INLAY, item));
                } else if (!item.inlaid && item.template.type != 10) {
                    if (!item.equipped) {
                        // An unequipped item can be picked for inlay when it has a free socket or
                        // is a gem.
                        if (item.socketCount - item.gems.size() > 0 || item.template.type == 12) {
                            actionMenu.addElement(new MenuButton("Đính ngọc", this, ACTION_PICK_FOR_INLAY, Player.cItems[selectedIndex - 7]));
                        }
                    } else {
                        actionMenu.addElement(new MenuButton("Đóng", this, ACTION_CLOSE_ITEM_MENU, null));
                    }
                }
            } else {
                InventoryItem item = Player.cItems[selectedIndex - 7];
                // countPotionsOf returns -1 for ids other than 220 and 221, so for those the bag
                // move is offered whenever the equipped check passes; ids 220 and 221 need fewer
                // than two already in the bag.
                if (item.template.type == 10) {
                    if (!item.equipped || item.template.id == 220 || item.template.id == 221) {
                        if (countPotionsOf(item.template.id) < 2) {
                            actionMenu.addElement(new MenuButton("Cất vào balô", this, ACTION_PUT_IN_BAG, null));
                        }
                    }
                } else if (item.template.type == 5) {
                    actionMenu.addElement(new MenuButton("Trang bị", this, ACTION_EQUIP, null));

                    if (!item.equipped || item.template.id == 220 || item.template.id == 221) {
                        if (countPotionsOf(item.template.id) < 2) {
                            actionMenu.addElement(new MenuButton("Cất vào balô", this, ACTION_PUT_IN_BAG, null));
                        }
                    }
                } else {
                    actionMenu.addElement(new MenuButton("Trang bị", this, ACTION_EQUIP, null));
                }
                actionMenu.addElement(new MenuButton("Cất vào rương", this, ACTION_PUT_IN_CHEST, null));
                // Selling is offered only when the main panel is a shop page; elsewhere the item
                // can be used.
                if (MainCanvas.listPanel.pageType == 1 || MainCanvas.listPanel.pageType == 0) {
                    actionMenu.addElement(new MenuButton("Bán", this, ACTION_SELL, null));
                } else {
                    actionMenu.addElement(new MenuButton("Sử dụng", this, ITEM_USE_BAG_ITEM, null));
                }
            }

            showItemSummary(Player.cItems[selectedIndex - 7]);
        }

    }

    // counts backpack items with id 220 or 221; -1 for any other id
    private static int countPotionsOf(int itemId) {
        if (itemId == 220 || itemId == 221) {
            int count220 = 0;
            int count221 = 0;
            for (int slot = 0; slot < Player.bag.length; slot++) {
                if (Player.bag[slot] != null) {
                    if (Player.bag[slot].template.id == 220) {
                        count220++;
                    }
                    if (Player.bag[slot].template.id == 221) {
                        count221++;
                    }
                }
            }
            if (itemId == 220) {
                return count220;
            }
            if (itemId == 221) {
                return count221;
            }
        }
        return -1;
    }

    /**
     * Used by the quantity buy actions; subTab and selectedIndex must point into Player.shopItems.
     */
    private InventoryItem getSelectedItem() {
        if (selectedIndex == -1) {
            return null;
        }
        return Player.shopItems[subTab][selectedIndex];
    }

    /**
     * Builds the detail text of a shop or helper item: drops stats added by an earlier comparison,
     * compares against a combine slot item of the same template, then lists visible stats, the
     * level and the description.
     */
    private void showItemDetail(InventoryItem item) {
        String text = "";
        if (item.options != null) {
            WeaponItem filtered[] = copyStats(item.options);
            for (int j = 0; j < item.options.length; j++) {
                if (item.options[j].equipped) {
                    filtered = removeStat(filtered, item.options[j]);
                }
            }

            // The item's own options are replaced by the filtered copy, so the comparison lines
            // are not added twice.
            item.options = copyStats(filtered);
            boolean compared = mergeItemSet(item);
            for (int i = 0; i < item.options.length; i++) {
                // Stat types 15, 16 and 17 are never listed.
                if (item.options[i].type.index != 15 && item.options[i].type.index != 16 && item.options[i].type.index != 17) {
                    String line;
                    if (!compared) {
                        if (!(line = item.options[i].getLabel()).equals("")) {
                            if (i != 0) {
                                text = (new StringBuffer()).append(text).append("\n").toString();
                            }
                            text = (new StringBuffer()).append(text).append("|0|0|").append(line).toString();
                        }
                    } else {
                        if (item.options[i].equipped) {
                            line = (new StringBuffer()).append(item.options[i].getName()).append(item.options[i].delta).toString();
                        } else if (item.options[i].delta != 0) {
                            line = (new StringBuffer()).append(item.options[i].getLabel()).append(" (").append(item.options[i].delta > 0 ? "+" : "").append(item.options[i].delta).append(")").toString();
                        } else {
                            line = item.options[i].getLabel();
                        }
                        if (!line.equals("")) {
                            if (i != 0) {
                                text = (new StringBuffer()).append(text).append("\n").toString();
                            }
                            // Gains use font code 1, losses font code 7, unchanged stats font code
                            // 0; the second field 0 left-aligns each line.
                            if (item.options[i].delta > 0) {
                                text = (new StringBuffer()).append(text).append("|1|0|").append(line).toString();
                            } else if (item.options[i].delta < 0) {
                                text = (new StringBuffer()).append(text).append("|7|0|").append(line).toString();
                            } else {
                                text = (new StringBuffer()).append(text).append("|0|0|").append(line).toString();
                            }
                        }
                    }
                }
            }

        }
        // The level line and description are added whether or not the item has stats.
        text = (new StringBuffer()).append(text).append("\n|0|0|Cấp độ yêu cầu: ").append(item.template.level).toString();
        text = (new StringBuffer()).append(text).append("\n--").toString();
        text = (new StringBuffer()).append(text).append("\n|3|").append(item.template.description).toString();
        setText(text, item);
    }

    private void showTeamDetail(LandData team) {
        // Team text: the label, a duration taken from hours, a divider, then a required level
        // taken from requiredLevel.
        String str = "";
        str = (new StringBuffer()).append(str).append("|0|1|").append(team.label).toString();
        str = (new StringBuffer()).append(str).append("\n|0|1|Thời gian: ").append(team.hours).append(" giờ").toString();
        str = (new StringBuffer()).append(str).append("\n--").toString();
        str = (new StringBuffer()).append(str).append("\n|3|Cấp độ yêu cầu: ").append(team.requiredLevel).toString();
        setText(str, null);
    }

    /**
     * Ends the drag and clears every input source so the action's input does nothing else.
     */
    private void clearInput() {
        dragging = false;
        MainCanvas.clearHeld();
		MainCanvas.clearKeys();
		MainCanvas.clearPointer();
    }
    /**
     * Uses currency 0 when the item has a gold price, otherwise 1 when it has a coin price; with
     * neither price nothing is sent, but the popup still closes.
     */
    private static void buyItem(InventoryItem item, int amount) {
        if (item.goldPrice > 0) {
            PacketSender.getInstance().sendBuyItem((byte) 0, item.template.id, (byte) amount);
        } else if (item.coinPrice > 0) {
            PacketSender.getInstance().sendBuyItem((byte) 1, item.template.id, (byte) amount);
        }
        MainCanvas.clearPopup();
    }

    /**
     * The shop mode is stored first, so showCategories can read it once the screen type and tab are
     * reset.
     */
    public final void openShop(byte mode) {
        shopMode = mode;
        pageType = 0;
        openTab(0);
        showCategories();
    }

    /**
     * Opens the ranking page on its saved tab and sizes it from that tab's players.
     */
    public final void showTop() {
        pageType = 18;
        openTab(0);
        showTopPlayers();
    }

    private void showTopPlayers() {
        // rowHeight is reset before itemCount so maxScroll uses the list's row height.
        rowHeight = 24;
        itemCount = Player.topPlayers[subTab].length;
        updateLayout();
    }
    /**
     * Each opener sets pageType before openTab, because openTab and layoutTabs read it.
     */
    public final void openStorage() { pageType = 2; openTab(0); showStorageTab(); }
    public final void openStorageWithEquipment() { pageType = 5; openTab(0); showStorageTabWithEquipment(); }
    /**
     * Opens the gem page with the equipment tab, empties all combine slots and clears every
     * carried item's equipped flag, which these pages use as the picked mark.
     */
    public final void openGemPageWithEquipment() { 
    	pageType = 20; 
    	openTab(0); 
    	showGemTabWithEquipment();for (int i = 0; i < Player.combineItems.length; i++) {
            	Player.combineItems[i] = null;
    	}
    	for (int i = 0; i < Player.cItems.length; i++) {
        	if(Player.cItems[i] !=null) {
        		Player.cItems[i].equipped = false; 
        	}
    	}
    }
	
   /** The battle's panel (GameConfig.openBoard): the bag, whose items are used here, and the functions. */
   public final void openBattlePanel() {
    	// The label flips between two texts on GameConfig.debugMode each time the panel opens.
    	SUBMENU_LABELS[0] =   new StringBuffer(String.valueOf(GameConfig.debugMode ? "Tắt" : "Bật")).append(" icon").toString();
			// Tab 0 lists the bag; tab 1 the icon switch (1003) and leaving the battle (1005).
			pageType = 16; openTab(0); if (subTab == 0) itemCount = Player.bag.length;
			 else itemCount = SUBMENU_LABELS.length; updateLayout(); } public final void openMail()
     { 
    	 // Opens the mail page and builds its rows from chatMessages.
    	 pageType = 6; 
    	 openTab(0); 
    	 reloadMessages(); 
     } 
    /**
     * Opens the equipment list sliding in from the right, with seven body rows plus carried items.
     */
    public final void initSecondPanel() { pageType = 4; openTab(1); setSlotCount(); }
    public final void openGemPage() {
    	pageType = 19;
    	openTab(0);
    	showSocketSlots();
    	// Same reset as openGemPageWithEquipment: no slot stays filled and no bag item stays marked
    	// when crafting opens.
    	for (int i = 0; i < Player.combineItems.length; i++) {
        	Player.combineItems[i] = null;
    	}
    	for (int i = 0; i < Player.cItems.length; i++) {
        	if(Player.cItems[i] != null) {
        		Player.cItems[i].equipped = false;
        	}
    	}
    }
    /**
     * Opens the map list; the row count depends on ServerType.mode through the boss split.
     */
    public final void openMapList() {
        pageType = 17;
        openTab(0);
    	int index = 0;
		for (int i = 0; i < MapManager.mapFiles.size(); i++) {
            MapInfo entry = (MapInfo) MapManager.mapFiles.elementAt(i);
			if (entry.mapName.startsWith("Boss")) {
				index++;
			}
		}
		// When ServerType.mode is 4, the list shows only entries whose name starts with "Boss". Otherwise it
		// shows every entry except those. ITEM_PICK_MAP relies on the same split to turn a row
		// into a monster index.
		if(ServerType.mode != 4) {
			itemCount = MapManager.mapFiles.size() - index;
		}else {
			itemCount = index;
		}
        updateLayout();
    }

   /**
    * entryList must already hold the rooms; the row count comes from it.
    */
   public final void showRooms() {
	   pageType = 8;
       openTab(0);
       itemCount = entryList.size();
       updateLayout();
   }
   /** Mode 11: the missions (-23), a row each; no row has actions. */
   public final void openMissions(FriendList missions) {
       // The menu is cleared because mission rows have no actions.
       this.missionList = missions;
       actionMenu = null;
       pageType = 11;
       openTab(0);
       itemCount = missionList.size();
       updateLayout();
   }

   /**
    * Keeps the list for drawFriendList and fireFriendOptions and takes the row count from it.
    */
   public final void setFriendList(FriendList friends) {
	   this.friendList = friends;
	   pageType = 9;
       openTab(0);
       itemCount = friendList.size();
       updateLayout();
 }

   /**
    * Asks for the clan ranking, and for the clan's items and first shop page when the player has a
    * clan with an id other than -1, then opens tab 0 behind a message box.
    */
   public final void openClanPage() {
    	pageType = 21;
    	PacketSender.getInstance().requestClanTop();
    	if (Player.localPlayer.clan != null) {
    		if (Player.localPlayer.clan.id != -1) {
    			PacketSender.getInstance().requestClanItems();
    			PacketSender.getInstance().sendShopClanPage((byte)0);
    		}
    	}
        // openTab may restore a saved tab, so the page is forced back to tab 0 before
        // showClanHome.
        openTab(0); subTab = 0; 
        showClanHome(); MessageBox2.open();
     }
   
    /**
     * Every action is tested with a separate if, not else-if, so one call can match several
     * blocks. Actions that call handleEvent again (1028, 1063, 1064) finish the inner call first,
     * including its clearInput. The clearInput at the end runs for every action that does not
     * return early.
     */
    public final void handleEvent(int action, Object data) {
    	
    	if(action == ACTION_ASK_CLAN_NAME) {
			// The first button sends ACTION_CLAN_NAME_ENTERED, the second sends 1007 (close only). The text
			// box opens right away only on pointer devices with a scale above 1.
			MainCanvas.inputDialog.open(Strings.clanNamePrompt(), new MenuButton("", this, ACTION_CLAN_NAME_ENTERED, null), new MenuButton("", this, 1007, null), Panel.TEXT);
			MainCanvas.inputDialog.show();
			if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
				MainCanvas.inputDialog.field.focus();
			}
		}
		if(action == ACTION_CANCEL_NEW_CLAN) {
			MessageBox2.hide();
			MainCanvas.clearPopup();
		}
		// Clan items are bought one at a time, currency 0 for coin and 1 for gem.
		if(action == ACTION_BUY_CLAN_ITEM_COIN) {
			 PacketSender.getInstance().sendBuyItem((byte)0, selectedItem.template.id, (byte)1);
			 closeMenu();
		}
		if(action == ACTION_BUY_CLAN_ITEM_GEM) {
			PacketSender.getInstance().sendBuyItem((byte)1, selectedItem.template.id, (byte)1);
			closeMenu();
		}
		if(action == ACTION_CLOSE_MENU) {
			closeMenu();
		}
		// Role changes send 0, 1 or 2 as the new role, and -1 for the kick.
		if(action == CMD_ROLE_MANAGER) {
			ItemData2 target = (ItemData2) data;
			PacketSender.getInstance().sendClanRole(target.playerId, (byte)0);
			closeMenu();
		}
		if(action == CMD_ROLE_VICE) {
			ItemData2 target = (ItemData2) data;
			PacketSender.getInstance().sendClanRole(target.playerId, (byte)1);
			closeMenu();
		}
		if(action == CMD_ROLE_ELDER) {
			ItemData2 target = (ItemData2) data;
			PacketSender.getInstance().sendClanRole(target.playerId, (byte)2);
			closeMenu();
		}
		if(action == CMD_ROLE_KICK) {
			ItemData2 target = (ItemData2) data;
			PacketSender.getInstance().sendClanRole(target.playerId, (byte)-1);
			closeMenu();
		}
		// Sends a request of kind 2 with the clan id and closes the dialog and the menu.
		if (action == ACTION_ASK_TO_JOIN) {
			Hero info = (Hero) data;
			if (info != null) {
            	MainCanvas.clearPopup();
            	hasCards = false;
            	closeMenu();
            	PacketSender.getInstance().sendClanMessage(2, null, info.id);
			}
        }
		// Asks the server for the clan's members behind a message box; the menu closes even with
		// no clan.
		if (action == ACTION_VIEW_MEMBERS) {
			Hero info = (Hero) data;
			if(info != null) {
				MessageBox2.open();
				subtitle =	Strings.requestSentText();
				PacketSender.getInstance().requestClanMembers(info.id);
			}
			closeMenu();
		}
		// Asks for confirmation with yes sending ACTION_ASK_TO_JOIN and no sending
		// ACTION_CANCEL_JOIN, both carrying chosenClan.
		if(action == ACTION_CONFIRM_JOIN) {
			MainCanvas.showDialog(new StringBuffer(String.valueOf(Strings.memberConfirmPrefix()))
					.append(chosenClan.name).toString(),
					new MenuButton(Strings.yes(), this, ACTION_ASK_TO_JOIN, chosenClan),
					new MenuButton(Strings.no(), this, ACTION_CANCEL_JOIN, chosenClan));
		}
		if(action == ACTION_CANCEL_JOIN) {
			MainCanvas.clearPopup();
			closeMenu();
		}
        if(action == ACTION_SEND_CLAN_MESSAGE) {
        	String mes;
        	// Empty or null text leaves the popup open and skips the final clearInput through the
        	// early return.
        	if((mes = MainCanvas.inputDialog.field.text) == null 
        			|| mes == "") {
        		return;
        	}
        	MessageBox2.open();
        	PacketSender.getInstance().sendClanMessage(0,mes, -1);
        	MainCanvas.clearPopup();
        }
        // The search sends the typed name behind a message box.
        if(action == ACTION_SEARCH_CLAN) {
        	String name;
        	if ((name = MainCanvas.inputDialog.field.text) == null || name == "") {
				return;
			}
			MessageBox2.open();
			MainCanvas.clearPopup();
			PacketSender.getInstance().sendSearchClan(name);
        }
        
        if(action == ACTION_SET_SLOGAN) {
        	// An empty slogan shows a warning and leaves the input open; otherwise the slogan is
        	// sent with request type 4 and the clan's current icon.
        	if(MainCanvas.inputDialog.field.text == "") {
        		MainCanvas.showMessage(Strings.emptyTextWarning());
        	}else {
				String slogan;
				if((slogan = MainCanvas.inputDialog.field.text) == null || slogan == "") {
					return;
				}
				PacketSender.getInstance().sendClanIcon((byte) 4,
						Player.localPlayer.clan.iconId, slogan, (byte) -1);
				MainCanvas.clearPopup();
        	}
        }
        if(action == ACTION_CLOSE_CLAN_INPUT) {
        	MainCanvas.clearPopup();
        }
        // Sends all combine slots at once and closes the menu; the slots stay filled.
        if(action == ACTION_COMBINE) {
    		PacketSender.getInstance().sendCombineGems(Player.combineItems);
    		hasCards = false;
    		if (scrollOffset > maxScroll) {
    			scrollOffset = maxScroll;
    		}
    		targetCursorHeight = 0;
    		cursorHeight = 0;
        }
        // Clears the picked mark of the first carried item with the same template as the slot,
        // then empties the slot.
        if(action == ACTION_EMPTY_COMBINE_SLOT) {
        	if(selectedIndex == ITEM_NONE) {
        		return;
        	}
    		for (int i = 0; i < Player.cItems.length; i++) {
    			if( Player.cItems[i] != null 
    					&& Player.cItems[i].template.id == Player.combineItems[selectedIndex].template.id) {
    				Player.cItems[i].equipped = false;
    				break;
    			}
    		}
            Player.combineItems[selectedIndex] = null;
            hasCards = false;
            if (scrollOffset > maxScroll) {
            	scrollOffset = maxScroll;
            }
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if(action == ACTION_CLOSE_ITEM_MENU) {
    		hasCards = false;
    		if (scrollOffset > maxScroll) {
    			scrollOffset = maxScroll;
    		}
    		targetCursorHeight = 0;
    		cursorHeight = 0;
        }
        // The item goes into the first empty combine slot and is marked; with every slot full
        // nothing is placed but the menu still closes.
        if (action == ACTION_PICK_FOR_COMBINE) {
			InventoryItem currentItem = (InventoryItem) data;
			for (int i = 0; i < Player.combineItems.length; i++) {
				if(Player.combineItems[i] == null) {
					Player.combineItems[i] = currentItem;
					Player.combineItems[i].equipped = true;
					break;
				}
			}
    		hasCards = false;
    		if (scrollOffset > maxScroll) {
    			scrollOffset = maxScroll;
    		}
    		targetCursorHeight = 0;
    		cursorHeight = 0;
        }
    	if (action == ACTION_HINTS_DONE) {
    		MainCanvas.gameConfig.handleEvent(1013, null);
    	}
    	if (action == ACTION_BUY_ONE) {
            buyItem(selectedItem, 1);
        }
        if (action == ACTION_CLEAR_POPUP) {
            MainCanvas.clearPopup();
        }
        if (action == ACTION_BUY_QUANTITY) {
            buyItem(getSelectedItem(), quantity);
        }
        if (action == ACTION_BUY_QUANTITY_ALT) {
            buyItem(getSelectedItem(), quantity);
        }
        if (action == ACTION_CLAN_NAME_ENTERED) {
            // the name dialog closes first, so that the warning for an empty name stays up
            MainCanvas.clearPopup();
            if (MainCanvas.inputDialog.field.text == "") {
                MainCanvas.showMessage(Strings.clanNameEmpty());
            } else {
                if (activeDialog == null) activeDialog = new ColorSelectScreen();
                activeDialog.clanName = MainCanvas.inputDialog.field.text;
                PacketSender.getInstance().sendClanIcon((byte) 1, (short) -1, null, (byte) 0);
            }
            MessageBox2.hide();
        }
        if (action == 1007) {
            MainCanvas.clearPopup();
            MessageBox2.hide();
        }
        if (action == ACTION_CLOSE_PANEL) close();
        // The three presets only set quantity (1, 10 or 50) and then reuse the 1028 confirmation.
        if (action == ACTION_BUY_1) { quantity = 1; handleEvent(1028, data); }
        if (action == ACTION_BUY_10) { quantity = 10; handleEvent(1028, data); }
        if (action == ACTION_BUY_50) { quantity = 50; handleEvent(1028, data); }
        if (action == ACTION_CLOSE_DIALOG) { MainCanvas.clearPopup(); }
        if (action == ACTION_CANCEL_ROOM_INPUT) { inputMode = false; MainCanvas.clearPopup(); }
        // Shows the buy confirmation for data and quantity; example: goldPrice 20 and quantity 10
        // give "200 " and the coin unit.
        if (action == 1028) {
            MainCanvas.clearPopup();
            String line = "";
            InventoryItem item = (InventoryItem) data;
            if (item.goldPrice > 0) {
                line = new StringBuffer(String.valueOf(item.goldPrice * quantity)).append(" ").append(Strings.xuUnit()).toString();
            } else if (item.coinPrice > 0) {
                line = new StringBuffer(String.valueOf(item.coinPrice * quantity)).append(" ").append(Strings.gemUnit()).toString();
            }
            // An item with neither price is bought straight away with currency 0 and no dialog.
            if (line.equals("")) {
                PacketSender.getInstance().sendBuyItem((byte) 0, item.template.id, (byte) quantity);
            } else {
                String name = quantity > 1
                        ? new StringBuffer(String.valueOf(quantity)).append(" vật phẩm ").append(item.template.name).toString()
                        : new StringBuffer("vật phẩm ").append(item.template.name).toString();
                MainCanvas.showDialog(
                        new StringBuffer(String.valueOf(Strings.buyConfirmPrefix())).append(name).append(Strings.buyConfirmMiddle()).append(line).append(Strings.buyConfirmSuffix()).toString(),
                        new MenuButton(Strings.yes(), this, ACTION_BUY_CONFIRMED, data),
                        new MenuButton(Strings.no(), this, ACTION_CLOSE_DIALOG, null));
            }
        }
        if (action == 1101) {
            MainCanvas.clearPopup();
            InventoryItem item = (InventoryItem) data;
            PacketSender.getInstance().sendBuyItem((byte) 0, item.template.id, (byte) 1);
        }
        if (action == 1102) {
            MainCanvas.clearPopup();
            InventoryItem item = (InventoryItem) data;
            PacketSender.getInstance().sendBuyItem((byte) 1, item.template.id, (byte) 1);
        }
        if (action == ACTION_BUY_CONFIRMED) {
            InventoryItem item = (InventoryItem) data;
            buyItem(item, quantity);
        }
        // The mail row index is also the chatMessages index; reloadMessages rebuilds the rows and
        // adds the chat entry back when the list is empty.
        if (action == ACTION_DELETE_MAIL && selectedIndex != ITEM_NONE) {
            chatMessages.removeElementAt(selectedIndex);
            reloadMessages();
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if (action == ACTION_DELETE_ALL_MAIL) {
            chatMessages.removeAllElements();
            reloadMessages();
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }


        // Opens a text input whose confirm button sends ACTION_SEND_REPLY with the mail entry.
        if (action == ACTION_REPLY_MAIL) {
            ShopItem offer = (ShopItem) data;
            MainCanvas.inputDialog.open(new StringBuffer("Tán gẫu với ").append(offer.title).toString(),
                    new MenuButton("", this, ACTION_SEND_REPLY, data),
                    new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_DIALOG, null), Panel.TEXT);
            MainCanvas.inputDialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.inputDialog.field.focus();
        }
        // Sends a friend request to the mail sender's id behind a message box.
        if (action == ACTION_BEFRIEND_SENDER) {
            ShopItem offer = (ShopItem) data;
            PacketSender.getInstance().sendFriendAction((byte) 1, offer.id);
            MessageBox2.open();
        }
        if (action == ACTION_SEND_REPLY) {
            if (MainCanvas.inputDialog.field.text.equals("")) { clearInput(); return; }
            ShopItem offer = (ShopItem) data;
            PacketSender.getInstance().sendChat(offer.id, MainCanvas.inputDialog.field.text);
            MainCanvas.clearPopup();
        }
        // Opens the text input for a chat message with no target; ACTION_SEND_REPLY is for replies
        // and CMD_SEND_CHAT_TEXT sends with id -1.
        if (action == ITEM_GLOBAL_CHAT) {
            MainCanvas.inputDialog.open("Chat thế giới",
                    new MenuButton("", this, CMD_SEND_CHAT_TEXT, data),
                    new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_DIALOG, null), Panel.TEXT);
            MainCanvas.inputDialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.inputDialog.field.focus();
        }
        if (action == CMD_SEND_CHAT_TEXT) {
            if (MainCanvas.inputDialog.field.text.equals("")) { clearInput(); return; }
            PacketSender.getInstance().sendChat(-1, MainCanvas.inputDialog.field.text);
            MainCanvas.clearPopup();
        }
        if (action == ACTION_ADD_FRIEND) {
            Player gameData = (Player) data;
            PacketSender.getInstance().sendFriendAction((byte) 1, gameData.id);
            MessageBox2.open();
        }
        if (action == ACTION_TAKE_OFF) {
            // Body rows 0 to 6 are sent as they are, as the body slot index.
            PacketSender.getInstance().sendMoveItem((byte) 5, (byte) selectedIndex);
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if (action == ACTION_EQUIP) {
            // Rows below 7 are not slots here, so the row is shifted down by 7. For example, row 9
            // sends slot 2. Unlike ACTION_SELL, there is no guard, so a row under 7 sends a
            // negative byte.
            PacketSender.getInstance().sendMoveItem((byte) 4, (byte) (selectedIndex - 7));
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if (action == ACTION_PUT_IN_CHEST) {
            // Carried item rows start at 7, so the row minus 7 is the carried slot index.
            PacketSender.getInstance().sendMoveItem((byte) 1, (byte) (selectedIndex - 7));
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if (action == ACTION_TAKE_FROM_CHEST) {
            PacketSender.getInstance().sendMoveItem((byte) 0, (byte) selectedIndex);
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if (action == ACTION_PUT_IN_BAG) {
            PacketSender.getInstance().sendMoveItem((byte) 6, (byte) (selectedIndex - 7));
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if (action == ACTION_TAKE_CARRIED_FROM_BAG) {
            PacketSender.getInstance().sendMoveItem((byte) 7, (byte) (selectedIndex - 7));
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if (action == ACTION_TAKE_FROM_BAG) {
            // This shares request type 7 with ACTION_TAKE_CARRIED_FROM_BAG but sends the raw row without the
            // 7 offset.
            PacketSender.getInstance().sendMoveItem((byte) 7, (byte) selectedIndex);
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        // Uses the bag slot of the selected row and closes the whole panel.
        if (action == CMD_USE_ITEM) {
            PacketSender.getInstance().sendUseItem((byte) selectedIndex);
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
            close();
        }
        if (action == ACTION_SELL) {
            if (selectedIndex - 7 >= 0) {
                PacketSender.getInstance().sendSellItem((byte) (selectedIndex - 7));
                hasCards = false;
                if (scrollOffset > maxScroll) scrollOffset = maxScroll;
                targetCursorHeight = 0;
                cursorHeight = 0;
            }
        }
        if (action == ITEM_USE_BAG_ITEM) {
            if (selectedIndex - 7 >= 0) {
                PacketSender.getInstance().sendUseBagItem((byte) (selectedIndex - 7));
                hasCards = false;
                if (scrollOffset > maxScroll) scrollOffset = maxScroll;
                targetCursorHeight = 0;
                cursorHeight = 0;
            }
        }
        // Spending a point runs 1063 to send it and raise the shown value, then 1064 to rebuild
        // the menu.
        if (action == ACTION_ADD_STAT_POINTS) {
            if (statPoints - 1 >= 0) {
                statPoints--;
                handleEvent(ACTION_SEND_STAT_POINT, null);
            }
        }
        if (action == ACTION_SEND_STAT_POINT) {
            PacketSender.getInstance().sendAddStatPoint((byte) selectedIndex);
            // The local count grows by the per-index step in statSteps without waiting for the
            // server. Both arrays must be at least selectedIndex + 1 long.
            shownStats[selectedIndex] += statSteps[selectedIndex];
            handleEvent(ACTION_REBUILD_STAT_MENU, null);
        }
        if (action == ACTION_REBUILD_STAT_MENU) {
            // The menu is rebuilt from scratch each time. Once statPoints reaches 0, it holds no
            // "Tăng" entry, so no further point can be spent from it.
            actionMenu = new FriendList("cmd action 1-64");
            if (statPoints > 0) {
                actionMenu.addElement(new MenuButton("Tăng", this, ACTION_ADD_STAT_POINTS, null));
            }
        }
        if (action == ACTION_REMOVE_FRIEND) {
            MessageBox2.open();
            PacketSender.getInstance().sendFriendAction((byte) 2, ((Player) data).id);
        }
        if (action == ACTION_OPEN_CLAN_PAGE) {
            openClanPage();
        }
        if (action == ACTION_CHAT_WITH_PLAYER) {
            Player gameData = (Player) data;
            MainCanvas.inputDialog.open(new StringBuffer("Tán gẫu với ").append(gameData.name).toString(),
                    new MenuButton("", this, ACTION_SEND_PRIVATE_CHAT, gameData),
                    new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_DIALOG, null), Panel.TEXT);
            MainCanvas.inputDialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.inputDialog.field.focus();
        }
        if (action == ACTION_SEND_PRIVATE_CHAT) {
            if (MainCanvas.inputDialog.field.text.equals("")) { clearInput(); return; }
            Player gameData = (Player) data;
            PacketSender.getInstance().sendChat(gameData.id, MainCanvas.inputDialog.field.text);
            MainCanvas.clearPopup();
        }
        if (action == ACTION_BUY_TEAM_COIN) {
            PacketSender.getInstance().sendSpecialGoods((byte) 1, (byte) 0, ((LandData) data).kind);
            MainCanvas.showMessage(Strings.requestSentText());
        }
        if (action == ACTION_BUY_TEAM_GEM) {
            PacketSender.getInstance().sendSpecialGoods((byte) 1, (byte) 1, ((LandData) data).kind);
            MainCanvas.showMessage(Strings.requestSentText());
        }
        // Sends the selected map's id behind a message box and closes the panel.
        if (action == ITEM_PICK_MAP) {
            MessageBox2.open();
            int bossCount = 0;
            for (int i = 0; i < MapManager.mapFiles.size(); i++) {
                MapInfo entry = (MapInfo) MapManager.mapFiles.elementAt(i);
                if (entry.mapName.startsWith("Boss")) bossCount++;
            }
            // This index must match the order openMapList counts. When ServerType.mode is 4, only bosses are
            // listed and they are taken to follow the non-boss entries. For example, with 30
            // monsters, 5 of them bosses, row 2 maps to 30 - 5 + 2 = 27. Any other kind uses the
            // row directly.
            int id = ServerType.mode != 4 ? selectedIndex : MapManager.mapFiles.size() - bossCount + selectedIndex;
            PacketSender.getInstance().sendSelectMap(MapManager.findMapFileAt(id).mapId);
            close();
        }
        if (action == ACTION_USE_BODY_ITEM) {
            PacketSender.getInstance().sendUseBodyItem((byte) selectedIndex);
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        // First step of a two-step room entry: a numeric input whose OK sends 1095 to the main
        // list panel.
        if (action == ACTION_ASK_ROOM_NUMBER) {
            inputMode = true;
            MainCanvas.inputDialog = new TextInputDialog();
            MenuButton okCmd = new MenuButton(Strings.ok(), MainCanvas.listPanel, 1095, null);
            MenuButton cancelCmd = new MenuButton(Strings.closeLabel(), this, ACTION_CANCEL_ROOM_INPUT, null);
            MainCanvas.inputDialog.open("Nhập số phòng", okCmd, cancelCmd, Panel.NUMERIC);
            if (Screen.clientType == Screen.clientMobile) MainCanvas.inputDialog.field.hint = "Nhập số phòng";
            MainCanvas.inputDialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.inputDialog.field.configure(true, okCmd);
        }
        // Second step: the room number is kept in the next button's data and a second input asks
        // for the area, whose OK sends 1096.
        if (action == 1095) {
            MainCanvas.clearPopup();
            if (MainCanvas.inputDialog.field.text == null || MainCanvas.inputDialog.field.text.equals("")) { clearInput(); return; }
            int roomNumber = Integer.parseInt(MainCanvas.inputDialog.field.text);
            // The room number travels as a String in the command data because MainCanvas.inputDialog is
            // replaced by a new dialog below. Action 1096 parses it back from that data, not from
            // the input box.
            MenuButton okCmd = new MenuButton(Strings.ok(), MainCanvas.listPanel, 1096, new StringBuffer(String.valueOf(roomNumber)).toString());
            MenuButton cancelCmd = new MenuButton(Strings.closeLabel(), this, ACTION_CANCEL_ROOM_INPUT, null);
            MainCanvas.inputDialog = new TextInputDialog();
            MainCanvas.inputDialog.open("Nhập khu vực", okCmd, cancelCmd, Panel.NUMERIC);
            MainCanvas.inputDialog.field.hint = "Nhập khu vực";
            MainCanvas.inputDialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.inputDialog.field.configure(false, okCmd);
        }
        if (action == 1096) {
            int roomNumber = Integer.parseInt((String) data);
            MainCanvas.clearPopup();
            if (MainCanvas.inputDialog.field.text == null || MainCanvas.inputDialog.field.text.equals("")) { clearInput(); return; }
            int areaNumber = Integer.parseInt(MainCanvas.inputDialog.field.text);
            // Example: room 3 and area 12 give 3 * 1000 + 12 = 3012.
            int worldId = (roomNumber * 1000) + areaNumber;
            PacketSender.getInstance().sendRoomRequest((byte) 2, (byte) -1, new StringBuffer(String.valueOf(worldId)).toString());
            MessageBox2.open();
        }
        // Picks a carried item for inlay, storing its carried slot and marking it; gems go to
        // socket 1, other items to socket 0.
        if (action == ACTION_PICK_FOR_INLAY) {
            InventoryItem item = (InventoryItem) data;
            // The slot is stored with the same 7-row offset, and ACTION_EMPTY_SOCKET_SLOT later uses it
            // as a bag index. Type 12 goes to socket 1, matching the messages in
            // ACTION_INLAY that ask for the gem second; everything else goes to socket
            // 0.
            item.index = selectedIndex - 7;
            item.equipped = true;
            if (item.template.type == 12) {
                Player.socketItems[1] = item;
            } else {
                Player.socketItems[0] = item;
            }
            // Once both sockets are filled the page switches to the inlay tab so the pair can be
            // joined.
            if (Player.socketItems[0] != null && Player.socketItems[1] != null) {
                subTab = 0;
                savedTab[pageType] = 0;
                selectedIndex = tabSelection[subTab];
                if (pageType == 19) {
                    itemCount = Player.socketItems.length;
                    updateLayout();
                } else if (pageType == 20) {
                    if (subTab == 0) {
                        itemCount = Player.socketItems.length;
                    } else {
                        setSlotCount();
                    }
                    updateLayout();
                }
            }
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        if (action == ACTION_INLAY) {
            if (Player.socketItems[0] == null) {
                MainCanvas.showMessage("Vui lòng vào hành trang, chọn vật phẩm có lỗ để đính ngọc");
                return;
            }
            if (Player.socketItems[1] == null) {
                MainCanvas.showMessage("Vui lòng vào hành trang, chọn ngọc để đính vào vật phẩm");
                return;
            }
            PacketSender.getInstance().sendInlayGem(Player.socketItems[0].index, Player.socketItems[1].index);
            // A fresh array empties both sockets after the request.
            Player.socketItems = new InventoryItem[2];
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        // Clears the picked mark of the slot's item through its stored carried index, then empties
        // the slot.
        if (action == ACTION_EMPTY_SOCKET_SLOT) {
            Player.cItems[Player.socketItems[selectedIndex].index].equipped = false;
            Player.socketItems[selectedIndex] = null;
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        // Unpicks by item type, the same split ACTION_PICK_FOR_INLAY used to place it.
        if (action == ACTION_UNPICK_FOR_INLAY) {
            ((InventoryItem) data).equipped = false;
            if (((InventoryItem) data).template.type == 12) {
                Player.socketItems[1] = null;
            } else {
                Player.socketItems[0] = null;
            }
            hasCards = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            targetCursorHeight = 0;
            cursorHeight = 0;
        }
        clearInput();
    }
	/**
	 * Shows the member list of viewedMembers; with none the list is empty and the layout is left
	 * as it was.
	 */
	public final void showDetail() {
		if (viewedMembers == null) {
			itemCount = 0;
			return;
		}
		itemCount = viewedMembers.size();
		// The title names the chosen clan, or the player's own clan when none is chosen.
		title = Strings.listTitlePrefix() + " " + (this.chosenClan != null ? this.chosenClan.name : Player.localPlayer.clan.name);
		scrollOffset = 0;
		scrollY = 0;
		selectedIndex = MainCanvas.hasPointerEvents ? -1 : 0;
		updateLayout();
	}
	/**
	 * Rows 0 and 1 are not clans. Rows 2 to foundClans.length + 1 map to foundClans[0] onward; for
	 * example, row 2 gives foundClans[0]. Rows outside that range give null.
	 */
	private Hero getSelectedFoundClan() {
		if (selectedIndex < 2) {
			return null;
		}
		if (selectedIndex > foundClans.length + 1) {
			return null;
		}
		return foundClans[selectedIndex - 2];
	}
		/**
		 * Rows map straight onto topClans; negative rows or rows past the end give null.
		 */
		private Hero getSelectedTopClan() {
		if (selectedIndex < 0) {
			return null;
		}
		if (selectedIndex > topClans.length - 1) {
			return null;
		}
		return topClans[selectedIndex];
	}

	/**
	 * List rows start at row 2, because rows 0 and 1 are the menu and search rows. So selectedIndex
	 * 2..size+1 maps to index 0..size-1, and anything else gives null. viewedMembers is read when
	 * present, otherwise ownMembers, which must then be non-null.
	 */
	private ItemData2 getSelectedMember() {
		if (selectedIndex < 2) return null;
		if (selectedIndex > (viewedMembers != null ? viewedMembers.size() : ownMembers.size()) + 1) return null;

		if (viewedMembers != null)
			return (ItemData2) viewedMembers.elementAt(selectedIndex - 2);
		else
			return (ItemData2) ownMembers.elementAt(selectedIndex - 2);
	}

	/**
	 * Unlike getSelectedMember, this uses selectedIndex directly as the index, valid from 0 to size-1.
	 */
	private ItemData2 getSelectedDetailMember() {
		if (selectedIndex < 0) return null;
		if (selectedIndex > (viewedMembers != null ? viewedMembers.size() : ownMembers.size()) - 1) return null;

		if (viewedMembers != null)
			return (ItemData2) viewedMembers.elementAt(selectedIndex);
		else
			return (ItemData2) ownMembers.elementAt(selectedIndex);
	}

	/**
	 * Builds a member's detail text: name, role label (font code 0 for role 2, 1 otherwise),
	 * description, a divider and the join date.
	 */
	private void showMemberDetail(ItemData2 item) {
		String msg = "|0|1|" + item.name;
		String color = "\n|1|1|";
		if (item.role == 0) color = "\n|1|1|";
		if (item.role == 1) color = "\n|1|1|";
		if (item.role == 2) color = "\n|0|1|";

		msg += color + ItemData2.getLabel(item.role);

		msg += "\n|3|1|" + item.description;

		msg += "\n--";
		setText(msg + "\n|3|" + Strings.joinedSince() + ": " + item.joinedDate, null);
		int[] value = new int[] { item.head, item.leg, item.body };

		// No item is attached, so the buy actions have nothing left from an earlier row.
		selectedItem = null;
	}

	/**
	 * Builds a chat message's detail text: title, the label for its colour style, the sender's
	 * contribution when found in ownMembers, a divider, then the message lines as they are.
	 */
	private void showMessageInfo(ChatMessage m) {
		String msg = "|0|" + m.title;

		msg += "\n|1|" + ItemData2.getLabel(m.colorStyle);

		for (int i = 0; i < ownMembers.size(); ++i) {
			ItemData2 item = (ItemData2) ownMembers.elementAt(i);
			if (m.senderId == item.playerId) {
				msg += "\n|3|" + Strings.contributionLabel() + ": " + item.points;
				int value[] = new int[] { item.head, item.leg, item.body };
				break;
			}
		}

		msg += "\n--";

		for (int j = 0; j < m.lines.length; ++j)
			msg += "\n" + m.lines[j];

		setText(msg, null);
	}

	// triggered from pressing the action key
	private void fireClanOptions() {
		// Row 0 is the action menu chosen by selectedColumn, and row 1 triggers a clan search. Higher
		// rows act on the list entry for the current view: showingClans, showingMembers or showingMessages.
		if (Player.localPlayer.clan == null) {
			if (selectedIndex == 0) {
				// closeMenu runs before selectedIndex is cleared, so the selection is dropped after the menu
				// row is handled.
				closeMenu();
				selectedIndex = -1;
				// The member check reads MainCanvas.listPanel, not this panel.
				if (MainCanvas.listPanel.showingMembers) {
					if (selectedColumn == 0) handleEvent(ACTION_CONFIRM_JOIN, chosenClan);
				} else {
					if (selectedColumn == 0) { // find a clan
						showSearchClanPrompt();
					} else if (selectedColumn == 1) { // found a clan
						MessageBox2.open();
						showNewClanConfirm();
					}
				}
			} else if (selectedIndex != -1) {
				if (selectedIndex == 1) {
					if (showingClans) {
						PacketSender.getInstance().sendSearchClan("");
					}
				} else if (showingClans) {
					chosenClan = getSelectedFoundClan();
					if (chosenClan != null) {
						actionMenu = new FriendList("");
						actionMenu.addElement(new MenuButton(Strings.applyToJoin(), this, ACTION_CONFIRM_JOIN, chosenClan));
						actionMenu.addElement(new MenuButton(Strings.details(), this, ACTION_VIEW_MEMBERS, chosenClan));
						showClanDetail(chosenClan);
					}
				} else if (showingMembers) {
					chosenMember = getSelectedMember();
					if (chosenMember != null) {
						actionMenu = new FriendList("");
						actionMenu.addElement(new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_MENU, chosenClan));
						showMemberDetail(chosenMember);
					}
				}
			}
		} else {
			if (selectedIndex == 0) {
				closeMenu();
				if (showingMessages) {
					if (selectedColumn == 0) {
						// With more than one member, this asks for a message to the clan. Otherwise
						// this switches straight to the member view, like selectedColumn 1.
						if (ownMembers.size() > 1) {
							showClanMessagePrompt();
						} else {
							viewedMembers = null;
							showingClans = false;
							showingMembers = true;
							showingMessages = false;
							// Two rows more than the member count, for the menu and search rows,
							// which matches the itemCount used in rebuildMenu.
							itemCount = ownMembers.size() + 2;
							rebuildMenu();
						}
					}
					if (selectedColumn == 1) {
						viewedMembers = null;
						showingClans = false;
						showingMembers = true;
						showingMessages = false;
						itemCount = ownMembers.size() + 2;
						rebuildMenu();
					}
				} else if (showingMembers) {
					String s1 = "isMember cSelect= " + selectedColumn;
					if (selectedColumn == 0) {
						showingClans = false;
						showingMembers = false;
						showingMessages = true;
						itemCount = ChatMessage.messages.size() + 2;
						rebuildMenu();
					}
					// Column meaning follows the grid from rebuildMenu: a clan of more than one
					// member has messages, leave, slogan and icon; a lone member has messages,
					// slogan and icon.
					if (selectedColumn == 1) {
						if (ownMembers.size() > 1) {
							PacketSender.getInstance().sendLeaveClan();
						} else {
							showSloganPrompt();
						}
					}
					if (selectedColumn == 2) {
						if (ownMembers.size() > 1) {
							showSloganPrompt();
						} else {
							PacketSender.getInstance().sendClanIcon((byte) 3, (short) -1, null, (byte) 0);
						}
					}
					if (selectedColumn == 3) {
						PacketSender.getInstance().sendClanIcon((byte) 3, (short) -1, null, (byte) 0);
					}
				}
			} else if (selectedIndex == 1) {
				if (showingClans)
					PacketSender.getInstance().sendSearchClan("");
			} else {
				if (showingClans) {
					chosenClan = getSelectedFoundClan();
					if (chosenClan != null) {
						actionMenu = new FriendList("");
						actionMenu.addElement(new MenuButton(Strings.details(), this, ACTION_VIEW_MEMBERS, chosenClan));
						showClanDetail(getSelectedFoundClan());
					}
				} else if (showingMembers) {
					chosenMember = getSelectedMember();
					if (chosenMember != null) {
						actionMenu = new FriendList("");
						if (viewedMembers != null) {
							actionMenu.addElement(new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_MENU, null));
						} else if (ownMembers != null) {
							String s1 = "my role= " + Player.localPlayer.role;
							// A close entry is added when viewing oneself or when one's own
							// role is 2. A role-0 or role-1 target viewed by someone else with
							// a lower role adds a second one.
							if (Player.localPlayer.id == chosenMember.playerId || Player.localPlayer.role == 2)
							actionMenu.addElement(new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_MENU, chosenMember));
							if (Player.localPlayer.role < 2 && Player.localPlayer.id != chosenMember.playerId) {
								if (chosenMember.role == 0 || chosenMember.role == 1)
									actionMenu.addElement(new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_MENU, chosenMember));
								if (chosenMember.role == 2)
									actionMenu.addElement(new MenuButton(Strings.promoteLabel(), this, CMD_ROLE_VICE, chosenMember));

								if (Player.localPlayer.role == 0)
								{
									actionMenu.addElement(new MenuButton(Strings.handOverLabel(), this, CMD_ROLE_MANAGER, chosenMember));
									if (chosenMember.role == 1)
									actionMenu.addElement(new MenuButton(Strings.demoteLabel(), this, CMD_ROLE_ELDER, chosenMember));
								}

							}
							// Lower role numbers rank higher here, so this option only appears
							// for members ranked below the viewer.
							if (Player.localPlayer.role < chosenMember.role) {
								actionMenu.addElement(new MenuButton(Strings.kickLabel(), this, CMD_ROLE_KICK, chosenMember));
							}
						}
						showMemberDetail(chosenMember);
					}
				} else if (showingMessages) {
					currentEntry = getSelectedEntry();
					if (currentEntry != null) {
						String s1 = "curr Mess type= " + currentEntry.kind;
						if (currentEntry.kind == 0) {
							actionMenu = new FriendList("");
							actionMenu.addElement(new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_MENU, currentEntry));
							if (currentEntry.details == null)
								showMessageInfo(currentEntry);
						} else if (currentEntry.kind == 2 && currentEntry.details != null) {
							// For type-2 messages with extra data, selectedColumn 0 sends 1 and
							// selectedColumn 1 sends 0. The selection is cleared afterwards.
							if (selectedColumn == 0) {
								PacketSender.getInstance().sendJoinAnswer(currentEntry.messageId, (byte) 1);
								closeMenu();
								selectedIndex = -1;
							} else if (selectedColumn == 1) {
								PacketSender.getInstance().sendJoinAnswer(currentEntry.messageId, (byte) 0);
								closeMenu();
								selectedIndex = -1;
							}
						}
					}
				}
			}
		}
		// Columns are rebuilt for the new selection after any of the actions above.
		buildColumns();
	}

	private void showSearchClanPrompt() {
		// The text captured in the button data is the field content at the time of opening;
		// ACTION_SEARCH_CLAN reads the field again when pressed.
		MainCanvas.inputDialog.open(Strings.clanSearchPrompt(), new MenuButton(Strings.yes(), this, ACTION_SEARCH_CLAN, MainCanvas.inputDialog.field.text),
		                                            new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_CLAN_INPUT, null), Panel.TEXT);
		MainCanvas.inputDialog.show();
		if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
			MainCanvas.inputDialog.field.focus();
		}
	}

	private void showSloganPrompt() {
		MainCanvas.inputDialog.open(Strings.sloganPrompt(), new MenuButton(Strings.yes(), this, ACTION_SET_SLOGAN, null),
		                                            new MenuButton(Strings.no(), this, ACTION_CLOSE_CLAN_INPUT, null), Panel.TEXT);
		MainCanvas.inputDialog.show();
		if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
			MainCanvas.inputDialog.field.focus();
		}
	}

	private void showClanMessagePrompt() {
		MainCanvas.inputDialog.open(Strings.clanMessagePrompt(), new MenuButton(Strings.yes(), this, ACTION_SEND_CLAN_MESSAGE, null),
		                                            new MenuButton(Strings.closeLabel(), this, ACTION_CLOSE_CLAN_INPUT, null), Panel.TEXT);
		MainCanvas.inputDialog.show();
		if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
			MainCanvas.inputDialog.field.focus();
		}
	}

	private void showNewClanConfirm() {
		MainCanvas.showDialog(Strings.createClanQuestion(), new MenuButton(Strings.confirmLabel(), this, ACTION_ASK_CLAN_NAME, null),
		                                              new MenuButton(Strings.no(), this, ACTION_CANCEL_NEW_CLAN, null));
	}


	/**
	 * A null ranking leaves itemCount at 0 without refreshing the layout.
	 */
	private void showTopClans() {
		hasColumns = false;
		itemCount = 0;

		if (topClans != null) {
			itemCount = topClans.length;
			updateLayout();
		}
	}

	/**
	 * With helper items, nothing is selected and the list starts at the top after the layout
	 * refresh.
	 */
	private void showHelperItems() {
		hasColumns = false;
		itemCount = 0;
		if (helperItems == null) return;
		itemCount = helperItems.length;
		String s1 = "currListLent= " + helperItems.length;
		selectedIndex = selectedColumn = -1;
		updateLayout();

		scrollY = scrollOffset = 0;
	}

	/**
	 * Starts clan tab 0 in message view when the player has a clan, or in search view with an
	 * empty-name search otherwise.
	 */
	public final void showClanHome() {
		rowHeight = 24;
		itemCount = 2;
		if (Player.localPlayer.clan != null) {
			showingMessages = true;
			showingMembers = false;
			showingClans = false;
		} else {
			showingMessages = false;
			showingMembers = false;
			showingClans = true;
		}
		if (Player.localPlayer.clan != null)
			itemCount = ChatMessage.messages.size() + 2;
		rebuildMenu();
		selectedColumn = -1;

		if (Player.localPlayer.clan == null) {
			subtitle = Strings.findClanHint();
			PacketSender.getInstance().sendSearchClan("");
		}
		selectedIndex = -1;
	}

	/**
	 * Exactly one of showingClans, showingMembers or showingMessages is expected to be set. itemCount always counts
	 * two fixed rows above the list.
	 */
	public final void rebuildMenu() {
		if (showingClans) {
			itemCount = (foundClans == null ? 2 : foundClans.length + 2);
			title = Strings.findClan();
		} else if (showingMembers) {
			subtitle = "";

			itemCount = (ownMembers == null ? 2 : ownMembers.size() + 2);
			title = Strings.member();
		} else if (showingMessages) {
			itemCount = ChatMessage.messages.size() + 2;
			title = Strings.messagesLabel();
			subtitle = "";
		}
		if (Player.localPlayer.clan == null) {
			gridLabels = new String[][] {
				Strings.findClanTab(),
				Strings.createClanTab(),
			};
		} else if (!showingMembers) {
			// ownMembers must be non-null whenever a clan exists and showingMembers is false.
			if (ownMembers.size() > 1) {
				gridLabels = new String[][] {
					Strings.sendMessageTab(),
					Strings.membersTab(),
				};
			} else {
				gridLabels = new String[][] {
					Strings.membersTab(),
				};
			}
		} else {
			if (Player.localPlayer.role > 0) {
				gridLabels = new String[][] {
					Strings.messagesTab(),
					Strings.leaveClanTab(),
				};
			} else {
				if (ownMembers.size() > 1) {
					gridLabels = new String[][] {
						Strings.messagesTab(),
						Strings.leaveClanTab(),
						Strings.sloganTab(),
						Strings.iconTab(),
					};
				} else {
					gridLabels = new String[][] {
						Strings.messagesTab(),
						Strings.sloganTab(),
						Strings.iconTab(),
					};

				}
			}
		}

		// The scroll limit is content height minus viewHeight, clamped at 0. For example, 5 rows of
		// 24 with viewHeight 40 give 80.
		maxScroll = itemCount * rowHeight - viewHeight;
		if (maxScroll < 0) maxScroll = 0;

		// tabScroll may not exist yet when this runs before layoutTabs, so the saved scroll is
		// read only when it does.
		if (tabScroll != null) {
			if (subTab <= tabScroll.length - 1) {
				scrollY = scrollOffset = tabScroll[subTab];
			}
		}
		if (scrollY < 0) scrollY = scrollOffset = 0;
		if (scrollY > maxScroll) scrollY = scrollOffset = maxScroll;
	}

	/**
	 * Shows viewedMembers with the grid for the player's clan and role; in a clan with role 0,
	 * viewedMembers must be non-null.
	 */
	public final void showMembers() {
		subtitle = "";
		itemCount = (viewedMembers == null ? 2 : viewedMembers.size() + 2);
		title = Strings.member();

		if (Player.localPlayer.clan == null) {
			gridLabels = new String[][] {
				Strings.applyTab(),
			};
		} else {
			if (Player.localPlayer.role > 0) {
				gridLabels = new String[][] {
					Strings.messagesTab(),
					Strings.leaveClanTab(),
				};
			} else {
				if (viewedMembers.size() > 1) {
					gridLabels = new String[][] {
						Strings.messagesTab(),
						Strings.leaveClanTab(),
						Strings.sloganTab(),
						Strings.iconTab(),
					};
				} else {
					gridLabels = new String[][] {
						Strings.messagesTab(),
						Strings.sloganTab(),
						Strings.iconTab(),
					};
				}
			}
		}
		scrollOffset = scrollY = 0;
		if (MainCanvas.hasPointerEvents) {
			selectedIndex = -1;
		} else {
			selectedIndex = 0;
		}
		updateLayout();
	}

	/**
	 * Loads the stat icons and copies the base values, then opens the stat page only if the panel
	 * is not already showing, so an open panel keeps its layout.
	 */
	public final void showStats() {
		loadItemIcons();
		statPoints = MyMidlet.player.statPoints;

		// statValues must hold at least 6 entries.
		shownStats = new int[6];
		for (int i = 0; i < 6; i++)
		{	shownStats[i] = statValues[i];
		}

		pageType = 7;
		itemCount = statNames.length;
		if( ! active )
		{	openTab( 0 );
			updateLayout();
		}
	}

	/**
	 * Opens the team page and shows the given list.
	 */
	public final void openTeams( FriendList list ) {
		pageType = 15;

		openTab( 0 );

		setData( list );
	}

	/**
	 * The mail text is a single left-aligned block in font code 0.
	 */
	private void showMailText(ShopItem mail) {
		setText("|0|1|" + mail.text, null);
	}

	// diffs the item's stats against the equipped item of the same template
	private boolean mergeItemSet(InventoryItem item) {
		for (int i = 0; i < Player.combineItems.length; i++) {
			if (Player.combineItems[i] != null) {
				if (Player.combineItems[i].template.id == item.template.id) {
					if (item.options != null) {
						if (Player.combineItems[i].options != null) {
							item.options = diffItemStats(item.options, Player.combineItems[i].options);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sets a delta on every stat of itemStats in place. Then it appends, marked as added, each stat that
	 * only otherStats has, and returns a fresh copy. For example, with itemStats {atk 10} and otherStats {atk 7, def
	 * 5}, atk gets delta 3 and def is appended with value 5 and delta -5.
	 */
	private WeaponItem[] diffItemStats(WeaponItem[] itemStats, WeaponItem[] otherStats) {
		// stats present in both items
		for (int i = 0; i < itemStats.length; i++) {
			for (int j = 0; j < otherStats.length; j++) {
				if (itemStats[i] != null && otherStats[j] != null) {
					if (itemStats[i].type != null && otherStats[j].type != null) {
						if (itemStats[i].type.index == otherStats[j].type.index) {
							itemStats[i].delta = itemStats[i].value - otherStats[j].value;
							break;
						} else {
							// No id matched by the last compared entry, so the whole value counts
							// as the gain. This branch is reached only if the last entry of otherStats and its
							// param are non-null.
							if (j == otherStats.length - 1) {
								itemStats[i].delta = itemStats[i].value;
							}
						}
					}
				}
			}
		}
		WeaponItem[] merged = copyStats(itemStats);
		// stats only present in the compared item
		for (int i = 0; i < otherStats.length; i++) {
			for (int j = 0; j < itemStats.length; j++) {
				if (itemStats[j] != null && otherStats[i] != null) {
					if (itemStats[j].type != null && otherStats[i].type != null) {
						if (otherStats[i].type.index == itemStats[j].type.index) {// merged
							break;
						} else {
							if (j == itemStats.length - 1) {// new stat in item
								WeaponItem added = new WeaponItem();
								added.type = otherStats[i].type;
								added.value = otherStats[i].value;
								added.delta = -1 * otherStats[i].value;
								added.equipped = true;
								merged = appendStat(merged, added);
							}
						}
					}
				}
			}
		}
		// The caller receives an array with no entries shared with itemStats or merged.
		return copyStats(merged);
	}

	/**
	 * Existing entries are copied into fresh objects, but stat is stored as passed, not copied.
	 */
	private static WeaponItem[] appendStat(WeaponItem[] stats, WeaponItem stat) {
		WeaponItem[] result = new WeaponItem[stats.length + 1];
		for (int i = 0; i < stats.length; i++) {
			result[i] = new WeaponItem();
			result[i].type = stats[i].type;
			result[i].value = stats[i].value;
			result[i].delta = stats[i].delta;
			result[i].equipped = stats[i].equipped;
		}
		result[result.length - 1] = stat;
		return result;
	}

	/**
	 * Removes the first entry whose type is the same object as stat.type; when nothing matches the
	 * input array itself is returned.
	 */
	private static WeaponItem[] removeStat(WeaponItem[] stats, WeaponItem stat) {
		int pos = 0;
		for (int i = 0; i < stats.length; i++) {
			if (stats[i].type == stat.type) {
				pos = i;
				break;
			} else {// not found
				if (i == stats.length - 1)
					return stats;
			}
		}
		// found
		WeaponItem[] result = new WeaponItem[stats.length - 1];
		for (int i = 0; i < result.length; i++) {
			if (i < pos) {
				result[i] = stats[i];
			} else {
				result[i] = stats[i + 1];
			}
		}
		return result;
	}

	/**
	 * Entries are new objects with the same field values; their type objects are shared with the
	 * source.
	 */
	private static WeaponItem[] copyStats(WeaponItem[] stats) {
		WeaponItem[] result = new WeaponItem[stats.length];
		for (int i = 0; i < stats.length; i++) {
			result[i] = new WeaponItem();
			result[i].type = stats[i].type;
			result[i].value = stats[i].value;
			result[i].delta = stats[i].delta;
			result[i].equipped = stats[i].equipped;
		}
		return result;
	}

	/**
	 * Like showItemDetail, but only stats of types other than 15, 16 and 17 marked as added are
	 * dropped before the comparison.
	 */
	private void showItemDetail2(InventoryItem item) {
		String text = "";
		if (item.options != null) {
			WeaponItem[] stats = copyStats(item.options);
			for (int i = 0; i < item.options.length; i++) {
				if (item.options[i].type.index != 15 && item.options[i].type.index != 16 && item.options[i].type.index != 17 && item.options[i].equipped) {
					// remove added stat
					stats = removeStat(stats, item.options[i]);
				}
			}
			item.options = copyStats(stats);
			boolean compared = mergeItemSet(item);
			for (int s = 0; s < item.options.length; s++) {
				if (item.options[s].type.index != 15 && item.options[s].type.index != 16 && item.options[s].type.index != 17) {
					if (!compared) {
						String line = item.options[s].getLabel();
						if (!line.equals("")) {
							if (s != 0) {
								text += "\n";
							}
							text += "|0|0|" + line;
						}
					} else {
						String line;
						if (item.options[s].equipped)
							line = item.options[s].getName() + item.options[s].delta;
						else {
							if (item.options[s].delta != 0)
								line = item.options[s].getLabel() + " (" + (item.options[s].delta > 0 ? "+" : "") + item.options[s].delta + ")";
							else
								line = item.options[s].getLabel();
						}
						if (!line.equals("")) {
							if (s != 0) text += "\n";
							if (item.options[s].delta > 0)
								text += "|1|0|" + line;
							else if (item.options[s].delta < 0)
								text += "|7|0|" + line;
							else
								text += "|0|0|" + line;
						}
					}
				}
			}
		}
		text += "\n|0|0|Cấp độ yêu cầu: " + item.template.level;
		text += "\n--";
		setText(text + "\n|3|" + item.template.description, item);
	}

	/**
	 * Lists the item's own visible stats with no comparison, then the level and description.
	 */
	private void showItemSummary(InventoryItem item) {
		String text = "";
		if (item.options != null) {
			for (int s = 0; s < item.options.length; s++) {
				String line;
				if (item.options[s].type.index != 15 && item.options[s].type.index != 16 && item.options[s].type.index != 17
						&& !(line = item.options[s].getLabel()).equals("")) {
					if (s == 0) {
						text += "|0|0|" + line;
					} else {
						text += "\n|0|0|" + line;
					}
				}
			}
		}
		text += "\n|0|0|Cấp độ yêu cầu: " + item.template.level;
		text += "\n--";
		setText(text + "\n|3|" + item.template.description, item);
	}

	/**
	 * Builds a clan's detail text: name, slogan wrapped to viewWidth - 60, a divider, level,
	 * member count and the formatted founding time.
	 */
	private void showClanDetail(Hero clan) {
		String msg = "|0|" + clan.name;
		String lines[] = Font.small.splitLines(clan.slogan, viewWidth - 60);
		for (int i = 0; i < lines.length; i++) {
			msg += "\n|1|" + lines[i];
		}

		msg += "\n--";
		msg += "\n|0|" + Strings.levelLabel() + ": " + clan.level;
		msg += "\n|0|" + Strings.member() + ": " + clan.count + "/" + clan.maxMembers;
		msg += "\n|3|" + Strings.foundedLabel() + ": " + TextUtil.formatDateTime(clan.joinedTime);

		String s1 = "chat= " + msg;
		setText(msg, null);
	}

	/**
	 * menu must be non-null. The height is 12 per wrapped line plus one row, plus 33 when menu has
	 * entries, plus 10 for upgraded items. For example, 5 lines with rowHeight 24 and a menu give
	 * 117, and targetCursorHeight becomes 94.
	 */
	private void setText(String msg, InventoryItem item) {
		detailLines = Font.normal.splitLines(msg, contentWidth - 10);
		if (actionMenu.size() > 0) {
			bubbleHeight = detailLines.length * 12 + 33 + rowHeight;
		} else {
			bubbleHeight = detailLines.length * 12 + rowHeight;
		}
		if (item != null) {
			if (item.upgradeLevel > 0) {
				bubbleHeight += 10;
				hasExtra = true;
			} else {
				hasExtra = false;
			}
		} else {
			hasExtra = false;
		}
		buildMenuLabels();
		// The bubble restarts from height 0 so animate grows it open.
		cursorHeight = 0;
		targetCursorHeight = bubbleHeight - (rowHeight - 1);
	}

	public static void logStatus(int id, String text) {
		if (text != null && !text.equals("")) {
			String s1 = Strings.statusLabel() + " " + text;
			return;
		}
		String s1 = Strings.statusLabel() + " " + id;
		String s2 = "" + id;
	}

	/**
	 * index must be a valid entryList position holding a StatBlock.
	 */
	public final void setRoomText(int index, String text) {
		StatBlock room = (StatBlock) entryList.elementAt(index);
		room.description = text;
	}

	/**
	 * Reuses or creates the icon dialog, passes the typed clan name and opens it with false.
	 */
	public final void openIconPicker() {
		if (activeDialog == null)
			activeDialog = new ColorSelectScreen();

		activeDialog.clanName = MainCanvas.inputDialog.field.text;
		activeDialog.open(false);
	}

}
