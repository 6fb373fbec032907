/*
 * Draws the three footer buttons of a popup. On devices without pointer events at scale 1 it draws
 * the plain footer with bare labels at the left, centre and right. Otherwise a button with its own
 * position draws itself, and one without gets a 76-pixel frame at a fixed slot, highlighted when
 * BaseScreen.selectedSlot is 0, 1 or 2.
 */
package unnamed;

public final class PopupPainter
{
	public static int defaultBarHeight;
	
	static
	{
		defaultBarHeight = 24;
	}

	public static void drawButtons(ScaledGraphics g, MenuButton left, MenuButton center, MenuButton right)
	{
		if (!MainCanvas.hasPointerEvents && ScaledGraphics.scale == 1)
			BaseScreen.drawFooter(g);
		Font font = Font.plainFont;
		// A null button or one whose label has zero width is skipped.
		if (left != null && font.getWidth(left.label) > 0)
			if (!MainCanvas.hasPointerEvents && ScaledGraphics.scale == 1)
			{
				font.drawString(g, left.label, 5, MainCanvas.screenHeight - BaseScreen.footerHeight + 5 + 1, 0);
			} else if (left.posX > 0 && left.posY > 0)
				left.draw(g);
			else
			{
				// The left frame starts at x 1; its label is centred at 38, half of the 76-pixel
				// frame.
				if (BaseScreen.selectedSlot == 0)
					MenuButton.drawFrame(BaseScreen.selectedLeft, BaseScreen.selectedMiddle, BaseScreen.selectedRight, 1.0F, MainCanvas.screenHeight - BaseScreen.footerHeight - 1, 76, g);
				else
					MenuButton.drawFrame(BaseScreen.buttonLeft, BaseScreen.buttonMiddle, BaseScreen.buttonRight, 1.0F, MainCanvas.screenHeight - BaseScreen.footerHeight - 1, 76, g);
				font.drawString(
						g,
						left.label,
						38,
						MainCanvas.screenHeight - BaseScreen.footerHeight + 5 + 1,
						2);
			}
		if (center != null
				&& font.getWidth(center.label) > 0)
		{
			if (!MainCanvas.hasPointerEvents && ScaledGraphics.scale == 1)
			{
				font.drawString(
						g,
						center.label,
						MainCanvas.halfWidth,
						MainCanvas.screenHeight
								- BaseScreen.footerHeight + 5 + 1, 2);
			}
			else if (center.posX > 0 && center.posY > 0)
			{
				center.draw(g);
			}
			else
			{
				// The centre frame starts at halfWidth - 38, so it is centred on the screen.
				if (BaseScreen.selectedSlot == 1)
					MenuButton.drawFrame(
							BaseScreen.selectedLeft,
							BaseScreen.selectedMiddle,
							BaseScreen.selectedRight,
							MainCanvas.halfWidth - 38,
							MainCanvas.screenHeight - BaseScreen.footerHeight - 1,
							76,
							g);
				else
					MenuButton.drawFrame(
							BaseScreen.buttonLeft,
							BaseScreen.buttonMiddle,
							BaseScreen.buttonRight,
							MainCanvas.halfWidth - 38,
							MainCanvas.screenHeight - BaseScreen.footerHeight - 1,
							76,
							g);
				font.drawString(
						g,
						center.label,
						MainCanvas.halfWidth,
						MainCanvas.screenHeight - BaseScreen.footerHeight + 5
								+ 1, 2);
			}
		}
		if (right != null && font.getWidth(right.label) > 0)
		{
			if (!MainCanvas.hasPointerEvents && ScaledGraphics.scale == 1)
			{
				font.drawString(
						g,
						right.label,
						MainCanvas.screenWidth - 5,
						MainCanvas.screenHeight - BaseScreen.footerHeight
								+ 5 + 1, 1);
			}
			else if (right.posX > 0 && right.posY > 0)
			{
				right.draw(g);
			}
			else
			{

				// Starting at screenWidth - 77, the 76-pixel frame ends one pixel before the right
				// edge, and its label is centred at screenWidth - 38.
				if ((BaseScreen.selectedSlot == 2))
					MenuButton.drawFrame(BaseScreen.selectedLeft,
							BaseScreen.selectedMiddle, BaseScreen.selectedRight,
							MainCanvas.screenWidth - 77,
							MainCanvas.screenHeight - BaseScreen.footerHeight
									- 1, 76, g);
				else {
					MenuButton
							.drawFrame(BaseScreen.buttonLeft,
									BaseScreen.buttonMiddle, BaseScreen.buttonRight,
									MainCanvas.screenWidth - 77,
									MainCanvas.screenHeight
											- BaseScreen.footerHeight - 1, 76,
									g);
				}
				font.drawString(g, right.label,
						(MainCanvas.screenWidth) - 38,
						MainCanvas.screenHeight - BaseScreen.footerHeight + 5
								+ 1, 2);

			}
		}
	}
}
