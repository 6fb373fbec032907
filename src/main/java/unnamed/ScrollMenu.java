/*
 * Draws a horizontal strip of menu buttons that slides up from the screen bottom, scrolls by keys
 * or by dragging and flinging, and slides down again to close. open lays the strip out from a
 * FriendList of MenuButtons. update reads keys and the pointer, moves the selection and queues a
 * pending action. animate eases scrolling through glide, moves the items in or out and, once
 * nothing is sliding, counts the pending action down to run or close. render draws the strip at
 * the eased offset. Item heights and the scroll values are static, so every ScrollMenu shares
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollMenu {
    /**
     * pendingItem starts null, which makes key 5 in update queue action 2. okItem is the button
     * whose tap update checks for.
     */
    public ScrollMenu() {
        this.pendingItem = null;
        this.backItem = new MenuButton(Strings.backLabel(), 0);
        this.okItem = new MenuButton(Strings.ok(), 0, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - BaseScreen.footerHeight + 1);
    }
    
    /**
     * Does nothing while the menu is active. A single item labelled "Camera" is activated at once
     * and no menu opens. An empty list stops after the checks are reset, leaving active false.
     * Otherwise the cells are laid out, every item is parked at the screen bottom for animate to
     * slide up, and maxScroll becomes the strip's overflow.
     */
    public final void open(final FriendList items) {
        if (this.active) return;
        ScrollMenu.scrollX = 0;
        ScrollMenu.scrollPos = 0;
        this.exiting = false;
        this.pendingClose = false;
        this.closing = false;
        this.settleFrames = 0;
        if (items.size() == 1) {
            this.selected = 0;
            final MenuButton menuButton = (MenuButton)items.elementAt(0);
            if (menuButton != null && menuButton.label.equals("Camera")) {
                menuButton.activate();
                this.active = false;
                return;
            }
        }
        // Every flag starts false. An unchecked item makes the pending action close the menu first
        // and activate the item from onClose.
        this.itemChecked = new boolean[items.size()];
        for (int i = 0; i < this.itemChecked.length; ++i) {
            this.itemChecked[i] = false;
        }
        this.locked = false;
        if (items.size() == 0) {
            return;
        }
        this.items = items;
        this.itemWidth = 60;
        this.itemHeight = 60;
        for (int j = 0; j < items.size(); ++j) {
            final MenuButton button = (MenuButton)this.items.elementAt(j);
            Font.plainFont.getWidth(button.label);
            // Each label is wrapped to the cell width less 16 pixels; render falls back to the
            // whole label when lines is null.
            button.lines = Font.plainFont.splitLines(button.label, this.itemWidth - 16);
        }
        itemYs = new int[items.size()];
        // Centres the strip. For example, 3 items on a 240-wide screen give (240 - 180) / 2 = 30.
        // A strip wider than the screen is clamped to start at 1 and is scrolled instead.
        this.startX = (MainCanvas.screenWidth - items.size() * this.itemWidth) / 2;
        if (this.startX < 1) {
            this.startX = 1;
        }
        // Places the cells just above the bottom bar, 3 pixels higher on touch screens, then moves
        // them down 27.
        this.startY = MainCanvas.screenHeight - this.itemHeight - (PopupPainter.defaultBarHeight + 1) - 1;
        if (MainCanvas.hasPointerEvents) {
            this.startY -= 3;
        }
        this.startY += 27;
        for (int n = 0; n < ScrollMenu.itemYs.length; ++n) {
            ScrollMenu.itemYs[n] = MainCanvas.screenHeight;
        }
        this.active = true;
        this.selected = 0;
        // For example, 6 items of 60 on a 240-wide screen give maxScroll 120; a strip that fits
        // the screen gives 0.
        ScrollMenu.maxScroll = this.items.size() * this.itemWidth - MainCanvas.screenWidth;
        if (ScrollMenu.maxScroll < 0) {
            ScrollMenu.maxScroll = 0;
        }
        ScrollMenu.introOffset = 50;
        // Touch area for the strip: the items' total width less one, capped at the screen width
        // less two.
        this.areaWidth = items.size() * this.itemWidth - 1;
        if (this.areaWidth > MainCanvas.screenWidth - 2) {
            this.areaWidth = MainCanvas.screenWidth - 2;
        }
        if (MainCanvas.hasPointerEvents) {
            // On touch screens nothing starts selected, so a key 13 or tap is needed before any
            // item runs.
            this.selected = -1;
        }
    }
    
    /**
     * Tests only the last item, which animate is the last to start moving. On the way in it is
     * sliding while below startY, and on the way out while above the screen bottom. While it
     * slides, update and the pending countdown in animate do nothing.
     */
    private boolean isSliding() {
        return (!this.exiting && ScrollMenu.itemYs[ScrollMenu.itemYs.length - 1] > this.startY) || (this.exiting && ScrollMenu.itemYs[ScrollMenu.itemYs.length - 1] < MainCanvas.screenHeight);
    }
    
    /**
     * Handles one pass of input. Keys 2 and 4 step selected back, and keys 8 and 6 step it
     * forward, each wrapping at the ends. Keys 5 and 12 queue action 2. Key 13 or a tap on okItem
     * starts the slide out with closing set, so no item runs. Pointer handling then closes the
     * menu on a release outside the strip, or tracks a drag, a long press, a fling or a tap.
     */
    public final void update() {
        if (!this.active) return;
        if (this.isSliding()) {
            return;
        }
        boolean moved = false;
        if (MainCanvas.keyDown[2] || MainCanvas.keyDown[4]) {
            moved = true;
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }
        }
        else if (MainCanvas.keyDown[8] || MainCanvas.keyDown[6]) {
            moved = true;
            ++this.selected;
            if (this.selected > this.items.size() - 1) {
                this.selected = 0;
            }
        }
        else if (MainCanvas.keyDown[5]) {
            if (this.pendingItem == null) {
                this.pendingAction = 2;
            }
            else if (this.pendingItem.action > 0 && this.pendingItem.listener != MainCanvas.gameConfig) {}
        }
        else if (MainCanvas.keyDown[12]) {
            if (this.isSliding()) {
                return;
            }
            if (this.backItem.action <= 0) {
                this.pendingAction = 2;
            }
        }
        else if (!this.locked && (MainCanvas.keyDown[13] || BaseScreen.isTapped(this.okItem))) {
            if (this.isSliding()) {
                return;
            }
            if (!this.closing) {
                // closing blocks onClose from activating the selection, so leaving through OK runs
                // no item.
                this.closing = true;
            }
            this.exiting = true;
            StatusLog.current = null;
        }
        if (moved) {
            // Centres the selected cell. For example, with itemWidth 60 on a 240-wide screen, item
            // 3 gives 180 + 60 - 120 = 120, clamped to 0..maxScroll.
            ScrollMenu.scrollX = this.selected * this.itemWidth + this.itemWidth - MainCanvas.screenWidth / 2;
            if (ScrollMenu.scrollX > ScrollMenu.maxScroll) {
                ScrollMenu.scrollX = ScrollMenu.maxScroll;
            }
            if (ScrollMenu.scrollX < 0) {
                ScrollMenu.scrollX = 0;
            }
            // At either end the drawn offset jumps straight to scrollX, so wrapping from last to
            // first does not glide across the whole strip.
            if (this.selected == this.items.size() - 1 || this.selected == 0) {
                ScrollMenu.scrollPos = ScrollMenu.scrollX;
            }
        }
        // a release outside the menu strip closes the menu
        if (!this.locked && MainCanvas.released && !MainCanvas.isInArea(this.startX, this.startY, this.areaWidth, this.itemHeight) && !this.dragging) {
            if (this.isSliding()) {
                return;
            }
            // Clears the drag state and the pointer so the release is not handled twice, then
            // slides out with closing set so no item runs.
            this.dragStartX = 0;
            this.holdFrames = 0;
            this.dragging = false;
            MainCanvas.clearPointer();
            this.exiting = true;
            this.closing = true;
            if (StatusLog.current != null) {
                StatusLog.current = null;
            }
            return;
        }
        else {
            if (MainCanvas.pressed) {
                if (!this.dragging && MainCanvas.isInArea(this.startX, this.startY, this.areaWidth, this.itemHeight)) {
                    // A press inside the strip starts a drag. The history is filled with the
                    // current x so the first delta is zero, and a press that stops a running fling
                    // is remembered so it cannot select.
                    for (int i = 0; i < this.dragHistory.length; ++i) {
                        this.dragHistory[i] = MainCanvas.pointerX;
                    }
                    this.dragStartX = MainCanvas.pointerX;
                    this.dragging = true;
                    this.wasFlinging = (this.flingVelocity != 0);
                    this.flingVelocity = 0;
                }
                else if (this.dragging) {
                    ++this.holdFrames;
                    // Holding still for more than five frames selects the cell under the finger.
                    // Setting dragStartX to -1000 makes the release test see 20 or more pixels of
                    // travel, and with holdFrames still above 5 the release queues action 1.
                    if (this.holdFrames > 5 && this.dragStartX == MainCanvas.pointerX && !this.wasFlinging) {
                        this.dragStartX = -1000;
                        // Turns the screen x into an item index by adding the drawn scroll offset
                        // and removing the strip start.
                        this.selected = (ScrollMenu.scrollPos + MainCanvas.pointerX - this.startX) / this.itemWidth;
                    }
                    // Any movement since the last pass clears the selection. The history then
                    // shifts so dragHistory holds the last three x values, newest first, and
                    // scrollX moves opposite to the finger.
                    final int delta = MainCanvas.pointerX - this.dragHistory[0];
                    if (delta != 0 && this.selected != -1) {
                        this.selected = -1;
                    }
                    for (int j = this.dragHistory.length - 1; j > 0; --j) {
                        this.dragHistory[j] = this.dragHistory[j - 1];
                    }
                    this.dragHistory[0] = MainCanvas.pointerX;
                    ScrollMenu.scrollX -= delta;
                    if (ScrollMenu.scrollX < 0) {
                        ScrollMenu.scrollX = 0;
                    }
                    if (ScrollMenu.scrollX > ScrollMenu.maxScroll) {
                        ScrollMenu.scrollX = ScrollMenu.maxScroll;
                    }
                    int posDelta;
                    // scrollPos, the drawn offset, is not clamped: past either end it moves at
                    // half the finger's speed, and the easing in glide later pulls it back.
                    if (ScrollMenu.scrollPos < 0 || ScrollMenu.scrollPos > ScrollMenu.maxScroll) {
                        posDelta = delta / 2;
                    }
                    else {
                        posDelta = delta;
                    }
                    ScrollMenu.scrollPos -= posDelta;
                }
            }
            if (MainCanvas.released && this.dragging) {
                final int releaseDelta = MainCanvas.pointerX - this.dragHistory[0];
                MainCanvas.released = false;
                // A release counts as a swipe if the pointer moved 20 or more pixels since the
                // last pass or since the press, or if the press stopped a fling. Anything else is
                // a tap, which selects the cell under the finger and queues action 10.
                if (MathUtils.absolute(releaseDelta) >= 20 || MathUtils.absolute(MainCanvas.pointerX - this.dragStartX) >= 20 || this.wasFlinging) {
                    if (this.selected == -1 || this.holdFrames <= 5) {
                        if (this.selected == -1 && !this.wasFlinging) {
                            // After a free swipe an overscrolled strip snaps back to the nearer
                            // end. Inside the range, the summed movement of the last three passes
                            // picks a fling of 10 pixels per call either way; for example, a sum
                            // of +15 gives flingVelocity -1000.
                            if (ScrollMenu.scrollPos < 0) {
                                ScrollMenu.scrollX = 0;
                            }
                            else if (ScrollMenu.scrollPos > ScrollMenu.maxScroll) {
                                ScrollMenu.scrollX = ScrollMenu.maxScroll;
                            }
                            else {
                                final int recentDelta = MainCanvas.pointerX - this.dragHistory[0] + (this.dragHistory[0] - this.dragHistory[1]) + (this.dragHistory[1] - this.dragHistory[2]);
                                int flingStep;
                                if (recentDelta > 10) {
                                    flingStep = 10;
                                }
                                else if (recentDelta < -10) {
                                    flingStep = -10;
                                }
                                else {
                                    flingStep = 0;
                                }
                                this.flingVelocity = -flingStep * 100;
                            }
                        }
                    }
                    else {
                        this.holdFrames = 0;
                        this.pendingAction = 1;
                    }
                }
                else {
                    this.flingVelocity = 0;
                    ScrollMenu.scrollX = ScrollMenu.scrollPos;
                    this.dragStartX = -1000;
                    // For example, startX 30, scrollX 0 and a tap at x 100 select (0 + 100 - 30) /
                    // 60 = 1.
                    this.selected = (ScrollMenu.scrollX + MainCanvas.pointerX - this.startX) / this.itemWidth;
                    this.holdFrames = 0;
                    this.pendingAction = 10;
                }
                this.dragging = false;
                this.holdFrames = 0;
                MainCanvas.released = false;
            }
            // Keys and held state are cleared on every pass that reaches here, so one press is
            // handled once.
            MainCanvas.clearKeys();
            MainCanvas.clearHeld();
            return;
        }
    }
    
    /**
     * Runs the fling and the easing of scrollPos toward scrollX. flingVelocity is in hundredths
     * of a pixel and decays by a tenth per call until under one pixel.
     */
    private void glide() {
        // apply and decay the fling speed
        if (this.flingVelocity != 0 && !this.dragging) {
            ScrollMenu.scrollX += this.flingVelocity / 100;
            if (ScrollMenu.scrollX < 0) {
                ScrollMenu.scrollX = 0;
            }
            else if (ScrollMenu.scrollX > ScrollMenu.maxScroll) {
                ScrollMenu.scrollX = ScrollMenu.maxScroll;
            }
            else {
                // While inside the range the drawn offset follows the fling directly; at a clamp
                // it is left to the easing below.
                ScrollMenu.scrollPos = ScrollMenu.scrollX;
            }
            // For example, 1000 decays to 900, 810, 729 and so on, and is zeroed once below 100,
            // which is one pixel per call.
            this.flingVelocity = this.flingVelocity * 9 / 10;
            if (this.flingVelocity < 100 && this.flingVelocity > -100) {
                this.flingVelocity = 0;
            }
        }
        // ease the drawn offset toward the scroll position
        if (ScrollMenu.scrollPos != ScrollMenu.scrollX && !this.dragging) {
            // Spring step. Four times the gap is added to scrollVelocity, scrollPos moves by
            // velocity / 16, and the low four bits stay as the remainder. For example, a gap of 40
            // gives 160, a move of 10 and a remainder of 0, so each call closes about a quarter of
            // the gap.
            this.scrollDelta = ScrollMenu.scrollX - ScrollMenu.scrollPos << 2;
            this.scrollVelocity += this.scrollDelta;
            ScrollMenu.scrollPos += this.scrollVelocity >> 4;
            this.scrollVelocity &= 0xF;
        }
    }
    
    /**
     * Shifts by -scrollPos, then draws each cell at its animated itemYs value. The selected cell
     * uses menuSelImage and the others menuBgImage, and each cell's wrapped lines are centred at
     * 14 pixels per line.
     */
    public final void render(final ScaledGraphics scaledGraphics) {
        MainCanvas.applyViewport(scaledGraphics);
        // The strip is drawn at scrollPos, the eased position, not at scrollX.
        scaledGraphics.translate(-ScrollMenu.scrollPos, 0);
        for (int i = 0; i < this.items.size(); ++i) {
            if (i == this.selected) {
                scaledGraphics.drawImage(ScrollMenu.menuSelImage, this.startX + i * this.itemWidth + 1, ScrollMenu.itemYs[i] + 1, 0);
            }
            else {
                scaledGraphics.drawImage(ScrollMenu.menuBgImage, this.startX + i * this.itemWidth + 1, ScrollMenu.itemYs[i] + 1, 0);
            }
            String[] lines;
            if ((lines = ((MenuButton)this.items.elementAt(i)).lines) == null) {
                lines = new String[] { ((MenuButton)this.items.elementAt(i)).label };
            }
            // For example, two lines in a 60-high cell start (60 - 28) / 2 + 1 = 17 pixels below
            // the cell top.
            final int top = ScrollMenu.itemYs[i] + (this.itemHeight - lines.length * 14 >> 1) + 1;
            for (int j = 0; j < lines.length; ++j) {
                Font.plainFont.drawString(scaledGraphics, lines[j], this.startX + i * this.itemWidth + this.itemWidth / 2, top + j * 14, 2);
            }
        }
        // Translating by the negative origin puts the graphics back at 0, 0 for whatever draws
        // next.
        scaledGraphics.translate(-scaledGraphics.getOriginX(), -scaledGraphics.getOriginY());
    }
    
    /**
     * Called by animate once the last item is off screen. It clears the panels' action menus and
     * activates the selected item only when the close came from a pending action (pendingClose)
     * and not from OK, key 13 or a tap outside (closing).
     */
    private void onClose() {
        this.exiting = false;
        this.active = false;
        MainCanvas.listPanel.actionMenu = null;
        if (MainCanvas.secondPanel != null && MainCanvas.secondPanel.actionMenu != null) {
            MainCanvas.secondPanel.actionMenu = null;
        }
        MenuButton menuButton;
        if (!this.closing && this.pendingClose && this.selected >= 0 && (menuButton = (MenuButton)this.items.elementAt(this.selected)) != null) {
            menuButton.activate();
        }
    }
    
    /**
     * Runs the selected item while the menu stays open; with selected at -1 nothing runs.
     */
    private void runSelectedAction() {
        MenuButton menuButton;
        if (this.selected >= 0 && (menuButton = (MenuButton)this.items.elementAt(this.selected)) != null) {
            menuButton.activate();
        }
    }
    
    /**
     * Each call runs glide, moves the items in or out, and halves introOffset. Once nothing is
     * sliding, it counts pendingAction down and acts when it reaches zero. Any exception thrown on
     * the way is caught and ignored.
     */
    public final void animate() {
        try {
            this.glide();
            if (!this.exiting) {
                // slide the items up one after another
                ++this.settleFrames;
                for (int i = 0; i < ScrollMenu.itemYs.length; ++i) {
                    if (ScrollMenu.itemYs[i] > this.startY) {
                        // Item i moves only once settleFrames exceeds i, so the cells rise one
                        // after another. Each step covers half the remaining gap and at least one
                        // pixel: 80 to go gives steps of 40, 20, 10, 5, 2, 1, 1, 1.
                        final int distance = ScrollMenu.itemYs[i] - this.startY >> 1;
                        int step;
                        if (distance < 1) {
                            step = 1;
                        }
                        else {
                            step = distance;
                        }
                        if (this.settleFrames > i) {
                            ScrollMenu.itemYs[i] -= step;
                        }
                    }
                }
                // Resetting settleFrames when the last item arrives lets the slide out stagger the
                // same way.
                if (ScrollMenu.itemYs[ScrollMenu.itemYs.length - 1] <= this.startY) {
                    this.settleFrames = 0;
                }
            }
            else {
                // slide the items down and close once they are off screen
                ++this.settleFrames;
                for (int j = 0; j < ScrollMenu.itemYs.length; ++j) {
                    if (ScrollMenu.itemYs[j] < MainCanvas.screenHeight) {
                        // Going down, each step is half the remaining gap plus 2, so items can
                        // pass the bottom edge; only the last one has to reach it.
                        final int distance = (MainCanvas.screenHeight - ScrollMenu.itemYs[j] >> 1) + 2;
                        int step;
                        if (distance < 1) {
                            step = 1;
                        }
                        else {
                            step = distance;
                        }
                        if (this.settleFrames > j) {
                            ScrollMenu.itemYs[j] += step;
                        }
                    }
                }
                if (ScrollMenu.itemYs[ScrollMenu.itemYs.length - 1] >= MainCanvas.screenHeight) {
                    this.settleFrames = 0;
                    this.onClose();
                }
            }
            if (ScrollMenu.introOffset != 0) {
                // Halving from 50 gives 25, 12, 6, 3, 1, 0.
                ScrollMenu.introOffset >>= 1;
                if (ScrollMenu.introOffset < 0) {
                    ScrollMenu.introOffset = 0;
                }
            }
            if (this.isSliding()) {
                return;
            }
            // pendingAction counts animate calls: 1 acts on the next call, 2 on the one after and
            // 10 after ten. At zero, an unchecked item slides the menu out and onClose activates
            // it, while a checked item runs at once with the menu left open.
            if (this.pendingAction > 0) {
                --this.pendingAction;
                if (this.pendingAction == 0) {
                    if (!this.itemChecked[this.selected]) {
                        this.exiting = true;
                        this.pendingClose = true;
                    }
                    else {
                        this.runSelectedAction();
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * While set, OK, key 13 and a release outside the strip do not close the menu; open clears it.
     */
    public boolean locked;
    /**
     * One flag per item. A true flag makes the pending action run the item without closing the
     * menu.
     */
    public boolean[] itemChecked;
    public int selected;
    public boolean exiting;
    /**
     * Calls since the current slide began; item i moves only after i calls.
     */
    public int settleFrames;
    /**
     * Set by a pending action on an unchecked item; onClose activates the selection only when it
     * is set.
     */
    private boolean pendingClose;
    /**
     * Set by OK, key 13 or a release outside the strip; it stops onClose from activating anything.
     */
    private boolean closing;
    public boolean active;
    /**
     * Passes a press has been held during the current drag; more than 5 counts as a long press.
     */
    private int holdFrames;
    public int areaWidth;
    public int itemWidth;
    public int itemHeight;
    public int startX;
    public int startY;
    public MenuButton backItem;
    public MenuButton okItem;
    public MenuButton pendingItem;
    public FriendList items;
    private boolean wasFlinging;
    /**
     * Countdown in animate calls before the selection is acted on; 0 means nothing is pending.
     */
    private int pendingAction;
    private int flingVelocity;
    public int scrollDelta;
    public int scrollVelocity;
    /**
     * Current top y of each cell. open starts them at screenHeight and animate moves them between
     * there and startY.
     */
    public static int[] itemYs;
    /**
     * Target scroll offset that glide eases scrollPos toward.
     */
    public static int scrollX;
    /**
     * Offset the strip is drawn at. It can pass either end while dragging.
     */
    public static int scrollPos;
    public static int maxScroll;
    /**
     * open sets it to 50 and animate halves it down to 0.
     */
    public static int introOffset;
    public static Image menuBgImage;
    public static Image menuSelImage;
    // last three pointer x positions while dragging
    private int[] dragHistory = new int[3];
    private boolean dragging;
    /**
     * Pointer x at the press. It becomes -1000 after a long press or a tap so it no longer matches
     * the pointer.
     */
    private int dragStartX;
    
    static {
        // Both images load once when the class is first used, and every menu shares them.
        ScrollMenu.menuBgImage = MainCanvas.loadImageFromBase("/gui2/menu0.png");
        ScrollMenu.menuSelImage = MainCanvas.loadImageFromBase("/gui2/menu1.png");
    }
}
