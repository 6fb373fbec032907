package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A scrollable list panel whose behaviour depends on mode2 and subTab. A confirmed selection is
 * fired after a short countdown, builds a menu of MenuButton actions in actionMenu and opens a
 * detail bubble below the selected row.
 */
public final class ListPanel
        implements Drawable {

    public boolean active;
    public int offsetY;
    public int panelWidth;
    public int rowHeight;
    public int scrollOffset;
    public int scrollY;
    public int lineCount;
    public int maxScroll;
    public int mode2;
    public int subTab;
    public int itemCount;
    private int[] menuHints;
    private InventoryItem selectedItem;
    public Hero mainButton;
    public InventoryItem[] inventory;
    public InventoryItem[] inventoryItems;
    public MenuButton closeButton;
    public static Image bgImage;
    public static Image tabImage;
    public static Image borderImage;
    public static Image cursorImage;
    public static Image coinImage;
    public static Image potionImage;
    public static Image gemImage;
    public static Image bagImg;
    public static Image arrowImage;
    public static Image arrowImage2;
    public static Image badgeC;
    public static Image buaImg0;
    public byte curPage;
    public byte kind;
    public static int rowWidth;
    public int panelX;
    public int panelY;
    public int viewWidth;
    public int bottomPadding;
    public int selectedIndex;
    public boolean ready;
    public boolean confirmed;
    private int animState;
    public boolean isMoving;
    public String[][] gridLabels;
    public String title;
    public int cursorHeight;
    public int dragStartY;
    public FriendList chatMessages;
    public int energyPoints;
    public boolean hasCards;
    public int columnCount;
    public int lineHeight;
    public int cooldown;
    public FriendList actionMenu;
    public String[][] cardLabels;
    private byte mode;
    public ColorSelectScreen activeDialog;
    public FriendList friendList;
    public FriendList entryList;
    public ItemData2 pageLayout;
    public FriendList dataList;
    public String[] detailLines;
    public int bubbleHeight;
    public byte[] dataBuffer;
    public boolean inDetail;

    public final void update2() {
        // An index of -1 means no row is selected, so the bubble target and current height both
        // collapse to zero.
        if (selectedIndex == -1) {

            dragStartY = 0;
            cursorHeight = 0;

        } else if (hasCards && cursorHeight != dragStartY) {

            // ease the cursor towards its target in 1/16 steps, keeping the remainder
            columnCount = dragStartY - cursorHeight << 2;
            lineHeight += columnCount;
            // A worked step: with a target 10 pixels away, columnCount is 40. If lineHeight was 0
            // it becomes 40, the cursor grows by 2 and 8 is carried into the next frame. Each
            // frame covers about a quarter of the remaining gap.
            cursorHeight += lineHeight >> 4;
            // Only the low 4 bits survive as the fractional carry. Without this mask the carry
            // would keep growing and the cursor would overshoot.
            lineHeight &= 0xf;

        }
        // The cooldown only counts down on pointer devices and never goes below zero.
        if (MainCanvas.hasPointerEvents && cooldown > 0) {
            cooldown--;
        }
        refreshState();
        // A visible message box freezes the panel. The countdown below is not decremented, so a
        // pending fire waits until the box closes.
        if (MessageBox2.visible) {
            return;
        }
        // An open dialog takes this frame's update instead of the list, which also holds back the
        // pending fire.
        if (activeDialog != null && activeDialog.showing) {
            activeDialog.updateState();
            return;
        }
        // the selection fires once the countdown reaches zero
        if (animState > 0) {
            animState--;
            if (animState == 0) {
                // Remembers the selected row for this tab before dispatching, so the tab can
                // restore it later.
                menuHints[subTab] = selectedIndex;
                new StringBuffer().append("DO FIRE AT ").append(selectedIndex).toString();
                switch (mode2) {
                    case 0:
                    case 1:
                        // A subTab equal to the number of shop tabs is the tab just past the last
                        // shop tab, and it shows the equipment list.
                        if (subTab == Player.shopItems.length) {
                            fireEquipOptions();
                        } else {
                            fireShopOptions();
                        }
                        break;
                    case 2:
                        if (subTab == 0) {
                            fireInventoryOptions();
                        } else if (subTab == 1) {
                            fireBagOptions();
                        }
                        break;
                    case 4:
                        fireEquipOptions();
                        break;
                    case 5:
                        if (subTab == 0) {
                            fireInventoryOptions();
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
                        fireLevelUp();
                        break;
                    case 8:
                        fireDungeonEntry();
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
                            fireGemOptions();
                        }
                        break;
                    case 20:
                        if (subTab == 0) {
                            fireInlayOptions();
                        }
                        if (subTab == 1) {
                            fireGemOptions();
                        }
                        if (subTab == 2) {
                            fireEquipOptions();
                        }
                        break;
                    case 21:
                        new StringBuffer().append("vo day currTabIndex= ").append(subTab).toString();
                        if (subTab == 0) {
                            handleCommand();
                        }
                        if (subTab == 1) {
                            fireTeamMember();
                        }
                        if (subTab == 2) {
                            fireShopPurchase();
                        }
                        if (subTab == 3) {
                            fireShopItem();
                        }
                        break;
                    default:
                        break;
                }
                // keep the selected row inside the visible area
                if (selectedIndex != -1 && hasCards) {
                    // A worked example: row 3 with rowHeight 20 and bubbleHeight 50 ends at 110.
                    // With scrollY 0 and bottomPadding 80, scrollOffset becomes 30, so the
                    // bubble's bottom meets the bottom of the view.
                    if (selectedIndex * rowHeight + bubbleHeight > scrollY + bottomPadding) {
                        scrollOffset = scrollY + (selectedIndex * rowHeight + bubbleHeight - scrollY - bottomPadding);
                    }

                    if (selectedIndex * rowHeight < scrollY) {
                        // This simplifies to the row's top, which scrolls up until the selected
                        // row is the first one visible.
                        scrollOffset = scrollY + (selectedIndex * rowHeight - scrollY);
                    }
                }
            }
        }
    }

    private void fireShopItem() {
        // Rows at or beyond itemCount hold no item, so nothing is offered for them.
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        actionMenu = new FriendList("cmd do fire shop");
        selectedItem = inventoryItems[selectedIndex];
        if (selectedItem != null) {
            actionMenu.addElement(new MenuButton(Strings.closeText(), this, 8000, selectedItem));
        }
        showItemDetail(selectedItem);
    }

    private void fireShopPurchase() {
        new StringBuffer().append("select= ").append(selectedIndex).toString();
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        actionMenu = new FriendList("cmd do fire shop");
        // This reads from inventory, while fireShopItem reads from inventoryItems with the same
        // index.
        selectedItem = inventory[selectedIndex];
        if (selectedItem != null) {
            if (selectedItem.coinPrice > 0) {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.coinText()).toString(), this, 6000, selectedItem));
            }
            if (selectedItem.goldPrice > 0) {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.goldText()).toString(), this, 6001, selectedItem));
            }
        }
        showItemDetail(selectedItem);
    }

    private void fireTeamMember() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (!inDetail) {
            // In list view the right-hand item is offered for selection. In detail view only a
            // close button is offered for the current page.
            mainButton = getRightItem();
            if (mainButton == null) {
                return;
            }
            actionMenu = new FriendList((new StringBuffer()).append("").toString());
            actionMenu.addElement(new MenuButton(Strings.selectText(), this, 4001, mainButton));
            actionMenu.addElement(new MenuButton(Strings.closeText(), this, 8000, null));
            showMessage(mainButton);
        } else {
            pageLayout = getCurrentItem();
            actionMenu = new FriendList((new StringBuffer()).append("").toString());
            actionMenu.addElement(new MenuButton(Strings.closeText(), this, 8000, null));
            showItemInfo(pageLayout);
        }
    }

    private void fireGemOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (Player.gemSlots[selectedIndex] != null) {
            actionMenu = new FriendList("");
            actionMenu.addElement(new MenuButton("Nhập ngọc", this, 2002, null));
            actionMenu.addElement(new MenuButton("Hủy nhập", this, 2003, null));
            showItemDetail2(Player.gemSlots[selectedIndex]);
        }
    }

    private void fireMapOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire map");
        actionMenu.addElement(new MenuButton(Strings.goText(), this, 1092, null));
        detailLines = null;
        buildMenuLabels();

        // The bubble is 54 pixels, plus 33 when the menu has any button, plus one row. With
        // rowHeight 20 and one button that is 107, and the easing target becomes 88.
        bubbleHeight = 54 + (actionMenu.size() > 0 ? 33 : 0) + rowHeight;
        // Starting from zero makes the bubble grow open through the easing in update2.
        cursorHeight = 0;
        dragStartY = bubbleHeight - (rowHeight - 1);
    }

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

    private void fireLevelUp() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        // With no points left a message is shown and no menu is built, so the checks below always
        // pass.
        if (energyPoints <= 0) {
            MainCanvas.showMessage("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
            return;
        }
        actionMenu = new FriendList("cmd dofire level");
        if (energyPoints > 0) {
            actionMenu.addElement(new MenuButton("Tăng", this, 1060, null));
        }
        if (energyPoints > 0) {
            setText("", null);
        }
    }

    private void fireDungeonEntry() {
        // Closes the bubble and clamps the scroll before the selection check, so the panel
        // collapses even when nothing is selected.
        GameConfig.pendingMove = false;
        hasCards = false;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        dragStartY = 0;
        cursorHeight = 0;
        if (selectedIndex == -1) {
            return;
        }
        // Row 0 is a fixed action. The real entries start at row 1.
        if (selectedIndex == 0) {
            handleAction(1094, (Object) null);
        } else {
            StatBlock entry = (StatBlock) entryList.elementAt(selectedIndex);
            // An entry with mapId -1 cannot be entered and is ignored.
            if (entry.mapId == -1) {
                return;
            }
            // Without a zone id only a request is sent. The join is sent only once a zone is
            // known.
            if (entry.zoneId == -1) {
                PacketSender.getInstance().sendRequest((byte) 1, entry.targetId, null);
            }
            new StringBuffer().append(Strings.joinText()).append(" ").append(entry.zoneId).toString();
            // The target id is recorded in both branches, before any join.
            ServerType.selectedId = entry.targetId;
            if (entry.zoneId != -1) {
                PacketSender.getInstance().sendJoin(entry.mapId, entry.zoneId, "");
            }
            // The message box is shown for every entry that gets here, and it freezes update2
            // until it closes.
            MessageBox2.show();
        }
    }

    private void fireFriendOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire friend");
        Player friend = (Player) friendList.elementAt(selectedIndex);
        actionMenu.addElement(new MenuButton("Chat", this, 1073, friend));
        actionMenu.addElement(new MenuButton(Strings.removeFriendText(), this, 1070, friend));
        // The same element is fetched again. It is identical to the one already held in friend.
        friend = (Player) friendList.elementAt(selectedIndex);

        setText(new StringBuffer().append("|1|").append(friend.displayName).toString(), null);

    }

    private void fireRankingOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire top player");
        Player player = Player.topPlayers[subTab][selectedIndex];

        actionMenu.addElement(new MenuButton("Tán gẫu", this, 1073, player));
        actionMenu.addElement(new MenuButton(Strings.addFriendText(), this, 1037, player));

        setText("", null);

    }

    private void fireTopPlayerOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire top player");
        actionMenu.addElement(new MenuButton("Tán gẫu", this, 1073, null));
        actionMenu.addElement(new MenuButton(Strings.viewText(), this, 1071, null));
        setText("", null);

    }

    private void fireInventoryOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (Player.chestItems[selectedIndex] != null) {
            actionMenu = new FriendList("cmd do fire inventory");
            actionMenu.addElement(new MenuButton("Lấy ra", this, 1053, null));
            showItemDetail2(Player.chestItems[selectedIndex]);
        }
    }

    private void fireBagOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (Player.backpackItems[selectedIndex] != null) {
            actionMenu = new FriendList("cmd do fire balo");
            if (MainCanvas.currentScreen instanceof GameConfig) {
                actionMenu.addElement(new MenuButton("Sử dụng", this, 1057, null));
            } else {
                actionMenu.addElement(new MenuButton("Xóa", this, 1056, null));
            }
            showItemDetail2(Player.backpackItems[selectedIndex]);
        }
    }

    private void fireInlayOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        if (Player.socketItems[selectedIndex] != null) {
            actionMenu = new FriendList("");
            actionMenu.addElement(new MenuButton("Đính ngọc", this, 1098, null));
            actionMenu.addElement(new MenuButton("Hủy đính", this, 1099, null));
            showItemDetail2(Player.socketItems[selectedIndex]);
        }
    }

    private void fireExitOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        // Both exit choices send their action and then close the bubble and reset the panel in the
        // same way. Other rows do nothing.
        switch (selectedIndex) {
            case 0:
                MainCanvas.actionHandler.handleAction(1003, (Object) null);
                hasCards = false;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                dragStartY = 0;
                cursorHeight = 0;
                reset2();
                break;
            case 1:
                MainCanvas.actionHandler.handleAction(1005, (Object) null);
                hasCards = false;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                dragStartY = 0;
                cursorHeight = 0;
                reset2();
                break;
        }

    }

    private void fireMailOptions() {
        if (selectedIndex == -1) {
            return;
        }
        ShopItem mail = (ShopItem) chatMessages.elementAt(selectedIndex);
        actionMenu = new FriendList("cmd do fire mail");
        // Row 0 is the chat entry. Later rows are mails and get the reply, delete and view
        // actions.
        if (selectedIndex > 0) {
            actionMenu.addElement(new MenuButton(Strings.replyText(), this, 1030, null));
            actionMenu.addElement(new MenuButton(Strings.deleteText(), this, 1031, null));
            actionMenu.addElement(new MenuButton(Strings.viewMailText(), this, 1032, mail));
            // Mail from the sender "ADMIN" cannot be blocked.
            if (!mail.sender.equals("ADMIN")) {
                actionMenu.addElement(new MenuButton(Strings.blockText(), this, 1033, mail));
            }
        } else {
            actionMenu.addElement(new MenuButton("Chat", this, 1035, null));
        }
        showTextMessage(mail);
    }

    private void buildMenuLabels() {
        // One label array per button, each caption wrapped to a width of 36. The order must match
        // actionMenu.
        cardLabels = new String[actionMenu.size()][];
        for (int i = 0; i < actionMenu.size(); i++) {
            MenuButton button = (MenuButton) actionMenu.elementAt(i);
            cardLabels[i]
                    = Font.normal.splitLines(button.caption, 36);
        }
    }

    private void fireShopOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        actionMenu = new FriendList("cmd do fire shop");
        selectedItem = Player.shopItems[subTab][selectedIndex];
        // In mode 1, an item with only one price gets quantity buttons for 1, 10 and 50. An item
        // with both coin and gold prices gets one button per currency.
        if (mode == 1 && selectedItem != null) {
            if (selectedItem.coinPrice > 0 && selectedItem.goldPrice > 0) {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.coinText()).toString(), this, 1101, selectedItem));
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.goldText()).toString(), this, 1102, selectedItem));
            } else {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" 1").toString(), this, 1020, selectedItem));
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" 10").toString(), this, 1021, selectedItem));
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" 50").toString(), this, 1022, selectedItem));
            }
        }
        // In mode 0 a single buy button is offered unless both prices are set.
        if (mode == 0) {
            if (selectedItem.coinPrice > 0 && selectedItem.goldPrice > 0) {
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.coinText()).toString(), this, 1101, selectedItem));
                actionMenu.addElement(new MenuButton((new StringBuffer()).append(Strings.buyText()).append(" ").append(Strings.goldText()).toString(), this, 1102, selectedItem));
            } else {
                actionMenu.addElement(new MenuButton(Strings.buyText(), this, 1020, selectedItem));
            }
        }

        showItemDetail(selectedItem);
    }

    private void fireTeamGroupOptions() {
        if (selectedIndex == -1) {
            return;
        }
        actionMenu = new FriendList("cmd do fire biet doi");
        LandData team = (LandData) dataList.elementAt(selectedIndex);
        // An x other than -1 selects the first purchase action. Only when x is -1 does y decide
        // whether the second one is offered.
        if (team.x != -1) {
            actionMenu.addElement(new MenuButton(Strings.buyText(), this, 1090, team));
        } else if (team.y != -1) {
            actionMenu.addElement(new MenuButton(Strings.buyText(), this, 1091, team));
        }

        showTeamDetail(team);
    }

    private void fireEquipOptions() {
        if (selectedIndex == -1 || selectedIndex >= itemCount) {
            return;
        }
        // the first 7 rows are the equipped slots, the rest are carried items
        if (selectedIndex < 7) {
            if (Player.equippedItems[selectedIndex] != null) {
                actionMenu = new FriendList("cmd o fire my equip");
                actionMenu.addElement(new MenuButton("Tháo ra", this, 1050, null));
                actionMenu.addElement(new MenuButton("Sử dụng", this, 1093, null));

                showItemSummary(Player.equippedItems[selectedIndex]);
            }
        } else if (Player.carriedItems[selectedIndex - 7] != null) {
            actionMenu = new FriendList("cmd do fire my equip");
            // Panels in mode2 19 and 20 are the socketing screens. Their menus offer inlay actions
            // instead of storage and selling.
            if (MainCanvas.currentPanel != null && (MainCanvas.currentPanel.mode2 == 19 || MainCanvas.currentPanel.mode2 == 20)) {
                InventoryItem item = Player.carriedItems[selectedIndex - 7];
                if (!item.opened) {
                    // Type 12 items cannot be equipped, and types 12, 14 and 15 are put into a
                    // socket instead of being used.
                    if (item.template.type != 12) {
                        actionMenu.addElement(new MenuButton("Trang bị", this, 1051, null));
                    }
                    if (item.template.type == 12 || item.template.type == 14 || item.template.type == 15) {
                        actionMenu.addElement(new MenuButton("Nhập ngọc", this, 2000, item));
                    } else if (item.template.type != 12 && item.template.type != 14 && item.template.type != 15) {
                        actionMenu.addElement(new MenuButton("Sử dụng", this, 1059, null));
                    }

                }
                // An item already placed in either socket slot can only be removed from it.
                if (item == Player.socketItems[0]) {
                    actionMenu.addElement(new MenuButton("Hủy đính", this, 1100, item));
                } else if (item == Player.socketItems[1]) {
                    actionMenu.addElement(new MenuButton("Hủy đính", this, 1100, item));
                } else if (!item.inlaid && item.template.type != 10) {
                    if (!item.opened) {
                        // Inlaying is offered while the item has free sockets, that is socketCount
                        // greater than its gem count, or for any type 12 item.
                        if (item.socketCount - item.gems.size() > 0 || item.template.type == 12) {
                            actionMenu.addElement(new MenuButton("Đính ngọc", this, 1097, Player.carriedItems[selectedIndex - 7]));
                        }
                    } else {
                        actionMenu.addElement(new MenuButton("Đóng", this, 2001, null));
                    }
                }
            } else {
                InventoryItem item = Player.carriedItems[selectedIndex - 7];
                if (item.template.type == 10) {
                    int count;
                    // Locked items may only be stored in the backpack if their id is 220 or 221.
                    // Those two ids are limited to fewer than two copies each in the backpack. For
                    // other ids countPotionsOf returns -1, so the limit always passes.
                    if (!item.locked || item.template.id == 220 || item.template.id == 221) {
                        if ((count = countPotionsOf(item.template.id)) < 2) {
                            actionMenu.addElement(new MenuButton("Cất vào balô", this, 1054, null));
                        }
                    }
                } else if (item.template.type == 5) {
                    int count;
                    actionMenu.addElement(new MenuButton("Trang bị", this, 1051, null));

                    if (!item.locked || item.template.id == 220 || item.template.id == 221) {
                        if ((count = countPotionsOf(item.template.id)) < 2) {
                            actionMenu.addElement(new MenuButton("Cất vào balô", this, 1054, null));
                        }
                    }
                } else {
                    actionMenu.addElement(new MenuButton("Trang bị", this, 1051, null));
                }
                actionMenu.addElement(new MenuButton("Cất vào rương", this, 1052, null));
                // Selling is offered only when the current panel is one of the shop modes, 0 or 1.
                // Otherwise the item can be used.
                if (MainCanvas.currentPanel.mode2 == 1 || MainCanvas.currentPanel.mode2 == 0) {
                    actionMenu.addElement(new MenuButton("Bán", this, 1058, null));
                } else {
                    actionMenu.addElement(new MenuButton("Sử dụng", this, 1059, null));
                }
            }

            showItemSummary(Player.carriedItems[selectedIndex - 7]);
        }

    }

    // counts backpack items with id 220 or 221; -1 for any other id
    private static int countPotionsOf(int itemId) {
        // Empty backpack slots are skipped. Both ids are counted in one pass, but only the
        // requested one is returned.
        if (itemId == 220 || itemId == 221) {
            int count220 = 0;
            int count221 = 0;
            for (int slot = 0; slot < Player.backpackItems.length; slot++) {
                if (Player.backpackItems[slot] != null) {
                    if (Player.backpackItems[slot].template.id == 220) {
                        count220++;
                    }
                    if (Player.backpackItems[slot].template.id == 221) {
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

    private InventoryItem getSelectedItem() {
        // Returns null when nothing is selected. Otherwise the row indexes the current shop tab.
        if (selectedIndex == -1) {
            return null;
        }
        return Player.shopItems[subTab][selectedIndex];
    }

    private void showItemDetail(InventoryItem item) {
        // Builds the marked-up detail text. Each line starts with a "|n|" colour prefix and uses
        // "\n" between lines, then the text is passed to setText with the item.
        Object obj = null;
        String str1 = "";
        if (item.stats != null) {
            // Bonus stats are removed first, and the item's own stats array is replaced by the
            // filtered copy. The item is changed, not just the text.
            WeaponItem filtered[] = copyStats(item.stats);
            for (int j = 0; j < item.stats.length; j++) {
                if (item.stats[j].bonus) {
                    filtered = removeStat(filtered, item.stats[j]);
                }
            }

            item.stats = copyStats(filtered);
            // The returned flag switches the listing to the signed format below, where values are
            // shown in brackets and coloured by sign.
            boolean flag = mergeItemSet(item);
            for (int i = 0; i < item.stats.length; i++) {
                // Attributes 15, 16 and 17 are never listed.
                if (item.stats[i].attribute.id != 15 && item.stats[i].attribute.id != 16 && item.stats[i].attribute.id != 17) {
                    String str2;
                    if (!flag) {
                        if (!(str2 = item.stats[i].getLabel()).equals("")) {
                            // A newline is added before every listed stat except index 0. If stat
                            // 0 is skipped, the text starts with a newline.
                            if (i != 0) {
                                str1 = (new StringBuffer()).append(str1).append("\n").toString();
                            }
                            str1 = (new StringBuffer()).append(str1).append("|0|0|").append(str2).toString();
                        }
                    } else {
                        if (item.stats[i].bonus) {
                            str2 = (new StringBuffer()).append(item.stats[i].getTag()).append(item.stats[i].value).toString();
                        } else if (item.stats[i].value != 0) {
                            str2 = (new StringBuffer()).append(item.stats[i].getLabel()).append(" (").append(item.stats[i].value > 0 ? "+" : "").append(item.stats[i].value).append(")").toString();
                        } else {
                            str2 = item.stats[i].getLabel();
                        }
                        if (!str2.equals("")) {
                            if (i != 0) {
                                str1 = (new StringBuffer()).append(str1).append("\n").toString();
                            }
                            // Positive values use colour 1, negative values use colour 7 and zero
                            // uses colour 0.
                            if (item.stats[i].value > 0) {
                                str1 = (new StringBuffer()).append(str1).append("|1|0|").append(str2).toString();
                            } else if (item.stats[i].value < 0) {
                                str1 = (new StringBuffer()).append(str1).append("|7|0|").append(str2).toString();
                            } else {
                                str1 = (new StringBuffer()).append(str1).append("|0|0|").append(str2).toString();
                            }
                        }
                    }
                }
            }

        }
        // The required level, a "--" divider and the description are always appended, even when
        // the item has no stats.
        str1 = (new StringBuffer()).append(str1).append("\n|0|0|Cấp độ yêu cầu: ").append(item.template.requiredLevel).toString();
        str1 = (new StringBuffer()).append(str1).append("\n--").toString();
        str1 = (new StringBuffer()).append(str1).append("\n|3|").append(item.template.description).toString();
        setText(str1, item);
    }

    private void showTeamDetail(LandData team) {
        // Team text: the label, a duration in hours taken from flagA, a divider, then a required
        // level taken from flagB.
        String str = "";
        str = (new StringBuffer()).append(str).append("|0|1|").append(team.label).toString();
        str = (new StringBuffer()).append(str).append("\n|0|1|Thời gian: ").append(team.flagA).append(" giờ").toString();
        str = (new StringBuffer()).append(str).append("\n--").toString();
        str = (new StringBuffer()).append(str).append("\n|3|Cấp độ yêu cầu: ").append(team.flagB).toString();
        setText(str, null);
    }
}
