package unnamed;

/**
 * The account screen and the login state. connect() opens the link to MyMidlet.host/port;
 * the form has a user and a password field, logs in (message 1), registers (message -71) or
 * plays as a guest through the server screen. ServerSelectScreen opens it with showLoginForm()
 * and logs in with login(); reset() starts the login afresh and showServerScreen() goes back to the
 * server screen.
 */
public final class Session extends BaseScreen implements Drawable {
    /**
     * Action codes dispatched in handleEvent.
     */
    private static final int LOGIN = 1;
    private static final int MENU = 2;
    private static final int REGISTER = 3;
    private static final int BACK = 4;
    private static final int NEXT_FIELD = 5;

    public static Session instance;
    public static String serverName;
    /** Screen to show after the login; cleared when a menu or the server screen opens. */
    public static BaseScreen pending;
    /** 1 keeps the account for the next start (GameListener.onLoginSaved). */
    public static int rememberLogin = 1;
    /** Wait the server asked for before the login is tried again (message 122). */
    public static short loginSeconds;
    /**
     * The wait is measured from loginStart. loginNow is refreshed by update() and read by draw().
     */
    public static long loginNow;
    public static long loginStart;

    public Panel userField;
    public Panel passField;
    /** Holders that MainMenu checks when it opens; nothing fills them. */
    public Holder primary = new Holder();
    public Holder secondary = new Holder();
    public boolean loggedIn;
    public boolean guestLogin;
    /** Set by GameListener.onConnectOk when the link is open. */
    public boolean connected;
    /** Set when the session cannot be resumed: reconnecting then restarts the game. */
    public boolean relogin;
    private int boxX;
    private int boxY;
    private int boxWidth;

    public static final class Holder {
        public Object handle;
    }

    public Session() {
        // The box is the screen width minus 20, at most 220, and centred. For example, a screen
        // 176 wide gives 156 at x 10, and 320 gives 220 at x 50.
        this.boxWidth = MainCanvas.screenWidth - 20;
        if (this.boxWidth > 220) {
            this.boxWidth = 220;
        }
        this.boxX = (MainCanvas.screenWidth - this.boxWidth) / 2;
        // The box top sits 70 pixels above the middle, but never higher than y 5.
        this.boxY = MainCanvas.halfHeight - 70;
        if (this.boxY < 5) {
            this.boxY = 5;
        }
        this.userField = new Panel();
        this.userField.hint = "Tài khoản";
        this.passField = new Panel();
        this.passField.hint = "Mật khẩu";
        this.passField.inputMode = Panel.PASSWORD;
        Panel[] fields = new Panel[] { this.userField, this.passField };
        for (int i = 0; i < fields.length; i++) {
            fields[i].x = this.boxX + 10;
            // Fields sit below two text lines (the title and the server name). Each field is 8
            // pixels below the one before.
            fields[i].y = this.boxY + 2 * Font.normal.height + 12 + i * (fields[i].height + 8);
            fields[i].width = this.boxWidth - 20;
            fields[i].index = i;
        }
        // Confirming in the user field moves on to the password field. Confirming in the password
        // field logs in.
        this.userField.configure(true, new MenuButton("", this, NEXT_FIELD, null));
        this.passField.configure(false, new MenuButton("", this, LOGIN, null));
        this.leftCommand = new MenuButton("Menu", this, MENU, null);
        // The right soft key is always the focused field's delete command (see focusField).
        this.rightCommand = this.userField.deleteCommand;
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /**
     * Opens the link to MyMidlet.host/port through the server screen, which announces the client
     * (114) so that the server answers with its data versions (-30) and the server screen (-60).
     */
    public static void connect() {
        MainCanvas.serverSelect.connectServer();
    }

    /**
     * Starts the login afresh: clears the login state and makes sure a connection to the chosen
     * server is open. Called from a screen other than the server screen or this form, it goes back
     * to the server screen.
     */
    public static void reset() {
        Session s = getInstance();
        s.loggedIn = false;
        s.guestLogin = false;
        s.relogin = false;
        loginSeconds = 0;
        connect();
        // Only switches screens when the player is somewhere other than these two.
        if (MainCanvas.currentScreen != s && MainCanvas.currentScreen != MainCanvas.serverSelect) {
            s.showServerScreen();
        }
    }

    /** Shows this form with the saved account filled in. */
    public void showLoginForm() {
        String user = MathUtils.getString("armyUser");
        String pass = MathUtils.getString("armyPass");
        // Nothing saved (null) becomes an empty field.
        this.userField.text = user == null ? "" : user;
        this.passField.text = pass == null ? "" : pass;
        this.focusField(this.userField);
        this.show();
    }

    /** Back to the server screen, where a game is started. */
    public void showServerScreen() {
        if (MainCanvas.serverSelect == null) {
            MainCanvas.serverSelect = new ServerSelectScreen();
        }
        MainCanvas.serverSelect.show();
    }

    /**
     * Sends the login with the typed account. With no account typed, a guest id saved on this
     * phone plays on.
     */
    public void login() {
        String user = this.userField.text.trim();
        // With no account typed, the guest id saved under "userAo" is used. With none saved, a
        // message shows and nothing is sent.
        if (user.equals("")) {
            String guest = RecordStorage.loadString("userAo");
            if (guest == null || guest.equals("")) {
                MainCanvas.showMessage("Vui lòng nhập tên tài khoản.");
                return;
            }
            connect();
            this.guestLogin = true;
            // A guest login sends an empty password.
            PacketSender.getInstance().sendLogin(guest, "", "3.3.7", (byte) 1);
        } else {
            connect();
            this.guestLogin = false;
            PacketSender.getInstance().sendLogin(user, this.passField.text, "3.3.7", (byte) 1);
        }
        MainCanvas.showPopup(Strings.loginPopupText());
    }

    /** Connects again after the link was lost and logs in with the same account. */
    public void reconnect() {
        connect();
        // Logs in again with the fields as they are still filled.
        this.login();
    }

    /** Ends the login (after a registration) and comes back to this form to log in again. */
    public void logout() {
        this.loggedIn = false;
        this.guestLogin = false;
        this.focusField(this.passField);
        this.show();
    }

    public void openHelp() {
        MainCanvas.showMessage("Dùng phím lên, xuống để chọn, phím giữa hoặc phím mềm trái để xác nhận, "
                + "phím mềm phải để quay lại. Trong trận, đến lượt mình hãy chỉnh góc và lực rồi bắn trúng đối thủ.");
    }

    private void register() {
        String user = this.userField.text.trim();
        // Both fields are required. The user name is trimmed, the password is not.
        if (user.equals("") || this.passField.text.equals("")) {
            MainCanvas.showMessage("Vui lòng nhập tên tài khoản và mật khẩu.");
            return;
        }
        connect();
        PacketSender.getInstance().sendRegister(user, this.passField.text, "");
        MainCanvas.showPopup(Strings.pleaseWait());
    }

    private void focusField(Panel field) {
        this.userField.hasFocus = field == this.userField;
        this.passField.hasFocus = field == this.passField;
        this.rightCommand = field.deleteCommand;
    }

    public void onShow() {
        pending = null;
        super.onShow();
    }

    /** Typed keys go to the focused field, unless a menu is open over the form. */
    public void onKey(int key) {
        // While a menu is open, keys go to the menu and not to a field.
        if (MainCanvas.scrollMenu.active) {
            return;
        }
        (this.userField.hasFocus ? this.userField : this.passField).onKey(key);
        super.onKey(key);
    }

    public void tick() {
        super.tick();
        // With two fields, up and down both just swap the focus.
        if (MainCanvas.keyDown[2] || MainCanvas.keyDown[8]) {
            this.focusField(this.userField.hasFocus ? this.passField : this.userField);
        }
        if (MainCanvas.hasPointerEvents && MainCanvas.released) {
            Panel[] fields = new Panel[] { this.userField, this.passField };
            for (int i = 0; i < fields.length; i++) {
                Panel f = fields[i];
                if (MainCanvas.isInArea(f.x, f.y, f.width, f.height)) {
                    this.focusField(f);
                }
            }
        }
        BaseScreen.resetInput();
    }

    /** Counts down the wait the server asked for, then tries the login again. */
    public void update() {
        this.userField.update();
        this.passField.update();
        if (loginSeconds > 0) {
            loginNow = System.currentTimeMillis();
            // Counted in whole seconds. For example, with loginSeconds 10 the login is retried on
            // the first update at least 10000 ms after loginStart. It only counts while this
            // screen updates.
            if ((loginNow - loginStart) / 1000 >= loginSeconds) {
                loginSeconds = 0;
                this.login();
            }
        }
        super.update();
    }

    public void draw(ScaledGraphics g) {
        Background.drawScene(g);
        g.translate(-g.getOriginX(), -g.getOriginY());
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The box reaches one text line below the password field, room for the wait notice.
        int h = this.passField.y + this.passField.height + Font.normal.height + 10 - this.boxY;
        BaseScreen.drawPanel(g, this.boxX, this.boxY, this.boxWidth, h);
        Font.normal.drawString(g, "Đăng nhập", MainCanvas.halfWidth, this.boxY + 6, 2);
        if (serverName != null) {
            Font.normal.drawString(g, "Máy chủ: " + serverName, MainCanvas.halfWidth, this.boxY + 8 + Font.normal.height, 2);
        }
        this.userField.draw(g);
        this.passField.draw(g);
        if (loginSeconds > 0) {
            long left = loginSeconds - (loginNow - loginStart) / 1000;
            Font.normal.drawString(g, "Vui lòng chờ " + left + " giây", MainCanvas.halfWidth,
                    this.passField.y + this.passField.height + 6, 2);
        }
        super.draw(g);
    }

    public void handleEvent(int action, Object data) {
        if (action == MENU) {
            FriendList menu = new FriendList("session");
            menu.addElement(new MenuButton("Đăng nhập", this, LOGIN, null));
            menu.addElement(new MenuButton("Đăng ký", this, REGISTER, null));
            // Action 11 is handled by the server screen, not by this form.
            menu.addElement(new MenuButton("Chơi ngay", MainCanvas.serverSelect, 11, null));
            menu.addElement(new MenuButton(Strings.backLabel(), this, BACK, null));
            MainCanvas.scrollMenu.open(menu);
        }
        if (action == LOGIN) {
            this.login();
        }
        if (action == REGISTER) {
            this.register();
        }
        if (action == BACK) {
            this.showServerScreen();
        }
        if (action == NEXT_FIELD) {
            this.focusField(this.passField);
        }
    }
}
