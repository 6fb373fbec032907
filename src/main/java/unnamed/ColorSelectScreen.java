package unnamed;

/**
 * Popup with a paged list whose rows show either an icon or a colour swatch.
 */
public final class ColorSelectScreen implements Drawable {

	/** RGB colour values; index 0 unused, 1-24 match colorNames. */
	public static int[] colorValues = {
		0, 16777215, 16580535, 16187136, 16765814, 16756224,
		10447872, 16739693, 16715021, 11666950, 11141027, 5308227,
		1167362, 10335999, 5078015, 70112, 11008767, 2618111,
		53212, 14657791, 12603903, 9769952, 12500670, 6250335, 0
	};
	/**
	 * Popup/listing screen: renders a paged, scrollable list of items whose
	 * icon or colour swatch is drawn beside the label.
	 *
	 * Two sub-modes:
	 *   compact=true  -- small 170x118 window, list keys and confirm ignored
	 *   compact=false -- scrollable item list with pagination (170x170 window)
	 */

	/** Display labels for each colour: index 0 = blank, 1-24 = Vietnamese names. */
	public static String[] colorNames = {
		"", "Trắng", "Vàng nhạt", "Vàng đậm", "Cam nhạt", "Cam",
		"Nâu", "Đỏ nhạt", "Đỏ", "Đỏ đậm", "Lá cây nhạt", "Lá cây",
		"Lác cây đậm", "Dương nhạt", "Dương", "Dương đậm",
		"Xanh dạ nhạt", "Xanh dạ", "Xanh dạ đậm",
		"Tím nhạt", "Tím", "Tím đậm", "Xám nhạt", "Xám đậm", "Đen"
	};

	/** Total number of pages available on the server. */
	public static byte pageCount;

	/** Current page index (0-based) being displayed in the list. */
	public static byte currentPage;
	public int left;
	public int top;
	public int width;
	public int height;
	/** Left button; fires event 1 (confirm the selected row). */
	public MenuButton leftButton;
	/** Right button; fires event 2 (close the panel). */
	public MenuButton rightButton;
	/** Centre button. */
	public MenuButton selectButton;
	/** Pixel height of each list row. */
	public int rowHeight = 24;
	/** Number of list rows. */
	public int itemCount = 0;
	/** Title strip height in pixels (above the row list). */
	public int titleHeight = 20;
	/** Scroll panel for the item list. */
	public ScrollPanel scroller;
	public int targetScroll;
	public int scrollPos;
	public int scrollDelta;
	public int scrollVelocity;
	public boolean scrolling;
	/** true  = compact mode; false = scrollable selectable item-list mode. */
	public boolean compact;
	public String clanName;
	public boolean locked;
	public FriendList itemList;
	public int selectedIndex;
	public int lastSelected;
	public ColorSelectScreen() {
		itemList = new FriendList("vItems");
		// Event codes 1 and 2 are dispatched back to handleEvent.
		leftButton = new MenuButton(Strings.selectLabel(), this, 1, null);
		rightButton = new MenuButton(Strings.closeLabel(), this, 2, null);
	}

	private void layout() {
		if (compact) {
			width = 170;
			height = 118;
			left = MainCanvas.screenWidth / 2 - width / 2;
			top = MainCanvas.screenHeight / 2 - height / 2;
		} else {
			width = 170;
			height = 170;
			left = MainCanvas.screenWidth / 2 - width / 2;
			top = MainCanvas.screenHeight / 2 - height / 2;
			// On screens under 240 pixels high the panel moves up 10 pixels, leaving room for the
			// buttons below it.
			if (MainCanvas.screenHeight < 240) {
				top -= 10;
			}
		}
		// Callers reopening mid-slide keep the current slide position.
		if (!scrolling) {
			scrollPos = left;
			targetScroll = 0;
		}
		itemCount = IconSet.entries.size();
		scroller = new ScrollPanel();
		scroller.setup(itemCount, rowHeight, left, top + titleHeight,
			width, height - titleHeight, true, 1);
		// A new panel is made on each layout, so scroll and selection return to the top.
		scroller.anchor = 0;
		scroller.scrollOffset = 0;
		selectedIndex = 0;
		if (MainCanvas.hasPointerEvents) {
			// On touch devices nothing is selected until the user taps a row.
			selectedIndex = -1;
			leftButton.posX = left;
			leftButton.posY = top + height + 5;
			rightButton.posX = left + width - 68;
			rightButton.posY = top + height + 5;
		}
		// confirm sends only a row chosen in this list
		lastSelected = selectedIndex;
	}
	/**
	 * Opens the popup for display.
	 *
	 * @param colorMode if true, enters compact mode;
	 *                  if false, enters scrollable item-list mode
	 */
	public final void open(boolean colorMode) {
		scrolling = true;
		compact = colorMode;
		layout();
		targetScroll = 0;
		scrollPos = 0;
	}
	/**
	 * Sets targetScroll to move panel off-screen to the right and clears the
	 * scroller reference.  Called when closing the panel.
	 */
	private void resetScroll() {
		targetScroll = left + width;
		scroller = null;
	}

	private void drawList(ScaledGraphics g) {
		g.translate(-scrollPos, 0);
		// The panel starts 17 pixels above top so the title row fits above the list.
		BaseScreen.drawPanel(g, left, top - 17, width, height + 17);
		Font.selected.drawString(
			g,
			new StringBuffer(String.valueOf(Strings.chooseIconTitle()))
				.append(" (").append(currentPage + 1).append("/").append(pageCount).append(")")
				.toString(),
			left + width / 2, top - 7, 2
		);
		g.setClip(left, top + titleHeight - 5, width, height - titleHeight - 5);
		if (pageCount > 1 && MainCanvas.hasPointerEvents && scroller != null) {
			if (scroller.scrollOffset < -50) {
				MainCanvas.drawBusy(left + width / 2, top + 30, g);
			} else if (scroller.scrollOffset < 0) {
				Font.dimFont.drawString(g, Strings.getPrevPageHint(), left + width / 2, top + 15, 2);
			} else if (scroller.maxOffset >= 0) {
				if (scroller.scrollOffset > scroller.maxOffset + 50) {
					MainCanvas.drawBusy(left + width / 2, top + height - 30, g);
				} else if (scroller.scrollOffset > scroller.maxOffset) {
					Font.dimFont.drawString(g, Strings.getNextPageHint(), left + width / 2, top + height - 25, 2);
				}
			}
		}
		if (scroller != null) {
			g.translate(0, -scroller.scrollOffset);
		}
		for (int rowIndex = 0; rowIndex < itemCount; rowIndex++) {
			int col = left + 10;
			int rowY = top + rowIndex * rowHeight + titleHeight;
			int scrollOff = (scroller != null) ? scroller.scrollOffset : 0;
			// Rows outside the visible strip are skipped; the offset is subtracted because the
			// graphics are already translated by it.
			if (rowY + rowHeight - scrollOff < top + titleHeight || rowY - scrollOff > top + titleHeight + height) {
				continue;
			}
			IconSet item = (IconSet) IconSet.entries.elementAt(rowIndex);
			if (item.iconId >= 0) {
				ImageCache.drawSprite(g, item.iconId, col, rowY + 3, 0, 0, false);
			} else {
				g.setColor(0);
				// Swatch rows look up colorValues by rowIndex + 1, so the list must not have more
				// rows than the table has colours. A black swatch gets a white border so it stays
				// visible.
				if (colorValues[rowIndex + 1] == 0) {
					g.setColor(16777215);
				}
				g.fillRect(col - 1, rowY - 1 + 3, 14, 8);
				g.setColor(colorValues[rowIndex + 1]);
				g.fillRect(col, rowY + 3, 12, 6);
			}
			Font font = Font.normal;
			if (rowIndex == lastSelected) {
				font = Font.selected;
			}
			if (item.label != null) {
				font.drawString(g, item.label, col + 20, rowY, 0);
			}
			if (item.count > 0) {
				font.drawString(g,
					new StringBuffer(String.valueOf(item.count))
						.append(" ").append(Strings.luongUnit()).toString(),
					col + width - 20, rowY, 1
				);
			} else if (item.value > 0) {
				font.drawString(g,
					new StringBuffer(String.valueOf(item.value))
						.append(" ").append(Strings.xuUnit()).toString(),
					col + width - 20, rowY, 1
				);
			} else {
				font.drawString(g, Strings.freeLabel(), col + width - 20, rowY, 1);
			}
		}
		// Clears the scroll and slide translations together before the buttons are drawn in screen
		// space.
		g.translate(-g.getOriginX(), -g.getOriginY());
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		PopupPainter.drawButtons(g, leftButton, selectButton, rightButton);
	}
	/**
	 * Entry point called by the framework painter each frame.
	 *
	 * @param g graphics context
	 */
	public final void paint(ScaledGraphics g) {
		if (!locked) {
			drawList(g);
		}
	}
	/**
	 * Requests the previous/next page when the list is dragged far enough past
	 * its ends, then animates scrollPos toward targetScroll:
	 *   delta  = (targetScroll - scrollPos) << 2
	 *   vel   += delta
	 *   pos   += vel >> 3
	 *   vel   &= 0xF                                    (keeps the remainder)
	 *
	 * Clears the scrolling flag once the panel has slid off to the right.
	 */
	public final void updateState() {
		if (scroller != null) {
			// Dragging more than 50 pixels past either end asks for the neighbour page, wrapping
			// from first to last and back; clearing triggered sends only one request per drag.
			if (pageCount > 1 && scroller.triggered) {
				if (scroller.scrollOffset < -50) {
					scroller.triggered = false;
					if (currentPage <= 0) {
						// The request type is 1 without a clan and 3 with one.
						PacketSender.getInstance().sendClanIcon(
							(byte) (Player.localPlayer.clan == null ? 1 : 3), (short) -1, null, (byte) (pageCount - 1)
						);
					} else {
						PacketSender.getInstance().sendClanIcon(
							(byte) (Player.localPlayer.clan == null ? 1 : 3), (short) -1, null, (byte) (currentPage - 1)
						);
					}
				} else if (scroller.scrollOffset > scroller.maxOffset + 50) {
					scroller.triggered = false;
					if (currentPage >= pageCount - 1) {
						PacketSender.getInstance().sendClanIcon(
							(byte) (Player.localPlayer.clan == null ? 1 : 3), (short) -1, null, (byte) 0
						);
					} else {
						PacketSender.getInstance().sendClanIcon(
							(byte) (Player.localPlayer.clan == null ? 1 : 3), (short) -1, null, (byte) (currentPage + 1)
						);
					}
				}
			}
			scroller.settle();
		}
		if (scrollPos != targetScroll) {
			// Example: target 0 and pos 40 give delta -160; vel becomes -160 and pos moves by -20
			// to 20. Then & 15 keeps only the low bits, which drops the sign.
			scrollDelta = (targetScroll - scrollPos) << 2;
			scrollVelocity += scrollDelta;
			scrollPos += scrollVelocity >> 3;
			scrollVelocity &= 15;
		}
		// Within 10 pixels it snaps, so the easing never crawls at the end.
		if (Math.abs(targetScroll - scrollPos) < 10) {
			scrollPos = targetScroll;
		}
		// Off-screen once it has moved a full width; paint still runs, so scrolling is cleared
		// only as a flag.
		if (scrollPos >= left + width - 10 && targetScroll >= left + width - 10) {
			scrolling = false;
		}
	}
	/**
	 * Processes keyboard / pointer input for this screen.
	 *
	 * The left/right/select MenuButtons are activated by their keys or by touch.
	 * Outside compact mode, up/down move the selection; moving past either end
	 * requests the neighbouring page when there is more than one page, and
	 * wraps around otherwise.
	 *
	 * Each key press is consumed (set false) immediately after reading.
	 * clearHeld() + clearKeys() are called at the end of this method.
	 */
	public final void handleKeys() {
		if (leftButton != null && (MainCanvas.keyDown[12] || BaseScreen.isTapped(leftButton))) {
			leftButton.activate();
		}
		if (rightButton != null && (MainCanvas.keyDown[13] || BaseScreen.isTapped(rightButton))) {
			rightButton.activate();
		}
		if (selectButton != null && (MainCanvas.keyDown[5] || BaseScreen.isTapped(selectButton))) {
			selectButton.activate();
		}
		if (!compact) {
			// While closing, resetScroll has nulled the scroller, so list keys are ignored and the
			// method returns before the keys are cleared.
			if (scroller == null) {
				return;
			}
			if (MainCanvas.hasPointerEvents) {
				scroller.update();
				selectedIndex = scroller.selectedIndex;
			}
			if (MainCanvas.keyDown[2]) {
				MainCanvas.keyDown[2] = false;
				selectedIndex--;
				if (selectedIndex < 0) {
					if (pageCount > 1) {
						if (currentPage <= 0) {
							PacketSender.getInstance().sendClanIcon(
								(byte) (Player.localPlayer.clan == null ? 1 : 3), (short) -1, null, (byte) (pageCount - 1)
							);
							// The return skips clearKeys; the new page arrives by request.
							return;
						} else {
							PacketSender.getInstance().sendClanIcon(
								(byte) (Player.localPlayer.clan == null ? 1 : 3), (short) -1, null, (byte) (currentPage - 1)
							);
							return;
						}
					} else {
						selectedIndex = itemCount - 1;
					}
				}
				scroller.scrollTo(selectedIndex * scroller.itemSpacing);
			}
			if (MainCanvas.keyDown[8]) {
				MainCanvas.keyDown[8] = false;
				selectedIndex++;
				if (selectedIndex > itemCount - 1) {
					if (pageCount > 1) {
						if (currentPage >= pageCount - 1) {
							PacketSender.getInstance().sendClanIcon(
								(byte) (Player.localPlayer.clan == null ? 1 : 3), (short) -1, null, (byte) 0
							);
							return;
						} else {
							PacketSender.getInstance().sendClanIcon(
								(byte) (Player.localPlayer.clan == null ? 1 : 3), (short) -1, null, (byte) (currentPage + 1)
							);
							return;
						}
					} else {
						selectedIndex = 0;
					}
				}
				scroller.scrollTo(selectedIndex * scroller.itemSpacing);
			}
			// -1 means no touch selection, so the last real row is kept for confirm.
			if (selectedIndex != -1) {
				lastSelected = selectedIndex;
			}
		}
		MainCanvas.clearHeld();
		MainCanvas.clearKeys();
	}
	/**
	 * Handles events dispatched by the MenuButtons.
	 *
	 * @param eventType  event code:
	 *                   2 = close (slides the panel out)
	 *                   1 = confirm the selected row
	 * @param argument   optional payload
	 */
	public final void handleEvent(int eventType, Object argument) {
		if (eventType == 2) {
			resetScroll();
		}
		if (eventType == 1) {
			if (compact) {
				return;
			}
			if (!locked) {
				// Confirm sends the row's iconId; type 2 also sends clanName without a clan,
				// type 4 sends "" with one.
				if (lastSelected >= 0) {
					resetScroll();
					if (Player.localPlayer.clan == null) {
						PacketSender.getInstance().sendClanIcon(
							(byte) 2, ((IconSet) IconSet.entries.elementAt(lastSelected)).iconId, clanName, (byte) -1
						);
					} else {
						PacketSender.getInstance().sendClanIcon(
							(byte) 4, ((IconSet) IconSet.entries.elementAt(lastSelected)).iconId, "", (byte) -1
						);
					}
				}
			} else if (lastSelected >= 0) {
				itemList.elementAt(selectedIndex);
			}
		}
	}
}
