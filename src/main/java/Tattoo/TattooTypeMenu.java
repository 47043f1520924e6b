/*
 * Draws a three-item choice screen over a centred background, with top and bottom banners and a
 * title; the highlighted item uses its colour image and the others their bw images. Keys and touch
 * both move the shared selection field (1 to 3) and repaint. FIRE, or releasing a touch inside the
 * three item bands, calls notifyTypeSelected on the midlet. setMidelet must run before the first
 * paint, because paint draws the title and item images that only setMidelet loads. paint sets
 * firstButtonY, which the pointer handlers read.
 */
package Tattoo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class TattooTypeMenu extends GameCanvas {
	private TattooMidlet midlet;
	/**
	 * Index of the highlighted item, kept in 1..3; it is public, so code holding this canvas can
	 * read the current choice.
	 */
	public int selection = 1;
	/**
	 * Top edge of the first item, recomputed on every paint; until the first paint it is 0, so the
	 * touch bands start at the screen top.
	 */
	private int firstButtonY;
	/**
	 * Vertical step in pixels between item tops, and also the height of each touch band.
	 */
	private int distance = 50;
	
	private Image title;
	private Image topBanner;
	private Image bottomBanner;
	private Image gradient;
	private Image tribal;
	private Image tribalbw;
	private Image celtic;
	private Image celticbw;
	private Image creatures;
	private Image creaturesbw;
	
	/**
	 * Loads only the images that do not depend on language; the rest wait for setMidelet, which
	 * needs the midlet's language.
	 */
	public TattooTypeMenu() throws IOException{
		super(false);
		this.setFullScreenMode(true);
		gradient = Image.createImage("/images/blueBackground.jpg");
		topBanner = Image.createImage("/images/steelTitle.png");
        bottomBanner = Image.createImage("/images/steelBottom.png");
	}
	
	@Override
	protected void keyPressed(int keyCode) {
		// UP and DOWN wrap around: UP from 1 gives 0, which becomes 3, and DOWN from 3 gives 4,
		// which becomes 1.
		switch (getGameAction(keyCode)) {
        case Canvas.UP:
            selection--;
            if(selection == 0){
            	selection = 3;
            }
            this.repaint();
            break;
        case Canvas.DOWN:
            selection++;
            if(selection == 4){
            	selection = 1;
            }
            this.repaint();
            break;
        case Canvas.FIRE:
        	midlet.notifyTypeSelected();
            break;
    }
        this.repaint();
	}
	/**
	 * Each path indexes the midlet's languages array with its language field, so every language
	 * has its own folder of title and item images; a missing image makes createImage throw
	 * IOException to the caller.
	 */
	public void setMidelet(TattooMidlet _midlet) throws IOException{
		midlet = _midlet;
		title = Image.createImage("/images/"+midlet.languages[midlet.language]+"/tattootype.png");
		tribal = Image.createImage("/images/"+midlet.languages[midlet.language]+"/tribal.png");
		tribalbw = Image.createImage("/images/"+midlet.languages[midlet.language]+"/tribalbw.png");
		celtic = Image.createImage("/images/"+midlet.languages[midlet.language]+"/celtic.png");
		celticbw = Image.createImage("/images/"+midlet.languages[midlet.language]+"/celticbw.png");
		creatures = Image.createImage("/images/"+midlet.languages[midlet.language]+"/creatures.png");
		creaturesbw = Image.createImage("/images/"+midlet.languages[midlet.language]+"/creaturesbw.png");
	}
	public void pointerPressed(int x,int y)
	{
	
	// Bands use strict comparisons, so a y exactly on a band edge selects nothing. Example: height
	// 320 and item images 40 high give firstButtonY (320 - 130) / 2 = 95, so the bands are
	// 95..145, 145..195 and 195..245.
	if(y >firstButtonY & y<firstButtonY+distance){
		selection = 1;
		repaint();
	}
	if(	y >firstButtonY+distance & y<firstButtonY+distance*2){
		selection = 2;
		repaint();
	}
	if(	y >firstButtonY+distance*2 & y<firstButtonY+distance*3){
		selection = 3;
		repaint();
	}
	}
	/**
	 * Uses the same band test as pointerPressed, so dragging across the items moves the highlight
	 * as the finger moves.
	 */
	public void pointerDragged(int x,int y)
	{
		if(y >firstButtonY & y<firstButtonY+distance){
			selection = 1;
			repaint();
		}
		if(	y >firstButtonY+distance & y<firstButtonY+distance*2){
			selection = 2;
			repaint();
		}
		if(	y >firstButtonY+distance*2 & y<firstButtonY+distance*3){
			selection = 3;
			repaint();
		}
	}
	@Override
	public void pointerReleased(int x, int y) {
		if(y >firstButtonY & y<firstButtonY+distance*3)
			midlet.notifyTypeSelected();
	}
	
	public void paint(Graphics g) {
		int backY = (this.getHeight() - gradient.getHeight()) / 2;
        int backX = (this.getWidth() - gradient.getWidth()) / 2;		
        g.drawImage(gradient, backX, backY, 0);
        g.drawImage(topBanner, (this.getWidth() - topBanner.getWidth()) / 2, 0, 0);
        g.drawImage(title, (this.getWidth() - title.getWidth()) / 2, 3, 0);
        g.drawImage(bottomBanner, (this.getWidth() - bottomBanner.getWidth()) / 2, this.getHeight() - bottomBanner.getHeight(), 0);
        
        // Centres a block three item-heights plus 10 pixels tall, but the items are then spaced by
        // distance, not by image height.
        firstButtonY = (this.getHeight() - (tribal.getHeight()*3+10)) / 2;
        // Only the item matching selection is drawn in colour; a value outside 1..3 draws no items
        // at all.
        switch(selection)
        {
        case 1:
        	g.drawImage(tribal,(this.getWidth()-tribal.getWidth())/2, firstButtonY, 0);
        	g.drawImage(celticbw,(this.getWidth()-celticbw.getWidth())/2, firstButtonY+distance, 0);
        	g.drawImage(creaturesbw,(this.getWidth()-creaturesbw.getWidth())/2, firstButtonY+distance*2, 0);
        	break;
        case 2:
        	g.drawImage(tribalbw,(this.getWidth()-tribalbw.getWidth())/2, firstButtonY, 0);
        	g.drawImage(celtic,(this.getWidth()-celtic.getWidth())/2, firstButtonY+distance, 0);
        	g.drawImage(creaturesbw,(this.getWidth()-creaturesbw.getWidth())/2, firstButtonY+distance*2, 0);
        	break;
        case 3:
        	g.drawImage(tribalbw,(this.getWidth()-tribalbw.getWidth())/2, firstButtonY, 0);
        	g.drawImage(celticbw,(this.getWidth()-celticbw.getWidth())/2, firstButtonY+distance, 0);
        	g.drawImage(creatures,(this.getWidth()-creatures.getWidth())/2, firstButtonY+distance*2, 0);
        }
		g.setColor(0xff0000);
        
        
	}
}
