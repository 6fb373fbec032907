/*
 * Startup screen that clears to black, plays a logo animation from lg.png, then picks a server and
 * connects. update moves animStep from 0 up to 56. On step 0 it creates the popups and starts the
 * logo. The logo frame grows to 4 while animStep is under 50 and then shrinks back to 0, which
 * hides the logo. After that, draw shows a busy indicator, and on step 55 the server is chosen and
 * Session.connect is called.
 */
package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class LogoScreen extends BaseScreen {

	public int logoFrame;
	public boolean logoShowing;
	public int animStep = 0;

	private static Image logoImage;
	public boolean introPending;
	public LogoScreen() {
		logoFrame = 0;
		screenWidth = MainCanvas.screenWidth;
		screenHeight = MainCanvas.screenHeight;
		introPending = true;
		logoImage = MainCanvas.loadImageFromBase("/gui/lg.png");
	}

	public final void draw(ScaledGraphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (logoShowing) {
			// Frames are stacked vertically, each 71 by 51, so logoFrame selects the row; anchor 3
			// centres the frame on the screen.
			graphics.drawRegion(
				logoImage, 0, logoFrame * 51, 71, 51, 0, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3
			);
			return;
		}
		if (animStep >= 50) {
			MainCanvas.drawBusy(MainCanvas.halfWidth, MainCanvas.halfHeight, graphics);
		}
	}

	public final void onShow() {
		super.onShow();
	}

	public final void update() {
		if (BaseScreen.isPaused()) {
			return;
		}
		if (logoShowing) {
			if (animStep < 50) {
				logoFrame++;
				if (logoFrame > 4) {
					logoFrame = 4;
				}
			} else {
				logoFrame--;
				if (logoFrame < 0) {
					logoFrame = 0;
					logoShowing = false;
				}
			}
		}
		if (introPending) {
			if (animStep == 0) {
				MainCanvas.createPopups();
				introPending = false;
				logoShowing = true;
			}
		} else if (animStep == 55) {
			animStep = 56;
			logoImage = null;
			// When the stored byte reads -1, server 0 is chosen and its index is saved; otherwise
			// the saved index is reused.
			if (RecordStorage.loadByte("svselect") == -1) {
				ServerSelectScreen.loadServerList();
				ServerSelectScreen.serverIndex = 0;
				MyMidlet.host = ServerSelectScreen.serverHosts[ServerSelectScreen.serverIndex];
				MyMidlet.port = ServerSelectScreen.serverPorts[ServerSelectScreen.serverIndex];
				Session.serverName = ServerSelectScreen.serverNames[ServerSelectScreen.serverIndex];
				RecordStorage.saveByte("svselect", ServerSelectScreen.serverIndex);
			} else {
				ServerSelectScreen.loadServerList();
				ServerSelectScreen.serverIndex = RecordStorage.loadByte("svselect");
				MyMidlet.host = ServerSelectScreen.serverHosts[ServerSelectScreen.serverIndex];
				MyMidlet.port = ServerSelectScreen.serverPorts[ServerSelectScreen.serverIndex];
				Session.serverName = ServerSelectScreen.serverNames[ServerSelectScreen.serverIndex];
			}
			Session.connect();
			return;
		}
		// Capping the step at 56 means the step-55 branch, and so the connect call, runs only
		// once.
		if (animStep < 56) {
			animStep++;
		}
	}
}
