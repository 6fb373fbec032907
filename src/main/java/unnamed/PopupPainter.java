package unnamed;

/**
 * Draws up to three footer buttons: left, center and right.
 */
public final class PopupPainter
{
	public static int defaultBarHeight;
	
	static
	{
		defaultBarHeight = 24;
	}

	/**
	 * On key-only devices at scale 1 the labels are plain text over the footer strip. Otherwise a
	 * button that has a position draws itself, and one with no position gets a 76-pixel frame
	 * anchored left, centered or right. A button that is null or has an empty label is skipped.
	 */
	public static void drawButtons(ScaledGraphics scaledgraphics, MenuButton menubutton, MenuButton menubutton1, MenuButton menubutton2)
	{
		if (!MainCanvas.hasPointerEvents && ScaledGraphics.scale == 1)
			BaseScreen.drawFooter(scaledgraphics);
		Font font = Font.defaultFont;
		int j;
		if (menubutton != null && (j = font.textWidth(menubutton.label)) > 0)
			if (!MainCanvas.hasPointerEvents && ScaledGraphics.scale == 1)
			{
				font.drawText(scaledgraphics, menubutton.label, 5, MainCanvas.screenHeight - BaseScreen.footerHeight + 5 + 1, 0);
			} else if (menubutton.posX > 0 && menubutton.posY > 0)
				menubutton.draw(scaledgraphics);
			else
			{
				// selectedSlot 0, 1 or 2 highlights the matching button; onRelease sets it to -1,
				// which clears the highlight.
				if (BaseScreen.selectedSlot == 0)
					MenuButton.drawFrame(BaseScreen.selectedLeft, BaseScreen.selectedMiddle, BaseScreen.selectedRight, 1.0F, MainCanvas.screenHeight - BaseScreen.footerHeight - 1, 76, scaledgraphics);
				else
					MenuButton.drawFrame(BaseScreen.buttonLeft, BaseScreen.buttonMiddle, BaseScreen.buttonRight, 1.0F, MainCanvas.screenHeight - BaseScreen.footerHeight - 1, 76, scaledgraphics);
				font.drawText(
						scaledgraphics,
						menubutton.label,
						38,
						MainCanvas.screenHeight - BaseScreen.footerHeight + 5 + 1,
						2);
			}
		int k;
		if (menubutton1 != null
				&& (k = font.textWidth(menubutton1.label)) > 0)
		{
			if (!MainCanvas.hasPointerEvents && ScaledGraphics.scale == 1)
			{
				font.drawText(
						scaledgraphics,
						menubutton1.label,
						MainCanvas.halfWidth,
						MainCanvas.screenHeight
								- BaseScreen.footerHeight + 5 + 1, 2);
			}
			else if (menubutton1.posX > 0 && menubutton1.posY > 0)
			{
				menubutton1.draw(scaledgraphics);
			}
			else
			{
				if (BaseScreen.selectedSlot == 1)
					MenuButton.drawFrame(
							BaseScreen.selectedLeft,
							BaseScreen.selectedMiddle,
							BaseScreen.selectedRight,
							MainCanvas.halfWidth - 38,
							MainCanvas.screenHeight - BaseScreen.footerHeight - 1,
							76,
							scaledgraphics);
				else
					MenuButton.drawFrame(
							BaseScreen.buttonLeft,
							BaseScreen.buttonMiddle,
							BaseScreen.buttonRight,
							MainCanvas.halfWidth - 38,
							MainCanvas.screenHeight - BaseScreen.footerHeight - 1,
							76,
							scaledgraphics);
				font.drawText(
						scaledgraphics,
						menubutton1.label,
						MainCanvas.halfWidth,
						MainCanvas.screenHeight - BaseScreen.footerHeight + 5
								+ 1, 2);
			}
		}
		int i1;
		if (menubutton2 != null && (i1 = font.textWidth(menubutton2.label)) > 0)
		{
			if (!MainCanvas.hasPointerEvents && ScaledGraphics.scale == 1)
			{
				font.drawText(
						scaledgraphics,
						menubutton2.label,
						MainCanvas.screenWidth - 5,
						MainCanvas.screenHeight - BaseScreen.footerHeight
								+ 5 + 1, 1);
			}
			else if (menubutton2.posX > 0 && menubutton2.posY > 0)
			{
				menubutton2.draw(scaledgraphics);
			}
			else
			{

				// screenWidth - 77 leaves a 1-pixel right margin for the 76-pixel frame, matching
				// the 1.0F left margin of the first button.
				if ((BaseScreen.selectedSlot == 2))
					MenuButton.drawFrame(BaseScreen.selectedLeft,
							BaseScreen.selectedMiddle, BaseScreen.selectedRight,
							MainCanvas.screenWidth - 77,
							MainCanvas.screenHeight - BaseScreen.footerHeight
									- 1, 76, scaledgraphics);
				else {
					MenuButton
							.drawFrame(BaseScreen.buttonLeft,
									BaseScreen.buttonMiddle, BaseScreen.buttonRight,
									MainCanvas.screenWidth - 77,
									MainCanvas.screenHeight
											- BaseScreen.footerHeight - 1, 76,
									scaledgraphics);
				}
				font.drawText(scaledgraphics, menubutton2.label,
						(MainCanvas.screenWidth) - 38,
						MainCanvas.screenHeight - BaseScreen.footerHeight + 5
								+ 1, 2);

			}
		}
	}
}
