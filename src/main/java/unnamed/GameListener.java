/*
 * Turns decoded server events for login, rooms, chat, friends and links into screen changes,
 * stored settings or follow-up requests through PacketSender. The singleton is also the listener
 * on the MenuButtons it builds. Each button carries an action code and optional data, and
 * handleEvent dispatches the codes these dialogs use (1002 to 1005) as well as 1000, 1001, 2000,
 * 2001 and 5000. Handlers read shared static state from MainCanvas, ServerType, Session and
 * MyMidlet and expect those screens and the local player to exist.
 */
package unnamed;

import coreLG.MyMidlet;

public final class GameListener implements Drawable {
    /**
     * Eagerly created singleton, passed as the button listener in most of the dialogs built here.
     */
    public static GameListener instance = new GameListener();

    public static GameListener getInstance() {
        return GameListener.instance;
    }

    /**
     * The socket is open; the server's -60 reply then shows the server screen.
     */
    public final void onConnectOk() {
        Session.getInstance().connected = true;
    }

    public final void onLoginSuccess() {
        Screen.loginSuccess();
    }

    public final void onLoginFail() {
        Screen.loginFail();
    }

    public final void onLoginTimeout() {
        Screen.loginTimeout();
    }

    public final void onLoginUser(final String loginUser) {
        Screen.setLoginUser(loginUser);
    }

    public final void onLoginSaved() {
        // With remember-login set to 1 the typed user name and password are stored under armyUser
        // and armyPass; any other value overwrites both keys with empty strings.
        if (Session.rememberLogin == 1) {
            MathUtils.putString("armyUser", Session.getInstance().userField.text);
            MathUtils.putString("armyPass", Session.getInstance().passField.text);
        } else {
            MathUtils.putString("armyUser", "");
            MathUtils.putString("armyPass", "");
        }
        // Only when returnToMenu is set does a saved login also close the popup and return to the
        // main menu; otherwise the current screen stays.
        if (MyMidlet.returnToMenu) {
            MainCanvas.clearPopup();
            MainMenu.getInstance().onShow();
        }
    }

    public final void onReady(final int playerId, final boolean ready) {
        // Only the local player's own ready change closes the waiting box, but every ready change
        // is forwarded to the room list.
        if (playerId == MyMidlet.player.id) {
            MessageBox2.hide();
        }
        ServerType.setReady(playerId, ready);
    }

    public final void onChat(final String text, final int playerId) {
        // Chat shows as a bubble on the room screen when it is active and mode is not 7, or goes
        // to the game config log when that screen is active; with the room screen active in mode 7
        // the line is not shown anywhere.
        if (MainCanvas.serverType.isActive()) {
            if (ServerType.mode != 7) {
                MainCanvas.serverType.showChat(playerId, text, 90);
                return;
            }
        } else if (MainCanvas.gameConfig.isActive()) {
            GameConfig.addMessage(playerId, text);
        }
    }

    public final void onPlayerLeft(final int playerId, final String message) {
        // The room list loses the player in every mode; what else happens depends on whether mode
        // is 7.
        ServerType.removePlayer(playerId);
        if (ServerType.mode != 7) {
            // Outside mode 7 the local player leaving sees the server message with an OK button
            // whose action 1005 later returns to the menu or leaves training.
            if (playerId == MyMidlet.player.id) {
                MainCanvas.showMessage(message, new MenuButton("OK", GameListener.instance, 1005, null));
                return;
            }
            // A remote player not found in PlayerManager needs no slot cleanup, and returning here
            // keeps the lookup below from yielding null.
            if (PlayerManager.findPlayerById(playerId) == null) {
                return;
            }
        } else if (playerId == MyMidlet.player.id) {
            if (MainCanvas.currentScreen == MainCanvas.serverType) {
                MainMenu.getInstance().onShow();
                if (MyMidlet.player.roomRole >= 2) {
                    PacketSender.getInstance().requestWaitingRooms();
                    return;
                }
            }
            return;
        }
        // The battle slot is kept but emptied with id -1 and a blank name, so id lookups no longer
        // match it.
        final Player leaving = PlayerManager.findPlayerById(playerId);
        leaving.id = -1;
        leaving.name = "";
    }

    public final void showFriendScreen() {
        MainCanvas.listPanel.show();
    }

    public final void onFriendList(final FriendList list) {
        MainCanvas.listPanel.setFriendList(list);
        MainCanvas.listPanel.show();
    }

    public final void onSearchResult(final FriendList list) {
        // Every result whose name equals the search field text exactly (case-sensitive) gets a
        // popup and an add-friend request; other results are ignored, and an empty list shows the
        // not-found message.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                final CharacterData found;
                if ((found = (CharacterData)list.elementAt(i)).name.equals(MainCanvas.inputDialog.field.text)) {
                    MainCanvas.showPopup(new StringBuffer(String.valueOf(Strings.textFriendPrefix())).append(" ").append(found.name).append(" ").append(Strings.textFriendSuffix()).toString());
                    PacketSender.getInstance().sendAddFriend(found.playerId);
                }
            }
            return;
        }
        MainCanvas.showMessage(Strings.textNotFound());
    }

    public final void onInvite(final int playerId) {
        // The confirmation is shown first, then friend request type 2 is sent for the player id.
        MainCanvas.showMessage(Strings.textRequestSent());
        PacketSender.getInstance().sendFriendsRequest((byte)2, playerId);
    }

    public final void onChatMessage(final ShopItem chatItem) {
        // An id of -1 marks a line that only goes to the popup layer as "title: text" and is never
        // stored in the list.
        if (chatItem.id == -1) {
            showChat(new StringBuffer(String.valueOf(chatItem.title)).append(": ").append(chatItem.text).toString());
            return;
        }
        // The first stored message creates a header entry with id -9999 at index 0, so the list
        // always starts with it.
        if (MainCanvas.listPanel.chatMessages.size() == 0) {
            final ShopItem header;
            (header = new ShopItem()).id = -9999;
            header.title = "Chat thế giới";
            header.text = "";
            MainCanvas.listPanel.chatMessages.addElement(header);
        }
        // The newest message goes in at index 1, just under the header, which pushes older
        // messages toward the end.
        MainCanvas.listPanel.chatMessages.insertElementAt(chatItem, 1);
        // The cap is 20 entries including the header: inserting into a list of 20 makes 21, and
        // the last, oldest entry is removed.
        if (MainCanvas.listPanel.chatMessages.size() > 20) {
            MainCanvas.listPanel.chatMessages.removeElementAt(MainCanvas.listPanel.chatMessages.size() - 1);
        }
        MainCanvas.listPanel.unreadCount++;
        // The unread count rises for every stored message, but the visible list is rebuilt only
        // while the panel is open on page type 6.
        if (MainCanvas.listPanel.active && MainCanvas.listPanel.pageType == 6) {
            MainCanvas.listPanel.reloadMessages();
        }
    }

    private static void showChat(final String chat) {
        MainCanvas.popupLayer.addMessage(chat);
        MainCanvas.popupLayer.show();
    }

    public final void onServerMessage(final String message) {
        MainCanvas.showMessage(message);
    }

    // Message 33 carries only a code byte; it is shown as the message text.
    public final void onServerMessage(final byte code) {
        onServerMessage(String.valueOf(code));
    }

    public final void onUpdateLink(final String url) {
        // The first and second buttons both use action 1002, which opens the URL and then ends the
        // MIDlet; the cancel button's 1003 only clears the popup.
        MainCanvas.messageBox.open(url, new MenuButton("Download", this, 1002, url), new MenuButton("", this, 1002, url), new MenuButton(Strings.cancel(), this, 1003, null));
        MainCanvas.messageBox.show();
    }

    // Message 45: offers the link; Open (1004) opens it without leaving the game.
    public final void openUrl(final String url) {
        MainCanvas.messageBox.open(url, new MenuButton(Strings.textOpen(), this, 1004, url), new MenuButton("", this, 1004, url), new MenuButton(Strings.closeLabel(), this, 1003, null));
        MainCanvas.messageBox.show();
    }

    public final void onLinkDialog(final String title, String url, final byte kind) {
        // Any "@username" in the link is replaced with the local player's name when one is known;
        // otherwise the placeholder stays in the URL.
        if (MyMidlet.player != null && MyMidlet.player.name != null) {
            url = TextUtil.replaceAll(url, "@username", MyMidlet.player.name);
        }
        final String link = url;
        // Kind 0 on a touch screen leaves the first button slot null and puts Open and Close in
        // the other two; without pointer events it builds the same box as kind 1.
        if (kind == 0) {
            if (MainCanvas.hasPointerEvents) {
                MainCanvas.messageBox.open(title, null, new MenuButton(Strings.textOpen(), GameListener.instance, 1002, link), new MenuButton(Strings.closeLabel(), GameListener.instance, 1003, null));
                MainCanvas.messageBox.show();
                return;
            }

            MainCanvas.messageBox.open(title, new MenuButton(Strings.textOpen(), GameListener.instance, 1002, link), new MenuButton("", GameListener.instance, 1002, link), new MenuButton(Strings.closeLabel(), GameListener.instance, 1003, null));
            MainCanvas.messageBox.show();
            return;
        }
        if (kind == 1) {
            MainCanvas.messageBox.open(title, new MenuButton(Strings.textOpen(), GameListener.instance, 1002, link), new MenuButton("", GameListener.instance, 1002, link), new MenuButton(Strings.closeLabel(), GameListener.instance, 1003, null));
            MainCanvas.messageBox.show();
            return;
        }
        // Kind 2 builds the same box but calls clearPopup instead of show; a kind other than 0, 1
        // or 2 opens nothing.
        if (kind == 2) {
            MainCanvas.messageBox.open(title, new MenuButton(Strings.textOpen(), GameListener.instance, 1002, link), new MenuButton("", GameListener.instance, 1002, link), new MenuButton(Strings.closeLabel(), GameListener.instance, 1003, null));
            MainCanvas.clearPopup();
        }
    }

    public final void onAlert(final String message) {
        MainCanvas.showMessage(message);
    }

    public final void onPlayerState(int playerId, byte state) {
        // Every player state update closes the waiting box, not only updates for the local player.
        MessageBox2.hide();
        MainCanvas.serverType.updatePlayerState(playerId, state);
    }

    /**
     * Each code is tested in its own if rather than else-if, but the codes are distinct, so at
     * most one branch runs; data is read, as a URL String, only for 1002 and 1004.
     */
    public final void handleEvent(final int action, final Object data) {
        if (action == 5000) {
            // Code 5000 restarts the MIDlet when the session is marked for relogin and otherwise
            // just closes the popup.
            if (Session.getInstance().relogin) {
                MyMidlet.restart();
            } else {
                MainCanvas.clearPopup();
            }
        }
        if (action == 1000) {
            PacketSender.getInstance().requestWaitingRooms();
        }
        if (action == 1001) {
            MainCanvas.clearPopup();
        }
        if (action == 1002) {
            final String url = (String)data;
            // Code 1002 hands the URL to the platform and then destroys the MIDlet; an exception
            // from either call is caught and nothing is shown.
            try {
                MyMidlet.instance.platformRequest(url);
                MyMidlet.instance.notifyDestroyed();
            } catch (Exception ex) {}
        }
        if (action == 1003) {
            MainCanvas.clearPopup();
        }
        // Code 1004 opens the URL but keeps the game running, and it clears the popup even if the
        // request threw.
        if (action == 1004) {
            final String url = (String)data;
            try {
                MyMidlet.instance.platformRequest(url);
            } catch (Exception ex2) {}
            MainCanvas.clearPopup();
        }
        // Code 1005 goes from the room screen to the main menu, or from the game config screen
        // leaves training; in both cases roomRole 2 or higher also requests the waiting-room list.
        // On any other screen it only clears the popup.
        if (action == 1005) {
            MainCanvas.clearPopup();
            if (MainCanvas.currentScreen == MainCanvas.serverType) {
                MainMenu.getInstance().onShow();
                if (MyMidlet.player.roomRole >= 2) {
                    PacketSender.getInstance().requestWaitingRooms();
                }
            } else if (MainCanvas.currentScreen == MainCanvas.gameConfig) {
                MainCanvas.gameConfig.leaveTraining();
                if (MyMidlet.player.roomRole >= 2) {
                    PacketSender.getInstance().requestWaitingRooms();
                }
            }
        }
        if (action == 2000) {
            // Code 2000 restarts when exactly one server name is known; otherwise it creates the
            // server selection screen once, shows it and clears the popup.
            if (ServerSelectScreen.serverNames != null && ServerSelectScreen.serverNames.length == 1) {
                MyMidlet.restart();
                return;
            }
            if (MainCanvas.serverSelect == null) {
                MainCanvas.serverSelect = new ServerSelectScreen();
            }
            MainCanvas.serverSelect.show();
            MainCanvas.clearPopup();
        }
        if (action == 2001) {
            // Outside select mode, code 2001 reconnects the session, or restarts when relogin is
            // set, then closes an open list panel and second panel; in select mode it acts like
            // 2000.
            if (!ServerSelectScreen.selectMode) {
                MainCanvas.clearPopup();
                if (!Session.getInstance().relogin) {
                    Session.getInstance().reconnect();
                } else {
                    MyMidlet.restart();
                }
                if (MainCanvas.listPanel.active) {
                    MainCanvas.listPanel.close();
                }
                if (MainCanvas.secondPanel != null && MainCanvas.secondPanel.active) {
                    MainCanvas.secondPanel.close();
                    return;
                }
            } else {
                if (ServerSelectScreen.serverNames != null && ServerSelectScreen.serverNames.length == 1) {
                    MyMidlet.restart();
                    return;
                }
                if (MainCanvas.serverSelect == null) {
                    MainCanvas.serverSelect = new ServerSelectScreen();
                }
                MainCanvas.serverSelect.show();
                MainCanvas.clearPopup();
            }
        }
    }
}
