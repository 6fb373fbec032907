package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A character: the account and look of a player, a row of the friend and top lists, the avatar
 * shown in the menus, and a fighter in battle (one per slot of PlayerManager.players). The statics
 * hold what the server sends for the whole game: the level table, the body-part frames and the
 * item lists of the local player.
 */
public final class Player {

	/** The local player's look and clan, as the menus show them. */
	public static Player localPlayer = new Player();

	// level table (MainCanvas.loadLevelTable): name, experience needed and icon of each level
	public static String[] levelNames;
	public static int[] levelExp;
	public static short[] levelImages;

	/**
	 * Frames of the body parts: slotTable[state][frame][part] is the slot of MainCanvas.parts[id]
	 * drawn for part (0 head, 1 leg, 2 body, 3 hat, 4 belt, 5 weapon). States without a row are
	 * drawn as state 0.
	 */
	public static int[][][] slotTable = { { { 0, 0, 0, 0, 0, 0 } } };
	/** Part drawn under the head or hat, as the clan member rows do. */
	public static final int FACE_PART = 59;

	// debug looks cycled by GameConfig commands 2000-2005 (the choices of ClothingMenu)
	public static short[] headOptions = { 0, 6, 11, 16, 21 };
	public static short[] legOptions = { 7, 1, 18, 23, 13 };
	public static short[] bodyOptions = { 8, 2, 17, 22, 12 };
	public static short[] hatOptions = { 10, 4, 20, 25, 15 };
	public static short[] beltOptions = { 9, 3, 19, 24, 14 };
	public static short[] weaponOptions = { 57, 27, 54 };
	public static int headIndex;
	public static int legIndex;
	public static int bodyIndex;
	public static int hatIndex;
	public static int beltIndex;
	public static int weaponIndex;

	/** Drawn behind the character on the character creation screen. */
	public static Image panelImage = MainCanvas.loadImage("/gui2/stone.png");

	/** Shown as "usedCount/maxCount" in the main menu wallet (packets 3 and 105). */
	public static int usedCount;
	public static int maxCount;
	public static FriendList list;

	/** Icons of the backpack items, the item bar in battle. */
	public static int[] bagIconIds = new int[0];
	/** Top lists (packet -57), one array of players per list. */
	public static Player[][] topPlayers;

	// the local player's items
	/** Shop pages, one array per tab (packets 103 and -43). */
	public static InventoryItem[][] shopItems = new InventoryItem[0][];
	/** Backpack ("Ba lô"), taken into battle (packet -42). */
	public static InventoryItem[] bag = new InventoryItem[0];
	/** Chest ("Rương"), packet -36. */
	public static InventoryItem[] boxItems = new InventoryItem[0];
	/** Carried items ("Hành trang"), listed after the seven worn slots (packet -35). */
	public static InventoryItem[] cItems = new InventoryItem[20];
	/** Worn items, one per slot: head, leg, body, hat, belt, weapon (packet -34). */
	public static InventoryItem[] bodyItems = new InventoryItem[0];
	/** The seven slots of a crafting request (PacketSender.sendCombineGems, packet -66). */
	public static InventoryItem[] combineItems = new InventoryItem[7];
	/** The item and the gem picked for setting a gem. */
	public static InventoryItem[] socketItems = new InventoryItem[2];

	// identity
	public int id;
	public String name;
	public byte index;
	public byte slot;
	public Hero clan;
	/** Rank in the clan; 0 is the leader. */
	public byte role;
	public int roomRole;
	public String title;
	public int rankId;
	public int exp;
	public int level = 1;
	public int expPercent;
	/** Sprite id of the level icon. */
	public int iconId;
	/** The mark beside a friend or top player: 0, 1 or 2. */
	public int onlineStatus;
	public boolean isMonster;

	// account (MyMidlet.player)
	public int money;
	public int gold;
	public String moneyText;
	public String goldText;
	public int kdValue;
	public int kdaValue;
	public short statPoints;
	public String infoTitle;
	public String infoBody;

	// look: body part ids (MainCanvas.parts), -1 for none
	public short head = -1;
	public short leg = -1;
	public short body = -1;
	public short hat = -1;
	public short belt = -1;
	public short weapon = -1;

	public int state;
	/** Facing: 0 or 2. */
	public int direction;
	public int animFrame;
	public int x;
	public int y;
	public int hp;
	public int maxHp;

	/**
	 * Sets level, expPercent, title and iconId from exp. levelExp holds the experience at which
	 * each level starts.
	 */
	public final void updateLevel() {
		if (levelExp == null || levelExp.length == 0) {
			return;
		}
		int l = 0;
		// l becomes the highest level whose starting experience is reached; level is one-based.
		while (l + 1 < levelExp.length && this.exp >= levelExp[l + 1]) {
			++l;
		}
		this.level = l + 1;
		// On the last level, or when the next start is not higher, the bar shows full. For
		// example, levelExp {0, 100, 300} and exp 150 give level 2 and (150 - 100) * 100 / 200 =
		// 25 percent.
		if (l + 1 < levelExp.length && levelExp[l + 1] > levelExp[l]) {
			// The product is taken in long so large experience values do not overflow int before
			// the division.
			this.expPercent = (int) ((long) (this.exp - levelExp[l]) * 100 / (levelExp[l + 1] - levelExp[l]));
		} else {
			this.expPercent = 100;
		}
		if (levelNames != null && l < levelNames.length) {
			this.title = levelNames[l];
		}
		if (levelImages != null && l < levelImages.length) {
			this.iconId = levelImages[l];
		}
	}

	public final String getLevelText() {
		return new StringBuffer().append(Strings.levelLabel()).append(" ").append(this.level).toString();
	}

	/** Advances the menu animation one frame; on the battle screen the fighter's step runs first. */
	public final void update() {
		if (GameConfig.instance != null && MainCanvas.currentScreen == GameConfig.instance) {
			this.animate();
		}
		++this.animFrame;
		// animFrame wraps at the length of the current state's frame list.
		if (this.animFrame >= pose(this.state).length) {
			this.animFrame = 0;
		}
	}

	private static int[][] pose(int state) {
		// States without a row, negative ones included, are drawn with state 0.
		return slotTable[state >= 0 && state < slotTable.length ? state : 0];
	}

	/** Draws the whole character standing at (x, y), its feet. */
	public final void paint(ScaledGraphics g, int x, int y) {
		// The 30x30 frame is placed with the feet at its bottom middle.
		this.drawBody(g, x - 15, y - 30);
	}

	/** The name, after the clan icon when there is a clan, from (x, y). */
	public final void paintName(ScaledGraphics g, int x, int y) {
		if (this.clan != null) {
			this.paintBadge(g, x + 6, y + 6);
			x += 14;
		}
		Font.bold.drawString(g, this.name, x, y, 0);
	}

	/** The head only, for a list row; (x, y) is 15 right of the row's left edge and 11 below its top. */
	public final void paintAvatar(ScaledGraphics g, float x, float y) {
		// The avatar always uses the first frame of state 0, whatever state the player is in.
		int[] frame = pose(0)[0];
		float left = x - 15;
		float top = y - 8;
		drawPart(g, FACE_PART, frame[0], left, top);
		drawPart(g, this.head, frame[0], left, top);
		drawPart(g, this.hat, frame[3], left, top);
	}

	/** The whole character at (x, y), its feet, for the selected row of a list. */
	public final void paintAvatarLarge(ScaledGraphics g, float x, float y) {
		this.drawBody(g, x - 15, y - 30);
	}

	/** The clan icon centred on (x, y); a colour clan gets a swatch. */
	public final void paintBadge(ScaledGraphics g, int x, int y) {
		if (this.clan == null) {
			return;
		}
		if (this.clan.iconId >= 0) {
			ImageCache.drawSprite(g, this.clan.iconId, x, y, 0, 3, true);
			return;
		}
		// A negative iconId picks a colour: -3 is colorValues[3].
		int color = ColorSelectScreen.colorValues[-this.clan.iconId];
		// A black swatch gets a white border so it shows on dark rows.
		g.setColor(color == 0 ? 0xFFFFFF : 0);
		g.fillRect(x - 7, y - 4, 14, 8);
		g.setColor(color);
		// The 12x6 swatch inside the 14x8 box leaves a border of one pixel.
		g.fillRect(x - 6, y - 3, 12, 6);
	}

	/** Draws the parts in the current frame; (left, top) is the corner of the 30x30 frame. */
	private void drawBody(ScaledGraphics g, float left, float top) {
		int[][] frames = pose(this.state);
		int[] frame = frames[this.animFrame < frames.length ? this.animFrame : 0];
		// Parts are drawn back to front: the weapon goes last, over everything.
		drawPart(g, this.leg, frame[1], left, top);
		drawPart(g, this.body, frame[2], left, top);
		drawPart(g, this.belt, frame[4], left, top);
		drawPart(g, FACE_PART, frame[0], left, top);
		drawPart(g, this.head, frame[0], left, top);
		drawPart(g, this.hat, frame[3], left, top);
		drawPart(g, this.weapon, frame[5], left, top);
	}

	private static void drawPart(ScaledGraphics g, int part, int slot, float left, float top) {
		Slot s = partSlot(part, slot);
		if (s != null) {
			ImageCache.drawSprite(g, s.id, left + s.offsetX, top + s.offsetY, 0, 0, true);
		}
	}

	/** The sprite and offset of a part in one slot of the parts table, or null when it has none. */
	private static Slot partSlot(int part, int slot) {
		// Negative part ids (-1 is none) and unknown ids draw nothing.
		if (part < 0 || MainCanvas.parts == null || part >= MainCanvas.parts.length || MainCanvas.parts[part] == null) {
			return null;
		}
		Slot[] slots = MainCanvas.parts[part].slots;
		if (slots == null || slots.length == 0) {
			return null;
		}
		// A slot past the part's table falls back to slot 0.
		return slots[slot < slots.length ? slot : 0];
	}

	// ---------------------------------------------------------------------------------------------
	// Battle side: one fighter per slot of PlayerManager.players. The server sends the turns (24),
	// the others' moves (21, -64, 53, 93), the shots with every point of every bullet (22) and the HP
	// (51); the client walks and drops its own fighter on the terrain and reports where it stands
	// (21 after a move or a fall, 53 at the start of its turn), aims, charges and fires (22).
	// States: 0 stand, 1 walk, 3 charge, 4 shoot, 5 dead, 6 cheer, 8 hurt, 12 held in the air by the
	// intro rope, 16 fall.

	/** Cleared when a battle starts (GameConfig.start); nothing sets it. */
	public static boolean autoPlay;
	/** Set once the local fighter has fired in this turn; message 24 clears it. */
	public static boolean firedThisTurn;
	/** A shot has ended and message 23 has not been sent yet. */
	public static boolean syncWait;
	/** Stops PacketSender.sendPositionIfAllowed (53). */
	public static boolean positionSyncDisabled;
	/** Distance from the aim pivot to the touch handles, in pixels. */
	private static final int AIM_RADIUS = 30;
	/** Height the fighter climbs or steps down in one pixel of walking. */
	private static final int STEP_HEIGHT = 6;

	// position and motion; posX/posY are the position as last settled (messages 21 and -64 skip a
	// move to the point the fighter already stands on)
	public short posX;
	public short posY;
	public int startX;
	public int prevY;
	public int baseY;
	public short nextX;
	public short nextY;
	public boolean hasNext;
	public int moveStep;
	public int groundY;
	public boolean grounded;
	public boolean checkFall;
	public boolean needsUpdate;
	public boolean positionSet;
	public boolean positionSent;
	public boolean tracked;

	// turn and status
	public int turnIndex;
	public int team;
	public boolean firstTeam;
	public boolean leftTeam;
	public boolean busy;
	public boolean hasTurn;
	public boolean shooting;
	public boolean aiming;
	public boolean hidden;
	public boolean invisible;
	public boolean statusActive;
	public boolean stunned;
	public boolean active;
	public boolean canAct;
	public boolean canMove;
	public boolean canUseItem;
	public boolean bonusUsed;
	public boolean usingSpecial;
	public boolean highlighted;
	public boolean hasSecondBar;
	public int mode;
	public int effectId;
	/** The item the local fighter used in this turn, -1 for none. */
	public int actionIndex = -1;
	/** 0 free, 1 charging power, 2 charging the second bar, 3 fired, -1 turn over (time out). */
	public int actionState;
	public int characterId;
	public int turnCounter;
	public int effectCounter;

	// aim and power; power and the second bar's force run 0..30, the scale of the HUD bars
	public int angle = 45;
	public int aimAngle = 45;
	public float power;
	/** Walking allowance left in this turn, one per two pixels; the left bar shows what is used. */
	public float moveLeft = 100.0F;
	public float moveLimit = 100.0F;
	public int pendingPower;
	/** The special bar, 0..100; the special can be used when it is full. */
	public int powerPercent;
	/** Charge of the special bar: 20 more at each of the fighter's turns, or set by message 113. */
	public int chargeCounter;
	public float shownPower;
	public float lastPower;
	public float shownForce;
	public float lastForce;
	public int leftAimX;
	public int leftAimY;
	public int rightAimX;
	public int rightAimY;
	public int hpBar;

	private boolean flying;
	private int flyX;
	private int flyY;
	private int fallSpeed;
	private float force;
	private boolean fireWasHeld;
	private String floatText;
	private int floatTimer;

	/** A fighter of the match (message 20: position, HP, max HP): dir 2 faces right, 0 left. */
	public final void setup(short x, short y, boolean remote, int dir, short hp, short maxHp) {
		this.x = x;
		this.y = y;
		this.direction = dir;
		this.hp = hp;
		// maxHp is kept at least 1 so the hpBar division never divides by zero.
		this.maxHp = maxHp > 0 ? maxHp : (hp > 0 ? hp : 1);
		this.leftTeam = dir == 2;
		this.firstTeam = this.leftTeam;
		this.team = this.leftTeam ? 0 : 1;
		// GameConfig.onShow turns odd turn indexes to face right, as the left team does here.
		this.turnIndex = this.leftTeam ? 1 : 0;
		this.enterBattle();
	}

	/** A boss or a gift box (messages -63 and 89), in slot index; team is their own. */
	public final void spawn(int x, int y, boolean remote, int maxHp, int hp, int team) {
		// A boss or gift box sits in the slot given by its index.
		this.slot = this.index;
		this.x = x;
		this.y = y;
		this.hp = hp;
		this.maxHp = maxHp > 0 ? maxHp : (hp > 0 ? hp : 1);
		this.team = team;
		this.turnIndex = team;
		this.enterBattle();
	}

	private void enterBattle() {
		this.state = 0;
		this.hasNext = false;
		this.flying = false;
		this.nextX = (short) this.x;
		this.nextY = (short) this.y;
		this.startX = this.x;
		this.checkFall = true;
		// hpBar runs 0..25 pixels, taken from a whole percent. For example, 30 of 120 HP gives 25
		// percent, then 6 pixels.
		this.hpBar = this.hp * 100 / this.maxHp * 25 / 100;
		// Both facings start at 45 degrees above level.
		this.setAngle(this.direction == 2 ? 45 : 135);
	}

	/** Message 22: the shooter turns to the shot and the bullets fly along the paths. */
	public final void fire(byte crit, byte id, short angle, short startX, byte gunType, short[][] pathX, short[][] pathY, byte index1, byte quake, short startY, short[][] hitX, short[][] hitY, short superX, short superY) {
		this.x = startX;
		this.y = startY;
		// Angles strictly between 90 and 270 face left.
		this.face(angle > 90 && angle < 270 ? 0 : 2);
		this.setAngle(angle);
		this.state = 4;
		this.effectCounter = 10;
		this.shooting = true;
		this.busy = true;
		this.canAct = false;
		this.canMove = false;
		// The special bar is used up by this shot.
		if (this.usingSpecial) {
			this.usingSpecial = false;
			this.pendingPower = 0;
		}
		GameConfig.itemPanel.startShot(this, gunType, pathX, pathY, hitX, hitY, crit, quake, superX, superY);
	}

	/**
	 * Message 26: an item or the special (item 100) was used; value is the icon shown. Items 4 and
	 * 34 hide the fighter from the other team and item 3 marks it, until its next turn.
	 */
	public final void useItem(byte item, boolean fromServer, int unused, short value) {
		this.effectId = item;
		if (item == 4 || item == 34) {
			this.invisible = true;
			new Effect(this.x, this.y, (byte) 4, this.slot, item, value);
		} else if (item == 3) {
			this.statusActive = true;
			new Effect(this.x, this.y, (byte) 4, this.slot, item, value);
		} else if (item == 100) {
			new Effect(this.x, this.y, (byte) 3, this.slot, (byte) 0, (short) 0);
		} else {
			new Effect(this.x, this.y, (byte) 5, this.slot, item, value);
		}
		// Only items the server confirmed for the local slot count as this turn's action.
		if (fromServer && this.slot == GameConfig.localIndex) {
			this.actionIndex = item;
		}
	}

	/** Message 51: the new HP; the change floats above the fighter. */
	public final void updateHp(int hp, byte pixel) {
		int change = hp - this.hp;
		// HP stops at 0. A heal above the maximum raises the maximum, so hpBar never goes past 25.
		this.hp = hp > 0 ? hp : 0;
		if (this.hp > this.maxHp) {
			this.maxHp = this.hp;
		}
		this.hpBar = this.hp * 100 / this.maxHp * 25 / 100;
		if (change != 0) {
			// Gains get a plus sign and losses already carry a minus: "+15", "-40".
			this.showText(new StringBuffer().append(change > 0 ? "+" : "").append(change).toString());
		}
		// A dead fighter drops its turn and busy so nothing waits for it.
		if (this.hp == 0) {
			this.state = 5;
			this.hasTurn = false;
			this.busy = false;
		} else if (change < 0) {
			this.hurt();
		}
	}

	/** Message 97: the experience won. */
	public final void showExp(int exp) {
		this.showText(new StringBuffer().append("+").append(exp).append(" EXP").toString());
	}

	/** Messages -45 and 95: the gun is the weapon part, and its id is the bullet type sent with 22. */
	public final void setGun(int gunId) {
		this.weapon = (short) gunId;
		this.hasSecondBar = ItemUtil.needsForce((byte) gunId);
	}

	/** Message 113: the special bar. */
	public final void setAngry(byte value) {
		// Clamped to 0..100.
		this.chargeCounter = value < 0 ? 0 : (value > 100 ? 100 : value);
		this.powerPercent = this.chargeCounter;
	}

	/** Message 124: turns towards the target. */
	public final void setTarget(int targetX, int fromX) {
		this.face(targetX < fromX ? 0 : 2);
	}

	/** The aim in degrees: 0 right, 90 up, 180 left; the touch handles follow it. */
	public final void setAngle(int angle) {
		this.angle = angle;
		this.aimAngle = angle;
		// The elevation is measured from the facing side, so 135 gives 45. Negative elevations put
		// the handles below the pivot.
		int elevation = angle <= 90 ? angle : 180 - angle;
		// sin and cos come in 1024ths, hence the >> 10. At 45 degrees, 30 * 724 >> 10 gives 21
		// pixels.
		this.rightAimX = AIM_RADIUS * MathUtils.cos(elevation) >> 10;
		this.rightAimY = AIM_RADIUS * MathUtils.sin(elevation) >> 10;
		this.leftAimX = -this.rightAimX;
		this.leftAimY = this.rightAimY;
	}

	/** Flies to (x, y) (message 93, the boss's rocket), then drops to the ground. */
	public final void moveTo(int x, int y) {
		this.flyX = x;
		this.flyY = y;
		this.flying = true;
		this.hasNext = false;
		this.grounded = false;
		this.busy = true;
		// Walking or falling ends so fly() takes over in animate.
		if (this.state == 16 || this.state == 1) {
			this.state = 0;
		}
	}

	/** Holds the fighter at (x, y) without gravity (the intro drop moves it; state 0 frees it). */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.nextX = (short) x;
		this.nextY = (short) y;
		this.hasNext = false;
		this.flying = false;
		// State 12 makes animate skip walking, flying and gravity.
		this.state = 12;
	}

	public final void standUp() {
		this.state = 0;
		this.animFrame = 0;
		this.checkFall = true;
	}

	public final void fall() {
		this.grounded = false;
		this.checkFall = true;
	}

	/** A gift box appears where it stands; only its head part is drawn. */
	public final void giftAppear(boolean effect) {
		this.giftLook();
		if (effect) {
			new Effect(this.x, this.y, (byte) 1);
		}
	}

	/** A gift box drops from 150 pixels above its point onto the ground. */
	public final void giftFall(boolean effect) {
		this.giftLook();
		if (effect) {
			GameConfig.camera.focusAt(this.x, this.y);
		}
		// Raised 150 pixels, then fall() lets gravity bring it down to the ground.
		this.y -= 150;
		this.fall();
	}

	private void giftLook() {
		this.leg = this.body = this.hat = this.belt = this.weapon = -1;
	}

	/** The fighter's team has done well: a short cheer. */
	public final void react() {
		if (this.state == 0) {
			this.state = 6;
			this.effectCounter = 20;
		}
	}

	/** Message 100: a lucky glow. */
	public final void resetAnim() {
		this.animFrame = 0;
		new Effect(this.x, this.y, (byte) 3, this.slot, (byte) 0, (short) 0);
	}

	/** The start of this fighter's turn. */
	public final void resetState() {
		this.canAct = true;
		// A stun costs the move of this one turn. canMove is read before stunned is cleared, so
		// the order matters.
		this.canMove = !this.stunned;
		this.stunned = false;
		this.invisible = false;
		this.statusActive = false;
		this.actionState = 0;
		this.bonusUsed = false;
		this.aiming = false;
		this.positionSent = false;
		this.moveLeft = this.moveLimit;
		this.power = 0.0F;
		this.force = 0.0F;
		this.shownPower = 0.0F;
		this.shownForce = 0.0F;
		// A fire key still held from before the turn cannot start a charge; it must be let go and
		// pressed again.
		this.fireWasHeld = true;
		++this.turnCounter;
		// The bar fills after five turns. chargeCounter keeps growing while powerPercent stops at
		// 100.
		this.chargeCounter += 20;
		this.powerPercent = this.chargeCounter < 100 ? this.chargeCounter : 100;
	}

	public final void resetFrame() {
		this.animFrame = 0;
		this.moveStep = 0;
	}

	/** After the intro drop: the fighter settles on the ground from where it is. */
	public final void resetPosition() {
		this.hasNext = false;
		this.flying = false;
		this.nextX = (short) this.x;
		this.nextY = (short) this.y;
		this.startX = this.x;
		this.fallSpeed = 0;
		this.checkFall = true;
	}

	public final void resetWeapon() {
		this.setAngle(this.direction == 2 ? 45 : 135);
		this.hasSecondBar = ItemUtil.needsForce((byte) this.weapon);
		this.lastPower = 0.0F;
		this.lastForce = 0.0F;
	}

	public final void clearEffects() {
		this.invisible = false;
		this.statusActive = false;
		this.stunned = false;
		this.hidden = false;
		this.active = false;
		this.effectId = 0;
		this.effectCounter = 0;
		this.floatTimer = 0;
	}

	/** The local fighter's walking allowance. */
	public final void setupLocal() {
		this.moveLimit = 100.0F;
		this.moveLeft = this.moveLimit;
	}

	/** The battle screen opens: the local fighter has not acted yet. */
	public final void onStart() {
		this.positionSent = false;
		this.bonusUsed = false;
		this.usingSpecial = false;
		this.pendingPower = 0;
		this.powerPercent = 0;
		this.chargeCounter = 0;
		this.canAct = false;
		this.canMove = false;
		firedThisTurn = false;
		syncWait = false;
	}

	/** A blast reached the fighter (MapManager.explodeAt). */
	public final void onBlastHit() {
		this.tracked = true;
		this.hurt();
	}

	private void hurt() {
		if (this.state == 5) {
			return;
		}
		this.state = 8;
		this.effectCounter = 15;
		this.busy = true;
		if (this.slot == GameConfig.localIndex) {
			Status.effectMode = 2;
		}
	}

	private void showText(String text) {
		this.floatText = text;
		this.floatTimer = 30;
	}

	/** The fighter's input while the aim handles are dragged: walking stops. */
	public final void clearSelection() {
		if (this.state == 1) {
			this.state = 0;
		}
	}

	/** The pointer was released: a charge in progress is let go. */
	public final void tick() {
		int focus = GameConfig.focusIndex;
		// These are the focus ids handleTurn sets for fire, left, right, up and down.
		if (focus == 4 || focus == 5 || focus == 6 || focus == 12 || focus == 13) {
			GameConfig.focusIndex = -1;
		}
		if (this.actionState == 1) {
			this.releaseCharge();
		}
	}

	/**
	 * The local fighter's turn, each frame: keys 4/6 or the move pad walk, 2/8 or the angle buttons
	 * aim, 5 or the fire button held charges the power and fires on release. A gun with a second
	 * bar (ItemUtil.needsForce) charges it after the release and fires on the next press.
	 */
	public final void handleTurn() {
		// Out of turn, a charge in progress becomes -1 (turn over), which blocks input until
		// resetState sets 0.
		if (!PlayerManager.isLocalTurn() || !this.hasTurn || this.state == 5 || this.actionState == -1) {
			if (this.state == 3) {
				this.state = 0;
			}
			if (this.actionState == 1 || this.actionState == 2) {
				this.actionState = -1;
			}
			this.power = 0.0F;
			this.force = 0.0F;
			this.shownPower = 0.0F;
			this.shownForce = 0.0F;
			return;
		}
		boolean touch = MainCanvas.hasPointerEvents && MainCanvas.pressed;
		int w = BaseScreen.screenWidth;
		int h = BaseScreen.screenHeight;
		// The touch pad: move buttons at the bottom left, angle buttons either side of the middle,
		// fire at the bottom right.
		boolean left = MainCanvas.keyHeld[4] || touch && MainCanvas.isInArea(1, h - 33, 32, 32);
		boolean right = MainCanvas.keyHeld[6] || touch && MainCanvas.isInArea(33, h - 33, 32, 32);
		boolean up = MainCanvas.keyHeld[2] || touch && MainCanvas.isInArea(MainCanvas.halfWidth - 30, h - 46, 33, 33);
		boolean down = MainCanvas.keyHeld[8] || touch && MainCanvas.isInArea(MainCanvas.halfWidth + 30, h - 46, 33, 33);
		boolean fire = MainCanvas.keyHeld[5] || touch && MainCanvas.isInArea(w - 36, h - 34, 34, 34);
		if (touch) {
			// When several buttons are under the pointer, left wins, then right, up, down and
			// fire.
			GameConfig.focusIndex = left ? 5 : (right ? 6 : (up ? 12 : (down ? 13 : (fire ? 4 : GameConfig.focusIndex))));
		}
		if (this.actionState == 0) {
			if ((left || right) && this.canMove && this.moveLeft > 0.0F && (this.state == 0 || this.state == 1)) {
				this.face(left ? 0 : 2);
				// Two one-pixel steps a frame, each costing 0.5, so an allowance of 100 walks 200
				// pixels. Steps a wall stops cost nothing.
				for (int i = 0; i < 2; ++i) {
					if (this.step(left ? -1 : 1)) {
						this.moveLeft -= 0.5F;
						this.needsUpdate = true;
					}
				}
				this.state = 1;
				++this.moveStep;
			} else if (this.state == 1) {
				this.state = 0;
			}
			if (up != down) {
				// Taken from the facing side, up always raises the aim and the range is -30..90.
				// For example, facing left at 135: elevation 45, up gives 46, and so angle 134.
				int elevation = (this.direction == 2 ? this.angle : 180 - this.angle) + (up ? 1 : -1);
				elevation = elevation > 90 ? 90 : (elevation < -30 ? -30 : elevation);
				this.setAngle(this.direction == 2 ? elevation : 180 - elevation);
			}
			// Starting a charge needs a fresh press, not a key held from before.
			if (fire && !this.fireWasHeld && this.canAct && (this.state == 0 || this.state == 1)) {
				this.actionState = 1;
				this.state = 3;
				this.power = 0.0F;
			}
		} else if (this.actionState == 1) {
			if (fire) {
				// 0.5 a frame: power is full at 30 after 60 frames and is let go by itself.
				this.power += 0.5F;
				if (this.power >= 30.0F) {
					this.power = 30.0F;
					this.releaseCharge();
				}
			} else {
				this.releaseCharge();
			}
		} else if (this.actionState == 2) {
			this.force += 0.5F;
			// The second bar fills by itself after the release; a new press or a full bar fires.
			if (fire && !this.fireWasHeld || this.force >= 30.0F) {
				this.fireShot();
			}
		}
		this.fireWasHeld = fire;
		this.shownPower = this.power;
		this.shownForce = this.force;
	}

	private void releaseCharge() {
		if (this.hasSecondBar) {
			this.actionState = 2;
			this.force = 0.0F;
		} else {
			this.fireShot();
		}
	}

	/** Message 22 out: bullet (the gun), position, angle, power 0..30, [force 0..30], one shot. */
	private void fireShot() {
		this.actionState = 3;
		this.state = 4;
		this.effectCounter = 10;
		this.canAct = false;
		this.canMove = false;
		// the markers keep this shot's power for the next turn
		this.lastPower = this.power;
		this.lastForce = this.force;
		// firedThisTurn is static: at most one message 22 goes out until message 24 clears it.
		if (!firedThisTurn) {
			firedThisTurn = true;
			// Power and force are cut to whole numbers, for example 17.5 is sent as 17.
			PacketSender.getInstance().sendFire((byte) this.weapon, (short) this.x, (short) this.y, (short) this.angle, (byte) this.power, (byte) this.force, (byte) 1);
		}
		this.power = 0.0F;
		this.force = 0.0F;
	}

	/** Turns the fighter, mirroring the aim to the side it now faces. */
	private void face(int direction) {
		if (this.direction != direction) {
			this.direction = direction;
			// Mirroring keeps the elevation: 45 becomes 135.
			this.setAngle(180 - this.angle);
		}
	}

	/** Aims at a world point (the dragged touch handle). */
	private void aimAt(int px, int py) {
		int dx = px - this.x;
		// dy counts upwards from the pivot 11 pixels above the feet, the same pivot paintAim draws
		// from.
		int dy = this.y - 11 - py;
		if (dx == 0 && dy == 0) {
			return;
		}
		int a = MathUtils.atan2Angle(dx, dy);
		// Angles past 270 count as below level (340 becomes -20), so the clamp to -30 holds
		// instead of jumping to 90.
		if (a > 270) {
			a -= 360;
		}
		int dir = dx >= 0 ? 2 : 0;
		int elevation = dir == 2 ? a : 180 - a;
		elevation = elevation > 90 ? 90 : (elevation < -30 ? -30 : elevation);
		this.direction = dir;
		this.setAngle(dir == 2 ? elevation : 180 - elevation);
	}

	private static boolean solid(int x, int y) {
		return GameConfig.map.collidesWithLand(x, y);
	}

	/** The battle can start before the map's land images are in (126); nothing falls until then. */
	private static boolean landsLoaded() {
		for (int i = 0; i < MapManager.lands.size(); ++i) {
			Hole land = (Hole) MapManager.lands.elementAt(i);
			// Only lands that decode pixels and have none yet hold gravity back.
			if (land.decodePixels && land.pixels == null) {
				return false;
			}
		}
		return true;
	}

	/** One pixel of walking: climbs or steps down up to STEP_HEIGHT; false when a wall stops it. */
	private boolean step(int dx) {
		int nx = this.x + dx;
		// The map's edges stop walking.
		if (nx < 0 || nx >= MapManager.mapWidth) {
			return false;
		}
		int ny = this.y;
		// Climbs while the pixel above the feet is solid. More than STEP_HEIGHT pixels counts as a
		// wall, and the fighter does not move.
		for (int k = 0; solid(nx, ny - 1); ++k) {
			if (k >= STEP_HEIGHT) {
				return false;
			}
			--ny;
		}
		// Steps down at most STEP_HEIGHT pixels; if there is still no ground, gravity takes over
		// below.
		for (int k = 0; k < STEP_HEIGHT && !solid(nx, ny); ++k) {
			++ny;
		}
		this.x = nx;
		this.y = ny;
		if (!solid(nx, ny)) {
			this.checkFall = true;
		}
		return true;
	}

	/**
	 * The battle step of a frame (update() runs it while the battle screen shows; the intro runs
	 * it alone): walking along a path the server sent, flying, falling, reactions.
	 */
	public final void animate() {
		if (this.floatTimer > 0) {
			--this.floatTimer;
		}
		if (this.state == 5) {
			this.busy = false;
			return;
		}
		// Cheer, hurt and shoot are timed by effectCounter and end back in standing.
		if (this.effectCounter > 0 && --this.effectCounter == 0 && (this.state == 4 || this.state == 6 || this.state == 8)) {
			this.state = 0;
		}
		// Moved from outside (a turn start, a teleport): look for the ground again.
		if (this.x != this.posX || this.y != this.posY) {
			this.checkFall = true;
		}
		// State 12 holds the fighter in place; nothing moves it.
		if (this.state != 12) {
			if (this.hasNext) {
				this.walkToNext();
			} else if (this.flying) {
				this.fly();
			} else {
				this.applyGravity();
			}
		}
		boolean local = this.slot == GameConfig.localIndex;
		if (local && this.aiming && MainCanvas.pressed && PlayerManager.isLocalTurn() && this.canAct && this.actionState == 0) {
			// The pointer is in screen coordinates; Status.x and Status.y move it into the world.
			this.aimAt(MainCanvas.pointerX + Status.x, MainCanvas.pointerY + Status.y);
		}
		// Settled means no walking, flying, falling or hold. Only then is a move sent (21), so one
		// packet goes per move and not one per frame.
		boolean settled = !this.hasNext && !this.flying && this.state != 16 && this.state != 1 && this.state != 12;
		if (settled && this.needsUpdate) {
			this.needsUpdate = false;
			if (local) {
				PacketSender.getInstance().sendMove((short) this.x, (short) this.y);
			}
		}
		// busy clears once the fighter is settled, is not shooting and its timed state is over.
		if (this.busy && settled && !this.shooting && this.effectCounter == 0) {
			this.busy = false;
		}
		this.highlighted = PlayerManager.currentIndex == this.slot;
		this.canUseItem = this.hasTurn && this.canAct && this.powerPercent >= 100;
		// Saved last, so next frame's check sees only changes made from outside.
		this.posX = (short) this.x;
		this.posY = (short) this.y;
	}

	/** Walks two pixels a frame towards the point another client reported (21, -64). */
	private void walkToNext() {
		int dx = this.nextX - this.x;
		// Within 2 pixels, or when a wall stops a step, the fighter snaps to the reported point.
		if (Math.abs(dx) > 2) {
			this.face(dx < 0 ? 0 : 2);
			this.state = 1;
			++this.moveStep;
			if (this.step(dx < 0 ? -1 : 1) && this.step(dx < 0 ? -1 : 1)) {
				return;
			}
		}
		this.x = this.nextX;
		this.y = this.nextY;
		this.hasNext = false;
		this.state = 0;
		this.checkFall = true;
	}

	private void fly() {
		int dx = this.flyX - this.x;
		int dy = this.flyY - this.y;
		// At most 6 pixels per axis each frame, so diagonal flights can end on one axis first.
		this.x += dx > 6 ? 6 : (dx < -6 ? -6 : dx);
		this.y += dy > 6 ? 6 : (dy < -6 ? -6 : dy);
		if (this.x == this.flyX && this.y == this.flyY) {
			this.flying = false;
			this.checkFall = true;
		}
	}

	/** Falls, faster each frame, to groundY, the first solid pixel below the feet. */
	private void applyGravity() {
		if (this.state == 16) {
			// Falls one pixel a frame faster each frame, up to 12.
			if (this.fallSpeed < 12) {
				++this.fallSpeed;
			}
			this.y += this.fallSpeed;
			// A fall is also stopped 60 pixels below the bottom of the map.
			if (this.y >= this.groundY || this.y > MapManager.mapHeight + 60) {
				this.y = this.y >= this.groundY ? this.groundY : MapManager.mapHeight + 60;
				this.state = 0;
				this.grounded = true;
				this.fallSpeed = 0;
				this.needsUpdate = true;
				GameConfig.particles.addParticle(this.x, this.y, (byte) 4);
			}
			return;
		}
		// No ground scan while the fighter stands and nothing asked for a recheck.
		if (!this.checkFall && this.grounded || !landsLoaded()) {
			return;
		}
		this.checkFall = false;
		if (solid(this.x, this.y)) {
			this.grounded = true;
			// Standing inside the ground: come up to its surface.
			for (int k = 0; k < 20 && solid(this.x, this.y - 1); ++k) {
				--this.y;
			}
			return;
		}
		this.groundY = this.y;
		// With no land below, groundY ends at mapHeight + 1.
		while (this.groundY <= MapManager.mapHeight && !solid(this.x, this.groundY)) {
			++this.groundY;
		}
		this.grounded = false;
		this.fallSpeed = 0;
		this.busy = true;
		this.state = 16;
	}

	/** Draws the fighter in the world; the parts are mirrored when it faces left. */
	public final void paint(ScaledGraphics g) {
		// An invisible fighter is hidden only from the other team; allies still see it.
		if (this.hidden || this.invisible && !this.isAlly()) {
			return;
		}
		if (this.state == 5) {
			// a small grave
			g.setColor(8421504);
			g.fillRect(this.x - 1, this.y - 14, 3, 14);
			g.fillRect(this.x - 5, this.y - 11, 11, 3);
		} else {
			boolean mirror = this.direction != 2;
			int[][] frames = pose(this.state);
			int[] frame = frames[this.animFrame < frames.length ? this.animFrame : 0];
			this.drawBattlePart(g, this.leg, frame[1], mirror);
			this.drawBattlePart(g, this.body, frame[2], mirror);
			this.drawBattlePart(g, this.belt, frame[4], mirror);
			// A gift box is only its head part.
			if (this.body >= 0) {
				this.drawBattlePart(g, FACE_PART, frame[0], mirror);
			}
			this.drawBattlePart(g, this.head, frame[0], mirror);
			this.drawBattlePart(g, this.hat, frame[3], mirror);
			this.drawBattlePart(g, this.weapon, frame[5], mirror);
		}
		if (this.stunned && this.state != 5) {
			g.setColor(16776960);
			// The two stun dots circle 20 degrees a frame.
			int a = MainCanvas.frameCounter * 20 % 360;
			g.fillRect(this.x + (10 * MathUtils.cos(a) >> 10) - 1, this.y - 36, 3, 3);
			g.fillRect(this.x - (10 * MathUtils.cos(a) >> 10) - 1, this.y - 34, 3, 3);
		}
		if (this.floatTimer > 0 && this.floatText != null) {
			// The text rises one pixel a frame over its 30 frames, starting 40 above the feet.
			Font.plainFont.drawBordered(g, this.floatText, this.x, this.y - 40 - (30 - this.floatTimer), 2, Font.outlineFont);
		}
	}

	/** As paint(g, x, y) draws a part, at the fighter's feet; mirrored about the 30-pixel frame's middle. */
	private void drawBattlePart(ScaledGraphics g, int part, int slot, boolean mirror) {
		Slot s = partSlot(part, slot);
		if (s == null) {
			return;
		}
		if (mirror) {
			ImageCache.drawSprite(g, s.id, this.x + 15 - s.offsetX, this.y - 30 + s.offsetY, 2, 24, true);
		} else {
			ImageCache.drawSprite(g, s.id, this.x - 15 + s.offsetX, this.y - 30 + s.offsetY, 0, 0, true);
		}
	}

	/** On the local player's team (or the local player). */
	private boolean isAlly() {
		Player local = PlayerManager.players[GameConfig.localIndex];
		// The local fighter counts as an ally even when its slot is empty.
		return this.slot == GameConfig.localIndex || local != null && local.team == this.team;
	}

	/** The aim of the local fighter: a dotted line along the angle and, on touch screens, the two handles. */
	public final void paintAim(ScaledGraphics g) {
		int px = this.x;
		int py = this.y - 11;
		int cos = MathUtils.cos(this.angle);
		int sin = MathUtils.sin(this.angle);
		g.setColor(16777215);
		// Dots at 10, 15, 20 and 25 pixels from the pivot.
		for (int r = 10; r < AIM_RADIUS; r += 5) {
			g.fillRect(px + (r * cos >> 10) - 1, py - (r * sin >> 10) - 1, 2, 2);
		}
		if (MainCanvas.hasPointerEvents) {
			// The handle on the facing side is yellow and the other grey.
			g.setColor(this.direction == 2 ? 16776960 : 8421504);
			g.fillArc(px + this.rightAimX - 4, py - this.rightAimY - 4, 8, 8, 0, 360);
			g.setColor(this.direction == 2 ? 8421504 : 16776960);
			g.fillArc(px + this.leftAimX - 4, py - this.leftAimY - 4, 8, 8, 0, 360);
		}
	}

	/** Name and HP bar; (x, y) is the top-left of a 35-pixel-wide box above the fighter. */
	public final void paintInfo(ScaledGraphics g, int x, int y) {
		// dead fighters and gift boxes (no name) show nothing
		if (this.state == 5 || this.name == null) {
			return;
		}
		Font.plainFont.drawBordered(g, this.name, x + 17, y, 2, Font.outlineFont);
		g.setColor(0);
		g.fillRect(x + 4, y + 14, 27, 4);
		// Green for allies, red for the other team.
		g.setColor(this.isAlly() ? 3394611 : 16724787);
		// The bar of up to 25 pixels fits inside the 27-pixel black frame.
		g.fillRect(x + 5, y + 15, this.hpBar, 2);
	}
}
