/*
 * Keeps the battle roster in static arrays and drives each frame's update, painting and turn
 * changes for it. initArrays must run before positions are touched. Turn setup and slot lookups
 * use slots 0 to 7, while the per-frame loops cover the whole players array. update runs every
 * player, packs tracked players into order, posX and posY, and reports animations done once a
 * pending sync finds no busy player. setNextPlayer hands the turn to a slot, and paint and
 * paintTargets draw players, aim, the turn hint and off-screen markers relative to the Status view
 * offset.
 */
package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class PlayerManager {
    /**
     * Length of the arrays made by initArrays; the static block sets it to 100.
     */
    public static int maxPlayers;
    public static Player[] players;
    /**
     * Positions of tracked players, packed from index 0 by update; order holds each entry's index
     * into players.
     */
    public static int[] posX;
    public static int[] posY;
    public static int[] order;
    /**
     * Slot of the player whose turn it is; comparing it with GameConfig.localIndex decides the
     * local turn.
     */
    public static byte currentIndex;
    /**
     * Per-slot positions as of the last saveLastPositions call, with -1 for empty slots.
     */
    public static short[] lastX;
    public static short[] lastY;
    public int playerCount;
    public static int tickCounter;
    public static int tickPhase;
    /**
     * Marker frame sequence 0, 1, 2, 1, so the animation runs forward and back.
     */
    public int[] frames;
    public int frameIndex;
    public static Image targetImage = MainCanvas.loadImageFromBase("/gui2/target.png");
    /**
     * Frames left for the bobbing turn hint over the current player; setNextPlayer sets it to 100.
     */
    public int hintTimer;
    /**
     * Vertical bob of the turn hint, cycling from 0 to 5.
     */
    public int hintOffset;

    static {
        PlayerManager.maxPlayers = 100;
    }

    public PlayerManager() {
        this.frames = new int[] { 0, 1, 2, 1 };
        this.frameIndex = 0;
    }

    public static void initArrays() {
        PlayerManager.posX = new int[PlayerManager.maxPlayers];
        PlayerManager.posY = new int[PlayerManager.maxPlayers];
        PlayerManager.order = new int[PlayerManager.maxPlayers];
        PlayerManager.lastX = new short[PlayerManager.maxPlayers];
        PlayerManager.lastY = new short[PlayerManager.maxPlayers];
    }

    /**
     * Empties every slot and also resets ServerType.mode to 0.
     */
    public static void clearPlayers() {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            PlayerManager.players[i] = null;
        }
        ServerType.mode = 0;
    }

    /**
     * Each array is indexed by slot 0 to 7 and needs at least 8 entries, even for empty slots.
     */
    public final void setupPlayers(short[] xs, short[] ys, short[] hps, short[] nextHps, short[] maxHps) {
        this.playerCount = 0;
        for (int i = 0; i < 8; ++i) {
            if (PlayerManager.players[i] != null) {
                final boolean isRemote = MyMidlet.player.id != PlayerManager.players[i].id;
                // Even slots pass 2 and odd slots pass 0 to setup; hp set from hps in setup is
                // then overwritten with nextHps.
                PlayerManager.players[i].setup(xs[i], ys[i], isRemote, i % 2 == 0 ? 2 : 0, hps[i], maxHps[i]);
                PlayerManager.players[i].hp = nextHps[i];
                // The bar is 0 to 25 units by integer math: hp 600 of maxHp 1000 gives
                // 600*100/1000 = 60, then 60*25/100 = 15.
                PlayerManager.players[i].hpBar = PlayerManager.players[i].hp * 100 / PlayerManager.players[i].maxHp * 25 / 100;
                PlayerManager.players[i].slot = (byte)i;
            }
            ++this.playerCount;
        }
        // Position entries reset to -1 and order to identity, so the first update starts from a
        // clean table.
        for (int i = 0; i < 8; ++i) {
            PlayerManager.posX[i] = -1;
            PlayerManager.posY[i] = -1;
            PlayerManager.order[i] = i;
        }
    }

    public static String getPlayerName(int id) {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null && PlayerManager.players[i].id == id) {
                return PlayerManager.players[i].name;
            }
        }
        // An unknown id yields an empty name rather than null.
        return "";
    }

    public static void saveLastPositions() {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null) {
                PlayerManager.lastX[i] = (short)PlayerManager.players[i].x;
                PlayerManager.lastY[i] = (short)PlayerManager.players[i].y;
            } else {
                PlayerManager.lastX[i] = -1;
                PlayerManager.lastY[i] = -1;
            }
        }
    }

    public static int indexOfPlayerId(final int id) {
        // Searches only slots 0 to 7 and returns the slot, or -1; findPlayerById instead scans the
        // whole array and returns the Player.
        for (int i = 0; i < 8; ++i) {
            final Player player;
            if ((player = PlayerManager.players[i]) != null && player.id == id) {
                return i;
            }
        }
        return -1;
    }

    public static Player getCurrentPlayer() {
        // Returns null when the turn slot is empty.
        if (PlayerManager.players[PlayerManager.currentIndex] != null) {
            return PlayerManager.players[PlayerManager.currentIndex];
        }
        return null;
    }

    public static Player getLocalPlayer() {
        return PlayerManager.players[GameConfig.localIndex];
    }

    public static Player getPlayerAt(final int index) {
        return PlayerManager.players[index];
    }

    public static Player findPlayerById(final int id) {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null && PlayerManager.players[i].id == id) {
                return PlayerManager.players[i];
            }
        }
        return null;
    }

    public static void updateLocalPlayer() {
        PlayerManager.players[GameConfig.localIndex].handleTurn();
    }

    private static void tick() {
        // Steps on even frames only. tickPhase climbs while tickCounter is 1 to 5 and falls for 6
        // to 9. At 10 both reset to 0 and the phase climbs again, giving a triangle wave of about
        // 0 to 6.
        if (MainCanvas.frameCounter % 2 == 0) {
            if (++PlayerManager.tickCounter == 10) {
                PlayerManager.tickPhase = 0;
                PlayerManager.tickCounter = 0;
            }
            if (PlayerManager.tickCounter <= 5) {
                ++PlayerManager.tickPhase;
            } else {
                --PlayerManager.tickPhase;
            }
        }
    }

    public static void updateAll() {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null) {
                PlayerManager.players[i].animate();
            }
        }
    }

    public final void update() {
        // The hint countdown and bob freeze while the game config is paused.
        if (this.hintTimer > 0 && !MainCanvas.gameConfig.paused) {
            --this.hintTimer;
            if (MainCanvas.frameCounter % 2 == 0) {
                ++this.hintOffset;
                if (this.hintOffset > 5) {
                    this.hintOffset = 0;
                }
            }
        }
        byte count = 0;
        int anyBusy = 0;
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null) {
                PlayerManager.players[i].update();
                // Tracked players are packed from index 0 in slot order; entries past count are
                // left unchanged.
                if (PlayerManager.players[i].tracked) {
                    PlayerManager.order[count] = i;
                    PlayerManager.posX[count] = PlayerManager.players[i].x;
                    PlayerManager.posY[count] = PlayerManager.players[i].y;
                    ++count;
                }
                // A busy player in state 5 does not hold back the sync.
                if (PlayerManager.players[i].busy && PlayerManager.players[i].state != 5) {
                    anyBusy = 1;
                }
            }
        }
        tick();
        // needsSync is cleared right after sending, so the done report and the holes list go out
        // once per pending sync.
        if (Status.needsSync && anyBusy == 0) {
            PacketSender.getInstance().sendAnimationsDone();
            Player.syncWait = false;
            Status.needsSync = false;
            PacketSender.getInstance().sendHoles(MapManager.spareList);
        }
    }

    public final void paint(final ScaledGraphics scaledGraphics) {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            // Aim is drawn only for the local slot during its own turn and not in state 8, and
            // before any body so the bodies paint over it.
            if (PlayerManager.players[i] != null && isLocalTurn() && GameConfig.localIndex == PlayerManager.players[i].slot && PlayerManager.players[i].state != 8) {
                PlayerManager.players[i].paintAim(scaledGraphics);
            }
        }

        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null) {
                // Players more than 75 pixels outside the horizontal view are skipped. With
                // focusTurn only the local slot is painted, and showInfo adds its panel 17 left of
                // and 67 above the player.
                if (PlayerManager.players[i].x + 75 > Status.x && PlayerManager.players[i].x - 75 < Status.x + BaseScreen.screenWidth) {
                    if (GameConfig.focusTurn) {
                        if (i == GameConfig.localIndex) {
                            PlayerManager.players[i].paint(scaledGraphics);
                            if (GameConfig.showInfo) {
                                PlayerManager.players[i].paintInfo(scaledGraphics, PlayerManager.players[i].x - 17, PlayerManager.players[i].y - 67);
                            }
                        }
                    } else {
                        PlayerManager.players[i].paint(scaledGraphics);
                        if (GameConfig.showInfo) {
                            PlayerManager.players[i].paintInfo(scaledGraphics, PlayerManager.players[i].x - 17, PlayerManager.players[i].y - 67);
                        }
                    }
                }
                // The hint sits 71 above the current player, shifted down by hintOffset, and is
                // drawn even when that player was culled above.
                if (PlayerManager.players[i].slot == PlayerManager.currentIndex && !MainCanvas.gameConfig.paused && this.hintTimer > 0) {
                    scaledGraphics.drawImage(GameConfig.focusImage, PlayerManager.players[i].x, PlayerManager.players[i].y - 71 + this.hintOffset, 3);
                }
            }
        }
    }

    public final void paintTargets(final ScaledGraphics scaledGraphics) {
        // Advances one frame per call and wraps from index 3 back to 0.
        ++this.frameIndex;
        if (this.frameIndex > this.frames.length - 1) {
            this.frameIndex = 0;
        }
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null && PlayerManager.players[i].state != 5 && !PlayerManager.players[i].hidden) {
                // Players outside the view get a marker clamped to the screen edge
                boolean offScreen = true;
                int drawX = PlayerManager.players[i].x;
                int drawY = PlayerManager.players[i].y - 17;
                // Markers stay 5 from the left and 10 from the right edge: with Status.x 100 and
                // width 240, x 50 draws at 105 and x 400 at 330. A player not clamped horizontally
                // counts as visible when y-17 lies strictly between 20 and height-30 below the
                // view top.
                if (drawX < Status.x + 5) {
                    drawX = Status.x + 5;
                } else if (drawX > Status.x + BaseScreen.screenWidth - 10) {
                    drawX = Status.x + BaseScreen.screenWidth - 10;
                } else if (drawY > Status.y + 20 && drawY < Status.y + BaseScreen.screenHeight - 30) {
                    offScreen = false;
                }
                // Vertical clamp to the same band; either branch that finds the point inside both
                // ranges suppresses the marker.
                if (drawY < Status.y + 20) {
                    drawY = Status.y + 20;
                } else if (drawY > Status.y + BaseScreen.screenHeight - 30) {
                    drawY = Status.y + BaseScreen.screenHeight - 30;
                } else if (drawX > Status.x + 5 && drawX < Status.x + BaseScreen.screenWidth - 10) {
                    offScreen = false;
                }
                if (offScreen) {
                    // Marker frames are 9x9 cells stacked vertically, so frame 2 reads from y 18.
                    scaledGraphics.drawRegion(PlayerManager.targetImage, 0, 9 * this.frames[this.frameIndex], 9, 9, 0, drawX, drawY, 3);
                }
            }
        }
    }

    public static boolean isLocalTurn() {
        if (PlayerManager.currentIndex == GameConfig.localIndex) {
            return true;
        }
        return false;
    }

    public final void setNextPlayer(final byte index, final int x, final int y) {
        // The hint restarts even when the early return below skips the rest of the turn change.
        this.hintTimer = 100;

        if (GameConfig.resultText != "") {
            return;
        }

        final Player player;
        (player = PlayerManager.players[index]).hasTurn = true;
        // State 8 is kept; any other state is set to 0 and reset.
        if (PlayerManager.players[index].state != 8) {
            PlayerManager.players[index].state = 0;
            PlayerManager.players[index].resetState();
        }
        PlayerManager.players[index].power = 0.0f;
        PlayerManager.players[index].actionIndex = -1;
        player.x = x;
        player.y = y;
        player.setAngle(PlayerManager.players[index].angle);

        if (PlayerManager.players[GameConfig.localIndex] != null) {
            PlayerManager.players[GameConfig.localIndex].shooting = false;
        }

        if (PlayerManager.players[index].shooting) {
            PlayerManager.players[index].shooting = false;
        }
        // Character 15 is not marked busy here, so it does not hold back the sync in update.
        if (PlayerManager.players[index].characterId != 15) {
            PlayerManager.players[index].busy = true;
        }
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null) {
                // Every player not in state 5 stops being tracked at each turn change.
                if (PlayerManager.players[i].state != 5) {
                    PlayerManager.players[i].tracked = false;
                }
                Status.idleTicks = 0;
                // The local position is sent at most once per player, guarded by positionSent, at
                // the first turn change that sees it.
                if (i == GameConfig.localIndex && !PlayerManager.players[i].positionSent) {
                    PacketSender.getInstance().sendPositionIfAllowed((short)PlayerManager.players[i].x, (short)PlayerManager.players[i].y);
                    PlayerManager.players[i].positionSent = true;
                }
            }
        }
        GameConfig.timer.resetCountdown();
        // currentIndex changes only after the loop, so the camera and the local-turn check below
        // see the new slot.
        PlayerManager.currentIndex = index;
        GameConfig.camera.followPlayer(index);
        // The your-turn popup is added only when no other popup message is queued.
        if (isLocalTurn() && MainCanvas.popupLayer.messages.size() == 0) {
            MainCanvas.popupLayer.addMessage(Strings.textYourTurn());
            MainCanvas.popupLayer.show();
        }
    }

    public static void setNextPosition(final int index, final short nextX, final short nextY) {
        PlayerManager.players[index].nextX = nextX;
        PlayerManager.players[index].nextY = nextY;
        PlayerManager.players[index].hasNext = true;
        // A new target restarts moveStep at 0.
        PlayerManager.players[index].moveStep = 0;
    }

    public static void movePlayer(final int index, final short x, final short y) {
        PlayerManager.players[index].moveTo(x, y);
    }

    public static void teleportPlayer(final int index, final short x, final short y) {
        final Player player;
        (player = PlayerManager.players[index]).x = x;
        player.y = y;
        player.nextX = x;
        player.startX = x;
        player.nextY = y;
    }

    /**
     * Every player loses its turn flag; a living player reacts when its firstTeam flag equals the
     * argument.
     */
    public static void cheerWinners(final boolean leftTeamWins) {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null) {
                PlayerManager.players[i].hasTurn = false;
                if (PlayerManager.players[i].hp > 0) {
                    if (PlayerManager.players[i].firstTeam && leftTeamWins) {
                        PlayerManager.players[i].react();
                    } else if (!PlayerManager.players[i].firstTeam && !leftTeamWins) {
                        PlayerManager.players[i].react();
                    }
                }
            }
        }
    }

    public static void clearTurns() {
        for (int i = 0; i < PlayerManager.players.length; ++i) {
            if (PlayerManager.players[i] != null) {
                PlayerManager.players[i].hasTurn = false;
            }
        }
    }
}
