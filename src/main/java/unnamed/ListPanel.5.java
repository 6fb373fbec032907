package unnamed;

import coreLG.MyMidlet;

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
    public int maxScroll;
    public int scrollX;
    public static Image iconImage = MainCanvas.loadImageFromBase("/gui/icon.png");
    public int mode2;
    public int subTab;
    public int cellGap;
    public int[] savedSelection;
    public String[][] labels;
    public int[] choiceIndices;
    public String[][] subLabels;
    public int[] counts;
    public int[] currentStack;
    public static String[][] DEFAULT_LABELS = new String[][]{
            new String[]{"Rương", "Đồ"},
            new String[]{"Ba lô", ""},
            new String[]{"Hành", "Trang"}
    };
    public static String[][] SHORT_LABELS = new String[][]{
            new String[]{"Rương", "Đồ"},
            new String[]{"Ba lô", ""}
    };
    public int itemCount;
    public Hero mainButton;
    public InventoryItem[] inventoryItems;
    public static Image bgImage;
    public static Image tabImage;
    public static Image coinImage;
    public static Image potionImage;
    public static Image bagImg;
    public static Image arrowImage;
    public static Image arrowImage2;
    public static Image badgeC;
    public static Image emptySlotImage;
    public byte curPage;
    public byte kind;
    public static int rowWidth;
    public int panelX;
    public int panelY;
    public int viewWidth;
    public int bottomPadding;
    public StatusLog scrollBar;
    public int selectedIndex;
    private boolean animating;
    public boolean leaderMode;
    public boolean confirmed;
    private int lastTouchY;
    private int dragTicks;
    private boolean busy;
    public String title;
    public int anchorY;
    public int cursorHeight;
    public int energyPoints;
    public static Image frameImage2;
    public static Image frameImageSelected;
    public boolean closing;
    public boolean hasCards;
    public FriendList friendList;
    public int bubbleHeight;
    public boolean inDetail;

    private void paintInventory2(final ScaledGraphics graphics) {
        graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
        // The list scrolls by translating the whole canvas up by scrollY, so rows are laid out at
        // their unscrolled positions and paintItemDetail must restore this exact transform and
        // clip.
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        // An empty backpack array is shown as a broken bag message and nothing else is drawn; the
        // early return keeps the loop from indexing an empty array.
        if (Player.backpackItems.length == 0) {
            Font.normal.drawString(graphics, "Balô bị hỏng", this.panelX + 5, this.panelY + 5, 0);
            return;
        }
        // Rows are drawn from itemCount, not from the array length, so itemCount must not exceed
        // Player.backpackItems.length or the loop throws.
        for (int n = 0; n < this.itemCount; ++n) {
            final int n2 = this.panelX;
            final int n3 = this.panelY + n * this.rowHeight;
            final int n4 = this.rowHeight - 1;
            final int n5 = this.panelX + 32;
            final int n6 = this.panelY + n * this.rowHeight;
            int rowWidth = this.rowHeight - 1;
            Font font = Font.normal;
            // The selected row is widened to bubbleHeight and its clip is enlarged by cursorHeight
            // so the expanded detail area under it can be drawn.
            if (n == this.selectedIndex) {
                rowWidth = this.bubbleHeight;
                font = Font.bold;
                graphics.setClip(2 + this.offsetX, n6, this.viewWidth, n4 + this.cursorHeight);
            }
            int n7 = n3;
            int n8 = n6;
            // Rows below the selection are pushed down by cursorHeight to leave room for the
            // opened detail; with selectedIndex of -1 every row is shifted.
            if (n > this.selectedIndex) {
                n7 = n3 + this.cursorHeight;
                n8 = n6 + this.cursorHeight;
            }
            graphics.setColor((n == this.selectedIndex) ? 24725 : 11657202);
            graphics.fillRect(2 + this.offsetX, n8, ListPanel.rowWidth, rowWidth);
            if (Player.backpackItems[n] != null) {
                ImageCache.drawSprite(graphics, Player.backpackItems[n].template.iconId, n2 + 16, n7 + n4 / 2, 0, 3, true);
                // Items of template type 5 get their name nudged 7px further right.
                final int n9 = (Player.backpackItems[n].template.type == 5) ? 7 : 0;
                // A positive upgradeLevel is appended as " +N", so level 3 prints as "Name +3";
                // level 0 or below prints the bare name.
                font.drawString(graphics, new StringBuffer().append(Player.backpackItems[n].template.name).append((Player.backpackItems[n].upgradeLevel > 0) ? new StringBuffer().append(" +").append(Player.backpackItems[n].upgradeLevel).toString() : "").toString(), n5 + 5 + n9, n8 + 5, 0);
                // The stack count is only drawn for quantities above 1, so single items show no
                // number.
                if (Player.backpackItems[n].quantity > 1) {
                    Font.small.drawString(graphics, new StringBuffer().append(Player.backpackItems[n].quantity).toString(), n2 + 25, n7 + 10, 1);
                }
            }
            // Detail drawing resets the transform and clip, so it has to come after this row's own
            // drawing; later rows then paint under the restored clip.
            if (n == this.selectedIndex) {
                this.paintItemDetail(graphics, n6, Player.backpackItems[n]);
            }
        }
    }

    /**
     * Same layout as paintInventory2 but over Player.storageItems, with no empty-array message and
     * no quantity badge; itemCount must not exceed that array's length.
     */
    private void paintStorageList(final ScaledGraphics graphics) {
        graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
        graphics.translate(0, -this.scrollY);
        graphics.setColor(0);
        for (int n = 0; n < this.itemCount; ++n) {
            final int n2 = this.panelX;
            final int n3 = this.panelY + n * this.rowHeight;
            final int n4 = this.rowHeight - 1;
            final int n5 = this.panelX + 32;
            final int n6 = this.panelY + n * this.rowHeight;
            int rowWidth = this.rowHeight - 1;
            Font font = Font.normal;
            if (n == this.selectedIndex) {
                rowWidth = this.bubbleHeight;
                font = Font.bold;
                graphics.setClip(2 + this.offsetX, n6, this.viewWidth, n4 + this.cursorHeight);
            }
            int n7 = n3;
            int n8 = n6;
            if (n > this.selectedIndex) {
                n7 = n3 + this.cursorHeight;
                n8 = n6 + this.cursorHeight;
            }
            graphics.setColor((n == this.selectedIndex) ? 24725 : 11657202);
            graphics.fillRect(2 + this.offsetX, n8, ListPanel.rowWidth, rowWidth);
            if (Player.storageItems[n] != null) {
                ImageCache.drawSprite(graphics, Player.storageItems[n].template.iconId, n2 + 16, n7 + n4 / 2, 0, 3, true);
                final int n9 = (Player.storageItems[n].template.type == 5) ? 7 : 0;
                font.drawString(graphics, new StringBuffer().append(Player.storageItems[n].template.name).append((Player.storageItems[n].upgradeLevel > 0) ? new StringBuffer().append(" +").append(Player.storageItems[n].upgradeLevel).toString() : "").toString(), n5 + 5 + n9, n8 + 5, 0);
            }
            if (n == this.selectedIndex) {
                this.paintItemDetail(graphics, n6, Player.storageItems[n]);
            }
        }
    }

    // Draws the gem slots and detail panel of the selected row, then restores the list's transform and clip.
    private void paintItemDetail(final ScaledGraphics graphics, final int n, final InventoryItem itemSlot) {
        int n2 = this.offsetX + 45;
        // Gem slots are drawn only when cards are enabled and the item has slots; a null item
        // skips straight to the detail panel.
        if (this.hasCards && itemSlot != null && itemSlot.slotCount > 0) {
            for (int i = 0; i < itemSlot.slotCount; ++i) {
                // Slots past the number of gems held are drawn as empty; each slot advances 14px,
                // so 3 slots span x, x+14 and x+28.
                if (i < itemSlot.gemIds.size()) {
                    ImageCache.drawSprite(graphics, Integer.parseInt(itemSlot.gemIds.elementAt(i).toString()), n2, n + 18, 0, 0, true);
                } else {
                    graphics.drawImage(ListPanel.emptySlotImage, n2, n + 18, 0);
                }
                n2 += 14;
            }
        }
        this.drawDetailPanel(graphics, 2 + this.offsetX, n + this.rowHeight - 1);
        // Undoing the current origin first gives an absolute reset, then the panel's horizontal
        // scroll, offset, clip and vertical scroll are applied again in the same order the list
        // expects.
        graphics.translate(-graphics.getOriginX(), -graphics.getOriginY());
        graphics.translate(-this.scrollX, 0);
        graphics.translate(this.offsetX, this.offsetY);
        graphics.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
        graphics.translate(0, -this.scrollY);
    }

    private static void drawFrame(final int n, final int n2, final int n3, final int n4, final ScaledGraphics graphics) {
        graphics.setColor(16498);
        graphics.fillRect(n, n2, n3, n4);
        graphics.setColor(29357);
        graphics.fillRect(n + 1, n2 + 1, n3 - 2, n4 - 2);
        graphics.setColor(7852020);
        graphics.fillRect(n + 2, n2 + 2, n3 - 4, n4 - 4);
    }

    private void paintPlayerInfo(final ScaledGraphics graphics) {
        // Only sub-tab 0 draws anything here.
        if (this.subTab == 0) {
            if (Player.current.hero == null) {
                Font.bold.drawString(graphics, Strings.noInfoText(), this.viewWidth / 2, 36, 2);
                return;
            }
            // Leader mode shows a chat message instead of hero info; indices 0 and 1 are not
            // messages, so index 2 maps to message 0.
            if (!this.leaderMode) {
                // The confirmed view shows name, level, points and value/maxValue; otherwise the
                // name is centred above the scrolling description.
                if (this.confirmed) {
                    final Hero hero = Player.current.hero;
                    Font.bold.drawString(graphics, hero.name, 5, 32, 0);
                    Font.caption.drawString(graphics, new StringBuffer().append(Strings.levelLabel()).append(" ").append(hero.level).toString(), this.panelWidth - 5, 32, 1);
                    Font.caption.drawString(graphics, new StringBuffer().append(Strings.pointsLabel()).append(": ").append(hero.points).toString(), 5, 44, 0);
                    Font.numeric.drawString(graphics, new StringBuffer().append(hero.value).append("/").append(hero.maxValue).toString(), this.panelWidth - 5, 44, 1);
                    return;
                }
                final Hero hero;
                if ((hero = Player.current.hero) != null) {
                    Font.bold.drawString(graphics, hero.name, this.panelWidth / 2, 32, 2);
                    ScrollingText.drawScrollingText(graphics, hero.description, 0, 44, this.viewWidth - 5, this.rowHeight, Font.caption);
                }
            } else if (this.selectedIndex >= 2 && this.selectedIndex <= this.itemCount - 1) {
                ((ChatMessage) ChatMessage.messages.elementAt(this.selectedIndex - 2)).draw(graphics, 5, 32, true);
            }
        }
    }

    private void paintTitle(final ScaledGraphics graphics) {
        graphics.setColor(40416);
        graphics.fillRect(this.offsetX + 1, 30, this.panelWidth - 2, 28);
        switch (this.mode2) {
            case 0:
            case 1: {
                // Sub-tabs within Player.itemTabs show the item prompt, with a page suffix only
                // when the tab has more than one page; later sub-tabs show the equipment title.
                if (this.subTab <= Player.itemTabs.length - 1) {
                    String append = "Chọn một vật phẩm";
                    if (this.counts[this.subTab] > 1) {
                        // currentStack is zero-based, so page index 1 of 3 reads "(Trang 2/3)".
                        append = new StringBuffer().append(append).append(" (Trang ").append(this.currentStack[this.subTab] + 1).append("/").append(this.counts[this.subTab]).append(")").toString();
                    }
                    Font.caption.drawString(graphics, append, this.offsetX + (this.panelWidth >> 1), 38, 2);
                    return;
                }
                Font.caption.drawString(graphics, "Trang bị", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 2:
            case 4:
            case 5: {
                Font.caption.drawString(graphics, "Chọn một vật phẩm", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 6: {
                return;
            }
            case 7: {
                Font.caption.drawString(graphics, "Chọn tiềm năng", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 8: {
                Font.caption.drawString(graphics, "Chọn phòng để chơi", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 9: {
                if (this.friendList.size() == 0) {
                    Font.caption.drawString(graphics, "Chưa có bạn bè", this.offsetX + (this.panelWidth >> 1), 38, 2);
                    return;
                }
                Font.caption.drawString(graphics, "Chọn người chơi", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 10: {
                Font.caption.drawString(graphics, "Chọn người chơi", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 11: {
                Font.caption.drawString(graphics, "Chọn nhiệm vụ", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 12: {
                Font.caption.drawString(graphics, "Chọn đội", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 13: {
                // Unlike the other cases this title is centred without offsetX.
                Font.caption.drawString(graphics, "Chọn thành viên", this.panelWidth >> 1, 38, 2);
                return;
            }
            case 14: {
                Font.caption.drawString(graphics, "Chọn mệnh giá", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 16: {
                if (this.subTab == 0) {
                    Font.caption.drawString(graphics, "Chọn một vật phẩm", this.offsetX + (this.panelWidth >> 1), 38, 2);
                    return;
                }
                break;
            }
            case 17: {
                Font.caption.drawString(graphics, "Chọn map", this.offsetX + (this.panelWidth >> 1), 38, 2);
                return;
            }
            case 18: {
                Font.caption.drawString(graphics, "Bảng xếp hạng", this.offsetX + (this.panelWidth >> 1), 38, 2);
                break;
            }
            // Mode 21 dispatches on subTab to the info, trade partner, status or helper painters.
            case 21: {
                if (this.subTab == 0) {
                    this.paintPlayerInfo(graphics);
                }
                if (this.subTab == 1) {
                    this.paintTradePartner(graphics);
                }
                if (this.subTab == 2) {
                    this.paintPlayerStatus(graphics);
                }
                if (this.subTab == 3) {
                    this.paintHelperItems(graphics);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    private void paintHelperItems(final ScaledGraphics graphics) {
        if (this.inventoryItems == null) {
            Font.bold.drawString(graphics, "Vật phẩm hỗ trợ đội", 5, 32, 0);
            Font.caption.drawString(graphics, "Vui lòng mua tại cửa hàng", 5, 44, 0);
            return;
        }
        Font.bold.drawString(graphics, "Vật phẩm hỗ trợ đang dùng", this.panelWidth / 2, 35, 2);
    }

    private void paintPlayerStatus(final ScaledGraphics graphics) {
        // This assumes Player.current.hero is non-null; only paintPlayerInfo checks for a missing
        // hero.
        Font.bold.drawString(graphics, Player.current.hero.name, 5, 32, 0);
        Font.caption.drawString(graphics, new StringBuffer().append(Strings.levelLabel()).append(": ").append(Player.current.hero.level).toString(), 5, 44, 0);
        // curPage is zero-based and shown plus one; kind is shown as the page total.
        Font.numeric.drawString(graphics, new StringBuffer().append(Strings.pageLabel()).append(" ").append(this.curPage + 1).append("/").append(this.kind).toString(), this.panelWidth - 5, 44, 1);
    }

    private void paintTradePartner(final ScaledGraphics graphics) {
        if (!this.inDetail) {
            Font.bold.drawString(graphics, Strings.noSelectionText(), this.panelWidth / 2, 37, 2);
            return;
        }
        // Reached only in detail view, where mainButton must have been set.
        final Hero mainButton = this.mainButton;
        Font.bold.drawString(graphics, mainButton.name, 5, 32, 0);
        Font.caption.drawString(graphics, new StringBuffer().append(Strings.pointsLabel()).append(": ").append(mainButton.points).toString(), 5, 44, 0);
        Font.numeric.drawString(graphics, new StringBuffer().append(mainButton.value).append("/").append(mainButton.maxValue).toString(), this.panelWidth - 5, 44, 1);
    }

    private void paintTabs(final ScaledGraphics graphics) {
        graphics.setColor(14434);
        graphics.fillRect(this.offsetX + 1, 0, this.panelWidth - 2, 30);
        switch (this.mode2) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21: {
                int n = this.cellGap;
                // Tabs are laid out left to right starting at cellGap and advancing by cellSpan
                // plus cellGap each time.
                for (int i = 0; i < this.labels.length; ++i) {
                    graphics.setColor((i == this.subTab) ? 6805896 : 16773296);
                    // The selected tab blinks with the frame counter.
                    if (i == this.subTab && MainCanvas.frameCounter % 8 > 1) {
                        // More than four tabs switch to the narrower image set.
                        if (this.labels.length > 4) {
                            graphics.drawImage(ListPanel.potionImage, n, 2, 0);
                        } else {
                            graphics.drawImage(ListPanel.tabImage, n, 2, 0);
                        }
                    } else if (this.labels.length > 4) {
                        graphics.drawImage(ListPanel.coinImage, n, 2, 0);
                    } else {
                        graphics.drawImage(ListPanel.bgImage, n, 2, 0);
                    }
                    if (i == this.subTab) {
                    }
                    final Font font = Font.tabLabel;
                    // A non-empty second label line draws two rows; an empty one centres a single
                    // row at y 10.
                    if (!this.labels[i][1].equals("")) {
                        font.drawString(graphics, this.labels[i][0], n + this.cellSpan / 2, 4, 2);
                        font.drawString(graphics, this.labels[i][1], n + this.cellSpan / 2, 15, 2);
                    } else {
                        font.drawString(graphics, this.labels[i][0], n + this.cellSpan / 2, 10, 2);
                    }
                    n = n + this.cellGap + this.cellSpan;
                }
                return;
            }
            case 4: {
                Font.header.drawString(graphics, "Hành trang", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 6: {
                Font.header.drawString(graphics, Strings.sectionTitle(), this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 7: {
                Font.header.drawString(graphics, new StringBuffer().append("Tiềm năng: ").append(this.energyPoints).append(" điểm").toString(), this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 8: {
                Font.header.drawString(graphics, "Danh sách phòng", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 9: {
                Font.header.drawString(graphics, "Bạn bè", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 10: {
                Font.header.drawString(graphics, "Bảng xếp hạng", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 11: {
                Font.header.drawString(graphics, "Nhiệm vụ", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 13: {
                return;
            }
            case 14: {
                Font.header.drawString(graphics, "Nạp tiền", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            case 15: {
                Font.header.drawString(graphics, "Biệt đội", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                break;
            }
            case 17: {
                Font.header.drawString(graphics, "Chọn map", this.offsetX + (ListPanel.rowWidth >> 1), 10, 2);
                return;
            }
            default:
                break;
        }
    }

    // Draws a rounded box: plain fill with corner pieces, or a tiled 10px frame when b is set.
    public static void drawPanelBox(final ScaledGraphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final boolean b) {
        if (!b) {
            graphics.setColor(0);
            // The black outline rectangles are inset so the 7x6 corner pieces drawn afterwards
            // cover the corners.
            graphics.fillRect(n + 6, n2, n3 - 14 + 1, n4);
            graphics.fillRect(n, n2 + 6, n3, n4 - 12 + 1);
            graphics.setColor(n5);
            graphics.fillRect(n + 6, n2 + 1, n3 - 12, n4 - 2);
            graphics.fillRect(n + 1, n2 + 6, n3 - 2, n4 - 12);
            graphics.drawRegion(ListPanel.bagImg, 0, 0, 7, 6, 0, n, n2, 0);
            graphics.drawRegion(ListPanel.bagImg, 0, 0, 7, 6, 2, n + n3 - 7, n2, 0);
            graphics.drawRegion(ListPanel.bagImg, 0, 0, 7, 6, 6, n, n2 + n4 - 7, 0);
            graphics.drawRegion(ListPanel.bagImg, 0, 0, 7, 6, 3, n + n3 - 7, n2 + n4 - 6, 0);
        } else {
            // In framed mode n5 of 1 selects the highlighted frame image and fill colour; any
            // other value gives the normal frame.
            final Image frameImage2 = (n5 == 1) ? ListPanel.frameImageSelected : ListPanel.frameImage2;
            graphics.drawRegion(frameImage2, 0, 0, 10, 10, 0, n, n2, 0);
            graphics.drawRegion(frameImage2, 0, 20, 10, 10, 0, n + n3 - 10, n2, 0);
            graphics.drawRegion(frameImage2, 0, 50, 10, 10, 0, n, n2 + n4 - 10, 0);
            graphics.drawRegion(frameImage2, 0, 70, 10, 10, 0, n + n3 - 10, n2 + n4 - 10, 0);
            // Edge tile counts round up, so a width of 45 gives 25px of edge and 3 tiles; the last
            // tile may overlap the right corner, which is drawn before the edges.
            final int n6 = ((n3 - 20) % 10 == 0) ? ((n3 - 20) / 10) : ((n3 - 20) / 10 + 1);
            final int n7 = ((n4 - 20) % 10 == 0) ? ((n4 - 20) / 10) : ((n4 - 20) / 10 + 1);
            for (int i = 0; i < n6; ++i) {
                graphics.drawRegion(frameImage2, 0, 10, 10, 10, 0, n + 10 + i * 10, n2, 0);
            }
            for (int j = 0; j < n7; ++j) {
                graphics.drawRegion(frameImage2, 0, 30, 10, 10, 0, n, n2 + 10 + j * 10, 0);
            }
            for (int k = 0; k < n6; ++k) {
                graphics.drawRegion(frameImage2, 0, 60, 10, 10, 0, n + 10 + k * 10, n2 + n4 - 10, 0);
            }
            for (int l = 0; l < n7; ++l) {
                graphics.drawRegion(frameImage2, 0, 40, 10, 10, 0, n + n3 - 10, n2 + 10 + l * 10, 0);
            }
            graphics.setColor((n5 == 1) ? 15366185 : 15512379);
            graphics.fillRect(n + 10, n2 + 10, n3 - 20, n4 - 20);
        }
    }

    private void paintFooter(final ScaledGraphics graphics) {
        graphics.setColor(218230);
        graphics.fillRect(this.offsetX + 1, this.bottomLimit - 20, this.panelWidth - 2, 19);
        graphics.drawImage(ListPanel.arrowImage, this.offsetX + 21, this.bottomLimit - 10, 3);
        graphics.drawImage(ListPanel.arrowImage2, this.offsetX + 110, this.bottomLimit - 11, 3);
        Font.small.drawString(graphics, MyMidlet.instance.leftText, this.offsetX + 34, this.bottomLimit - Font.small.height / 2 - 10, 0);
        Font.small.drawString(graphics, MyMidlet.instance.rightText, this.offsetX + 123, this.bottomLimit - Font.small.height / 2 - 10, 0);
    }

    public final void setStatus(final int n, final int n2) {
        // The progress text always overwrites the last line of the status log, for example "label
        // 3/10".
        this.scrollBar.lines[this.scrollBar.lines.length - 1] = new StringBuffer().append(Strings.progressLabel()).append(" ").append(n).append("/").append(n2).toString();
    }

    public final void reset2() {
        // Closing from the server screen also marks its panel as closed there.
        if (MainCanvas.currentScreen instanceof ServerType) {
            MainCanvas.serverScreen.panelOpen = false;
        }
        // A pending panel is cleared only when this panel is the active one, so closing a
        // background panel leaves another's request alone.
        if (this == MainCanvas.activePanel) {
            MainCanvas.pendingPanel = null;
        }
        MainCanvas.clearPointer();
        // Touch drag state is cleared so a half-finished drag does not carry into the next panel.
        this.dragTicks = (this.lastTouchY = 0);
        this.busy = false;
        // Backing out of the trade partner detail returns to the member list instead of closing;
        // selection starts at -1 on touch devices and at 0 otherwise.
        if (this.mode2 == 21 && this.subTab == 1 && this.inDetail) {
            this.inDetail = false;
            this.refreshMembers();
            this.scrollY = (this.scrollOffset = 0);
            this.selectedIndex = (MainCanvas.hasPointerEvents ? -1 : 0);
            return;
        }
        this.animating = false;
        // Setting closing while stopping the animation lets the owner finish closing the panel.
        this.closing = true;
    }
}
