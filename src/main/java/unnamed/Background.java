/*
 * Builds and draws a layered, scrolling scene for one background id, keeping all of its state in
 * static fields. loadBackground sets per-id layer speeds, drift, layer count and cloud count. It
 * then loads one image per layer from a path built from the id, layer index and variant, and
 * samples each image's top and bottom colours. Finally it calls setLayerPositions and places
 * clouds or a sun relative to the layer rows. drawScene draws the layers farthest first through
 * drawLayer, which scrolls each one by Status.x and Status.y and fills colour bands around it with
 * drawBand or drawBandOffset. drawScene paints a flat fallback with a ground strip instead
 * whenever loaded is unset, lowMemory is set, or ServerSelectScreen's loaded and selectMode flags
 * are not both set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Background {
    // Layer data
    public static int[] layerY = new int[5];
    /**
     * Index 0 is the nearest layer. The value divides the horizontal scroll, so a larger speed
     * moves the layer less; 0 makes drawLayer tile the layer with no horizontal scroll at all.
     */
    public static int[] layerSpeed;
    /**
     * A layer drifts on its own only while its offset is nonzero, because drawLayer adds velocity
     * / scale on each draw only in that case. Case 2, for example, starts layer index 2 at 1.0
     * with velocity 2.0.
     */
    public static float[] layerOffset;
    public static float[] layerVelocity;
    public static Image[] layerImages;
    /**
     * Colour of the pixel in the middle column of the image's top row; drawScene uses it to fill
     * the sky above the farthest layer.
     */
    public static int[] layerTopColor;
    /**
     * Colour of the pixel in the middle column of the image's bottom row; it fills the band under
     * a layer so the image appears to continue downward.
     */
    public static int[] layerBottomColor;
    /**
     * Scaled image width, used as the horizontal tiling step.
     */
    public static int[] layerTileWidth;
    
    public static int[] layerHeight;
    /**
     * Loaded here only on the low-memory path; drawScene tiles it in the fallback scene when it is
     * non-null.
     */
    public static Image groundImage;
    public static boolean loaded;
    /**
     * -1 means no background; loadBackground returns at once for -1.
     */
    public static int bgId = -1;
    public static int layerCount = 0;
    public static int cloudCount = 2;
    /**
     * Together with lastBgVariant this is the key that lets loadBackground skip a reload of the
     * same id and variant.
     */
    public static byte lastBgId = -1;
    public static byte lastBgVariant = -1;
    /**
     * Chooses the image file suffix: 0 loads the plain file, any other value appends "-" and the
     * variant.
     */
    public static byte bgVariant;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Two thirds of the screen height in integer maths, e.g. 320 gives 213; setLayerPositions
     * stacks the layers upward from it.
     */
    public static int horizonY;
    public static boolean lowMemory;
    
    // Cloud data
    public static Image cloudImage;
    public static int[] cloudX;
    public static int[] cloudY;

    // Sun data
    public static Image sunImage;
    public static int sunX;
    public static int sunY;
    
    // Flash/weather data
    public static boolean flashOn;
    /**
     * Enables the periodic flashes in drawFlash; loadBackground clears it on every reload.
     */
    public static boolean flashing;
    /**
     * Counts drawFlash calls within one flash and returns to 0 when the flash ends.
     */
    public static int flashCounter;
    
    static {
        int[] bgIdTable = {6, 2, 14, 14, 7, 8, 0, 6, 11, 7, 7, 12, 12, 2, 15, 15, 15, 15, 2, 2,
                1, 8, 0, 0, 12, 12, 12, -1, 8, 11, 14, 2, 1, 15, 7, 1, 6, 8, 11, 11};
        int[] extraIds = {1, 4, 11};
        (new int[1])[0] = -1;
    }
    
    public static void loadBackground(int bgId) {
        // Screen size and horizon are refreshed before the early return, so they follow the
        // current screen even when the same background is requested again.
        screenWidth = BaseScreen.screenWidth;
        screenHeight = BaseScreen.screenHeight;
        horizonY = screenHeight * 2 / 3;
        
        // Returns without reloading when this id and variant are already loaded, or when the id is
        // -1.
        if ((lastBgId == bgId && lastBgVariant == bgVariant) || bgId == -1)
            return;
        
        // The key is recorded before anything loads, so a load that throws is not retried by a
        // later call with the same id and variant.
        lastBgId = (byte)bgId;
        lastBgVariant = bgVariant;
        // Default speeds for up to five layers and two clouds; the cases below may replace the
        // speeds, offsets, velocities and cloud count per background before images are sized
        // from layerCount.
        layerSpeed = new int[]{1, 2, 3, 7, 8};
        layerOffset = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        layerVelocity = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        cloudCount = 2;
        Background.bgId = bgId;
        // Clears the previous scene's images, effects and particle systems so nothing from the old
        // background is drawn over the new one.
        flashing = false;
        layerImages = null;
        cloudImage = null;
        sunImage = null;
        EffectManager.effects.removeAllElements();
        GameConfig.backParticles = null;
        GameConfig.frontParticles = null;
        
        // Ids with no case here keep layerCount from the previous load, along with the default
        // speeds and two clouds.
        switch (Background.bgId) {
            case 0:
            case 1:
            case 7:
                // Particle systems are created only when memory allows; in low-memory mode both
                // stay null.
                if (!lowMemory) {
                    GameConfig.backParticles = new ParticleSystem(
                            (byte)1, true, 5);
                    GameConfig.frontParticles = new ParticleSystem(
                            (byte)1, true, 5);
                }
                if (Background.bgId == 0) {
                    // Id 0 replaces the speed table with four entries, which matches its four
                    // layers.
                    layerSpeed = new int[]{1, 3, 5, 7};
                    layerCount = 4;
                    cloudCount = 3;
                    if (bgVariant == 2) {
                    }
                } else {
                    layerCount = 4;
                }
                break;
                
            case 2:
                // Only layer index 2 drifts for this id.
                layerOffset = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f};
                layerVelocity = new float[]{0.0f, 0.0f, 2.0f, 0.0f, 0.0f};
                layerCount = 5;
                break;
                
            case 6:
                if (!lowMemory) {
                    GameConfig.backParticles = new ParticleSystem(
                            (byte)3, true, 40);
                    GameConfig.frontParticles = new ParticleSystem(
                            (byte)3, true, 20);
                }
                // Only the farthest-drawn slot, index 0, drifts for this id.
                layerOffset = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f};
                layerVelocity = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f};
                layerCount = 5;
                break;
                
            case 8:
                layerOffset = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 0.0f};
                layerVelocity = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 0.0f};
                layerCount = 5;
                break;
                
            case 12:
                // Both of the first two layers drift here, index 0 at twice the velocity of index
                // 1.
                layerOffset = new float[]{1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
                layerVelocity = new float[]{2.0f, 1.0f, 0.0f, 0.0f, 0.0f};
                layerCount = 3;
                // The cloud code for 12 writes up to index 5, which needs six slots.
                cloudCount = 6;
                break;
                
            case 14:
            case 15:
            case 11:
                layerCount = 4;
                break;
                
            case 16:
            case 17:
                layerCount = 3;
                break;
        }
        
        // Low memory loads just the ground image and returns before loaded is set, so drawScene
        // keeps using the fallback scene.
        if (lowMemory) {
            groundImage = MainCanvas.loadImage("/bg/b151.png");
            return;
        }
        
        try {
            if (!lowMemory) {
                // Every per-layer array is sized from layerCount as chosen by the switch above.
                layerImages = new Image[layerCount];
                layerTileWidth = new int[layerCount];
                layerHeight = new int[layerCount];
                layerBottomColor = new int[layerCount];
                layerTopColor = new int[layerCount];
                
                for (int i = 0; i < layerCount; i++) {
                    
                    // Builds "/bg/b" + id + layer index + ".png"; for id 6 and layer 2 that is
                    // "/bg/b62.png", and with variant 1 it is "/bg/b62-1.png".
                    if (bgVariant == 0) {
                        layerImages[i] = MainCanvas.loadImage(
                                new StringBuffer("/bg/b").append(Background.bgId).append(i)
                                .append(".png").toString());
                    } else {
                        layerImages[i] = MainCanvas.loadImage(
                                new StringBuffer("/bg/b").append(Background.bgId).append(i)
                                .append("-").append(bgVariant)
                                .append(".png").toString());
                    }
                    
                    // The sample column uses the unscaled width, while the tiling width and height
                    // stored below use the scaled size.
                    if (layerImages[i] != null) {
                        int[] rgb = new int[1];
                        layerImages[i].getRGB(rgb, 0, 1, 
                                ScaledGraphics.getImageWidth(layerImages[i]) / 2, 
                                0, 1, 1);
                        layerTopColor[i] = rgb[0];
                        
                        rgb = new int[1];
                        layerImages[i].getRGB(rgb, 0, 1, 
                                ScaledGraphics.getImageWidth(layerImages[i]) / 2,
                                ScaledGraphics.getImageHeight(layerImages[i]) - 1, 1, 1);
                        layerBottomColor[i] = rgb[0];
                        
                        layerTileWidth[i] = ScaledGraphics.getScaledWidth(layerImages[i]);
                        layerHeight[i] = ScaledGraphics.getScaledHeight(layerImages[i]);
                    } else if (layerCount > 1) {
                        layerImages[i] = MainCanvas.loadImage(
                                new StringBuffer("/bg/b").append(Background.bgId).append("0.png").toString());
                        layerTileWidth[i] = ScaledGraphics.getScaledWidth(layerImages[i]);
                        layerHeight[i] = ScaledGraphics.getScaledHeight(layerImages[i]);
                    }
                }
            }
            
            // Must run after the images load, because most cases compute positions from
            // layerHeight.
            setLayerPositions(bgId);
            // Sized from the cloudCount set in the switch; the per-id code below writes to as many
            // slots as that count allows.
            cloudX = new int[cloudCount];
            cloudY = new int[cloudCount];
            
            if (Background.bgId == 0) {
                // Three clouds at 120 to 150 px above the nearest layer's top, centred around
                // mid-screen.
                cloudX[0] = screenWidth / 2 - 40;
                cloudY[0] = layerY[0] - 120;
                cloudX[1] = screenWidth / 2 + 40;
                cloudY[1] = layerY[0] - 120;
                cloudX[2] = screenWidth / 2 - 100;
                cloudY[2] = layerY[0] - 150;
                cloudImage = MainCanvas.loadImage("/bg/cl0.png");
            } else if (Background.bgId == 2) {
                cloudImage = MainCanvas.loadImage("/bg/cl0.png");
                cloudX[0] = screenWidth / 2 - 40;
                // layerY.length - 1 is 4, the slot of the farthest of five layers, so these clouds
                // sit at that layer's row.
                cloudY[0] = layerY[layerY.length - 1];
                cloudX[1] = screenWidth / 2 + 40;
                cloudY[1] = layerY[layerY.length - 1] + 20;
            } else if (Background.bgId == 8) {
                // The file name gains the "-" + variant suffix only for nonzero variants, e.g.
                // variant 2 gives "/bg/sun9-2.png".
                sunImage = MainCanvas.loadImage(
                        new StringBuffer("/bg/sun9").append(bgVariant == 0 ? "" : "-" + bgVariant)
                        .append(".png").toString());
                MainCanvas.loadImage(
                        new StringBuffer("/bg/sun10").append(bgVariant == 0 ? "" : "-" + bgVariant)
                        .append(".png").toString());
                sunX = screenWidth / 2 - 30;
                // The sun is placed 60 px below the top of layer index 3.
                sunY = layerY[3] + 60;
            } else if (bgId == 12) {
                // Six clouds spread between 120 and 190 px above the nearest layer, which fills
                // all six slots that cloudCount set.
                cloudImage = MainCanvas.loadImage("/bg/cl2.png");
                cloudX[0] = screenWidth / 2 - 40;
                cloudY[0] = layerY[0] - 120;
                cloudX[1] = screenWidth / 2 + 40;
                cloudY[1] = layerY[0] - 120;
                cloudX[2] = screenWidth / 2 - 100;
                cloudY[2] = layerY[0] - 150;
                cloudX[3] = screenWidth / 2 + 100;
                cloudY[3] = layerY[0] - 140;
                cloudX[4] = screenWidth / 2 - 40;
                cloudY[4] = layerY[0] - 170;
                cloudX[5] = screenWidth / 2 + 40;
                cloudY[5] = layerY[0] - 190;
            } else {
                // Other ids have neither clouds nor a sun.
                cloudImage = null;
                sunImage = null;
            }
        } catch (Exception e) {
            // Load errors are ignored
        }
        
        // The low memory path returns earlier and leaves loaded as it was.
        loaded = true;
    }
    
    /**
     * layer is 1-based, with 1 the nearest layer. The stack is drawn from back to front, and each
     * call may fill the sky band above its layer (bgColor) and the gap below it (belowColor);
     * -1 skips a band.
     */
    private static void drawLayer(ScaledGraphics gfx, int layer, 
            int scrollShift, int bgColor, int belowColor) {
        try {
            // Callers pass 1-based layer numbers; from here on, layer indexes the arrays.
            layer--;
            
            // Advances the drift; dividing by the graphics scale keeps the drift speed in scaled
            // units.
            if (layerOffset[layer] != 0.0f)
                layerOffset[layer] += layerVelocity[layer] / ScaledGraphics.scale;
            
            // Camera position; Status.y drives the vertical parallax and Status.x the horizontal
            // scroll.
            int scrollY = Status.y;
            float scrollX = Status.x;
            
            if (layerSpeed[layer] != 0) {
                // Start x is -((scrollX + offset) / (speed * 2) % tileWidth). For scrollX 300,
                // offset 0, speed 3 and tile width 100, that is 300 / 6 = 50, and 50 % 100 = 50,
                // so tiles go at -50, 49, 148 and so on. Each step is one pixel less than the tile
                // width so neighbouring tiles overlap by a pixel.
                for (float x = -((scrollX + layerOffset[layer]) 
                        / (layerSpeed[layer] * 2) % layerTileWidth[layer]); 
                        x < screenWidth; x += layerTileWidth[layer] - 1) {
                    // Vertical parallax: with scrollShift 4 and Status.y 64, the layer is drawn 4
                    // px above its row; a shift of 0 turns vertical movement off.
                    gfx.drawImageF(layerImages[layer], x, 
                            layerY[layer] - (scrollShift > 0 ? scrollY >> scrollShift : 0), 0);
                }
            } else {
                // Speed 0 tiles the layer from x 0 without horizontal scroll.
                for (int x = 0; x < screenWidth; x += layerTileWidth[layer]) {
                    gfx.drawImage(layerImages[layer], x, 
                            layerY[layer] - (scrollShift > 0 ? scrollY >> scrollShift : 0), 0);
                }
            }
            
            // The farthest layer fills from the top down to its own row. Any other layer fills the
            // span between the bottom of the next nearer layer and its own top. drawScene passes a
            // sky colour only for the farthest layer.
            if (bgColor != -1) {
                if (layer == layerCount - 1) {
                    drawBand(gfx, bgColor, 0, -(scrollY >> scrollShift), 
                            screenWidth, layerY[layer], scrollShift);
                } else {
                    drawBandOffset(gfx, bgColor, 0, 
                            layerY[layer - 1] + layerHeight[layer - 1], screenWidth, 
                            layerY[layer] - (layerY[layer - 1] + layerHeight[layer - 1]), 
                            scrollShift);
                }
            }
            
            // The nearest layer's under-band runs to the bottom of the screen. For farther layers
            // it runs to the top of the next nearer layer plus 200 px, so it extends under that
            // nearer image.
            if (belowColor != -1) {
                if (layer == 0) {
                    drawBandOffset(gfx, belowColor, 0, 
                            layerY[layer] + layerHeight[layer], screenWidth, 
                            screenHeight - (layerY[layer] + layerHeight[layer]), 
                            scrollShift);
                } else {
                    drawBandOffset(gfx, belowColor, 0, 
                            layerY[layer] + layerHeight[layer], screenWidth, 
                            layerY[layer - 1] - (layerY[layer] + layerHeight[layer]) + 200, 
                            scrollShift);
                }
            }
        } catch (Exception e) {
        }
    }
    
    public static void drawScene(ScaledGraphics gfx) {
        // Outside the session screen, the current translation is cancelled and the clip reset to
        // the full screen, so the scene is drawn from the screen origin.
        if (MainCanvas.currentScreen != Session.getInstance()) {
            gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
            gfx.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
        }
        
        if (!loaded || lowMemory || !ServerSelectScreen.loaded 
                || !ServerSelectScreen.selectMode) {
            // Fallback scene: a flat fill, a ground strip that scrolls at a quarter of Status.x,
            // then a second fill below the strip.
            gfx.setColor(8567981);
            gfx.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            
            if (groundImage != null) {
                // Start x wraps by the image width; for Status.x 400 (400 >> 2 = 100) and width
                // 64, it starts at -36.
                for (int x = -((Status.x >> 2) 
                        % ScaledGraphics.getScaledWidth(groundImage)); 
                        x < MainCanvas.screenWidth; 
                        x += ScaledGraphics.getScaledWidth(groundImage)) {
                    gfx.drawImage(groundImage, x, 
                            (Status.y >> 3) + MainCanvas.screenHeight / 2, 0);
                }
            }
            
            gfx.setColor(5014416);
            gfx.fillRect(0, (Status.y >> 3) + MainCanvas.screenHeight / 2 
                    + ScaledGraphics.getScaledHeight(groundImage), screenWidth, 
                    MainCanvas.screenHeight);
        } else {
            // Each id below has its own fixed call order, farthest layer first, with its own shift
            // per layer. A larger shift means less vertical movement.
            if (bgId == 0) {
                drawLayer(gfx, 4, 12, layerTopColor[3], layerBottomColor[3]);
                drawLayer(gfx, 3, 8, -1, layerBottomColor[2]);
                drawLayer(gfx, 2, 6, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 4, -1, -1);
                // A fixed-colour band 200 px tall under the nearest layer, moving with the same
                // shift of 4.
                drawBandOffset(gfx, 734785, 0, layerY[0] + layerHeight[0], screenWidth, 200, 4);
            }
            
            if (bgId == 1) {
                // Above the camera the sky band moves faster: Status.y -80 gives -20 with a shift
                // of 2 instead of -10 with a shift of 3.
                int scrollOffset = Status.y >> 3;
                if (Status.y < -50) {
                    scrollOffset = Status.y >> 2;
                }
                drawLayer(gfx, 4, 6, -1, -1);
                // Id 1 draws its bands itself between the layers instead of passing colours to
                // drawLayer.
                drawBandOffset(gfx, layerBottomColor[3], 0, layerY[3] + layerHeight[3], 
                        screenWidth, 200, 6);
                drawLayer(gfx, 3, 3, -1, -1);
                drawBand(gfx, layerTopColor[2], 0, -scrollOffset, screenWidth, layerY[2], 3);
                drawBandOffset(gfx, layerBottomColor[2], 0, layerY[2] + layerHeight[2], 
                        screenWidth, 200, 3);
                drawLayer(gfx, 2, 2, -1, -1);
                drawLayer(gfx, 1, 1, -1, layerBottomColor[0]);
            }
            
            if (bgId == 2) {
                drawLayer(gfx, 5, 20, layerTopColor[4], layerBottomColor[4]);
                drawLayer(gfx, 4, 16, -1, layerTopColor[2]);
                drawLayer(gfx, 3, 10, -1, layerBottomColor[2]);
                drawLayer(gfx, 2, 4, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 2, -1, layerBottomColor[0]);
                // The sun and flash, then the clouds, go on top of every layer for this id.
                drawFlash(gfx);
                drawClouds(gfx);
            }
            
            if (bgId == 6) {
                drawLayer(gfx, 5, 10, layerTopColor[4], layerBottomColor[4]);
                // The sun and flash are drawn just after the farthest layer, so the nearer layers
                // cover them.
                Background.drawFlash(gfx);
                drawLayer(gfx, 4, 7, -1, layerBottomColor[3]);
                drawLayer(gfx, 3, 4, -1, layerBottomColor[2]);
                drawLayer(gfx, 2, 3, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 2, -1, layerBottomColor[0]);
            }
            
            if (bgId == 7) {
                drawLayer(gfx, 4, 12, layerTopColor[3], layerBottomColor[3]);
                drawLayer(gfx, 3, 10, -1, layerBottomColor[2]);
                drawLayer(gfx, 2, 8, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 6, -1, layerBottomColor[0]);
            }
            
            if (bgId == 8) {
                drawLayer(gfx, 5, 10, layerTopColor[4], layerBottomColor[4]);
                Background.drawFlash(gfx);
                drawLayer(gfx, 4, 7, -1, layerBottomColor[3]);
                drawLayer(gfx, 3, 4, -1, layerBottomColor[2]);
                drawLayer(gfx, 2, 3, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 2, -1, layerBottomColor[0]);
            }
            
            if (bgId == 11) {
                drawLayer(gfx, 4, 6, layerTopColor[3], layerBottomColor[3]);
                drawLayer(gfx, 3, 5, -1, layerBottomColor[2]);
                drawLayer(gfx, 2, 4, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 3, -1, layerBottomColor[0]);
            }
            
            if (bgId == 12) {
                // Id 12 starts from a full-screen fill and gives every layer the same fixed
                // under-band colour instead of sampled colours.
                gfx.setColor(9161471);
                gfx.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                drawLayer(gfx, 3, 4, -1, 14417919);
                drawLayer(gfx, 2, 3, -1, 14417919);
                drawLayer(gfx, 1, 2, -1, 14417919);
                // Clouds are drawn last, over all three layers.
                drawClouds(gfx);
            }
            
            if (bgId == 14) {
                drawLayer(gfx, 4, 6, layerTopColor[3], layerBottomColor[3]);
                drawLayer(gfx, 3, 5, -1, layerBottomColor[2]);
                drawLayer(gfx, 2, 4, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 3, -1, layerBottomColor[0]);
            }
            
            if (bgId == 15) {
                drawLayer(gfx, 4, 6, layerTopColor[3], layerBottomColor[3]);
                drawLayer(gfx, 3, 5, -1, layerBottomColor[2]);
                drawLayer(gfx, 2, 4, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 3, -1, layerBottomColor[0]);
            }
            
            if (bgId == 16) {
                drawLayer(gfx, 3, 5, layerTopColor[2], layerBottomColor[2]);
                drawLayer(gfx, 2, 4, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 3, -1, layerBottomColor[0]);
            }
            
            if (bgId == 17) {
                drawLayer(gfx, 3, 5, layerTopColor[2], layerBottomColor[2]);
                drawLayer(gfx, 2, 4, -1, layerBottomColor[1]);
                drawLayer(gfx, 1, 3, -1, layerBottomColor[0]);
            }
        }
    }
    
    private static void drawFlash(ScaledGraphics gfx) {
        // Draws the sun, when one is loaded, whether or not flashing is on.
        if (sunImage != null) {
            gfx.drawImage(sunImage, sunX, sunY, 0);
        }
        
        if (flashing) {
            // A flash starts on every frame counter that is a multiple of 200. Within the flash
            // the counter runs 1 to 9, white fills on the even counts 2, 4, 6 and 8, and at 10 it
            // resets to 0 and fills once more. That makes five white frames over ten calls.
            if (MainCanvas.frameCounter % 200 == 0) {
                flashOn = true;
            }
            
            if (flashOn) {
                flashCounter++;
                if (flashCounter == 10) {
                    flashCounter = 0;
                    flashOn = false;
                }
                
                if (flashCounter % 2 == 0) {
                    gfx.setColor(16777215);
                    gfx.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }
            }
        }
    }
    
    private static void setLayerPositions(int bgId) {
        // Stacks rows upward from the horizon: the nearest layer's top is horizon - height +
        // offset, and each farther layer sits its own height above the previous one, adjusted by a
        // fixed amount. For id 0 with horizon 213 and heights 100 and 80, the rows are 163 and
        // 113.
        int horizon = horizonY;
        
        switch (bgId) {
            case 0:
                layerY[0] = horizon - layerHeight[0] + 50;
                layerY[1] = layerY[0] - layerHeight[1] + 30;
                layerY[2] = layerY[1] - layerHeight[2] + 40;
                layerY[3] = layerY[2] - layerHeight[3] + 40;
                break;
                
            case 1:
                layerY[0] = horizon - layerHeight[0] + 200;
                layerY[1] = layerY[0] - layerHeight[1];
                layerY[2] = layerY[1] - 90;
                layerY[3] = layerY[2] - 25;
                break;
                
            case 2:
                layerY[0] = horizon - layerHeight[0] + 150;
                layerY[1] = layerY[0] - layerHeight[1] - 60;
                layerY[2] = layerY[1] - layerHeight[2] - 40;
                layerY[3] = layerY[2] - layerHeight[3] - 10;
                layerY[4] = layerY[3] - layerHeight[4];
                break;
                
            // Ids without a case leave layerY exactly as the last load set it.
            default:
                break;
                
            case 6:
                layerY[0] = horizon - layerHeight[0] + 100;
                layerY[1] = layerY[0] - layerHeight[1] - 30;
                layerY[2] = layerY[1] - layerHeight[2] + 10;
                layerY[3] = layerY[2] - layerHeight[3] + 15;
                layerY[4] = layerY[3] - layerHeight[4] + 15;
                break;
                
            case 7:
                layerY[0] = horizon - layerHeight[0] + 20;
                layerY[1] = layerY[0] - layerHeight[1] + 10;
                layerY[2] = layerY[1] - layerHeight[2] + 20;
                // Derived from layer 1 rather than layer 2, which places it 80 px above layer 2's
                // row.
                layerY[3] = layerY[1] - layerHeight[2] - 60;
                break;
                
            case 8:
                layerY[0] = horizon - layerHeight[0] + 150;
                layerY[1] = layerY[0] - layerHeight[1];
                layerY[2] = layerY[1] - layerHeight[2];
                layerY[3] = layerY[2] - layerHeight[3] + 40;
                layerY[4] = layerY[3] - layerHeight[4];
                break;
                
            case 11:
                layerY[0] = horizon - layerHeight[0] + 80;
                layerY[1] = layerY[0] - layerHeight[1];
                layerY[2] = layerY[1] - layerHeight[2] + 10;
                layerY[3] = layerY[2] - layerHeight[3] + 70;
                break;
                
            case 12:
                // Fixed 40 px steps that ignore the image heights.
                layerY[0] = horizon + 40;
                layerY[1] = layerY[0] - 40;
                layerY[2] = layerY[1] - 40;
                break;
                
            case 14:
                layerY[0] = horizon - layerHeight[0] + 80;
                layerY[1] = layerY[0] - layerHeight[1] - 5;
                layerY[2] = layerY[1] - layerHeight[2] + 10;
                layerY[3] = layerY[2] - layerHeight[3] + 20;
                break;
                
            case 15:
                layerY[0] = horizon - layerHeight[0] + 60;
                layerY[1] = layerY[0] - layerHeight[1] - 15;
                layerY[2] = layerY[1] - layerHeight[2] + 10;
                layerY[3] = layerY[2] - layerHeight[3] - 30;
                break;
                
            case 16:
                layerY[0] = horizon - layerHeight[0] + 90;
                layerY[1] = layerY[0] - layerHeight[1];
                layerY[2] = layerY[1] - layerHeight[2] - 50;
                break;
                
            case 17:
                // Also fixed 40 px steps, starting 60 px above the horizon.
                layerY[0] = horizon - 60;
                layerY[1] = layerY[0] - 40;
                layerY[2] = layerY[1] - 40;
                break;
        }
    }
    
    private static void drawBand(ScaledGraphics gfx, int color, int x, 
            int y, int width, int height, int scrollShift) {
        gfx.setColor(color);
        int scrollY = Status.y;
        // Moves the top edge up by |Status.y| >> shift and grows the height by the same amount, so
        // for a nonzero shift the bottom edge stays at y + height. For y 0, height 100, Status.y
        // -64 and shift 3, the rect spans from -8 with height 108.
        gfx.fillRect(x, y - (Math.abs(scrollY) >> scrollShift), width, 
                height + (scrollShift != 0 ? Math.abs(scrollY) >> scrollShift : 0));
    }
    
    private static void drawBandOffset(ScaledGraphics gfx, int color, int x, 
            int y, int width, int height, int scrollShift) {
        gfx.setColor(color);
        int scrollY = Status.y;
        // Uses the signed camera value, so the bottom edge stays at y + height while the top
        // moves. For y 300, height 200, Status.y 40 and shift 2, the rect spans from 290 with
        // height 210; a negative Status.y shrinks it instead.
        gfx.fillRect(x, y - (scrollShift != 0 ? scrollY >> scrollShift : 0), width, 
                height + (scrollShift != 0 ? scrollY >> scrollShift : 0));
    }
    
    private static void drawClouds(ScaledGraphics gfx) {
        if (cloudImage != null) {
            for (int i = 0; i < cloudCount; i++) {
                // Clouds follow the camera vertically at an eighth of Status.y and never scroll
                // horizontally.
                gfx.drawImage(cloudImage, cloudX[i], 
                        cloudY[i] - (Status.y >> 3), 3);
            }
        }
    }
}
