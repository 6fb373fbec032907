/*
 * Runs the battle screen and holds most battle state in static fields: players, map, camera,
 * bullets, timer, effects, wind, chat lines and reward figures. start builds fresh managers for a
 * match, and onShow resets each player and drops the local player in from a vehicle. After that,
 * update advances every subsystem once per frame, and draw paints the world, HUD, wind dial, bars,
 * result and messages in back-to-front layers. tick turns touch and key input into camera moves,
 * aiming, chat, item-menu moves and numbered commands, which handleEvent dispatches. onResult
 * switches to the result display, and exitToLobby, leaveTraining or endGame free the battle images
 * and leave.
 */
package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * The constructor stores the one instance in instance. Most state is static, so static helpers
 * such as notifyChange, addTimeBomb and setWind can work on it without a reference.
 */
public final class GameConfig extends BaseScreen implements Drawable {
   public static GameConfig instance;
   /**
    * One-shot effect triggers that draw checks each frame. Each spawns Effect objects around its
    * matching X/Y fields and then clears itself: the wave when its ring passes the screen width
    * plus 100, spark after 10 frames, burst after 30, dust and glow after 60.
    */
   public static boolean waveEffect;
   public static boolean sparkEffect;
   public static boolean burstEffect;
   public static boolean dustEffect;
   public static boolean glowEffect;
   public static ItemType[] itemTypes;
   /**
    * Ring size of the wave effect. draw adds 30 to the radius and 60 to the diameter each frame,
    * so the diameter stays twice the radius, and both go back to 0 when the wave ends.
    */
   public int waveDiameter;
   public int waveRadius;
   /**
    * Frame counter used by the spark, burst, dust and glow effects. Each of them advances it and
    * resets it to 0 when its own count is reached.
    */
   public int effectTicks = 0;
   /**
    * Centres for the matching effect flags. Sparks scatter within ±20 pixels of their centre, and
    * burst, dust and glow within ±50; the wave centre feeds buildWavePoints.
    */
   public static int waveX;
   public static int waveY;
   public static int sparkY;
   public static int sparkX;
   public static int burstX;
   public static int burstY;
   public static int dustX;
   public static int dustY;
   public static int glowX;
   public static int glowY;
   /**
    * Fields filled by the static block (logo, box, chat, focus and the bar pieces) keep their
    * images for the life of the class. The ones filled by loadIcons are set to null by
    * releaseImages and reloaded only on the next start.
    */
   public static Image logoImage;
   public static Image boxImage;
   public static Image chatImage;
   public static Image focusImage;
   public static Image zoomInImage;
   public static Image iconImage;
   public static Image windBackImage;
   public static Image windFrontImage;
   public static Image moveImage;
   public static Image shotImage;
   public static Image functionImage;
   public static Image listImage;
   public static Image barImage;
   public static Image zoomOutImage;
   public static Image angleButtonImage;
   public static Image angleButtonFocusImage;
   public static Image skillImage;
   public static Image skillFullImage;
   public static Image skipImage;
   public static Image windArrowImage;
   public static Image menuButtonImage;
   public static Image numBoxImage;
   public static Image ropeImage;
   public static Image menuIconImage;
   public static Image damageImage;
   public static Image winImage;
   public static Image loseImage;
   public static Image drawResultImage;
   public static Image flareImage;
   public static Image blackImage;
   public static Image expImage;
   /**
    * Time bombs currently on the map. explodeTimeBomb and startBombFlash look them up by id, and
    * update and draw walk the list each frame; start replaces the list with an empty one.
    */
   public static FriendList timeBombs = new FriendList("time bomb");
   /**
    * Focus-marker positions indexed by focusIndex, rebuilt in start from the screen size. draw
    * works out the positions for indices 11 to 15 itself, which is why entries 12 to 15 can be
    * empty arrays.
    */
   public static int[][] focusPositions;
   /**
    * Loading flags; isReady reports true only when all three are set.
    */
   public static boolean mapReady;
   public static boolean playersReady;
   public static boolean itemsReady;
   /**
    * Frames the focus marker has been shown. update clears focusIndex once this passes 10; index 4
    * is exempt and stays until changed elsewhere.
    */
   public int focusTimer;
   /**
    * Control currently showing the focus marker, or -1 for none. tick sets it when a control is
    * touched.
    */
   public static int focusIndex = -1;
   /**
    * Battle subsystems. start creates every one of these except map, and clearHandlers drops five
    * of them (playerManager, camera, itemPanel, explosions and timer).
    */
   public static MapManager map;
   public static PlayerManager playerManager;
   public static Status camera;
   public static ItemPanel itemPanel;
   public static FriendList explosions;
   public static ParticleManager particles;
   public static CountdownTimer timer;
   // Pause flag of the battle: the turn timer and the turn marker stop while it is set.
   public static boolean paused;
   public static boolean autoJoin;
   public static int transitionOffset;
   public static boolean focusTurn;
   public static boolean showInfo;
   public static boolean skipMapRender;
   public static Point3 clock = new Point3();
   // Bag slot whose icon the gun-change reply (-45) replaces.
   public static int changeIndex;
   // Record-store data versions ("vcBig", "vcData", "vcItem", "vcMap") and the server's ones.
   public static int bigVersion;
   public static int bigVersionNew;
   public static int dataVersion;
   public static int dataVersionNew;
   public static int itemVersion;
   public static int itemVersionNew;
   public static int mapVersion;
   public static int mapVersionNew;
   /**
    * Raw wind vector as passed to setWind; windAngle and windForce are derived from it there.
    */
   public static int windX;
   public static int windY;
   public static boolean tutorialMode;
   /**
    * Frame counter advanced in update and wrapped back to 0 once it passes 10000.
    */
   public static int frameCount;
   public static Image angleImage;
   public static Image hpBarImage;
   public static Image hpBarFullImage;
   /**
    * Three-piece bar images (left cap, repeated middle, right cap) drawn by drawBarSized and
    * drawBarClipped. The barBack set is the empty track behind the power and charge bars, and its
    * middle piece is one pixel taller than the others.
    */
   public static Image secondBarLeft;
   public static Image secondBarMid;
   public static Image secondBarRight;
   public static Image powerBarLeft;
   public static Image powerBarMid;
   public static Image powerBarRight;
   public static Image chargeBarLeft;
   public static Image chargeBarMid;
   public static Image chargeBarRight;
   public static Image barBackLeft;
   public static Image barBackMid;
   public static Image barBackRight;
   public static boolean finished;
   /**
    * Rewards given to onResult, shown by drawResultPanel. A plus sign is added when a value is
    * zero or more; negative values show their own minus sign.
    */
   public short expGain;
   public short rankGain;
   public int goldGain;
   /**
    * Vertical position of the result banner. While bannerMoving is set, update raises it by one
    * pixel a frame; once it drops below 50 it snaps to half the screen height minus 15 and stops.
    */
   public int bannerY;
   /**
    * Empty while the battle runs. onResult sets it to the win, lose or draw string, and a
    * non-empty value is what switches input handling, HUD drawing and the result display across
    * this class.
    */
   public static String resultText;
   /**
    * While following is set, update lowers followY by one per frame and stops once it goes below
    * the followed player's y plus 100.
    */
   public int followY;
   public boolean following;
   public int followIndex;
   public boolean bannerMoving;
   public boolean itemMenuOpen;
   /**
    * Cursor in the item menu, which holds two items per row. Keys 2 and 8 move by a whole row (2),
    * keys 4 and 6 by one with wraparound. -1 can be reached only on key devices, and draw then
    * puts the focus marker at the menu top.
    */
   public static int selectedItem;
   /**
    * Slot of the local player in PlayerManager.players.
    */
   public static byte localIndex;
   /**
    * Chat lines drawn above the bottom edge. updateMessages drops the oldest line each time
    * messageTimer runs out.
    */
   public static FriendList chatMessages;
   /**
    * Frames left before the oldest chat line is dropped; 0 means no countdown is running.
    */
   public static int messageTimer;
   /**
    * Lifetime of one chat line in frames. The static block sets 140, and onShow then picks 160 or
    * 80 depending on BaseScreen.isHighEnd.
    */
   public static int messageDuration;
   /**
    * Right command in free-camera mode; event 1016 installs it, and firing it sends 1016 again to
    * leave the mode.
    */
   public MenuButton cameraBackCommand;
   /**
    * OK button of the result panel, sending 1999 to go back to the lobby. The constructor fixes
    * its x; drawResultPanel sets its y under the last row.
    */
   public MenuButton continueCommand;
   /**
    * True while the local player drops in at the start of the battle. During the drop update
    * returns early, players are not updated, and the bottom HUD controls are not drawn.
    */
   public boolean introFalling;
   public FriendList vehicles;
   /**
    * Height where the dropping local player stops, taken from the player's position in onShow
    * before the player is lifted.
    */
   public int landingY;
   /**
    * Frames since the battle screen started, capped at 200.
    */
   public int startTicks;
   /**
    * Set to the current messageTimer whenever a chat is sent, then counted down by one each frame
    * in update.
    */
   public int chatCooldown;
   public boolean aimLeft;
   /**
    * Frames without a pointer drag while in free-scroll mode 9. Past 20, the camera goes back to
    * following the current player.
    */
   public int cameraIdle;
   public static boolean debugMode;
   /**
    * Slide offset of the item menu. updateScroll moves it 10 pixels per frame towards menuHeight
    * while the menu is open and towards 0 while it is closed.
    */
   public int menuOffset;
   public int menuTop;
   public int menuHeight;
   /**
    * Offset of the wind arrow from the dial centre, 12 pixels long in the direction of windAngle,
    * recomputed each frame in update.
    */
   public int windArrowX;
   public int windArrowY;
   /**
    * True while the local player cannot see; draw then covers the map with a white rectangle.
    */
   public static boolean blinded;
   /**
    * Parallel arrays of player ids and scores for the scoreboard in the top right corner. Entry i
    * of each belongs to the same row.
    */
   public static int[] rankIds;
   public static int[] rankScores;
   public static ParticleSystem backParticles;
   public static ParticleSystem frontParticles;
   /**
    * Time-bomb flash state. The radius grows by a speed that increases each frame; a negative
    * radius counts down to -20 before the flash ends.
    */
   public int flashRadius;
   public int flashX;
   public int flashY;
   public int flashSpeed;
   /**
    * Derived by setWind: the normalised direction and the integer length of the wind vector.
    */
   public static int windAngle;
   public static int windForce;
   /**
    * Counter in drawWind that rises to 6 and then falls to -1, turning around at each end.
    */
   public int windBlink;
   public boolean windBlinkDown;
   /**
    * Text drawn at the top left while noticeTimer is positive; drawNoticeAndResult takes one frame
    * off the timer each time it draws it.
    */
   public String noticeText;
   public int noticeTimer;
   /**
    * Rotation of the result flare: 2 degrees per frame, back to 0 after passing 360.
    */
   public int flareAngle;
   /**
    * Vertical centre of the result image. It starts at half the screen height and, after a short
    * delay, rises 4 pixels per frame until it reaches resultTargetY.
    */
   public int resultY;
   public int resultTargetY;
   public int resultDelay;
   /**
    * Item ids won in the match, drawn 30 pixels apart. The field starts as an empty array, so
    * length checks work before any result arrives.
    */
   public short[] rewardItems;
   public PathHelper tutorialGuide;
   public static byte[] slotFlags;
   public static int cacheX;
   public static int cacheY;
   public static int cacheWidth;
   public static int cacheHeight;
   public static int cacheIndex;
   public static int cacheCount;
   public static int cacheMode;
   public static byte cacheType;
   public static Image buttonImage;
   public static Image buttonFocusImage;
   private boolean flashActive;

   /**
    * Loads each battle image only while its field is still null, so a call after releaseImages
    * reloads just what was cleared. Touch devices get the move, shot and function buttons; key
    * devices get only the menu button.
    */
   private static void loadIcons() {
      if (MainCanvas.hasPointerEvents) {
         if (moveImage == null) {
            moveImage = MainCanvas.loadImage("/gui2/move.png");
         }

         if (shotImage == null) {
            shotImage = MainCanvas.loadImage("/gui2/shot.png");
         }

         if (functionImage == null) {
            functionImage = MainCanvas.loadImage("/gui2/function.png");
         }
      } else if (menuButtonImage == null) {
         menuButtonImage = MainCanvas.loadImage("/gui2/btnMenu.png");
      }

      if (zoomInImage == null) {
         zoomInImage = MainCanvas.loadImage("/gui2/zoom1.png");
      }

      if (zoomOutImage == null) {
         zoomOutImage = MainCanvas.loadImage("/gui2/zoom2.png");
      }

      if (iconImage == null) {
         iconImage = MainCanvas.loadImage("/gui/icon.png");
      }

      if (angleImage == null) {
         angleImage = MainCanvas.loadImage("/gui/angle.png");
      }

      if (hpBarImage == null) {
         hpBarImage = MainCanvas.loadImage("/gui2/lineHP0.png");
      }

      if (hpBarFullImage == null) {
         hpBarFullImage = MainCanvas.loadImage("/gui2/lineHP1.png");
      }

      if (listImage == null) {
         listImage = MainCanvas.loadImage("/gui2/list1.png");
      }

      if (barImage == null) {
         barImage = MainCanvas.loadImage("/gui2/bar.png");
      }

      if (angleButtonImage == null) {
         angleButtonImage = MainCanvas.loadImage("/gui2/angle0.png");
      }

      if (angleButtonFocusImage == null) {
         angleButtonFocusImage = MainCanvas.loadImage("/gui2/angle1.png");
      }

      if (skillImage == null) {
         skillImage = MainCanvas.loadImage("/gui2/skill.png");
      }

      if (skillFullImage == null) {
         skillFullImage = MainCanvas.loadImage("/gui2/skill2.png");
      }

      if (skipImage == null) {
         skipImage = MainCanvas.loadImage("/gui2/skip.png");
      }

      if (numBoxImage == null) {
         numBoxImage = MainCanvas.loadImage("/gui2/numbox.png");
      }

      if (ropeImage == null) {
         ropeImage = MainCanvas.loadImage("/gui2/daythung.png");
      }

      if (menuIconImage == null) {
         menuIconImage = MainCanvas.loadImage("/iconmenu.png");
      }

      if (expImage == null) {
         expImage = MainCanvas.loadImage("/exp.png");
      }

      if (windBackImage == null) {
         windBackImage = MainCanvas.loadImage("/gui2/wind0.png");
      }

      if (windFrontImage == null) {
         windFrontImage = MainCanvas.loadImage("/gui2/wind2.png");
      }

      if (windArrowImage == null) {
         windArrowImage = MainCanvas.loadImage("/gui2/wind3.png");
      }

      if (winImage == null) {
         winImage = MainCanvas.loadImage("/gui2/w.png");
      }

      if (loseImage == null) {
         loseImage = MainCanvas.loadImage("/gui2/l.png");
      }

      if (drawResultImage == null) {
         drawResultImage = MainCanvas.loadImage("/gui2/d.png");
      }

      // These three images are never loaded on low-memory devices. Every draw that uses them must
      // check Background.lowMemory first, as drawNoticeAndResult and the damage overlay do.
      if (!Background.lowMemory) {
         if (blackImage == null) {
            blackImage = MainCanvas.loadImage("/gui2/black.png");
         }

         if (flareImage == null) {
            flareImage = MainCanvas.loadImage("/gui2/fl.png");
         }

         if (damageImage == null) {
            damageImage = MainCanvas.loadImage("/gui2/damage.png");
         }
      }
   }

   /**
    * Frees battle-only resources. It empties the vehicles, nulls every image loaded by loadIcons
    * and both particle systems, empties the bullet and player lists, trims the caches and asks for
    * garbage collection. loadIcons has to run again before these images are drawn; start does
    * that.
    */
   public final void releaseImages() {
      this.vehicles.removeAllElements();
      zoomInImage = null;
      zoomOutImage = null;
      iconImage = null;
      angleImage = null;
      hpBarImage = null;
      hpBarFullImage = null;
      moveImage = null;
      shotImage = null;
      functionImage = null;
      listImage = null;
      barImage = null;
      angleButtonImage = null;
      angleButtonFocusImage = null;
      skillImage = null;
      skillFullImage = null;
      skipImage = null;
      menuButtonImage = null;
      numBoxImage = null;
      ropeImage = null;
      menuIconImage = null;
      winImage = null;
      loseImage = null;
      drawResultImage = null;
      blackImage = null;
      expImage = null;
      windBackImage = null;
      windFrontImage = null;
      windArrowImage = null;
      flareImage = null;
      damageImage = null;
      backParticles = null;
      frontParticles = null;
      if (itemPanel != null) {
         itemPanel.items.removeAllElements();
      }

      if (Player.list != null) {
         Player.list.removeAllElements();
      }

      ItemUtil.clearCache();
      ImageCache.trimCache();
      Effect.clearImages();
      System.gc();
   }

   /**
    * Drops the references to five subsystems so they can be collected. start must run again before
    * update or draw use them.
    */
   public static void clearHandlers() {
      if (playerManager != null) {
         playerManager = null;
      }

      if (camera != null) {
         camera = null;
      }

      if (itemPanel != null) {
         itemPanel = null;
      }

      if (explosions != null) {
         explosions = null;
      }

      if (timer != null) {
         timer = null;
      }

   }

   /**
    * Clears every player slot after the first eight, so the next battle starts without extra
    * entries. With eight or fewer slots the loop does nothing.
    */
   public static void clearExtraSlots() {
      for(int i = 8; i < PlayerManager.players.length; ++i) {
         PlayerManager.players[i] = null;
      }

   }

   /**
    * Registers the screen as instance and builds its two fixed commands. Its x is set once here;
    * drawResultPanel moves its y with the panel.
    */
   public GameConfig() {
      new FriendList("vGift");
      this.bannerY = -100;
      this.vehicles = new FriendList("");
      this.chatCooldown = 0;
      this.noticeText = "";
      // An empty array rather than null, so the length checks in onResult and drawResultPanel work
      // before any result.
      this.rewardItems = new short[0];
      instance = this;
      this.cameraBackCommand = new MenuButton(Strings.cancel(), this, 1016, null);
      this.continueCommand = new MenuButton(Strings.ok(), this, 1999, null);
      this.continueCommand.posX = MainCanvas.halfWidth - 38;
   }

   /**
    * Sets up a new battle. mode becomes the timer's starting seconds, and the five short arrays go
    * to setupPlayers as positions and hit-point values. Every manager is created anew, so nothing
    * carries over from an earlier battle.
    */
   public final void start(byte mode, short[] xs, short[] ys, short[] hps, short[] nextHps, short[] maxHps, int option) {
      this.startTicks = 0;
      this.vehicles.removeAllElements();
      loadIcons();
      this.introFalling = true;
      this.resetItemMenu();
      // Entries depend on the screen size, so they are rebuilt on every start. On a 240-wide
      // screen, for example, entry 0 is at x 182 and y 12.
      focusPositions = new int[][]{{BaseScreen.screenWidth - 58, 12}, {BaseScreen.screenWidth - 14, 10}, {BaseScreen.screenWidth - 16, 12}, {13, 9}, {BaseScreen.screenWidth - 19, BaseScreen.screenHeight - 17}, {17, BaseScreen.screenHeight - 17}, {49, BaseScreen.screenHeight - 17}, {BaseScreen.screenWidth - 58, 12}, {BaseScreen.screenWidth - 20, BaseScreen.screenHeight - 53}, {BaseScreen.screenWidth - 50, BaseScreen.screenHeight - 40}, {BaseScreen.screenWidth - 17, 12}, {29, 130}, new int[0], new int[0], new int[0], new int[0]};
      finished = false;
      this.bannerMoving = false;
      resultText = "";
      playerManager = new PlayerManager();
      PlayerManager.initArrays();
      Player.autoPlay = false;
      itemPanel = new ItemPanel();
      explosions = new FriendList("exs");
      particles = new ParticleManager();
      timeBombs = new FriendList("timeBombs");
      timer = new CountdownTimer();
      camera = new Status();
      // The timer starts from the mode value passed in.
      timer.startSeconds = mode;
      playerManager.setupPlayers(xs, ys, hps, nextHps, maxHps);
      blinded = false;
      ItemUtil.idleTimeout = 200;
   }

   /**
    * Handles one frame of input in priority order: the result screen, the chat enter key, aim
    * handles, the skip and special buttons, the board and chat areas, free-camera mode, result
    * keys, the item menu, the soft keys and finally pointer dragging. Each branch that uses the
    * input returns, so later branches don't act on it.
    */
   public final void tick() {
      if (MainCanvas.hasPointerEvents) {
         // While the result shows on a touch device, only the continue button responds, and only
         // once training is complete.
         if (!resultText.equals("") && resultText != null) {
            if (MyMidlet.trainingCompleted && this.continueCommand != null && this.continueCommand.checkTouch()) {
               this.continueCommand.activate();
            }

            return;
         }

         // A chat confirmed with the text field's enter key is sent as if OK had been pressed.
         if (MainCanvas.inputDialog.field.enterPressed) {
            MainCanvas.inputDialog.field.enterPressed = false;
            this.handleChatResult();
         }

         if (MainCanvas.touched) {
            PlayerManager.getCurrentPlayer().aiming = false;
         }

         // A press inside the 15x15 box around either aim handle of the current player, in screen
         // space after subtracting the camera, starts aiming on that side. While aiming continues,
         // that side keeps the focus, the player's selection is cleared and nothing else is
         // handled.
         if (MainCanvas.pressed && Status.mode != 0 && PlayerManager.isLocalTurn() && PlayerManager.getCurrentPlayer() != null) {
            if (MainCanvas.isInArea(PlayerManager.getCurrentPlayer().x + PlayerManager.getCurrentPlayer().leftAimX - 7 - Status.x, PlayerManager.getCurrentPlayer().y - PlayerManager.getCurrentPlayer().leftAimY - 18 - Status.y, 15, 15)) {
               focusIndex = 14;
               PlayerManager.getCurrentPlayer().aiming = true;
               this.aimLeft = true;
            }

            if (MainCanvas.isInArea(PlayerManager.getCurrentPlayer().x + PlayerManager.getCurrentPlayer().rightAimX - 7 - Status.x, PlayerManager.getCurrentPlayer().y - PlayerManager.getCurrentPlayer().rightAimY - 18 - Status.y, 15, 15)) {
               focusIndex = 15;
               PlayerManager.getCurrentPlayer().aiming = true;
               this.aimLeft = false;
            }

            if (PlayerManager.getCurrentPlayer().aiming) {
               if (this.aimLeft) {
                  focusIndex = 14;
               } else {
                  focusIndex = 15;
               }

               PlayerManager.getCurrentPlayer().clearSelection();
               return;
            }
         }
      }

      // On release during the local turn the local player reacts to the tap first. Then the skip
      // area (21x21, 30 from the right and 63 from the bottom) and the special area (60 from the
      // right and 50 from the bottom) are tested.
      if (MainCanvas.released && PlayerManager.isLocalTurn()) {
         PlayerManager.getLocalPlayer().tick();
         // Skip is refused in tutorial mode, while a shot is in flight and when the local player
         // cannot act. These are the same conditions under which showMenu offers Skip.
         if (MainCanvas.isInArea(BaseScreen.screenWidth - 30, BaseScreen.screenHeight - 63, 21, 21) && PlayerManager.isLocalTurn() && !tutorialMode && !ItemPanel.shotInFlight && PlayerManager.getLocalPlayer().canAct) {
            (new MenuButton(Strings.skip(), this, 1004, null)).activate();
            focusIndex = 8;
            MainCanvas.released = false;
            MainCanvas.pressed = false;
            return;
         }

         if (PlayerManager.isLocalTurn() && !tutorialMode && MainCanvas.isInArea(BaseScreen.screenWidth - 60, BaseScreen.screenHeight - 50, 21, 21)) {
            // Special only works while the current player may use it and hasn't used the bonus;
            // event 1002 sets bonusUsed.
            if (PlayerManager.getCurrentPlayer().canUseItem && !PlayerManager.getCurrentPlayer().bonusUsed) {
               (new MenuButton(Strings.special(), this, 1002, null)).activate();
               focusIndex = 9;
               MainCanvas.released = false;
               MainCanvas.pressed = false;
               return;
            }
         }
      }

      if (MainCanvas.touched) {
         // The top-left 26x66 strip opens the battle board unless the list panel is already open.
         if (MainCanvas.isInArea(0, 0, 26, 66) && !MainCanvas.listPanel.active) {
            openBoard();
            focusIndex = 3;
            MainCanvas.released = false;
            MainCanvas.pressed = false;
            return;
         }

         // The top-right 35x20 area opens chat. While another overlay shows it opens nothing, but
         // the touch is still used up.
         if (MainCanvas.isInArea(BaseScreen.screenWidth - 35, 0, 35, 20)) {
            if (MainCanvas.overlay == null) {
               MainCanvas.inputDialog = new TextInputDialog();
               MainCanvas.inputDialog.open("Chat", new MenuButton(Strings.ok(), this, 1, null), new MenuButton(Strings.cancel(), this, 2, null), Panel.TEXT);
               MainCanvas.inputDialog.show();
               if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
                  MainCanvas.inputDialog.field.focus();
               }

               focusIndex = 1;
            }

            MainCanvas.touched = false;
            return;
         }
      }

      // Free-camera mode. Held keys scroll 20 pixels per frame and each direction-button press
      // scrolls 40. In button mode, left and right scroll vertically and up and down scroll
      // horizontally.
      if (Status.mode == 0) {
         if (!BaseScreen.btnMode) {
            if (MainCanvas.keyHeld[2]) {
               Status.scrollY = -20;
            }

            if (MainCanvas.keyHeld[8]) {
               Status.scrollY = 20;
            }

            if (MainCanvas.keyHeld[4]) {
               Status.scrollX = -20;
            }

            if (MainCanvas.keyHeld[6]) {
               Status.scrollX = 20;
            }
         } else {
            if (BaseScreen.leftPressed) {
               Status.scrollY = -40;
               BaseScreen.leftPressed = false;
            }

            if (BaseScreen.rightPressed) {
               Status.scrollY = 40;
               BaseScreen.rightPressed = false;
            }

            if (BaseScreen.upPressed) {
               Status.scrollX = -40;
               BaseScreen.upPressed = false;
            }

            if (BaseScreen.downPressed) {
               Status.scrollX = 40;
               BaseScreen.downPressed = false;
            }
         }

         // The fire keys recentre the free camera on the first bullet while a shot is in flight,
         // otherwise on the current player. The right soft key is left for the check below.
         if (MainCanvas.keyDown[5] || MainCanvas.keyDown[12]) {
            if (ItemPanel.shotInFlight && itemPanel.items.size() > 0) {
               camera.followItem((ItemUtil)itemPanel.items.elementAt(0));
            } else {
               camera.followPlayer(PlayerManager.currentIndex);
            }

            BaseScreen.resetInput();
         }

         // The right soft key, or a tap on the right command, fires rightCommand; event 1016 set
         // it to cameraBackCommand when the mode was entered.
         if (MainCanvas.keyDown[13] || BaseScreen.isTapped(MainCanvas.currentScreen.rightCommand)) {
            MainCanvas.keyDown[13] = false;
            BaseScreen.selectedSlot = -1;
            MainCanvas.touched = false;
            if (this.rightCommand != null) {
               this.rightCommand.activate();
            }
         }

         // Nothing else is handled while the camera is free.
         return;
      }

      // Once the result is showing and training is done, either soft key or the fire key goes
      // straight to the lobby.
      if (MyMidlet.trainingCompleted && !resultText.equals("") && (MainCanvas.keyDown[5] || MainCanvas.keyDown[12] || MainCanvas.keyDown[13])) {
         this.exitToLobby();
         BaseScreen.resetInput();
         return;
      }

      // While the item menu is open it takes every key. Items sit two per row, so keys 2 and 8
      // step by 2. With 5 items and the cursor on 3, key 8 gives 5, which is clamped to 4; key 6
      // from 4 wraps to 0.
      if (this.itemMenuOpen) {
         int length = Player.bagIconIds.length;
         if (MainCanvas.keyDown[2] || BaseScreen.leftPressed) {
            selectedItem -= 2;
            if (MainCanvas.hasPointerEvents) {
               // Touch devices stop at 0; key devices may go one further, to -1, which draws the
               // focus marker at the top of the menu.
               if (selectedItem < 0) {
                  selectedItem = 0;
               }
            } else if (selectedItem < -1) {
               selectedItem = -1;
            }

            BaseScreen.resetInput();
         }

         if (MainCanvas.keyDown[8] || BaseScreen.rightPressed) {
            if (selectedItem == -1) {
               selectedItem = 0;
            } else {
               selectedItem += 2;
               if (selectedItem > length - 1) {
                  selectedItem = length - 1;
               }
            }

            BaseScreen.resetInput();
         }

         if (MainCanvas.keyDown[4] || BaseScreen.upPressed) {
            --selectedItem;
            if (selectedItem < 0) {
               selectedItem = length - 1;
            }

            BaseScreen.resetInput();
         }

         if (MainCanvas.keyDown[6] || BaseScreen.downPressed) {
            ++selectedItem;
            if (selectedItem > length - 1) {
               selectedItem = 0;
            }

            BaseScreen.resetInput();
         }

         // The right soft key closes the menu and puts the cursor back on the first item.
         if (MainCanvas.keyDown[13]) {
            this.itemMenuOpen = false;
            selectedItem = 0;
            BaseScreen.resetInput();
         }

         return;
      }

      // Outside the menu, the left soft key (12) opens the board and the right soft key (13) opens
      // the battle menu.
      if (MainCanvas.keyDown[12]) {
         openBoard();
         BaseScreen.resetInput();
         return;
      }

      if (MainCanvas.keyDown[13]) {
         this.showMenu();
         BaseScreen.resetInput();
      }

      PlayerManager.updateLocalPlayer();
      // Pointer dragging is ignored while the focus is on index 4, 5 or 6, and on touch devices
      // while the local player is aiming or busy.
      if (focusIndex != 5 && focusIndex != 6 && focusIndex != 4) {
         if (MainCanvas.hasPointerEvents) {
            if (PlayerManager.getLocalPlayer().aiming) {
               return;
            }

            if (PlayerManager.getLocalPlayer().busy) {
               return;
            }

            // Dragging the pointer scrolls the camera freely.
            if (MainCanvas.pressed) {
               this.cameraIdle = 0;
               Status.mode = 9;
               // Scrolls by the pointer's movement since the last frame, then makes the current
               // point the new reference, so the next frame adds only new movement. Pressing at y
               // 100 and moving to 80 scrolls by +20.
               Status.scrollX = MainCanvas.pointerDownX - MainCanvas.pointerX;
               Status.scrollY = MainCanvas.pointerDownY - MainCanvas.pointerY;
               MainCanvas.pointerDownX = MainCanvas.pointerX;
               MainCanvas.pointerDownY = MainCanvas.pointerY;
            }

            // After more than 20 frames without a drag, the camera goes back to following the
            // current player.
            if (Status.mode == 9 && !MainCanvas.pressed) {
               ++this.cameraIdle;
               if (this.cameraIdle > 20) {
                  this.cameraIdle = 0;
                  camera.followPlayer(PlayerManager.currentIndex);
               }
            }
         }

      }
   }

   /**
    * Sends non-empty text to the board chat, starts the chat cooldown from the current message
    * timer and closes the popup. The exact text "dis" also disconnects the session.
    */
   private void handleChatResult() {
      String text;
      if (!(text = MainCanvas.inputDialog.field.text).equals("")) {
         PacketSender.getInstance().sendBoardChat(text);
      }

      this.chatCooldown = messageTimer;
      if (text.equals("dis")) {
         SessionClient.getInstance().disconnect();
      }

      MainCanvas.clearPopup();
   }

   /**
    * Tiles barImage every 33 pixels along the bottom 17 rows, one tile more than the width divides
    * into, so the right edge is covered; a 240-wide screen gets 8 tiles. The camera offsets are
    * added to match the other world-space drawing.
    */
   private static void drawBar(ScaledGraphics g) {
      for(int i = 0; i < BaseScreen.screenWidth / 33 + 1; ++i) {
         g.drawImage(barImage, Status.x + i * 33, BaseScreen.screenHeight - 17 + Status.y, 0);
      }

   }

   /**
    * On the local turn, builds a menu with Camera always and with Special and Skip only when their
    * touch buttons would work. Otherwise it toggles camera mode directly through the same event
    * 1016.
    */
   private void showMenu() {
      if (PlayerManager.isLocalTurn()) {
         FriendList menu;
         (menu = new FriendList("vMenu")).addElement(new MenuButton("Camera", this, 1016, null));
         if (PlayerManager.getCurrentPlayer().canUseItem && !PlayerManager.getCurrentPlayer().bonusUsed) {
            menu.addElement(new MenuButton(Strings.special(), this, 1002, null));
         }

         if (PlayerManager.isLocalTurn() && !tutorialMode && !ItemPanel.shotInFlight && PlayerManager.getLocalPlayer().canAct) {
            menu.addElement(new MenuButton(Strings.skip(), this, 1004, null));
         }

         MainCanvas.scrollMenu.open(menu);
      } else {
         this.handleEvent(1016, null);
      }
   }

   /**
    * Adds the bomb and runs notifyChange, which also adds two seconds to the turn timer.
    */
   public static void addTimeBomb(FallingPill bomb) {
      timeBombs.addElement(bomb);
      notifyChange();
   }

   /**
    * Finds the bomb with the given id, marks it detonated, blasts the map at its position and
    * refreshes the land. The bomb is not removed from timeBombs here.
    */
   public static void explodeTimeBomb(int id) {
      for(int i = 0; i < timeBombs.size(); ++i) {
         FallingPill bomb;
         if ((bomb = (FallingPill)timeBombs.elementAt(i)).id == id) {
            bomb.detonated = true;
            map.explodeAt(bomb.x, bomb.y, (byte)57);
            MapManager.updateLands();
            return;
         }
      }

      notifyChange();
   }

   /**
    * Shared follow-up to battle events. It adds two seconds to the turn timer, restarts the canvas
    * timer with a limit of 20 and refreshes the main screen only when this screen is current.
    */
   public static void notifyChange() {
      timer.seconds += 2;
      MainCanvas.timerLimit = 20;
      MainCanvas.timerElapsed = 0;
      MainCanvas.timerActive = true;
      if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
         Screen.refreshMain();
      }

   }

   /**
    * Only after training is complete: tells the server the player left, frees battle resources and
    * returns to the main menu. During training it does nothing, so events 1006 and 1008 then only
    * close the popup.
    */
   private void endGame() {
      if (MyMidlet.trainingCompleted) {
         PacketSender.getInstance().sendLeaveBoard();
         this.releaseImages();
         clearExtraSlots();
         MainMenu.getInstance().onShow();
      }
   }

   /**
    * Requires completed training. Both paths free images and the extra slots first; a tutorial
    * battle then leaves the board and returns to the first main-menu entry, and any other battle
    * resets the server selection and shows it.
    */
   public final void exitToLobby() {
      if (MyMidlet.trainingCompleted) {
         this.releaseImages();
         clearExtraSlots();
         if (tutorialMode) {
            PacketSender.getInstance().sendLeaveBoard();
            tutorialMode = false;
            MainMenu.getInstance().setMenu(0, 0);
            MainMenu.getInstance().onShow();
         } else {
            ServerType.reset();
            MainCanvas.serverType.show();
         }

         Screen.resetScreen();
      }
   }

   /**
    * Like the tutorial path of exitToLobby, but without telling the server the player left the
    * board.
    */
   public final void leaveTraining() {
      if (MyMidlet.trainingCompleted) {
         this.releaseImages();
         clearExtraSlots();
         MainMenu.getInstance().setMenu(0, 0);
         MainMenu.getInstance().onShow();
         Screen.resetScreen();
      }
   }

   private static void openBoard() {
      MainCanvas.listPanel.openBattlePanel();
      MainCanvas.listPanel.show();
   }

   /**
    * Slides the item menu by 10 pixels per frame and clamps it so it lands exactly on menuHeight
    * or 0. With menuHeight 105, an offset of 100 goes to 105 rather than 110.
    */
   private void updateScroll() {
      if (this.itemMenuOpen) {
         if (this.menuOffset + 10 < this.menuHeight) {
            this.menuOffset += 10;
            return;
         }

         this.menuOffset = this.menuHeight;
         return;
      }

      if (this.menuOffset - 10 > 0) {
         this.menuOffset -= 10;
         return;
      }

      this.menuOffset = 0;
   }

   /**
    * Advances the battle by one frame. During the intro drop it updates only the first vehicle,
    * the players, the drop and the camera, then returns; otherwise it updates particles, effects,
    * messages, camera, bullets, players, bombs, explosions, the timer and the banner, in that
    * order.
    */
   public final void update() {
      if (this.startTicks < 200) {
         ++this.startTicks;
      }

      this.updateResult();
      if (backParticles != null) {
         backParticles.update();
      }

      if (frontParticles != null) {
         frontParticles.update();
      }

      if (this.vehicles != null && this.vehicles.size() > 0) {
         for(int i = 0; i < this.vehicles.size(); ++i) {
            Vehicle vehicle;
            (vehicle = (Vehicle)this.vehicles.elementAt(i)).update();
            // The local player drops in until reaching the landing height.
            if (this.introFalling) {
               PlayerManager.updateAll();
               // The local player falls 5 pixels per frame until one more step would reach the
               // landing height. With landingY 200, y 193 moves to 198 and then snaps to 200,
               // ending the drop.
               if (PlayerManager.getLocalPlayer().y + 5 < this.landingY) {
                  PlayerManager.getLocalPlayer().y += 5;
               } else {
                  PlayerManager.getLocalPlayer().state = 0;
                  PlayerManager.getLocalPlayer().resetPosition();
                  PlayerManager.getLocalPlayer().y = this.landingY;
                  this.introFalling = false;
               }

               PlayerManager.getLocalPlayer().prevY = PlayerManager.getLocalPlayer().y;
               PlayerManager.getLocalPlayer().baseY = PlayerManager.getLocalPlayer().y;
               camera.update();
               return;
            }

            // Vehicles that have moved more than 100 pixels left of the camera are dropped from
            // the list.
            if (vehicle.posX < Status.x - 100) {
               this.vehicles.removeElement(vehicle);
            }
         }
      }

      EffectManager.updateAll();
      // The focus marker disappears after 10 frames, except on index 4.
      if (focusIndex != -1 && focusIndex != 4) {
         ++this.focusTimer;
         if (this.focusTimer > 10) {
            this.focusTimer = 0;
            focusIndex = -1;
         }
      }

      // Each product is shifted right by 10, so the cos and sin results count 1024 as one; the
      // arrow ends about 12 pixels from the dial centre.
      this.windArrowX = 12 * MathUtils.cos(windAngle) >> 10;
      this.windArrowY = 12 * MathUtils.sin(windAngle) >> 10;
      this.updateScroll();
      if (tutorialMode) {
         this.tutorialGuide.update();
      }

      if (this.chatCooldown > 0) {
         --this.chatCooldown;
      }

      updateMessages();
      camera.update();
      itemPanel.update();
      Screen.updateScreen();
      // Players are not updated while the intro drop is running.
      if (!this.introFalling) {
         playerManager.update();
      }

      particles.updateParticles();

      for(int i = 0; i < timeBombs.size(); ++i) {
         FallingPill bomb;
         if ((bomb = (FallingPill)timeBombs.elementAt(i)) != null) {
            bomb.update();
         }
      }

      for(int i = 0; i < explosions.size(); ++i) {
         ((Effect)explosions.elementAt(i)).update();
      }

      // The turn timer ticks every frame; onResult stops it when the match ends.
      timer.tick();
      ++frameCount;
      if (frameCount > 10000) {
         frameCount = 0;
      }

      // Banner rises one pixel per frame; once above 50 it parks at mid-screen minus 15.
      if (this.bannerMoving) {
         --this.bannerY;
         if (this.bannerY < 50) {
            this.bannerMoving = false;
            this.bannerY = BaseScreen.screenHeight / 2 - 15;
         }
      }

      if (this.following) {
         --this.followY;
         if (this.followY < PlayerManager.players[this.followIndex].y + 100) {
            this.following = false;
         }
      }

   }

   /**
    * Posts a chat line for a money change in the player's name. Positive amounts get a plus sign;
    * zero and negative amounts show their own sign, for example " -50" followed by the money
    * suffix.
    */
   public final void showMoneyBonus(int amount, int playerId) {
      if (PlayerManager.players[PlayerManager.indexOfPlayerId(playerId)] != null && PlayerManager.players != null) {
         if (amount > 0) {
            addMessage(playerId, (new StringBuffer(" +")).append(amount).append(Strings.moneySuffix()).toString());
            return;
         }

         addMessage(playerId, (new StringBuffer(" ")).append(amount).append(Strings.moneySuffix()).toString());
      }

   }

   /**
    * Switches to the result display. It sets the rising result image and reward panel, clears the
    * chat, stops the timer and chooses the result text. result 2 means a draw, 1 a win for the
    * local player, and any other value a loss.
    */
   public final void onResult(byte result, short expGain, int goldGain, short rankGain, short[] rewardItems) {
      this.resultY = MainCanvas.halfHeight;
      this.resultTargetY = MainCanvas.halfHeight - 50;
      // Small screens and a row of rewards raise the target. A screen 180 high with rewards gets
      // halfHeight minus 70.
      if (MainCanvas.screenHeight < 200) {
         this.resultTargetY = MainCanvas.halfHeight - 60;
      }

      if (rewardItems.length > 0) {
         this.resultTargetY -= 10;
      }

      this.resultDelay = 0;
      chatMessages.removeAllElements();
      this.expGain = expGain;
      this.goldGain = goldGain;
      this.rankGain = rankGain;
      this.rewardItems = rewardItems;
      this.bannerY = BaseScreen.screenHeight / 2;
      this.bannerMoving = true;
      timer.stop();
      if (result == 2) {
         resultText = Strings.drawResult();
         PlayerManager.clearTurns();
      } else if (PlayerManager.players[localIndex] != null) {
         int index = 0;
         boolean leftTeamWins;
         // Works out the winning side from the local player's side: a win means the local side
         // won, a loss means the other side did.
         if (result == 1) {
            resultText = Strings.win();
            if (PlayerManager.players[localIndex].leftTeam) {
               leftTeamWins = true;
            } else {
               leftTeamWins = false;
            }
         } else {
            resultText = Strings.lose();
            if (PlayerManager.players[localIndex].leftTeam) {
               leftTeamWins = false;
            } else {
               leftTeamWins = true;
            }
         }

         // Equal only when the local side won, so cheering happens only on a win.
         if (leftTeamWins == PlayerManager.players[localIndex].leftTeam) {
            PlayerManager.cheerWinners(leftTeamWins);
         }
      }

      // Key devices get the continue button focused so a key can confirm it.
      if (!MainCanvas.hasPointerEvents) {
         this.continueCommand.focused = true;
      }

      this.tutorialGuide.started = true;
      // During training, a win tells the server the player left and shows a message whose OK fires
      // 1000, which finishes training; any other result shows one whose OK fires 999, which starts
      // the training match again.
      if (!MyMidlet.trainingCompleted) {
         if (resultText.equals(Strings.win())) {
            PacketSender.getInstance().sendLeaveBoard();
            MainCanvas.showMessage("Xin ch\u00fac m\u1eebng, b\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh ph\u1ea7n ch\u01a1i luy\u1ec7n t\u1eadp", new MenuButton(Strings.ok(), this, 1000, null));
         } else {
            MainCanvas.showMessage("B\u1ea1n ph\u1ea3i chi\u1ebfn th\u1eafng \u0111\u1ed1i th\u1ee7 m\u1edbi c\u00f3 th\u1ec3 \u0111i ti\u1ebfp, vui l\u00f2ng ch\u01a1i l\u1ea1i", new MenuButton(Strings.ok(), this, 999, null));
         }

         BaseScreen.resetInput();
      }

   }

   // Seven points of the shockwave pattern around (x, y): x coordinates first, y coordinates second.
   public static int[][] buildWavePoints(int x, int y, int count) {
      // count must be at least 7, since indices up to 6 are written; any slots from 7 on stay 0.
      int[] xs = new int[count];
      int[] ys = new int[count];
      xs[6] = x - 10;
      ys[6] = y;
      xs[5] = x + 10;
      ys[5] = y;
      xs[4] = x;
      ys[4] = y - 35;
      xs[3] = x;
      ys[3] = y - 70;
      xs[2] = x - 30;
      ys[2] = y - 70;
      xs[1] = x + 30;
      ys[1] = y - 70;
      xs[0] = x;
      ys[0] = y - 85;
      return new int[][]{xs, ys};
   }

   /**
    * visible 1 restores sight and any other value blinds, but only the local slot changes the
    * blinded flag. notifyChange runs in both cases.
    */
   public static void setBlinded(byte slot, byte visible) {
      if (visible == 1) {
         if (slot == localIndex) {
            blinded = false;
         }
      } else {
         (new StringBuffer(String.valueOf(PlayerManager.players[slot].name))).append(" CAN NOT SEE").toString();
         if (slot == localIndex) {
            blinded = true;
         }
      }

      notifyChange();
   }

   /**
    * Clears the slot's active flag, moves the camera to that player and runs notifyChange.
    */
   public static void setActive(byte slot) {
      PlayerManager.players[slot].active = false;
      camera.followPlayer(slot);
      notifyChange();
   }

   public static void refreshSlot(byte slot) {
      camera.followPlayer(slot);
      notifyChange();
   }

   /**
    * visible 1 shows the player and any other value hides them; draw puts the ice image over
    * hidden players.
    */
   public static void setHidden(byte slot, byte visible) {
      if (visible == 1) {
         PlayerManager.players[slot].hidden = false;
      } else {
         PlayerManager.players[slot].hidden = true;
      }

      notifyChange();
   }

   /**
    * Only runs notifyChange; the slot is not read.
    */
   public static void noopSlot(byte slot) {
      notifyChange();
   }

   /**
    * Draws the touch HUD for the local turn. Move and shot sit at the bottom corners, and the
    * angle buttons sit 30 pixels either side of centre, the right one drawn from the same image
    * with transform 3 and both raised 2 pixels when focused. Outside the tutorial it adds skip and
    * the skill meter, then the function and list buttons in screen space.
    */
   private void drawTouchControls(ScaledGraphics g) {
      if (PlayerManager.isLocalTurn()) {
         g.drawImage(moveImage, 0, BaseScreen.screenHeight, MathUtils.bottomLeft);
         g.drawImage(shotImage, BaseScreen.screenWidth, BaseScreen.screenHeight, MathUtils.bottomRight);
         if (focusIndex == 12) {
            g.drawImage(angleButtonFocusImage, MainCanvas.halfWidth - 30, BaseScreen.screenHeight - 46, 0);
         } else {
            g.drawImage(angleButtonImage, MainCanvas.halfWidth - 30, BaseScreen.screenHeight - 44, 0);
         }

         if (focusIndex == 13) {
            g.drawRegion(angleButtonFocusImage, 0, 0, 33, 33, 3, MainCanvas.halfWidth + 30, BaseScreen.screenHeight - 46, 0);
         } else {
            g.drawRegion(angleButtonImage, 0, 0, 33, 33, 3, MainCanvas.halfWidth + 30, BaseScreen.screenHeight - 44, 0);
         }

         if (!tutorialMode) {
            g.drawImage(skipImage, BaseScreen.screenWidth - 30, BaseScreen.screenHeight - 63, 0);
            g.drawImage(skillImage, BaseScreen.screenWidth - 60, BaseScreen.screenHeight - 50, 0);
            if (PlayerManager.getLocalPlayer().powerPercent == 100) {
               if (MainCanvas.frameCounter % 10 > 2) {
                  g.drawImage(skillFullImage, BaseScreen.screenWidth - 60, BaseScreen.screenHeight - 50, 0);
               }
            } else {
               // The skill icon fills 13 pixel rows in proportion to powerPercent: 50 percent
               // gives 13*50/100 = 6 rows. At 100 the full icon blinks instead.
               int fillHeight = PlayerManager.getLocalPlayer().powerPercent * 13 / 100;
               g.clipRect(BaseScreen.screenWidth - 60, BaseScreen.screenHeight - 46, 21, fillHeight);
               g.drawImage(skillFullImage, BaseScreen.screenWidth - 60, BaseScreen.screenHeight - 50, 0);
            }

            MainCanvas.paintPopups(g);
         }
      }

      // The clip set for the skill meter would otherwise cut the buttons drawn after it, so the
      // clip and origin are reset here.
      g.setClip(0, 0, 1000, 1000);
      g.translate(-g.getOriginX(), -g.getOriginY());
      // In an unfinished tutorial the function button appears only after guide step 6 and the list
      // button after step 5.
      if (!tutorialMode || MyMidlet.trainingCompleted) {
         g.drawImage(functionImage, BaseScreen.screenWidth, 0, MathUtils.topRight);
      }

      if (tutorialMode && !MyMidlet.trainingCompleted && this.tutorialGuide.step > 6) {
         g.drawImage(functionImage, BaseScreen.screenWidth, 0, MathUtils.topRight);
      }

      if (!tutorialMode || MyMidlet.trainingCompleted) {
         g.drawImage(listImage, 0, 0, 0);
      }

      if (tutorialMode && !MyMidlet.trainingCompleted && this.tutorialGuide.step > 5) {
         g.drawImage(listImage, 0, 0, 0);
      }

   }

   /**
    * Paints one frame back to front: background, world in camera space, vehicles, players, bombs,
    * effects, ice, particles, bullets, flash, effect spawns, damage overlay, HUD, result,
    * scoreboard, messages and focus marker. The origin and clip are reset several times because
    * helper draws can leave the graphics translated or clipped.
    */
   public final void draw(ScaledGraphics g) {
      Background.drawScene(g);
      if (backParticles != null) {
         backParticles.draw(g);
      }

      if (!MainCanvas.listPanel.active) {
         MainCanvas.applyViewport(g);
      }

      EffectManager.drawBack(g);
      Status.draw(g);
      // While the bomb flash runs, the world shakes 3 pixels left or right depending on the frame
      // counter.
      if (this.flashActive) {
         g.translate(MainCanvas.frameCounter % 3 == 0 ? 3 : -3, 0);
      }

      MapManager.renderLands(g);
      if (blinded) {
         g.setColor(16777215);
         g.fillRect(Status.x, Status.y, BaseScreen.screenWidth, BaseScreen.screenHeight);
      }

      if (this.vehicles != null && this.vehicles.size() > 0) {
         for(int i = 0; i < this.vehicles.size(); ++i) {
            ((Vehicle)this.vehicles.elementAt(i)).draw(g);
         }
      }

      playerManager.paint(g);

      for(int i = 0; i < timeBombs.size(); ++i) {
         FallingPill bomb;
         if ((bomb = (FallingPill)timeBombs.elementAt(i)) != null) {
            bomb.draw(g);
         }
      }

      EffectManager.drawFront(g);

      // Hidden players get the ice image drawn over them, 12 pixels above their position.
      for(int i = 0; i < PlayerManager.players.length; ++i) {
         if (PlayerManager.players[i] != null && PlayerManager.players[i].hidden) {
            g.drawImage(Effect.iceImage, PlayerManager.players[i].x, PlayerManager.players[i].y - 12, 3);
         }
      }

      particles.renderParticles(g);
      itemPanel.draw(g);
      // White flash that grows from the activated time bomb, then shrinks away.
      if (this.flashActive) {
         // Each frame the speed grows by 1 and the radius by the speed, so radii run 1, 3, 6, 10
         // and so on. Once the circle covers the map, or the radius is not positive, it becomes -1
         // and then counts down for 19 frames to -20, which ends the flash and resets the screen.
         ++this.flashSpeed;
         if (this.flashRadius >= 0) {
            this.flashRadius += this.flashSpeed;
         }

         if (this.flashRadius < 0) {
            --this.flashRadius;
            if (this.flashRadius == -20) {
               this.flashActive = false;
               this.flashRadius = 0;
               this.flashSpeed = 0;
               Screen.resetScreen();
            }
         } else if (this.flashX - this.flashRadius <= 0 && this.flashRadius >= MapManager.mapWidth || this.flashRadius <= 0) {
            this.flashRadius = -1;
         } else {
            g.setColor(16777215);
            // Low-memory devices and the basic and ap client types fill the whole screen instead
            // of drawing a circle.
            if (!Background.lowMemory && Screen.clientType != Screen.typeBasic && Screen.clientType != Screen.clientAp) {
               g.fillArc(this.flashX - this.flashRadius, this.flashY - this.flashRadius, 2 * this.flashRadius, 2 * this.flashRadius, 0, 360);
            } else {
               g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            }
         }
      }

      if (frontParticles != null) {
         frontParticles.draw(g);
         g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
         Status.draw(g);
      }

      for(int i = 0; i < explosions.size(); ++i) {
         ((Effect)explosions.elementAt(i)).render(g);
      }

      // A white disc grows 30 pixels per frame from the screen centre. When its radius passes the
      // screen width plus 100, it resets and places a type-7 Effect at each of the seven wave
      // points.
      if (waveEffect) {
         g.setColor(16777215);
         g.fillArc(Status.x + MainCanvas.screenWidth / 2 - this.waveRadius, Status.y + MainCanvas.screenHeight / 2 - this.waveRadius, this.waveDiameter, this.waveDiameter, 0, 360);
         this.waveRadius += 30;
         this.waveDiameter += 60;
         if (this.waveRadius > MainCanvas.screenWidth + 100) {
            this.waveRadius = 0;
            this.waveDiameter = 0;
            int[][] points = buildWavePoints(waveX, waveY, 7);

            for(int i = 0; i < 7; ++i) {
               new Effect(points[0][i], points[1][i], (byte)7);
            }

            waveEffect = false;
         }
      }

      // A spark every second frame gives 5 sparks over the 10-frame run; burst, dust and glow
      // below do the same over 30 or 60 frames.
      if (sparkEffect) {
         ++this.effectTicks;
         if (this.effectTicks % 2 == 0) {
            new Effect(sparkX + MathUtils.randomRange(-20, 20), sparkY + MathUtils.randomRange(-20, 20), (byte)8);
         }

         if (this.effectTicks == 10) {
            this.effectTicks = 0;
            sparkEffect = false;
         }
      }

      if (burstEffect) {
         ++this.effectTicks;
         if (this.effectTicks % 2 == 0) {
            new Effect(burstX + MathUtils.randomRange(-50, 50), burstY + MathUtils.randomRange(-50, 50), (byte)14);
         }

         if (this.effectTicks == 30) {
            this.effectTicks = 0;
            burstEffect = false;
         }
      }

      if (dustEffect) {
         ++this.effectTicks;
         if (this.effectTicks % 2 == 0) {
            new Effect(dustX + MathUtils.randomRange(-50, 50), dustY + MathUtils.randomRange(-50, 50), (byte)0);
         }

         if (this.effectTicks == 60) {
            this.effectTicks = 0;
            dustEffect = false;
         }
      }

      if (glowEffect) {
         ++this.effectTicks;
         if (this.effectTicks % 2 == 0) {
            new Effect(glowX + MathUtils.randomRange(-50, 50), glowY + MathUtils.randomRange(-50, 50), (byte)15);
         }

         if (this.effectTicks == 60) {
            this.effectTicks = 0;
            glowEffect = false;
         }
      }

      // While effect mode is 2 and the local player is in state 8, the damage image frames the
      // screen, visible on 3 of every 5 frames. The sides are tiled every 256 pixels down, the
      // right side drawn with transform 3 and the top and bottom with transforms 4 and 6, covering
      // up to 768 pixels each way. Skipped on low memory, where the image is never loaded.
      if (Status.effectMode == 2 && MainCanvas.frameCounter % 5 > 1 && PlayerManager.getLocalPlayer().state == 8 && !Background.lowMemory) {
         g.drawImage(damageImage, Status.x, Status.y, 0);
         g.drawRegion(damageImage, 0, 0, 50, 256, 3, Status.x + MainCanvas.screenWidth - 50, Status.y, 0);
         if (MainCanvas.screenHeight > 256) {
            g.drawImage(damageImage, Status.x, Status.y + 256, 0);
            g.drawRegion(damageImage, 0, 0, 50, 256, 3, Status.x + MainCanvas.screenWidth - 50, Status.y + 256, 0);
         }

         if (MainCanvas.screenHeight > 512) {
            g.drawImage(damageImage, Status.x, Status.y + 512, 0);
            g.drawRegion(damageImage, 0, 0, 50, 256, 3, Status.x + MainCanvas.screenWidth - 50, Status.y + 512, 0);
         }

         g.drawRegion(damageImage, 0, 0, 50, 256, 4, Status.x, Status.y, 0);
         g.drawRegion(damageImage, 0, 0, 50, 256, 6, Status.x, Status.y + MainCanvas.screenHeight - 50, 0);
         if (MainCanvas.screenWidth > 256) {
            g.drawRegion(damageImage, 0, 0, 50, 256, 4, Status.x + 256, Status.y, 0);
            g.drawRegion(damageImage, 0, 0, 50, 256, 6, Status.x + 256, Status.y + MainCanvas.screenHeight - 50, 0);
         }

         if (MainCanvas.screenWidth > 512) {
            g.drawRegion(damageImage, 0, 0, 50, 256, 4, Status.x + 512, Status.y, 0);
            g.drawRegion(damageImage, 0, 0, 50, 256, 6, Status.x + 512, Status.y + MainCanvas.screenHeight - 50, 0);
         }
      }

      if (!tutorialMode) {
         timer.render(g);
      }

      this.drawWind(g);
      playerManager.paintTargets(g);
      if (!MainCanvas.scrollMenu.active && MainCanvas.overlay == null && !this.itemMenuOpen) {
         drawHint(g);
      }

      // Bars appear only during play: no result, not in camera mode, no menu open, and only on the
      // local turn.
      if ((resultText.equals("") || resultText == null) && Status.mode != 0 && !MainCanvas.scrollMenu.active) {
         if (PlayerManager.isLocalTurn() && PlayerManager.getCurrentPlayer() != null) {
            drawBar(g);
            float barX;
            float barLength;
            // Touch devices shift the bars right to clear the buttons: width 320 gives barX at
            // Status.x + 175 and a length of 75. A 240-wide key device gets its centre at 120 and
            // a length of 45. The length never drops below 30.
            if (MainCanvas.hasPointerEvents) {
               barX = Status.x + 70 + (BaseScreen.screenWidth - 110 >> 1);
               barLength = BaseScreen.screenWidth - 170 >> 1;
            } else {
               barX = Status.x + (BaseScreen.screenWidth >> 1);
               barLength = BaseScreen.screenWidth - 150 >> 1;
            }

            if (barLength < 30.0F) {
               barLength = 30.0F;
            }

            // Charge progress shows only while the local player is in state 3. lastPower marks the
            // previous shot, and moveLeft decides how much of the move bar appears used.
            drawPowerBar(g, barX, Status.y + BaseScreen.screenHeight - 25 + 5, PlayerManager.getLocalPlayer().state == 3 ? PlayerManager.getLocalPlayer().shownPower : 0.0F, (int)PlayerManager.getLocalPlayer().lastPower, PlayerManager.getLocalPlayer().moveLeft, (int)barLength);
            if (PlayerManager.getLocalPlayer().hasSecondBar) {
               drawAngleBar(g, barX, Status.y + BaseScreen.screenHeight - 25 + 5, PlayerManager.getLocalPlayer().state == 3 ? PlayerManager.getLocalPlayer().shownForce : 0.0F, (int)PlayerManager.getLocalPlayer().lastForce, (int)barLength);
            }

            g.setClip(0, 0, 1000, 1000);
            drawAngleText(g, (int)barX, Status.y + BaseScreen.screenHeight - 25 + 8, PlayerManager.getLocalPlayer().aimAngle);
         }

         g.translate(-g.getOriginX(), -g.getOriginY());
         if (!this.introFalling) {
            if (MainCanvas.hasPointerEvents) {
               this.drawTouchControls(g);
            } else {
               // Key-device HUD: skill meter, a strip of the list image at the bottom left on the
               // local turn, and the menu button at the bottom right.
               if (PlayerManager.isLocalTurn()) {
                  if (!tutorialMode) {
                     g.drawImage(skillImage, BaseScreen.screenWidth - 25, BaseScreen.screenHeight - 50, 0);
                     if (PlayerManager.getLocalPlayer().powerPercent == 100) {
                        if (MainCanvas.frameCounter % 10 > 2) {
                           g.drawImage(skillFullImage, BaseScreen.screenWidth - 25, BaseScreen.screenHeight - 50, 0);
                        }
                     } else {
                        int fillHeight = PlayerManager.getLocalPlayer().powerPercent * 13 / 100;
                        g.clipRect(BaseScreen.screenWidth - 25, BaseScreen.screenHeight - 46, 21, fillHeight);
                        g.drawImage(skillFullImage, BaseScreen.screenWidth - 25, BaseScreen.screenHeight - 50, 0);
                        MainCanvas.paintPopups(g);
                        g.setClip(0, 0, 1000, 1000);
                        g.translate(-g.getOriginX(), -g.getOriginY());
                     }
                  }

                  g.drawRegion(listImage, 0, 0, 35, 20, 1, 0, BaseScreen.screenHeight - 20, 0);
               }

               g.drawImage(menuButtonImage, BaseScreen.screenWidth - 35, BaseScreen.screenHeight - 20, 0);
            }
         }
      }

      g.translate(-g.getOriginX(), -g.getOriginY());
      this.drawNoticeAndResult(g);
      // The scoreboard starts lower on touch devices, leaving the top-right button area free.
      int top = MainCanvas.hasPointerEvents ? 40 : 5;
      g.translate(-g.getOriginX(), -g.getOriginY());
      if (Status.mode != 0) {
         // One row per ranked player, 12 pixels apart and right-aligned: the name ends where the
         // score begins, and the score ends 5 pixels from the edge. The team colour follows
         // whether turnIndex is even or odd, and highlighted players use the selected font.
         if ((resultText.equals("") || resultText == null) && rankIds != null && rankScores != null) {
            for(int i = 0; i < rankIds.length; ++i) {
               Player player;
               if ((player = PlayerManager.getPlayerAt(rankIds[i])) != null) {
                  Font nameFont = player.turnIndex % 2 == 0 ? Font.teamOneFont : Font.teamTwoFont;
                  if (player.turnIndex % 2 == 0) {
                  }

                  Font border = Font.outlineFont;
                  if (player.highlighted) {
                     nameFont = Font.selected;
                     border = Font.outlineFont;
                  }

                  nameFont.drawBordered(g, PlayerManager.getPlayerAt(rankIds[i]).name, MainCanvas.screenWidth - 8 - Font.bold.getWidth((new StringBuffer(String.valueOf(rankScores[i]))).toString()), i * 12 + top, 1, border);
                  Font.bold.drawBordered(g, (new StringBuffer(String.valueOf(rankScores[i]))).toString(), MainCanvas.screenWidth - 5, i * 12 + top, 1, Font.outlineFont);
               }
            }
         }

         if (tutorialMode) {
            this.tutorialGuide.draw(g);
         }
      }

      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
      drawMessages(g);
      // Cursor -1 on key devices puts the marker at the top of the item menu.
      if (selectedItem == -1) {
         g.drawImage(focusImage, 29, BaseScreen.screenHeight - this.menuHeight - 9, 3);
      }

      // Indices 12 and 13 centre the marker on the angle buttons, 14 and 15 on the current
      // player's aim handles, and 11 on the item menu; any other index is looked up in
      // focusPositions.
      if (MainCanvas.hasPointerEvents && focusIndex != -1 && Status.mode != 0) {
         if (focusIndex == 12) {
            if (PlayerManager.isLocalTurn() && PlayerManager.getCurrentPlayer() != null) {
               g.drawImage(focusImage, MainCanvas.halfWidth - 30 + 16, MainCanvas.screenHeight - 46 + 16, 3);
            }
         } else if (focusIndex == 13) {
            if (PlayerManager.isLocalTurn() && PlayerManager.getCurrentPlayer() != null) {
               g.drawImage(focusImage, MainCanvas.halfWidth + 30 + 16, MainCanvas.screenHeight - 46 + 16, 3);
            }
         } else if (focusIndex == 14) {
            if (PlayerManager.isLocalTurn() && PlayerManager.getCurrentPlayer() != null) {
               g.drawImage(focusImage, PlayerManager.getCurrentPlayer().x + PlayerManager.getCurrentPlayer().leftAimX - Status.x, PlayerManager.getCurrentPlayer().y - PlayerManager.getCurrentPlayer().leftAimY - 11 - Status.y, 3);
            }
         } else if (focusIndex == 15) {
            if (PlayerManager.isLocalTurn() && PlayerManager.getCurrentPlayer() != null) {
               g.drawImage(focusImage, PlayerManager.getCurrentPlayer().x + PlayerManager.getCurrentPlayer().rightAimX - Status.x, PlayerManager.getCurrentPlayer().y - PlayerManager.getCurrentPlayer().rightAimY - 11 - Status.y, 3);
            }
         } else if (focusIndex == 11) {
            g.drawImage(focusImage, 29, this.menuTop + this.menuOffset + 184 - 14, 3);
         } else {
            g.drawImage(focusImage, focusPositions[focusIndex][0], focusPositions[focusIndex][1], 3);
         }
      }

      g.translate(-g.getOriginX(), -g.getOriginY());
      g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
      // In camera mode the soft-key labels are drawn so the exit command can be seen.
      if (Status.mode == 0 && MainCanvas.overlay == null && !MainCanvas.scrollMenu.active) {
         PopupPainter.drawButtons(g, this.leftCommand, this.centerCommand, this.rightCommand);
      }

   }

   /**
    * Blinks the camera hint at the top right while in camera mode, shown on 6 of every 10 frames.
    */
   private static void drawHint(ScaledGraphics g) {
      if (Status.mode == 0 && MainCanvas.frameCounter % 10 > 3) {
         Font.plainFont.drawString(g, Strings.cameraHint(), Status.x + BaseScreen.screenWidth - 5, Status.y + 6, 1);
      }

   }

   /**
    * Any key that isn't 10 or reserved opens chat, with that key as the first character, as long
    * as no menu, panel or overlay is open and the camera isn't free. The key is then passed on to
    * the base screen.
    */
   public final void onKey(int key) {
      if (!MainCanvas.scrollMenu.active && !MainCanvas.listPanel.active && key != 10 && MainCanvas.overlay == null && Status.mode != 0 && Status.mode != 0 && MainCanvas.overlay == null && !ServerType.isReservedKey(key)) {
         MainCanvas.inputDialog.open("Chat", new MenuButton(Strings.ok(), this, 1, null), new MenuButton(Strings.cancel(), this, 2, null), Panel.TEXT);
         MainCanvas.inputDialog.show();
         MainCanvas.inputDialog.handleKey(key);
         if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
            MainCanvas.inputDialog.field.focus();
         }
      }

      super.onKey(key);
   }

   /**
    * The angle comes from atan2 of x and the negated y, then is normalised; the force is the
    * vector's length, so (3, 4) gives 5.
    */
   public static void setWind(int x, int y) {
      windX = x;
      windY = y;
      windAngle = MathUtils.normalizeAngle(MathUtils.atan2Angle(windX, -windY));
      windForce = MathUtils.sqrt(windX * windX + windY * windY);
   }

   /**
    * Draws the wind dial at the top centre: background, the arrow only when the force is not zero,
    * then the front, with the force on the left and the angle on the right. It is skipped while
    * the result shows.
    */
   private void drawWind(ScaledGraphics g) {
      if (!resultText.equals("") && resultText != null) {
         return;
      }

      g.drawImage(windBackImage, MainCanvas.screenWidth / 2 + Status.x, Status.y + 19, 3);
      if (windForce != 0) {
         g.drawImage(windArrowImage, MainCanvas.screenWidth / 2 + Status.x + this.windArrowX, Status.y + 21 + this.windArrowY, 3);
      }

      if (!this.windBlinkDown) {
         ++this.windBlink;
      } else {
         --this.windBlink;
      }

      if (this.windBlink > 5) {
         this.windBlinkDown = true;
      }

      if (this.windBlink < 0) {
         this.windBlinkDown = false;
      }

      g.drawImage(windFrontImage, MainCanvas.screenWidth / 2 + Status.x, Status.y + 21, 3);
      Font.teamTwoFont.drawString(g, (new StringBuffer(String.valueOf(windForce))).toString(), MainCanvas.screenWidth / 2 - 28 + Status.x, Font.plainFont.height / 2 + Status.y, 2);
      Font.selected.drawString(g, (new StringBuffer(String.valueOf(windAngle))).toString(), MainCanvas.screenWidth / 2 + 30 + Status.x, Font.plainFont.height / 2 + Status.y, 2);
   }

   /**
    * Spins the flare and, after a 10-frame pause, raises resultY by 4 per frame. It stops at the
    * first value at or above the target, so from 160 towards 110 it ends at 108.
    */
   private void updateResult() {
      if (!resultText.equals("") && resultText != null) {
         this.flareAngle += 2;
         if (this.flareAngle > 360) {
            this.flareAngle = 0;
         }

         ++this.resultDelay;
         if (this.resultDelay > 10) {
            this.resultDelay = 11;
            if (this.resultY > this.resultTargetY) {
               this.resultY -= 4;
            }
         }
      }

   }

   /**
    * On low-memory devices the result backdrop darkens every other row with black lines. Otherwise
    * it tiles the 24-pixel black image and adds the flare, rotated when rotation is enabled. The
    * reward panel appears only once resultY has reached its target.
    */
   private void drawNoticeAndResult(ScaledGraphics g) {
      if (this.noticeTimer > 0 && this.noticeText != null && this.noticeText != "") {
         --this.noticeTimer;
         Font.plainFont.drawString(g, this.noticeText, 5, 30, 0);
      }

      if (!resultText.equals("") && resultText != null) {
         if (Background.lowMemory) {
            for(int y = 0; y < MainCanvas.screenHeight; y += 2) {
               g.setColor(0);
               g.fillRect(0, y, MainCanvas.screenWidth, 1);
            }
         } else {
            for(int x = 0; x < MainCanvas.screenWidth; x += 24) {
               for(int y = 0; y < MainCanvas.screenHeight; y += 24) {
                  g.drawImage(blackImage, x, y, 0);
               }
            }

            if (Screen.rotateEnabled) {
               ScaledGraphics.rotateImage(flareImage, this.flareAngle, g, MainCanvas.halfWidth, this.resultY, true);
            } else {
               g.drawImage(flareImage, MainCanvas.halfWidth, this.resultY, 3);
            }
         }

         if (resultText.equals(Strings.win())) {
            g.drawImage(winImage, MainCanvas.halfWidth, this.resultY, 3);
         } else if (resultText.equals(Strings.lose())) {
            g.drawImage(loseImage, MainCanvas.halfWidth, this.resultY, 3);
         } else {
            g.drawImage(drawResultImage, MainCanvas.halfWidth, this.resultY, 3);
         }

         if (this.resultY <= this.resultTargetY) {
            this.drawResultPanel(g);
         }
      }

   }

   /**
    * Shown only after training is complete. A 100-wide panel holds experience, gold and rank rows
    * 22 pixels apart, plus an optional row of reward items centred at 30-pixel spacing: 3 items on
    * a 240-wide screen span 60 and start at x 90. The continue button sits 31 pixels below the
    * last row.
    */
   private void drawResultPanel(ScaledGraphics g) {
      if (!MyMidlet.trainingCompleted) {
         return;
      }

      int left = MainCanvas.halfWidth - 50;
      int top = this.resultY + 50;
      if (MainCanvas.screenHeight < 200) {
         top = this.resultY + 30;
      }

      int panelHeight = 80;
      if (this.rewardItems.length > 0) {
         panelHeight = 104;
      }

      BaseScreen.drawPanel(g, left, top, 100, panelHeight);
      int y = top + 10;
      Font valueFont = Font.teamTwoFont;
      Font border = Font.outlineFont;
      g.drawImage(expImage, left + 20, y, 0);
      valueFont.drawBordered(g, (new StringBuffer(String.valueOf(this.expGain >= 0 ? "+" : ""))).append(this.expGain).toString(), left + 50, y + 2, 0, border);
      y += 22;
      g.drawImage(IconSet.goldIcon, left + 20, y, 0);
      valueFont.drawBordered(g, (new StringBuffer(String.valueOf(this.goldGain >= 0 ? "+" : ""))).append(this.goldGain).toString(), left + 50, y + 2, 0, border);
      y += 22;
      g.drawImage(IconSet.rankIcon, left + 20, y, 0);
      valueFont.drawBordered(g, (new StringBuffer(String.valueOf(this.rankGain >= 0 ? "+" : ""))).append(this.rankGain).toString(), left + 50, y + 2, 0, border);
      if (this.rewardItems.length > 0) {
         y += 22;
         int span = 30 * (this.rewardItems.length - 1);
         int x = MainCanvas.screenWidth - span >> 1;

         for(int i = 0; i < this.rewardItems.length; ++i) {
            ImageCache.drawSprite(g, this.rewardItems[i], x, y, 0, 17, false);
            x += 30;
         }
      }

      this.continueCommand.posY = y + 31;
      this.continueCommand.draw(g);
   }

   /**
    * Closes the item menu and sizes it at 25 pixels per row of two items plus 30, so 5 items give
    * 3 rows and a height of 105. Touch devices keep the cursor where it was; key devices reset it
    * to the first item.
    */
   private void resetItemMenu() {
      this.itemMenuOpen = false;
      this.menuHeight = 25 * (Player.bagIconIds.length / 2 + Player.bagIconIds.length % 2) + 30;
      if (MainCanvas.hasPointerEvents) {
         this.menuOffset = 0;
         this.menuTop = -162;
         return;
      }

      selectedItem = 0;
      this.menuOffset = 0;
      this.menuTop = BaseScreen.screenHeight - 26 + 184 + 4;
   }

   /**
    * Prepares the battle for display and needs start to have run first, since it uses the camera
    * and player managers created there. Every occupied slot faces by team and is reset, and
    * training forces tutorial mode. The local player is lifted 108 pixels under a parked vehicle,
    * and update then drops them back to landingY.
    */
   public final void onShow() {
      MainCanvas.clearKeys();
      BaseScreen.resetInput();
      this.tutorialGuide = new PathHelper();
      BattleState.reset();
      this.resetItemMenu();
      PlayerManager.players[localIndex].onStart();

      for(int i = 0; i < PlayerManager.players.length; ++i) {
         Player player;
         if ((player = PlayerManager.players[i]) != null && player.id != -1) {
            // Even turn indices face direction 0 and odd ones direction 2.
            player.direction = player.turnIndex % 2 == 0 ? 0 : 2;
            player.clearEffects();
            player.resetFrame();
            player.resetPosition();
            player.resetWeapon();
            if (i == localIndex) {
               player.setupLocal();
            }

            player.turnCounter = 0;
            player.effectCounter = 0;
         }
      }

      if (!MyMidlet.trainingCompleted && !tutorialMode) {
         tutorialMode = true;
      }

      messageDuration = BaseScreen.isHighEnd() ? 160 : 80;
      System.gc();
      super.onShow();
      MainCanvas.clearPopup();
      // The vehicle is parked 150 pixels above the landing spot, with speed 0.
      Vehicle vehicle;
      (vehicle = new Vehicle((byte)0, PlayerManager.getLocalPlayer().y)).speed = 0;
      this.landingY = PlayerManager.getLocalPlayer().y;
      vehicle.posX = PlayerManager.getLocalPlayer().x - 30;
      vehicle.posY = PlayerManager.getLocalPlayer().y - 150;
      this.vehicles.addElement(vehicle);
      PlayerManager.getLocalPlayer().setPosition(PlayerManager.getLocalPlayer().x, PlayerManager.getLocalPlayer().y - 108);
      camera.followPlayer(localIndex);
   }

   /**
    * Bar of a fixed 50-pixel length.
    */
   public static void drawBarFrame(Image left, Image middle, Image right, int x, int y, ScaledGraphics g) {
      drawBarSized(left, middle, right, x, y, 50, g);
   }

   /**
    * Builds a bar of the given length from 15-pixel pieces: middles from 15 up to length minus 30,
    * a partial middle for the remainder, then the caps over both ends. Length 50 gives a middle at
    * 15, a 5-pixel piece at 30 and the right cap at 35.
    */
   public static void drawBarSized(Image left, Image middle, Image right, float x, float y, int length, ScaledGraphics g) {
      for(int offset = 15; offset <= length - 30; offset += 15) {
         g.drawImageF(middle, x + offset, y, 0);
      }

      int rest;
      if ((rest = length % 15) > 0) {
         if (middle == barBackMid) {
            g.drawRegionF(middle, 0, 0, rest, 8, 0, x + length - 15.0F - rest, y, 0);
         } else {
            g.drawRegionF(middle, 0, 0, rest, 7, 0, x + length - 15.0F - rest, y, 0);
         }
      }

      g.drawImageF(left, x, y, 0);
      g.drawImageF(right, x + length - 15.0F, y, 0);
   }

   /**
    * Same layout as drawBarSized, but clipped to fillWidth from the left so the bar looks partly
    * filled. The caller's clip is saved first and restored at the end.
    */
   public static void drawBarClipped(Image left, Image middle, Image right, float x, float y, int length, float fillWidth, ScaledGraphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.setClipF(x, y, fillWidth, 13);

      for(int offset = 15; offset <= length - 30; offset += 15) {
         g.drawImageF(middle, x + offset, y, 0);
      }

      int rest;
      if ((rest = length % 15) > 0) {
         g.drawRegionF(middle, 0, 0, rest, 7, 0, x + length - 15.0F - rest, y, 0);
      }

      g.drawImageF(left, x, y, 0);
      g.drawImageF(right, x + length - 15.0F, y, 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Draws two tracks 15 pixels either side of x: the left one shows movement used, the right one
    * charge on a 0 to 30 scale. The last shot is marked by a vertical line; marker 15 with length
    * 60 lands 30 pixels into the right bar.
    */
   private static void drawPowerBar(ScaledGraphics g, float x, float y, float progress, int marker, float power, int length) {
      drawBarSized(barBackLeft, barBackMid, barBackRight, x - 15.0F - length, y + 8.0F, length, g);
      drawBarSized(barBackLeft, barBackMid, barBackRight, x + 15.0F, y + 8.0F, length, g);
      // The left bar shows the power already used, as a share of moveLimit. For example,
      // moveLimit 100, power 25 and length 60 give 45 filled pixels.
      float used = (PlayerManager.getLocalPlayer().moveLimit - power) * length / PlayerManager.getLocalPlayer().moveLimit;
      drawBarClipped(powerBarLeft, powerBarMid, powerBarRight, x - 15.0F - length, y + 8.0F, length, used, g);
      drawBarClipped(chargeBarLeft, chargeBarMid, chargeBarRight, x + 15.0F, y + 8.0F, length, progress * length / 30.0F, g);
      if (marker > 0) {
         g.setColor(16482175);
         g.drawLineF(x + marker * length / 30 + 15.0F, y + 8.0F, x + marker * length / 30 + 15.0F, y + 7.0F + 8.0F, false);
      }

   }

   /**
    * The second charge bar is drawn over the right-hand track, using the same 0 to 30 scale and
    * marker placement as drawPowerBar.
    */
   private static void drawAngleBar(ScaledGraphics g, float x, float y, float progress, int marker, int length) {
      drawBarClipped(secondBarLeft, secondBarMid, secondBarRight, x + 15.0F, y + 8.0F, length, progress * length / 30.0F, g);
      if (marker > 0) {
         g.setColor(5567682);
         g.drawLineF(x + marker * length / 30 + 15.0F, y + 8.0F, x + marker * length / 30 + 15.0F, y + 7.0F + 8.0F, false);
      }

   }

   /**
    * Angles of 90 or more are shown as 180 minus the angle, so 120 shows as 60; the figure is
    * measured from the nearer horizontal.
    */
   private static void drawAngleText(ScaledGraphics g, int x, int y, int angle) {
      g.drawImage(angleImage, x, y + 3, 17);
      Font.plainFont.drawString(g, (new StringBuffer()).append(angle >= 90 ? 180 - angle : angle).toString(), x, y + 4, 2);
   }

   /**
    * playerId -1 adds the text as it is; any other id adds a "name: " prefix, with the name taken
    * from ServerType outside mode 7 and from PlayerManager in mode 7. The countdown starts only
    * when none is running.
    */
   public static void addMessage(int playerId, String text) {
      if (playerId != -1) {
         if (ServerType.mode != 7) {
            chatMessages.addElement((new StringBuffer(String.valueOf(ServerType.getPlayerName(playerId)))).append(": ").append(text).toString());
         } else {
            chatMessages.addElement((new StringBuffer(String.valueOf(PlayerManager.getPlayerName(playerId)))).append(": ").append(text).toString());
         }
      } else {
         chatMessages.addElement(text);
      }

      if (messageTimer == 0) {
         messageTimer = messageDuration;
      }

   }

   /**
    * Each time the countdown reaches 0 while lines remain, the oldest line is dropped and the
    * countdown starts over.
    */
   public static void updateMessages() {
      if (messageTimer > 0) {
         --messageTimer;
         if (messageTimer == 0 && chatMessages.size() > 0) {
            messageTimer = messageDuration;
            chatMessages.removeElementAt(0);
         }
      }

   }

   public static void drawMessages(ScaledGraphics g) {
      if (chatMessages.size() == 0) {
         return;
      }

      for(int i = 0; i < chatMessages.size(); ++i) {
         String text = (String)chatMessages.elementAt(i);
         Font.plainFont.drawString(g, text, 6, MainCanvas.screenHeight - (MainCanvas.hasPointerEvents ? 60 : 40) - i * 15, 0);
      }

   }

   /**
    * Dispatches command ids. 1 and 2 are chat, 1001 to 1016 battle commands, 1017 to 1019 the
    * background prompt, 2000 to 2005 look cycling, 999 and 1000 training, and 12002 and 12003
    * request replies. Each test compares with a different constant, so a call runs only one
    * branch.
    */
   public final void handleEvent(int id, Object data) {
      // Yes (12002) sends reply 1 and no (12003) sends reply 2, both with the target and amount
      // that confirmRequest stored.
      if (id == 12002) {
         MainCanvas.clearPopup();
         InviteData invite = (InviteData)data;
         PacketSender.getInstance().sendClanInvite((byte)1, -1, invite.targetId, invite.amount);
      }

      if (id == 12003) {
         InviteData invite = (InviteData)data;
         MainCanvas.clearPopup();
         PacketSender.getInstance().sendClanInvite((byte)2, -1, invite.targetId, invite.amount);
      }

      if (id == 1999) {
         this.exitToLobby();
         BaseScreen.resetInput();
         return;
      }

      if (id == 1) {
         this.handleChatResult();
      }

      if (id == 2) {
         MainCanvas.clearPopup();
      }

      if (id == 1001 && PlayerManager.isLocalTurn()) {
         this.itemMenuOpen = true;
      }

      // Sends item 100 and marks the bonus used, with pending power 100 and the meter emptied;
      // tick and showMenu then stop offering Special.
      if (id == 1002) {
         PacketSender.getInstance().sendUseItem((byte)100);
         PlayerManager.getCurrentPlayer().bonusUsed = true;
         PlayerManager.getCurrentPlayer().pendingPower = 100;
         PlayerManager.getCurrentPlayer().powerPercent = 0;
         PlayerManager.getCurrentPlayer().chargeCounter = 0;
         PlayerManager.getCurrentPlayer().usingSpecial = true;
      }

      if (id == 1003) {
         debugMode = !debugMode;
      }

      if (id == 1004) {
         timer.endTurn();
      }

      if (id == 1006) {
         this.endGame();
         MainCanvas.clearPopup();
      }

      if (id == 1007) {
         MainCanvas.clearPopup();
      }

      if (id == 1008) {
         this.endGame();
         MainCanvas.clearPopup();
      }

      // During training, leaving is refused with a message; otherwise a yes/no dialog leads to
      // 1008 (leave) or 1007 (stay).
      if (id == 1005) {
         if (!MyMidlet.trainingCompleted) {
            MainCanvas.showMessage("B\u1ea1n ph\u1ea3i chi\u1ebfn th\u1eafng \u0111\u1ed1i th\u1ee7 m\u1edbi c\u00f3 th\u1ec3 ra kh\u1ecfi khu v\u1ef1c t\u1eadp luy\u1ec7n");
            return;
         }

         MainCanvas.showDialog(Strings.leaveMatchQuestion(), new MenuButton(Strings.yes(), this, 1008, null), new MenuButton(Strings.no(), this, 1007, null));
      }

      if (id == 1010) {
         MainCanvas.clearPopup();
      }

      // Hint chains: 1009 shows the first hint, closed by 1010; 1011 leads to 1012 and then 1013,
      // which closes.
      if (id == 1009) {
         MainCanvas.showMessage(Strings.hintFirst(), new MenuButton("", this, 1010, null));
      }

      if (id == 1011) {
         MainCanvas.showMessage(Strings.hintSecond(), new MenuButton("", this, 1012, null));
      }

      if (id == 1013) {
         MainCanvas.clearPopup();
      }

      if (id == 1012) {
         MainCanvas.showMessage(Strings.hintThird(), new MenuButton("", this, 1013, null));
      }

      if (id == 1014) {
         MainCanvas.clearPopup();
      }

      if (id == 1015) {
         tutorialMode = false;
         MainCanvas.clearPopup();
         MainMenu.getInstance().onShow();
      }

      // Toggles between free camera (mode 0, with cameraBackCommand on the right) and normal play
      // (mode 1, no right command).
      if (id == 1016) {
         if (Status.mode == 1) {
            Status.mode = 0;
            this.rightCommand = this.cameraBackCommand;
         } else {
            Status.mode = 1;
            this.rightCommand = null;
         }
      }

      if (id == 1017) {
         MainCanvas.inputDialog.open("Background id", new MenuButton("", this, 1018, null), new MenuButton("", this, 1019, null), Panel.TEXT);
         MainCanvas.inputDialog.show();
         if (MainCanvas.hasPointerEvents && ScaledGraphics.scale > 1) {
            MainCanvas.inputDialog.field.focus();
         }
      }

      // Text that is not a number is ignored, and the popup closes either way.
      if (id == 1018) {
         try {
            Background.loadBackground(Integer.parseInt(MainCanvas.inputDialog.field.text));
         } catch (NumberFormatException e) {
         }
         MainCanvas.clearPopup();
      }

      if (id == 1019) {
         MainCanvas.clearPopup();
      }

      // Debug commands cycling through the local player's look.
      if (id == 2000) {
         // Applies the current option, then advances the index and wraps to 0 after the last one.
         // Head and hat clear each other, since both are drawn at the head.
         PlayerManager.players[localIndex].head = Player.headOptions[Player.headIndex];
         PlayerManager.players[localIndex].hat = -1;
         ++Player.headIndex;
         if (Player.headIndex > Player.headOptions.length - 1) {
            Player.headIndex = 0;
         }
      }

      if (id == 2001) {
         PlayerManager.players[localIndex].leg = Player.legOptions[Player.legIndex];
         ++Player.legIndex;
         if (Player.legIndex > Player.legOptions.length - 1) {
            Player.legIndex = 0;
         }
      }

      if (id == 2002) {
         PlayerManager.players[localIndex].body = Player.bodyOptions[Player.bodyIndex];
         ++Player.bodyIndex;
         if (Player.bodyIndex > Player.bodyOptions.length - 1) {
            Player.bodyIndex = 0;
         }
      }

      if (id == 2003) {
         PlayerManager.players[localIndex].hat = Player.hatOptions[Player.hatIndex];
         PlayerManager.players[localIndex].head = -1;
         ++Player.hatIndex;
         if (Player.hatIndex > Player.hatOptions.length - 1) {
            Player.hatIndex = 0;
         }
      }

      if (id == 2004) {
         PlayerManager.players[localIndex].belt = Player.beltOptions[Player.beltIndex];
         ++Player.beltIndex;
         if (Player.beltIndex > Player.beltOptions.length - 1) {
            Player.beltIndex = 0;
         }
      }

      if (id == 2005) {
         PlayerManager.players[localIndex].weapon = Player.weaponOptions[Player.weaponIndex];
         ++Player.weaponIndex;
         if (Player.weaponIndex > Player.weaponOptions.length - 1) {
            Player.weaponIndex = 0;
         }
      }

      // Restarts the training match: clears extra slots, resets the server type, shows a wait
      // popup and asks the server to start.
      if (id == 999) {
         clearExtraSlots();
         ServerType.reset();
         MainCanvas.showPopup(Strings.pleaseWait());
         PacketSender.getInstance().sendStartMatch();
      }

      // Marks training finished, leaves tutorial mode, returns to the main menu and frees the
      // battle resources.
      if (id == 1000) {
         MyMidlet.trainingCompleted = true;
         tutorialMode = false;
         MainCanvas.clearPopup();
         MainMenu.getInstance().onShow();
         this.releaseImages();
         clearExtraSlots();
      }

   }

   public static boolean isReady() {
      if (mapReady && playersReady && itemsReady) {
         return true;
      }

      return false;
   }

   /**
    * Shows a yes/no dialog whose buttons carry ids 12002 and 12003 together with the target and
    * amount.
    */
   public static void confirmRequest(String text, int targetId, int amount) {
      InviteData invite;
      (invite = new InviteData()).amount = amount;
      invite.targetId = targetId;
      MainCanvas.showDialog(text, new MenuButton(Strings.yes(), 12002, invite), new MenuButton(Strings.no(), 12003, invite));
   }

   /**
    * Starts the flash at the bomb with the given id, or at (0, 0) if none matches. It is ignored
    * while a flash is already running.
    */
   public final void startBombFlash(int bombId) {
      if (!this.flashActive) {
         this.flashActive = true;
         this.flashRadius = 0;
         this.flashSpeed = 0;
         int x = 0;
         int y = 0;

         for(int i = 0; i < timeBombs.size(); ++i) {
            FallingPill bomb;
            if ((bomb = (FallingPill)timeBombs.elementAt(i)).id == bombId) {
               x = bomb.x;
               y = bomb.y;
               break;
            }
         }

         this.flashX = x;
         this.flashY = y;
      }

   }

   static {
      // Loads, once, the images used regardless of device and battle. Unlike the loadIcons set,
      // releaseImages never clears them. The logo file depends on the client type.
      chatImage = MainCanvas.loadImage("/gui/chat.png");
      if (Screen.clientType == Screen.clientAp) {
         logoImage = MainCanvas.loadImage("/gui/logoGameap.png");
      } else {
         logoImage = MainCanvas.loadImage("/gui/logoGame.png");
      }

      MainCanvas.loadImage("/gui2/box0.png");
      boxImage = MainCanvas.loadImage("/gui2/box1.png");
      focusImage = MainCanvas.loadImage("/gui2/focus.png");
      secondBarLeft = MainCanvas.loadImage("/gui2/lineColor20.png");
      secondBarMid = MainCanvas.loadImage("/gui2/lineColor21.png");
      secondBarRight = MainCanvas.loadImage("/gui2/lineColor22.png");
      powerBarLeft = MainCanvas.loadImage("/gui2/lineColor00.png");
      powerBarMid = MainCanvas.loadImage("/gui2/lineColor01.png");
      powerBarRight = MainCanvas.loadImage("/gui2/lineColor02.png");
      chargeBarLeft = MainCanvas.loadImage("/gui2/lineColor10.png");
      chargeBarMid = MainCanvas.loadImage("/gui2/lineColor11.png");
      chargeBarRight = MainCanvas.loadImage("/gui2/lineColor12.png");
      barBackLeft = MainCanvas.loadImage("/gui2/lineBack0.png");
      barBackMid = MainCanvas.loadImage("/gui2/lineBack1.png");
      barBackRight = MainCanvas.loadImage("/gui2/lineBack2.png");
      frameCount = 0;
      finished = false;
      resultText = "";
      chatMessages = new FriendList("charList");
      messageDuration = 140;
      slotFlags = new byte[8];
      buttonImage = MainCanvas.loadImage("/gui2/btnl2.png");
      buttonFocusImage = MainCanvas.loadImage("/gui2/btnlf2.png");
   }
}
