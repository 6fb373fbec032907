/*
 * Models a dropped timed bomb that draws itself, shows its damage and falls under gravity until it
 * hits land. The constructor spawns a start effect and loads one shared icon the first time any
 * instance is made. Each update first handles detonation, then runs at most one requested ground
 * check, then applies gravity while dropping. A fall stops on the first land contact, where y is
 * snapped to the landing point from ItemUtil.findLanding.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FallingPill {

    /**
     * Drawn as a bar only when nonzero; the white fill is 18 * progress / 100 px wide, so 50 gives
     * 9 px.
     */
    public byte progress;
    public int id;
    public static Image icon;
    public int x;
    public int y;
    public int damage;
    public int fallSpeed;
    public boolean checkGround;
    public boolean dropping;
    public boolean detonated;

    public FallingPill(int id, int x, int y, int damage) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.damage = damage;
        new Effect(x, y, (byte) 1);
        if (icon == null) {
            icon = MainCanvas.loadImageFromBase("/eff/thuocno.png");
        }
    }

    public final void draw(ScaledGraphics gfx) {
        // The icon alternates between two 15 px rows: row 0 on every third frame, row 1 otherwise.
        int frame = (MainCanvas.frameCounter % 3 == 0) ? 0 : 1;
        gfx.drawRegion(icon, 0, frame * 15, 28, 15, 0, this.x, this.y, 33);
        // The damage number blinks, showing only while frameCounter % 10 is 6 to 9.
        if (MainCanvas.frameCounter % 10 > 5) {
            Font.small.drawBordered(gfx, String.valueOf(this.damage), this.x - 18, this.y - 10,
                    1, Font.normal);
        }
        if (this.progress != 0) {
            if (MainCanvas.frameCounter % 10 > 5) {
                ImageCache.drawSprite(gfx, 1698, this.x, this.y + 27, 0, 3, false);
            } else {
                ImageCache.drawSprite(gfx, 1699, this.x, this.y + 27, 0, 3, false);
            }
            gfx.setColor(16777215);
            gfx.fillRect(this.x - 10, this.y + 10, 20, 5);
            gfx.setColor(16711680);
            gfx.fillRect(this.x - 9, this.y + 11, 18, 3);
            gfx.setColor(16777215);
            int width = 18 * this.progress / 100;
            gfx.fillRect(this.x - 9, this.y + 11, width, 3);
        }
    }

    public final void update() {
        // After detonation the pill is removed from GameConfig.timeBombs, but the rest of this
        // update still runs for this frame.
        if (this.detonated) {
            Status.mode = 2;
            // Seven points around the pill, with x values in targets[0] and y values in
            // targets[1]; one effect is spawned at each.
            int[][] targets = GameConfig.buildWavePoints(this.x, this.y, 7);
            for (int i = 0; i < 7; i++) {
                new Effect(targets[0][i], targets[1][i], (byte) 7);
            }
            GameConfig.timeBombs.removeElement(this);
        }

        // The checkGround flag asks for a single ground check. If any of the 14 columns under the
        // pill is solid, it stays put; otherwise dropping is set and gravity starts.
        if (this.checkGround) {
            this.dropping = true;
            for (int i = 0; i < 14; i++) {
                if (GameConfig.map.collidesWithLand(this.x - 7 + i, this.y)) {
                    this.dropping = false;
                    this.fallSpeed = 0;
                    break;
                }
            }
            this.checkGround = false;
        }

        if (this.dropping) {
            int prevX = this.x;
            int prevY = this.y;

            this.fallSpeed++;
            // fallSpeed grows by one per update, so the pill moves 1, 2, 3 px and so on, which is
            // 6 px after three updates.
            this.y += this.fallSpeed;

            // Tests the 14 columns from x - 7 to x + 6 at the new y; the first hit ends the fall.
            for (int i = 0; i < 14; i++) {
                if (GameConfig.map.collidesWithLand(this.x - 7 + i, this.y)) {
                    this.dropping = false;
                    this.fallSpeed = 0;
                    // Snaps to the landing point between the previous and new positions when one
                    // is found; otherwise y stays at the penetrating position.
                    int[] landing = ItemUtil.findLanding(prevX, prevY, this.x, this.y);
                    if (landing != null) {
                        this.y = landing[1];
                    }
                    return;
                }
            }
        }
    }
}
