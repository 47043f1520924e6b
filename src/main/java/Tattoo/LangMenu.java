/*
 * Shows a full-screen list of language items and reports the chosen one to the midlet. setMidelet
 * has to run before the menu is shown or gets input, since it loads the title and the item images
 * that keyPressed, the pointer handlers and paint all read. Keys move a 1-based selection that
 * wraps at both ends, and FIRE reports it. Taps and drags select by vertical bands that paint
 * measures into firstButtonY, so hit-testing follows the last paint. The selected item is drawn
 * from lang and the others from langbw.
 */
package Tattoo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen language menu, one item a language in the order of midlet.languages. Items are
 * numbered from 1, the number notifyLangSelected takes.
 */
public class LangMenu extends GameCanvas {
	private TattooMidlet midlet;
	/**
	 * Ranges from 1 to lang.length, so item i of the arrays is selection i + 1.
	 */
	public int selection = 1;
	/**
	 * Set on each paint and read by the pointer handlers; it stays 0 until the first paint.
	 */
	private int firstButtonY;
	/**
	 * The step between item tops, and also the height of each tap band whatever the item images'
	 * height.
	 */
	private int distance = 50;

	private Image title;
	private Image topBanner;
	private Image bottomBanner;
	private Image gradient;
	private Image[] lang;
	private Image[] langbw;

	public LangMenu() throws IOException {
		// false keeps key events flowing to keyPressed instead of suppressing game keys.
		super(false);
		this.setFullScreenMode(true);
		gradient = Image.createImage("/images/blueBackground.jpg");
		topBanner = Image.createImage("/images/steelTitle.png");
		bottomBanner = Image.createImage("/images/steelBottom.png");
	}

	protected void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			// UP from item 1 wraps to the last; with five languages it gives 5.
			selection--;
			if (selection == 0) {
				selection = lang.length;
			}
			break;
		case Canvas.DOWN:
			selection++;
			if (selection > lang.length) {
				selection = 1;
			}
			break;
		case Canvas.FIRE:
			midlet.notifyLangSelected(selection);
			// Returns before the repaint, leaving the screen change to the midlet.
			return;
		}
		this.repaint();
	}

	/**
	 * Loads each language's item from its own folder; the title is the current language's.
	 */
	public void setMidelet(TattooMidlet _midlet) throws IOException {
		midlet = _midlet;
		// Loaded once here, so a later change of midlet.language shows only after setMidelet runs
		// again.
		title = Image.createImage("/images/" + midlet.languages[midlet.language] + "/title.png");
		lang = new Image[midlet.languages.length];
		langbw = new Image[midlet.languages.length];
		for (int i = 0; i < lang.length; i++) {
			lang[i] = Image.createImage("/images/" + midlet.languages[i] + "/lang.png");
			langbw[i] = Image.createImage("/images/" + midlet.languages[i] + "/langbw.png");
		}
	}

	public void pointerPressed(int x, int y) {
		for (int i = 0; i < lang.length; i++) {
			// Item i owns the open band above firstButtonY + 50i and below firstButtonY + 50(i +
			// 1); with firstButtonY 40, y 65 selects item 1, and y 90 exactly selects nothing.
			if (y > firstButtonY + distance * i & y < firstButtonY + distance * (i + 1)) {
				selection = i + 1;
				repaint();
			}
		}
	}

	public void pointerDragged(int x, int y) {
		pointerPressed(x, y);
	}

	public void pointerReleased(int x, int y) {
		// A release anywhere over the items commits the selection set by the press or drag, while
		// one over the title reports nothing.
		if (y > firstButtonY & y < firstButtonY + distance * lang.length)
			midlet.notifyLangSelected(selection);
	}

	public void paint(Graphics g) {
		// Centres the background, so a larger picture gets negative offsets and is cropped evenly
		// on both sides.
		int backY = (this.getHeight() - gradient.getHeight()) / 2;
		int backX = (this.getWidth() - gradient.getWidth()) / 2;
		g.drawImage(gradient, backX, backY, 0);
		g.drawImage(topBanner, (this.getWidth() - topBanner.getWidth()) / 2, 0, 0);
		g.drawImage(title, (this.getWidth() - title.getWidth()) / 2, 3, 0);
		g.drawImage(bottomBanner, (this.getWidth() - bottomBanner.getWidth()) / 2, this.getHeight() - bottomBanner.getHeight(), 0);

		// The items are distance apart, centred between the banners: 40 on a 320-high canvas.
		firstButtonY = (this.getHeight() - (distance * (lang.length - 1) + lang[0].getHeight())) / 2;
		for (int i = 0; i < lang.length; i++) {
			Image item = (i + 1 == selection) ? lang[i] : langbw[i];
			g.drawImage(item, (this.getWidth() - item.getWidth()) / 2, firstButtonY + distance * i, 0);
		}
	}
}
