package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class ListPanel implements Drawable
{
	public boolean active;
	public int offsetX;
	public int offsetY;
	public int panelWidth;
	public int mode;
	public int rowHeight;
	public int subMode;
	public int cx;
	public int scrollY;
	public int by;
	public int direction;
	public int[] counters;
	public int scrollX;
	public static Image iconImage = MainCanvas.loadImageFromBase("/gui/icon.png");
	public static Image stat = MainCanvas.loadImageFromBase("/gui/stat.png");
	public int bottomLimit;
	public int subTab;
	public int cellCount;
	public static Image frame;
	public int itemCount;
	public static Image currencyIcon;
	public static Image premiumIcon;
	public static Image shopIcon;
	public byte kind;
	public static int rowWidth;
	public int panelX;
	public int panelY;
	public int viewWidth;
	public int bottomPadding;
	public int selectedIndex;
	public String title;
	public int cursorHeight;
	public FriendList shopList;
	public String[] itemNames;
	public static Image[] itemIcons;
	public int[] itemValues;
	public boolean hasCards;
	public String[] shopDescriptions;
	public static final String[] menuLabels;
	public FriendList friendList;
	public FriendList tradeList;
	public FriendList bagList;
	public int bubbleHeight;
	public byte[] itemBonuses;

	private void drawEquipmentList(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);
		iDrawable.setColor(0);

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
				// While the selected row is drawn, the clip narrows to that row plus its bubble,
				// so its detail cannot spill over neighbouring rows. Later rows are still drawn
				// under this clip until the list restores it.
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			InventoryItem item;

			// The first seven rows are gear slots, the rest come from the bag
			if(i < 7)
			{
				if(i > Player.gearSlots.length - 1)
				{
					item = null;
				}
				else
				{
					item = Player.gearSlots[i];
				}
			}
			else
			{
				item = Player.bagItems[i - 7];
			}

			// Rows below the selected one move down to make room for its bubble
			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			int color = 11657202;

			if(i == this.selectedIndex)
			{
				color = 24725;
			}
			else if(i < 7)
			{
				color = 14281983;
			}
			else if(Player.bagItems[i - 7] != null)
			{
				if(Player.bagItems[i - 7].highlighted)
				{
					color = 16755251;
				}
				else if(MainCanvas.currentScreen != null && (MainCanvas.currentScreen.type == 19 || MainCanvas.currentScreen.type == 20) && Player.bagItems[i - 7].tradeable)
				{
					color = 8967679;
				}
			}

			iDrawable.setColor(color);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			if(item != null && item.template != null)
			{
				// When a quantity badge is drawn, the icon moves 5 pixels left to leave room for
				// the count.
				int iconX = left + 16 - (item.quantity > 1 ? 5 : 0);
				int iconCenterY = iconY + lineHeight / 2;
				ImageCache.drawSprite(iDrawable, item.template.iconId, iconX, iconCenterY, 0, 3, true);

				if(item.forSale)
				{
					drawCursor(iDrawable, this.offsetX + this.viewWidth - 13, iconY + 2);
					if(i == this.selectedIndex)
					{
						Font.selected.drawString(iDrawable, (new StringBuffer()).append(item.priceN > 0 ? (new StringBuffer()).append(item.priceN).append("n").toString() : "").append(item.priceG > 0 ? (new StringBuffer()).append(item.priceG).append("g").toString() : "").toString(), this.offsetX + this.viewWidth - 24, rowY + 5, 1);
					}
					else
					{
						Font.normal.drawString(iDrawable, (new StringBuffer()).append(item.priceN > 0 ? (new StringBuffer()).append(item.priceN).append("n").toString() : "").append(item.priceG > 0 ? (new StringBuffer()).append(item.priceG).append("g").toString() : "").toString(), this.offsetX + this.viewWidth - 24, rowY + 5, 1);
					}
				}
			}

			if(item != null && item.template != null)
			{
				int icon_offset = 0;

				// Items whose template type is 5 have their name moved 7 pixels further right.
				if(item.template.type == 5)
				{
					icon_offset = 7;
				}

				String str = (new StringBuffer()).append(item.template.name).append(item.upgradeLevel > 0 ? (new StringBuffer()).append(" +").append(item.upgradeLevel).toString() : "").toString();

				font.drawString(iDrawable, str, textX + 5 + icon_offset, rowY + 5, 0);

				if(item.quantity > 1)
				{
					Font.bold.drawStringWithBorder(iDrawable, (new StringBuffer()).append(item.quantity).toString(), left + 21, iconY + 10, 0, Font.normal);
				}

				// Durability sprite row, 0 (full) to 4 (worn out)
				int wear = 5 - item.durability / 20;

				if(wear == 5)
				{
					wear = 4;
				}

				// Anchor 40 is BOTTOM|RIGHT in Graphics, so the sprite's bottom-right corner sits
				// just outside the row's right edge and bottom.
				iDrawable.drawRegion(frame, 0, wear * 15, 15, 15, 0, this.panelX + this.viewWidth + 3, rowY + fillHeight + 3, 40);
			}

			if(i == this.selectedIndex)
			{
				paintItemDetail(iDrawable, rowY, item);
			}
		}
	}

	private void drawBagList(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);
		iDrawable.setColor(0);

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
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				rowY += this.cursorHeight;
			}

			// Selected rows use one fixed fill colour and all other rows share a second one. The
			// same pair is used by every list here.
			iDrawable.setColor(i == this.selectedIndex ? 24725 : 11657202);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			LandData entry = (LandData)this.bagList.elementAt(i);

			font.drawString(iDrawable, entry.name, this.panelX + 5, rowY + 5, 0);

			// Only one price is shown. If currencyCost is set, premiumCost is not drawn.
			if(entry.currencyCost > 0)
			{
				Font.small.drawString(iDrawable, (new StringBuffer()).append(entry.currencyCost).toString(), priceX + priceWidth - 22, rowY + 7, 1);
				iDrawable.drawImage(currencyIcon, priceX + priceWidth - 19, rowY + 5, 0);
			}
			else if(entry.premiumCost > 0)
			{
				Font.small.drawString(iDrawable, (new StringBuffer()).append(entry.premiumCost).toString(), priceX + priceWidth - 22, rowY + 7, 1);
				iDrawable.drawImage(premiumIcon, priceX + priceWidth - 19, rowY + 6, 0);
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(iDrawable, 2 + this.offsetX, detailY);
				// Restore the transform and clip changed by the detail panel
				iDrawable.translate(-iDrawable.getOriginX(), -iDrawable.getOriginY());
				iDrawable.translate(-this.scrollX, 0);
				iDrawable.translate(this.offsetX, this.offsetY);
				// The clip is first widened to a large area so the next setClip starts from a
				// known state instead of intersecting with the detail panel's narrower clip.
				iDrawable.setClip(-1000, -1000, 2000, 2000);
				iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
				iDrawable.translate(0, -this.scrollY);
			}
		}
	}

	private void drawShopList(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);
		// An empty shop returns before the loop, so the row and detail drawing below can assume at
		// least one offer.
		if(this.shopList.size() == 0)
		{
			return;
		}

		for(int i = 0; i < this.shopList.size(); ++i)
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
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			iDrawable.setColor(i == this.selectedIndex ? 24725 : 11657202);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			if(this.shopList.size() > 0)
			{
				// The first offer is drawn as a featured row with its own icon and a fixed price
				// label, and its text is indented to 30 instead of 5.
				if(i == 0)
				{
					iDrawable.drawImage(shopIcon, left + 2, iconY + 2, 0);
					Font.bold.drawStringWithBorder(iDrawable, "10", this.panelX + rowWidth - 30, iconY + 5, 0, Font.normal);
					iDrawable.drawImage(premiumIcon, this.panelX + rowWidth - 21, iconY + 6, 0);
				}

				font.drawString(iDrawable, ((ShopItem)this.shopList.elementAt(i)).title, left + (i == 0 ? 30 : 5), rowY + (i == 0 ? 5 : 1), 0);

				// When cards are shown for the selected entry, its description line is left out so
				// the card can use that space.
				if(i != this.selectedIndex || !this.hasCards)
				{
					// shopDescriptions must have at least as many entries as shopList.
					font.drawString(iDrawable, this.shopDescriptions[i], left + (i == 0 ? 30 : 5), rowY + 11, 0);
				}
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(iDrawable, 2 + this.offsetX, detailY);
				iDrawable.translate(-iDrawable.getOriginX(), -iDrawable.getOriginY());
				iDrawable.translate(-this.scrollX, 0);
				iDrawable.translate(this.offsetX, this.offsetY);
				iDrawable.setClip(-1000, -1000, 2000, 2000);
				iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
				iDrawable.translate(0, -this.scrollY);
			}
		}
	}

	/**
	 * Loads the six images /item/0.png to /item/5.png. drawItemPriceList indexes them by row, so
	 * it may only have six rows while these are loaded.
	 */
	public static void loadItemIcons()
	{
		itemIcons = new Image[6];

		for(int i = 0; i < itemIcons.length; ++i)
		{
			itemIcons[i] = MainCanvas.loadImageFromBase((new StringBuffer()).append("/item/").append(i).append(".png").toString());
		}
	}

	public static void unloadItemIcons()
	{
		itemIcons = null;
	}

	private void drawItemPriceList(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);

		for(int i = 0; i < this.itemNames.length; ++i)
		{
			int left = this.panelX;
			int iconY = this.panelY + i * this.rowHeight;
			int lineHeight = this.rowHeight - 1;
			int textX = this.panelX + 32;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.normal;
			Font font2 = Font.normal;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = font2 = Font.highlighted;
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			iDrawable.setColor(i == this.selectedIndex ? 24725 : 11657202);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			// Icons are optional. After unloadItemIcons the rows are drawn without them.
			if(itemIcons != null && itemIcons[i] != null)
			{
				iDrawable.drawImage(itemIcons[i], left + 15, iconY + 11, 3);
			}

			font.drawString(iDrawable, this.itemNames[i], textX + 5, rowY + 5, 0);
			// itemValues and itemBonuses must be as long as itemNames. A bonus is shown only when
			// it is positive, for example "120 (+5)".
			font2.drawString(iDrawable, (new StringBuffer()).append(this.itemValues[i]).append(this.itemBonuses[i] > 0 ? (new StringBuffer()).append(" (+").append(this.itemBonuses[i]).append(")").toString() : "").toString(), this.panelWidth - 5, rowY + 5, 1);

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(iDrawable, 2 + this.offsetX, detailY);
				iDrawable.translate(-iDrawable.getOriginX(), -iDrawable.getOriginY());
				iDrawable.translate(-this.scrollX, 0);
				iDrawable.translate(this.offsetX, this.offsetY);
				iDrawable.setClip(-1000, -1000, 2000, 2000);
				iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
				iDrawable.translate(0, -this.scrollY);
			}
		}
	}

	private void drawTradeList(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);

		for(int i = 0; i < this.tradeList.size(); ++i)
		{
			StatBlock statBlock = (StatBlock)this.tradeList.elementAt(i);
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
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			// A header entry (id -1) never gets the selection colour, even when it is selected.
			iDrawable.setColor(i == this.selectedIndex && statBlock.id != -1 ? 24725 : 11657202);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			// An entry with id -1 (other than the first) is a section header
			if(statBlock.id == -1 && i != 0)
			{
				Font.header.drawString(iDrawable, statBlock.name, this.panelX + 5, rowY + 5, 0);
			}
			else
			{
				int frameIndex;
				try
				{
					// The icon strip is read bottom-up: frameIndex is the number of 14-pixel
					// frames in the image minus iconIndex, and the drawn frame starts one frame
					// above that. With a 70-pixel image and iconIndex 1, frames = 5, frameIndex =
					// 4, source y = 42.
					frameIndex = ScaledGraphics.getScaledHeight(ListPanel.iconImage) / 14;
					frameIndex -= statBlock.iconIndex;
					iDrawable.drawRegion(ListPanel.iconImage, 0, 14 * (frameIndex - 1), 12, 14, 0, left + 10, iconY + 11, 3);
				}
				catch(Exception ex)
				{
					iDrawable.drawRegion(ListPanel.iconImage, 0, 0 * statBlock.iconIndex, 12, 14, 0, left + 10, iconY + 11, 3);
				}

				Font.tag.drawString(iDrawable, statBlock.tag, left + 21, rowY + 5, 0);
				font.drawString(iDrawable, statBlock.name, textX + 8, rowY + 5, 0);

				if(statBlock.id != -1)
				{
					Font.bold.drawStringWithBorder(iDrawable, (new StringBuffer()).append(statBlock.value).toString(), this.panelX + this.viewWidth - 5, rowY + 5, 1, Font.normal);
				}
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(iDrawable, 2 + this.offsetX, detailY);
				iDrawable.translate(-iDrawable.getOriginX(), -iDrawable.getOriginY());
				iDrawable.translate(-this.scrollX, 0);
				iDrawable.translate(this.offsetX, this.offsetY);
				iDrawable.setClip(-1000, -1000, 2000, 2000);
				iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
				iDrawable.translate(0, -this.scrollY);
			}
		}
	}

	private void drawPlayerList(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);

		// Rows come from the ranking table picked by subTab, not from itemCount.
		for(int i = 0; i < Player.rankings[this.subTab].length; ++i)
		{
			Player player = Player.rankings[this.subTab][i];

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
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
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
			else if(player.id == MyMidlet.localPlayer.id)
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

			iDrawable.setColor(color);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			// With cards on, the selected player is drawn as a large avatar from frame 0, lower in
			// the taller row.
			if(i != this.selectedIndex || !this.hasCards)
			{
				player.paintAvatar(iDrawable, (float)(left + 15), (float)(iconY + 11));
			}
			else
			{
				player.animFrame = 0;
				player.paintAvatarLarge(iDrawable, (float)(left + 15), (float)(iconY + 35));
			}

			Font font2 = i != this.selectedIndex ? Font.name : Font.nameSelected;
			font2.drawString(iDrawable, (new StringBuffer()).append(player.rank).append(". ").append(player.name).toString(), textX + 15, rowY + 1, 0);

			int scoreOffset = 25;

			// A shown badge takes room at the right edge, so the score moves further left.
			if(player.badge != null && player.badge.id != 0)
			{
				scoreOffset = 40;
			}

			font.drawString(iDrawable, player.scoreText, textX + textWidth - scoreOffset, rowY + 12, 1);
			font.drawString(iDrawable, player.getLevelText(), textX + 5, rowY + 12, 0);

			// onlineStatus picks a 7x7 cell from the stat strip. Status 1 uses y 14 and status 2
			// uses y 7, so the strip is not in status order. Other values draw no mark.
			if(player.onlineStatus == 0)
			{
				iDrawable.drawRegion(stat, 0, 0, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			if(player.onlineStatus == 1)
			{
				iDrawable.drawRegion(stat, 0, 14, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			if(player.onlineStatus == 2)
			{
				iDrawable.drawRegion(stat, 0, 7, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			ImageCache.drawSprite(iDrawable, player.iconId, this.viewWidth - 10, rowY + lineHeight / 2, 0, 3, true);

			if(player.badge != null && player.badge.id != 0)
			{
				player.paintBadge(iDrawable, this.viewWidth - 28, rowY + lineHeight / 2);
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(iDrawable, 2 + this.offsetX, detailY);
				iDrawable.translate(-iDrawable.getOriginX(), -iDrawable.getOriginY());
				iDrawable.translate(-this.scrollX, 0);
				iDrawable.translate(this.offsetX, this.offsetY);
				iDrawable.setClip(-1000, -1000, 2000, 2000);
				iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
				iDrawable.translate(0, -this.scrollY);
			}
		}
	}

	private void drawFriendList(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);

		// An empty friend list shows a two-line hint centred in the panel instead of rows.
		if(this.friendList.size() == 0)
		{
			Font.normal.drawString(iDrawable, "Bạn có thể kết bạn bằng cách chọn", this.panelX + this.viewWidth / 2, this.panelY + this.bottomPadding / 2 - 10, 2);
			Font.normal.drawString(iDrawable, "menu Kết bạn trong phòng chờ", this.panelX + this.viewWidth / 2, this.panelY + this.bottomPadding / 2 + 10, 2);
			return;
		}

		// Rows are counted by itemCount, which must not be larger than friendList.size().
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
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			iDrawable.setColor(i == this.selectedIndex ? 24725 : 11657202);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			if(i != this.selectedIndex || !this.hasCards)
			{
				player.paintAvatar(iDrawable, (float)(left + 15), (float)(iconY + 11));
			}
			else
			{
				player.animFrame = 0;
				player.paintAvatarLarge(iDrawable, (float)(left + 15), (float)(iconY + 35));
			}

			Font font2 = i != this.selectedIndex ? Font.name : Font.nameSelected;
			font2.drawString(iDrawable, player.name, textX + 15, rowY + 1, 0);
			font.drawString(iDrawable, player.getLevelText(), textX + 5, rowY + 12, 0);

			if(player.onlineStatus == 0)
			{
				iDrawable.drawRegion(stat, 0, 0, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			if(player.onlineStatus == 1)
			{
				iDrawable.drawRegion(stat, 0, 14, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			if(player.onlineStatus == 2)
			{
				iDrawable.drawRegion(stat, 0, 7, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
			}

			ImageCache.drawSprite(iDrawable, player.iconId, this.viewWidth - 10, rowY + lineHeight / 2, 0, 3, true);

			if(player.badge != null && player.badge.id != 0)
			{
				player.paintBadge(iDrawable, this.viewWidth - 28, rowY + lineHeight / 2);
			}

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(iDrawable, 2 + this.offsetX, detailY);
				iDrawable.translate(-iDrawable.getOriginX(), -iDrawable.getOriginY());
				iDrawable.translate(-this.scrollX, 0);
				iDrawable.translate(this.offsetX, this.offsetY);
				iDrawable.setClip(-1000, -1000, 2000, 2000);
				iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
				iDrawable.translate(0, -this.scrollY);
			}
		}
	}

	private void drawEquippedItems(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);
		iDrawable.setColor(0);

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
				font = Font.highlighted;
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				iconY += this.cursorHeight;
				rowY += this.cursorHeight;
			}

			iDrawable.setColor(i == this.selectedIndex ? 24725 : 11657202);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);

			// Empty equipped slots still draw a background row. A null item is also passed on to
			// paintItemDetail when selected.
			if(Player.equippedItems[i] != null)
			{
				ImageCache.drawSprite(iDrawable, Player.equippedItems[i].template.iconId, left + 16 - (Player.equippedItems[i].quantity > 1 ? 5 : 0), iconY + lineHeight / 2, 0, 3, true);

				int icon_offset = Player.equippedItems[i].template.type != 5 ? 0 : 7;

				font.drawString(iDrawable, (new StringBuffer()).append(Player.equippedItems[i].template.name).append(Player.equippedItems[i].upgradeLevel > 0 ? (new StringBuffer()).append(" +").append(Player.equippedItems[i].upgradeLevel).toString() : "").toString(), textX + 5 + icon_offset, rowY + 5, 0);//Item name and level

				if(Player.equippedItems[i].quantity > 1)
				{
					Font.bold.drawStringWithBorder(iDrawable, (new StringBuffer()).append(Player.equippedItems[i].quantity).toString(), left + 25, iconY + 10, 1, Font.normal);
				}
			}

			if(i == this.selectedIndex)
			{
				paintItemDetail(iDrawable, rowY, Player.equippedItems[i]);
			}
		}
	}

	private void drawMenuLabels(ScaledGraphics iDrawable)
	{
		iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
		iDrawable.translate(0, -this.scrollY);
		iDrawable.setColor(0);

		// An empty label table draws nothing. Otherwise itemCount must not exceed
		// menuLabels.length.
		if(menuLabels.length == 0)
		{
			return;
		}

		for(int i = 0; i < this.itemCount; ++i)
		{
			int lineHeight = this.rowHeight - 1;
			int rowY = this.panelY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Font font = Font.menu;

			if(i == this.selectedIndex)
			{
				fillHeight = this.bubbleHeight;
				font = Font.highlighted;
				iDrawable.setClip(2 + this.offsetX, rowY, this.viewWidth, lineHeight + this.cursorHeight);
			}

			if(i > this.selectedIndex)
			{
				rowY += this.cursorHeight;
			}

			iDrawable.setColor(i == this.selectedIndex ? 24725 : 11657202);
			iDrawable.fillRect(2 + this.offsetX, rowY, rowWidth, fillHeight);
			font.drawString(iDrawable, menuLabels[i], this.panelX + (this.viewWidth >> 1), rowY + 5, 2);

			if(i == this.selectedIndex)
			{
				int detailY = rowY + this.rowHeight - 1;
				drawDetailPanel(iDrawable, 2 + this.offsetX, detailY);
				iDrawable.translate(-iDrawable.getOriginX(), -iDrawable.getOriginY());
				iDrawable.translate(-this.scrollX, 0);
				iDrawable.translate(this.offsetX, this.offsetY);
				iDrawable.setClip(-1000, -1000, 2000, 2000);
				iDrawable.setClip(this.panelX, this.panelY, this.viewWidth, this.bottomPadding);
				iDrawable.translate(0, -this.scrollY);
			}
		}
	}

}
