/*
 * Modal message panel with up to three buttons. open wraps the text to the screen width, sizes the
 * panel and, on touch screens, places the buttons along the bottom. onShow turns off an active
 * scroll menu and makes this box the canvas overlay. draw renders either the text panel with its
 * buttons or, in loading mode, the background scene with a logo and busy indicator.
 */
package unnamed;

// Hop thong bao voi cac nut lenh.
public final class MessageBox extends BaseScreen2 {
	public String[] lines;
	
	/**
	 * 10 on screens up to 176 pixels wide, 80 above 320, otherwise 25.
	 */
	private int margin = 25;
	
	public boolean loading;	
	
	/**
	 * 80 pixels, or line count × font height + 40 once there are 5 or more lines.
	 */
	public int panelHeight;
	/**
	 * −1 means no icon; open resets it to that value.
	 */
	public static int iconId;
	
	public MessageBox() {
		super();		
		
		if( MainCanvas.screenWidth <= 176 ) {
			margin = 10;
		}
		
		if( MainCanvas.screenWidth > 320 ) {
			margin = 80;
			
		}		
	}
	
	public final void onShow() {
		if( MainCanvas.scrollMenu != null ) {
			if( MainCanvas.scrollMenu.active ) {
				MainCanvas.scrollMenu.active = false;
			}			
		}		
		
		MainCanvas.overlay = this;
	}
	
	public final void open(final String s, final MenuButton leftCommand, final MenuButton centerCommand, final MenuButton rightCommand) {
		iconId = -1;
		
		// Reset before the width checks so a margin from an earlier call doesn't carry over; for
		// example a 240-pixel screen wraps text to 240 − 70 = 170 pixels.
		margin = 25;
		
		if( MainCanvas.screenWidth <= 176 ) {
			margin = 10;
		}
		
		if( MainCanvas.screenWidth > 320 ) {
			margin = 80;
			
		}
		
		lines = Font.normal.splitLines(s, MainCanvas.screenWidth - (margin * 2 + 20));
		
		leftButton = leftCommand;
		centerButton = centerCommand;
		rightButton = rightCommand;
		
		panelHeight = 80;
		
		if( lines.length >= 5 ) {
			panelHeight = lines.length*Font.normal.height +40;
		}
		
		// place the buttons along the bottom for touch screens
		if( MainCanvas.hasPointerEvents ) {
			if( leftCommand != null ) {
				// All three sit 50 pixels above the bottom: left starts 81 pixels left of centre,
				// right starts 5 pixels right of it, and centre starts 38 pixels left.
				leftButton.posX = MainCanvas.screenWidth/2-76-5;
				leftButton.posY = MainCanvas.screenHeight-50;
			}
			if( rightCommand != null ) {
				rightButton.posX = MainCanvas.screenWidth/2+5;
				rightButton.posY = MainCanvas.screenHeight-50;
			}
			if( centerCommand != null ) {
				centerButton.posX = MainCanvas.screenWidth/2-38;
				centerButton.posY = MainCanvas.screenHeight-50;
			}
		}
		
		loading = false;
	}
	
	public final void draw(final ScaledGraphics g) {		
		
		// In loading mode outside the Session screen, nothing is drawn for the first 20 frames
		// after popupFrame.
		if( loading && (MainCanvas.currentScreen != Session.getInstance() ) ) {
			if( (MainCanvas.frameCounter - MainCanvas.popupFrame < 20) ) {
					return;
			}			
		}
		
		int y = MainCanvas.screenHeight - panelHeight - 38;
		int w = (MainCanvas.screenWidth-margin*2);
		
		BaseScreen.drawPanel(g, margin, y, w, panelHeight);
		
		if( iconId != -1 ) {
			ImageCache.drawSprite(g, iconId, margin+14, y, 0, MathUtils.bottomLeft, false);
		}
		
		// Centres the text block vertically inside the panel.
		y += (panelHeight-lines.length*Font.normal.height)/2-4;
		
		if( loading ) {
			Background.drawScene(g);
			
			g.translate(-g.getOriginX(), -g.getOriginY());
			
			g.drawImage(GameConfig.logoImage, MainCanvas.halfWidth, MainCanvas.halfHeight-30, 3);
			
			MainCanvas.drawBusy(MainCanvas.halfWidth,MainCanvas.halfHeight+40,g);
	
			y = MainCanvas.halfHeight+60;
		
			for( int i = 0;i < lines.length;i++,y += Font.normal.height ) {				
				Font.drawOverlayText(g, lines[i], MainCanvas.halfWidth, y, 2);
			}
		
		} else {
			for( int i = 0;i < lines.length;i++,y += Font.normal.height +2 ) {				
				Font.normal.drawString(g, lines[i], MainCanvas.halfWidth, y, 2);		
			}
		
			super.draw(g);			
		}
	}
	
	public final void hide() {
		super.hide();
	}
}
