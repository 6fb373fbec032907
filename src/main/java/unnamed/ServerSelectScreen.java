/*
 * Drives the start screen. It loads the server list from the record store or the network, lets the
 * user pick a server, log in or play as a guest, change the graphics setting, and download data.
 * The static selectMode chooses between two modes. Menu mode shows the logo and menuItems. Loading
 * mode shows a download button and a progress bar. Servers live in static parallel arrays indexed
 * by serverIndex. MenuButtons created here carry numeric action codes that come back through
 * handleEvent. loadServerList must have filled serverNames before onShow or resetState reads
 * serverNames[serverIndex].
 */
package unnamed;

import coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ServerSelectScreen extends BaseScreen implements Drawable {

    /**
     * serverNames, serverHosts, serverPorts and serverTypes are always rebuilt together with equal
     * length; index i describes one server.
     */
    public static String[] serverNames;
    public static String[] serverHosts;
    public static short[] serverPorts;
    public static int selectedIndex;
    public static boolean paused;
    /**
     * Set in the constructor from a system property; when true, fetchServerList uses only the
     * primary fetch.
     */
    public static boolean isSonyEricsson;
    private static byte[] serverTypes;
    /**
     * True when the last comma-separated entry is exactly "0"; stored and restored with the list.
     */
    private static boolean serverFlag;
    public MenuButton[] menuItems;
    public static String serverListUrl = "http://server-list.example/srvip/";
    public static int serverIndex;
    public boolean linked = false;
    public static boolean loaded;
    public static int loadProgress;
    public static int downloadTotal;
    public static int downloadedCount;
    public static boolean downloading = false;
    public MenuButton loadButton;
    public String loadingName;
    /**
     * -1 draws the busy indicator beside the server button. Any other value draws 7x7 cell
     * pickIndex from ListPanel.statImage. connectServer sets it to 2, and switching servers while
     * connected resets it to -1.
     */
    public static int pickIndex = -1;
    public static boolean selectMode;

    /**
     * Builds three buttons, plus a fourth (action 8) when the scale is 1. They are stacked 30 px
     * apart from halfHeight-16. Without pointer input the first button gets focus.
     */
    public ServerSelectScreen() {
        isSonyEricsson = System.getProperty("com.sonyericsson.imei") != null;
        int extraButtons = 0;
        if (ScaledGraphics.scale == 1) {
            extraButtons++;
        }
        this.menuItems = new MenuButton[3 + extraButtons];
        int posY = MainCanvas.halfHeight - 16;
        for (int i = 0; i < this.menuItems.length; i++) {
            switch (i) {
                case 0:
                    this.menuItems[0] = new MenuButton("", this, 3, null);
                    // Label rule, repeated in onShow and resetState. A null or empty stored
                    // account name gives one of two fixed labels, depending on whether a "userAo"
                    // record exists. Otherwise the label is a prefix plus the name, cut to 23
                    // characters with "..." added. Example: a 30-character label becomes 26
                    // characters.
                    String name = MathUtils.getString("armyUser");
                    if (name == null) {
                        this.menuItems[0].label = "Chơi mới";
                        if (RecordStorage.loadString("userAo") != null) {
                            this.menuItems[0].label = "Chơi tiếp";
                            break;
                        }
                        break;
                    } else if (name.equals("")) {
                        this.menuItems[0].label = "Chơi mới";
                        if (RecordStorage.loadString("userAo") != null) {
                            this.menuItems[0].label = "Chơi tiếp";
                            break;
                        }
                        break;
                    } else {
                        this.menuItems[0].label = new StringBuffer("Chơi TK: ").append(name).toString();
                        if (this.menuItems[0].label.length() > 23) {
                            this.menuItems[0].label = this.menuItems[0].label.substring(0, 23);
                            this.menuItems[0].label = new StringBuffer(String.valueOf(this.menuItems[0].label)).append("...").toString();
                            break;
                        }
                    }
                    break;
                case 1:
                    this.menuItems[1] = new MenuButton("Chọn tài khoản", this, 7, null);
                    break;
                case 2:
                    this.menuItems[2] = new MenuButton("", this, 5, null);
                    break;
                case 3:
                    this.menuItems[3] = new MenuButton("Cấu hình", this, 8, null);
                    break;
            }
            // posX is computed after enlarge() so it uses the enlarged width to center the button.
            this.menuItems[i].posY = posY;
            this.menuItems[i].enlarge();
            this.menuItems[i].posX = (MainCanvas.screenWidth - this.menuItems[i].width) / 2;
            posY += 30;
        }
        if (!MainCanvas.hasPointerEvents) {
            selectedIndex = 0;
            updateFocus();
        }
    }

    /**
     * Picks which fetched text to parse. With isSonyEricsson only the primary result counts, and a
     * null result shows the failure message. Otherwise both null also fails. A single non-null
     * result that is empty or shorter than 20 characters is replaced by a built-in one-server
     * entry. When both exist, the longer one wins without that length check.
     */
    private static void fetchServerList() {
        String primary = PlatformUtil.fetchText(serverListUrl);
        String fallback = PlatformUtil.fetchTextFallback(serverListUrl);
        if (primary == null && (fallback == null || isSonyEricsson)) {
            MainCanvas.showMessage(Strings.serverListFailed());
            return;
        }
        if (isSonyEricsson) {
            parseServerList(primary);
            return;
        }
        if (primary == null && fallback != null) {
            String fallback2 = fallback;
            if (fallback2.equals("") || fallback2.length() < 20) {
                fallback2 = "Open Beta:203.0.113.69:19150:0";
            }
            parseServerList(fallback2);
        }
        if (primary != null && fallback == null) {
            String primary2 = primary;
            if (primary2.equals("") || primary2.length() < 20) {
                primary2 = "Open Beta:203.0.113.69:19150:0";
            }
            parseServerList(primary2);
        }
        if (primary != null && fallback != null) {
            if (primary.length() > fallback.length()) {
                parseServerList(primary);
            } else {
                parseServerList(fallback);
            }
        }
    }

    /**
     * Splits on commas, then each entry on colons into name, host, port and type. Each entry needs
     * four fields, and the port must fit a signed short, up to 32767. Otherwise parsing throws
     * before anything is saved. On success the list is persisted and the popup cleared.
     */
    private static void parseServerList(String data) {
        String[] entries = MathUtils.splitString(data.trim(), ",", 0);
        serverFlag = entries[entries.length - 1].equals("0");
        serverNames = new String[entries.length];
        serverHosts = new String[entries.length];
        serverPorts = new short[entries.length];
        serverTypes = new byte[entries.length];
        // each entry is name:host:port:type
        for (int i = 0; i < entries.length; i++) {
            String[] fields = MathUtils.splitString(entries[i].trim(), ":", 0);
            serverNames[i] = fields[0];
            serverHosts[i] = fields[1];
            serverPorts[i] = Short.parseShort(fields[2]);
            serverTypes[i] = Byte.parseByte(fields[3].trim());
        }
        saveServerList();
        MainCanvas.clearPopup();
    }

    /**
     * Loading mode resets the translation and fills the screen black; menu mode draws the
     * background scene. Nothing else is drawn while MainCanvas.overlay is set.
     */
    public final void draw(ScaledGraphics scaledGraphics) {
        if (!selectMode) {
            scaledGraphics.translate(-scaledGraphics.getOriginX(), -scaledGraphics.getOriginY());
            scaledGraphics.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
            scaledGraphics.setColor(0);
            scaledGraphics.fillRect(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
        } else {
            Background.drawScene(scaledGraphics);
        }
        if (MainCanvas.overlay == null) {
            if (selectMode) {
                // The logo is kept at least 45 px from the top. Example: halfHeight 100 gives 30,
                // which is raised to 45.
                int logoY = MainCanvas.halfHeight - 70;
                if (logoY < 45) {
                    logoY = 45;
                }
                scaledGraphics.drawImage(GameConfig.logoImage, MainCanvas.halfWidth, logoY, 3);
                for (int i = 0; i < this.menuItems.length; i++) {
                    this.menuItems[i].draw(scaledGraphics);
                }
                scaledGraphics.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
                if (pickIndex == -1) {
                    MainCanvas.drawBusy(5, this.menuItems[2].posY + 11, scaledGraphics);
                } else {
                    // The indicator sits 10 px left of the centered server label.
                    scaledGraphics.drawRegion(ListPanel.statImage, 0, pickIndex * 7, 7, 7, 0, ((MainCanvas.screenWidth - Font.normal.getWidth(this.menuItems[2].label)) >> 1) - 10, this.menuItems[2].posY + 9, 0);
                }
            } else if (!loaded) {
                scaledGraphics.drawImage(GameConfig.logoImage, MainCanvas.halfWidth, MainCanvas.halfHeight - 32, 3);
                // While downloading, a full bar (100.0f) is drawn, then the power bar at
                // loadProgress on the same 0 to 100 scale; update treats 100 as finished.
                if (downloading) {
                    if (this.loadButton != null) {
                        this.loadButton.draw(scaledGraphics);
                    }
                    Font.selected.drawString(scaledGraphics, "Đang tải dữ liệu", MainCanvas.screenWidth / 2, MainCanvas.halfHeight + 24, 2);
                    GameConfig.drawBarClipped(GameConfig.barBackLeft, GameConfig.barBackMid, GameConfig.barBackRight, (MainCanvas.screenWidth / 2) - 50, MainCanvas.halfHeight + 45, 100, 100.0f, scaledGraphics);
                    GameConfig.drawBarClipped(GameConfig.powerBarLeft, GameConfig.powerBarMid, GameConfig.powerBarRight, (MainCanvas.screenWidth / 2) - 50, MainCanvas.halfHeight + 45, 100, loadProgress, scaledGraphics);
                    return;
                }
                Font.selected.drawString(scaledGraphics, new StringBuffer("Tải ").append(this.loadingName).append(" dữ liệu để chơi").toString(), MainCanvas.halfWidth, MainCanvas.halfHeight + 24, 2);
                if (this.loadButton != null) {
                    this.loadButton.draw(scaledGraphics);
                }
            }
        }
    }

    /**
     * Without pointer input, focus is resynced to selectedIndex every frame. In loading mode the
     * ticks advance, and loadButton is dropped once loading has finished.
     */
    public final void update() {
        if (!MainCanvas.hasPointerEvents) {
            for (int i = 0; i < this.menuItems.length; i++) {
                this.menuItems[i].focused = i == selectedIndex;
            }
        }
        if (!selectMode) {
            Status.ticks++;
            if (loaded || loadProgress == 100) {
                this.loadButton = null;
            }
        }
        super.update();
    }

    /**
     * Also makes the focused button the centerCommand, so the center key activates it. This does
     * nothing outside menu mode unless the scale is 1.
     */
    private void updateFocus() {
        if (selectMode || ScaledGraphics.scale == 1) {
            for (int i = 0; i < this.menuItems.length; i++) {
                if (i == selectedIndex) {
                    this.menuItems[i].focused = true;
                } else {
                    this.menuItems[i].focused = false;
                }
            }
            this.centerCommand = this.menuItems[selectedIndex];
        }
    }

    /**
     * Touch in menu mode activates any touched button. Touch in loading mode checks loadButton,
     * then returns after super.tick regardless of paused. Keys 8 and 2 move focus forward and back
     * with wrap-around. Example: with 4 items, 3 moves to 0. Each flag is cleared so one press
     * moves once.
     */
    public final void tick() {
        if (MainCanvas.hasPointerEvents) {
            if (selectMode) {
                for (int i = 0; i < this.menuItems.length; i++) {
                    if (this.menuItems[i] != null && this.menuItems[i].checkTouch()) {
                        this.menuItems[i].activate();
                    }
                }
            } else {
                // The condition reduces to loadButton being non-null and touched.
                if (!(this.loadButton == null || !this.loadButton.checkTouch() || this.loadButton == null)) {
                    this.loadButton.activate();
                }
                super.tick();
                return;
            }
        } else if (selectMode || ScaledGraphics.scale == 1) {
            if (MainCanvas.keyDown[8]) {
                MainCanvas.keyDown[8] = false;
                selectedIndex++;
                if (selectedIndex > this.menuItems.length - 1) {
                    selectedIndex = 0;
                }
                updateFocus();
            }
            if (MainCanvas.keyDown[2]) {
                MainCanvas.keyDown[2] = false;
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = this.menuItems.length - 1;
                }
                updateFocus();
            }
        }
        // While paused the base tick is skipped.
        if (paused) {
            return;
        }
        super.tick();
    }

    /**
     * Record "MAlink" layout: a boolean flag, the count as one byte, then name (UTF), host (UTF),
     * port (short) and type (byte) per server. The count is read back as a signed byte, so lists
     * need fewer than 128 entries.
     */
    private static void saveServerList() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(serverFlag);
            dataOutputStream.writeByte(serverNames.length);
            for (int i = 0; i < serverNames.length; i++) {
                dataOutputStream.writeUTF(serverNames[i]);
                dataOutputStream.writeUTF(serverHosts[i]);
                dataOutputStream.writeShort(serverPorts[i]);
                dataOutputStream.writeByte(serverTypes[i]);
            }
            RecordStorage.saveRecord("MAlink", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a stored record, the list is fetched from the network, which also saves it.
     * Otherwise the record is read in the layout saveServerList writes. On IOException the arrays
     * may be only partly filled.
     */
    public static void loadServerList() {
        byte[] data = RecordStorage.loadRecord("MAlink");
        if (data == null) {
            fetchServerList();
            return;
        }
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            serverFlag = dataInputStream.readBoolean();
            int count = dataInputStream.readByte();
            serverNames = new String[count];
            serverHosts = new String[count];
            serverPorts = new short[count];
            serverTypes = new byte[count];
            for (int i = 0; i < count; i++) {
                serverNames[i] = dataInputStream.readUTF();
                serverHosts[i] = dataInputStream.readUTF();
                serverPorts[i] = dataInputStream.readShort();
                serverTypes[i] = dataInputStream.readByte();
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets stage and ticks, refreshes the play label and clears paused and the pending session.
     * Enters menu mode if the stored "vcBig" byte is positive or the scale is 1. Here selectMode
     * can only be turned on; resetState turns it off.
     */
    public final void onShow() {
        Status.stage = 0;
        Status.ticks = 0;
        String name = MathUtils.getString("armyUser");
        if (name == null) {
            this.menuItems[0].label = "Chơi mới";
            if (RecordStorage.loadString("userAo") != null) {
                this.menuItems[0].label = "Chơi tiếp";
            }
        } else if (name.equals("")) {
            this.menuItems[0].label = "Chơi mới";
            if (RecordStorage.loadString("userAo") != null) {
                this.menuItems[0].label = "Chơi tiếp";
            }
        } else {
            this.menuItems[0].label = new StringBuffer("Chơi TK: ").append(name).toString();
            if (this.menuItems[0].label.length() > 23) {
                this.menuItems[0].label = this.menuItems[0].label.substring(0, 23);
                this.menuItems[0].label = new StringBuffer(String.valueOf(this.menuItems[0].label)).append("...").toString();
            }
        }
        paused = false;
        Session.pending = null;
        if (RecordStorage.loadByte("vcBig") > 0 || ScaledGraphics.scale == 1) {
            selectMode = true;
            Background.loadBackground(6);
        }
        loaded = true;
        // Needs serverNames loaded and serverIndex in range.
        this.menuItems[2].label = new StringBuffer("Máy chủ: ").append(serverNames[serverIndex]).toString();
        super.onShow();
    }

    /**
     * Only the first call, guarded by linked, stores serverIndex under "svselect", sets host and
     * port and sets the link name to host:port:link. Every call connects and sends the version.
     */
    public final void connectServer() {
        if (!this.linked) {
            pickIndex = 2;
            RecordStorage.saveByte("svselect", serverIndex);
            MyMidlet.host = serverHosts[serverIndex];
            MyMidlet.port = serverPorts[serverIndex];
            MathUtils.setLinkName(new StringBuffer(String.valueOf(MyMidlet.host)).append(":").append(MyMidlet.port).append(":").append("link").toString());
            this.linked = true;
        }
        PacketSender.getInstance().connect(MyMidlet.instance);
        PacketSender.getInstance().sendVersion();
    }

    public final void handleEvent(int action, Object params) {
        // Action codes come from buttons made here. Action 4 is carried by the download-time
        // loadButton; action 6 by server menu entries; action 12 by the restart notice.
        if (action == 1000) {
            Session.reset();
        }
        // Makes sure MainCanvas.serverSelect exists, zeroes the download counters and calls
        // resetState on that instance. It then focuses loadButton and points the center key at
        // action 2.
        if (action == 1 || action == 4) {
            if (MainCanvas.serverSelect == null) {
                MainCanvas.serverSelect = new ServerSelectScreen();
            }
            if (!selectMode) {
                GameConfig.transitionOffset = -100;
            }
            downloadedCount = 0;
            loadProgress = 0;
            MainCanvas.serverSelect.resetState();
            downloading = false;
            this.loadButton.focused = true;
            this.centerCommand = new MenuButton("", this, 2, null);
        }
        // Replaces loadButton with an action 4 button 65 px below center. The image request is
        // sent only while downloading is false, so repeating action 2 does not resend it.
        if (action == 2) {
            Session.reset();
            this.loadButton = new MenuButton("Hủy", this, 4, null);
            this.loadButton.posX = (MainCanvas.screenWidth / 2) - (BaseScreen.buttonWidth / 2);
            this.loadButton.posY = MainCanvas.halfHeight + 65;
            this.centerCommand = new MenuButton("", this, 4, null);
            if (!downloading) {
                PacketSender.getInstance().requestBigImages();
                if (!MainCanvas.hasPointerEvents) {
                    this.loadButton.focused = true;
                    this.centerCommand = new MenuButton("", this, 4, null);
                }
                downloading = true;
            }
        }
        // Stored account ("armyUser") and guest id ("userAo") count as absent when null or empty.
        // If either exists Session.login runs. Otherwise a guest login is sent, with an empty id
        // when no guest id is stored.
        if (action == 3) {
            Session.getInstance().showLoginForm();
            boolean hasAccount = RecordStorage.loadString("armyUser") != null;
            if (!hasAccount ? false : RecordStorage.loadString("armyUser").equals("")) {
                hasAccount = false;
            }
            boolean hasGuest = RecordStorage.loadString("userAo") != null;
            if (!hasGuest ? false : RecordStorage.loadString("userAo").equals("")) {
                hasGuest = false;
            }
            if (hasAccount || hasGuest) {
                Session.getInstance().login();
            } else {
                Session.reset();
                MainCanvas.showPopup(Strings.loginPopupText());
                String guestId = RecordStorage.loadString("userAo");
                if (guestId == null || guestId.equals("")) {
                    PacketSender.getInstance().sendGuestLogin("");
                } else {
                    Session.getInstance().guestLogin = true;
                    PacketSender.getInstance().sendLogin(guestId, "", "3.3.7", (byte) 1);
                    MainCanvas.showPopup(Strings.loginPopupText());
                }
            }
        }
        // With one server there is nothing to choose. Menu order matches array order, because
        // action 6 reads back scrollMenu.selected as the index.
        if (action == 5) {
            if (serverNames.length == 1) {
                return;
            }
            FriendList serverMenu = new FriendList("");
            for (int i = 0; i < serverNames.length; i++) {
                serverMenu.addElement(new MenuButton(serverNames[i], this, 6, null));
            }
            MainCanvas.scrollMenu.open(serverMenu);
        }
        // Disconnects a running session and clears the pick indicator before switching host, port
        // and server name.
        if (action == 6) {
            serverIndex = MainCanvas.scrollMenu.selected;
            if (SessionClient.getInstance().running) {
                SessionClient.getInstance().disconnect();
                pickIndex = -1;
            }
            MyMidlet.host = serverHosts[serverIndex];
            MyMidlet.port = serverPorts[serverIndex];
            Session.serverName = serverNames[serverIndex];
            Session.reset();
            this.menuItems[2].label = new StringBuffer("Máy chủ: ").append(serverNames[serverIndex]).toString();
        }
        if (action == 7) {
            Session.getInstance().showLoginForm();
        }
        // Preselects the current setting: a stored "graphic" value of 1 selects the first entry.
        if (action == 8) {
            boolean lowGraphics = RecordStorage.loadByte("graphic") == 1;
            FriendList graphicsMenu = new FriendList("cau hinh");
            graphicsMenu.addElement(new MenuButton("Hình ảnh thấp", this, 9, null));
            graphicsMenu.addElement(new MenuButton("Hình ảnh cao", this, 10, null));
            MainCanvas.scrollMenu.open(graphicsMenu);
            if (lowGraphics) {
                MainCanvas.scrollMenu.selected = 0;
            } else {
                MainCanvas.scrollMenu.selected = 1;
            }
        }
        // Actions 9 and 10 store "graphic" and "effect" as 1 or 0. The notice's confirm button
        // carries action 12, which exits the app.
        if (action == 9) {
            MathUtils.putInt("graphic", 1);
            MathUtils.putInt("effect", 1);
            MainCanvas.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuButton(Strings.confirmLabel(), this, 12, null));
        }
        if (action == 10) {
            MathUtils.putInt("graphic", 0);
            MathUtils.putInt("effect", 0);
            MainCanvas.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuButton(Strings.confirmLabel(), this, 12, null));
        }
        // The guest id is the device id, or else the current time in milliseconds plus "a" plus
        // MathUtils.randomRange(0, 100). It is saved under "userAo" before sending, so a later
        // action 3 finds it.
        if (action == 11) {
            Session.getInstance().showLoginForm();
            Session.reset();
            MainCanvas.showPopup(Strings.loginPopupText());
            String userId = PlatformUtil.getDeviceId();
            if (userId == null || userId.equals("")) {
                userId = new StringBuffer(String.valueOf(System.currentTimeMillis())).append("a").append(MathUtils.randomRange(0, 100)).toString();
            }
            RecordStorage.saveString("userAo", userId);
            PacketSender.getInstance().sendGuestLogin(userId);
        }
        if (action == 12) {
            MyMidlet.exit();
        }
    }

    /**
     * Loading mode places an action 2 button 20 px above the cancel button's spot, clamped to 26
     * px above the bottom. Example: screenHeight 128 and halfHeight 64 give 109, which is clamped
     * to 102.
     */
    private void startLoading() {
        this.menuItems[2].label = new StringBuffer("Máy chủ: ").append(serverNames[serverIndex]).toString();
        if (!selectMode) {
            this.loadButton = new MenuButton("Tải dữ liệu", this, 2, null);
            this.loadButton.focused = true;
            this.loadButton.posX = (MainCanvas.screenWidth / 2) - (BaseScreen.buttonWidth / 2);
            this.loadButton.posY = (MainCanvas.halfHeight + 65) - 20;
            if (this.loadButton.posY > MainCanvas.screenHeight - 26) {
                this.loadButton.posY = MainCanvas.screenHeight - 26;
            }
        }
        if (!MainCanvas.hasPointerEvents) {
            selectedIndex = 0;
            updateFocus();
        }
    }

    /**
     * Applies the same label rule as onShow but forces loading mode and zeroes progress. It calls
     * BaseScreen's onShow, not this class's, so selectMode is not switched back on.
     */
    public final void resetState() {
        Status.stage = 0;
        Status.ticks = 0;
        String name = MathUtils.getString("armyUser");
        if (name == null) {
            this.menuItems[0].label = "Chơi mới";
            if (RecordStorage.loadString("userAo") != null) {
                this.menuItems[0].label = "Chơi tiếp";
            }
        } else if (name.equals("")) {
            this.menuItems[0].label = "Chơi mới";
            if (RecordStorage.loadString("userAo") != null) {
                this.menuItems[0].label = "Chơi tiếp";
            }
        } else {
            this.menuItems[0].label = new StringBuffer("Chơi TK: ").append(name).toString();
            if (this.menuItems[0].label.length() > 23) {
                this.menuItems[0].label = this.menuItems[0].label.substring(0, 23);
                this.menuItems[0].label = new StringBuffer(String.valueOf(this.menuItems[0].label)).append("...").toString();
            }
        }
        selectMode = false;
        loadProgress = 0;
        loaded = false;
        downloading = false;
        downloadedCount = 0;
        startLoading();
        super.onShow();
    }
}
