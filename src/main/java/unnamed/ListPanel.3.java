package unnamed;

import javax.microedition.lcdui.Image;

public final class ListPanel implements Drawable {
    public boolean active;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int viewWidth;
    public int bottomPadding;
    public int bottomLimit;
    public int rowHeight;
    public int scrollOffset;
    public int cellSpan;
    /* scrollX: horizontal scroll offset. */
    public int scrollX;
    public int scrollY;
    public int maxScroll;
    public int lineCount;
    public int itemCount;
    public int selectedIndex;
    public int hoverIndex;
    public int bubbleHeight;
    public String[][] gridLabels;
    public String title;
    public String subtitle;
    public int contentY;
    public int mode2;
    public int cardX;
    public int selectedCard;
    public int cursorHeight;
    public boolean hasExtra;
    public String[][] cardLabels;
    public FriendList itemList;
    public FriendList otherItems;
    public FriendList actionMenu;
    public String[] detailLines;
    public int contentWidth;
    public boolean leaderMode;
    public boolean ready;
    public int subTab;
    public int[] counts;
    public boolean confirmed;
    public boolean hasCards;
    public int offsetX;
    public int offsetY;
    public Hero[] buttons;

    private void drawItemGrid(ScaledGraphics gfx) {
        gfx.setClip(panelX, panelY, viewWidth, bottomPadding);
        gfx.translate(-scrollX, -scrollY);
        gfx.setColor(0);

        // The tab strip is centred: its left edge is half the tab count times cellSpan left of the
        // panel centre.
        int gridStartX = panelX + viewWidth / 2 - (gridLabels.length * cellSpan / 2);
        if (itemCount == 2) {
            Font.titleFont.drawText(gfx, subtitle,
                    panelX + viewWidth / 2,
                    panelY + 24 + bottomPadding / 2 - Font.smallFont.lineHeight / 2,
                    2);
            // The help lines are centred vertically as a block of 12-pixel lines.
            if (leaderMode && otherItems.size() == 1) {
                for (int i = 0; i < Strings.helpLines().length; i++) {
                    Font.normalFont.drawText(gfx, Strings.helpLines()[i],
                            panelX + viewWidth / 2,
                            panelY + 24 + bottomPadding / 2 - Strings.helpLines().length * 12 / 2 + i * 12,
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
            if (drawY - scrollY <= panelY + bottomPadding
                    && drawY - scrollY >= panelY - rowHeight) {

                if (i == 0) {
                    // Tab header row
                    for (int j = 0; j < gridLabels.length; j++) {
                        // Highlight selected tab
                        gfx.setColor(j == hoverIndex && i == selectedIndex ? 0x6095 : 0xB1DFF2);
                        // Tab j is highlighted only while row 0 is selected and hoverIndex is j.
                        gfx.fillRect(gridStartX + j * cellSpan, drawY, cellSpan - 1, 23);
                        for (int k = 0; k < gridLabels[j].length; k++) {
                            (j == hoverIndex && i == selectedIndex ? Font.highlightFont : Font.textFont)
                                    .drawText(gfx, gridLabels[j][k],
                                            gridStartX + j * cellSpan + cellSpan / 2,
                                            panelY + k * 11, 2);
                        }
                    }

                } else if (i == 1) {
                    gfx.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
                    gfx.fillRect(panelX, drawY, viewWidth, frameH);
                    if (title != null) {
                        (i == selectedIndex ? Font.selectedFont : Font.normalFont)
                                .drawText(gfx, title, panelX + 5, drawY + 6, 0);
                    }
                    // Row 1 shows the cancel label on the right only when confirmed is set.
                    if (confirmed) {
                        (i == selectedIndex ? Font.selectedFont : Font.normalFont)
                                .drawText(gfx, Strings.cancelLabel(),
                                        panelX + viewWidth - 5, drawY + 6, 1);
                    }

                } else {
                    // List entries (i >= 2)
                    int rowDrawY = drawY;
                    int textX = contentX;
                    Font fontRef = Font.textFont;

                    if (i == selectedIndex) {
                        fontRef = Font.boldFont;
                        // The selected row's background uses bubbleHeight, not rowHeight - 1, so
                        // it can grow to cover the detail panel drawn below it.
                        rowFrameH = bubbleHeight;
                        // Set clip so the selected row expands beyond normal bounds
                        gfx.setClip(2 + offsetX, rowDrawY,
                                viewWidth, frameH + cursorHeight);
                    }
                    // Rows below the selection move down by cursorHeight, leaving room for the
                    // expanded selected row and its detail panel. Both drawY and rowDrawY must
                    // shift, or icons and text would split apart.
                    if (i > selectedIndex) {
                        drawY += cursorHeight;
                        rowDrawY += cursorHeight;
                    }

                    gfx.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
                    gfx.fillRect(2 + offsetX, rowDrawY, rowWidth, rowFrameH);

                    if (ready) {
                        if (buttons != null) {
                            // This continue skips the detail panel and the clip reset for this
                            // row, so an empty buttons array leaves the selected row's expanded
                            // clip in place.
                            if (buttons.length == 0) continue;
                            // Rows 0 and 1 are header rows, so list entry i reads buttons[i - 2].
                            // buttons must hold at least itemCount - 2 elements.
                            if (buttons[i - 2] != null) {
                                if (buttons[i - 2].iconId >= 0) {
                                    ImageCache.drawSprite(gfx, buttons[i - 2].iconId,
                                            drawX + 12, drawY + frameH / 2, 0, 3, true);
                                } else {
                                    // Negative icon ids index a color swatch
                                    gfx.setColor(0);
                                    // A negative iconId is negated to index colorValues, so -3
                                    // selects colorValues[3]. A black swatch gets a white outline
                                    // so it shows against the dark frame.
                                    if (ColorSelectScreen.colorValues[-buttons[i - 2].iconId] == 0) {
                                        gfx.setColor(0xFFFFFF); // white outline for black color
                                    }
                                    gfx.fillRect(drawX + 12 - 7 - 1, rowDrawY - 1 + 8, 14, 8);
                                    gfx.setColor(ColorSelectScreen.colorValues[-buttons[i - 2].iconId]);
                                    gfx.fillRect(drawX + 12 - 7, rowDrawY + 8, 12, 6);
                                }

                                fontRef.drawText(gfx, buttons[i - 2].name, textX + 5, rowDrawY, 0);
                                fontRef.drawText(gfx, buttons[i - 2].info, textX + 5, rowDrawY + 11, 0);

                                fontRef.drawText(gfx,
                                        buttons[i - 2].count + "/" + buttons[i - 2].limit,
                                        textX + contentW - 5, rowDrawY, 1);
                            }
                        }

                    } else if (confirmed) {
                        // Entries come from itemList when it exists and from otherItems otherwise,
                        // indexed i - 2 like the other entry sources.
                        ItemData2 entry = (itemList != null)
                                ? (ItemData2) itemList.elementAt(i - 2)
                                : (ItemData2) otherItems.elementAt(i - 2);

                        // Background icon
                        ItemSlots bgSlot = MainCanvas.levels[59];
                        ImageCache.drawSprite(gfx,
                                bgSlot.slots[Player.slotIndexes[0][0][0]].spriteId,
                                drawX + bgSlot.slots[Player.slotIndexes[0][0][0]].offsetX,
                                drawY + 3 + bgSlot.slots[Player.slotIndexes[0][0][0]].offsetY,
                                0, 0, true);

                        // Foreground entry icon
                        ItemSlots fgSlot = MainCanvas.levels[entry.spriteIndex];
                        ImageCache.drawSprite(gfx,
                                fgSlot.slots[Player.slotIndexes[0][0][0]].spriteId,
                                drawX + fgSlot.slots[Player.slotIndexes[0][0][0]].offsetX,
                                drawY + 3 + fgSlot.slots[Player.slotIndexes[0][0][0]].offsetY,
                                0, 0, true);

                        // Pick the title font by entry category
                        Font entryFont = Font.normalFont;
                        if (entry.category == 0) {
                            entryFont = (i == selectedIndex) ? Font.selectedFont : Font.dimFont;
                        } else if (entry.category == 1) {
                            entryFont = (i == selectedIndex) ? Font.selectedFont : Font.warnFont;
                        } else if (entry.category == 2) {
                            entryFont = (i == selectedIndex) ? Font.selectedFont : Font.alertFont;
                        }
                        entryFont.drawText(gfx, entry.title, textX + 5, rowDrawY, 0);
                        fontRef.drawText(gfx, entry.subtitle, textX + 5, rowDrawY + 11, 0);
                        fontRef.drawText(gfx, MathUtils.formatNumber(entry.amount),
                                textX + contentW - 3, rowDrawY, 1);

                    } else if (leaderMode && ChatMessage.messages.size() != 0) {
                        ChatMessage msg = (ChatMessage) ChatMessage.messages.elementAt(i - 2);
                        msg.draw(gfx, drawX, drawY, i == selectedIndex);

                        if (msg.details != null) {
                            // Draw action buttons right-aligned in the row
                            int btnStartX = panelX + viewWidth - 2 - msg.details.length * 40;
                            // Action buttons are 40 pixels wide and right-aligned 2 pixels from
                            // the panel edge. Text is centred 20 pixels into each button.
                            for (int j = 0; j < msg.details.length; j++) {
                                if (i == selectedIndex) {
                                    if (j == hoverIndex) {
                                        // Highlighted button
                                        gfx.drawImage(GameConfig.selectedImage,
                                                btnStartX + j * 40 + 20,
                                                rowDrawY + rowFrameH / 2, 3);
                                        Font.textFont.drawText(gfx, msg.details[j],
                                                btnStartX + j * 40 + 20,
                                                rowDrawY + 6, 2);
                                    } else {
                                        // Normal button
                                        gfx.drawImage(GameConfig.normalImage,
                                                btnStartX + j * 40 + 20,
                                                rowDrawY + rowFrameH / 2, 3);
                                        Font.textFont.drawText(gfx, msg.details[j],
                                                btnStartX + j * 40 + 20,
                                                rowDrawY + 6, 2);
                                    }
                                } else {
                                    // Normal button when not selected
                                    gfx.drawImage(GameConfig.normalImage,
                                            btnStartX + j * 40 + 20,
                                            rowDrawY + rowFrameH / 2, 3);
                                    Font.textFont.drawText(gfx, msg.details[j],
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
                        // Clip is set to a huge rectangle before the real one, so the panel clip
                        // replaces any narrower clip left by the selected-row expansion instead of
                        // being cut down by it.
                        gfx.setClip(-1000, -1000, 2000, 2000);
                        gfx.setClip(panelX, panelY, viewWidth, bottomPadding);
                        gfx.translate(0, -scrollY);
                    }
                }
            }
        }
        drawScrollEdges(gfx);
    }

    private void drawScrollEdges(ScaledGraphics gfx) {
        gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
        // Both edge checks call equals on the active screen and discard the result, so nothing is
        // drawn here apart from the origin reset.
        if (scrollY <= 24 || itemCount <= 0) {
            equals(MainCanvas.activeScreen);
        }
        if (scrollY >= maxScroll || itemCount <= 0) {
            equals(MainCanvas.activeScreen);
        }
    }

    private void drawEquipSlots(ScaledGraphics gfx) {
        gfx.setClip(panelX, panelY, viewWidth, bottomPadding);
        gfx.translate(0, -scrollY);
        gfx.setColor(0);

        for (int i = 0; i < Player.equipSlots.length; i++) {
            int drawX = panelX;
            int drawY = panelY + i * rowHeight;
            int frameH = rowHeight - 1;
            int contentX = panelX + 32;
            int rowDrawY = panelY + i * rowHeight;
            int rowFrameH = rowHeight - 1;
            Font fontRef = Font.textFont;

            if (i == selectedIndex) {
                rowFrameH = bubbleHeight;
                fontRef = Font.selectedFont;
                gfx.setClip(2 + offsetX, rowDrawY,
                        viewWidth, frameH + cursorHeight);
            }
            if (i > selectedIndex) {
                drawY += cursorHeight;
                rowDrawY += cursorHeight;
            }

            gfx.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            gfx.fillRect(2 + offsetX, rowDrawY, rowWidth, rowFrameH);

            if (Player.equipSlots[i] != null) {
                ImageCache.drawSprite(gfx, Player.equipSlots[i].item.iconId,
                        drawX + 16, drawY + frameH / 2, 0, 3, true);
                // Category 5 items move their name 7 pixels right, the same shift used in
                // drawSkillSlots.
                int colorOffset = (Player.equipSlots[i].item.category != 5) ? 0 : 7;
                fontRef.drawText(gfx,
                        Player.equipSlots[i].item.name
                        + ((Player.equipSlots[i].upgradeLevel > 0)
                                ? (" +" + Player.equipSlots[i].upgradeLevel) : ""),
                        contentX + 5 + colorOffset, rowDrawY + 5, 0);
                // The stack count is shown only when it is above 1. drawSkillSlots shows it
                // whenever it is above 0.
                if (Player.equipSlots[i].count > 1) {
                    Font.boldFont.drawText(gfx,
                            String.valueOf(Player.equipSlots[i].count),
                            drawX + 21, drawY + 10, 0, Font.textFont);
                }
            }
            if (i == selectedIndex) {
                paintItemDetail(gfx, rowDrawY, Player.equipSlots[i]);
            }
        }
    }

    private void drawMonsterSlots(ScaledGraphics gfx) {
        gfx.setClip(panelX, panelY, viewWidth, bottomPadding);
        gfx.translate(0, -scrollY);
        gfx.setColor(0);

        for (int i = 0; i < itemCount; i++) {
            int frameH = rowHeight - 1;
            int drawY = panelY + i * rowHeight;
            int rowFrameH = rowHeight - 1;
            Font fontRef = Font.textFont;

            if (i == selectedIndex) {
                rowFrameH = bubbleHeight;
                fontRef = Font.boldFont;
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
            // Boss maps are counted again for every row. drawDetailPanel case 17 repeats the same
            // count and must match it, or the detail panel would show a different map than the
            // row.
            for (int j = 0; j < MapManager.mapFiles.size(); j++) {
                MapInfo info = (MapInfo) MapManager.mapFiles.elementAt(j);
                if (info.mapName.startsWith("Boss")) {
                    bossCount++;
                }
            }
            // Type code 4 indexes into the boss maps at the end of the list
            int mapIdx = ServerType.typeCode != 4
                    ? i
                    : MapManager.mapFiles.size() - bossCount + i;
            MapInfo mapInfo = (MapInfo) MapManager.mapFiles.elementAt(mapIdx);

            fontRef.drawText(gfx, mapInfo.mapName, panelX + 5, drawY + 5, 0);
            fontRef.drawText(gfx,
                    mapInfo.widthTiles + "m x" + mapInfo.heightTiles + "m",
                    panelX + viewWidth - 5, drawY + 5, 1);

            if (i == selectedIndex) {
                drawDetailPanel(gfx, 2 + offsetX, drawY + rowHeight - 1);
                gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
                gfx.translate(-scrollX, 0);
                gfx.translate(offsetX, offsetY);
                gfx.setClip(-1000, -1000, 2000, 2000);
                gfx.setClip(panelX, panelY, viewWidth, bottomPadding);
                gfx.translate(0, -scrollY);
            }
        }
    }

    private void drawCardRow(final ScaledGraphics gfx) {
        if (actionMenu == null) {
            return;
        }
        final int count = actionMenu.size();
        if (count == 0) {
            return;
        }

        // Cards are 42 pixels wide, with equal gaps before, between and after them. For example,
        // panelWidth 200 and 3 cards give (200 - 126) / 4 = 18. When the cards are wider than the
        // panel, the gap goes negative.
        this.cardX = (this.panelWidth - count * 42) / (count + 1);
        int cardPos = this.cardX;
        for (int i = 0; i < count; ++i) {
            if (i == this.selectedCard) {
                gfx.drawImage(ListPanel.tabImage, cardPos, this.contentY, 0);
            } else {
                gfx.drawImage(ListPanel.bgImage, cardPos, this.contentY, 0);
            }

            // A card with one label line centres it vertically at +8. Multi-line labels stack from
            // +2 in steps of 10. cardLabels needs one entry for each actionMenu item.
            if (this.cardLabels[i].length != 1) {
                for (int j = 0; j < this.cardLabels[i].length; ++j) {
                    Font.smallFont.drawText(gfx, this.cardLabels[i][j], cardPos + 21, this.contentY + j * 10 + 2, 2);
                }
            } else {
                Font.smallFont.drawText(gfx, this.cardLabels[i][0], cardPos + 21, this.contentY + 8, 2);
            }
            cardPos = cardPos + this.cardX + 42;
        }
    }

    /**
     * hasExtra moves the panel down 10 pixels. Nothing is drawn unless hasCards is set. mode2 11
     * draws nothing, 17 draws a map preview, and every other value draws detailLines plus cards.
     */
    private void drawDetailPanel(final ScaledGraphics gfx, int x, int y) {
        if (this.hasExtra) {
            y += 10;
        }
        if (!this.hasCards) {
            return;
        }
        switch (this.mode2) {
            default: {
                if (this.detailLines == null) {
                    return;
                }
                final int boxX = x;
                final int boxY = y;
                final int boxWidth = this.contentWidth + 2;
                // When the panel would start at or above the top or left edge (0 or less), nothing
                // is drawn.
                if (boxX <= 0 || boxY <= 0) {
                    return;
                }
                int fontCode = -1;
                int lineShift = 0;
                for (int i = 0; i < this.detailLines.length; ++i) {
                    // A line starting with "--" is drawn as a 1-pixel divider at the middle of its
                    // 12-pixel line.
                    if (this.detailLines[i].startsWith("--")) {
                        gfx.setColor(16777215);
                        gfx.fillRect(boxX + 10, boxY + 3 + i * 12 + 6, boxWidth - 20, 1);
                    } else {
                        Font f = Font.smallFont;
                        int align = 2;
                        String text = this.detailLines[i];
                        // "|font|text" or "|font|align|text" lines select the font (and alignment)
                        if (this.detailLines[i].startsWith("|")) {
                            // "|f|text" sets font code f. "|f|a|text" also sets the alignment a.
                            // The font code stays in effect for later lines until another prefix
                            // changes it, but the alignment resets to 2 on every line. A
                            // non-numeric code throws NumberFormatException.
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

                        // An unknown font code keeps smallFont.
                        switch (fontCode) {
                            case -1: {
                                f = Font.smallFont;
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
                                f = Font.highlightFont;
                                break;
                            }
                            case 3: {
                                f = Font.boldFont;
                                break;
                            }
                            case 7: {
                                f = Font.dimFont;
                                break;
                            }
                        }
                        // Alignment 2 centres the text in contentWidth, 1 right-aligns it 10
                        // pixels from the right, and any other value left-aligns it 10 pixels in.
                        if (align == 2) {
                            f.drawText(gfx, text, boxX + this.contentWidth / 2, boxY + 3 + i * 12 - lineShift, align);
                        } else if (align == 1) {
                            f.drawText(gfx, text, boxX + this.contentWidth - 10, boxY + 3 + i * 12 - lineShift, align);
                        } else {
                            f.drawText(gfx, text, boxX + 10, boxY + 3 + i * 12 - lineShift, align);
                        }
                    }
                }
                // The card row starts 8 pixels below the last detail line. actionMenu must not be
                // null here, unlike in drawCardRow.
                this.contentY = y + this.detailLines.length * 12 + 8;
                final int cardCount = this.actionMenu.size();
                // An empty actionMenu gives (boxWidth - 0) / 1, and the loop simply draws no
                // cards.
                this.cardX = (boxWidth - cardCount * 42) / (cardCount + 1);
                int cardPos = boxX + this.cardX;
                for (int j = 0; j < cardCount; ++j) {
                    if (j == this.selectedCard) {
                        gfx.drawImage(tabImage, cardPos, this.contentY, 0);
                    } else {
                        gfx.drawImage(ListPanel.bgImage, cardPos, this.contentY, 0);
                    }
                    if (this.cardLabels[j].length != 1) {
                        for (int k = 0; k < this.cardLabels[j].length; ++k) {
                            Font.smallFont.drawText(gfx, this.cardLabels[j][k], cardPos + 21, this.contentY + k * 10 + 2, 2);
                        }
                    } else {
                        Font.smallFont.drawText(gfx, this.cardLabels[j][0], cardPos + 21, this.contentY + 8, 2);
                    }
                    cardPos = cardPos + this.cardX + 42;
                }
                return;
            }
            case 11: {
                return;
            }
            case 17: {
                int mapIdx = 0;
                for (int l = 0; l < MapManager.mapFiles.size(); ++l) {
                    MapInfo mapInfo = (MapInfo) MapManager.mapFiles.elementAt(l);
                    if (mapInfo.mapName.startsWith("Boss")) {
                        ++mapIdx;
                    }
                }
                // The same row-to-map index as drawMonsterSlots, using selectedIndex as the row.
                MapInfo mapInfo = (MapInfo) MapManager.mapFiles.elementAt(ServerType.typeCode != 4 ? this.selectedIndex : (MapManager.mapFiles.size() - mapIdx + this.selectedIndex));

                drawPanelBox(gfx, x + (this.panelWidth >> 1) - 50, y, 100, 50, 16777215, false);
                // The sprite is clipped to a 96x46 area, 2 pixels inside the 100x50 box.
                gfx.setClip(x + (this.panelWidth >> 1) - 48, y + 2, 96, 46);
                ImageCache.drawSprite(gfx, mapInfo.tileSet, x + (this.panelWidth >> 1), y + 25, 0, 3, false);
                // The clip is set in scrolled coordinates, so panelY is offset by scrollY to cover
                // the visible panel.
                gfx.setClip(this.panelX, this.panelY + this.scrollY, this.viewWidth, this.bottomPadding);
                this.contentY = y + 62;
                this.drawCardRow(gfx);
                return;
            }
        }
    }

    private void drawSkillSlots(final ScaledGraphics gfx) {
        gfx.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
        // With pointer input and more than one sub-tab, overscrolling past the top or bottom shows
        // a hint. Going more than 50 pixels beyond the edge shows an arrow instead.
        if (this.equals(MainCanvas.activeScreen) && this.counts[this.subTab] > 1 && MainCanvas.hasPointerEvents) {
            if (this.scrollY < -50) {
                MainCanvas.drawScrollArrow(this.panelX + this.viewWidth / 2, this.panelY + 30, gfx);
            } else if (this.scrollY < 0) {
                Font.textFont.drawText(gfx, Strings.lockedHint(), this.panelX + this.viewWidth / 2, this.panelY + 15, 2);
            } else if (this.maxScroll >= 0) {
                if (this.scrollY > this.maxScroll + 50) {
                    MainCanvas.drawScrollArrow(this.panelX + this.viewWidth / 2, this.panelY + this.bottomPadding - 30, gfx);
                } else if (this.scrollY > this.maxScroll) {
                    Font.textFont.drawText(gfx, Strings.unlockedHint(), this.panelX + this.viewWidth / 2, this.panelY + this.bottomPadding - 25, 2);
                }
            }
        }
        gfx.translate(0, -this.scrollY);
        gfx.setColor(0);
        if (Player.skillSlots[subTab] == null) {
            return;
        }
        if (Player.skillSlots[subTab].length == 0) {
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
            Font fontRef = Font.textFont;
            if (i == selectedIndex) {
                rowFrameH = bubbleHeight;
                fontRef = Font.boldFont;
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
            // background. The continue also skips the clip reset for the selected row.
            if (i >= Player.skillSlots[subTab].length || (slot = Player.skillSlots[subTab][i]) == null || slot.item == null) {
                continue;
            }

            // When the slot holds more than one item, the icon moves 8 pixels left to make room
            // for the count.
            ImageCache.drawSprite(gfx, slot.item.iconId, drawX + 14 - ((slot.count > 1) ? 8 : 0), iconY + frameH / 2, 0, 3, true);
            // Category 5 names are indented 7 extra pixels.
            final int nameShift = (slot.item.category != 5) ? 0 : 7;

            fontRef.drawText(gfx, slot.item.name, textX + nameShift + 5, rowY + 5, 0);
            if (slot.count > 0) {
                Font.boldFont.drawText(gfx, new StringBuffer(String.valueOf(slot.count)).toString(), drawX + 21, iconY + 10, 0, Font.textFont);
            }

            if (slot.primaryCount > 0) {
                Font.boldFont.drawText(gfx, slot.primaryText, textX + textW - 22, rowY + 7, 1, Font.textFont);
                gfx.drawImage(arrowImage, textX + textW - 19, rowY + 5, 0);
                if (slot.secondaryCount > 0 && selectedIndex == i) {
                    Font.boldFont.drawText(gfx, slot.secondaryText, textX + textW - 22, rowY + 22, 1, Font.textFont);
                    gfx.drawImage(arrowImage2, textX + textW - 19, rowY + 21, 0);
                }
            } else if (slot.secondaryCount > 0) {
                Font.boldFont.drawText(gfx, slot.secondaryText, textX + textW - 22, rowY + 7, 1, Font.textFont);
                gfx.drawImage(arrowImage2, textX + textW - 19, rowY + 6, 0);
            }

            if (i == selectedIndex) {
                drawDetailPanel(gfx, 2 + offsetX, rowY + frameH);
                gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
                gfx.translate(-scrollX, 0);
                gfx.translate(offsetX, offsetY);
                gfx.setClip(-1000, -1000, 2000, 2000);
                gfx.setClip(panelX, panelY, viewWidth, bottomPadding);
                gfx.translate(0, -scrollY);
            }
        }
    }

    // Blinking cursor: alternates between two images every 6 frames
    private static void drawCursor(final ScaledGraphics gfx, int x, int y) {
        // The cursor alternates every 6 frames: frames 0-5 of every 12 draw cursorImage1 at (x,
        // y), and frames 6-11 draw cursorImage0 at (x - 10, y + 8).
        if (MainCanvas.frameCounter % 12 < 6) {
            gfx.drawImage(ListPanel.cursorImage1, x, y, 0);
            return;
        }
        gfx.drawImage(ListPanel.cursorImage0, x - 10, y + 8, 0);
    }

    public static Image iconImage = MainCanvas.loadImage("/gui/icon.png");
    public static Image bgImage;
    public static Image tabImage;
    public static Image arrowImage;
    public static Image arrowImage2;
    public static Image overlayImage;
    public static Image cursorImage0;
    public static Image cursorImage1;
    public static int rowWidth;
}
