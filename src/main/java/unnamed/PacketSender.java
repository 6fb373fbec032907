/*
 * Encodes each client request as a command byte plus a body and queues it on the shared
 * SessionClient connection. Every sender builds a PacketBuffer with its command code, writes
 * fields in a fixed order through its dataOut DataOutputStream, and passes it to
 * connection.queueMessage, in most cases calling closeStreams afterwards. The receiver must read
 * the fields in the same order and widths, and several commands change their layout based on a
 * leading type or action byte. connect must run before any sender, because it sets the connection
 * field they all use. Some senders also open MessageBox2 after queueing, or skip sending once
 * GameConfig.finished is set.
 */
package unnamed;

import coreLG.MyMidlet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketSender {

	/**
	 * Assigned by connect from SessionClient.getInstance(). Every sender calls queueMessage on it,
	 * so it must be set before the first send.
	 */
	public SessionClient connection;
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	public static PacketSender instance;

	public static PacketSender getInstance() {
		if (instance == null) { instance = new PacketSender(); }
		return instance;
	}

	// Debug output is discarded.
	private static void log(String message) { }

	/**
	 * Layout: int memberId, then one byte role. An exception while writing is printed and the message is
	 * not queued, but the buffer's streams are still closed in the finally block.
	 */
	public final void sendClanRole(int memberId, byte role) {
		log("REMOTE CLAN id = " + memberId + " role= " + role);
		PacketBuffer packet = null;
		try {
			packet = new PacketBuffer((byte) -110);
			DataOutputStream dos = packet.dataOut;
			dos.writeInt(memberId);
			dos.writeByte(role);
			connection.queueMessage(packet);
		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }
	}


	/**
	 * Command -105 with a single int clan id. If a write throws, the trace is printed and
	 * queueMessage is skipped.
	 */
	public final void requestClanMembers(int clanId) {
		log("MEMBER CLAN " + clanId);
		PacketBuffer packet = null;
		try {
			packet = new PacketBuffer((byte) -105);
			DataOutputStream dos = packet.dataOut;

			dos.writeInt(clanId);
			connection.queueMessage(packet);
		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }

	}


	public final void requestIcon(int iconId) {
		PacketBuffer packet = null;
		try {
			log("REQUEST ICON " + iconId);
			packet = new PacketBuffer((byte) -41);
			DataOutputStream dos = packet.dataOut;

			// writeShort keeps only the low 16 bits of the int, so an id of 70000 goes out as 4464
			// (70000 - 65536).
			dos.writeShort(iconId);
			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }
	}

	/**
	 * Always writes exactly seven shorts, one per slot, with -1 for an empty slot. A full set
	 * gives a 14-byte body. gemSlots must have at least seven entries.
	 */
	public final void sendCombineGems(InventoryItem[] gemSlots) {
		int i;
		PacketBuffer packet = new PacketBuffer((byte) -66);
		try {

			for (i = 0; i < 7; i++) {
				if (gemSlots[i] != null) {
					packet.dataOut.writeShort(gemSlots[i].template.id);
				} else {
					packet.dataOut.writeShort(-1);
				}
			}

			connection.queueMessage(packet);
			// Sits inside the try, so if a write throws an IOException, neither queueMessage nor
			// closeStreams runs.
			packet.closeStreams();

		} catch (IOException ioex) {}

	}

	/**
	 * The body is three writeUTF strings (each with a 2-byte length prefix) followed by byte b. A
	 * string whose encoded form exceeds 65535 bytes makes writeUTF throw, and the packet is then
	 * not queued.
	 */
	public final void sendLogin(String userName, String password, String version, byte b) {
		log("login user= " + userName);
		PacketBuffer packet = new PacketBuffer((byte) 1);
		try {


			DataOutputStream dos = packet.dataOut;
			dos.writeUTF(userName);
			dos.writeUTF(password);
			dos.writeUTF(version);
			dos.writeByte(b);

			connection.queueMessage(packet);
			packet.closeStreams();


		} catch (IOException ioex) {}

	}
	public final void sendGuestLogin(String deviceId) {
		log("Login 2 user= " + deviceId);
		PacketBuffer packet = null;
		try {
			packet = new PacketBuffer((byte) -58);
			DataOutputStream dos = packet.dataOut;
			dos.writeUTF(deviceId);
			// A fixed byte 1 always follows the device id string.
			dos.writeByte(1);
			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }
	}
	/**
	 * Type 0 carries only the type byte, so the -1 size and the null area code are never written.
	 */
	public final void requestWaitingRooms() { 
		this.sendRoomRequest((byte) 0, (byte) -1, null); 
	}
	/**
	 * The layout depends on type. Type 1 adds one size byte, type 2 adds an area code string, and any
	 * other type sends the type byte alone. The message is queued even if a write fails, and
	 * MessageBox2.open runs after queueing.
	 */
	public final void sendRoomRequest(byte type, byte size, String areaCode) {
		PacketBuffer msg = new PacketBuffer((byte) -28);
		try {
			msg.dataOut.writeByte(type);
			if (type == 1) {
				msg.dataOut.writeByte(size);
			}
			if (type == 2) {
				msg.dataOut.writeUTF(areaCode);
			}
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		MessageBox2.open();
		msg.closeStreams();
	}
	public final void sendTop(byte b) {
		// The packet carries only the command byte. b is used only in the log call.
		PacketBuffer msg = new PacketBuffer((byte) -57);
		connection.queueMessage(msg);
		msg.closeStreams();
		log("SendM TOP: " + b);
	}
	public final void sendJoinBoard(byte room, byte number, String password) {
		// Two bytes (room, then number) come before the password string.
		PacketBuffer msg = new PacketBuffer((byte) 8);
		try {
			msg.dataOut.writeByte(room);
			msg.dataOut.writeByte(number);
			msg.dataOut.writeUTF(password);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}
	public final void sendTextRequest(String content) {
		PacketBuffer msg = new PacketBuffer((byte) 54);
		try {
			msg.dataOut.writeUTF(content);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}
	/**
	 * The message is queued before the screen refresh.
	 */
	public final void sendLeaveBoard() {
		PacketBuffer msg = new PacketBuffer((byte) 15);
		connection.queueMessage(msg);
		msg.closeStreams();
		// Runs only after the leave command has been queued and its streams closed.
		Screen.refresh();
	}
	public final void sendReady(boolean ready) {
		PacketBuffer msg = new PacketBuffer((byte) 16);
		try {
			// writeBoolean puts one byte on the wire, 1 for true and 0 for false.
			msg.dataOut.writeBoolean(ready);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}
	public final void sendSetMoney(int value) {
		log("set money " + value);
		PacketBuffer msg = new PacketBuffer((byte) 19);
		try {
			// writeInt writes four bytes, high byte first. For example, 1000 is sent as 00 00 03
			// E8.
			msg.dataOut.writeInt(value);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendRename(String value) {
		PacketBuffer msg = new PacketBuffer((byte) 18);
		try {
			msg.dataOut.writeUTF(value);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendBoardChat(String text) {
		PacketBuffer msg = new PacketBuffer((byte) 9);
		try {
			msg.dataOut.writeUTF(text);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendKick(int playerID) {
		// The player id is sent as a full 4-byte int.
		PacketBuffer msg = new PacketBuffer((byte) 11);
		try {
			msg.dataOut.writeInt(playerID);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
		log("SendM Kick: ID" + playerID);
	}


	public final void sendCodeByte(byte type) {
		// Command 28 with a single byte argument.
		PacketBuffer msg = new PacketBuffer((byte) 28);
		try {
			msg.dataOut.writeByte(type);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendRegister(String userName, String password, String captcha) {
		log("Request Register " + captcha);
		try {
			// Both name fields come before the two captcha fields, so the receiver reads four
			// strings in this order.
			PacketBuffer packet = new PacketBuffer((byte) -71);
			packet.dataOut.writeUTF(userName);
			packet.dataOut.writeUTF(password);
			packet.dataOut.writeUTF(captcha != null ? captcha : "");
			// The captcha field appears twice, each time as an empty string when it is null.
			if (captcha != null && !captcha.equals("")) packet.dataOut.writeUTF(captcha);
			else packet.dataOut.writeUTF("");
			connection.queueMessage(packet);
			packet.closeStreams();

		} catch (IOException e) {e.printStackTrace();}

	}
	/**
	 * playerId is written only for type 1 or 2. Other types send the type byte alone.
	 */
	public final void sendFriendsRequest(byte type, int playerId) {
		PacketBuffer msg = new PacketBuffer((byte) 29);
		try {
			msg.dataOut.writeByte(type);
			if (type == 1 || type == 2) {
				// Because the catch takes any Exception, a failed write here still lets the
				// message be queued with whatever was written.
				msg.dataOut.writeInt(playerId);
			}
		} catch (Exception ex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}
	public final void sendAddFriend(int playerId) {
		PacketBuffer msg = new PacketBuffer((byte) 32);
		try {
			msg.dataOut.writeInt(playerId);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}
	public final void sendChat(int targetId, String text) {
		PacketBuffer msg = new PacketBuffer((byte) 5);
		try {
			// The 4-byte target id comes before the text, unlike sendBoardChat, which sends the
			// text alone.
			msg.dataOut.writeInt(targetId);
			msg.dataOut.writeUTF(text);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendSignal() {
		// Command -102 with no body.
		PacketBuffer msg = new PacketBuffer((byte) -102);
		connection.queueMessage(msg);
		msg.closeStreams();
	}
	public final void sendProvider(byte provider) {	
		log("gui provider= " + provider);
		PacketBuffer msg = new PacketBuffer((byte) 58);
		try {
			// Sends the provider as a single byte.
			msg.dataOut.writeByte(provider);
		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);


	}
	public final void sendTopUp(String cardID, String captcha, byte typeCard) {
		PacketBuffer msg = new PacketBuffer((byte) -62);
		try {
			// Two strings come first and the card type byte comes last. If a write throws, the
			// trace is printed and the partial message is still queued.
			msg.dataOut.writeUTF(cardID);		
			msg.dataOut.writeUTF(captcha);
			msg.dataOut.writeByte(typeCard);
			System.out.println(typeCard == 0 ? "Nap vang" : "Nap ngoc");
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		connection.queueMessage(msg);
		msg.closeStreams();

	}
	
	public final void sendNotify() {
		// Command 83 with no body.
		PacketBuffer paramMessage = new PacketBuffer((byte) 83);
		connection.queueMessage(paramMessage);
		paramMessage.closeStreams();
	
	}
	
	public final void sendStartMatch() {
		// Command 20 with no body.
		PacketBuffer paramMessage = new PacketBuffer((byte) 20);
		connection.queueMessage(paramMessage);
		paramMessage.closeStreams();
	
	}
	public final void sendSelectMap(byte mapId) {
		PacketBuffer msg = new PacketBuffer((byte) 75);
		log("gui map "+mapId);
		try {
			// The map id is a single byte; a write failure is printed and the message is still
			// queued.
			msg.dataOut.writeByte(mapId);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	
	}
	public final void sendArrayPoints(byte count, int[] listX, int[] listY ) {
		PacketBuffer msg = new PacketBuffer((byte) 79);
		try {
			// The count byte is followed by count pairs of ints, interleaved x then y. For count 2
			// the body is 1 + 2 * 8 = 17 bytes.
			msg.dataOut.writeByte(count);
			// listX and listY must each hold at least count entries. A shorter array throws inside
			// the loop, the broad catch swallows it, and the partial body is still queued.
			for(int i=0;i<count;i++){
				log("x= " + listX[i]);
				msg.dataOut.writeInt(listX[i]);  
				msg.dataOut.writeInt(listY[i]);  
			}		
		} catch (Exception ioex) { ioex.printStackTrace();
		}
		connection.queueMessage(msg);
		msg.closeStreams();

	}
	public final void sendMove(short x, short y) {
		PacketBuffer msg = new PacketBuffer((byte) 21);
		try {
			// x and y go out as two signed 16-bit shorts, x first.
			msg.dataOut.writeShort(x);
			msg.dataOut.writeShort(y);
			
		} catch (Exception ex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
		log("GUI MOVE: x=" + x + " y=" + y);

	}

	/**
	 * The force byte is present only when ItemUtil.needsForce(bullet) is true. The receiver must
	 * apply the same rule, because that byte shifts where nShoot sits.
	 */
	public final void sendFire(byte bullet, short x, short y, short angle, byte power, byte force, byte nShoot) {
		PacketBuffer msg = new PacketBuffer((byte) 22);
		try {
			msg.dataOut.writeByte(bullet);
			msg.dataOut.writeShort(x);
			msg.dataOut.writeShort(y);
			msg.dataOut.writeShort(angle);
			msg.dataOut.writeByte(power);
			if (ItemUtil.needsForce(bullet)) {
				msg.dataOut.writeByte(force);
			}

			// nShoot is always the last byte. It sits at body offset 8 when force is absent and at
			// offset 9 when force is present.
			msg.dataOut.writeByte(nShoot);
		} catch (Exception ex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();

		log("SendWait_Fire bull: " + bullet + " nShoot: " + nShoot + " force2= " + force + " X= " + x + " Y= " + y + " angle= " + angle);
	}
	public final void sendAnimationsDone() {
		// Once GameConfig.finished is set, this command is not queued.
		if (GameConfig.finished) {
			return;
		}
		PacketBuffer msg = new PacketBuffer((byte) 23);
		connection.queueMessage(msg);
		msg.closeStreams();
	}
	public final void sendPositionIfAllowed(short posX, short posY) {
		if (GameConfig.finished) {
			return;
		}
		// This is a second guard: even before the game is finished, no position is sent while
		// Player.positionSyncDisabled is true.
		if (Player.positionSyncDisabled) {
			return;
		}
		PacketBuffer msg = new PacketBuffer((byte) 53);
		try {
			msg.dataOut.writeShort(posX);
			msg.dataOut.writeShort(posY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void requestInviteList(boolean value1, int value2) {
		PacketBuffer msg = new PacketBuffer((byte) 78);
		try {
			// writeBoolean writes a 1 or 0 byte, followed by the 4-byte int.
			msg.dataOut.writeBoolean(value1);
			msg.dataOut.writeInt(value2);
		
		} catch (Exception e) {}
		connection.queueMessage(msg);
		msg.closeStreams();
	
	}
	public final void sendEndTurn() {
		// Same finished guard as sendAnimationsDone, so no end-of-turn command goes out after the
		// game ends.
		if (GameConfig.finished) {
			return;
		}
		PacketBuffer msg = new PacketBuffer((byte) 49);
		connection.queueMessage(msg);
		msg.closeStreams();
	}


	public final void sendUseItem(byte slot) {
		// Command 26 carrying only the slot byte. sendUseBagItem and sendUseBodyItem reuse command
		// 26 with an extra trailing byte.
		PacketBuffer msg = new PacketBuffer((byte) 26);
		try {
			msg.dataOut.writeByte(slot);
		} catch (Exception ex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();

		log("SendM UseITEM " + slot);
	}

	public final void sendCommand71() {
		// Command 71 with no body.
		PacketBuffer msg = new PacketBuffer((byte) 71);
		connection.queueMessage(msg);
		msg.closeStreams();

	}

	public final void requestServerMenu() {
		// Command -4 with no body.
		PacketBuffer msg = new PacketBuffer((byte) -4);
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendSelectIndex(int index) {
		PacketBuffer pk = new PacketBuffer((byte) 56);
		try {
			// writeByte keeps the low 8 bits of the int, so an index of 200 goes out as 0xC8,
			// which a signed byte reader sees as -56.
			pk.dataOut.writeByte(index);
		} catch (Exception e) {}
		connection.queueMessage(pk);
	}

	public final void sendIntRequest(int value) {
		PacketBuffer pk = new PacketBuffer((byte) 34);
		try {
			// Command 34 with one 4-byte int.
			pk.dataOut.writeInt(value);
		} catch (Exception e) {}
		connection.queueMessage(pk);
	}

	public final void sendChangePassword(String oldPassword, String newPassword) {
		PacketBuffer pk = new PacketBuffer((byte) 81);
		try {
			// The old password string comes before the new one.
			pk.dataOut.writeUTF(oldPassword);
			pk.dataOut.writeUTF(newPassword);
		} catch (Exception e) {}
		connection.queueMessage(pk);
	}

	public final void sendBuyItem(byte currency, short id, byte quantity) {
		log("Buy Item id" + id);
		PacketBuffer pk = new PacketBuffer((byte) 72);
		try {
			// The layout is currency byte, 2-byte item id, then quantity byte. MessageBox2.open
			// runs after queueing, even if a write failed.
			pk.dataOut.writeByte(currency);
			pk.dataOut.writeShort(id);
			pk.dataOut.writeByte(quantity);
		} catch (Exception e) {}
		connection.queueMessage(pk);
		MessageBox2.open();
	}

	public final void sendByteString(byte number, String value) {
		// A null value is replaced with an empty string so that writeUTF always receives a string.
		if (value == null) {
			value = "";
		}
		PacketBuffer pk = new PacketBuffer((byte) 85);
		try {
			pk.dataOut.writeByte(number);
			pk.dataOut.writeUTF(value);
		} catch (Exception e) { e.printStackTrace(); }
		connection.queueMessage(pk);
	}

	public final void sendStringRequest(String value) {
		// Same null replacement as sendByteString before the single string is written.
		if (value == null) {
			value = "";
		}
		PacketBuffer pk = new PacketBuffer((byte) -61);
		try {
			pk.dataOut.writeUTF(value);
		} catch (Exception e) { e.printStackTrace(); }
		connection.queueMessage(pk);
	}
	/**
	 * Command -46 with a leading 1 followed by a stat byte. requestStatPoints uses the same command
	 * with a lone 0 byte.
	 */
	public final void sendAddStatPoint(byte stat) {
		PacketBuffer pk = new PacketBuffer((byte) -46);
		try {
			pk.dataOut.writeByte(1);
			pk.dataOut.writeByte(stat);
		} catch (Exception e) { e.printStackTrace(); }
		connection.queueMessage(pk);
	}

	public final void requestShop() {
		// Command 103 with no body.
		PacketBuffer pk = new PacketBuffer((byte) 103);
		connection.queueMessage(pk);
	}

	public final void sendCommandMinus33() {
		// Command -33 with no body.
		PacketBuffer pk = new PacketBuffer((byte) -33);
		connection.queueMessage(pk);
	}

	/**
	 * Unlike sendAddStatPoint, this also opens MessageBox2 once the message is queued.
	 */
	public final void requestStatPoints() {
		PacketBuffer pk = new PacketBuffer((byte) -46);
		try {
			pk.dataOut.writeByte(0);
		} catch (Exception e) { e.printStackTrace(); }
		connection.queueMessage(pk);
		MessageBox2.open();
	}

	public final void sendVersion() {
		PacketBuffer pk = new PacketBuffer((byte) 114);
		try {
			// Sends the client type byte, then the scale byte, then a fixed version string. The
			// scale value keeps only its low 8 bits.
			pk.dataOut.writeByte(Screen.clientType);
			pk.dataOut.writeByte(ScaledGraphics.scale);
			pk.dataOut.writeUTF("3.3.7");

			log("gui version 3.3.7 ,zoomlevel=" + ScaledGraphics.scale );
		} catch (Exception e) { e.printStackTrace(); }
		connection.queueMessage(pk);
	}

	public final void requestClanTop() {
		// Command -117 with no body.
		PacketBuffer pk = new PacketBuffer((byte) -117);
		connection.queueMessage(pk);
	}

	public final void requestLandImage(short landId) {
		log("get material icon " + landId);
		PacketBuffer pk = new PacketBuffer((byte) 126);
		try {
			// The land id is sent as a 2-byte short.
			pk.dataOut.writeShort(landId);
		} catch (Exception e) { e.printStackTrace(); }
		connection.queueMessage(pk);
	}

	public final void sendSpecialGoods(byte action, byte currency, byte kind) {
		PacketBuffer pk = new PacketBuffer((byte) -12);
		try {
			pk.dataOut.writeByte(action);
			// Currency and kind bytes follow only when action is 1.
			if (action == 1) {
				pk.dataOut.writeByte(currency);
				pk.dataOut.writeByte(kind);
			}
		} catch (Exception e) { e.printStackTrace(); }

		connection.queueMessage(pk);
	}

	public final void sendListPage(byte type, int page) {
		log("request list : page= " + page);
		PacketBuffer msg = null;
		msg = new PacketBuffer((byte) -14);

		try {
			// Both fields are single bytes. An int page of 300 goes out as 44 (300 - 256).
			msg.dataOut.writeByte(type);
			msg.dataOut.writeByte(page);

		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendMissionRequest(byte action, byte missionId) {
		PacketBuffer msg = null;
		msg = new PacketBuffer((byte) -23);

		try {
			msg.dataOut.writeByte(action);
			// missionId is written only when action is 1.
			if (action == 1) {
				msg.dataOut.writeByte(missionId);
			}

		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendFriendAction(byte action, int playerId) {
		PacketBuffer msg = null;
		msg = new PacketBuffer((byte) -25);

		try {
			// Unlike sendMissionRequest, the 4-byte player id is written for every action.
			msg.dataOut.writeByte(action);
			msg.dataOut.writeInt(playerId);

		} catch (IOException ioex) {
		}
		connection.queueMessage(msg);
		msg.closeStreams();
	}


	public final void requestEffect(short effectId) {
		PacketBuffer msg = null;
		try {
			// Command -112 with a 2-byte effect id. The trace is printed on failure, and the
			// message is queued only if the write succeeds.
			msg = new PacketBuffer((byte) -112);
			msg.dataOut.writeShort(effectId);
			connection.queueMessage(msg);
		} catch (Exception e) { e.printStackTrace(); }

		finally {
			msg.closeStreams();
		}
	}

	public final void requestDataTables() {
		// Command -31 with no body.
		PacketBuffer msg = new PacketBuffer((byte) -31);
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void requestBigImages() {
		// Command -60 with no body.
		PacketBuffer msg = new PacketBuffer((byte) -60);
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void requestItemTable() {
		// Command -32 with no body.
		PacketBuffer msg = new PacketBuffer((byte) -32);
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendCommandMinus37() {
		// Command -37 with no body.
		PacketBuffer msg = new PacketBuffer((byte) -37);
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendMoveItem(byte action, byte index) {
		log("get +" + action + " id= " + index);
		PacketBuffer pk = null;

		try {
			// MessageBox2.open sits inside the try, after queueMessage, so it runs only when both
			// bytes were written.
			pk = new PacketBuffer((byte) -44);

			pk.dataOut.writeByte(action);
			pk.dataOut.writeByte(index);
			connection.queueMessage(pk);
			MessageBox2.open();

		} catch (Exception e) { e.printStackTrace(); }

		finally {
			pk.closeStreams();
		}
	}

	public final void requestBullet(short id) {
		log("GET BULL ID " + id);
		PacketBuffer pk = null;
		try {
			// The bullet id is a 2-byte short. The message is queued only if the write succeeds.
			pk = new PacketBuffer((byte) -40);
			pk.dataOut.writeShort(id);
			connection.queueMessage(pk);
		} catch (Exception e) { e.printStackTrace(); }

		finally {
			pk.closeStreams();
		}
	}

	public final void sendLoaded() {
		PacketBuffer pk = null;

		try {
			// Command -67 with no body.
			pk = new PacketBuffer((byte) -67);
			connection.queueMessage(pk);
		} catch (Exception e) { e.printStackTrace(); }

		finally {
			pk.closeStreams();
		}
	}

	public final void requestMapTable() {
		// Command -38 with no body.
		PacketBuffer pk = new PacketBuffer((byte) -38);
		connection.queueMessage(pk);
		pk.closeStreams();
	}

	public final void sendCharacter(String name, short head, short leg, short body, short wing, short myWeaponIdIcon, short myBagIcon) {
		PacketBuffer pk = new PacketBuffer((byte) -99);

		try {
			// The name string comes first, followed by six shorts in a fixed order: head, leg,
			// body, wing, weapon icon, bag icon. The body length is the 2-byte prefix plus the
			// encoded name length plus 12 bytes.
			pk.dataOut.writeUTF(name);
			pk.dataOut.writeShort(head);
			pk.dataOut.writeShort(leg);
			pk.dataOut.writeShort(body);
			pk.dataOut.writeShort(wing);

			pk.dataOut.writeShort(myWeaponIdIcon);
			pk.dataOut.writeShort(myBagIcon);
			log("name= " + name + " head" + head + " leg " + leg + " body" + body + " wing" + wing + "weapon " + myWeaponIdIcon + " balo " + myBagIcon);

			connection.queueMessage(pk);
		} catch (Exception e) { e.printStackTrace(); }

		finally {
			pk.closeStreams();
		}
	}

	public final void requestShopPage(byte tab, byte page) {
		log("request tab " + tab + " page= " + page);
		// Tab byte, then page byte. MessageBox2 opens only when both writes succeed and the
		// message is queued.
		PacketBuffer pk = new PacketBuffer((byte) -43);

		try {
			pk.dataOut.writeByte(tab);
			pk.dataOut.writeByte(page);

			connection.queueMessage(pk);
			MessageBox2.open();

		} catch (Exception e) { e.printStackTrace(); }

		finally {
			pk.closeStreams();
		}
	}

	public final void sendServerMenuPick(byte index) {
		// A single index byte. MessageBox2 opens after queueing, even if the write failed.
		PacketBuffer pk = new PacketBuffer((byte) -47);
		try {
			pk.dataOut.writeByte(index);
		} catch (IOException ex) {
		}
		connection.queueMessage(pk);
		MessageBox2.open();
		pk.closeStreams();
	}

	public final void sendSellItem(byte pos) {
		log(">> ban item tai vi tri " + pos);
		// Command -48 with one position byte, followed by MessageBox2.open.
		PacketBuffer pk = new PacketBuffer((byte) -48);
		try {
			pk.dataOut.writeByte(pos);
		} catch (IOException ex) {
		}
		connection.queueMessage(pk);
		MessageBox2.open();
		pk.closeStreams();
	}

	public final void sendUseBagItem(byte pos) {
		log(">> su dung item trong BAG tai vi tri " + pos);
		// Same command as sendUseItem. The trailing byte 1 marks a bag position, while
		// sendUseBodyItem sends 0 there.
		PacketBuffer pk = new PacketBuffer((byte) 26);
		try {
			pk.dataOut.writeByte(pos);
			pk.dataOut.writeByte(1);
		} catch (IOException ex) {
		}
		connection.queueMessage(pk);
		MessageBox2.open();
		pk.closeStreams();
	}

	public final void sendUseBodyItem(byte pos) {
		log(">> su dung item trong BODY tai vi tri " + pos);
		// The trailing byte is 0 here, which sets this request apart from sendUseBagItem on the
		// same command.
		PacketBuffer pk = new PacketBuffer((byte) 26);
		try {
			pk.dataOut.writeByte(pos);
			pk.dataOut.writeByte(0);
		} catch (IOException ex) {
		}
		connection.queueMessage(pk);
		MessageBox2.open();
		pk.closeStreams();
	}

	public final void sendRoomPassword(String password) {
		// Same command as sendRoomRequest, but with type 3 followed by a string. sendRoomRequest
		// itself never writes a string for type 3.
		PacketBuffer pk = new PacketBuffer((byte) -28);
		try {
			pk.dataOut.writeByte(3);
			pk.dataOut.writeUTF(password);
		} catch (IOException ex) {
		}			
		connection.queueMessage(pk);
		MessageBox2.open();
		pk.closeStreams();

	}

	public final void sendInlayGem(int itemSlot, int gemSlot) {
		// Both int slots are written as single bytes, keeping only their low 8 bits.
		PacketBuffer pk = new PacketBuffer((byte) -65);
		try {
			pk.dataOut.writeByte(itemSlot);
			pk.dataOut.writeByte(gemSlot);
		} catch (IOException ex) {
		}			
		connection.queueMessage(pk);
		MessageBox2.open();
		pk.closeStreams();

	}
	public final void sendHoles(Vector holes) {
		PacketBuffer msg = new PacketBuffer((byte) -92);
		try {
			log("so lo duc "+holes.size());
			// The count byte keeps only the low 8 bits of the size, so it matches the entries that
			// follow only for up to 255 holes. Each hole then takes 7 bytes: three shorts and a
			// size byte.
			msg.dataOut.writeByte(holes.size());
			for(int i=0;i<holes.size();i++){
				// Every element must be a Point3, because only IOException is caught around this
				// cast.
				Point3 hole = (Point3) holes.elementAt(i);
				msg.dataOut.writeShort(hole.x); 
				msg.dataOut.writeShort(hole.y);
				msg.dataOut.writeShort(hole.z); 
				msg.dataOut.writeByte(hole.size); 
				log("da gui hole map "+ hole.x + " x= " + hole.y + " y= " +hole.z + " type= " + hole.size);
			}		
		} catch (IOException ioex) {}
		connection.queueMessage(msg);
		msg.closeStreams();
	}

	public final void sendClanMessage(int type, String text, int clanId) {
		log("CLAN MESSAGE type= " + type);
		PacketBuffer packet = null;
		try {
			packet = new PacketBuffer((byte) -106);

			packet.dataOut.writeByte(type);

			// Type 0 adds the text, type 2 adds a clan id, and other types send the type byte
			// alone.
			if (type == 0) {
				packet.dataOut.writeUTF(text);
			}

			if (type == 2) {
				packet.dataOut.writeInt(clanId);
			}
			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }
	}


	public final void sendLeaveClan() {
		PacketBuffer packet = null;
		try {
			// Command -109 with no body.
			packet = new PacketBuffer((byte) -109);
			connection.queueMessage(packet);
		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }
	}


	public final void sendClanIcon(byte type, short iconId, String text, byte page) {
		log("get clan + " + iconId + " action= " + type);
		PacketBuffer packet = null;
		try {
			packet = new PacketBuffer((byte) -103);
			DataOutputStream dos = packet.dataOut;

			dos.writeByte(type);
			// Types 2 and 4 carry an icon id and a text (the new clan's name or the slogan). Every
			// other type carries only the page byte.
			if (type == 2 || type == 4) {

				dos.writeShort(iconId);
				dos.writeUTF(text);
				log("SEND SLOGAN= " + text);
			} else {
				dos.writeByte(page);
			}
			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }

	}


	public final void sendSearchClan(String name) {
		log("send SEARCH CLAN " + name);
		PacketBuffer packet = null;
		try {
			// Command -113 carrying the search text as one string.
			packet = new PacketBuffer((byte) -113);

			packet.dataOut.writeUTF(name);
			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }
	}

	public final void sendJoinAnswer(int messageId, byte accept) {
		log("JOIN CLAN " + messageId + " // " + accept);
		PacketBuffer packet = null;
		try {

			packet = new PacketBuffer((byte) -104);

			// The 4-byte message id comes before the accept byte.
			packet.dataOut.writeInt(messageId);

			packet.dataOut.writeByte(accept);

			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }

	}
	public final void sendClanInvite(byte action, int playerId, int clanId, int code) {
		log("invite action = " + action + "layerid= " + playerId + " clanID= " + clanId + " code= " + code);
		PacketBuffer packet = null;

		try {
			packet = new PacketBuffer((byte) -111);
			DataOutputStream dos = packet.dataOut;

			dos.writeByte(action);

			// Action 0 adds the player id, and actions 1 and 2 add the clan id and code. Other
			// actions send the action byte alone.
			if (action == 0) {
				dos.writeInt(playerId);

			}

			if (action == 1 || action == 2) {
				dos.writeInt(clanId);
				dos.writeInt(code);
			}

			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }

	}

	public final void sendCommand2() {
		PacketBuffer packet = null;
		try {
			// Command 2 with no body.
			packet = new PacketBuffer((byte) 2);
			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }

	}

	public final void sendShopClanPage(byte page) {
		log("shop clan page " + page);
		PacketBuffer packet = null;
		try {
			packet = new PacketBuffer((byte) -118);

			// One page byte. A failure is printed, and the message is then not queued.
			packet.dataOut.writeByte(page);
			connection.queueMessage(packet);

		} catch (Exception e) { e.printStackTrace();
		} finally { packet.closeStreams(); }
	}

	public final void requestClanItems() {
		// Command -119 with no body.
		PacketBuffer packet = new PacketBuffer((byte) -119);
		connection.queueMessage(packet);
	}

	public final void requestEquipment() {
		// Command -121 with no body.
		PacketBuffer pk = new PacketBuffer((byte) -121);
		connection.queueMessage(pk);
	}

	public final void requestQuickPlay() {
		// Command 35 with no body.
		PacketBuffer pk = new PacketBuffer((byte) 35);
		connection.queueMessage(pk);
	}

	/**
	 * Wires the shared session to the message handler and its listener, then opens the link to
	 * the chosen server. The senders above queue on this connection. A link the user opens (also
	 * by MyMidlet.restart) is a new session (SessionClient.clearSession), not a resume of the old
	 * one: a session the server refused (-127 [0]) is not asked for again.
	 */
	public final void connect(MyMidlet midlet) {
		connection = SessionClient.getInstance();
		// The handler is bound to GameListener before the connection takes
		// GameHandler.getInstance() as its listener.
		GameHandler.setHandler(GameListener.getInstance());
		connection.listener = GameHandler.getInstance();
		// clearSession runs only when the connection is neither running nor connecting, so a call
		// during an active or pending link leaves the session state alone.
		if (!connection.running && !connection.connecting) {
			connection.clearSession();
		}
		// connect is called in every case, using the host and port held in MyMidlet.
		connection.connect(MyMidlet.host, MyMidlet.port);
	}
}
