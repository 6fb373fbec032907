/*
 * Runs short visual effects, each kept in GameConfig.explosions from the moment it is constructed.
 * update checks the end condition for the effect's type, removes the effect when that condition
 * holds, and otherwise steps its frame counter. render draws it by type: a sprite frame, an item
 * icon or a growing circle. Images and FrameSprites are static caches filled on first use and
 * shared by every effect of the same kind; clearImages drops them together. The first constructor
 * builds sprite-sheet effects from a kind number; the second builds effects that follow a player
 * (types 3, 4 and 5) and the hide overlay.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Effect {
    /**
     * Sheet images are loaded lazily by loadImage or the second constructor and then reused by
     * every later effect. After clearImages nulls them, the next effect of that kind loads them
     * again.
     */
    public static Image explosionImage = null;
    public static Image teleportImage = null;
    public static Image waterBombImage = null;
    public static Image rainImage = null;
    public static Image atomBombImage = null;
    public static Image electricImage = null;
    public static Image poisonImage = null;
    public static Image freezeImage = null;
    public static Image antidoteImage = null;
    public static Image effImage = null;
    public static Image hideImage = null;
    public static Image iceImage = null;
    /**
     * These FrameSprites are cut from the images above, also built on first use; effSprite and
     * hideSprite are used only by the second constructor.
     */
    public static FrameSprite effSprite;
    public static FrameSprite hideSprite;
    public static FrameSprite explosionSprite;
    public static FrameSprite teleportSprite;
    public static FrameSprite waterBombSprite;
    public static FrameSprite rainSprite;
    public static FrameSprite atomBombSprite;
    public static FrameSprite electricSprite;
    public static FrameSprite poisonSprite;
    public static FrameSprite freezeSprite;
    public static FrameSprite antidoteSprite;
    /**
     * Shared sprite of this effect's kind. It stays null for types that draw only an icon (5, and
     * type 4 without a hide subType) or a circle (12).
     */
    public FrameSprite sprite;
    /**
     * Counts updates since the last frame step. frame advances when tick exceeds frameDelay, so
     * the default delay of 1 moves one frame every two updates.
     */
    public int tick;
    /**
     * Compared in update with each type's end frame; render passes it to drawFrame.
     */
    public int frame = 0;
    public int posX;
    public int posY;
    /**
     * Kind of effect. It picks the sheet in loadImage, the end rule in update and the draw offsets
     * in render.
     */
    public byte type;
    /**
     * Index into PlayerManager.players of the player that types 3, 4 and 5 follow; render for type
     * 4 also reads that slot.
     */
    public byte targetIndex;
    /**
     * Top bound for type 5: the icon rises one pixel per update until posY drops below this value.
     */
    public int limitY;
    /**
     * Decides how type 4 ends: 4 and 34 last while the player is invisible, 3 lasts while
     * statusActive holds. Subtypes 4 and 34 also pick the hide sprite in the second constructor.
     */
    public byte subType;
    /**
     * Item icon drawn by InventoryItem.drawIcon for types 4 and 5.
     */
    public short iconId;
    /**
     * Diameter of the type 12 flash, grown inside render rather than update.
     */
    public int radius;
    /**
     * Extra updates each frame is held for. Types 7, 8, 9, 14 and 15 raise it inside update.
     */
    public int frameDelay = 1;
    // Drawing layer in EffectManager: 0 behind the map, 3 in front.
    public int layer;
    // Effect sprites sent by the server (message -112), kept by effect id.
    public static Hashtable effectSprites = new Hashtable();

    /**
     * Returns the sprite stored under id. On the first lookup it creates and stores an empty
     * EffectSprite, so later calls with the same id get that same object. A fresh Short key each
     * time still matches, because Hashtable compares keys with equals.
     */
    public static EffectSprite findEffect(final short id) {
        EffectSprite sprite = (EffectSprite)Effect.effectSprites.get(new Short(id));
        if (sprite == null) {
            sprite = new EffectSprite();
            Effect.effectSprites.put(new Short(id), sprite);
        }
        return sprite;
    }

    /**
     * Reloads the ice sheet on every call, since there is no null check; clearImages does not
     * touch iceImage.
     */
    public static void loadIceImage() {
        Effect.iceImage = MainCanvas.loadImageFromBase("/eff/dongbang.png");
    }

    /**
     * Loads the sheet for a kind only while its field is still null. Kinds sharing a sheet (0 and
     * 13, 8 and 9) share one field, and kinds with no case load nothing.
     */
    private static void loadImage(final byte kind) {
        switch (kind) {
            case 0:
            case 13:
                if (Effect.explosionImage == null) {
                    Effect.explosionImage = MainCanvas.loadImageFromBase("/eff/ex3.png");
                    return;
                }
                break;
            case 1:
                if (Effect.teleportImage == null) {
                    Effect.teleportImage = MainCanvas.loadImageFromBase("/eff/teleport_eff.png");
                    return;
                }
                break;
            case 2:
                if (Effect.waterBombImage == null) {
                    Effect.waterBombImage = MainCanvas.loadImageFromBase("/eff/waterBum.png");
                    return;
                }
                break;
            case 6:
                if (Effect.rainImage == null) {
                    Effect.rainImage = MainCanvas.loadImageFromBase("/eff/mua.png");
                    return;
                }
                break;
            case 7:
                if (Effect.atomBombImage == null) {
                    Effect.atomBombImage = MainCanvas.loadImageFromBase("/eff/bomnguyentu.png");
                    return;
                }
                break;
            case 9:
            case 8:
                if (Effect.electricImage == null) {
                    Effect.electricImage = MainCanvas.loadImageFromBase("/eff/electric.png");
                    return;
                }
                break;
            case 10:
                if (Effect.poisonImage == null) {
                    Effect.poisonImage = MainCanvas.loadImageFromBase("/eff/poison-attack.png");
                    return;
                }
                break;
            case 14:
                if (Effect.freezeImage == null) {
                    Effect.freezeImage = MainCanvas.loadImageFromBase("/eff/freeze.png");
                    return;
                }
                break;
            case 15:
                if (Effect.antidoteImage == null) {
                    Effect.antidoteImage = MainCanvas.loadImageFromBase("/eff/khoidoc.png");
                }
                break;
        }
    }

    /**
     * Nulls every cached image and sprite except iceImage. Effects already in the list keep their
     * own sprite reference, while effects built later load and build the caches again.
     */
    public static void clearImages() {
        Effect.explosionImage = null;
        Effect.teleportImage = null;
        Effect.waterBombImage = null;
        Effect.rainImage = null;
        Effect.atomBombImage = null;
        Effect.electricImage = null;
        Effect.poisonImage = null;
        Effect.freezeImage = null;
        Effect.antidoteImage = null;
        Effect.effImage = null;
        Effect.hideImage = null;
        Effect.effSprite = null;
        Effect.hideSprite = null;
        Effect.explosionSprite = null;
        Effect.teleportSprite = null;
        Effect.waterBombSprite = null;
        Effect.rainSprite = null;
        Effect.atomBombSprite = null;
        Effect.electricSprite = null;
        Effect.poisonSprite = null;
        Effect.freezeSprite = null;
        Effect.antidoteSprite = null;
    }

    /**
     * Builds a sprite-based effect and registers it in GameConfig.explosions. The type is chosen
     * before loadImage, so a low-memory substitution to 0 also loads only the explosion sheet. A
     * kind with no case below leaves sprite null, and render then only works for the types that do
     * not draw a sprite.
     */
    public Effect(final int posX, final int posY, final byte kind) {
        this.posX = posX;
        this.posY = posY;
        // heavy effects fall back to the plain explosion on low-memory devices
        if (Background.lowMemory && (kind == 8 || kind == 9 || kind == 7)) {
            this.type = 0;
        } else {
            this.type = kind;
        }
        // loadImage must run before the switch, because each new FrameSprite is given the image
        // field that loadImage fills.
        loadImage(this.type);
        switch (this.type) {
            case 13:
            case 0:
                if (Effect.explosionSprite == null) {
                    // The first explosion builds explosionSprite from the 59 and 64 arguments;
                    // every later kind 0 or 13 effect reuses that instance.
                    Effect.explosionSprite = new FrameSprite(Effect.explosionImage, 59, 64);
                }
                this.sprite = Effect.explosionSprite;
                break;
            case 1:
                if (Effect.teleportSprite == null) {
                    Effect.teleportSprite = new FrameSprite(Effect.teleportImage, 32, 32);
                }
                this.sprite = Effect.teleportSprite;
                break;
            case 2:
                if (Effect.waterBombSprite == null) {
                    Effect.waterBombSprite = new FrameSprite(Effect.waterBombImage, 32, 48);
                }
                this.sprite = Effect.waterBombSprite;
                break;
            case 6:
                if (Effect.rainSprite == null) {
                    Effect.rainSprite = new FrameSprite(Effect.rainImage, 13, 7);
                }
                this.sprite = Effect.rainSprite;
                break;
            case 7:
                if (Effect.atomBombSprite == null) {
                    Effect.atomBombSprite = new FrameSprite(Effect.atomBombImage, 48, 62);
                }
                this.sprite = Effect.atomBombSprite;
                break;
            case 9:
            case 8:
                if (Effect.electricSprite == null) {
                    Effect.electricSprite = new FrameSprite(Effect.electricImage, 59, 64);
                }
                this.sprite = Effect.electricSprite;
                break;
            case 10:
                if (Effect.poisonSprite == null) {
                    Effect.poisonSprite = new FrameSprite(Effect.poisonImage, 12, 12);
                }
                this.sprite = Effect.poisonSprite;
                break;
            case 14:
                if (Effect.freezeSprite == null) {
                    Effect.freezeSprite = new FrameSprite(Effect.freezeImage, 40, 40);
                }
                this.sprite = Effect.freezeSprite;
                break;
            case 15:
                if (Effect.antidoteSprite == null) {
                    Effect.antidoteSprite = new FrameSprite(Effect.antidoteImage, 32, 32);
                }
                this.sprite = Effect.antidoteSprite;
                break;
        }
        // The effect is added only after sprite is set, so update and render never see it half
        // built.
        GameConfig.explosions.addElement(this);
    }

    /**
     * Builds a player-bound effect. Type 3 gets the Eff sheet and type 5 becomes a rising icon;
     * subType 4 or 34 gets the hide sprite whatever the type. loadImage is not called, so no
     * sheet-based sprite is prepared here.
     */
    public Effect(final int posX, final int posY, final byte type, final byte targetIndex, final byte subType, final short iconId) {
        this.posX = posX;
        this.posY = posY;
        this.iconId = iconId;
        this.type = type;
        this.subType = subType;
        this.targetIndex = targetIndex;
        if (type == 3) {
            if (Effect.effImage == null) {
                Effect.effImage = MainCanvas.loadImageFromBase("/eff/Eff.png");
            }
            if (Effect.effSprite == null) {
                Effect.effSprite = new FrameSprite(Effect.effImage, 40, 40);
            }
            this.sprite = Effect.effSprite;
        } else if (type == 5) {
            // Type 5 starts 24 pixels above the given y and may rise 50 more. For example, y 100
            // gives posY 76 and limitY 26.
            this.posY -= 24;
            this.limitY = this.posY - 50;
        }
        // This test runs after the type branch, so for type 3 a hide subType replaces effSprite.
        if (subType == 4 || subType == 34) {
            if (Effect.hideImage == null) {
                Effect.hideImage = MainCanvas.loadImageFromBase("/eff/tangHinhEffect.png");
            }
            if (Effect.hideSprite == null) {
                Effect.hideSprite = new FrameSprite(Effect.hideImage, 24, 32);
            }
            this.sprite = Effect.hideSprite;
        }
        GameConfig.explosions.addElement(this);
    }

    /**
     * While BaseScreen.isPaused holds, nothing changes. Otherwise the end condition for the type
     * is tested against the frame reached on earlier updates, and only then are tick and frame
     * advanced. Removals for types 6, 14 and 15 fall through to that step; the other removals
     * return first.
     */
    public final void update() {
        if (BaseScreen.isPaused()) {
            return;
        }
        switch (this.type) {
            case 0:
            case 11:
            case 13:
                // With the default delay, frames 0 to 4 each show for two updates and the eleventh
                // update removes the burst.
                if (this.frame == 5) {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 1:
                if (this.frame == 4) {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 2:
                if (this.frame == 4) {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 3:
                // Type 3 follows its player's position each update. If the slot is empty it stays
                // where it was and still ends at frame 4.
                if (PlayerManager.players[this.targetIndex] != null) {
                    this.posX = PlayerManager.players[this.targetIndex].x;
                    this.posY = PlayerManager.players[this.targetIndex].y;
                }
                if (this.frame == 4) {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 4:
                // Type 4 has no end frame: it lives until its condition fails, either invisibility
                // ending for subType 4 or 34, or statusActive clearing for subType 3, or until its
                // player's slot is emptied. Other subTypes never remove themselves otherwise.
                if (PlayerManager.players[this.targetIndex] != null) {
                    this.posX = PlayerManager.players[this.targetIndex].x;
                    // Kept 13 pixels above the player's y, so it tracks the player while moving.
                    this.posY = PlayerManager.players[this.targetIndex].y - 13;
                    if (this.subType == 4 || this.subType == 34) {
                        if (PlayerManager.players[this.targetIndex].invisible) {
                            // loop the animation while the player stays hidden
                            if (this.frame == 4) {
                                this.frame = 0;
                            }
                        } else {
                            GameConfig.explosions.removeElement(this);
                            return;
                        }
                    } else if (this.subType == 3) {
                        if (!PlayerManager.players[this.targetIndex].statusActive) {
                            GameConfig.explosions.removeElement(this);
                            return;
                        }
                    }
                } else {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 5:
                // The rising icon ends with its player's slot, as type 4 does.
                if (PlayerManager.players[this.targetIndex] == null) {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                this.posX = PlayerManager.players[this.targetIndex].x;
                // Rises one pixel per update. With the 50-pixel span set in the constructor, the
                // 51st update takes posY below limitY and removes it.
                --this.posY;
                if (this.posY < this.limitY) {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 6:
                if (this.frame == 2) {
                    GameConfig.explosions.removeElement(this);
                    break;
                }
                break;
            case 7:
                if (this.frame == 3) {
                    GameConfig.explosions.removeElement(this);
                    return;
                } else {
                    // frameDelay is raised before the step on the very first update, so each of
                    // frames 0 to 2 lasts four updates and the thirteenth update removes it.
                    this.frameDelay = 3;
                    break;
                }
            case 9:
            case 8:
                // With delay 2, each frame lasts three updates: frames 0 to 6 are shown and the
                // 22nd update removes the effect.
                this.frameDelay = 2;
                if (this.frame == 7) {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 10:
                if (this.frame == 3) {
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 14:
                // Removal here does not return, so tick and frame still advance on that call.
                this.frameDelay = 2;
                if (this.frame == 4) {
                    GameConfig.explosions.removeElement(this);
                }
                break;
            case 15:
                this.frameDelay = 2;
                if (this.frame == 4) {
                    GameConfig.explosions.removeElement(this);
                }
                break;
        }
        // The test is strict (greater than), so each frame is held for frameDelay + 1 updates.
        ++this.tick;
        if (this.tick > this.frameDelay) {
            ++this.frame;
            this.tick = 0;
        }
    }

    /**
     * Draws according to type and never changes frame. Sprite types draw the current frame with a
     * y offset that depends on the type, types 4 and 5 draw an item icon, and type 12 is a circle
     * that render itself grows and removes, since update has no case for it.
     */
    public final void render(final ScaledGraphics scaledGraphics) {
        switch (this.type) {
            case 12:
                // expanding white flash
                scaledGraphics.setColor(16777215);
                // Moving the corner back by half the diameter keeps the circle centred on posX,
                // posY.
                scaledGraphics.fillArc(this.posX - this.radius / 2, this.posY - this.radius / 2, this.radius, this.radius, 0, 360);
                // At 60 per render the radius reaches 1020 on the 17th render, which passes 1000
                // and removes the flash.
                this.radius += 60;
                if (this.radius > 1000) {
                    this.radius = 0;
                    posX = radius;
                    GameConfig.explosions.removeElement(this);
                    return;
                }
                break;
            case 0:
            case 1:
            case 3:
            case 7:
            case 8:
            case 9:
            case 11:
            case 14:
            case 15:
                // Each listed type uses the same call with its own sprite, lifted 12 pixels above
                // posY.
                this.sprite.drawFrame(this.frame, this.posX, this.posY - 12, 0, 3, scaledGraphics, false);
                return;
            case 6:
                this.sprite.drawFrame(this.frame, this.posX, this.posY - 5, 0, 3, scaledGraphics, false);
                return;
            case 2:
                this.sprite.drawFrame(this.frame, this.posX, this.posY + 6, 0, 33, scaledGraphics, false);
                return;
            case 13:
                // Type 13 stamps the explosion frame nine times: once at the centre, at four
                // diagonals 10 pixels out, and at four points 20 pixels up, down, left and right.
                this.sprite.drawFrame(this.frame, this.posX, this.posY - 12, 0, 3, scaledGraphics, false);
                this.sprite.drawFrame(this.frame, this.posX + 10, this.posY - 12 + 10, 0, 3, scaledGraphics, false);
                this.sprite.drawFrame(this.frame, this.posX - 10, this.posY - 12 + 10, 0, 3, scaledGraphics, false);
                this.sprite.drawFrame(this.frame, this.posX + 10, this.posY - 12 - 10, 0, 3, scaledGraphics, false);
                this.sprite.drawFrame(this.frame, this.posX - 10, this.posY - 12 - 10, 0, 3, scaledGraphics, false);
                this.sprite.drawFrame(this.frame, this.posX, this.posY - 12 + 20, 0, 3, scaledGraphics, false);
                this.sprite.drawFrame(this.frame, this.posX, this.posY - 12 - 20, 0, 3, scaledGraphics, false);
                this.sprite.drawFrame(this.frame, this.posX + 20, this.posY - 12, 0, 3, scaledGraphics, false);
                this.sprite.drawFrame(this.frame, this.posX - 20, this.posY - 12, 0, 3, scaledGraphics, false);
                return;
            case 4:
                if (this.subType == 4 || this.subType == 34) {
                    // the hide effect is only shown to teammates and to the player himself
                    if (PlayerManager.players[this.targetIndex].team == PlayerManager.players[GameConfig.localIndex].team || this.targetIndex == GameConfig.localIndex) {
                        this.sprite.drawFrame(this.frame, this.posX, this.posY - 2, 0, 3, scaledGraphics, false);
                        // The icon shows while frameCounter mod 10 is 3 to 9, so it is hidden
                        // three frames in every ten.
                        if (MainCanvas.frameCounter % 10 > 2) {
                            InventoryItem.drawIcon(scaledGraphics, this.iconId, this.posX - 8, this.posY - 37);
                        }
                    }
                } else if (!PlayerManager.players[this.targetIndex].invisible && MainCanvas.frameCounter % 10 > 2) {
                    InventoryItem.drawIcon(scaledGraphics, this.iconId, this.posX - 8, this.posY - 37);
                    return;
                }
                break;
            case 5:
                // Type 5 draws the icon at posY itself, which update moves up each call.
                InventoryItem.drawIcon(scaledGraphics, this.iconId, this.posX - 8, this.posY);
                return;
            case 10:
                this.sprite.drawFrame(this.frame, this.posX, this.posY - 6, 0, 3, scaledGraphics, false);
                break;
        }
    }
}
