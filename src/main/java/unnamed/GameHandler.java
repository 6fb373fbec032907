/*
 * Decodes server packets by their type code and applies each one to the client's shared static
 * state. That state covers item templates, inventories, shops, clan pages, room lists, battle
 * turns, shots and map data, and the panels and screens showing them are refreshed afterwards. One
 * lazily created instance receives connection callbacks and forwards them to the static
 * GameListener given to setHandler, so setHandler has to run before events arrive. Within
 * handleMessage each case reads fields strictly in the order the server wrote them, and a failed
 * read ends the packet in the outer catch with earlier assignments kept. Versioned data tables are
 * saved to RecordStorage and, on the version packet, either reloaded from there or requested
 * again.
 */
package unnamed;

import coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;

/**
 * Implements Drawable so the instance can be handed to MenuButton as its listener; the buttons it
 * builds carry command numbers 1000 to 1007 that come back through handleEvent with the button's
 * payload.
 */
public final class GameHandler implements Drawable {

	/**
	 * The single instance, created on the first getInstance call and reused afterwards.
	 */
	public static GameHandler instance;

	/**
	 * Set by the battle start packet (20) and cleared by the first turn packet (24), which uses it
	 * to close the popup left over the battle screen exactly once per battle.
	 */
	public static boolean isPending = false;

	/**
	 * Receives the decoded results that this class does not apply itself (login, chat, friends,
	 * alerts); it is static and shared, and stays null until setHandler is called.
	 */
	public static GameListener handler;
	public static Object lock = new Object();

	/**
	 * Lazily creates the instance on first use and returns the same object on every later call.
	 */
	public static GameHandler getInstance() {
		if (instance == null) {
			instance = new GameHandler();
		}
		return instance;
	}

	/**
	 * The listener learns of the connection first; only then is the provider id sent, using
	 * MyMidlet.provider as last set by packet -26.
	 */
	public final void onConnectOk() {
		handler.onConnectOk();
		PacketSender.getInstance().sendProvider(MyMidlet.provider);
	}

	/**
	 * A failed connection is reported to the listener as a login failure.
	 */
	public final void onConnectFail() {
		handler.onLoginFail();
	}

	/**
	 * A dropped connection is reported to the listener as a login timeout.
	 */
	public final void onDisconnect() {
		handler.onLoginTimeout();
	}

	/**
	 * Parses the item table: a version byte, a byte count of item types (each a label plus one
	 * skipped byte), then a short count of templates. It runs both on a live packet (-32) and on
	 * the bytes stored under "dataItem" (-30), so both sources must share this layout. The
	 * template registry is emptied before any template is registered, which makes every call a
	 * full replacement of the table.
	 */
	private static void loadItems(DataInputStream input) throws Exception {
		GameConfig.itemVersion = input.readByte();
		// The version is saved as soon as it is read, ahead of the rest of the table.
		RecordStorage.saveByte("vcItem", GameConfig.itemVersion);
		ItemTemplates.templates.clear();
		// The type count is a signed byte, so at most 127 types fit; a negative count throws
		// NegativeArraySizeException out to the caller.
		GameConfig.itemTypes = new ItemType[input.readByte()];

		for (int i = 0; i < GameConfig.itemTypes.length; i++) {
			GameConfig.itemTypes[i] = new ItemType();
			GameConfig.itemTypes[i].index = i;
			GameConfig.itemTypes[i].label = input.readUTF();
			// One byte per type is read and dropped, only to keep the stream aligned for the next
			// label.
			input.readByte();
		}

		short numItems = input.readShort();
		for (int i = 0; i < numItems; i++) {
			// Each template's id is its position in the table (0, 1, 2, ...). Java evaluates the
			// constructor arguments left to right, so the reads consume the stream in exactly the
			// order listed; swapping two arguments would change which value lands in which field.
			ItemTemplate item = new ItemTemplate((short) i, input.readByte(), input.readByte(),
			input.readUTF(), input.readUTF(), input.readByte(), input.readByte(),
			input.readShort(), input.readShort(), false);

			ItemTemplates.register(item);
		}
	}

	/** The open clan page (-108) takes the new tab list, back on its first tab. */
	private static void showClanTabs() {
		// Page type 21 is the page whose labels -108 replaces through pageLabels[21]; other pages
		// keep their tab and layout.
		if (MainCanvas.listPanel.pageType == 21) {
			MainCanvas.listPanel.subTab = 0;
			MainCanvas.listPanel.layoutTabs();
		}
	}

	/**
	 * Reads one clan chat entry and hands it to ChatMessage.addMessage at the given position (-1
	 * while -108 loads the history, 0 for a single new entry from -106). Every entry starts with
	 * the same header; kind 0 adds wrapped text and a style byte, kind 1 adds progress counters
	 * and a move flag, and kind 2 adds nothing more. Exceptions are caught here rather than in
	 * handleMessage, so a failed entry is printed and the caller carries on reading from wherever
	 * the stream stopped.
	 */
	private static void handleChat(PacketBuffer packet, int position) {
		try {
			ChatMessage message = new ChatMessage();
			byte msgType = message.kind = packet.dataIn.readByte();
			message.messageId = packet.dataIn.readInt();
			message.senderId = packet.dataIn.readInt();
			message.title = packet.dataIn.readUTF();
			message.colorStyle = packet.dataIn.readByte();
			// seconds since it was written, shown on a text message
			message.age = packet.dataIn.readInt();
			boolean moveToTop = false;
			if (msgType == 0) {
				String str = packet.dataIn.readUTF();

				// long text is wrapped to the panel width
				if (Font.normal.getWidth(str) > (ListPanel.rowWidth - 60)) {
					message.lines = Font.normal.splitLines(str, ListPanel.rowWidth - 10);

				} else {
					message.lines = new String[1];
					message.lines[0] = str;
				}

				message.lineStyle = packet.dataIn.readByte();

			} else if (msgType == 1) {

				message.progress = packet.dataIn.readByte();

				message.maxProgress = packet.dataIn.readByte();

				// Only a byte of exactly 1 sets the flag; addMessage receives it together with the
				// position.
				moveToTop = packet.dataIn.readByte() == 1;
				// Entries posted by the local player get no action row; for others the
				// contributeLabel action is offered only while progress is below the maximum, and
				// a full request has its details set to null.
				if (message.senderId != Player.localPlayer.id) {
					if (message.progress < message.maxProgress) {
						message.details = new String[] { Strings.contributeLabel() };
					} else {
						message.details = null;
					}
				}
				// The panel's status bar follows the latest progress only while that status panel
				// exists.
				if (MainCanvas.listPanel.statusPanel != null) {
					MainCanvas.listPanel.setStatus(message.progress, message.maxProgress);
				}
			} else if (msgType == 2) {
				// Only a local player whose role is 0 gets the approveLabel and refuseText
				// choices; the role comes from -108, which reads it before loading the messages.
				if (Player.localPlayer.role == 0) {
					message.details = new String[] { Strings.approveLabel(), Strings.refuseText() };
				}
			}
			ChatMessage.addMessage(message, position, moveToTop);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Dispatches one packet by its packetType; a null reader is ignored and types without a case
	 * are skipped without reading. Each case reads its fields in wire order and then updates the
	 * static state, lists and screens. Every exception, including the EOFExceptions thrown on bad
	 * lengths, lands in the single catch at the end and is printed, so a malformed packet stops
	 * partway with its earlier assignments kept. Two cases return early, which is harmless because
	 * no work follows the switch.
	 */
	public final void handleMessage(PacketBuffer reader) {
		if (reader != null) {
			try {

				switch (reader.packetType) {

				case -121: {
					MessageBox2.hide();
					// A screen wider than two rows shows storage and a second panel side by side;
					// with rows of 170 pixels, a 360-pixel screen takes this path, while a
					// 320-pixel one gets storage and equipment combined in a single panel.
					if (MainCanvas.screenWidth > 2 * ListPanel.rowWidth) {
						MainCanvas.listPanel.openStorage();
						MainCanvas.listPanel.show();
						MainCanvas.secondPanel = new ListPanel();
						MainCanvas.secondPanel.initSecondPanel();
						MainCanvas.secondPanel.show();
						break;
					}
					MainCanvas.listPanel.openStorageWithEquipment();
					MainCanvas.listPanel.show();
					break;
				}

				case -119: {
					// A count of zero leaves the previous helperItems array in place instead of
					// emptying it.
					byte usingCount = reader.dataIn.readByte();
					if (usingCount != 0) {
						MainCanvas.listPanel.helperItems = new InventoryItem[usingCount];
						for (int i = 0; i < usingCount; i++) {

							short templateId = reader.dataIn.readShort();
							MainCanvas.listPanel.helperItems[i] = new InventoryItem();
							MainCanvas.listPanel.helperItems[i].template = ItemTemplates
									.find(String.valueOf(templateId));

							byte optionCount = reader.dataIn.readByte();
							if (optionCount != 0) {
								MainCanvas.listPanel.helperItems[i].options = new WeaponItem[optionCount];
								for (int j = 0; j < MainCanvas.listPanel.helperItems[i].options.length; ++j) {
									byte type = reader.dataIn.readByte();
									// The value is read even for type -1 so the next option starts
									// at the right byte; that option slot stays null.
									int value = reader.dataIn.readUnsignedShort();
									if (type != -1) {
										MainCanvas.listPanel.helperItems[i].options[j] = new WeaponItem(type, value);
									}
								}
							}
						}
					}
					break;
				}

				case -118: {
					// The page number and page count come ahead of the items and are stored
					// whether or not the shop page is showing.
					MainCanvas.listPanel.curPage = reader.dataIn.readByte();
					MainCanvas.listPanel.maxPage = reader.dataIn.readByte();
					byte shopSize = reader.dataIn.readByte();
					MainCanvas.listPanel.clanShopItems = new InventoryItem[shopSize];
					for (int i = 0; i < shopSize; i++) {
						short templateId = reader.dataIn.readShort();
						MainCanvas.listPanel.clanShopItems[i] = new InventoryItem();
						MainCanvas.listPanel.clanShopItems[i].template = ItemTemplates.find(String.valueOf(templateId));
						MainCanvas.listPanel.clanShopItems[i].goldPrice = reader.dataIn.readInt();
						MainCanvas.listPanel.clanShopItems[i].coinPrice = reader.dataIn.readInt();
						// The formatted price text is cached next to the number so drawing does
						// not reformat it.
						MainCanvas.listPanel.clanShopItems[i].goldText = TextUtil.formatThousands(MainCanvas.listPanel.clanShopItems[i].goldPrice);
						MainCanvas.listPanel.clanShopItems[i].coinText = TextUtil.formatThousands(MainCanvas.listPanel.clanShopItems[i].coinPrice);

						byte optionsSize = reader.dataIn.readByte();
						if (optionsSize != 0) {
							MainCanvas.listPanel.clanShopItems[i].options = new WeaponItem[optionsSize];
							for (int j = 0; j < MainCanvas.listPanel.clanShopItems[i].options.length; ++j) {
								byte type = reader.dataIn.readByte();
								int value = reader.dataIn.readUnsignedShort();
								if (type != -1) {
									MainCanvas.listPanel.clanShopItems[i].options[j] = new WeaponItem(type, value);
								}
							}
						}
					}
					// The list is redrawn and scrolled to the top only while the clan shop tab (2)
					// is open; otherwise the items are only stored for later.
					if (MainCanvas.listPanel.subTab == 2) {
						MainCanvas.listPanel.showClanShop();
						MainCanvas.listPanel.scrollOffset = 0;
						MainCanvas.listPanel.scrollY = 0;
					}
					MessageBox2.hide();
					break;
				}

				case -117: {
					// An empty ranking leaves the previous topClans array untouched.
					int clanCount = reader.dataIn.readByte();
					if (clanCount == 0) {
						break;
					}

					MainCanvas.listPanel.topClans = new Hero[clanCount];

					for (int j = 0; j < clanCount; j++) {
						MainCanvas.listPanel.topClans[j] = new Hero();
						MainCanvas.listPanel.topClans[j].topPosition = reader.dataIn.readInt();
						MainCanvas.listPanel.topClans[j].id = reader.dataIn.readInt();
						MainCanvas.listPanel.topClans[j].name = reader.dataIn.readUTF();
						MainCanvas.listPanel.topClans[j].slogan = reader.dataIn.readUTF();

						// The subtitle is the first line of the slogan wrapped at 80 pixels; an
						// empty slogan leaves the subtitle as the new Hero has it.
						if (MainCanvas.listPanel.topClans[j].slogan != null) {
							if (!MainCanvas.listPanel.topClans[j].slogan.equals("")) {
								MainCanvas.listPanel.topClans[j].subtitle = Font.normal.splitLines(MainCanvas.listPanel.topClans[j].slogan, 80)[0];
							}
						}
						MainCanvas.listPanel.topClans[j].iconId = reader.dataIn.readShort();
						MainCanvas.listPanel.topClans[j].count = reader.dataIn.readByte();
						MainCanvas.listPanel.topClans[j].maxMembers = reader.dataIn.readByte();
						// One string field is read and dropped.
						reader.dataIn.readUTF();
						MainCanvas.listPanel.topClans[j].score = reader.dataIn.readInt();
						MainCanvas.listPanel.topClans[j].leader = reader.dataIn.readUTF();
						MainCanvas.listPanel.topClans[j].level = reader.dataIn.readUnsignedByte();
						MainCanvas.listPanel.topClans[j].levelProgress = reader.dataIn.readByte();

					}
					break;
				}

				case -115:
					break;

				case -114: {
					// Updates the clan icon of a seated player and then the local player's clan id
					// and icon.
					int playerId = reader.dataIn.readInt();

					if (PlayerManager.findPlayerById(playerId) != null) {
						PlayerManager.findPlayerById(playerId).clan = new Hero();

						reader.dataIn.readInt();
						PlayerManager.findPlayerById(playerId).clan.iconId = reader.dataIn.readShort();
					}
					// The local clan id and icon are replaced only when the local player already
					// has a clan object.
					if (Player.localPlayer.clan != null) {
						Player.localPlayer.clan.id = reader.dataIn.readInt();
						Player.localPlayer.clan.iconId = reader.dataIn.readShort();
					}
					break;
				}
				case -113: {
					MessageBox2.hide();
					// With no results the subtitle shows noClanFoundText and foundClans becomes
					// null, so the list draws empty.
					byte clanCount = reader.dataIn.readByte();
					if (clanCount != 0) {
						MainCanvas.listPanel.foundClans = new Hero[clanCount];
						for (int j = 0; j < MainCanvas.listPanel.foundClans.length; j++) {

							MainCanvas.listPanel.foundClans[j] = new Hero();
							MainCanvas.listPanel.foundClans[j].id = reader.dataIn.readInt();
							MainCanvas.listPanel.foundClans[j].name = reader.dataIn.readUTF();
							MainCanvas.listPanel.foundClans[j].slogan = reader.dataIn.readUTF();
							MainCanvas.listPanel.foundClans[j].iconId = reader.dataIn.readShort();
							// One string field between the icon and the leader is read and
							// dropped.
							reader.dataIn.readUTF();
							MainCanvas.listPanel.foundClans[j].leader = reader.dataIn.readUTF();
							MainCanvas.listPanel.foundClans[j].count = reader.dataIn.readUnsignedByte();
							MainCanvas.listPanel.foundClans[j].maxMembers = reader.dataIn.readUnsignedByte();
							MainCanvas.listPanel.foundClans[j].score = reader.dataIn.readInt();

						}
					} else {
						MainCanvas.listPanel.subtitle = Strings.noClanFoundText();
						MainCanvas.listPanel.foundClans = null;

					}

					// These three flags pick which list rebuildMenu draws; exactly one of them is
					// set here.
					MainCanvas.listPanel.showingClans = true;
					MainCanvas.listPanel.showingMembers = false;
					MainCanvas.listPanel.showingMessages = false;

					if (MainCanvas.listPanel.showingClans) {
						MainCanvas.listPanel.rebuildMenu();
					}

					break;
				}
				case -112: {
					short effectId = reader.dataIn.readShort();

					// The effect's rectangle data and its image bytes are each read as a
					// length-prefixed array through MathUtils.readByteArray.
					byte[] dataRect = MathUtils.readByteArray(reader);

					// The effect id has to match an effect that findEffect already knows; a null
					// result makes loadData throw, and the outer catch ends the packet.
					EffectSprite effect = Effect.findEffect(effectId);
					effect.loadData(dataRect);

					byte[] imageData = MathUtils.readByteArray(reader);
					effect.image = Image.createImage(imageData, 0, imageData.length);

					break;
				}
				case -111: // notice
					// The arguments are evaluated left to right, so the text is read first and
					// then the two ints in order.
					GameConfig.confirmRequest(reader.dataIn.readUTF(), reader.dataIn.readInt(), reader.dataIn.readInt());

					break;

				case -108: {
					MessageBox2.hide();
					// A clan id of -1 means the local player is in no clan: the tabs shrink to
					// two, and the clan, its chat and both member lists are cleared.
					int clanId = reader.dataIn.readInt();
					if (clanId == -1) {
						MainCanvas.listPanel.clanTabs = new String[][] { { "Bi\u1ec7t", "\u0111\u1ed9i" },
								{ "Top", "\u0111\u1ed9i" }
						};
						// pageLabels[21] points at the same array as clanTabs, so the clan page
						// shows the new tabs the next time it lays them out.
						MainCanvas.listPanel.pageLabels[21] = MainCanvas.listPanel.clanTabs;
						Player.localPlayer.clan = null;
						ChatMessage.messages.removeAllElements();
						if (MainCanvas.listPanel.viewedMembers != null) {
							MainCanvas.listPanel.viewedMembers.removeAllElements();
						}
						if (MainCanvas.listPanel.ownMembers != null) {
							MainCanvas.listPanel.ownMembers.removeAllElements();
						}

						// The clan page is rebuilt right away only when the main menu is the
						// current screen.
						if (MainCanvas.currentScreen == MainMenu.getInstance()) {
							showClanTabs();
							MainCanvas.listPanel.showClanHome();
						}
						break;
					}

					// Closes any dialog still open on the list panel, such as the icon picker
					// opened by -103, before the clan page is rebuilt.
					MainCanvas.listPanel.activeDialog = null;
					// Each tab label is a pair of strings, the same two-part form that packet 103
					// builds for shop tabs.
					MainCanvas.listPanel.clanTabs = new String[][] { { "Bi\u1ec7t", "\u0111\u1ed9i" },
							{ "Top", "\u0111\u1ed9i" }, { "C\u1eeda", "h\u00e0ng" },
							{ "H\u1ed7", "tr\u1ee3" }
					};
					MainCanvas.listPanel.pageLabels[21] = MainCanvas.listPanel.clanTabs;

					// An existing clan object is kept and updated in place; a new one is created
					// only when the player had none.
					if (Player.localPlayer.clan == null) {
						Player.localPlayer.clan = new Hero();
					}

					Player.localPlayer.clan.id = clanId;
					Player.localPlayer.clan.name = reader.dataIn.readUTF();
					Player.localPlayer.clan.slogan = reader.dataIn.readUTF();
					Player.localPlayer.clan.iconId = reader.dataIn.readShort();
					reader.dataIn.readUTF();
					Player.localPlayer.clan.leader = reader.dataIn.readUTF();
					// Unsigned, so 0 to 255 members; this count drives the member loop below.
					Player.localPlayer.clan.count = reader.dataIn.readUnsignedByte();

					Player.localPlayer.clan.maxMembers = reader.dataIn.readUnsignedByte();
					// The role has to be set before the chat history below, because handleChat
					// reads it to decide whether join requests get the approve and refuse choices.
					Player.localPlayer.role = reader.dataIn.readByte();
					// Each clan packet builds a fresh member list instead of merging into the old
					// one.
					MainCanvas.listPanel.ownMembers = new FriendList("GameCanvas.panel.myMember ");
					for (int j = 0; j < Player.localPlayer.clan.count; ++j) {
						ItemData2 member = new ItemData2();
						member.playerId = reader.dataIn.readInt();
						member.head = reader.dataIn.readShort();
						member.leg = reader.dataIn.readShort();
						member.body = reader.dataIn.readShort();
						member.name = reader.dataIn.readUTF();
						member.role = reader.dataIn.readByte();
						member.description = reader.dataIn.readUTF();
						// Two ints per member are read and dropped.
						reader.dataIn.readInt();
						reader.dataIn.readInt();
						member.points = reader.dataIn.readInt();
						member.joinedDate = TextUtil.formatDateTime(reader.dataIn.readInt());
						MainCanvas.listPanel.ownMembers.addElement(member);
					}
					// Unsigned count of chat entries; each call appends one entry at position -1.
					int messageCount = reader.dataIn.readUnsignedByte();

					for (int i = 0; i < messageCount; i++) {
						handleChat(reader, -1);
					}
					// The clan level follows the messages, so every handleChat call must consume
					// exactly its own entry for this read to line up.
					Player.localPlayer.clan.level = reader.dataIn.readByte();
					// The clan home is rebuilt only when one of the clan lists is already on
					// screen.
					if (MainCanvas.listPanel.showingClans || MainCanvas.listPanel.showingMembers || MainCanvas.listPanel.showingMessages) {
						showClanTabs();
						MainCanvas.listPanel.showClanHome();
					}

					break;
				}
				case -107: {
					// Action 0 adds a member, 1 removes one by id, and 2 replaces a member's data
					// in place.
					int action = reader.dataIn.readByte();

					if (action == 0) {
						ItemData2 item = new ItemData2();

						item.playerId = reader.dataIn.readInt();
						item.head = reader.dataIn.readShort();
						item.leg = reader.dataIn.readShort();
						item.body = reader.dataIn.readShort();
						item.name = reader.dataIn.readUTF();
						item.role = reader.dataIn.readByte();
						item.description = reader.dataIn.readUTF();
						reader.dataIn.readInt();
						reader.dataIn.readInt();
						item.points = reader.dataIn.readInt();
						item.joinedDate = TextUtil.formatDateTime(reader.dataIn.readInt());

						// The list is created on demand so an add that arrives before the full
						// clan packet still has somewhere to go.
						if (MainCanvas.listPanel.ownMembers == null) {
							MainCanvas.listPanel.ownMembers = new FriendList("ameCanvas.panel.myMember");
						}

						// a member that is already listed is not added again
						for (int j = 0; j < MainCanvas.listPanel.ownMembers.size(); ++j) {
							ItemData2 old = (ItemData2) MainCanvas.listPanel.ownMembers.elementAt(j);
							if (old.playerId == item.playerId) {
								// Returning leaves handleMessage at once; nothing follows the
								// switch, so the only effect beyond a break is that rebuildMenu is
								// skipped.
								return;
							}
						}

						MainCanvas.listPanel.ownMembers.addElement(item);
						MainCanvas.listPanel.rebuildMenu();
					}

					if (action == 1) { // remove member
						int memberId = reader.dataIn.readInt();
						// Only the first member with a matching id is removed.
						for (int j = 0; j < MainCanvas.listPanel.ownMembers.size(); ++j) {
							ItemData2 member = (ItemData2) MainCanvas.listPanel.ownMembers.elementAt(j);
							if (memberId == member.playerId) {
								MainCanvas.listPanel.ownMembers.removeElementAt(j);
								break;
							}
						}

						// The panel's row count is reduced by one before the menu is rebuilt.
						MainCanvas.listPanel.itemCount--;
						MainCanvas.listPanel.rebuildMenu();
					}

					if (action == 2) {

						// The update is read in the same member layout used by the add and the
						// full clan packet.
						ItemData2 item = new ItemData2();
						item.playerId = reader.dataIn.readInt();
						item.head = reader.dataIn.readShort();
						item.leg = reader.dataIn.readShort();
						item.body = reader.dataIn.readShort();
						item.name = reader.dataIn.readUTF();
						item.role = reader.dataIn.readByte();
						item.description = reader.dataIn.readUTF();
						reader.dataIn.readInt();
						reader.dataIn.readInt();
						item.points = reader.dataIn.readInt();
						item.joinedDate = TextUtil.formatDateTime(reader.dataIn.readInt());

						for (int j = 0; j < MainCanvas.listPanel.ownMembers.size(); ++j) {
							ItemData2 old = (ItemData2) MainCanvas.listPanel.ownMembers.elementAt(j);

							if (old.playerId == item.playerId) {
								// When the updated member is the local player, the player's own
								// role changes too, which affects how handleChat builds later join
								// requests.
								if (Player.localPlayer.id == item.playerId) {
									Player.localPlayer.role = item.role;
								}

								// The old entry is removed and the new one inserted at the same
								// index, so the member order does not change; an id that is not
								// listed changes nothing.
								MainCanvas.listPanel.ownMembers.removeElement(old);
								MainCanvas.listPanel.ownMembers.insertElementAt(item, j);
								break;
							}
						}
					}

					break;
				}
				case -106:
					MessageBox2.hide();
					// A new chat entry goes in at position 0, and the list is redrawn only while
					// the clan chat is the visible list.
					handleChat(reader, 0);
					if (MainCanvas.listPanel.showingMessages && MainCanvas.listPanel.pageType == 21) {
						MainCanvas.listPanel.rebuildMenu();
					}
					break;
				case -105: {
					MessageBox2.hide();
					int clanId = reader.dataIn.readInt();
					// Members of the local player's own clan replace ownMembers; members of any
					// other clan replace viewedMembers. The same test is repeated for each member
					// and after the loop.
					if (Player.localPlayer.clan != null && Player.localPlayer.clan.id == clanId) {
						MainCanvas.listPanel.ownMembers = new FriendList(".panel.member");
					} else {
						MainCanvas.listPanel.viewedMembers = new FriendList(".panel.member");
					}
					byte memberCount = reader.dataIn.readByte();
					for (int i = 0; i < memberCount; i++) {
						ItemData2 member = new ItemData2();
						member.playerId = reader.dataIn.readInt();
						member.head = reader.dataIn.readShort();
						member.leg = reader.dataIn.readShort();
						member.body = reader.dataIn.readShort();
						member.name = reader.dataIn.readUTF();
						member.role = reader.dataIn.readByte();
						member.description = reader.dataIn.readUTF();
						reader.dataIn.readInt();
						reader.dataIn.readInt();
						member.points = reader.dataIn.readInt();
						member.joinedDate = TextUtil.formatDateTime(reader.dataIn.readInt());
						if (Player.localPlayer.clan != null && Player.localPlayer.clan.id == clanId) {
							MainCanvas.listPanel.ownMembers.addElement(member);
						} else {
							MainCanvas.listPanel.viewedMembers.addElement(member);
						}
					}
					// For the player's own clan the list is only stored and the view stays as it
					// is.
					if (Player.localPlayer.clan != null && Player.localPlayer.clan.id == clanId) {
						break;
					}

					if (MainCanvas.listPanel.subTab == 0) {
						MainCanvas.listPanel.showingMembers = true;
						MainCanvas.listPanel.showingClans = false;
						MainCanvas.listPanel.showingMessages = false;
						// The row count is the number of members plus two further rows; five
						// members give an itemCount of 7.
						MainCanvas.listPanel.itemCount = MainCanvas.listPanel.viewedMembers.size() + 2;

						MainCanvas.listPanel.showMembers();
					} else if (MainCanvas.listPanel.subTab == 1) {
						// On tab 1 the panel switches to its detail view instead of the member
						// list.
						MainCanvas.listPanel.inDetail = true;
						MainCanvas.listPanel.showDetail();
					}

					break;
				}
				case -103: {
					MessageBox2.hide();
					byte action = reader.dataIn.readByte();
					// Actions 1 and 3 bring a page of clan icons and open the picker; action 4
					// changes the clan's icon and slogan.
					if (action == 1 || action == 3) {
						MainCanvas.clearPopup();
						IconSet.entries.removeAllElements();
						ColorSelectScreen.currentPage = reader.dataIn.readByte();
						ColorSelectScreen.pageCount = reader.dataIn.readByte();
						int iconCount = reader.dataIn.readUnsignedByte();
						for (int i = 0; i < iconCount; i++) {
							IconSet icon = new IconSet();
							icon.iconId = reader.dataIn.readShort();
							icon.label = reader.dataIn.readUTF();
							// Negative icon ids replace the server label with a color name chosen
							// by position in this packet, so the first entry (i = 0) takes
							// colorNames[1].
							if (icon.iconId < 0) {
								icon.label = ColorSelectScreen.colorNames[i + 1];
							}

							icon.value = reader.dataIn.readInt();
							icon.count = reader.dataIn.readInt();
							// An id that is already known keeps its entry; only its label, value
							// and count are refreshed.
							if (!IconSet.contains(icon.iconId)) {
								IconSet.add(icon);
							} else {
								IconSet.find((byte) icon.iconId).label = icon.label;
								IconSet.find((byte) icon.iconId).value = icon.value;
								IconSet.find((byte) icon.iconId).count = icon.count;
							}
						}
						// An open dialog is reused; a ColorSelectScreen is created only when none
						// is open.
						if (MainCanvas.listPanel.activeDialog == null) {
							MainCanvas.listPanel.activeDialog = new ColorSelectScreen();
						}
						MainCanvas.listPanel.activeDialog.open(false);
						// The icon picker is opened only for a player who belongs to a clan.
						if (Player.localPlayer.clan != null) {
							MainCanvas.listPanel.openIconPicker();
						}
					}
					// Expects the local player to have a clan; otherwise the assignment throws and
					// the outer catch ends the packet.
					if (action == 4) {
						Player.localPlayer.clan.iconId = reader.dataIn.readShort();
						Player.localPlayer.clan.slogan = reader.dataIn.readUTF();
					}

					break;
				}
				case -102:
					break;
				case -100:
					break;
				case -99: {
					MainCanvas.clearPopup();
					// A new ClothingMenu is built on each packet, so no earlier state of that menu
					// carries over.
					MainCanvas.clothingMenu = new ClothingMenu();
					MainCanvas.clothingMenu.onShow();
					break;
				}
				case -92: {
					// The loading popup stays up while the land pixels are replaced and is cleared
					// at the end of the case.
					MainCanvas.showPopup(Strings.loadingText());

					byte action = reader.dataIn.readByte();
					// Action 1 only empties the spare list; action 0 brings new pixel arrays for
					// lands.
					if (action == 1) {
						MapManager.spareList.removeAllElements();
					}
					if (action == 0) {
						byte mapCount = reader.dataIn.readByte();
						for (int i = 0; i < mapCount; i++) {
							short mapIndex = reader.dataIn.readShort();
							int pixelCount = reader.dataIn.readInt();
							// Each pixel is a 4-byte int, so a count larger than the bytes left
							// divided by 4 cannot be real; with 40 bytes left, up to 10 pixels are
							// accepted and 11 throws EOFException before any array is allocated.
							if (pixelCount < 0 || pixelCount > reader.dataIn.available() / 4) {
								throw new EOFException();
							}
							((Hole) MapManager.lands.elementAt(mapIndex)).pixels = new int[pixelCount];
							for (int j = 0; j < pixelCount; j++) {
								((Hole) MapManager.lands.elementAt(mapIndex)).pixels[j] = reader.dataIn.readInt();
							}
							((Hole) MapManager.lands.elementAt(mapIndex)).dirty = true;

						}
						// the lands are drawn from their images: rebuild them from the new pixels
						MapManager.updateLands();
					}

					// Reached only when every read succeeded; a failure goes to the outer catch
					// before this point.
					MainCanvas.clearPopup();
					break;
				}

				case -90:
					break;
				case -71: {
					boolean registered = reader.dataIn.readBoolean();

					// On failure the server's text is shown; on success the saved "userAo" user is
					// cleared and the session logs out.
					if (!registered) {
						MainCanvas.showMessage(reader.dataIn.readUTF());
						break;
					} else {
						RecordStorage.saveString("userAo", "");
						MainCanvas.clearPopup();

						Session.getInstance().logout();

					}
					break;
				}
				case -70: {
					MainCanvas.clearPopup();
					String text = reader.dataIn.readUTF();
					// The text stays in the status log for 100000, the duration passed to
					// StatusLog.show.
					StatusLog.show(text, 100000);
					int kind = reader.dataIn.readByte();
					// Kind 0 offers only a back button; kind 1 adds a button carrying a server
					// string as its payload. Both use StatusLog.current as the listener with
					// commands 1000 and 1001, so this class's handleEvent does not receive these
					// presses.
					if (kind == 0) {
						FriendList list = new FriendList("menu");
						list.addElement(new MenuButton(Strings.backLabel(), StatusLog.current,
								1001, null));
						MainCanvas.scrollMenu.open(list);
					}
					if (kind == 1) {
						String data = reader.dataIn.readUTF();
						String label = reader.dataIn.readUTF();
						FriendList list = new FriendList("menu");
						list.addElement(new MenuButton(label, StatusLog.current, 1000, data));
						list.addElement(new MenuButton(Strings.backLabel(), StatusLog.current,
								1001, null));
						MainCanvas.scrollMenu.open(list);
					}
					break;
				}
				case -67:
					// The battle ends back in the lobby, and the list panel and any message box
					// are closed.
					MainCanvas.gameConfig.exitToLobby();
					MainCanvas.listPanel.close();
					MessageBox2.hide();
					break;
				case -66: {
					// Applies a combine result to Player.combineItems; each item that is used
					// loses count, and an emptied slot becomes null.
					int phase = reader.dataIn.readByte();
					if (phase == 1) {
						int throwCount = 0;
						// Items of type 12 are counted as they are met: the first one loses 5 and
						// any later one loses 1. For example, slots of [type 3 count 2, type 12
						// count 7, type 12 count 1] become [count 1, count 2, null].
						for (int itemIndex = 0; itemIndex < Player.combineItems.length; itemIndex++) {
							InventoryItem it = Player.combineItems[itemIndex];
							if (it != null) {
								if (it.template.type != 12) {
									it.count--;
									if (it.count <= 0) {
										Player.combineItems[itemIndex] = null;
									}
								} else if (++throwCount == 1) {
									// the first item of type 12 loses five at once
									it.count -= 5;
									if (it.count <= 0) {
										Player.combineItems[itemIndex] = null;
									}
								} else {
									it.count--;
									if (it.count <= 0) {
										Player.combineItems[itemIndex] = null;
									}
								}
							}
						}
						break;
					}
					// In the other phase, if any item of type 15 is present, items of type 12 keep
					// their count; every other item loses one and is cleared when it reaches
					// exactly 0.
					boolean hasSpecialItem = false;
					for (int itemIndex = 0; itemIndex < Player.combineItems.length; itemIndex++) {
						InventoryItem it = Player.combineItems[itemIndex];
						if (it != null && it.template.type == 15) {
							hasSpecialItem = true;
							break;
						}
					}

					for (int itemIndex = 0; itemIndex < Player.combineItems.length; itemIndex++) {
						InventoryItem it = Player.combineItems[itemIndex];
						if (it != null) {
							if (it.template.type != 12) {
								it.count--;
								if (it.count == 0) {
									Player.combineItems[itemIndex] = null;
								}
							} else if (!hasSpecialItem) {
								it.count--;
								if (it.count == 0) {
									Player.combineItems[itemIndex] = null;
								}
							}
						}
					}
					break;
				}
				case -64: {
					byte index = reader.dataIn.readByte();

					short x = reader.dataIn.readShort();
					short y = reader.dataIn.readShort();
					// The target position is recorded and positionSet marked, which later tells
					// packet 21 not to redraw this player again.
					PlayerManager.players[index].nextX = x;
					PlayerManager.players[index].nextY = y;
					PlayerManager.players[index].positionSet = true;
					// A player who is already at the target position needs neither a move nor a
					// redraw.
					if (PlayerManager.players[index].posX == x
							&& PlayerManager.players[index].posY == y) {
						break;
					}
					PlayerManager.setNextPosition(index, x, y);

					Screen.invalidate();

					break;
				}
				case -63: {
					// A leading byte is read and dropped.
					reader.dataIn.readByte();
					Player boss = new Player();
					boss.index = reader.dataIn.readByte();

					boss.id = reader.dataIn.readInt();
					boss.name = reader.dataIn.readUTF();

					boss.head = reader.dataIn.readShort();
					boss.leg = reader.dataIn.readShort();
					boss.body = reader.dataIn.readShort();
					boss.hat = reader.dataIn.readShort();
					boss.belt = reader.dataIn.readShort();
					boss.weapon = reader.dataIn.readShort();

					boss.posX = reader.dataIn.readShort();
					boss.posY = reader.dataIn.readShort();
					boss.hp = reader.dataIn.readShort();
					// The boss type picks the entry: 0 adds a rocket and lifts the boss, 3 stands
					// it up, and 4 makes it fall.
					byte bossType = reader.dataIn.readByte();

					boss.spawn(boss.posX, boss.posY, true, boss.maxHp, boss.hp, 1000);

					// A negative id marks the spawned player as a monster.
					if (boss.id < 0) {
						boss.isMonster = true;
					}

					PlayerManager.players[boss.index] = boss;
					if (bossType == 0) { // add rocket
						// The rocket vehicle sits 30 pixels left of the boss and 150 pixels above
						// it, with zero speed.
						Vehicle rocket = new Vehicle((byte) 0, boss.posY);
						rocket.speed = 0;
						rocket.posX = boss.posX - 30;
						rocket.posY = boss.posY - 150;
						// A GameConfig is created when none exists so that its vehicle list is
						// available.
						if (MainCanvas.gameConfig == null) {
							MainCanvas.gameConfig = new GameConfig();
						}
						MainCanvas.gameConfig.vehicles.addElement(rocket);

						boss.baseY = boss.posY;
						boss.grounded = true;

						// The boss moves to a point 108 pixels above its spawn point, keeping its
						// x position.
						boss.moveTo(boss.posX, boss.posY - 108);

						if (GameConfig.camera != null) {
							GameConfig.camera.focusAt(boss.posX, boss.posY);
							GameConfig.notifyChange();
						}
						// The screen's timer limit is set to 100 after a rocket entry.
						MainCanvas.timerLimit = 100;
					}
					if (bossType == 3) {
						boss.standUp();
					}
					if (bossType == 4) {
						boss.fall();
					}
					break;
				}
				case -62: {
					String textB = reader.dataIn.readUTF();

					// The two texts are split on newlines into the menu lists, and menuIndex is
					// reset to the first entry.
					MainCanvas.menuIndex = 0;
					MainCanvas.menuItemsB = MathUtils.splitString(textB, "\n", 0);
					MainCanvas.cardNumberB = reader.dataIn.readUTF();
					String textA = reader.dataIn.readUTF();
					MainCanvas.menuItemsA = MathUtils.splitString(textA, "\n", 0);
					MainCanvas.cardNumberA = reader.dataIn.readUTF();

					// The shop menu gets four entries: the two labels from Strings plus two fixed
					// literal entries.
					MainMenu.menuItems[MainMenu.shopMenuId] = new String[] {Strings.shopItemsLabel(), Strings.specialItemsLabel(), "Nạp vàng", "Nạp ngọc"};

					break;
				}
				case -60: {

					byte action = reader.dataIn.readByte();
					if (action == 0) {

						// Action 0 announces the version of the big image pack.
						GameConfig.bigVersionNew = reader.dataIn.readByte();
						// The new version is recorded as installed only when the bundled resource
						// /Big0.png loads; with that file present, the comparison below finds the
						// versions equal and the images load from storage.
						if (MainCanvas.loadImageFromBase("/Big0.png") != null) {
							RecordStorage.saveByte("vcBig", GameConfig.bigVersionNew);

						}
						MainCanvas.serverSelect.loadingName = reader.dataIn.readUTF();
						GameConfig.bigVersion = RecordStorage.loadByte("vcBig");
						// A different stored version at a scale other than 1 resets the server
						// screen and leaves select mode off; otherwise the big images are loaded
						// and server selection is enabled.
						if (GameConfig.bigVersionNew != GameConfig.bigVersion && ScaledGraphics.scale != 1) {
							ServerSelectScreen.selectMode = false;

							MainCanvas.serverSelect.resetState();

						} else {
							ImageCache.loadBigImages();
							ServerSelectScreen.selectMode = true;

							if (MainCanvas.currentScreen != Session.getInstance()) {
								MainCanvas.serverSelect.onShow();
							}
						}

					}

					if (action == 1) {
						// Action 1 brings the version and the number of records the download will
						// contain.
						GameConfig.bigVersion = reader.dataIn.readByte();
						ServerSelectScreen.downloadTotal = reader.dataIn.readShort();
					}

					if (action == 2) {
						// Records that arrive while no download is running are ignored without
						// being read.
						if (!(ServerSelectScreen.downloading)) {
							break;
						}
						String recordName = reader.dataIn.readUTF();

						int length = reader.dataIn.readInt();
						// A length that is negative or larger than the bytes left throws
						// EOFException before the buffer is allocated.
						if (length < 0 || length > reader.dataIn.available()) {
							throw new EOFException();
						}

						byte[] data = new byte[length];
						reader.dataIn.read(data, 0, length);
						RecordStorage.saveRecord(recordName, data);
						ServerSelectScreen.downloadedCount++;
						// Progress is a whole percentage: 3 of 12 records give 25. A total of 0
						// would divide by zero, and the outer catch would end the packet.
						ServerSelectScreen.loadProgress = ServerSelectScreen.downloadedCount * 100 / ServerSelectScreen.downloadTotal;
						// After the last record the version is saved, so the next start can skip
						// the download, and the server screen is shown.
						if (ServerSelectScreen.downloadedCount == ServerSelectScreen.downloadTotal) {
							RecordStorage.saveByte("vcBig", GameConfig.bigVersion);
							ServerSelectScreen.loaded = true;
							ImageCache.loadBigImages();
							ServerSelectScreen.selectMode = true;
							Background.loadBackground(0);
							MainCanvas.serverSelect.onShow();
						}

					}
					break;
				}
				case -59: {
					// These two strings are only stored on the player for later display.
					MyMidlet.player.infoTitle = reader.dataIn.readUTF();
					MyMidlet.player.infoBody = reader.dataIn.readUTF();

					break;
				}

				case -58: {
					// The user name sent by the server is saved under "userAo" and used at once
					// for a login with an empty password and a fixed client version string.
					Session.getInstance().loggedIn = true;

					String user = reader.dataIn.readUTF();
					RecordStorage.saveString("userAo", user);

					PacketSender.getInstance().sendLogin(user, "", "3.3.7", (byte) 1);
					MainCanvas.showPopup(Strings.loadingText());
					break;
				}
				case -57: {
					byte topCount = reader.dataIn.readByte();

					// One array per ranking; the ranking names become the labels of page 18, each
					// with an empty second line.
					Player.topPlayers = new Player[topCount][];

					MainCanvas.listPanel.pageLabels[18] = new String[topCount][];
					for (int j = 0; j < topCount; j++) {
						MainCanvas.listPanel.pageLabels[18][j] = new String[2];
						MainCanvas.listPanel.pageLabels[18][j][0] = reader.dataIn.readUTF();
						MainCanvas.listPanel.pageLabels[18][j][1] = "";
					}

					// Rankings follow the labels in the same order, each with a byte count of
					// players.
					for (int index = 0; index < topCount; ++index) {
						byte topSize = reader.dataIn.readByte();
						Player.topPlayers[index] = new Player[topSize];
						int j = 0;
						while (j < topSize) {
							Player.topPlayers[index][j] = new Player();
							Player.topPlayers[index][j].rankId = reader.dataIn.readInt();
							Player.topPlayers[index][j].id = reader.dataIn.readInt();
							Player.topPlayers[index][j].name = reader.dataIn.readUTF();
							Player.topPlayers[index][j].head = reader.dataIn.readShort();
							Player.topPlayers[index][j].hat = reader.dataIn.readShort();
							Player.topPlayers[index][j].body = reader.dataIn.readShort();
							Player.topPlayers[index][j].leg = reader.dataIn.readShort();
							Player.topPlayers[index][j].belt = reader.dataIn.readShort();
							Player.topPlayers[index][j].weapon = reader.dataIn.readShort();
							Player.topPlayers[index][j].exp = reader.dataIn.readInt();
							// The level is derived from the experience just read, so updateLevel
							// has to come after that read.
							Player.topPlayers[index][j].updateLevel();
							Player.topPlayers[index][j].onlineStatus = reader.dataIn.readByte();
							Player.topPlayers[index][j].title = reader.dataIn.readUTF();
							Player.topPlayers[index][j].clan = new Hero();

							Player.topPlayers[index][j].clan.iconId = reader.dataIn.readShort();

							++j;
						}
					}

					MessageBox2.hide();
					MainCanvas.listPanel.showTop();
					MainCanvas.listPanel.show();
					break;
				}
				case -55:
					break;
				case -54:
					break;
				case -53: {
					short count = reader.dataIn.readShort();
					// The checksum array is resized to the short count and filled one byte per
					// entry.
					ImageCache.checksums = new byte[count];
					int i = 0;
					while (i < count) {
						ImageCache.checksums[i] = reader.dataIn.readByte();
						i++;
					}
					break;
				}
				case -52:
					break;
				case -51:

					// Forwarded to GameConfig with -1 as the first argument.
					GameConfig.addMessage(-1, reader.dataIn.readUTF());

					break;
				case -47: {

					String message = reader.dataIn.readUTF();

					// The message stays in the status log for the duration 100000 passed to
					// StatusLog.show.
					StatusLog.show(message, 100000);
					byte optionCount = reader.dataIn.readByte();

					FriendList list = new FriendList("menu");
					for (int i = 0; i < optionCount; i++) {
						// Each option carries an InventoryItem whose only field set is its index;
						// command 1004 sends that index back when the option is picked.
						InventoryItem item = new InventoryItem();
						item.index = i;

						list.addElement(new MenuButton(reader.dataIn.readUTF(), this, 1004, item));
					}

					MainCanvas.scrollMenu.open(list);
					// Any message box is closed and a card menu on the list panel is dismissed so
					// that the new menu is the one in front.
					if (MessageBox2.visible) {
						MessageBox2.hide();
					}

					if (MainCanvas.listPanel.hasCards) {
						MainCanvas.listPanel.closeMenu();
					}

					break;
				}
				case -46: {
					byte action = reader.dataIn.readByte();
					// Only action 0 is handled: the point total, then six step bytes and six value
					// shorts, in that order.
					if (action == 0) {
						MyMidlet.player.statPoints = reader.dataIn.readShort();
						int i = 0;
						while (i < 6) {
							MainCanvas.listPanel.statSteps[i] = reader.dataIn.readByte();
							++i;
						}
						i = 0;
						while (i < 6) {
							MainCanvas.listPanel.statValues[i] = reader.dataIn.readShort();
							++i;
						}
						MessageBox2.hide();

						MainCanvas.listPanel.showStats();
						// The panel is shown only if it is not already active, so an open panel is
						// not shown again.
						if (!MainCanvas.listPanel.active) {
							MainCanvas.listPanel.show();
						}
					}
					break;
				}
				case -45: {
					byte index = reader.dataIn.readByte();
					short gunId = reader.dataIn.readShort();
					// Player.bagIconIds has to exist (it is built by -42) and
					// GameConfig.changeIndex has to lie within it; the new icon id is written
					// there.
					PlayerManager.players[index].setGun(gunId);
					Player.bagIconIds[GameConfig.changeIndex] = reader.dataIn.readShort();
					break;
				}
				case -43: {
					MessageBox2.visible = false;

					int tab = reader.dataIn.readByte();
					// Tab 4 is stored in slot 0.
					if (tab == 4)
						tab = 0;
					// The page arrays and shopItems are sized by packet 103, so a tab index beyond
					// them throws and ends the packet.
					MainCanvas.listPanel.currentPages[tab] = reader.dataIn.readByte();
					MainCanvas.listPanel.pageCounts[tab] = reader.dataIn.readByte();
					int itemCount = reader.dataIn.readUnsignedByte();

					Player.shopItems[tab] = new InventoryItem[itemCount];
					int i = 0;
					while (i < itemCount) {
						short templateId = reader.dataIn.readShort();
						Player.shopItems[tab][i] = new InventoryItem();
						// An id of -1 leaves an empty item with no price and no further bytes for
						// that slot.
						if (templateId != -1) {
							Player.shopItems[tab][i] = new InventoryItem();
							Player.shopItems[tab][i].template = ItemTemplates.find(String.valueOf(templateId));

							Player.shopItems[tab][i].goldPrice = reader.dataIn.readInt();
							Player.shopItems[tab][i].coinPrice = reader.dataIn.readInt();

							Player.shopItems[tab][i].goldText = TextUtil.formatThousands(Player.shopItems[tab][i].goldPrice);
							Player.shopItems[tab][i].coinText = TextUtil.formatThousands(Player.shopItems[tab][i].coinPrice);

							byte optionCount = reader.dataIn.readByte();
							// A count of -1 means no option list follows; any other count, 0
							// included, allocates an array of that size.
							if (optionCount != -1) {
								Player.shopItems[tab][i].options = new WeaponItem[optionCount];
								int j = 0;
								while (j < Player.shopItems[tab][i].options.length) {
									byte type = reader.dataIn.readByte();
									// The value is read even for type -1 to keep the stream
									// aligned, and that option stays null.
									int value = reader.dataIn.readUnsignedShort();
									if (type == -1) {
										++j;
										continue;
									}
									Player.shopItems[tab][i].options[j] = new WeaponItem(type, value);
									++j;
								}
							}

						}
						++i;
					}
					MainCanvas.listPanel.showCategories();
					MainCanvas.listPanel.scrollOffset = 0;
					MainCanvas.listPanel.scrollY = 0;

					break;
				}
				case -42: {

					int action = reader.dataIn.readByte();
					// Only action 0 rebuilds the bag; the icon array is resized to match it.
					if (action == 0) {
						int bagSize = reader.dataIn.readUnsignedByte();
						Player.bag = new InventoryItem[bagSize];
						Player.bagIconIds = new int[bagSize];
						int i = 0;
						while (i < bagSize) {
							short templateId = reader.dataIn.readShort();
							// An id of -1 marks an empty slot: the item stays null, its icon stays
							// 0, and no further bytes follow for it.
							if (templateId != -1) {
								InventoryItem item = new InventoryItem();
								Player.bag[i] = item;
								item.template = ItemTemplates.find(String.valueOf(templateId));
								Player.bagIconIds[i] = item.template.iconId;
								item.count = reader.dataIn.readByte();
								item.quality = reader.dataIn.readByte();
								// Two string fields per item are read and dropped.
								reader.dataIn.readUTF();
								reader.dataIn.readUTF();
								item.gems = new FriendList("");
								item.socketCount = 0;
								item.hasLocation = false;

								byte optionCount = reader.dataIn.readByte();
								if (optionCount != 0) {
									item.options = new WeaponItem[optionCount];
									int j = 0;
									while (j < item.options.length) {
										byte type = reader.dataIn.readByte();
										int val = reader.dataIn.readUnsignedShort();

										if (type != -1) {
											item.options[j] = new WeaponItem(type, val);
										}

										// Type 16 is a socket: each one adds to socketCount, and a
										// non-zero value is the template id of the gem set in it,
										// whose icon id goes into gems. Type 17 carries the
										// upgrade level.
										if (type == 16) {
											item.socketCount++;
											if (val != 0) {
												ItemTemplate gem = ItemTemplates.find(String.valueOf(val));
												if (gem != null) {
													item.gems.addElement(String.valueOf(gem.iconId));
												}
											}
										}

										if (type == 17) {
											item.upgradeLevel = val;
										}
										++j;
									}
								}
								// The owner byte names the equipment slot in Player.cItems that
								// this bag item belongs to.
								item.owner = reader.dataIn.readByte();
							}
							++i;
						}

						// Equipped flags are rebuilt from scratch: all are cleared, then every
						// cItems slot named as owner by some bag item is marked, so a bag item
						// with owner 3 marks cItems[3]. Player.cItems has to exist already (it is
						// built by -35).
						for (int j = 0; j < Player.cItems.length; ++j) {
							if (Player.cItems[j] == null) {
								continue;
							}
							Player.cItems[j].equipped = false;
						}
						for (int k = 0; k < Player.bag.length; ++k) {
							if (Player.bag[k] == null) {
								continue;
							}
							for (int j = 0; j < Player.cItems.length; ++j) {
								if (Player.cItems[j] == null || Player.bag[k].owner != j) {
									continue;
								}
								Player.cItems[j].equipped = true;
							}

						}
						// The message box is hidden only on the main menu, or on the room screen
						// while the list panel is not on page 8.
						if (MainCanvas.currentScreen == MainMenu.getInstance() || (MainCanvas.currentScreen == MainCanvas.serverType && MainCanvas.listPanel.pageType != 8)) {
							MessageBox2.hide();
						}
					}
					break;
				}
				case -41: {
					short spriteId = reader.dataIn.readShort();
					byte[] imageData = null;
					try {
						imageData = MathUtils.readByteArray(reader);

						if (ImageCache.smallSprites != null) {
							// Bytes that cannot be decoded give a null image instead of an
							// exception; the check below turns that into the placeholder path.
							ImageCache.smallSprites[spriteId].image = decodeImage(imageData);
							// undecodable bytes take the placeholder below and are not kept
							if (ImageCache.smallSprites[spriteId].image == null) {
								throw new IllegalArgumentException();
							}
						}
					} catch (Exception ex) {
						imageData = null;
						if (ImageCache.smallSprites != null) {
							// A 1x1 pixel with alpha stands in for the sprite so drawing still
							// finds an image.
							ImageCache.smallSprites[spriteId].image = Image.createRGBImage(new int[] { -2013265920 }, 1, 1, true);
						}
					}
					// Only successfully decoded bytes are stored, and only at a scale above 1,
					// under the scale, "Small" and the sprite id: scale 2 and sprite 15 give
					// "2Small15".
					if (imageData != null) {
						if (ScaledGraphics.scale > 1) {
							RecordStorage.saveRecord(new StringBuffer().append("").append(
									ScaledGraphics.scale).append("Small").append(
									spriteId).toString(), imageData);
						}
					}

					break;

				}
				case -40:
				case 0: {
					short gunId = reader.dataIn.readShort();
					byte dual = reader.dataIn.readByte();

					// The image length is a signed short, so images longer than 32767 bytes do not
					// fit this field.
					short imageLength = reader.dataIn.readShort();
					byte[] imageData = new byte[imageLength];
					reader.dataIn.read(imageData, 0, imageLength);
					Image gunImg = Image.createImage(imageData, 0, imageLength);

					Gun newGun = new Gun(gunId, gunImg, dual);

					Gun.guns.addElement(newGun);
					// Packet 20 counts the gun images it requests; when two were requested, the
					// second arrival brings the counter to 0.
					Gun.pendingImages--;

					// Once every requested image has arrived, the server is told the client has
					// loaded, unless the battle screen is already current.
					if (Gun.pendingImages == 0 && MainCanvas.currentScreen != MainCanvas.gameConfig) {

						PacketSender.getInstance().sendLoaded();
						MessageBox2.open();

					}

					break;
				}
				case -38: {

					// The version and the map table are saved first and then read back from
					// storage, so this path parses the same bytes that -30 loads on a later start.
					RecordStorage.saveByte("vcMap", reader.dataIn.readByte());
					RecordStorage.saveRecord("dataMap", PacketBuffer.readByteArray(reader.dataIn));
					DataInputStream mapStream = new DataInputStream(new ByteArrayInputStream(RecordStorage
							.loadRecord("dataMap")));
					MapManager.loadMapFiles(mapStream);

					// Marks the map table as available; -30 sets the same flag when the table
					// loads from storage.
					GameConfig.mapReady = true;

					break;
				}

				case -36: {

					int action = reader.dataIn.readByte();
					// Only action 0 rebuilds the box; its layout matches the bag except that no
					// owner byte follows each item.
					if (action == 0) {
						int boxCount = reader.dataIn.readUnsignedByte();
						Player.boxItems = new InventoryItem[boxCount];
						int i = 0;
						while (i < boxCount) {
							short templateId = reader.dataIn.readShort();
							// An id of -1 leaves the slot null with no further bytes.
							if (templateId != -1) {
								InventoryItem item = new InventoryItem();
								Player.boxItems[i] = item;
								item.template = ItemTemplates.find(String.valueOf(templateId));
								item.count = reader.dataIn.readByte();
								item.quality = reader.dataIn.readByte();
								reader.dataIn.readUTF();
								reader.dataIn.readUTF();
								item.gems = new FriendList("");
								item.socketCount = 0;
								item.hasLocation = false;
								byte optionCount = reader.dataIn.readByte();
								if (optionCount != 0) {
									item.options = new WeaponItem[optionCount];
									int j = 0;
									while (j < Player.boxItems[i].options.length) {
										byte type = reader.dataIn.readByte();
										int val = reader.dataIn.readUnsignedShort();
										if (type != -1) {
											item.options[j] = new WeaponItem(type, val);
										}
										if (type == 16) {
											item.socketCount++;
											if (val != 0) {
												ItemTemplate gem = ItemTemplates.find(String.valueOf(val));
												if (gem != null) {
													item.gems.addElement(String.valueOf(gem.iconId));
												}
											}
										}

										if (type == 17) {
											item.upgradeLevel = val;
										}
										++j;
									}
								}

							}
							++i;

						}

						MessageBox2.hide();
					}

					break;
				}
				case -35: {

					int action = reader.dataIn.readByte();
					// Action 0 rebuilds the equipment slots; action 2 changes one slot's count.
					if (action == 0) {
						int itemCount = reader.dataIn.readUnsignedByte();

						// The array always has 20 slots whatever the count says; a count above 20
						// throws once the index passes the end.
						Player.cItems = new InventoryItem[20];
						int i = 0;
						while (i < itemCount) {
							short templateId = reader.dataIn.readShort();
							if (templateId != -1) {
								InventoryItem item = new InventoryItem();

								Player.cItems[i] = item;
								item.template = ItemTemplates.find(String.valueOf(templateId));

								item.count = reader.dataIn.readByte();
								item.quality = reader.dataIn.readByte();
								reader.dataIn.readUTF();
								reader.dataIn.readUTF();
								item.gems = new FriendList("");

								item.socketCount = 0;
								item.hasLocation = false;

								byte optionCount = reader.dataIn.readByte();
								if (optionCount != 0) {
									item.options = new WeaponItem[optionCount];
									int j = 0;
									while (j < Player.cItems[i].options.length) {
										byte type = reader.dataIn.readByte();
										int val = reader.dataIn.readUnsignedShort();
										if (type != -1) {

											item.options[j] = new WeaponItem(type, val);
										}

										// Type 15 encodes a grid position in a 24-wide grid: a
										// value of 50 gives row 2, column 2.
										if (type == 15) {
											item.hasLocation = true;
											item.row = (val / 24);
											item.col = (val % 24);

										}

										if (type == 16) {
											item.socketCount++;
											if (val != 0) {
												ItemTemplate gem = ItemTemplates.find(String.valueOf(val));
												if (gem != null) {
													item.gems.addElement(String.valueOf(gem.iconId));
												}
											}
										}

										if (type == 17) {
											item.upgradeLevel = val;

										}
										++j;
									}
								}
							}
							++i;

						}

						// Equipped flags are rebuilt as in the bag packet; this needs Player.bag
						// to exist (built by -42).
						for (int k = 0; k < Player.cItems.length; ++k) {
							if (Player.cItems[k] == null) {
								continue;
							}
							Player.cItems[k].equipped = false;
						}
						for (int k = 0; k < Player.bag.length; ++k) {
							if (Player.bag[k] == null) {
								continue;
							}
							for (int slot = 0; slot < Player.cItems.length; ++slot) {
								if (Player.cItems[slot] == null || Player.bag[k].owner != slot) {
									continue;
								}
								Player.cItems[slot].equipped = true;
							}
						}

						MessageBox2.hide();
					}
					if (action == 2) {
						byte slot = reader.dataIn.readByte();
						byte quantity = reader.dataIn.readByte();
						// Sets the slot's count directly; a count of 0 empties the slot. The slot
						// has to hold an item, otherwise the assignment throws.
						Player.cItems[slot].count = quantity;
						if (Player.cItems[slot].count == 0) {
							Player.cItems[slot] = null;
						}

						MessageBox2.hide();
					}

					break;
				}
				case -34: {
					int action = reader.dataIn.readByte();

					// The local player is created on demand so the appearance fields below have an
					// owner.
					if (Player.localPlayer == null) {
						Player.localPlayer = new Player();
					}

					// Action 0 rebuilds the body items and copies their skins into the local
					// player's appearance.
					if (action == 0) {
						int bodyCount = reader.dataIn.readUnsignedByte();
						Player.bodyItems = new InventoryItem[bodyCount];
						int i = 0;
						while (i < bodyCount) {
							short templateId = reader.dataIn.readShort();
							if (templateId != -1) {
								InventoryItem item = new InventoryItem();
								Player.bodyItems[i] = item;
								item.template = ItemTemplates.find(String.valueOf(templateId));
								item.count = reader.dataIn.readByte();
								item.quality = reader.dataIn.readByte();
								reader.dataIn.readUTF();
								reader.dataIn.readUTF();
								item.gems = new FriendList("");
								item.socketCount = 0;
								item.hasLocation = false;
								byte optionCount = reader.dataIn.readByte();
								if (optionCount != 0) {
									item.options = new WeaponItem[optionCount];
									int j = 0;
									while (j < Player.bodyItems[i].options.length) {
										byte type = reader.dataIn.readByte();
										int val = reader.dataIn.readUnsignedShort();
										if (type != -1) {
											item.options[j] = new WeaponItem(type, val);
										}
										if (type == 16) {
											item.socketCount++;
											if (val != 0) {
												ItemTemplate gem = ItemTemplates.find(String.valueOf(val));
												if (gem != null) {
													item.gems.addElement(String.valueOf(gem.iconId));
												}
											}
										}

										if (type == 17) {
											item.upgradeLevel = val;
										}
										++j;
									}
								}

								// Slots 0 to 5 set the head, leg, body, hat, belt and weapon skins
								// from each template's skinId.
								if (i == 0) {
									Player.localPlayer.head = Player.bodyItems[0].template.skinId;
								}
								if (i == 1) {
									Player.localPlayer.leg = Player.bodyItems[1].template.skinId;
								}
								if (i == 2) {
									Player.localPlayer.body = Player.bodyItems[2].template.skinId;
								}

								if (i == 3) {
									Player.localPlayer.hat = Player.bodyItems[3].template.skinId;
								}
								if (i == 4) {
									Player.localPlayer.belt = Player.bodyItems[4].template.skinId;
								}

								if (i == 5) {
									Player.localPlayer.weapon = Player.bodyItems[5].template.skinId;
								}
							} else {

								// An empty slot (id -1) sets the matching appearance field to -1.
								if (i == 0) {
									Player.localPlayer.head = -1;
								}
								if (i == 1) {
									Player.localPlayer.leg = -1;
								}
								if (i == 2) {
									Player.localPlayer.body = -1;
								}
								if (i == 3) {
									Player.localPlayer.hat = -1;
								}
								if (i == 4) {
									Player.localPlayer.belt = -1;
								}
								if (i == 5) {
									Player.localPlayer.weapon = -1;
								}

							}
							++i;
						}

						MessageBox2.hide();
					}

					break;
				}
				case -32: {
					// The stream is parsed first, then rewound with reset, and the whole table
					// from its version byte onwards is saved as "dataItem", the bytes that -30
					// later passes to loadItems.
					loadItems(reader.dataIn);
					reader.dataIn.reset();
					byte[] data = new byte[reader.dataIn.available()];
					reader.dataIn.readFully(data);

					RecordStorage.saveRecord("dataItem", data);
					GameConfig.itemsReady = true;

					break;
				}
				case -31: {

					// The version is saved under "vcData" and the three tables that follow are
					// each saved and loaded.
					RecordStorage.saveByte("vcData", reader.dataIn.readByte());
					byte[] imageData = PacketBuffer.readByteArray(reader.dataIn);
					byte[] partData = PacketBuffer.readByteArray(reader.dataIn);
					byte[] levelData = PacketBuffer.readByteArray(reader.dataIn);
					RecordStorage.saveRecord("dataImage", imageData);
					RecordStorage.saveRecord("dataPart", partData);
					RecordStorage.saveRecord("dataLevel", levelData);
					ImageCache.loadRects(imageData);
					MainCanvas.loadParts(partData);
					MainCanvas.loadLevelTable(levelData);
					GameConfig.playersReady = true;

					break;
				}
				case -30: {
					// The stored versions are read before the server's, since the packets that
					// answer the requests below overwrite them.
					GameConfig.dataVersion = RecordStorage.loadByte("vcData");
					GameConfig.itemVersion = RecordStorage.loadByte("vcItem");
					GameConfig.mapVersion = RecordStorage.loadByte("vcMap");
					GameConfig.dataVersionNew = reader.dataIn.readByte();
					GameConfig.itemVersionNew = reader.dataIn.readByte();
					GameConfig.mapVersionNew = reader.dataIn.readByte();

					// Each of the map, data and item tables is either requested again when the
					// versions differ or loaded from storage when they match; the ready flag is
					// set here only for tables loaded locally, and the answering packets (-38,
					// -31, -32) set it for the rest. For example, a stored map version of 3 and a
					// server version of 4 lead to requestMapTable.
					if (GameConfig.mapVersionNew != GameConfig.mapVersion) {
						PacketSender.getInstance().requestMapTable();
					} else {

						DataInputStream mapStream = new DataInputStream(new ByteArrayInputStream(RecordStorage
								.loadRecord("dataMap")));
						MapManager.loadMapFiles(mapStream);
						GameConfig.mapReady = true;
					}
					if (GameConfig.dataVersionNew != GameConfig.dataVersion) {
						PacketSender.getInstance().requestDataTables();
					} else {

						// With matching versions these loaders are called with null instead of
						// fresh bytes.
						MainCanvas.loadParts(null);
						ImageCache.loadRects(null);
						MainCanvas.loadLevelTable(null);
						GameConfig.playersReady = true;
					}
					// When the item table is requested, the break skips the local load below.
					if (GameConfig.itemVersionNew != GameConfig.itemVersion) {
						PacketSender.getInstance().requestItemTable();
						break;
					}
					DataInputStream itemStream = new DataInputStream(new ByteArrayInputStream(RecordStorage
							.loadRecord("dataItem")));
					loadItems(itemStream);
					GameConfig.itemsReady = true;
					break;
				}
				case -28: {
					FriendList list = new FriendList("rommList2");
					byte kind = reader.dataIn.readByte();
					// Kind 1 asks for a room password: the input dialog sends it with command 1006
					// or cancels with 1007, and the return leaves the method without building a
					// list.
					if (kind == 1) { // password
						MainCanvas.inputDialog.open("Nhập mật khẩu của phòng",
								new MenuButton("", this, 1006, null), new MenuButton("", this, 1007,
								null), Panel.TEXT);
						MainCanvas.inputDialog.show();

						if (MainCanvas.hasPointerEvents) {
							if (ScaledGraphics.scale > 1) {
								MainCanvas.inputDialog.field.focus();
							}
						}

						return;
					}

					// The group index starts at -1, so the first group header raises it to 0.
					byte group = -1;
					StatBlock searchEntry = new StatBlock();
					searchEntry.label = "Tìm khu vực";
					list.addElement(searchEntry);
					while (reader.dataIn.available() > 0) {
						StatBlock entry = new StatBlock();
						entry.room = reader.dataIn.readByte();
						// A room byte of -1 marks a group header with a label; it is followed in
						// the list by a create entry for that group, whose board number is -1.
						if (entry.room == -1) {
							entry.label = reader.dataIn.readUTF();
							list.addElement(entry);
							group += 1;
							StatBlock createEntry = new StatBlock();
							createEntry.label = "Tạo khu vực";
							createEntry.group = group;
							createEntry.boardNumber = -1;
							list.addElement(createEntry);

							continue;
						}
						entry.boardNumber = reader.dataIn.readByte();
						entry.mapId = reader.dataIn.readByte();
						// The description joins two bytes as "a/b", for example "2/4".
						entry.description = new StringBuffer().append(reader.dataIn.readByte()).append("/")
								.append(reader.dataIn.readByte()).toString();
						entry.bet = reader.dataIn.readInt();

						// Map id 100 takes a fixed label; any other id has to be found by
						// findMapFileById, or the lookup's result is null and the outer catch ends
						// the packet.
						String mapName = entry.mapId == 100 ? "Ngẫu nhiên" : MapManager
								.findMapFileById(entry.mapId).mapName;
						// The label reads P, the room, a dash, the board number and, on screens
						// wider than 200 pixels, the map name in parentheses: room 3, board 5 on a
						// 240-pixel screen gives "P3-5 (name)".
						entry.label = new StringBuffer().append("P").append(entry.room)
								.append("-").append(entry.boardNumber).append(" ")
								.append((MainCanvas.screenWidth > 200 ? new StringBuffer().append(
										"(").append(mapName).append(")").toString()
										: ""))
								.toString();
						entry.group = group;

						list.addElement(entry);
					}
					MainCanvas.listPanel.entryList = list;

					MainCanvas.listPanel.showRooms();
					MainCanvas.listPanel.show();
					// Leaving for the room list releases the battle images and clears GameConfig's
					// handlers when a battle screen exists.
					if (MainCanvas.gameConfig != null) {
						MainCanvas.gameConfig.releaseImages();
						GameConfig.clearHandlers();
					}
					MessageBox2.hide();
					break;
				}
				case -26: {

					String agent = reader.dataIn.readUTF();
					byte provider = reader.dataIn.readByte();
					// The provider is kept in MyMidlet for onConnectOk and also stored with
					// MathUtils.putInt together with the agent string.
					MyMidlet.provider = provider;
					MathUtils.putInt("provider", provider);
					MathUtils.putString("agent", agent);

					break;
				}
				case -25: {
					int requestId = reader.dataIn.readInt();
					String text = reader.dataIn.readUTF();
					// The request id travels as text in the button payload; command 1003 parses it
					// back to an int.
					String requestIdText = String.valueOf(requestId);
					MainCanvas.showDialog(text, new MenuButton(Strings.confirmLabel(), this, 1003, requestIdText),
							new MenuButton(Strings.cancel(), this, 1001, null));
					break;
				}
				case -24: {
					reader.dataIn.readByte();

					int cup = reader.dataIn.readInt();

					break;
				}
				case -23: {

					MainCanvas.clearPopup();

					FriendList missions = new FriendList("mission");
					// Missions are read until the packet has no bytes left; the trailing boolean
					// of each is read and dropped.
					while (reader.dataIn.available() > 0) {
						ItemData mission = new ItemData();
						mission.id = reader.dataIn.readByte();
						mission.level = reader.dataIn.readByte();
						mission.name = reader.dataIn.readUTF();
						mission.reward = reader.dataIn.readUTF();
						mission.count = reader.dataIn.readInt();
						mission.progress = reader.dataIn.readInt();
						reader.dataIn.readBoolean();

						missions.addElement(mission);
					}
					MainCanvas.listPanel.openMissions(missions);
					MainCanvas.listPanel.show();

					break;
				}
				case -22:
					break;
				case -19: {

					byte count = reader.dataIn.readByte();
					int i = 0;
					while (i < count) {
						byte base = reader.dataIn.readByte();

						String text = reader.dataIn.readUTF();

						byte offset = reader.dataIn.readByte();

						// The text goes to room slot base + offset + 1, so base 2 with offset 3
						// writes slot 6.
						MainCanvas.listPanel.setRoomText((base + offset + 1), text);
						++i;
					}
					break;
				}
				case -18:
					break;
				case -17: {
					break;
				}
				case -14: {

					int type = reader.dataIn.readByte();
					// Type -1 replaces main menu list 2 with lowercased entries.
					if (type == -1) {
						int count = reader.dataIn.readByte();
						MainMenu.menuItems[2] = new String[count];
						int i = 0;
						while (i < count) {
							MainMenu.menuItems[2][i] = reader.dataIn.readUTF()
									.toLowerCase();

							++i;
						}

						break;
					}
					reader.dataIn.readByte();
					reader.dataIn.readUTF();
					FriendList list = new FriendList("thanh tich");
					while (reader.dataIn.available() > 0) {
						CharacterData character = new CharacterData();
						character.playerId = reader.dataIn.readInt();
						character.name = reader.dataIn.readUTF();
						character.kind = reader.dataIn.readByte();
						reader.dataIn.readShort();
						reader.dataIn.readUnsignedByte();
						reader.dataIn.readByte();
						reader.dataIn.readUnsignedByte();
						int j = 0;
						while (j < 5) {
							// The character's kind selects the first index of inventory, and five
							// shorts fill that row.
							character.inventory[character.kind][j] = reader.dataIn.readShort();
							++j;
						}
						reader.dataIn.readUTF();

						list.addElement(character);
					}

					handler.showFriendScreen();

					break;
				}
				case -12: {
					MainCanvas.clearPopup();
					byte count = reader.dataIn.readByte();

					FriendList lands = new FriendList("clItems");
					int i = 0;
					while (i < count) {
						LandData land = new LandData();
						// Each offer is read in this order: kind, label, two prices, hours and
						// required level.
						land.kind = reader.dataIn.readByte();

						land.label = reader.dataIn.readUTF();
						land.moneyPrice = reader.dataIn.readInt();
						land.goldPrice = reader.dataIn.readInt();
						land.hours = reader.dataIn.readByte();
						land.requiredLevel = reader.dataIn.readByte();
						lands.addElement(land);
						++i;
					}
					MainCanvas.listPanel.openTeams(lands);
					MainCanvas.listPanel.show();
					break;
				}
				case -10: {
					int i = 0;
					// Exactly eight slot flags are read, one byte each.
					while (i < 8) {
						GameConfig.slotFlags[i] = reader.dataIn.readByte();

						++i;
					}

					break;
				}
				case -7:
					break;
				case -6: { // change map while in the game screen
					// Breaks while the battle screen is current, so the map below is loaded only
					// from other screens.
					if (!(MainCanvas.currentScreen != MainCanvas.gameConfig)) {
						break;
					}

					byte mapId = reader.dataIn.readByte();
					MainCanvas.showPopup(Strings.loadingText());
					// The current lands are dropped before the new map is loaded.
					MapManager.lands.removeAllElements();

					if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
						MainCanvas.currentScreen = MainCanvas.serverType;
					}
					GameConfig.map.loadMap(mapId);

					System.gc();

					break;
				}

				case -3:
					break;
				case -2:

					break;

				case 2:
					// The connection is closed and the session state reset.
					SessionClient.getInstance().disconnect();
					SessionClient.getInstance().clearSession();
					Session.reset();

					break;
				case 3: {
					// The list page request is sent before the login data is read.
					PacketSender.getInstance().sendListPage((byte) -1, -1);

					MyMidlet.player = new Player();
					Player me = MyMidlet.player;
					me.id = reader.dataIn.readInt();
					me.name = reader.dataIn.readUTF();

					// Player.localPlayer has to exist already (-34 creates it); it takes the same
					// name and id.
					Player.localPlayer.name = me.name;
					Player.localPlayer.id = me.id;
					me.money = reader.dataIn.readInt();
					me.gold = reader.dataIn.readInt();
					me.exp = reader.dataIn.readInt();
					me.updateLevel();
					// The next five fields are read and dropped.
					reader.dataIn.readInt();
					reader.dataIn.readShort();
					reader.dataIn.readInt();

					reader.dataIn.readInt();
					reader.dataIn.readInt();

					me.moneyText = TextUtil.formatThousands(me.money);
					me.goldText = TextUtil.formatThousands(me.gold);

					MainMenu.setupMenus(0);
					// The seat array is recreated empty with PlayerManager.maxPlayers slots.
					PlayerManager.players = new Player[PlayerManager.maxPlayers];

					// A byte of 0 marks the first login.
					MyMidlet.firstLogin = (reader.dataIn.readByte() == 0);
					// a player who has not won the training match yet plays it again (GameConfig.tutorialMode)
					MyMidlet.trainingCompleted = !MyMidlet.firstLogin;

					Player.usedCount = reader.dataIn.readByte();

					Player.maxCount = reader.dataIn.readByte();

					handler.onLoginSuccess();
					break;
				}
				case 4: {
					reader.dataIn.readByte();
					String text = reader.dataIn.readUTF();
					handler.onServerMessage(text);
					break;
				}
				case 5: {
					ShopItem chat = new ShopItem();
					chat.id = reader.dataIn.readInt();
					chat.text = reader.dataIn.readUTF();

					chat.title = reader.dataIn.readUTF();
					handler.onChatMessage(chat);
					break;
				}
				case 6:
					break;
				case 7:
					break;
				case 8: {
					// The seat is overwritten by a new Player even when it was already occupied.
					byte joinIndex = reader.dataIn.readByte();
					PlayerManager.players[joinIndex] = new Player();
					PlayerManager.players[joinIndex].id = reader.dataIn.readInt();
					PlayerManager.players[joinIndex].name = reader.dataIn.readUTF();
					// the seat's ready mark is its new occupant's: not ready until his 16 says so
					ServerType.setReady(PlayerManager.players[joinIndex].id, false);
					reader.dataIn.readShort();

					PlayerManager.players[joinIndex].exp = reader.dataIn.readInt();
					PlayerManager.players[joinIndex].updateLevel();

					PlayerManager.players[joinIndex].head = reader.dataIn.readShort();
					PlayerManager.players[joinIndex].leg = reader.dataIn.readShort();
					PlayerManager.players[joinIndex].body = reader.dataIn.readShort();
					PlayerManager.players[joinIndex].hat = reader.dataIn.readShort();
					PlayerManager.players[joinIndex].belt = reader.dataIn.readShort();
					PlayerManager.players[joinIndex].weapon = reader.dataIn.readShort();

					// A joining player whose id is the local player's sets GameConfig.localIndex
					// to the seat.
					if (PlayerManager.players[joinIndex].id == MyMidlet.player.id) {
						GameConfig.localIndex = joinIndex;
					}

					MainCanvas.serverType.setMoney(reader.dataIn.readInt());

					MainCanvas.serverType.cupTurn = reader.dataIn.readByte();

					MainCanvas.serverType.cupRound = reader.dataIn.readByte();

					int clanId = reader.dataIn.readInt();

					// A clan id of -1 means no icon short follows for this player.
					if (clanId != -1) {
						PlayerManager.players[joinIndex].clan = new Hero();
						PlayerManager.players[joinIndex].clan.iconId = reader.dataIn.readShort();

					}

					break;
				}
				case 9: {
					int senderId = reader.dataIn.readInt();
					String text = reader.dataIn.readUTF();
					// Chat arriving while the main menu is current is read but not shown.
					if (MainCanvas.currentScreen != MainMenu.getInstance()) {
						handler.onChat(text, senderId);
						break;
					}

					break;
				}
				case 10: {
					String alert;
					// An empty alert string is not passed on to the listener.
					if (!(alert = reader.dataIn.readUTF()).equals("")) {
						handler.onAlert(alert);
					}

					if (MessageBox2.visible) {
						MessageBox2.hide();
					}

					break;
				}
				case 11: {
					// A short is read and dropped.
					reader.dataIn.readShort();
					int kickedId = reader.dataIn.readInt();

					String reason = reader.dataIn.readUTF();
					handler.onPlayerLeft(kickedId, reason);

					break;
				}
				case 12:
					break;
				case 14: {

					int leaveId = reader.dataIn.readInt();
					int money = reader.dataIn.readInt();

					// The leaver is dropped from the room list and the room's money value is
					// updated.
					ServerType.removeId(leaveId);

					MainCanvas.serverType.setMoney(money);

					// When the local player leaves, every seat is cleared.
					if (leaveId == MyMidlet.player.id) {
						int i = 0;
						while (i < PlayerManager.players.length) {
							PlayerManager.players[i] = null;

							i++;
						}
					} else {
						if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
							int index = 0;

							while (index < PlayerManager.players.length) {
								Player player = PlayerManager.players[index];
								if (player != null && leaveId == player.id) {
									// During a battle, mode 7 empties the leaver's seat; other
									// modes keep the player with state 5 and send the camera back
									// to the current player.
									if (ServerType.mode != 7) {
										PlayerManager.players[index].state = 5;
										break;
									}
									PlayerManager.players[index] = null;
									break;
								}
								++index;
							}

						}
						if (ServerType.mode != 7 && MainCanvas.currentScreen == GameConfig.instance) {
							GameConfig.camera.followPlayer(PlayerManager.currentIndex);
						}
					}

					Screen.refreshAll();

					break;

				}
				case 16: {

					int id = reader.dataIn.readInt();
					boolean ready = reader.dataIn.readBoolean();
					handler.onReady(id, ready);

					break;
				}
				case 17:

					break;
				case 19: {
					reader.dataIn.readShort();
					int bet = reader.dataIn.readInt();
					MainCanvas.serverType.setMoney(bet);

					break;
				}
				case 20: {
					// The counter starts from 0 so only the guns requested by this packet are
					// awaited.
					Gun.pendingImages = 0;

					byte mapId = reader.dataIn.readByte();

					byte serverCurrentActivePlayerCount = reader.dataIn.readByte();
					short[] posX = new short[8];
					short[] posY = new short[8];
					short[] health = new short[8];
					short[] nextHealth = new short[8];
					short[] maxHP = new short[8];
					int i = 0;
					while (i < 8) {
						posX[i] = reader.dataIn.readShort();
						// A posX of -1 marks an empty seat with no further fields; otherwise y,
						// health, a next-health value in mode 5 only (elsewhere it copies health)
						// and max HP follow, so a filled seat takes four or five shorts after
						// posX.
						if (posX[i] != -1) {
							posY[i] = reader.dataIn.readShort();
							health[i] = reader.dataIn.readShort();

							if (ServerType.mode == 5) {
								nextHealth[i] = reader.dataIn.readShort();
							} else {
								nextHealth[i] = health[i];
							}

							maxHP[i] = reader.dataIn.readShort();
						} else {
							posY[i] = -1;
						}

						++i;
					}
					byte lent = reader.dataIn.readByte();

					byte gunCount = reader.dataIn.readByte();
					for (i = 0; i < gunCount; i++) {
						short gunId = reader.dataIn.readShort();
						// images of unknown guns are requested from the server
						if (!Gun.hasGun(gunId)) {
							PacketSender.getInstance().requestBullet(gunId);
							Gun.pendingImages++;

						}
					}

					// A GameConfig is created when none exists before the battle is started.
					if (MainCanvas.gameConfig == null) {
						MainCanvas.gameConfig = new GameConfig();
					}
					MainCanvas.gameConfig.start(serverCurrentActivePlayerCount, posX, posY, health, nextHealth, maxHP, lent);
					// the battle screen opens; the first turn (24) closes what is still shown over it
					MainCanvas.gameConfig.show();
					MainCanvas.scrollMenu.active = false;
					BattleState.reset();
					isPending = true;

					break;
				}
				case 21: {
					byte index = reader.dataIn.readByte();

					short x = reader.dataIn.readShort();
					short y = reader.dataIn.readShort();

					// The target is recorded first; a player already at that position is left
					// without a move.
					PlayerManager.players[index].nextX = x;
					PlayerManager.players[index].nextY = y;

					if (PlayerManager.players[index].posX == x
							&& PlayerManager.players[index].posY == y) {

						break;
					}
					PlayerManager.setNextPosition(index, x, y);

					// The screen is redrawn only for remote players whose position was not set by
					// -64.
					if (index == GameConfig.localIndex || PlayerManager.players[index].positionSet) {
						break;
					}
					Screen.invalidate();

					break;
				}
				case 22:
				case 84: {
					// Type 0 paths are compressed and type 1 paths are absolute shorts; the gun
					// type decides which extra fields follow the header.
					byte type = reader.dataIn.readByte();

					byte critValue = reader.dataIn.readByte();

					byte id = reader.dataIn.readByte();

					byte gunType = reader.dataIn.readByte();

					short angle = reader.dataIn.readShort();
					short startX = reader.dataIn.readShort();
					short startY = reader.dataIn.readShort();

					byte quake = 0;

					// Guns 17 and 19 add a quake byte; 14 and 40 add an angle and one dropped
					// byte; 44, 45 and 47 add an angle only.
					if (gunType == 17 || gunType == 19) {
						quake = reader.dataIn.readByte();

					}

					if (gunType == 14 || gunType == 40) {
						BattleState.angle = reader.dataIn.readByte();
						reader.dataIn.readByte();

					}

					if (gunType == 44 || gunType == 45 || gunType == 47) {
						BattleState.angle = reader.dataIn.readByte();
					}

					byte index1 = reader.dataIn.readByte();

					byte bulletCount = reader.dataIn.readByte();
					BattleState.bulletCount = bulletCount;
					short[][] listX = new short[bulletCount][];
					short[][] listY = new short[bulletCount][];
					short[][] listHitX = new short[bulletCount][];
					short[][] listHitY = new short[bulletCount][];
					int bullet = 0;
					while (bullet < bulletCount) {
						short pointCount = reader.dataIn.readShort();
						short[] deltaX = new short[pointCount];
						short[] deltaY = new short[pointCount];
						short[] pathX = new short[pointCount];
						short[] pathY = new short[pointCount];
						if (type == 0) {
							// first point is absolute, later points are byte offsets
							int step = 0;
							while (step < pointCount) {
								// Points after the first add a signed byte to the previous point:
								// a start of (100, 50) with offsets (3, -2) and (4, -1) gives
								// (103, 48) and then (107, 47).
								if (step == 0) {
									deltaX[step] = reader.dataIn.readShort();
									deltaY[step] = reader.dataIn.readShort();
									pathX[step] = deltaX[step];
									pathY[step] = deltaY[step];
									++step;
									continue;
								}

								// For gun 49 the last point is an absolute pair followed by two
								// bytes of shot offset, which are halved on half scale (for
								// example 20 becomes 10).
								if (step == pointCount - 1
										&& gunType == 49) {
									try {
										pathX[step] = reader.dataIn.readShort();
										pathY[step] = reader.dataIn.readShort();

										if (gunType == 49) {

											BaseScreen.shotX = reader.dataIn.readByte();
											BaseScreen.shotY = reader.dataIn.readByte();

											if (DisplayInfo.isHalfScale()) {
												BaseScreen.shotX /= 2;
												BaseScreen.shotY /= 2;
											}
										}
									} catch (Exception ex) {
										// A read failure here ends only this bullet's path loop;
										// the packet carries on with the next fields.
										break;
									}
									break;
								}
								deltaX[step] = reader.dataIn.readByte();
								deltaY[step] = reader.dataIn.readByte();
								pathX[step] = (short) (pathX[step - 1] + deltaX[step]);
								pathY[step] = (short) (pathY[step - 1] + deltaY[step]);

								if (gunType == 17) {
								}

								++step;
							}
						}
						if (type == 1) {
							int step = 0;
							while (step < pointCount) {
								pathX[step] = reader.dataIn.readShort();
								pathY[step] = reader.dataIn.readShort();
								++step;
							}
						}
						listX[bullet] = pathX;
						listY[bullet] = pathY;
						// Gun 48 adds, for each bullet, a byte count of hit points given as
						// absolute pairs.
						if (gunType == 48) {
							byte hitCount = reader.dataIn.readByte();
							short[] hitX = new short[hitCount];
							short[] hitY = new short[hitCount];
							int hit = 0;
							while (hit < hitCount) {
								hitX[hit] = reader.dataIn.readShort();
								hitY[hit] = reader.dataIn.readShort();
								++hit;
							}
							listHitX[bullet] = hitX;
							listHitY[bullet] = hitY;
						}
						++bullet;
					}
					byte superType = reader.dataIn.readByte();
					short superX = -1;
					short superY = -1;
					// Super types 1 and 2 add a coordinate pair; any other value leaves both at
					// -1.
					if (superType == 1 || superType == 2) {
						superX = reader.dataIn.readShort();
						superY = reader.dataIn.readShort();
					}
					// The shooter comes from the seat given by id and must be present, or the call
					// throws and the outer catch ends the packet.
					Player shooter = PlayerManager.players[id];

					shooter.fire(critValue, id, angle, startX, gunType, listX, listY, index1, quake, startY, listHitX, listHitY, superX, superY);
					if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
						Screen.invalidate();
					}

					break;
				}
				case 24: {
					byte turnIndex = reader.dataIn.readByte();
					short turnX = reader.dataIn.readShort();
					short turnY = reader.dataIn.readShort();
					// The fired flag is cleared before the next player's turn is set.
					Player.firedThisTurn = false;

					GameConfig.playerManager.setNextPlayer(turnIndex, turnX, turnY);

					// A byte count of rank entries follows, each an id byte and a score short.
					byte hintCount = reader.dataIn.readByte();
					GameConfig.rankIds = new int[hintCount];
					GameConfig.rankScores = new int[hintCount];

					for (int i = 0; i < hintCount; i++) {
						GameConfig.rankIds[i] = reader.dataIn.readByte();
						GameConfig.rankScores[i] = reader.dataIn.readShort();
					}

					GameConfig.timer.seconds = reader.dataIn.readByte();

					// The clock's y position is reset to 0 at each turn.
					GameConfig.clock.y = 0;

					if (isPending) {
						isPending = false;
						if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
							MainCanvas.clearPopup();
						}
					}

					if (GameConfig.tutorialMode) {
						Overlay.ready = true;
					}

					break;
				}
				case 25: {

					byte windX = reader.dataIn.readByte();
					byte windY = reader.dataIn.readByte();
					// The wind is given as an x byte and a y byte.
					GameConfig.setWind(windX, windY);

					break;
				}
				case 26: {
					byte index = reader.dataIn.readByte();
					byte itemId = reader.dataIn.readByte();
					short value = reader.dataIn.readShort();
					// Applied as an item use by that seat, with the value passed on unchanged.
					PlayerManager.players[index].useItem(itemId, true, 0, value);
					break;
				}
				case 27:

					break;
				case 29: {

					FriendList friends = new FriendList("friendList");
					byte count = reader.dataIn.readByte();
					int i = 0;
					while (i < count) {
						Player friend = new Player();
						friend.id = reader.dataIn.readInt();
						friend.name = reader.dataIn.readUTF();
						friend.head = reader.dataIn.readShort();
						friend.hat = reader.dataIn.readShort();
						friend.body = reader.dataIn.readShort();
						friend.leg = reader.dataIn.readShort();
						friend.belt = reader.dataIn.readShort();
						friend.weapon = reader.dataIn.readShort();
						friend.exp = reader.dataIn.readInt();
						friend.updateLevel();
						friend.onlineStatus = reader.dataIn.readByte();

						// Each friend gets a clan object just to hold the icon id.
						friend.clan = new Hero();
						friend.clan.iconId = reader.dataIn.readShort();
						friends.addElement(friend);
						++i;
					}
					handler.onFriendList(friends);
					MessageBox2.hide();
					break;
				}
				case 32: {
					reader.dataIn.readByte();
					break;
				}
				case 33: {
					byte value = reader.dataIn.readByte();
					// This variant passes a byte rather than a text to the listener.
					handler.onServerMessage(value);
					break;
				}

				case 34:

					break;
				case 36: {
					FriendList results = new FriendList("searchList");
					// Results are read until the packet has no bytes left.
					while (reader.dataIn.available() > 0) {
						CharacterData character = new CharacterData();
						character.playerId = reader.dataIn.readInt();
						character.name = reader.dataIn.readUTF();
						results.addElement(character);

					}

					handler.onSearchResult(results);

					break;
				}
				case 45: {
					String url = reader.dataIn.readUTF();
					handler.openUrl(url);
					break;
				}
				case 47: {
					reader.dataIn.readUTF();
					break;
				}

				case 48: {
					String url = reader.dataIn.readUTF();
					// The second string is read and dropped.
					reader.dataIn.readUTF();
					handler.onUpdateLink(url);
					break;
				}
				case 50: {
					byte team = reader.dataIn.readByte();
					short expGain = reader.dataIn.readShort();
					int moneyBonus = reader.dataIn.readInt();
					short rankGain = reader.dataIn.readShort();

					short[] extras = new short[0];
					byte extraCount = reader.dataIn.readByte();
					// A count of 0 or less leaves an empty array.
					if (extraCount > 0) {
						extras = new short[extraCount];
						int i = 0;
						while (i < extras.length) {
							extras[i] = reader.dataIn.readShort();
							++i;
						}
					}

					MainCanvas.gameConfig.onResult(team, expGain, moneyBonus, rankGain, extras);
					MainCanvas.serverType.showResult();
					// The result state is set to 5 after the result screen is shown.
					MainCanvas.serverType.resultState = 5;

					Screen.refreshAll();

					break;
				}
				case 51: {
					byte index = reader.dataIn.readByte();
					int nextHp = reader.dataIn.readUnsignedShort();
					byte pixel = reader.dataIn.readByte();
					// The HP fields are always read, but they are applied only on the battle
					// screen to an occupied seat.
					if (MainCanvas.currentScreen == MainCanvas.gameConfig && PlayerManager.players[index] != null) {
						PlayerManager.players[index].updateHp(nextHp, pixel);
					}
					break;
				}
				case 52: {
					int whoId = reader.dataIn.readInt();
					int bonus = reader.dataIn.readInt();
					int money = reader.dataIn.readInt();

					// Only the local player's money is replaced; the bonus animation plays for any
					// player while the battle screen is current.
					if (whoId == MyMidlet.player.id) {
						MyMidlet.player.money = money;
						MyMidlet.player.moneyText = TextUtil.formatThousands(money);
					}

					if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
						MainCanvas.gameConfig.showMoneyBonus(bonus, whoId);
					}

					break;
				}
				case 53: {
					byte index = reader.dataIn.readByte();

					// The arguments are evaluated left to right, so x is read before y.
					PlayerManager.teleportPlayer(index, reader.dataIn.readShort(), reader.dataIn.readShort());
					PlayerManager.players[index].actionState = -1;
					break;
				}

				case 59: {
					byte index = reader.dataIn.readByte();

					GameConfig.setActive(index);
					break;
				}
				case 63: {

					String text = reader.dataIn.readUTF();
					String data = reader.dataIn.readUTF();
					String target = reader.dataIn.readUTF();
					// The request keeps the text to send and the number to send it to; command
					// 1000 passes them to SmsSender once the player confirms.
					MailRequest request = new MailRequest();

					request.data = data;

					request.target = target;
					MainCanvas.showDialog(text, new MenuButton(Strings.confirmLabel(), this,
							1000, request), new MenuButton(Strings.cancel(),
							this, 1001, null));

					break;
				}
				case 64:

					break;
				case 71: {
					int playerId = reader.dataIn.readInt();
					byte status = reader.dataIn.readByte();
					handler.onPlayerState(playerId, status);
					break;
				}
				case 75: {
					// Ignored while the battle screen is current; otherwise map images and lands
					// are dropped before the new map loads.
					if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
						break;
					}
					byte mapId = reader.dataIn.readByte();
					ServerType.mapId = mapId;
					MapManager.mapImages.removeAllElements();
					MapManager.lands.removeAllElements();
					System.gc();
					GameConfig.map.loadMap(mapId);
					System.out.println("CLEAR MAP");
					break;
				}
				case 76: {
					reader.dataIn.readByte();
					// A leading byte is read and dropped; the room level read next becomes
					// ServerType.mode.
					byte boardId = reader.dataIn.readByte();
					String boardName = reader.dataIn.readUTF();
					byte roomLevel;
					ServerType.mode = roomLevel = reader.dataIn.readByte();
					// the board's map follows (75); when its lands are in, MapManager opens the room
					MyMidlet.loadingMap = true;
					ListPanel.logStatus(boardId, boardName);
					break;
				}
				case 78: {
					// A true flag brings a list of players to invite; a false one brings a single
					// invitation whose confirm button (1002) joins that board.
					if (reader.dataIn.readBoolean()) {
						byte count = reader.dataIn.readByte();
						FriendList found = new FriendList("find player");
						for (int i = 0; i < count; i++) {
							CharacterData character = new CharacterData();
							character.name = reader.dataIn.readUTF();
							character.playerId = reader.dataIn.readInt();
							character.kind = reader.dataIn.readByte();
							reader.dataIn.readInt();
							reader.dataIn.readUnsignedByte();
							reader.dataIn.readUnsignedByte();
							// The character's kind selects the first index of inventory, and five
							// shorts fill that row.
							for (int j = 0; j < 5; j++) {
								character.inventory[character.kind][j] = reader.dataIn.readShort();
							}
							found.addElement(character);
						}
						MainCanvas.clearPopup();
						MainCanvas.serverType.showInvites(found);
						break;
					}
					String text = reader.dataIn.readUTF();
					byte kind = reader.dataIn.readByte();
					byte index = reader.dataIn.readByte();
					String targetText = reader.dataIn.readUTF();
					CommandTarget target = new CommandTarget();
					target.kind = kind;
					target.index = index;
					target.text = targetText;
					MainCanvas.showDialog(text, new MenuButton(Strings.confirmLabel(), this, 1002, target),
							new MenuButton(Strings.cancel(), this, 1001, null));
					break;
				}
				case 80: {
					byte index = reader.dataIn.readByte();
					GameConfig.refreshSlot(index);
					break;
				}
				case 83:
					// Returns to the main menu and resets the battle handlers and the screens.
					MainMenu.getInstance().onShow();
					GameConfig.clearHandlers();
					Screen.resetAll();
					break;
				case 86: {
					String title = reader.dataIn.readUTF();
					String body = reader.dataIn.readUTF();
					byte kind = reader.dataIn.readByte();
					handler.onLinkDialog(title, body, kind);
					break;
				}
				case 87: {
					// Only MyMidlet.player's name changes here.
					String myName = reader.dataIn.readUTF();
					MyMidlet.player.name = myName;
					break;
				}
				case 89: {
					Player gift = new Player();
					// The gift is spawned as a monster at its seat; type 5 plays an appearing
					// animation and type 6 a falling one.
					gift.index = reader.dataIn.readByte();
					byte giftType = reader.dataIn.readByte();
					gift.head = reader.dataIn.readShort();
					gift.posX = reader.dataIn.readShort();
					gift.posY = reader.dataIn.readShort();
					// A byte of 0 turns the effect on.
					boolean showEffect = reader.dataIn.readByte() == 0;
					boolean notMine = MyMidlet.player.id != gift.id;
					gift.spawn(gift.posX, gift.posY, notMine, gift.maxHp, gift.hp, 1000);
					gift.isMonster = true;
					PlayerManager.players[gift.index] = gift;
					if (giftType == 5) {
						gift.giftAppear(showEffect);
					}
					if (giftType == 6) {
						gift.giftFall(showEffect);
					}
					break;
				}

				case 92: { // destroy tile
					short count = reader.dataIn.readShort();
					// The id list is replaced as a whole on each packet.
					MapManager.noCollideIds = new short[count];
					for (int i = 0; i < count; i++) {
						MapManager.noCollideIds[i] = reader.dataIn.readShort();

					}
					break;
				}

				case 93: {
					byte index = reader.dataIn.readByte();
					short flyX = reader.dataIn.readShort();
					short flyY = reader.dataIn.readShort();

					// After the move, the camera follows that player.
					PlayerManager.movePlayer(index, flyX, flyY);

					GameConfig.camera.followPlayer(index);

					if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
						Screen.invalidate();
					}

					break;
				}
				case 95: {

					byte index = reader.dataIn.readByte();
					byte gunId = reader.dataIn.readByte();

					PlayerManager.players[index].setGun(gunId);

					if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
						Screen.invalidate();
					}

					break;
				}
				case 96: { // kick

					// A leading byte is read and dropped; the seat given by the second byte is
					// stunned.
					reader.dataIn.readByte();
					byte index = reader.dataIn.readByte();
					PlayerManager.players[index].stunned = true;
					if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
						Screen.invalidate();
					}

					break;
				}
				case 97: {
					short expAdd = reader.dataIn.readShort();
					MyMidlet.player.exp = reader.dataIn.readInt();
					MyMidlet.player.updateLevel();

					reader.dataIn.readByte();
					// The gain is shown only on the battle screen, when it is non-zero and the
					// local seat holds a player.
					if (MainCanvas.currentScreen == MainCanvas.gameConfig && expAdd != 0
							&& PlayerManager.players[GameConfig.localIndex] != null) {
						PlayerManager.players[GameConfig.localIndex].showExp(expAdd);
					}
					break;
				}

				case 100: {

					byte index = reader.dataIn.readByte();

					// Resets that seat's animation and notifies GameConfig of the change.
					PlayerManager.players[index].resetAnim();

					GameConfig.notifyChange();

					break;
				}

				case 103: {

					MessageBox2.hide();

					// Two panels are used when the screen is wider than two rows; a narrow screen
					// gets one more tab, with a fixed label, at index tabCount, so three server
					// tabs give four labels.
					boolean twoPanels = false;
					if (MainCanvas.screenWidth > 2 * ListPanel.rowWidth) {
						twoPanels = true;
					}
					byte tab = reader.dataIn.readByte();
					int tabCount = reader.dataIn.readUnsignedByte();
					Player.shopItems = new InventoryItem[tabCount][];
					MainCanvas.listPanel.shopTabs = new String[tabCount + (twoPanels ? 0 : 1)][2];
					if (!twoPanels) {
						MainCanvas.listPanel.shopTabs[tabCount] = new String[] { "Hành", "Trang" };
					}

					// The page arrays are resized to the new tab count; packet -43 later writes
					// into them by tab index.
					MainCanvas.listPanel.pageCounts = new int[tabCount];
					MainCanvas.listPanel.currentPages = new int[tabCount];

					MainCanvas.listPanel.tabIds = new int[tabCount];

					int i = 0;
					while (i < tabCount) {
						MainCanvas.listPanel.tabIds[i] = reader.dataIn.readByte();

						String tabName = reader.dataIn.readUTF();

						byte maxPage = reader.dataIn.readByte();
						MainCanvas.listPanel.pageCounts[i] = maxPage;
						MainCanvas.listPanel.currentPages[i] = 0;

						String[] nameParts = MathUtils.splitString(tabName, "\n", 0);
						// A name with a newline gives both label lines; a single-line name gets an
						// empty second line.
						if (nameParts.length == 2) {
							MainCanvas.listPanel.shopTabs[i] = nameParts;
						}
						if (nameParts.length == 1) {
							MainCanvas.listPanel.shopTabs[i][0] = nameParts[0];
							MainCanvas.listPanel.shopTabs[i][1] = "";
						}

						int itemCount = reader.dataIn.readUnsignedByte();
						Player.shopItems[i] = new InventoryItem[itemCount];
						int j = 0;
						while (j < itemCount) {
							short templateId = reader.dataIn.readShort();

							// An id of -1 leaves the slot null, but the option count is still read
							// for it.
							if (templateId != -1) {

								Player.shopItems[i][j] = new InventoryItem();
								Player.shopItems[i][j].template = ItemTemplates.find(String.valueOf(templateId));

								Player.shopItems[i][j].goldPrice = reader.dataIn.readInt();
								Player.shopItems[i][j].coinPrice = reader.dataIn.readInt();

								Player.shopItems[i][j].goldText = TextUtil.formatThousands(Player.shopItems[i][j].goldPrice);
								Player.shopItems[i][j].coinText = TextUtil.formatThousands(Player.shopItems[i][j].coinPrice);

							}

							byte optionCount = reader.dataIn.readByte();
							if (optionCount != 0) {
								Player.shopItems[i][j].options = new WeaponItem[optionCount];
								int k = 0;
								while (k < Player.shopItems[i][j].options.length) {
									byte type = reader.dataIn.readByte();
									int val = reader.dataIn.readUnsignedShort();
									// The value is read even for type -1 so the next option stays
									// aligned; that option stays null.
									if (type == -1) {
										++k;
										continue;
									}

									Player.shopItems[i][j].options[k] = new WeaponItem(type, val);
									++k;
								}
							}

							++j;
						}
						++i;
					}

					if (twoPanels) {
						MainCanvas.secondPanel = new ListPanel();
						// The second panel gets a single empty label for page 7 before it is set
						// up.
						MainCanvas.secondPanel.pageLabels[7] = new String[][] { { "" } };

						MainCanvas.secondPanel.initSecondPanel();
						MainCanvas.secondPanel.show();

					}

					// Pages 0 and 1 share the same tab array.
					MainCanvas.listPanel.pageLabels[0] = MainCanvas.listPanel.pageLabels[1] = MainCanvas.listPanel.shopTabs;

					MainCanvas.listPanel.openShop(tab);
					MainCanvas.listPanel.show();

					break;
				}

				case 105: {

					int money = reader.dataIn.readInt();
					int gold = reader.dataIn.readInt();

					MyMidlet.player.money = money;
					MyMidlet.player.gold = gold;
					MyMidlet.player.moneyText = TextUtil.formatThousands(money);
					MyMidlet.player.goldText = TextUtil.formatThousands(gold);

					// The used and maximum counts are refreshed along with money and gold.
					Player.usedCount = reader.dataIn.readByte();
					Player.maxCount = reader.dataIn.readByte();
					break;
				}
				case 106: {
					// The byte order is the visible flag first, then the seat index.
					byte visible = reader.dataIn.readByte();
					byte index = reader.dataIn.readByte();
					GameConfig.setBlinded(index, visible);
					break;
				}

				case 107: {
					// The byte order is the visible flag first, then the seat index.
					byte visible = reader.dataIn.readByte();
					byte index = reader.dataIn.readByte();
					GameConfig.setHidden(index, visible);

					break;
				}
				case 108: {
					byte phase = reader.dataIn.readByte();
					GameConfig.noopSlot(phase);

					break;
				}

				case 109: {

					byte action = reader.dataIn.readByte();
					byte pillId = reader.dataIn.readByte();

					// Action 0 adds a bomb; 1 explodes or flashes it and focuses the camera on it;
					// 2 sets its progress; 3 removes it; 4 sets its damage.
					if (action == 0) { // add
						int pillX = reader.dataIn.readInt();
						int pillY = reader.dataIn.readInt();
						byte pillKind = reader.dataIn.readByte();

						FallingPill pill = new FallingPill(pillId, pillX, pillY, pillKind);
						GameConfig.addTimeBomb(pill);

					}
					if (action == 1) { // explode
						byte mode = reader.dataIn.readByte();
						if (mode == 0) {
							GameConfig.explodeTimeBomb(pillId);
						}

						if (mode == 1) {
							MainCanvas.gameConfig.startBombFlash(pillId);
						}
						// If no bomb has the id, the camera focuses on (0, 0).
						int focusX = 0;
						int focusY = 0;
						int i = 0;
						while (i < GameConfig.timeBombs.size()) {
							FallingPill pill = (FallingPill) GameConfig.timeBombs.elementAt(i);
							if (pill.id == pillId) {
								focusX = pill.x;
								focusY = pill.y;

								break;
							}
							++i;
						}
						GameConfig.camera.focusAt(focusX, focusY);

						Screen.invalidate();

					}

					if (action == 2) {
						byte percent = reader.dataIn.readByte();
						int i = 0;
						while (i < GameConfig.timeBombs.size()) {
							FallingPill pill = (FallingPill) GameConfig.timeBombs.elementAt(i);
							if (pill.id == pillId) {
								pill.progress = percent;
								break;
							}
							++i;
						}
					}
					if (action == 3) {
						int i = 0;
						while (i < GameConfig.timeBombs.size()) {
							FallingPill pill = (FallingPill) GameConfig.timeBombs.elementAt(i);
							if (pill.id == pillId) {
								GameConfig.timeBombs.removeElementAt(i);
								break;
							}
							++i;
						}
					}
					if (action == 4) { // damage
						int i = 0;
						while (i < GameConfig.timeBombs.size()) {
							FallingPill pill = (FallingPill) GameConfig.timeBombs.elementAt(i);
							if (pill.id == pillId) {
								// The damage byte is read only when a bomb with the id is found.
								pill.damage = reader.dataIn.readByte();

								break;
							}
							++i;
						}
					}

					break;
				}

				case 110:

					break;
				case 113: {
					byte index = reader.dataIn.readByte();
					// Sets the angry value of the player in that seat.
					byte angry = reader.dataIn.readByte();
					PlayerManager.players[index].setAngry(angry);

					break;
				}

				case 115:

					break;

				case 119:

					break;
				case 121: {
					// The first string is read and dropped; the second becomes Screen.notice.
					reader.dataIn.readUTF();
					Screen.notice = reader.dataIn.readUTF();
					break;
				}
				case 122: {
					short secs = reader.dataIn.readShort();
					Session.loginSeconds = secs;
					// Both login timestamps start from the same current time, next to the
					// countdown in seconds.
					Session.loginNow = Session.loginStart = System.currentTimeMillis();

					MainCanvas.clearPopup();
					break;
				}
				case 123: {
					ShopItem chat = new ShopItem();
					// The system text is followed by a space and the systemSuffix string.
					chat.text = new StringBuffer().append(reader.dataIn.readUTF()).append(" ")
							.append(Strings.systemSuffix()).toString();

					chat.title = reader.dataIn.readUTF();
					handler.onChatMessage(chat);
					break;
				}
				case 124: {
					byte index = reader.dataIn.readByte();
					byte targetIndex = reader.dataIn.readByte();

					// Sets the target from the target seat's x and the player's own x.
					PlayerManager.players[index].setTarget(PlayerManager.players[targetIndex].posX, PlayerManager.players[index].posX);

					if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
						Screen.invalidate();
					}

					break;
				}
				case 125: {
					reader.dataIn.readByte();
					break;
				}
				case 126: {
					// When icons are skipped the packet is left unread.
					if (ServerType.skipIcons) {
						break;
					}

					short id = reader.dataIn.readShort();

					short imageLength = reader.dataIn.readShort();
					byte[] imageByte = new byte[imageLength];
					reader.dataIn.read(imageByte, 0, imageLength);

					Image image = Image.createImage(imageByte, 0, imageLength);

					// The decoded image is handed to the map for that land id.
					GameConfig.map.onLandImageLoaded(id, image);

					break;
				}

				}
			} catch (Exception ex) {
				// Catches every failure from the cases above; fields already assigned keep their
				// values.
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Returns null instead of throwing, so -41 can fall back to its placeholder image and skip
	 * saving.
	 */
	private static Image decodeImage(byte[] data) {
		try {
			return Image.createImage(data, 0, data.length);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Replaces the shared listener for all later events.
	 */
	public static void setHandler(GameListener handler) {
		GameHandler.handler = handler;
	}

	/**
	 * Receives presses of the buttons this class created, with the button's payload as val. The
	 * payload type has to match the command: 1000 a MailRequest, 1002 a CommandTarget, 1003 a
	 * numeric String, 1004 an InventoryItem; any other type throws ClassCastException.
	 */
	public final void handleEvent(int cmd, Object val) {
		if (cmd == 1000) {
			MailRequest request = (MailRequest) val;
			SmsSender.send(request.data, new StringBuffer().append("sms://").append(
					request.target).toString(), new MenuButton("", MyMidlet.listener, 1000,
					null), new MenuButton("", MyMidlet.listener, 1001, null));
		}
		if (cmd == 1001) {
			MainCanvas.clearPopup();
		}
		if (cmd == 1002) {
			CommandTarget target = (CommandTarget) val;
			ListPanel.logStatus(target.index, target.text);

			// Joins the board with an empty password after logging the board's index and text.
			PacketSender.getInstance().sendJoinBoard(target.kind,
					target.index, "");
		}
		if (cmd == 1003) {
			int requestId = Integer.parseInt((String) val);

			// Answers the request with friend action 1 for the parsed id.
			PacketSender.getInstance().sendFriendAction((byte) 1, requestId);
		}
		if (cmd == 1004) {
			InventoryItem item = (InventoryItem) val;
			PacketSender.getInstance().sendServerMenuPick((byte) item.index);
			// The picked index is sent back to the server and the status log is closed.
			StatusLog.current = null;
		}

		if (cmd == 1005) {

			StatusLog.current = null;
		}

		if (cmd == 1006) {
			// The typed password is trimmed before it is sent, then a loading message replaces the
			// dialog.
			PacketSender.getInstance().sendRoomPassword(MainCanvas.inputDialog.field.text.trim());
			MainCanvas.clearPopup();
			MainCanvas.showMessage(Strings.loadingText());

		}
		if (cmd == 1007) {
			// Cancels the password prompt by closing the message box and the popup.
			MessageBox2.hide();

			MainCanvas.clearPopup();
		}
	}
}
