package unnamed;

import javax.microedition.lcdui.Image;

public final class ListPanel implements Drawable {
    public boolean active;
    public int offsetX;
    public int offsetY;
    public int panelWidth;
    public int bottomLimit;
    public int rowHeight;
    public int cellSpan;
    public int scrollOffset;
    public int scrollY;
    public int lineCount;
    public int cellCount;
    public int maxScroll;
    public int[] itemIds2;
    public int showX;
    public int scrollX;
    public static Image iconImage = MainCanvas.loadImage("/gui/icon.png");
    public static Image statImage = MainCanvas.loadImage("/gui/stat.png");
    public int mode2;
    public int subTab;
    public int cellGap;
    public int[] savedSelection;
    public String[][] labels;
    public int[] choiceIndices;
    public int[] counts;
    public int[] currentStack;
    public static String[][] DEFAULT_LABELS = {{"R\u01b0\u01a1ng", "\u0110\u1ed3"}, {"Ba l\u00f4", ""}, {"H\u00e0nh", "Trang"}};
    public static String[][] SHORT_LABELS = {{"R\u01b0\u01a1ng", "\u0110\u1ed3"}, {"Ba l\u00f4", ""}};
    public int itemCount;
    private int[] menuHints;
    public Hero mainButton;
    public Hero[] buttons;
    public Hero[] rightItems;
    public FriendList itemList;
    public FriendList otherItems;
    public InventoryItem[] inventory;
    public InventoryItem[] inventoryItems;
    public MenuButton menuButton;
    public static Image arrowImage;
    public static Image arrowImage2;
    public static Image badgeC;
    public byte curPage;
    public byte kind;
    public static int rowWidth;
    private int bounceTimer;
    public int panelX;
    public int panelY;
    public int viewWidth;
    public int bottomPadding;
    public int selectedIndex;
    private boolean animating;
    private boolean busy;
    private int flingSpeed;
    public String[][] gridLabels;
    public String title;
    public int anchorY;
    public int anchorX;
    public int contentH;
    public boolean scrollActive;
    public int cursorHeight;
    public int dragStartY;
    public FriendList chatMessages;
    public boolean closing;
    public boolean hasCards;
    public String[] chatLines;
    public ColorSelectScreen activeDialog;
    public static final String[] SUBMENU_LABELS;
    public FriendList dataList;
    public int bubbleHeight;
    public int[] itemIds;
    public byte[] dataBuffer;
    public boolean inDetail;

    /**
     * Switches tabs with the left/right keys or a tap on the tab strip, then reloads the list for
     * the new tab according to mode2.
     */
    private void handleTouchAndKeys() {
        int prevSubTab = subTab;
        // Keys change tabs only while no detail cell is open, since then they move within that
        // cell.
        if (!hasCards) {
            if (MainCanvas.keyDown[6]) {
                subTab++;
                // Tab navigation wraps around at both ends of labels.
                if (subTab >= labels.length) {
                    subTab = 0;
                }
                selectedIndex = menuHints[subTab];
                savedSelection[mode2] = subTab;
            }
            if (MainCanvas.keyDown[4]) {
                subTab--;
                if (subTab < 0) {
                    subTab = labels.length - 1;
                }
                selectedIndex = menuHints[subTab];
                savedSelection[mode2] = subTab;
            }
        }
        if (MainCanvas.pointerPressed) {
            int rowOffset = 0;
            for (int index = 0; index < labels.length; ++index) {
                // Each tab's hit area starts cellGap further right than the previous one, so tab i
                // begins at i*cellSpan + (i+1)*cellGap.
                rowOffset += cellGap;
                if (MainCanvas.isInArea(index * cellSpan + rowOffset, 2, cellSpan, 25)) {
                    subTab = index;
                    savedSelection[mode2] = index;
                    // The press is consumed so the list below does not also handle it.
                    MainCanvas.pointerPressed = false;
                    selectedIndex = menuHints[subTab];
                    break;
                }
            }
        }
        if (prevSubTab != subTab) {
            switch (mode2) {
                case 0: {
                    // Modes 0 and 1 keep the horizontal slide where it is, since showCategories
                    // must not move the panel.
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
                        showLeftList();
                        break;
                    }
                    itemCount = Player.rightItems.length;
                    updateLayout();
                    break;
                }
                case 5: {
                    showThreeLists();
                    break;
                }
                case 16: {
                    if (subTab == 0) {
                        itemCount = Player.rightItems.length;
                    } else {
                        itemCount = SUBMENU_LABELS.length;
                    }
                    updateLayout();
                    break;
                }
                case 18: {
                    showTopItems();
                    break;
                }
                case 19: {
                    if (subTab == 0) {
                        itemCount = Player.topItems.length;
                    } else {
                        itemCount = Player.bottomItems.length;
                    }
                    updateLayout();
                    break;
                }
                case 20: {
                    if (subTab == 0) {
                        itemCount = Player.topItems.length;
                        updateLayout();
                        break;
                    }
                    if (subTab == 1) {
                        itemCount = Player.bottomItems.length;
                        updateLayout();
                        break;
                    }
                    setSlotCount();
                    updateLayout();
                    break;
                }
                case 21: {
                    inDetail = false;
                    if (subTab == 0) {
                        enterScreen();
                    }
                    if (subTab == 1) {
                        refreshMembers();
                    }
                    if (subTab == 2) {
                        showLent();
                    }
                    if (subTab == 3) {
                        refreshLentList();
                    }
                    break;
                }
            }
            // menuHints holds a starting selection for each tab, so it needs one entry per tab.
            selectedIndex = menuHints[subTab];
            if (hasCards) {
                hasCards = false;
                dragStartY = 0;
                cursorHeight = 0;
                // Closing the detail cell can shrink content, so the scroll is pulled back within
                // range.
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
            }
            // Held keys, key presses and the pointer are cleared so the input that changed the tab
            // is not applied again to the new list.
            MainCanvas.clearHeld();
            MainCanvas.clearKeys();
            MainCanvas.clearPointer();
        }
    }

    /**
     * Lists the lent items; with no inventory the list is empty but the layout is still reset.
     */
    public final void showLent() {
        itemCount = 0;
        if (inventory != null) {
            itemCount = inventory.length;
            new StringBuffer().append("currListLent= ").append(inventory.length).toString();
            selectedIndex = MainCanvas.hasPointerEvents ? -1 : 0;
        }
        selectedIndex = MainCanvas.hasPointerEvents ? -1 : 0;
        updateLayout();
    }

    /**
     * Recomputes the scroll range for itemCount rows and restores this tab's saved scroll, clamped
     * to 0..maxScroll; maxScroll is 0 when all rows fit, so 5 rows of 24 in a 200 high view give
     * 0.
     */
    private void updateLayout() {
        maxScroll = itemCount * rowHeight - bottomPadding;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        // Each tab keeps its own scroll in itemIds2, so subTab must be a valid index into it.
        scrollY = scrollOffset = itemIds2[subTab];
        if (scrollY < 0) {
            scrollOffset = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollOffset = maxScroll;
        }
        // With pointer input nothing is selected at first (-1); with keys only, the first row is.
        selectedIndex = MainCanvas.hasPointerEvents ? -1 : 0;
        // Any expanded detail cell is collapsed, so its extra height must not remain in the scroll
        // range.
        hasCards = false;
        dragStartY = 0;
        cursorHeight = 0;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }

    /**
     * Sets up the category list with 24 pixel rows; the last tab, when no overlay screen is open,
     * shows the bag plus 7 fixed slots.
     */
    public final void showCategories() {
        animating = false;
        rowHeight = 24;
        if (subTab == labels.length - 1 && MainCanvas.overlayScreen == null) {
            itemCount = Player.bagItems.length + 7;
        } else {
            // subTab is clamped so it never indexes past menuItems.
            if (subTab > Player.menuItems.length - 1) {
                subTab = Player.menuItems.length - 1;
            }
            itemCount = Player.menuItems[subTab].length;
        }
        if (MainCanvas.hasPointerEvents) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        // Category lists always open scrolled to the top, ahead of updateLayout's clamp.
        scrollOffset = 0;
        scrollY = 0;
        updateLayout();
    }

    private void setData(FriendList dataList) {
        this.dataList = dataList;
        itemCount = this.dataList.size();
        updateLayout();
    }

    private void setSlotCount() {
        itemCount = 7 + Player.bagItems.length;
        updateLayout();
    }

    private void showTwoChoices() {
        itemCount = 2;
        updateLayout();
    }

    private void showLeftList() {
        if (subTab == 0) {
            itemCount = Player.leftItems.length;
        } else {
            itemCount = Player.rightItems.length;
        }
        updateLayout();
    }

    private void showThreeLists() {
        if (subTab == 0) {
            itemCount = Player.leftItems.length;
        } else if (subTab == 1) {
            itemCount = Player.rightItems.length;
        } else {
            itemCount = 7 + Player.bagItems.length;
        }
        updateLayout();
    }

    private void showTwoPanels() {
        if (subTab == 0) {
            itemCount = 2;
        } else {
            itemCount = 7 + Player.bagItems.length;
        }
        updateLayout();
    }

    /**
     * Loads chat rows and keeps only the first wrapped line of each message as its preview.
     */
    public final void loadChat() {
        anchorY = 0;
        if (chatMessages.size() == 0) {
            // the first entry is always the world chat
            ShopItem newEntry;
            (newEntry = new ShopItem()).id = -9999;
            newEntry.name = "Chat th\u1ebf gi\u1edbi";
            newEntry.text = "";
            chatMessages.addElement(newEntry);
        }
        // The count is taken after the world-chat entry is added, so there is always at least one
        // row.
        itemCount = chatMessages.size();
        updateLayout();
        if (chatMessages.size() > 0) {
            chatLines = new String[chatMessages.size()];
            for (int i = 0; i < chatMessages.size(); ++i) {
                String[] wrapped;
                // The world chat row has no preview text.
                if (i == 0) {
                    wrapped = new String[]{""};
                } else {
                    // Messages wrap to the row width minus a 10 pixel margin.
                    wrapped = Font.selectedFont.wrapText(((ShopItem) chatMessages.elementAt(i)).text, rowWidth - 10);
                }
                chatLines[i] = wrapped[0];
            }
        } else {
            return;
        }
    }

    private void relayout() {
        updateLayout();
    }

    private void updateScrolling() {
        // dragging past the top or bottom edge requests the previous or next page
        if (kind > 1 && scrollActive && !MessageBox2.visible) {
            // Overscrolling more than 50 pixels past an edge fires a single page request;
            // scrollActive is cleared so it does not repeat every frame.
            if (scrollY < -50) {
                scrollActive = false;
                // Paging wraps: before the first page it requests the last (kind - 1), past the
                // last it requests page 0.
                if (curPage <= 0) {
                    PacketSender.getInstance().sendShopClanPage((byte) (kind - 1));
                } else {
                    PacketSender.getInstance().sendShopClanPage((byte) (curPage - 1));
                }
            } else if (scrollY > maxScroll + 50) {
                scrollActive = false;
                if (curPage >= kind - 1) {
                    PacketSender.getInstance().sendShopClanPage((byte) 0);
                } else {
                    PacketSender.getInstance().sendShopClanPage((byte) (curPage + 1));
                }
            }
        }
        // Tab paging applies only in mode 0, to the current screen, and only to tabs that have
        // more than one page.
        if (mode2 == 0 && scrollActive && equals(MainCanvas.currentScreen) && subTab < Player.menuItems.length && counts[subTab] > 1 && !MessageBox2.visible && counts[subTab] > 1) {
            if (scrollY < -50) {
                scrollActive = false;
                // As above, pages wrap from first to last and from last back to 0.
                if (currentStack[subTab] <= 0) {
                    PacketSender.getInstance().sendTabPage((byte) itemIds[subTab], (byte) (counts[subTab] - 1));
                } else {
                    PacketSender.getInstance().sendTabPage((byte) itemIds[subTab], (byte) (currentStack[subTab] - 1));
                }
            } else if (scrollY > maxScroll + 50) {
                scrollActive = false;
                if (currentStack[subTab] >= counts[subTab] - 1) {
                    PacketSender.getInstance().sendTabPage((byte) itemIds[subTab], (byte) 0);
                } else {
                    PacketSender.getInstance().sendTabPage((byte) itemIds[subTab], (byte) (currentStack[subTab] + 1));
                }
            }
        }
        // horizontal slide of the panel towards its target position
        if (scrollX != showX && !busy) {
            anchorX = showX - scrollX << 2;
            contentH += anchorX;
            // Eased slide: contentH accumulates the gap times 4 and scrollX moves by contentH/8,
            // so each frame covers about half the remaining distance; a gap of 40 gives anchorX
            // 160, a step of 20 and a carried remainder of 0.
            scrollX += contentH >> 3;
            // Only the low four bits are kept as a fractional carry between frames, so small gaps
            // still move the panel instead of stalling.
            contentH &= 0xF;
        }
        // Snaps to the target once within 10 pixels, because the halving step would otherwise
        // approach showX without reaching it.
        if (Math.abs(showX - scrollX) < 10) {
            scrollX = showX;
        }
        if (closing) {
            closing = false;
            showX = viewWidth;
        }
        // The panel deactivates only after both target and current position are within 10 pixels
        // of the right edge and no bounce is pending.
        if (showX >= viewWidth - 10 && scrollX >= viewWidth - 10 && bounceTimer == 0) {
            active = false;
            // Mode 7 releases its item icons when the panel slides away.
            if (mode2 == 7) {
                unloadItemIcons();
            }
        }
        // fling deceleration
        if (flingSpeed != 0 && !busy) {
            // The fling speed is kept scaled by 100, so a speed of 2500 moves 25 pixels this
            // frame.
            scrollOffset += flingSpeed / 100;
            // Clamping leaves scrollY untouched so the easing below brings the view back to the
            // edge.
            if (scrollOffset < 0) {
                scrollOffset = 0;
            } else if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            } else {
                scrollY = scrollOffset;
            }
            // Decays by a tenth per frame and stops below 100, the point where a step would round
            // to zero pixels.
            flingSpeed = flingSpeed * 9 / 10;
            if (flingSpeed < 100 && flingSpeed > -100) {
                flingSpeed = 0;
            }
        }
        if (scrollY != scrollOffset && !busy) {
            // Vertical easing: lineCount accumulates the gap times 4 and scrollY moves by
            // lineCount/16, about a quarter of the gap per frame; a gap of 48 gives 192, a step of
            // 12 and a carry of 0.
            cellCount = scrollOffset - scrollY << 2;
            lineCount += cellCount;
            scrollY += lineCount >> 4;
            // The masked low bits carry the sub-pixel remainder so the list keeps creeping until
            // scrollY equals scrollOffset.
            lineCount &= 0xF;
        }
        // The settled scroll position is stored per tab, so updateLayout can restore it when the
        // user switches back.
        itemIds2[subTab] = scrollY;
    }

    /**
     * Paints from a known origin: the translation is reset, then shifted by the horizontal slide
     * and the panel offset.
     */
    public final void paint(ScaledGraphics graphics) {
        graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
        graphics.translate(-scrollX, 0);
        graphics.translate(offsetX, offsetY);
        // A wide clip is opened first so the frame, title, footer and tabs are not cut by an
        // earlier clip.
        graphics.setClip(-1000, -1000, 2000, 2000);
        drawFrame(offsetX, offsetY, panelWidth, bottomLimit, graphics);
        paintTitle(graphics);
        paintFooter(graphics);
        paintTabs(graphics);
        switch (mode2) {
            case 0:
            case 1: {
                // Modes 0 and 1 use one tab past the menu categories for the equipment list.
                if (subTab == Player.menuItems.length) {
                    drawEquipmentList(graphics);
                    break;
                }
                drawSkillSlots(graphics);
                break;
            }
            case 2: {
                if (subTab == 0) {
                    drawEquippedItems(graphics);
                    break;
                }
                paintInventory2(graphics);
                break;
            }
            case 4: {
                drawEquipmentList(graphics);
                break;
            }
            case 5: {
                if (subTab == 0) {
                    drawEquippedItems(graphics);
                    break;
                }
                if (subTab == 1) {
                    paintInventory2(graphics);
                    break;
                }
                if (subTab == 2) {
                    drawEquipmentList(graphics);
                    break;
                }
                break;
            }
            case 6: {
                drawShopList(graphics);
                break;
            }
            case 7: {
                drawItemPriceList(graphics);
                break;
            }
            case 8: {
                drawTradeList(graphics);
                break;
            }
            case 9:
            case 10: {
                drawFriendList(graphics);
                break;
            }
            case 15: {
                drawBagList(graphics);
                break;
            }
            case 16: {
                if (subTab == 0) {
                    paintInventory2(graphics);
                    break;
                }
                paintStorageList(graphics);
                break;
            }
            case 17: {
                drawMonsterSlots(graphics);
                break;
            }
            case 18: {
                drawPlayerList(graphics);
                break;
            }
            case 19: {
                if (subTab == 0) {
                    paintPlayerInfo(graphics);
                }
                if (subTab == 1) {
                    drawEquipSlots(graphics);
                    break;
                }
                break;
            }
            case 20: {
                if (subTab == 0) {
                    paintPlayerInfo(graphics);
                }
                if (subTab == 1) {
                    drawEquipSlots(graphics);
                }
                if (subTab == 2) {
                    drawEquipmentList(graphics);
                    break;
                }
                break;
            }
            case 21: {
                if (subTab == 0) {
                    if (gridLabels == null) {
                        paintShop(graphics);
                    } else {
                        drawItemGrid(graphics);
                    }
                }
                if (subTab == 1) {
                    paintShop(graphics);
                }
                if (subTab == 2) {
                    paintLent(graphics);
                }
                if (subTab == 3) {
                    paintInventory(graphics);
                    break;
                }
                break;
            }
        }
        MainCanvas.applyViewport(graphics);
        graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
        // The menu button appears only once the slide has finished.
        if (scrollX == showX) {
            menuButton.draw(graphics);
        }
        if (activeDialog != null && activeDialog.scrolling) {
            activeDialog.paint(graphics);
        }
    }

    /**
     * Draws team items as rows; the selected row grows by cursorHeight and every row below moves
     * down by the same amount.
     */
    private void paintInventory(ScaledGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, bottomPadding);
        if (itemCount == 0) {
            Font.centerFont.drawString(graphics, "Ch\u01b0a c\u00f3 item \u0111\u1ed9i", this.panelX + viewWidth / 2, panelY + bottomPadding / 2 - Font.titleFont.height / 2, 2);
            return;
        }
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        // Rows are drawn in order so that rows after the selection can be shifted under the
        // expanded cell.
        for (int row = 0; row < itemCount; ++row) {
            int baseX = this.panelX;
            int rowY = panelY + row * rowHeight;
            int rowH = rowHeight - 1;
            int textX = this.panelX + 32;
            int cellY = panelY + row * rowHeight;
            int cellW = rowHeight - 1;
            Font font = Font.normalFont;
            if (row == selectedIndex) {
                cellW = bubbleHeight;
                font = Font.selectedFont;
                graphics.setClip(2 + offsetX, cellY, viewWidth, rowH + cursorHeight);
            }
            if (row > selectedIndex) {
                rowY += cursorHeight;
                cellY += cursorHeight;
            }
            graphics.setColor(row == selectedIndex ? 24725 : 11657202);
            graphics.fillRect(2 + offsetX, cellY, rowWidth, cellW);
            if (inventoryItems != null) {
                // Stacked items shift the icon left to make room for the count.
                ImageCache.drawSprite(graphics, inventoryItems[row].template.iconId, baseX + 16 - (inventoryItems[row].count > 1 ? 5 : 0), rowY + rowH / 2, 0, 3, true);
                // Items of type 5 indent their text by 7 pixels.
                int textShift = inventoryItems[row].template.type != 5 ? 0 : 7;
                font.drawString(graphics, new StringBuffer().append(inventoryItems[row].template.name).append(inventoryItems[row].bonus > 0 ? new StringBuffer().append(" +").append(inventoryItems[row].bonus).toString() : "").toString(), textX + textShift, cellY, 0);
                if (inventoryItems[row].extraStats != null) {
                    // Only extraStats[1] is shown, so when present the array needs at least two
                    // entries.
                    font.drawString(graphics, inventoryItems[row].extraStats[1].getLabel(), textX + textShift, cellY + 11, 0);
                }
            }
            if (row == selectedIndex) {
                // drawDetailPanel changes the translation and clip, so both are rebuilt afterwards
                // before the next row.
                drawDetailPanel(graphics, 2 + offsetX, cellY + rowH);
                // restore the list's translation and clip after the detail panel
                graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
                graphics.translate(-scrollX, 0);
                graphics.translate(offsetX, offsetY);
                graphics.setClip(-1000, -1000, 2000, 2000);
                graphics.setClip(this.panelX, panelY, viewWidth, bottomPadding);
                graphics.translate(0, -this.scrollY);
            }
        }
    }

    /**
     * Draws the lent list; on touch devices it shows a scroll hint or arrow while the list is
     * overscrolled past an edge.
     */
    private void paintLent(ScaledGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, bottomPadding);
        if (kind > 1 && MainCanvas.hasPointerEvents) {
            // Past 50 pixels an arrow signals that releasing will load another page; under that, a
            // text hint.
            if (this.scrollY < -50) {
                MainCanvas.drawEdgeArrow(this.panelX + viewWidth / 2, panelY + 30, graphics);
            } else if (this.scrollY < 0) {
                Font.normalFont.drawString(graphics, Strings.scrollUpHint(), this.panelX + viewWidth / 2, panelY + 15, 2);
            } else if (maxScroll >= 0) {
                if (this.scrollY > maxScroll + 50) {
                    MainCanvas.drawEdgeArrow(this.panelX + viewWidth / 2, panelY + bottomPadding - 30, graphics);
                } else if (this.scrollY > maxScroll) {
                    Font.normalFont.drawString(graphics, Strings.scrollDownHint(), this.panelX + viewWidth / 2, panelY + bottomPadding - 25, 2);
                }
            }
        }
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        if (inventory == null) {
            Font.centerFont.drawString(graphics, Strings.emptyListText(), this.panelX + viewWidth / 2, panelY + bottomPadding / 2 - Font.titleFont.height / 2, 2);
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
            Font font = Font.normalFont;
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
            // Rows past the array or with no template are skipped, but their background is still
            // filled.
            if (row < inventory.length && (item = inventory[row]) != null && item.template != null) {
                ImageCache.drawSprite(graphics, item.template.iconId, baseX + 14 - (item.count > 1 ? 8 : 0), rowY + rowH / 2, 0, 3, true);
                int textShift = item.template.type != 5 ? 0 : 7;
                font.drawString(graphics, new StringBuffer().append(inventory[row].template.name).append(inventory[row].bonus > 0 ? new StringBuffer().append(" +").append(inventory[row].bonus).toString() : "").toString(), textX + textShift, cellY, 0);
                if (inventory[row].extraStats != null) {
                    font.drawString(graphics, inventory[row].extraStats[1].getLabel(), textX + textShift, cellY + 11, 0);
                }
                // When both counts exist, the second line is shown only on the selected, expanded
                // row; otherwise the single value sits on the first line.
                if (item.countA > 0) {
                    Font.countFont.drawNumber(graphics, item.iconA, textX + rightX - 22, cellY + 7, 1, Font.normalFont);
                    graphics.drawImage(arrowImage, textX + rightX - 19, cellY + 5, 0);
                    if (item.countB > 0 && selectedIndex == row) {
                        Font.countFont.drawNumber(graphics, item.iconB, textX + rightX - 22, cellY + 22, 1, Font.normalFont);
                        graphics.drawImage(arrowImage2, textX + rightX - 19, cellY + 21, 0);
                    }
                } else if (item.countB > 0) {
                    Font.countFont.drawNumber(graphics, item.iconB, textX + rightX - 22, cellY + 7, 1, Font.normalFont);
                    graphics.drawImage(arrowImage2, textX + rightX - 19, cellY + 6, 0);
                }
                if (row == selectedIndex) {
                    drawDetailPanel(graphics, 2 + offsetX, cellY + rowHeight - 1);
                    graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
                    graphics.translate(-scrollX, 0);
                    graphics.translate(offsetX, offsetY);
                    graphics.setClip(-1000, -1000, 2000, 2000);
                    graphics.setClip(this.panelX, panelY, viewWidth, bottomPadding);
                    graphics.translate(0, -this.scrollY);
                }
            }
        }
    }

    /**
     * Draws either the ranking rows (rightItems) or, in detail mode, entries from itemList or
     * otherItems.
     */
    private void paintShop(ScaledGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, bottomPadding);
        graphics.translate(-scrollX, -this.scrollY);
        graphics.setColor(0);
        // The list is empty when there are no ranking rows outside detail mode, or when an empty
        // ranking array is given.
        if (rightItems == null && !inDetail || rightItems != null && rightItems.length == 0) {
            Font.centerFont.drawString(graphics, Strings.emptyListText(), this.panelX + viewWidth / 2, panelY + bottomPadding / 2 - Font.titleFont.height / 2, 2);
            return;
        }
        if (itemList == null && inDetail) {
            Font.centerFont.drawString(graphics, Strings.emptyListText(), this.panelX + viewWidth / 2, panelY + bottomPadding / 2 - Font.titleFont.height / 2, 2);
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
            if (cellY - this.scrollY <= panelY + bottomPadding && cellY - this.scrollY >= panelY - rowHeight) {
                Font font = Font.normalFont;
                Font nameFont = Font.labelFont;
                if (row == selectedIndex) {
                    fillH = bubbleHeight;
                    font = Font.countFont;
                    nameFont = Font.labelFontSelected;
                    graphics.setClip(2 + offsetX, cellY, viewWidth, rowH + cursorHeight);
                }
                if (row > selectedIndex) {
                    rowY += cursorHeight;
                    cellY += cursorHeight;
                }
                int color;
                // The selected row takes priority, then the local player's own hero row, then the
                // top three rows.
                if (row == selectedIndex) {
                    color = 24725;
                } else if (Player.localPlayer.currentHero != null && rightItems[row].heroId == Player.localPlayer.currentHero.heroId) {
                    color = 5373951;
                } else if (row < 3) {
                    color = 16759377;
                } else {
                    color = 11657202;
                }
                // Detail mode uses only the selected and plain colours.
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
                    if (rightItems != null) {
                        if (rightItems.length == 0) {
                            continue;
                        }
                        if (rightItems[row].iconIndex >= 0) {
                            ImageCache.drawSprite(graphics, rightItems[row].iconIndex, baseX + 12, rowY + rowH / 2, 0, 3, true);
                        } else {
                            // negative icon index selects a colour swatch
                            graphics.setColor(0);
                            // A white backing is drawn behind black swatches so they stay visible
                            // on the dark border.
                            if (ColorSelectScreen.colorValues[-rightItems[row].iconIndex] == 0) {
                                graphics.setColor(16777215);
                            }
                            graphics.fillRect(baseX + 12 - 7 - 1, cellY - 1 + 8, 14, 8);
                            graphics.setColor(ColorSelectScreen.colorValues[-rightItems[row].iconIndex]);
                            graphics.fillRect(baseX + 12 - 7, cellY + 8, 12, 6);
                        }
                        nameFont.drawString(graphics, new StringBuffer().append(rightItems[row].levelNum).append(".").append(rightItems[row].suffix).toString(), textX + 5, cellY, 0);
                        font.drawString(graphics, new StringBuffer().append(rightItems[row].subtitle).append("...").toString(), textX + 5, cellY + 11, 0);
                        font.drawString(graphics, new StringBuffer().append(Strings.levelLabel()).append(" ").append(rightItems[row].hpValue).append("+").append(rightItems[row].bonusValue).append("%").toString(), textX + rightX - 5, cellY + 11, 1);
                    }
                } else {
                    // Falls back to otherItems when itemList is null, so one of them must hold at
                    // least itemCount entries.
                    ItemData2 target = itemList != null ? (ItemData2) itemList.elementAt(row) : (ItemData2) otherItems.elementAt(row);
                    ItemSlots slotSetA = MainCanvas.levels[59];
                    ImageCache.drawSprite(graphics, slotSetA.slots[Player.slotTable[0][0][0]].imageId, baseX + slotSetA.slots[Player.slotTable[0][0][0]].offsetX, rowY + 3 + slotSetA.slots[Player.slotTable[0][0][0]].offsetY, 0, 0, true);
                    ItemSlots slotSetB = MainCanvas.levels[target.level];
                    ImageCache.drawSprite(graphics, slotSetB.slots[Player.slotTable[0][0][0]].imageId, baseX + slotSetB.slots[Player.slotTable[0][0][0]].offsetX, rowY + 3 + slotSetB.slots[Player.slotTable[0][0][0]].offsetY, 0, 0, true);
                    Font kindFont = Font.labelFont;
                    if (target.kind == 0) {
                        kindFont = row != selectedIndex ? Font.dimFont : Font.selectedFont;
                    } else if (target.kind == 1) {
                        kindFont = row != selectedIndex ? Font.warnFont : Font.selectedFont;
                    } else if (target.kind == 2) {
                        kindFont = row != selectedIndex ? Font.infoFont : Font.selectedFont;
                    }
                    kindFont.drawString(graphics, target.title, textX + 5, cellY, 0);
                    font.drawString(graphics, target.description, textX + 5, cellY + 11, 0);
                    font.drawString(graphics, new StringBuffer().append(target.iconId).append(" ").append(Strings.pointsLabel()).toString(), textX + rightX - 3, cellY, 1);
                }
                if (row == selectedIndex) {
                    drawDetailPanel(graphics, 2 + offsetX, cellY + rowHeight - 1);
                    graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
                    graphics.translate(-scrollX, 0);
                    graphics.translate(offsetX, offsetY);
                    graphics.setClip(-1000, -1000, 2000, 2000);
                    graphics.setClip(this.panelX, panelY, viewWidth, bottomPadding);
                    graphics.translate(0, -this.scrollY);
                }
            }
        }
    }

}
