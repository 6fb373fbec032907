/*
 * Runs the game's per-frame update, paint and input handling, and holds the static UI state that
 * other screens read. update() advances the frame counter and ticks popups, then routes work to
 * the topmost active layer (overlay, scroll menu or list panels) before updateInput and the
 * current screen's own update. paint draws in stacking order, screen first and popups last. Key
 * and pointer callbacks only set static flags that screens read during update and that the clear
 * methods reset. It also loads the level and body-part tables, and handles the message box and
 * card top-up menu events in handleEvent.
 */
package unnamed;

import coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends GameLoopCanvas
	implements Drawable {
	
	/**
	 * Set in init; static helpers pass it as the event target of the MenuButtons they create.
	 */
	public static MainCanvas instance;
	/**
	 * Incremented once per update and reset to 0 once it passes 100000000, keeping modulo timing
	 * such as drawBusy in int range.
	 */
	public static int frameCounter;
	
	/**
	 * Scaled canvas size set by setupScreen; the halves use integer division, so a width of 241
	 * gives halfWidth 120.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int halfHeight;
	public static int halfWidth;
	
	public static BaseScreen currentScreen;
	public static LogoScreen logoScreen;
	public static GameConfig gameConfig;
	public static ServerType serverType;
	public static ServerSelectScreen serverSelect;
	public static ClothingMenu clothingMenu;
	public static TextInputDialog inputDialog;
	public static ScrollMenu scrollMenu;
	public static boolean pending;
	public static MessageBox messageBox = new MessageBox();
	/**
	 * While non-null it receives every key press and is updated and drawn instead of the scroll
	 * menu.
	 */
	public static BaseScreen2 overlay;
	
	public static ListPanel listPanel;
	public static ListPanel secondPanel;
	/**
	 * Elements are cast to Popup; PopupLayer entries are drawn only by paintPopups, all others at
	 * the end of paint.
	 */
	public static FriendList popupStack = new FriendList("currPopup");
	public static PopupLayer popupLayer;
	/**
	 * Decremented once per update and never below 0.
	 */
	public static int cooldown;
	public static PopupPainter popupPainter;
	
	// Key slots follow the keypad digits (2 up, 4 left, 6 right, 8 down, 5 fire);
	// 10 is '*', 11 is '#', 12 and 13 are the soft keys.
	public static boolean[] keyDown = new boolean[14];
	/**
	 * Set only on release, and only for non-direction keys; direction keys just clear keyHeld.
	 */
	public static boolean[] keyReleased = new boolean[14];
	/**
	 * True from a key's press until its release, unlike keyDown which stays set until clearKeys.
	 */
	public static boolean[] keyHeld = new boolean[14];
	
	public static int pointerX;
	public static int pointerY;
	/**
	 * Point where the current press began; it is kept through drags so a release can be judged by
	 * its start.
	 */
	public static int pointerDownX;
	public static int pointerDownY;
	public static boolean pressed;
	public static boolean touched;
	public static boolean hasPointerEvents;
	public static boolean released;
	public static Image busyImage0;
	public static Image busyImage1;
	public static Image busyImage2;
	public static Image busyImage3;
	public static Image busyImage4;
	public static ItemSlots[] parts;
	/**
	 * When active, timerElapsed counts updates and Screen.onTimerEnd fires when it equals
	 * timerLimit; with a limit of 30 and elapsed 0, it fires on the 30th update.
	 */
	public static boolean timerActive;
	public static int timerElapsed;
	public static int timerLimit;
	public ScaledGraphics graphicsWrapper = new ScaledGraphics();
	public static boolean acceptInput = true;
	/**
	 * frameCounter value at the last showPopup call.
	 */
	public static int popupFrame;
	/**
	 * Next guide page shown by event 9001; showCardMenu resets it to 0.
	 */
	public static int menuIndex;
	/**
	 * 0 selects menuItemsA and cardNumberA; any other value selects the B variants.
	 */
	public static byte cardType;
	public static String[] menuItemsA;
	public static String[] menuItemsB;
	public static String cardNumberA;
	public static String cardNumberB;
	/**
	 * Counts busy-animation steps; drawBusy wraps it at 1000.
	 */
	public static int busyFrame;

	static
	{
		new Random();
	}

	private static void loadBusyImages()
	{
		busyImage0=loadImageFromBase("/gui2/busy0.png");
		busyImage1=loadImageFromBase("/gui2/busy1.png");
		busyImage2=loadImageFromBase("/gui2/busy2.png");
		busyImage3=loadImageFromBase("/gui2/busy3.png");
		busyImage4=loadImageFromBase("/gui2/busy4.png");
	}

	public MainCanvas()
	{
		init();
	}

	/**
	 * Translating by the negated origin undoes any translation already applied, so later drawing
	 * uses screen coordinates, clipped to the whole screen.
	 */
	public static void applyViewport(ScaledGraphics scaledgraphics) {
		scaledgraphics.translate(-scaledgraphics.getOriginX(),
				-scaledgraphics.getOriginY());
		scaledgraphics.setClip(0, 0, screenWidth, screenHeight);
	}
	/**
	 * Reads the level table from the given bytes, or from the "dataLevel" record when null.
	 * Format: a byte count, then per level a UTF name, an int of experience and a short image id.
	 * Exceptions are swallowed, so a short stream leaves the remaining entries null or zero.
	 */
	public static void loadLevelTable(byte data[])
	{
		DataInputStream dataTable = null;
		try
		{
			if (data == null)
				dataTable = new DataInputStream(
						new ByteArrayInputStream(
								RecordStorage.loadRecord("dataLevel")));
			else
				dataTable = new DataInputStream(
						new ByteArrayInputStream(data));
			byte count = dataTable.readByte();
			Player.levelNames = new String[count];
			Player.levelExp = new int[count];
			Player.levelImages = new short[count];
			for (int l = 0; l < count; l++)
			{
				Player.levelNames[l] = dataTable.readUTF();
				Player.levelExp[l] = dataTable.readInt();
				Player.levelImages[l] = dataTable.readShort();
			}
		}
		catch (Exception _ex)
		{

		}
	}
	/**
	 * Reads the body parts' frame slots, from the bytes given or from the "dataPart" record when
	 * null. Format: a short count, then per part a slot-type byte followed by as many (short
	 * sprite id, byte offsetX, byte offsetY) triples as that type has slots.
	 */
	public static void loadParts(byte data[])
	{
		DataInputStream dataItems;
		dataItems = null;
		try
		{
			if (data == null)
				dataItems = new DataInputStream(
						new ByteArrayInputStream(
								RecordStorage.loadRecord("dataPart")));
			else
				dataItems = new DataInputStream(
						new ByteArrayInputStream(data));
			// The count sizes parts, so an old table is replaced even if reading fails midway.
			short count = dataItems.readShort();
			parts = new ItemSlots[count];
			int i = 0;
			int j = 0;
			while (i < count)
			{
				byte slotType = dataItems.readByte();
				parts[i] = new ItemSlots(slotType);
				j = 0;
				// Stops when the slot array the ItemSlots constructor sized from the type byte is
				// full, so the stream must carry exactly that many triples.
				do
				{
					if (j >= parts[i].slots.length)
						break;
					parts[i].slots[j] = new Slot();
					parts[i].slots[j].id = dataItems.readShort();
					parts[i].slots[j].offsetX = dataItems.readByte();
					parts[i].slots[j].offsetY = dataItems.readByte();
					j++;
				} while (true);
				i++;
			}
		}
		catch (Exception exception)
		{
			// A failed read leaves later parts entries null.
			exception.printStackTrace();
		}
		finally
		{
			try
			{
				if (dataItems != null)
					dataItems.close();
			}
			catch (IOException _ex)
			{
				_ex.printStackTrace();
			}

		}
	}
	/**
	 * setupScreen must run before footerHeight is chosen and before ScaledGraphics.scale is
	 * checked, because it sizes the screen and builds the logo screen.
	 */
	private void init()
	{
		Background.lowMemory = RecordStorage.loadByte("graphic") == 1;
		instance = this;
		if ((this.hasPointerEvents()))
		{
			hasPointerEvents = true;
			setupScreen();
			BaseScreen.footerHeight = 26;
		}
		else
		{
			hasPointerEvents = false;
			setupScreen();
		}
		// Without pointer events at scale 1 the footer is 20 high; with pointer events it is 26;
		// otherwise it keeps its default.
		if (!hasPointerEvents && ScaledGraphics.scale == 1)
			BaseScreen.footerHeight = 20;
		scrollMenu = new ScrollMenu();
		listPanel = new ListPanel();
		Hole.loadPixels();
		BaseScreen.loadResources();
		BaseScreen.loadResources();
		BaseScreen.loadResources();
		Effect.loadIceImage();
		loadBusyImages();
		// The "dissound" record must hold 1 for soundOff to be true.
		Screen.soundOff = RecordStorage.loadByte("dissound") == 1;
	}
	/**
	 * Tries the resource under "/x<scale>" first, and on IOException loads a record named from the
	 * last folder segment of the path before the extension. For "/gui/bg.png" at scale 2 this
	 * tries "/x2/gui/bg.png", then record "bg". Returns null if both fail.
	 */
	public static Image loadImage(String path)
	{
		Image image = null;
		String scaledPath = "/x" + ScaledGraphics.scale + path;
		try
		{
			image = Image.createImage(scaledPath);
		}
		catch (IOException _ex)
		{
			try
			{

				String pathParts[] = MathUtils.splitString(scaledPath, ".", 0);
				String folders[] = MathUtils.splitString(pathParts[0], "/", 0);
				String recordName = folders[folders.length - 1];
				byte bytes[] = RecordStorage.loadRecord(recordName);
				if (bytes != null)
					image = Image.createImage(bytes, 0, bytes.length);
			}
			catch (Exception _ex2)
			{

			}
		}
		return image;
	}
	/**
	 * Loads the path as given, with no scale prefix; returns null on IOException.
	 */
	public static Image loadImageDirect(String path)
	{
		Image image = null;
		try
		{
			image = Image.createImage(path);
		}
		catch (IOException _ex)
		{
			try
			{
			}
			catch (Exception _ex2)
			{

			}
		}
		return image;
	}
	/**
	 * Adds the scale prefix like loadImage but has no record fallback, returning null when the
	 * resource is missing.
	 */
	public static Image loadImageFromBase(String path)
	{
		Image image = null;
		String scaledPath = "/x" + ScaledGraphics.scale + path;
		try
		{
			image = Image.createImage(scaledPath);
		}
		catch (IOException _ex)
		{
			try
			{
			}
			catch (Exception _ex3)
			{
			}
		}
		return image;
	}
	/**
	 * Full-screen mode must be set before the size is read, since in MIDP it changes the canvas
	 * size.
	 */
	private void setupScreen()
	{
		this.setFullScreenMode(true);
		screenWidth = this.getScaledWidth();
		screenHeight = this.getScaledHeight();
		BaseScreen.screenWidth = screenWidth;
		BaseScreen.screenHeight = screenHeight;
		halfHeight = screenHeight / 2;
		halfWidth = screenWidth / 2;
		logoScreen = new LogoScreen();
		logoScreen.onShow();
		Background.loadBackground(6);
	}
	public static void createPopups()
	{
		popupLayer = new PopupLayer();
		serverType = new ServerType();
		inputDialog = new TextInputDialog();
		serverSelect = new ServerSelectScreen();
		GameConfig.map = new MapManager();
		popupPainter = new PopupPainter();
		new IconLoader();
	}
	public final int getGameAction(int keyCode)
	{
		return super.getGameAction(keyCode);
	}

	/**
	 * Gives input to one layer in priority order: scroll menu, overlay, then nothing while
	 * MessageBox2 is visible. Otherwise holding both soft keys requests the server menu, and the
	 * screen ticks only while the list panel is closed.
	 */
	private static void updateInput()
	{
		if (scrollMenu.active)
		{
			scrollMenu.update();
			return;
		}
		if (overlay != null)
		{
			overlay.update();
			return;
		} else {
			if(MessageBox2.visible)
				return;
			if ((keyDown[12]) && (keyDown[13]))
				PacketSender.getInstance().requestServerMenu();
			if (!listPanel.active)
				currentScreen.tick();
			return;
		}

	}

	public final void update()
	{
		// Order matters: popups and panels animate before updateInput, and currentScreen.update
		// runs last, so currentScreen must be non-null here.
		ImageCache.trimCache();
		frameCounter++;
		if(frameCounter >100000000)
			frameCounter = 0;
		if (cooldown > 0)
			cooldown--;
		for (int i = 0; i < popupStack.size(); i++)
			((Popup)popupStack.elementAt(i)).update();
		if (overlay != null)
			overlay.update();
		else if (scrollMenu.active)
			scrollMenu.animate();
		else if (listPanel.active)
		{
			listPanel.animate();
			// By operator precedence this is (hit && secondPanel != null) || secondPanel == null,
			// so a lone panel updates every frame while a paired one updates only when touched.
			if (isInArea(
					(listPanel.offsetX),
					(listPanel.offsetY),
					(listPanel.panelWidth),
					(listPanel.panelHeight)) && secondPanel != null || secondPanel == null)
				listPanel.update();
			if (secondPanel != null)
			{
				if (secondPanel.active)
				{
					secondPanel.animate();
					if (isInArea(
							(secondPanel.offsetX),
							(secondPanel.offsetY),
							(secondPanel.panelWidth),
							(secondPanel.panelHeight)))
						secondPanel.update();
					else {
						// A release in the gap between the two panels updates both, and closes the
						// first panel when the press also started in that gap.
						if (isInArea(
								((listPanel.offsetX) + (listPanel.panelWidth)),
								(listPanel.offsetY),
								(screenWidth - (listPanel.panelWidth * 2)),
								(listPanel.panelHeight)) && (released))
						{
							listPanel.update();
							secondPanel.update();
							if ((pointerDownX > (listPanel.offsetX) + (listPanel.panelWidth)) && (pointerDownX < (secondPanel.offsetX)))
								if (listPanel.hasCards)
									listPanel.closeMenu();
								else
									listPanel.close();
						}
					}
				}
			} else {
				// With panelWidth 100 and screenWidth 240, a release anywhere from x 100 to 240
				// inside the panel's height closes it.
				boolean rightOfPanel = isInArea(
						((listPanel.offsetX) + (listPanel.panelWidth)),
						(listPanel.offsetY),
						screenWidth - (listPanel.panelWidth),
						(listPanel.panelHeight));
				if (rightOfPanel && (released) && !MessageBox2.visible)
					if (listPanel.hasCards)
						listPanel.closeMenu();
					else
						listPanel.close();
			}
		}
		if (currentScreen != null)
			if (StatusLog.current != null)
			{
				StatusLog.current.update();
				if (!scrollMenu.active)
					StatusLog.current.scroll();
			}
		MessageBox2.tick();
		updateInput();
		currentScreen.update();
		// Runs after the screen update, so onTimerEnd sees that frame's state.
		if (timerActive)
		{
			timerElapsed++;
			if (timerElapsed == timerLimit)
			{
				timerElapsed = 0;
				timerActive = false;
				Screen.onTimerEnd();
			}
		}
	}

	/**
	 * Draws only the first PopupLayer found in the stack, then stops.
	 */
	public static void paintPopups(ScaledGraphics scaledgraphics)
	{
		for (int i = 0; i < popupStack.size(); i++)
		{
			if (!(popupStack.elementAt(i) instanceof PopupLayer))
				continue;
			((Popup)popupStack.elementAt(i)).render(scaledgraphics);
			break;
		}
	}

	/**
	 * Draws back to front: screen, list panels with their PopupLayer, status log, MessageBox2, the
	 * overlay or scroll menu, then the other popups.
	 */
	public final void paint(Graphics g)
	{
		graphicsWrapper.graphics = g;
		currentScreen.draw(graphicsWrapper);
		if (listPanel.active)
		{
			listPanel.paint(graphicsWrapper);
			if (secondPanel != null && secondPanel.active)
				secondPanel.paint(graphicsWrapper);
			paintPopups(graphicsWrapper);
		}
		if (StatusLog.current != null)
			StatusLog.current.draw(graphicsWrapper);
		MessageBox2.draw(graphicsWrapper);
		if (overlay != null)
			overlay.draw(graphicsWrapper);
		else if (scrollMenu.active)
			scrollMenu.render(graphicsWrapper);
		// Widens the clip so earlier drawing's clip cannot cut off popups.
		graphicsWrapper.setClip(0, 0, 1000, 1000);
		for (int i = 0; i < popupStack.size(); i++)
			if (!((popupStack.elementAt(i)) instanceof PopupLayer))
				((Popup)popupStack.elementAt(i)).render(graphicsWrapper);
	}

	public final void KeyPressed(int keyCode)
	{
		handleKeyPressed(keyCode);
	}

	/**
	 * An open overlay takes the raw key code and nothing else is recorded; otherwise the screen
	 * sees the code first and then the slot flags are set. Codes 48 to 57 are the ASCII digits, 35
	 * is '#' and 42 is '*'.
	 */
	private static void handleKeyPressed(int keyCode)
	{
		if (overlay != null)
		{
			overlay.handleKey(keyCode);
			return;
		} else {
			currentScreen.onKey(keyCode);
			switch (keyCode)
			{
				case -39:
				case -2:
					keyHeld[8] = true;
					keyDown[8] = true;
					return;
				case -38:
				case -1:
					keyHeld[2] = true;
					keyDown[2] = true;
					return;
				case -22:
				case -7:
					keyHeld[13] = true;
					keyDown[13] = true;
					return;
				case -21:
				case -6:
					keyHeld[12] = true;
					keyDown[12] = true;
					return;
				case -5:
				case 10:
					keyHeld[5] = true;
					keyDown[5] = true;
					return;
				case -4:
					keyHeld[6] = true;
					keyDown[6] = true;
					return;
				case -3:
					keyHeld[4] = true;
					keyDown[4] = true;
					return;
				case 35:
					keyHeld[11] = true;
					keyDown[11] = true;
					return;
				case 42:
					keyHeld[10] = true;
					keyDown[10] = true;
					return;
				case 48:
					keyHeld[0] = true;
					keyDown[0] = true;
					return;
				// Keys 1 and 3 are recorded only on the GameConfig screen while acceptInput is
				// true.
				case 49:
					if (
							(currentScreen == GameConfig.instance)
							&& (acceptInput))
					{
						keyHeld[1] = true;
						keyDown[1] = true;
					}
					return;
				case 51:
					if (
							(currentScreen == GameConfig.instance)
							&& (acceptInput))
					{
						keyHeld[3] = true;
						keyDown[3] = true;
					}
					return;
				case 55:
					keyHeld[7] = true;
					keyDown[7] = true;
					return;
				case 57:
					keyHeld[9] = true;
					keyDown[9] = true;
					return;
			}
			return;
		}
	}

	public final void KeyReleased(int keyCode)
	{
		handleKeyReleased(keyCode);
	}

	/**
	 * Unlike the press handler this runs even while an overlay is open, so held keys are cleared
	 * anyway.
	 */
	private static void handleKeyReleased(int keyCode)
	{
		switch (keyCode)
		{
		case -39:
		case -2:
			keyHeld[8] = false;
			return;
		case -38:
		case -1:
			keyHeld[2] = false;
			return;
		case -22:
		case -7:
			keyHeld[13] = false;
			keyReleased[13] = true;
			return;
		case -21:
		case -6:
			keyHeld[12] = false;
			keyReleased[12] = true;
			return;
		case -5:
		case 10:
			keyHeld[5] = false;
			keyReleased[5] = true;
			return;
		case -4:
			keyHeld[6] = false;
			return;
		case -3:
			keyHeld[4] = false;
			return;
		case 35:
			keyHeld[11] = false;
			keyReleased[11] = true;
			return;
		case 42:
			keyHeld[10] = false;
			keyReleased[10] = true;
			return;
		case 48:
			keyHeld[0] = false;
			keyReleased[0] = true;
			return;
		case 49:
			if ((currentScreen == GameConfig.instance)
					&& (acceptInput))
			{
				keyHeld[1] = false;
				keyReleased[1] = true;
			}
			return;
		case 51:
			if ((currentScreen == GameConfig.instance)
					&& (acceptInput))

			{
				keyHeld[3] = false;
				keyReleased[3] = true;
			}
			return;
		case 55:
			keyHeld[7] = false;
			keyReleased[7] = true;
			return;
		case 57:
			keyHeld[9] = false;
			keyReleased[9] = true;
			return;

		}
	}

	/**
	 * Hit test for a box of width and height, edges included. It is true only while the
	 * pointer is pressed or has been touched since the last clearPointer.
	 */
	public static boolean isInArea(int x, int y, int width, int height)
	{
		if (pressed || touched)
		{
			if ((pointerX >= x) && (pointerX <= x + width)
					&& (pointerY >= y) && (pointerY <= y + height))
				return true;
			return false;
		} else {
			return false;
		}

	}

	/**
	 * Same hit test as isInArea, but it counts released instead of touched, so it also hits on the
	 * frame the pointer is lifted.
	 */
	public static boolean isInAreaDrag(int x, int y, int width, int height)
	{
		if (pressed || released)
		{
			if ((pointerX >= x) && (pointerX <= x + width)
					&& (pointerY >= y) && (pointerY <= y + height))
				return true;
			return false;
		} else {
			return false;
		}

	}

	/**
	 * The OK button sends event 1000, which handleEvent uses to close the overlay.
	 */
	public static void showMessage(String s)
	{
		messageBox.open(
				s,
				null,
				new MenuButton("OK", instance, 1000, null),
				null);
		overlay = messageBox;
	}
	/**
	 * The error message is shown as a button-less loading popup while the list panel is closed;
	 * otherwise the caller's button is relabelled "OK".
	 */
	public static void showMessage(String s, MenuButton menubutton)
	{
		if(s.equals(Strings.getErrorMessage()) && !listPanel.active)
		{
			showPopup(s);
			return;
		}
		menubutton.label = "OK";
		messageBox.open(s, null, menubutton, null);
		overlay = messageBox;
	}

	/**
	 * Like showMessage but keeps the button's own label, so the guide pages can use next and done
	 * labels.
	 */
	private static void showMessageInternal(String s, MenuButton menubutton)
	{
		if(s.equals(Strings.getErrorMessage()) && !listPanel.active)
		{
			showPopup(s);
			return;
		}
		messageBox.open(s, null, menubutton, null);
		overlay = messageBox;
	}

	/**
	 * Menu buttons send 9001 for the guide pages, 9002 to open card input and 9004 to cancel; the
	 * status text depends on cardType.
	 */
	public static void showCardMenu(byte abyte)
	{
		menuIndex = 0;
		cardType = abyte;
		StatusLog.show("N\u1EA1p " +
				(cardType != 0 ? "ng\u1ECDc" : "v\u00E0ng") +
				" t\u1EEB th\u1EBB c\u00E0o", 100000);
		FriendList friendlist = new FriendList("menu");
		friendlist.addElement(new MenuButton("H\u01B0\u1EDBng d\u1EABn", instance, 9001, null));
		friendlist.addElement(new MenuButton("N\u1EA1p th\u1EBB", instance, 9002, null));
		friendlist.addElement(new MenuButton(Strings.cancel(), instance, 9004, null));
		scrollMenu.open(friendlist);
		if (MessageBox2.visible)
			MessageBox2.hide();
		if (listPanel.hasCards)
			listPanel.closeMenu();
	}

	/**
	 * Turns off the scroll menu so the dialog is the only active layer.
	 */
	public static void showDialog(String s, MenuButton menubutton, MenuButton menubutton1)
	{
		messageBox.open(s, menubutton, null, menubutton1);
		overlay = messageBox;
		if (scrollMenu.active)
			scrollMenu.active = false;
	}

	/**
	 * Opens the box with no buttons and marks it as loading; only clearPopup or another overlay
	 * removes it.
	 */
	public static void showPopup(String s)
	{
		popupFrame = frameCounter;
		messageBox.open(s, null, null, null);
		messageBox.loading = true;
		overlay = messageBox;
	}

	public static void clearPopup()
	{
		overlay = null;
	}
	public final void onHide()
	{
		if (gameConfig != null)
			PacketSender.getInstance().sendLeaveBoard();
	}

	public static void clearPointer()
	{
		touched = false;
		pressed = false;
		released = false;
	}

	/**
	 * Clears keyDown and released but leaves keyHeld and keyReleased as they are.
	 */
	public static void clearKeys()
	{
		for (int i = 0; i < 14; i++)
			keyDown[i] = false;

		released = false;
	}

	public static void clearHeld()
	{
		for(int i = 0; i < 14; i++)
			keyHeld[i] = false;
	}

	/**
	 * Event ids: 1000, 1001 and 8882 close the overlay, 8885 forwards to MyMidlet, and 9001 to
	 * 9004 drive the card top-up flow.
	 */
	public final void handleEvent(int i, Object obj)
	{
		if (i == 1000)
			overlay = null;
		if (i == 1001)
			overlay = null;
		if (i == 8882)
			clearPopup();
		if(i == 8885)
		{
			MyMidlet.onCommand();
		}
		String as[];
		// Pages through the guide texts; with three texts the first two get a next button that
		// sends 9001 again, and the last gets a done button that sends 1000 to close.
		if (i == 9001)
			if ((as = cardType == 0 ? menuItemsA : menuItemsB) != null)
			{
				if (menuIndex < as.length)
				{
					showMessageInternal(
							as[menuIndex],
							new MenuButton(
									menuIndex == as.length - 1 ? Strings.getDoneLabel() : Strings.getNextLabel(), this, (menuIndex == as.length - 1 ? 1000 : 9001), null));
					menuIndex++;
				}
				StatusLog.current = null;
			}
		if (i == 9002)
		{
			inputDialog = new TextInputDialog();
			inputDialog.open(cardType == 0 ? cardNumberA : cardNumberB, new MenuButton("N\u1EA1p " + (cardType == 0 ? "v\u00E0ng" : "ng\u1ECDc"), this, 9003, null), new MenuButton(Strings.cancel(), this, 1000, null));
			inputDialog.show();
			StatusLog.current = null;
		}
		// An empty first field is flagged before the second is checked; only when both are filled
		// is the overlay closed and the top-up sent, with the second field first.
		if (i == 9003)
		{
			if (inputDialog.firstField.text.equals(""))
			{
				inputDialog.firstField.invalid = true;
				inputDialog.secondField.invalid = false;
			} else {
				if (inputDialog.secondField.text.equals(""))
				{
					inputDialog.secondField.invalid = true;
					inputDialog.firstField.invalid = false;
				} else {
					overlay = null;
					PacketSender.getInstance().sendTopUp(
							inputDialog.secondField.text,
							inputDialog.firstField.text, cardType);
				}
			}
			StatusLog.current = null;
		}
		if (i == 9004)
		{
			StatusLog.current = null;
		}
	}

	public final void onDrag(int x, int y)
	{
		pointerX = x;
		pointerY = y;
	}

	/**
	 * Records the start point and sets both pressed and touched, so isInArea hits from this frame
	 * on.
	 */
	public final void onPress(int x, int y)
	{
		released = false;
		pressed = true;
		touched = true;
		pointerDownX = x;
		pointerDownY = y;
		pointerX = x;
		pointerY = y;
	}

	/**
	 * Resetting selectedSlot draws the footer buttons unhighlighted again.
	 */
	public final void onRelease(int x, int y)
	{
		pressed = false;
		released = true;
		BaseScreen.selectedSlot = -1;
		pointerX = x;
		pointerY = y;
	}
	/**
	 * The frame is chosen before the counter moves; busyFrame advances on even frameCounter
	 * values, so each image shows for about two updates. 1000 is a multiple of 5, so the wrap
	 * keeps the sequence smooth; busyFrame 7 shows image 2.
	 */
	public static void drawBusy(int x,int y,ScaledGraphics g)
	{
		int frame = busyFrame%5;
		if(frameCounter %2 == 0)
			busyFrame++;
		if(busyFrame==1000)
			busyFrame=0;
		if(frame==0)
			g.drawImage(busyImage0,x,y,Graphics.VCENTER|Graphics.HCENTER);
		if(frame==1)
			g.drawImage(busyImage1,x,y,Graphics.VCENTER|Graphics.HCENTER);
		if(frame==2)
			g.drawImage(busyImage2,x,y,Graphics.VCENTER|Graphics.HCENTER);
		if(frame==3)
			g.drawImage(busyImage3,x,y,Graphics.VCENTER|Graphics.HCENTER);
		if(frame==4)
			g.drawImage(busyImage4,x,y,Graphics.VCENTER|Graphics.HCENTER);
	}

}
