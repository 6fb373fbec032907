/*
 * Models a vehicle of type 0, 1 or 2, each with its own size, speed and images, moving
 * horizontally one step per update. The images are loaded once in the static initializer, except
 * the type 2 image, which is loaded the first time a type 2 vehicle is built. A type 0 vehicle
 * built with a limit carries a rope Track, which update winds in 5 pixels per tick before the
 * vehicle speeds up. draw paints the rope and the vehicle at posX and posY, while drawAt paints
 * only the vehicle at a given point.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Vehicle {
    public int type;
    public int posX;
    public int posY;
    public int direction;
    public int width;
    public int height;
    public int halfWidth;
    public int halfHeight;
    public int speed;
    public int animFrame;
    public int frameCount;
    public int frameIndex;
    public Track track;
    public int delay;
    public static Image imageBack;
    public static Image imageAnim;
    public static Image imageBadge;
    public static Image imageFront;
    public static Image imageVehicle;
    public static Image imageWheel;
    public static Image imageMount;
    public static FrameSprite animator;

    /**
     * An unknown type keeps frameCount 1 and a zero size, and its update still moves it by speed
     * 0.
     */
    public Vehicle(byte type, byte direction) {
        this.type = type;
        this.direction = direction;
        frameCount = 1;
        switch (type) {
            case 0:
                frameCount = 2;
                width = 64;
                height = 48;
                speed = 1;
                break;
            case 1:
                frameCount = 2;
                width = 59;
                height = 47;
                speed = 10;
                break;
            case 2:
                if (imageMount == null)
                    imageMount = MainCanvas.loadImageFromBase("/mb/mb2.png");
                width = 64;
                height = 48;
                speed = 30;
                break;
        }
        // Integer halving, so for example type 1 gives 29 by 23. These halves are used by drawAt's
        // centered anchor.
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    /**
     * Always builds a type 0 vehicle with a track hanging from limit-108 up to limit at the
     * local player's x; the x passed again as the track's fourth argument is dropped by Track.
     */
    public Vehicle(byte direction, int limit) {
        type = 0;
        this.direction = direction;
        frameCount = 1;
        switch (type) {
            case 0:
                frameCount = 2;
                width = 64;
                height = 48;
                speed = 1;
                break;
        }
        // The rope starts 108 pixels long: limit becomes limit - 108 and pos becomes limit.
        track = new Track(this, PlayerManager.getLocalPlayer().x, limit - 108,
                PlayerManager.getLocalPlayer().x, limit);
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    /**
     * A positive delay skips the whole tick, including movement and animation. Direction 2 moves
     * right; any other value moves left.
     */
    public final void update() {
        if (delay > 0) {
            --delay;
            return;
        }

        switch (type) {
            case 0:
                track.x = posX + 30;
                // While the list panel is active, the rope is frozen, but the vehicle still moves.
                if (!MainCanvas.listPanel.active)

                {

                    // A rope of 108 shrinks by 5 per tick to 3 after 21 ticks. On the next tick 3
                    // - 5 < 0, so it snaps to zero length and the speed rises from 1 to 3.
                    if (track.pos - 5 < track.limit) {
                        track.pos = track.limit;
                        speed = 3;
                        // speed was just set to 3, so this condition cannot hold and followPlayer
                        // is never reached from here.
                        if (((Status.mode != 0)) && ((Status.mode != 9)) && (speed == 0)) {
                            GameConfig.camera.followPlayer(PlayerManager.currentIndex);
                        }

                    } else {
                        track.pos = track.pos - 5;
                    }

                }

                if (direction == 2) {
                    posX += speed;
                } else {
                    posX -= speed;
                }
                break;
            case 2:
            // Type 1 has no case of its own and moves here, just like type 2.
            default:
                if (direction == 2) {
                    posX += speed;
                } else {
                    posX -= speed;
                }
                break;
        }

        // animFrame cycles 0 to 8, and draw uses animFrame >> 1, so frames 0 to 3 are each shown
        // for two ticks and frame 4 for one.
        if (type == 2) {
            ++animFrame;
            if (animFrame > 8) {
                animFrame = 0;
            }
        }

        // Types 0 and 1 alternate frameIndex between 0 and 1 each tick; type 2 keeps 0.
        if (frameCount != 1) {
            frameIndex++;
            if (frameIndex > frameCount - 1) {
                frameIndex = 0;
            }
        }
    }

    static {
        // A load failure is printed and leaves that image and all later ones null.
        try {
            imageFront = MainCanvas.loadImageFromBase("/mb/mb00.png");
            imageBack = MainCanvas.loadImageFromBase("/mb/mb01.png");
            imageAnim = MainCanvas.loadImageFromBase("/mb/mb02.png");
            imageBadge = MainCanvas.loadImageFromBase("/mb/mb03.png");

            imageVehicle = MainCanvas.loadImageFromBase("/mb/mb10.png");
            imageWheel = MainCanvas.loadImageFromBase("/mb/mb11.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void draw(ScaledGraphics g) {
        switch (type) {
            case 0:
                // Draws the rope from limit down to pos in 20-pixel tiles and then one partial
                // tile. For example, a length of 108 draws 5 tiles and then an 8-pixel slice at
                // limit + 100.
                if (!(track.limit == track.pos)) {
                    int distance = track.pos - track.limit;
                    int beginY = track.limit;
                    if (distance >= 20) {
                        for (int i = 0; i < distance / 20; i++) {
                            g.drawImage(GameConfig.ropeImage, track.x, beginY, 0);
                            beginY += 20;
                        }
                    }

                    int remainder = distance % 20;
                    g.drawRegion(GameConfig.ropeImage, 0, 0, 1, remainder, 0, track.x, beginY, 0);

                }

                // Each piece sits at a different offset depending on whether direction is 0, so
                // the mirrored vehicle keeps its layout. The badge's transform switches between 0
                // and 2 with frameIndex.
                g.drawRegion(imageFront, 0, 0, 43, 48, direction,
                        direction == 0 ? posX : posX + width - 43, posY, 0);
                g.drawRegion(frameIndex == 0 ? imageBack : imageAnim, 0, 0, 32,
                        31, direction,
                        direction == 0 ? posX + 32 : posX,
                        posY + 1, 0);
                g.drawRegion(imageBadge, 0, 0, 64, 15,
                        frameIndex == 0 ? 0 : 2, direction == 0 ? posX - 5 : posX + width - 59,
                        posY - 4, 0);
                break;
            case 1:
                g.drawRegion(imageVehicle, 0, 0, 59, 47, direction, posX, posY, 0);
                g.drawRegion(imageWheel, 0, 0, 15, 32, frameIndex == 0 ? 0 : 2,
                        direction == 0 ? posX - 3 : posX + width + 3 - 15,
                        posY + 11, 0);
                break;
            case 2:
                g.drawRegion(imageMount, 0, 0, 64, 48, direction, direction == 0 ? posX : posX + width - 64, posY, 0);
                animator.drawFrame(animFrame >> 1, direction == 0 ? posX + 63 : posX + width - 63, posY + 23,
                        direction, direction == 0 ? 6 : 10, g, false);
                break;
        }
    }

    /**
     * With anchor 3, the point is the vehicle's center; for example, type 1 drawn at (100, 100)
     * starts at (71, 77). Any other anchor treats the point as the top-left corner. The rope is
     * not drawn.
     */
    public final void drawAt(ScaledGraphics g, int drawX, int drawY, int anchor) {
        if (anchor == 3) {
            drawX -= halfWidth;
            drawY -= halfHeight;
        }

        switch (type) {
            case 0:
                g.drawRegion(imageFront, 0, 0, 43, 48, direction,
                        direction == 0 ? drawX : drawX + width - 43, drawY, 0);
                g.drawRegion(frameIndex == 0 ? imageBack : imageAnim, 0, 0, 32,
                        31, direction,
                        direction == 0 ? drawX + 32 : drawX,
                        drawY + 1, 0);
                g.drawRegion(imageBadge, 0, 0, 64, 15,
                        frameIndex == 0 ? 0 : 2, direction == 0 ? drawX - 5 : drawX + width - 59,
                        drawY - 4, 0);
                break;
            case 1:
                g.drawRegion(imageVehicle, 0, 0, 59, 47, direction, drawX, drawY, 0);
                g.drawRegion(imageWheel, 0, 0, 15, 32, frameIndex == 0 ? 0 : 2,
                        direction == 0 ? drawX - 3 : drawX + width + 3 - 15,
                        drawY + 11, 0);
                break;
            case 2:
                g.drawRegion(imageMount, 0, 0, 64, 48, direction, direction == 0 ? drawX : drawX + width - 64, drawY, 0);
                animator.drawFrame(animFrame >> 1, direction == 0 ? drawX + 63 : drawX + width - 63, drawY + 23,
                        direction, direction == 0 ? 6 : 10, g, false);
                break;
        }
    }

}
