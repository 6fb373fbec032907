package unnamed;

import javax.microedition.lcdui.Image;

public final class ListPanel implements Drawable {

    public boolean enabled;
    public int x;
    public int y;
    public int rowHeight;
    public int scrollOffset;
    public int scrollY;
    public int width;
    public int maxScroll;
    public int[] offsets;
    public int height;
    public static Image iconImage     = MainCanvas.loadImageFromBase("/gui/icon.png");
	public  static Image statImage = MainCanvas.loadImageFromBase("/gui/stat.png");
	public int screenType;
	public int subTab;
	public int pageSize;
	public int[] tabSelections;
	public String[][] labels;
	public int[] itemIds;
	public int itemCount;
	private int menuHints[];
	private InventoryItem selectedItem;
	public Hero mainButton;
	public Hero[] buttons;
	public Hero[] rightItems;
	public FriendList itemList;
	public FriendList otherItems;
	public InventoryItem[] inventory;
    public  static Image badgeC;
    public byte state;
    public int counter;
    public StatusLog scrollBar;
    public int selectedIndex;
    public int hoverIndex;
    public boolean active;
    private boolean     busy;
    public String[][] gridLabels;
    public String title;
    public String subtitle;
    public int cursorHeight;
    public int dragOffset;
    public FriendList chatMessages;
    public int quantity;
    public int energyPoints;
    public int[] itemCounts;
    public boolean dialogOpen;
    public boolean     inputMode;
    public FriendList  actionMenu;
    private byte        mode;
    public ColorSelectScreen  activeDialog;
    public static final String[] SUBMENU_LABELS;
    public FriendList friendList;
    public FriendList entryList;
	public byte[] dataBuffer;

	private static final int ITEM_NONE                = -1;
	private static final int ITEM_TRADE_ACCEPT        = 1000;
	private static final int ITEM_CANCEL              = 1001;
	private static final int ITEM_CLOSE               = 1002;
	private static final int CMD_POPUP_ACTION_1029    = 1029;
	private static final int ITEM_TRADE_BUY           = 1090;
	private static final int ITEM_TRADE_SELL          = 1091;
	private static final int ITEM_SPAWN_BOSS          = 1092;
	private static final int ITEM_TRAVEL              = 1093;
	private static final int ITEM_CREATE_ROOM         = 1094;
	private static final int ITEM_GLOBAL_CHAT         = 1035;
	private static final int CMD_SET_COORDS           = 1051;
	private static final int CMD_SET_REGION           = 1052;
	private static final int ITEM_COMPARE             = 1053;
	private static final int CMD_SET_MAX_REGION       = 1054;
	private static final int CMD_SET_MAX_COORD        = 1055;
	private static final int CMD_FILTER_SELECTED      = 1056;
	private static final int ITEM_CLAN_DATA           = 1070;
	private static final int ITEM_ENTRY_FRIEND_TRADE  = 1073;
	private static final int ITEM_FRIEND_TRADE_BUY    = 1072;
	private static final int ACTION_ADD_STAT_POINTS   = 1060;
	private static final int CMD_FORCE_RELOGIN        = 1063;
	private static final int CMD_APPLY_CALL_OPTIMIZE  = 1064;
    private static final int CMD_USE_ITEM             = 1057;
    private static final int ITEM_INFO_FORMAT         = 1058;
    private static final int ITEM_USE_BAG_ITEM        = 1059;
    private static final int ITEM_SHOP_ALCHEMY        = 1097;
    private static final int ITEM_SHOP_MELT_CONFIRM   = 1098;
    private static final int ITEM_SHOP_MELT_UNDO      = 1099;
    private static final int ITEM_SHOP_MELT_RESET     = 1100;
    private static final int ITEM_CHARACTER_EQUIP     = 2000;
    private static final int ITEM_CHARACTER_EQUIP_CONFIRM = 2001;
    private static final int ITEM_CHARACTER_EQUIP_REMOVE  = 2002;
    private static final int ITEM_CHARACTER_EQUIP_UNEQUIP = 2003;
    private static final int ITEM_CHARACTER_MAKE_CLAN = 2004;
    private static final int ITEM_CHARACTER_CLAN_CANCEL = 2005;
    private static final int ITEM_CHARACTER_CLAN_LIST = 2006;
    private static final int ITEM_CHARACTER_CLAN_BROADCAST = 2007;
    private static final int ITEM_STAR_TO_GENDER      = 4000;
    private static final int ITEM_STAR_CONFIRM        = 4001;
    private static final int ITEM_STAR_CANCEL_2       = 4005;
    private static final int ITEM_STAR_FRIENDLY       = 4004;
    private static final int CMD_ROLE_MANAGER         = 5001;
    private static final int CMD_ROLE_VICE            = 5002;
    private static final int CMD_ROLE_ELDER           = 5003;
    private static final int CMD_ROLE_KICK            = 5004;
	private static final int ITEM_TOP_OPEN            = 6000;
    private static final int ITEM_TOP_OPEN_PVP        = 6001;
    private static final int ITEM_TOP_CANCEL          = 6002;
    private static final int ITEM_TOP_CLOSE           = 6003;
    private static final int ITEM_SHOP_DESTROY_CONFIRM= 8000;
    private static final int ITEM_NUMBER              = 1003;
    private static final int ITEM_NUMBER_10           = 1021;
    private static final int ITEM_STRING_KEY          = 1004;
    private static final int ITEM_CLAN_PROMPT_20      = 1020;
    private static final int ITEM_CLAN_PROMPT_50      = 1022;
    private static final int CMD_CLAN_INVITE_SELECTED = 1026;
    private static final int CMD_CLAN_CREATE_CONFIRM  = 1027;
    private static final int CMD_OPEN_TRADE_PAGE      = 1009;
    private static final int CMD_LOAD_SELL_PAGE       = 1030;
    private static final int CMD_MELT_ALL_ITEMS       = 1031;
    private static final int CMD_VIEW_TRADE_DETAIL    = 1032;
    private static final int CMD_OPEN_TRADE_DIALOG    = 1033;
    private static final int CMD_SEND_TRADE_TEXT      = 1034;
    private static final int CMD_SEND_CHAT_TEXT       = 1036;
    private static final int CMD_FRIEND_TRADE         = 1037;
    private static final int CMD_LOAD_BUY_PAGE        = 1050;
    private static final int CMD_SEND_TRADE_TEXT_2    = 1074;
	private static final int REFRESH_ACTION = 1006;

    private void resetDialog() {
        ListPanel.this.busy = false;
        MainCanvas.clearHeld();
		MainCanvas.clearKeys();
		MainCanvas.clearPointer();
    }
    /**
     * Currency byte 0 is used when the gold price is positive and 1 when the gem price is; gold
     * wins if both are set. An item with neither price sends nothing, but the popup is still
     * cleared. The amount is cast to byte, so only 0 to 127 pass through unchanged.
     */
    private static void applyItem(InventoryItem item, int amount) {
        if (item.goldPrice > 0) {
            PacketSender.getInstance().sendBuyItem((byte) 0, item.ref.id, (byte) amount);
        } else if (item.gemPrice > 0) {
            PacketSender.getInstance().sendBuyItem((byte) 1, item.ref.id, (byte) amount);
        }
        MainCanvas.clearPopup();
    }

    /**
     * The sub-mode is stored first, so enterScreen can read it once the screen type and tab are
     * reset.
     */
    public final void enterSubMode(byte idx) {
        mode = idx;
        screenType = 0;
        openTab(0);
        enterScreen();
    }

    public final void openTopTab() {
        // Each list is one row per entry of the current tab's sub-list, with rows 24 pixels tall.
        screenType = 18;
        openTab(0);
        showTopItems();
    }

    private void showTopItems() {
        rowHeight = 24;
        itemCount = Player.subLists[subTab].length;
		new StringBuffer(">>>> n top ").append(subTab).append(" = ").append(itemCount).toString();
        updateLayout();
    }
    public final void openBag() { screenType = 2; openTab(0); showLeftList(); }
    public final void openShop() { screenType = 5; openTab(0); showThreeLists(); }
    public final void openSelectionPanel() { 
    	screenType = 20; 
    	openTab(0); 
    	// Opening this panel empties every equipped slot and clears the mark on every bag item, so
    	// selection starts from nothing.
    	showTwoPanels();for (int i = 0; i < Player.equipped.length; i++) {
            	Player.equipped[i] = null;
    	}
    	for (int i = 0; i < Player.bag.length; i++) {
        	if(Player.bag[i] !=null) {
        		Player.bag[i].equipped = false; 
        	}
    	}
    }
	
   public final void openIconSettings() {
    	// The label names the action that will happen next: "Tắt" while icons are on, "Bật" while
    	// off.
    	SUBMENU_LABELS[0] =   new StringBuffer(String.valueOf(GameScreen.iconOn ? "Tắt" : "Bật")).append(" icon").toString();
			// Tab 0 lists the icon choices; any other tab lists the submenu labels.
			screenType = 16; openTab(0); if (subTab == 0) itemCount = Player.iconChoices.length;
			 else itemCount = SUBMENU_LABELS.length; updateLayout(); } public final void openSettings()
     { 
    	 screenType = 6; 
    	 openTab(0); 
    	 reloadMessages(); 
     } 
    public final void openSkills() { screenType = 4; openTab(1); setSlotCount(); }
    public final void openCrafting() {
    	screenType = 19;
    	openTab(0);
    	showTwoChoices();
    	// Same reset as the selection panel: no slot stays filled and no bag item stays marked
    	// when crafting opens.
    	for (int i = 0; i < Player.equipped.length; i++) {
        	Player.equipped[i] = null;
    	}
    	for (int i = 0; i < Player.bag.length; i++) {
        	if(Player.bag[i] != null) {
        		Player.bag[i].equipped = false;
        	}
    	}
    }
    public final void openBossList() {
        screenType = 17;
        openTab(0);
    	int index = 0;
		for (int i = 0; i < MapManager.monsters.size(); i++) {
            MapInfo entry = (MapInfo) MapManager.monsters.elementAt(i);
			if (entry.name.startsWith("Boss")) {
				index++;
			}
		}
		// When kind is 4, the list shows only entries whose name starts with "Boss". Otherwise it
		// shows every entry except those. ITEM_SPAWN_BOSS relies on the same split to turn a row
		// into a monster index.
		if(ServerType.kind != 4) {
			itemCount = MapManager.monsters.size() - index;
		}else {
			itemCount = index;
		}
        updateLayout();
    }

   public final void openTradeList() {
	   screenType = 8;
       openTab(0);
       itemCount = entryList.size();
       updateLayout();
   }
   public final void setFriendList(FriendList friends) {
	   this.friendList = friends;
	   new StringBuffer("set friend size= ").append(friendList.size()).toString();
	   screenType = 9;
       openTab(0);
       itemCount = friendList.size();
       updateLayout();
 }

   public final void openAccount() {
    	screenType = 21;
    	// The extra account requests are sent only when the player has info with a real id; an id
    	// of -1 skips them.
    	PacketSender.getInstance().sendCommandMinus117();
    	if (Player.player.info != null) {
    		if (Player.player.info.id != -1) {
    			PacketSender.getInstance().sendCommandMinus119();
    			PacketSender.getInstance().sendShopClanPage((byte)0);
    		}
    	}
        // subTab is forced to 0 after openTab, so the account view always starts on its first tab
        // whatever openTab restored.
        openTab(0); subTab = 0; 
        showAccount(); MessageBox2.open();
     }
   
    /**
     * Every action is tested with a separate if, not else-if, so one call can match several
     * blocks. Actions that call handleAction again (1028, 1063, 1064) finish the inner call first,
     * including its resetDialog. The resetDialog at the end runs for every action that does not
     * return early.
     */
    public final void handleAction(int action, Object data) {
    	
    	new StringBuffer("id action=").append(action).toString(); 
    	if(action == ITEM_TOP_CANCEL) {
			// The first button sends REFRESH_ACTION, the second sends 1007 (close only). The text
			// box opens right away only on pointer devices with a scale above 1.
			MainCanvas.dialog.open(Strings.inputPromptTitle(), new MenuButton("", this, REFRESH_ACTION, null), new MenuButton("", this, 1007, null), 0);
			MainCanvas.dialog.show();
			if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
				MainCanvas.dialog.input.show();
			}
		}
		if(action == ITEM_TOP_CLOSE) {
			MessageBox2.hide();
			MainCanvas.clearPopup();
		}
		if(action == ITEM_TOP_OPEN) {
			 PacketSender.getInstance().sendBuyItem((byte)0, selectedItem.ref.id, (byte)1);
			 reset();
		}
		if(action == ITEM_TOP_OPEN_PVP) {
			PacketSender.getInstance().sendBuyItem((byte)1, selectedItem.ref.id, (byte)1);
			reset();
		}
		if(action == ITEM_SHOP_DESTROY_CONFIRM) {
			reset();
		}
		if(action == CMD_ROLE_MANAGER) {
			ItemData2 target = (ItemData2) data;
			PacketSender.getInstance().sendRemoteClanRole(target.id, (byte)0);
			reset();
		}
		if(action == CMD_ROLE_VICE) {
			ItemData2 target = (ItemData2) data;
			PacketSender.getInstance().sendRemoteClanRole(target.id, (byte)1);
			reset();
		}
		if(action == CMD_ROLE_ELDER) {
			ItemData2 target = (ItemData2) data;
			PacketSender.getInstance().sendRemoteClanRole(target.id, (byte)2);
			reset();
		}
		if(action == CMD_ROLE_KICK) {
			ItemData2 target = (ItemData2) data;
			PacketSender.getInstance().sendRemoteClanRole(target.id, (byte)-1);
			reset();
		}
		if (action == ITEM_STAR_TO_GENDER) {
			Hero info = (Hero) data;
			if (info != null) {
            	MainCanvas.clearPopup();
            	dialogOpen = false;
            	reset();
            	// The popup is closed and the panel reset before the request goes out. The request
            	// uses the info id taken from the command data.
            	PacketSender.getInstance().sendClanMessage(2, null, info.id);
			}
        }
		if (action == ITEM_STAR_CONFIRM) {
			Hero info = (Hero) data;
			if(info != null) {
				MessageBox2.open();
				subtitle =	Strings.requestSentText();
				PacketSender.getInstance().sendMemberClan(info.id);
			}
			reset();
		}
		if(action == ITEM_STAR_FRIENDLY) {
			MainCanvas.showDialog(new StringBuffer(String.valueOf(Strings.memberConfirmPrefix()))
					.append(mainButton.name).toString(),
					new MenuButton(Strings.yesLabel(), this, ITEM_STAR_TO_GENDER, mainButton),
					new MenuButton(Strings.noLabel(), this, ITEM_STAR_CANCEL_2, mainButton));
		}
		if(action == ITEM_STAR_CANCEL_2) {
			MainCanvas.clearPopup();
			reset();
		}
        if(action == ITEM_CHARACTER_CLAN_BROADCAST) {
        	String mes;
        	// Empty or null text leaves the popup open and skips the final resetDialog through the
        	// early return.
        	if((mes = MainCanvas.dialog.input.text) == null 
        			|| mes == "") {
        		return;
        	}
        	MessageBox2.open();
        	PacketSender.getInstance().sendClanMessage(0,mes, -1);
        	MainCanvas.clearPopup();
        }
        if(action == ITEM_CHARACTER_CLAN_LIST) {
        	String name;
        	if ((name = MainCanvas.dialog.input.text) == null || name == "") {
				return;
			}
			MessageBox2.open();
			MainCanvas.clearPopup();
			PacketSender.getInstance().sendSearchClan(name);
        }
        
        if(action == ITEM_CHARACTER_MAKE_CLAN) {
        	if(MainCanvas.dialog.input.text == "") {
        		MainCanvas.showMessage(Strings.emptyTextWarning());
        	}else {
				String name;
				if((name = MainCanvas.dialog.input.text) == null || name == "") {
					return;
				}
				PacketSender.getInstance().sendClanRequest((byte) 4,
						(short) Player.player.info.code, name, (byte) -1);
				MainCanvas.clearPopup();
        	}
        }
        if(action == ITEM_CHARACTER_CLAN_CANCEL) {
        	MainCanvas.clearPopup();
        }
        if(action == ITEM_CHARACTER_EQUIP_REMOVE) {
    		PacketSender.getInstance().sendEquipment(Player.equipped);
    		dialogOpen = false;
    		// The list may have shrunk, so the offset is pulled back within maxScroll, and the
    		// drag and cursor state are cleared. The same four steps close the dialog after most
    		// list actions below.
    		if (scrollOffset > maxScroll) {
    			scrollOffset = maxScroll;
    		}
    		dragOffset = 0;
    		cursorHeight = 0;
        }
        if(action == ITEM_CHARACTER_EQUIP_UNEQUIP) {
        	if(selectedIndex == ITEM_NONE) {
        		return;
        	}
    		// Only the first bag item with the same ref id loses its mark, so duplicates of one
    		// item keep theirs. The equipped slot at selectedIndex must not be null.
    		for (int i = 0; i < Player.bag.length; i++) {
    			if( Player.bag[i] != null 
    					&& Player.bag[i].ref.id == Player.equipped[selectedIndex].ref.id) {
    				Player.bag[i].equipped = false;
    				break;
    			}
    		}
            Player.equipped[selectedIndex] = null;
            dialogOpen = false;
            if (scrollOffset > maxScroll) {
            	scrollOffset = maxScroll;
            }
            dragOffset = 0;
            cursorHeight = 0;
        }
        if(action == ITEM_CHARACTER_EQUIP_CONFIRM) {
    		dialogOpen = false;
    		if (scrollOffset > maxScroll) {
    			scrollOffset = maxScroll;
    		}
    		dragOffset = 0;
    		cursorHeight = 0;
        }
        if (action == ITEM_CHARACTER_EQUIP) {
			InventoryItem currentItem = (InventoryItem) data;
			// The item takes the first empty equipped slot. If every slot is full, the item is
			// silently left unequipped.
			for (int i = 0; i < Player.equipped.length; i++) {
				if(Player.equipped[i] == null) {
					Player.equipped[i] = currentItem;
					Player.equipped[i].equipped = true;
					break;
				}
			}
    		dialogOpen = false;
    		if (scrollOffset > maxScroll) {
    			scrollOffset = maxScroll;
    		}
    		dragOffset = 0;
    		cursorHeight = 0;
        }
    	if (action == ITEM_TRADE_ACCEPT) {
    		MainCanvas.screens.handleEvent(1013, null);
    	}
    	if (action == ITEM_CANCEL) {
            applyItem(selectedItem, 1);
        }
        if (action == ITEM_CLOSE) {
            MainCanvas.clearPopup();
        }
        if (action == ITEM_NUMBER) {
            applyItem(getSelectedItem(), quantity);
        }
        if (action == ITEM_STRING_KEY) {
            applyItem(getSelectedItem(), quantity);
        }
        if (action == REFRESH_ACTION) {
            if (MainCanvas.dialog.input.text == "") {
                MainCanvas.showMessage(Strings.emptyPromptWarning());
            } else {
                // The dialog buffer is created on first use and then reused, keeping only the
                // latest text before the request is sent.
                if (activeDialog == null) activeDialog = new ColorSelectScreen();
                activeDialog.text = MainCanvas.dialog.input.text;
                PacketSender.getInstance().sendClanRequest((byte) 1, (short) -1, null, (byte) 0);
            }
            MainCanvas.clearPopup();
            MessageBox2.hide();
        }
        if (action == 1007) {
            MainCanvas.clearPopup();
            MessageBox2.hide();
        }
        if (action == CMD_OPEN_TRADE_PAGE) reset2();
        // The three presets only set quantity (1, 10 or 50) and then reuse the 1028 confirmation,
        // so the constant names do not match the amounts.
        if (action == ITEM_CLAN_PROMPT_20) { quantity = 1; handleAction(1028, data); }
        if (action == ITEM_NUMBER_10) { quantity = 10; handleAction(1028, data); }
        if (action == ITEM_CLAN_PROMPT_50) { quantity = 50; handleAction(1028, data); }
        if (action == CMD_CLAN_INVITE_SELECTED) { MainCanvas.clearPopup(); }
        if (action == CMD_CLAN_CREATE_CONFIRM) { inputMode = false; MainCanvas.clearPopup(); }
        // This is the shared buy-confirmation step that the quantity presets feed into. With
        // goldPrice 50 and quantity 10, the line reads "500 " followed by the gold unit. If
        // neither price is positive, the line stays empty and the buy is sent at once with
        // currency 0, without asking.
        if (action == 1028) {
            MainCanvas.clearPopup();
            String line = "";
            InventoryItem item = (InventoryItem) data;
            if (item.goldPrice > 0) {
                line = new StringBuffer(String.valueOf(item.goldPrice * quantity)).append(" ").append(Strings.goldUnit()).toString();
            } else if (item.gemPrice > 0) {
                line = new StringBuffer(String.valueOf(item.gemPrice * quantity)).append(" ").append(Strings.gemUnit()).toString();
            }
            if (line.equals("")) {
                PacketSender.getInstance().sendBuyItem((byte) 0, item.ref.id, (byte) quantity);
            } else {
                String name = quantity > 1
                        ? new StringBuffer(String.valueOf(quantity)).append(" vật phẩm ").append(item.ref.name).toString()
                        : new StringBuffer("vật phẩm ").append(item.ref.name).toString();
                MainCanvas.showDialog(
                        new StringBuffer(String.valueOf(Strings.buyConfirmPrefix())).append(name).append(Strings.buyConfirmMiddle()).append(line).append(Strings.buyConfirmSuffix()).toString(),
                        new MenuButton(Strings.yesLabel(), this, CMD_POPUP_ACTION_1029, data),
                        new MenuButton(Strings.noLabel(), this, CMD_CLAN_INVITE_SELECTED, null));
            }
        }
        if (action == 1101) {
            MainCanvas.clearPopup();
            InventoryItem item = (InventoryItem) data;
            PacketSender.getInstance().sendBuyItem((byte) 0, item.ref.id, (byte) 1);
        }
        if (action == 1102) {
            MainCanvas.clearPopup();
            InventoryItem item = (InventoryItem) data;
            PacketSender.getInstance().sendBuyItem((byte) 1, item.ref.id, (byte) 1);
        }
        if (action == CMD_POPUP_ACTION_1029) {
            InventoryItem item = (InventoryItem) data;
            applyItem(item, quantity);
        }
        // Only an actual selection removes a message; with no selection (-1), nothing is removed
        // or reset.
        if (action == CMD_LOAD_SELL_PAGE && selectedIndex != ITEM_NONE) {
            chatMessages.removeElementAt(selectedIndex);
            reloadMessages();
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == CMD_MELT_ALL_ITEMS) {
            chatMessages.removeAllElements();
            reloadMessages();
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }


        if (action == CMD_VIEW_TRADE_DETAIL) {
            ShopItem offer = (ShopItem) data;
            MainCanvas.dialog.open(new StringBuffer("Tán gẫu với ").append(offer.name).toString(),
                    new MenuButton("", this, CMD_SEND_TRADE_TEXT, data),
                    new MenuButton(Strings.closeLabel(), this, CMD_CLAN_INVITE_SELECTED, null), 0);
            MainCanvas.dialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.dialog.input.show();
        }
        if (action == CMD_OPEN_TRADE_DIALOG) {
            ShopItem offer = (ShopItem) data;
            PacketSender.getInstance().sendByteInt((byte) 1, offer.id);
            MessageBox2.open();
        }
        if (action == CMD_SEND_TRADE_TEXT) {
            // On empty text, only the input state is reset and the chat popup stays open, so the
            // player can type again.
            if (MainCanvas.dialog.input.text.equals("")) { resetDialog(); return; }
            ShopItem offer = (ShopItem) data;
            PacketSender.getInstance().sendIntString(offer.id, MainCanvas.dialog.input.text);
            MainCanvas.clearPopup();
        }
        if (action == ITEM_GLOBAL_CHAT) {
            MainCanvas.dialog.open("Chat thế giới",
                    new MenuButton("", this, CMD_SEND_CHAT_TEXT, data),
                    new MenuButton(Strings.closeLabel(), this, CMD_CLAN_INVITE_SELECTED, null), 0);
            MainCanvas.dialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.dialog.input.show();
        }
        if (action == CMD_SEND_CHAT_TEXT) {
            if (MainCanvas.dialog.input.text.equals("")) { resetDialog(); return; }
            PacketSender.getInstance().sendIntString(-1, MainCanvas.dialog.input.text);
            MainCanvas.clearPopup();
        }
        if (action == CMD_FRIEND_TRADE) {
            Player gameData = (Player) data;
            PacketSender.getInstance().sendByteInt((byte) 1, gameData.playerId);
            MessageBox2.open();
        }
        if (action == CMD_LOAD_BUY_PAGE) {
            PacketSender.getInstance().sendGetId((byte) 5, (byte) selectedIndex);
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == CMD_SET_COORDS) {
            // Rows below 7 are not slots here, so the row is shifted down by 7. For example, row 9
            // sends slot 2. Unlike ITEM_INFO_FORMAT, there is no guard, so a row under 7 sends a
            // negative byte.
            PacketSender.getInstance().sendGetId((byte) 4, (byte) (selectedIndex - 7));
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == CMD_SET_REGION) {
            PacketSender.getInstance().sendGetId((byte) 1, (byte) (selectedIndex - 7));
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == ITEM_COMPARE) {
            PacketSender.getInstance().sendGetId((byte) 0, (byte) selectedIndex);
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == CMD_SET_MAX_REGION) {
            PacketSender.getInstance().sendGetId((byte) 6, (byte) (selectedIndex - 7));
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == CMD_SET_MAX_COORD) {
            PacketSender.getInstance().sendGetId((byte) 7, (byte) (selectedIndex - 7));
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == CMD_FILTER_SELECTED) {
            // This shares request type 7 with CMD_SET_MAX_COORD but sends the raw row without the
            // 7 offset.
            PacketSender.getInstance().sendGetId((byte) 7, (byte) selectedIndex);
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == CMD_USE_ITEM) {
            PacketSender.getInstance().sendUseItem((byte) selectedIndex);
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
            reset2();
        }
        if (action == ITEM_INFO_FORMAT) {
            // Only rows 7 and above stand for slots; lower rows do nothing and keep the dialog
            // state.
            if (selectedIndex - 7 >= 0) {
                PacketSender.getInstance().sendBanItem((byte) (selectedIndex - 7));
                dialogOpen = false;
                if (scrollOffset > maxScroll) scrollOffset = maxScroll;
                dragOffset = 0;
                cursorHeight = 0;
            }
        }
        if (action == ITEM_USE_BAG_ITEM) {
            if (selectedIndex - 7 >= 0) {
                PacketSender.getInstance().sendUseBagItem((byte) (selectedIndex - 7));
                dialogOpen = false;
                if (scrollOffset > maxScroll) scrollOffset = maxScroll;
                dragOffset = 0;
                cursorHeight = 0;
            }
        }
        if (action == ACTION_ADD_STAT_POINTS) {
            // A point is spent only while at least one remains. The chain 1063 then 1064 sends the
            // request, adds the local increment and rebuilds the menu.
            if (energyPoints - 1 >= 0) {
                energyPoints--;
                handleAction(CMD_FORCE_RELOGIN, (Object) null);
            }
        }
        if (action == CMD_FORCE_RELOGIN) {
            PacketSender.getInstance().sendByteRequest((byte) selectedIndex);
            // The local count grows by the per-index step in dataBuffer without waiting for the
            // server. Both arrays must be at least selectedIndex + 1 long.
            itemCounts[selectedIndex] += dataBuffer[selectedIndex];
            handleAction(CMD_APPLY_CALL_OPTIMIZE, (Object) null);
        }
        if (action == CMD_APPLY_CALL_OPTIMIZE) {
            // The menu is rebuilt from scratch each time. Once energyPoints reaches 0, it holds no
            // "Tăng" entry, so no further point can be spent from it.
            actionMenu = new FriendList("cmd action 1-64");
            if (energyPoints > 0) {
                actionMenu.addElement(new MenuButton("Tăng", this, ACTION_ADD_STAT_POINTS, null));
            }
        }
        if (action == ITEM_CLAN_DATA) {
            MessageBox2.open();
            PacketSender.getInstance().sendByteInt((byte) 2, ((Player) data).playerId);
        }
        if (action == ITEM_FRIEND_TRADE_BUY) {
            openAccount();
        }
        if (action == ITEM_ENTRY_FRIEND_TRADE) {
            Player gameData = (Player) data;
            MainCanvas.dialog.open(new StringBuffer("Tán gẫu với ").append(gameData.displayName).toString(),
                    new MenuButton("", this, CMD_SEND_TRADE_TEXT_2, gameData),
                    new MenuButton(Strings.closeLabel(), this, CMD_CLAN_INVITE_SELECTED, null), 0);
            MainCanvas.dialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.dialog.input.show();
        }
        if (action == CMD_SEND_TRADE_TEXT_2) {
            if (MainCanvas.dialog.input.text.equals("")) { resetDialog(); return; }
            Player gameData = (Player) data;
            PacketSender.getInstance().sendIntString(gameData.playerId, MainCanvas.dialog.input.text);
            MainCanvas.clearPopup();
        }
        if (action == ITEM_TRADE_BUY) {
            PacketSender.getInstance().sendTypedRequest((byte) 1, (byte) 0, ((LandData) data).id);
            MainCanvas.showMessage(Strings.requestSentText());
        }
        if (action == ITEM_TRADE_SELL) {
            PacketSender.getInstance().sendTypedRequest((byte) 1, (byte) 1, ((LandData) data).id);
            MainCanvas.showMessage(Strings.requestSentText());
        }
        if (action == ITEM_SPAWN_BOSS) {
            MessageBox2.open();
            int bossCount = 0;
            for (int i = 0; i < MapManager.monsters.size(); i++) {
                MapInfo entry = (MapInfo) MapManager.monsters.elementAt(i);
                if (entry.name.startsWith("Boss")) bossCount++;
            }
            // This index must match the order openBossList counts. When kind is 4, only bosses are
            // listed and they are taken to follow the non-boss entries. For example, with 30
            // monsters, 5 of them bosses, row 2 maps to 30 - 5 + 2 = 27. Any other kind uses the
            // row directly.
            int id = ServerType.kind != 4 ? selectedIndex : MapManager.monsters.size() - bossCount + selectedIndex;
            PacketSender.getInstance().sendKick(MapManager.findMapFileAt(id).id);
            reset2();
        }
        if (action == ITEM_TRAVEL) {
            PacketSender.getInstance().sendUseBodyItem((byte) selectedIndex);
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == ITEM_CREATE_ROOM) {
            inputMode = true;
            // Each prompt step builds a new TextInputDialog, so text from a previous step is not
            // carried over. Theme 1 also needs the title set on the input itself.
            MainCanvas.dialog = new TextInputDialog();
            MenuButton okCmd = new MenuButton(Strings.okLabel(), MainCanvas.listener, 1095, null);
            MenuButton cancelCmd = new MenuButton(Strings.closeLabel(), this, CMD_CLAN_CREATE_CONFIRM, null);
            MainCanvas.dialog.open("Nhập số phòng", okCmd, cancelCmd, 1);
            if (ColorConstants.theme == 1) MainCanvas.dialog.input.title = "Nhập số phòng";
            MainCanvas.dialog.show();
            // The flag passed to configure differs between the room step (true) and the area step
            // (false). The OK command is handed to it on pointer devices.
            if (MainCanvas.hasPointerEvents) MainCanvas.dialog.input.configure(true, okCmd);
        }
        if (action == 1095) {
            MainCanvas.clearPopup();
            if (MainCanvas.dialog.input.text == null || MainCanvas.dialog.input.text.equals("")) { resetDialog(); return; }
            int rootId = Integer.parseInt(MainCanvas.dialog.input.text);
            // The room number travels as a String in the command data because Game.dialog is
            // replaced by a new dialog below. Action 1096 parses it back from that data, not from
            // the input box.
            MenuButton okCmd = new MenuButton(Strings.okLabel(), MainCanvas.listener, 1096, new StringBuffer(String.valueOf(rootId)).toString());
            MenuButton cancelCmd = new MenuButton(Strings.closeLabel(), this, CMD_CLAN_CREATE_CONFIRM, null);
            MainCanvas.dialog = new TextInputDialog();
            MainCanvas.dialog.open("Nhập khu vực", okCmd, cancelCmd, 1);
            MainCanvas.dialog.input.title = "Nhập khu vực";
            MainCanvas.dialog.show();
            if (MainCanvas.hasPointerEvents) MainCanvas.dialog.input.configure(false, okCmd);
        }
        if (action == 1096) {
            // The room number comes from the command data, while the area comes from the current
            // input. Both must parse as integers, or Integer.parseInt throws.
            int rootId = Integer.parseInt((String) data);
            MainCanvas.clearPopup();
            if (MainCanvas.dialog.input.text == null || MainCanvas.dialog.input.text.equals("")) { resetDialog(); return; }
            int regionId = Integer.parseInt(MainCanvas.dialog.input.text);
            // Room and area are packed into one number as room * 1000 + area. For example, room 3
            // and area 12 give 3012. An area of 1000 or more would spill into the room part.
            int worldId = (rootId * 1000) + regionId;
            PacketSender.getInstance().sendTypedRequest((byte) 2, (byte) -1, new StringBuffer(String.valueOf(worldId)).toString());
            MessageBox2.open();
        }
        if (action == ITEM_SHOP_ALCHEMY) {
            InventoryItem item = (InventoryItem) data;
            // The slot is stored with the same 7-row offset, and ITEM_SHOP_MELT_UNDO later uses it
            // as a bag index. Type 12 goes to socket 1, matching the messages in
            // ITEM_SHOP_MELT_CONFIRM that ask for the gem second; everything else goes to socket
            // 0.
            item.slot = selectedIndex - 7;
            item.equipped = true;
            if (item.ref.type == 12) {
                Player.socket[1] = item;
            } else {
                Player.socket[0] = item;
            }
            // Once both sockets are filled, the view jumps back to tab 0 with its remembered
            // selection, so both chosen items are shown.
            if (Player.socket[0] != null && Player.socket[1] != null) {
                subTab = 0;
                tabSelections[screenType] = 0;
                selectedIndex = menuHints[subTab];
                if (screenType == 19) {
                    itemCount = Player.socket.length;
                    updateLayout();
                } else if (screenType == 20) {
                    if (subTab == 0) {
                        itemCount = Player.socket.length;
                    } else {
                        setSlotCount();
                    }
                    updateLayout();
                }
            }
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == ITEM_SHOP_MELT_CONFIRM) {
            // Both sockets must be filled before sending. Each missing one gets its own message
            // and nothing is sent.
            if (Player.socket[0] == null) {
                MainCanvas.showMessage("Vui lòng vào hành trang, chọn vật phẩm có lỗ để đính ngọc");
                return;
            }
            if (Player.socket[1] == null) {
                MainCanvas.showMessage("Vui lòng vào hành trang, chọn ngọc để đính vào vật phẩm");
                return;
            }
            PacketSender.getInstance().sendIntPair(Player.socket[0].slot, Player.socket[1].slot);
            // A fresh empty pair replaces the sockets after the request goes out. The bag items
            // keep whatever equipped flag they had.
            Player.socket = new InventoryItem[2];
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == ITEM_SHOP_MELT_UNDO) {
            // The row index picks the socket, and the socket's stored slot picks the bag entry
            // whose mark is cleared. The socket must not be empty here.
            Player.bag[Player.socket[selectedIndex].slot].equipped = false;
            Player.socket[selectedIndex] = null;
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        if (action == ITEM_SHOP_MELT_RESET) {
            ((InventoryItem) data).equipped = false;
            if (((InventoryItem) data).ref.type == 12) {
                Player.socket[1] = null;
            } else {
                Player.socket[0] = null;
            }
            dialogOpen = false;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            dragOffset = 0;
            cursorHeight = 0;
        }
        // This runs after any action that did not return early, clearing the busy flag and any
        // held key, key and pointer state. Otherwise input from the dialog press could carry over
        // to the next frame.
        resetDialog();
    }
	public final void refreshList() {
		// A missing list shows as empty rather than failing. The title and scroll position stay as
		// they were.
		if (itemList == null) {
			itemCount = 0;
			return;
		}
		itemCount = itemList.size();
		title = Strings.listTitlePrefix() + " " + (this.mainButton != null ? this.mainButton.name : Player.player.info.name);
		scrollOffset = 0;
		scrollY = 0;
		// Pointer devices start with no row selected (-1) so the first tap is not taken as a
		// choice; key devices start on row 0.
		selectedIndex = MainCanvas.hasPointerEvents ? -1 : 0;
		updateLayout();
	}
	/**
	 * Rows 0 and 1 are not buttons. Rows 2 to buttons.length + 1 map to buttons[0] onward; for
	 * example, row 2 gives buttons[0]. Rows outside that range give null.
	 */
	private Hero getLeftItem() {
		if (selectedIndex < 2) {
			return null;
		}
		if (selectedIndex > buttons.length + 1) {
			return null;
		}
		return buttons[selectedIndex - 2];
	}
		/**
		 * Rows map straight onto rightItems; negative rows or rows past the end give null.
		 */
		private Hero getRightItem() {
		if (selectedIndex < 0) {
			return null;
		}
		if (selectedIndex > rightItems.length - 1) {
			return null;
		}
		return rightItems[selectedIndex];
	}
}
