package unnamed;

/**
 * Per-turn countdown in whole seconds, driven by tick() from the frame loop using wall-clock time.
 */
public final class CountdownTimer
{
    public long lastTick;
    public long now;
    public int seconds;
    public int startSeconds;
    public boolean running;
    
    public CountdownTimer() {
        this.running = true;
        final long currentTimeMillis = System.currentTimeMillis();
        this.now = currentTimeMillis;
        this.lastTick = currentTimeMillis;
    }
    
    /**
     * Restores seconds from startSeconds and restarts counting from now; startSeconds must be set
     * beforehand or the count starts at 0.
     */
    public final void resetCountdown() {
        this.seconds = this.startSeconds;
        this.lastTick = System.currentTimeMillis();
        this.running = true;
    }
    
    /**
     * Only the local turn owner ends the turn: it stops moving, sends the action and freezes the
     * timer. On other turns the call has no effect.
     */
    public final void endTurn() {
        if (PlayerManager.isLocalTurn()) {
            PlayerManager.getLocalPlayer().canMove = false;
            PacketSender.getInstance().sendEndTurn();
            this.running = false;
        }
    }
    
    /**
     * Counts down once per elapsed second of wall time. Pauses keep lastTick, so the first tick
     * after resuming fires at once.
     */
    public final void tick() {
        if (this.running && !GameConfig.paused) {
            this.now = System.currentTimeMillis();
            if (this.now - this.lastTick >= 1000L) {
                --this.seconds;
                // Values 10 or more below zero would call notifyTimeout on every tenth negative
                // second, but the clamp to zero below keeps seconds from going negative between
                // calls, so this branch only sees -1 at most.
                if (this.seconds <= -10 && this.seconds % 10 == 0) {
                    --this.seconds;
                    if (this.seconds < 0) {
                        this.seconds = 0;
                    }
                    Screen.notifyTimeout();
                }
                if (this.seconds < 0) {
                    this.seconds = 0;
                }
                // At zero on the game screen the current player's action is cancelled and lastTick
                // is left unchanged, so this block runs again on every later call.
                if (MainCanvas.currentScreen == MainCanvas.gameConfig && this.seconds == 0) {
                    if (PlayerManager.getCurrentPlayer() != null && PlayerManager.getCurrentPlayer().actionState != -1) {
                        PlayerManager.getCurrentPlayer().actionState = -1;
                    }
                    return;
                }
                this.lastTick = this.now;
            }
        }
    }
    
    public final void render(final ScaledGraphics scaledGraphics) {
        if (this.running && MainCanvas.currentScreen == MainCanvas.gameConfig) {
            // The final ten seconds of the local player's turn are drawn in the warning font and
            // shown only on 4 of every 10 frames.
            if (this.seconds <= 10 && PlayerManager.isLocalTurn()) {
                // blink the last seconds of the local player's turn
                if (MainCanvas.frameCounter % 10 > 5) {
                    Font.warningFont.drawBordered(scaledGraphics, Integer.toString(this.seconds), Status.x + MainCanvas.halfWidth, Status.y + 40, 2, Font.plainFont);
                }
            }
            else {
                Font.normal.drawBordered(scaledGraphics, Integer.toString(this.seconds), Status.x + MainCanvas.halfWidth, Status.y + 40, 2, Font.plainFont);
            }
        }
    }
    
    public final void stop() {
        this.running = false;
    }
}
