package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class ListPanel implements Drawable
{
	public boolean					active;
	public int						tabCount;
	public int						tabIndex;
	public int						rowHeight;
	public int						entryCount;
	public int						scrollOffset;
	public int						scrollY;
	public int						maxScroll;
	public int[]					itemIds2;
	public int						mode;
	public int						subTab;
	public int[]					choicesX2;
	public String[][]				altLabels;
	public int[]					choicesY;

	public static String[][] DEFAULT_LABELS = {
		{"Rương",		"Đồ"},
		{"Ba lô",		""},
		{"Hành",		"Trang"}
	};

	public String[][]				menuRows;
	public String[][][]				pageLabels;
	public int						rowCount;
	private InventoryItem				selectedItem;
	public Hero						mainButton;
	public Hero[]					buttons;
	public Hero[]					rightItems;
	public FriendList				itemList;
	public FriendList				otherItems;
	public InventoryItem[]				inventoryItems;
	public static Image				badgeC;
	public static int				badgeFrame;
	public int						panelWidth;
	public int						bottomPadding;
	public int						cSelect;
	public int						hoverIndex;
	private boolean					animating;
	public boolean					ready;
	public boolean					leaderMode;
	public boolean					confirmed;
	public boolean					isMoving;
	public ChatMessage				activeMessage;
	public String[][]				gridLabels;
	public String					title;
	public String					subtitle;
	public int						displayCount;
	public int						cursorHeight;
	public int						dragStartY;
	public String[]					tabNames;
	public int						screenWidth;
	public int[]					itemCounts;
	public FriendList				menu;
	public ColorSelectScreen		activeDialog;
	public FriendList				entryList;
	public ItemData2				pageLayout;
	public String[]					detailLines;
	public int						bubbleHeight;
	public int						contentWidth;
	/** default stats, indexed by category */
	public short[]					defaultStats;
	public byte[]					itemFlags;
	public boolean					hasExtra;

	/**
	 * List rows start at row 2, because rows 0 and 1 are the menu and search rows. So cSelect
	 * 2..size+1 maps to index 0..size-1, and anything else gives null. itemList is read when
	 * present, otherwise otherItems, which must then be non-null.
	 */
	private ItemData2 getPreviousItem() {
		if (cSelect < 2) return null;
		if (cSelect > (itemList != null ? itemList.size() : otherItems.size()) + 1) return null;

		if (itemList != null)
			return (ItemData2) itemList.elementAt(cSelect - 2);
		else
			return (ItemData2) otherItems.elementAt(cSelect - 2);
	}

	/**
	 * Unlike getPreviousItem, this uses cSelect directly as the index, valid from 0 to size-1.
	 */
	private ItemData2 getCurrentItem() {
		if (cSelect < 0) return null;
		if (cSelect > (itemList != null ? itemList.size() : otherItems.size()) - 1) return null;

		if (itemList != null)
			return (ItemData2) itemList.elementAt(cSelect);
		else
			return (ItemData2) otherItems.elementAt(cSelect);
	}

	private void showItemInfo(ItemData2 item) {
		String msg = "|0|1|" + item.name;
		String color = "\n|1|1|";
		if (item.role == 0) color = "\n|1|1|";
		if (item.role == 1) color = "\n|1|1|";
		if (item.role == 2) color = "\n|0|1|";

		msg += color + ItemData2.getLabel(item.role);

		msg += "\n|3|1|" + item.title;

		msg += "\n--";
		setText(msg + "\n|3|" + Strings.price() + ": " + item.value, null);
		int[] value = new int[] { item.style1, item.style2, item.style3 };

		selectedItem = null;
	}

	private void showMessageInfo(ChatMessage m) {
		String msg = "|0|" + m.senderName;

		msg += "\n|1|" + ItemData2.getLabel(m.senderRole);

		for (int i = 0; i < otherItems.size(); ++i) {
			ItemData2 item = (ItemData2) otherItems.elementAt(i);
			if (m.senderId == item.id) {
				msg += "\n|3|" + Strings.clanPosition() + ": " + item.points;
				int value[] = new int[] { item.style1, item.style2, item.style3 };
				break;
			}
		}

		msg += "\n--";

		for (int j = 0; j < m.lines.length; ++j)
			msg += "\n" + m.lines[j];

		setText(msg, null);
	}

	// triggered from pressing the action key
	private void handleCommand() {
		// Row 0 is the action menu chosen by hoverIndex, and row 1 triggers a clan search. Higher
		// rows act on the list entry for the current view: ready, confirmed or leaderMode.
		if (Player.current.clan == null) {
			if (cSelect == 0) {
				// reset runs before cSelect is cleared, so the selection is dropped after the menu
				// row is handled.
				reset();
				cSelect = -1;
				if (MainCanvas.listPanel.confirmed) {
					if (hoverIndex == 0) keys(4004, mainButton);
				} else {
					if (hoverIndex == 0) { // create clan
						showConfirmBuy();
					} else if (hoverIndex == 1) { // leave clan
						MessageBox2.open();
						showLeaveConfirm();
					}
				}
			} else if (cSelect != -1) {
				if (cSelect == 1) {
					if (ready) {
						PacketSender.getInstance().sendSearchClan("");
					}
				} else if (ready) {
					mainButton = getLeftItem();
					if (mainButton != null) {
						menu = new FriendList("");
						menu.addElement(new MenuButton(Strings.applyToJoin(), this, 4004, mainButton));
						menu.addElement(new MenuButton(Strings.details(), this, 4001, mainButton));
						showMessage(mainButton);
					}
				} else if (confirmed) {
					pageLayout = getPreviousItem();
					if (pageLayout != null) {
						menu = new FriendList("");
						menu.addElement(new MenuButton(Strings.detail(), this, 8000, mainButton));
						showItemInfo(pageLayout);
					}
				}
			}
		} else {
			if (cSelect == 0) {
				reset();
				if (leaderMode) {
					if (hoverIndex == 0) {
						// With more than one member, disbanding asks for confirmation. Otherwise
						// this switches straight to the member view, like hoverIndex 1.
						if (otherItems.size() > 1) {
							showDisbandConfirm();
						} else {
							itemList = null;
							ready = false;
							confirmed = true;
							leaderMode = false;
							// Two rows more than the member count, for the menu and search rows,
							// which matches the rowCount used in rebuildMenu.
							rowCount = otherItems.size() + 2;
							rebuildMenu();
						}
					}
					if (hoverIndex == 1) {
						itemList = null;
						ready = false;
						confirmed = true;
						leaderMode = false;
						rowCount = otherItems.size() + 2;
						rebuildMenu();
					}
				} else if (confirmed) {
					String s1 = "isMember cSelect= " + hoverIndex;
					if (hoverIndex == 0) {
						ready = false;
						confirmed = false;
						leaderMode = true;
						rowCount = ChatMessage.messages.size() + 2;
						rebuildMenu();
					}
					if (hoverIndex == 1) {
						if (otherItems.size() > 1) {
							PacketSender.getInstance().sendClanRequest();
						} else {
							showRemoveConfirm();
						}
					}
					if (hoverIndex == 2) {
						if (otherItems.size() > 1) {
							showRemoveConfirm();
						} else {
							PacketSender.getInstance().sendClanSlogan((byte) 3, (short) -1, null, (byte) 0);
						}
					}
					if (hoverIndex == 3) {
						PacketSender.getInstance().sendClanSlogan((byte) 3, (short) -1, null, (byte) 0);
					}
				}
			} else if (cSelect == 1) {
				if (ready)
					PacketSender.getInstance().sendSearchClan("");
			} else {
				if (ready) {
					mainButton = getLeftItem();
					if (mainButton != null) {
						menu = new FriendList("");
						menu.addElement(new MenuButton(Strings.details(), this, 4001, mainButton));
						showMessage(getLeftItem());
					}
				} else if (confirmed) {
					pageLayout = getPreviousItem();
					if (pageLayout != null) {
						menu = new FriendList("");
						if (itemList != null) {
							menu.addElement(new MenuButton(Strings.detail(), this, 8000, null));
						} else if (otherItems != null) {
							String s1 = "my role= " + Player.current.clanRole;
							// A detail entry is added when viewing oneself or when one's own
							// clanRole is 2. A role-0 or role-1 target viewed by someone else with
							// a lower role adds a second one.
							if (Player.current.id == pageLayout.id || Player.current.clanRole == 2)
							menu.addElement(new MenuButton(Strings.detail(), this, 8000, pageLayout));
							if (Player.current.clanRole < 2 && Player.current.id != pageLayout.id) {
								if (pageLayout.role == 0 || pageLayout.role == 1)
									menu.addElement(new MenuButton(Strings.detail(), this, 8000, pageLayout));
								if (pageLayout.role == 2)
									menu.addElement(new MenuButton(Strings.setAsLeader(), this, 5002, pageLayout));

								if (Player.current.clanRole == 0)
								{
									menu.addElement(new MenuButton(Strings.expel(), this, 5001, pageLayout));
									if (pageLayout.role == 1)
									menu.addElement(new MenuButton(Strings.setElite(), this, 5003, pageLayout));
								}

							}
							// Lower clanRole numbers rank higher here, so this option only appears
							// for members ranked below the viewer.
							if (Player.current.clanRole < pageLayout.role) {
								menu.addElement(new MenuButton(Strings.tailoring(), this, 5004, pageLayout));
							}
						}
						showItemInfo(pageLayout);
					}
				} else if (leaderMode) {
					activeMessage = selectedEntry();
					if (activeMessage != null) {
						String s1 = "curr Mess type= " + activeMessage.type;
						if (activeMessage.type == 0) {
							menu = new FriendList("");
							menu.addElement(new MenuButton(Strings.detail(), this, 8000, activeMessage));
							if (activeMessage.extra == null)
								showMessageInfo(activeMessage);
						} else if (activeMessage.type == 2 && activeMessage.extra != null) {
							// For type-2 messages with extra data, hoverIndex 0 sends 1 and
							// hoverIndex 1 sends 0. The selection is cleared afterwards.
							if (hoverIndex == 0) {
								PacketSender.getInstance().sendJoinClan(activeMessage.id, (byte) 1);
								reset();
								cSelect = -1;
							} else if (hoverIndex == 1) {
								PacketSender.getInstance().sendJoinClan(activeMessage.id, (byte) 0);
								reset();
								cSelect = -1;
							}
						}
					}
				}
			}
		}
		// Runs after every branch, so the choices always reflect the state left by the command.
		updateChoices();
	}

	private void showConfirmBuy() {
		MainCanvas.dialog.show(Strings.confirmCreateChannel(), new MenuButton(Strings.yes(), this, 2006, MainCanvas.dialog.input.text),
		                                            new MenuButton(Strings.detail(), this, 2005, null), 0);
		MainCanvas.dialog.open();
		if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
			MainCanvas.dialog.input.focus();
		}
	}

	private void showRemoveConfirm() {
		MainCanvas.dialog.show(Strings.confirmRemoveItem(), new MenuButton(Strings.yes(), this, 2004, null),
		                                            new MenuButton(Strings.no(), this, 2005, null), 0);
		MainCanvas.dialog.open();
		if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
			MainCanvas.dialog.input.focus();
		}
	}

	private void showDisbandConfirm() {
		MainCanvas.dialog.show(Strings.confirmDeclareChannelLeave(), new MenuButton(Strings.yes(), this, 2007, null),
		                                            new MenuButton(Strings.detail(), this, 2005, null), 0);
		MainCanvas.dialog.open();
		if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
			MainCanvas.dialog.input.focus();
		}
	}

	private void showLeaveConfirm() {
		MainCanvas.showDialog(Strings.confirmLeaveChannel(), new MenuButton(Strings.agree(), this, 6002, null),
		                                              new MenuButton(Strings.no(), this, 6003, null));
	}


	private void refreshMembers() {
		animating = false;
		rowCount = 0;

		if (rightItems != null) {
			rowCount = rightItems.length;
			updateLayout();
		}
	}

	private void refreshLentList() {
		animating = false;
		rowCount = 0;
		if (inventoryItems == null) return;
		rowCount = inventoryItems.length;
		String s1 = "currListLent= " + inventoryItems.length;
		// Both selection and hover are cleared, because the old indices may exceed the new list.
		cSelect = hoverIndex = -1;
		updateLayout();

		// Scroll is reset after updateLayout, so the new list always starts at the top.
		scrollY = scrollOffset = 0;
	}

	/**
	 * rowHeight must be set before rebuildMenu, because maxScroll is computed from it.
	 */
	public final void enterScreen() {
		rowHeight = 24;
		rowCount = 2;
		// With a clan the screen opens on messages; without one it opens on clan search.
		if (Player.current.clan != null) {
			leaderMode = true;
			confirmed = false;
			ready = false;
		} else {
			leaderMode = false;
			confirmed = false;
			ready = true;
		}
		if (Player.current.clan != null)
			rowCount = ChatMessage.messages.size() + 2;
		rebuildMenu();
		hoverIndex = -1;

		if (Player.current.clan == null) {
			subtitle = Strings.findClanHint();
			PacketSender.getInstance().sendSearchClan("");
		}
		cSelect = -1;
	}

	/**
	 * Exactly one of ready, confirmed or leaderMode is expected to be set. rowCount always counts
	 * two fixed rows above the list.
	 */
	public final void rebuildMenu() {
		if (ready) {
			rowCount = (buttons == null ? 2 : buttons.length + 2);
			title = Strings.findClan();
		} else if (confirmed) {
			subtitle = "";

			rowCount = (otherItems == null ? 2 : otherItems.size() + 2);
			title = Strings.member();
		} else if (leaderMode) {
			rowCount = ChatMessage.messages.size() + 2;
			title = Strings.messages();
			subtitle = "";
		}
		if (Player.current.clan == null) {
			gridLabels = new String[][] {
				Strings.createChannel(),
				Strings.findClanMenu(),
			};
		} else if (!confirmed) {
			// otherItems must be non-null whenever a clan exists and confirmed is false.
			if (otherItems.size() > 1) {
				gridLabels = new String[][] {
					Strings.joinChannel(),
					Strings.findClanOption(),
				};
			} else {
				gridLabels = new String[][] {
					Strings.findClanOption(),
				};
			}
		} else {
			if (Player.current.clanRole > 0) {
				gridLabels = new String[][] {
					Strings.manageChannel(),
					Strings.channelInformation(),
				};
			} else {
				if (otherItems.size() > 1) {
					gridLabels = new String[][] {
						Strings.manageChannel(),
						Strings.channelInformation(),
						Strings.declineClan(),
						Strings.leaveChannel(),
					};
				} else {
					gridLabels = new String[][] {
						Strings.manageChannel(),
						Strings.declineClan(),
						Strings.leaveChannel(),
					};

				}
			}
		}

		// The scroll limit is content height minus padding, clamped at 0. For example, 5 rows of
		// 24 with padding 40 give 80.
		maxScroll = rowCount * rowHeight - bottomPadding;
		if (maxScroll < 0) maxScroll = 0;

		// Restores the saved offset for subTab when one exists, then clamps it into 0..maxScroll.
		if (itemIds2 != null) {
			if (subTab <= itemIds2.length - 1) {
				scrollY = scrollOffset = itemIds2[subTab];
			}
		}
		if (scrollY < 0) scrollY = scrollOffset = 0;
		if (scrollY > maxScroll) scrollY = scrollOffset = maxScroll;
	}

	public final void enterOwnMenu() {
		subtitle = "";
		rowCount = (itemList == null ? 2 : itemList.size() + 2);
		title = Strings.member();

		if (Player.current.clan == null) {
			gridLabels = new String[][] {
				Strings.membersPerson(),
			};
		} else {
			if (Player.current.clanRole > 0) {
				gridLabels = new String[][] {
					Strings.manageChannel(),
					Strings.channelInformation(),
				};
			} else {
				if (itemList.size() > 1) {
					gridLabels = new String[][] {
						Strings.manageChannel(),
						Strings.channelInformation(),
						Strings.declineClan(),
						Strings.leaveChannel(),
					};
				} else {
					gridLabels = new String[][] {
						Strings.manageChannel(),
						Strings.declineClan(),
						Strings.leaveChannel(),
					};
				}
			}
		}
		scrollOffset = scrollY = 0;
		// Pointer devices start with nothing selected; key devices start on the menu row.
		if (MainCanvas.hasPointerEvents) {
			cSelect = -1;
		} else {
			cSelect = 0;
		}
		updateLayout();
	}

	public final void initScreen() {
		loadItemIcons();
		screenWidth = MyMidlet.instance.screenWidth;

		// defaultStats must hold at least 6 entries.
		itemCounts = new int[6];
		for (int i = 0; i < 6; i++)
		{	itemCounts[i] = defaultStats[i];
		}

		mode = 7;
		rowCount = tabNames.length;
		// Only an inactive panel is reset to tab 0 and laid out again.
		if( ! active )
		{	openTab( 0 );
			relayout();
		}
	}

	public final void openWithMenu( FriendList list ) {
		mode = 15;

		openTab( 0 );

		setData( list );
	}

	private void showTextMessage(ShopItem ito) {
		setText("|0|1|" + ito.text, null);
	}

	// diffs the item's stats against the equipped item of the same template
	private boolean mergeItemSet(InventoryItem item2) {
		for (int i = 0; i < Player.equipped.length; i++) {
			if (Player.equipped[i] != null) {
				if (Player.equipped[i].template.id == item2.template.id) {
					if (item2.stats != null) {
						if (Player.equipped[i].stats != null) {
							item2.stats = diffItemStats(item2.stats, Player.equipped[i].stats);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sets a delta on every stat of io1 in place. Then it appends, marked as added, each stat that
	 * only io2 has, and returns a fresh copy. For example, with io1 {atk 10} and io2 {atk 7, def
	 * 5}, atk gets delta 3 and def is appended with value 5 and delta -5.
	 */
	private WeaponItem[] diffItemStats(WeaponItem[] io1, WeaponItem[] io2) {
		// stats present in both items
		for (int i = 0; i < io1.length; i++) {
			for (int j = 0; j < io2.length; j++) {
				if (io1[i] != null && io2[j] != null) {
					if (io1[i].param != null && io2[j].param != null) {
						if (io1[i].param.id == io2[j].param.id) {
							io1[i].delta = io1[i].value - io2[j].value;
							break;
						} else {
							// No id matched by the last compared entry, so the whole value counts
							// as the gain. This branch is reached only if io2's last entry and its
							// param are non-null.
							if (j == io2.length - 1) {
								io1[i].delta = io1[i].value;
							}
						}
					}
				}
			}
		}
		WeaponItem[] ex2 = copyStats(io1);
		// stats only present in the compared item
		for (int i = 0; i < io2.length; i++) {
			for (int j = 0; j < io1.length; j++) {
				if (io1[j] != null && io2[i] != null) {
					if (io1[j].param != null && io2[i].param != null) {
						if (io2[i].param.id == io1[j].param.id) {// merged
							break;
						} else {
							if (j == io1.length - 1) {// new stat in item
								WeaponItem t = new WeaponItem();
								t.param = io2[i].param;
								t.value = io2[i].value;
								// A stat only the equipped item has counts entirely as a loss.
								t.delta = -1 * io2[i].value;
								t.added = true;
								ex2 = appendStat(ex2, t);
							}
						}
					}
				}
			}
		}
		// The caller receives an array with no entries shared with io1 or ex2.
		WeaponItem[] ex3 = copyStats(ex2);
		return ex3;
	}

	/**
	 * Existing entries are copied into fresh objects, but io2 is stored as passed, not copied.
	 */
	private static WeaponItem[] appendStat(WeaponItem[] io, WeaponItem io2) {
		WeaponItem[] ex = new WeaponItem[io.length + 1];
		for (int i = 0; i < io.length; i++) {
			ex[i] = new WeaponItem();
			ex[i].param = io[i].param;
			ex[i].value = io[i].value;
			ex[i].delta = io[i].delta;
			ex[i].added = io[i].added;
		}
		ex[ex.length - 1] = io2;
		return ex;
	}

	private static WeaponItem[] removeStat(WeaponItem[] io, WeaponItem io2) {
		int pos = 0;
		for (int i = 0; i < io.length; i++) {
			// Params are matched by reference, not by id. When nothing matches, the input array
			// itself is returned unchanged.
			if (io[i].param == io2.param) {
				pos = i;
				break;
			} else {// not found
				if (i == io.length - 1)
					return io;
			}
		}
		// found
		WeaponItem[] ex = new WeaponItem[io.length - 1];
		for (int i = 0; i < ex.length; i++) {
			if (i < pos) {
				ex[i] = io[i];
			} else {
				ex[i] = io[i + 1];
			}
		}
		return ex;
	}

	private static WeaponItem[] copyStats(WeaponItem[] io) {
		WeaponItem[] ex = new WeaponItem[io.length];
		for (int i = 0; i < io.length; i++) {
			ex[i] = new WeaponItem();
			// Builds a copy with fresh entries holding the same param, value, delta and added
			// fields.
			ex[i].param = io[i].param;
			ex[i].value = io[i].value;
			ex[i].delta = io[i].delta;
			ex[i].added = io[i].added;
		}
		return ex;
	}

	private void showItemDetail2(InventoryItem item) {
		Object o = null;
		String st = "";
		if (item.stats != null) {
			WeaponItem[] ex2 = copyStats(item.stats);
			for (int i = 0; i < item.stats.length; i++) {
				// Added stats from an earlier comparison are removed first, so showing the same
				// item again does not append them a second time. Params 15, 16 and 17 are kept
				// here and are also left out of the text below.
				if (item.stats[i].param.id != 15 && item.stats[i].param.id != 16 && item.stats[i].param.id != 17 && item.stats[i].added) {
					// remove added stat
					ex2 = removeStat(ex2, item.stats[i]);
				}
			}
			item.stats = copyStats(ex2);
			boolean merge = mergeItemSet(item);
			for (int s = 0; s < item.stats.length; s++) {
				if (item.stats[s].param.id != 15 && item.stats[s].param.id != 16 && item.stats[s].param.id != 17) {
					if (!merge) {
						String ON = item.stats[s].getLabel();
						if (!ON.equals("")) {
							if (s != 0) {
								st += "\n";
							}
							st += "|0|0|" + ON;
						}
					} else {
						String ON;
						if (item.stats[s].added)
							ON = item.stats[s].getTag() + item.stats[s].delta;
						else {
							if (item.stats[s].delta != 0)
								ON = item.stats[s].getLabel() + " (" + (item.stats[s].delta > 0 ? "+" : "") + item.stats[s].delta + ")";
							else
								ON = item.stats[s].getLabel();
						}
						if (!ON.equals("")) {
							// Only entry 0 has no leading newline. If entry 0 is skipped, the text
							// starts with a newline.
							if (s != 0) st += "\n";
							// Positive deltas use style tag 1, negative ones tag 7, and unchanged
							// stats tag 0.
							if (item.stats[s].delta > 0)
								st += "|1|0|" + ON;
							else if (item.stats[s].delta < 0)
								st += "|7|0|" + ON;
							else
								st += "|0|0|" + ON;
						}
					}
				}
			}
		}
		st += "\n|0|0|Cấp độ yêu cầu: " + item.template.level;
		st += "\n--";
		setText(st + "\n|3|" + item.template.description, item);
	}

	private void showItemSummary(InventoryItem item) {
		Object o = null;
		String st = "";
		if (item.stats != null) {
			for (int s = 0; s < item.stats.length; s++) {
				String ON;
				if (item.stats[s].param.id != 15 && item.stats[s].param.id != 16 && item.stats[s].param.id != 17
						&& !(ON = item.stats[s].getLabel()).equals("")) {
					if (s == 0) {
						st += "|0|0|" + ON;
					} else {
						st += "\n|0|0|" + ON;
					}
				}
			}
		}
		st += "\n|0|0|Cấp độ yêu cầu: " + item.template.level;
		st += "\n--";
		setText(st + "\n|3|" + item.template.description, item);
	}

	private void showMessage(Hero o) {
		String msg = "|0|" + o.name;
		// Descriptions wrap 60 pixels narrower than the panel.
		String txts[] = Font.small.splitLines(o.description, panelWidth - 60);
		for (int i = 0; i < txts.length; i++) {
			msg += "\n|1|" + txts[i];
		}

		msg += "\n--";
		msg += "\n|0|" + Strings.applyingLevel() + ": " + o.level;
		msg += "\n|0|" + Strings.member() + ": " + o.memberCount + "/" + o.maxMembers;
		msg += "\n|3|" + Strings.joinedClan() + ": " + TextUtil.formatDateTime(o.joinedTime);

		String s1 = "chat= " + msg;
		setText(msg, null);
	}

	/**
	 * menu must be non-null. The height is 12 per wrapped line plus one row, plus 33 when menu has
	 * entries, plus 10 for upgraded items. For example, 5 lines with rowHeight 24 and a menu give
	 * 117, and dragStartY becomes 94.
	 */
	private void setText(String msg, InventoryItem item) {
		detailLines = Font.regular.splitLines(msg, contentWidth - 10);
		if (menu.size() > 0) {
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
		cursorHeight = 0;
		dragStartY = bubbleHeight - (rowHeight - 1);
	}

	/**
	 * Only the label is built; nothing is shown or returned.
	 */
	public static void logStatus(int n, String st) {
		if (st != null && !st.equals("")) {
			String s1 = Strings.guardName() + " " + st;
			return;
		}
		String s1 = Strings.guardName() + " " + n;
		String s2 = "" + n;
	}

	public final void setMessageText(int index, String text) {
		// index must be a valid position in entryList, and that element must be a StatBlock.
		StatBlock line = (StatBlock) entryList.elementAt(index);
		line.text = text;
	}

	public final void refreshDetailPanel() {
		// The dialog is created on first use and reused afterwards, taking its name from the
		// current input text.
		if (activeDialog == null)
			activeDialog = new ColorSelectScreen();

		activeDialog.itemName = MainCanvas.dialog.input.text;
		activeDialog.open(false);
	}

}
