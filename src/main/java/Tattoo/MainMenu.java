/*
 * Runs the app's full-screen main menu and its three sub-screens: two instruction pages and an
 * about page. An int `status` state machine picks the screen, and `selection` (1 to 4) marks the
 * highlighted item; key and pointer handlers change them and repaint, and `paint` draws the
 * result. The constructor loads only language-independent images, so `setMidelet` must run before
 * the first paint, because `paint` uses `title` and the item images that `setMidelet` loads. Items
 * 1 and 4 are handed to the midlet; items 2 and 3 switch screens inside this canvas.
 */
package Tattoo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class MainMenu extends GameCanvas {

    /**
     * Screen states for `status`; the instruction pages always run 2 then 3, and both 3 and 4
     * return to 1 on confirm.
     */
    final int STATUS_MENU = 1;
    final int STATUS_INSTRUCTIONS1 = 2;
    final int STATUS_INSTRUCTIONS2 = 3;
    final int STATUS_ABOUT = 4;
    int status = STATUS_MENU;
    /**
     * Highlighted item, 1 to 4: camera, instructions, about, exit, following the image `paint`
     * highlights for each value.
     */
    public int selection = 1;
    
    /**
     * Top of the first item band; only `paint` sets it, and the pointer handlers test against it,
     * so a tap before the first menu paint compares against 0.
     */
    private int firstButtonY;
    /**
     * Vertical step between item bands in pixels; drawing and hit testing both use it, so changing
     * it moves both together.
     */
    private int distance = 50;
    
    private Image title;
    private Image topBanner;
    private Image bottomBanner;
    private Image gradient;
    
    private Image startCam;
    private Image startCamBW;
    private Image instructions;
    private Image instructionsBW;
    private Image about;
    private Image aboutBW;
    private Image quit;
    private Image quitBW;
    private Image whattodo1;
    private Image whattodo_wide1;
    private Image whattodo2;
    private Image whattodo_wide2;
    private Image about_mumblefish;
    
    private TattooMidlet midlet;
    
    public MainMenu() throws IOException {
        // Passing false keeps key events flowing to `keyPressed` instead of suppressing them for
        // polling.
        super(false);
        this.setFullScreenMode(true);
        gradient = Image.createImage("/images/blueBackground.jpg");
        topBanner = Image.createImage("/images/steelTitle.png");
        bottomBanner = Image.createImage("/images/steelBottom.png");
    }
        
    protected void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        
        switch (status) {
        case STATUS_MENU:
            switch (gameAction) {
            case Canvas.UP:
                // Wraps upward: UP from item 1 gives 0, which becomes 4.
                selection--;
                if (selection == 0)
                    selection = 4;
                this.repaint();
                return;

            case Canvas.DOWN:
                // Wraps downward: DOWN from item 4 gives 5, which becomes 1.
                selection++;
                if (selection == 5)
                    selection = 1;
                this.repaint();
                return;
                
            case Canvas.FIRE:
                // Items 1 and 4 go to the midlet with `selection` left unchanged; items 2 and 3
                // only change `status` here.
                if (selection == 1)
                    midlet.notifyMainMenuSelected(selection);
                if (selection == 4)
                    midlet.notifyMainMenuSelected(selection);
                if (selection == 2)
                    status = STATUS_INSTRUCTIONS1;
                if (selection == 3)
                    status = STATUS_ABOUT;
                this.repaint();
                return;
                
            // Any other game action leaves the state unchanged but still repaints.
            default:
                this.repaint();
                return;
            }
            
        // On the instruction and about screens only FIRE acts; it moves from page 1 to page 2, and
        // from page 2 or about back to the menu.
        case STATUS_INSTRUCTIONS1:
            switch (gameAction) {
            case Canvas.FIRE:
                status = STATUS_INSTRUCTIONS2;
                this.repaint();
                return;
                
            default:
                this.repaint();
                return;
            }
            
        case STATUS_INSTRUCTIONS2:
            switch (gameAction) {
            case Canvas.FIRE:
                status = STATUS_MENU;
                this.repaint();
                return;
                
            default:
                this.repaint();
                return;
            }
            
        case STATUS_ABOUT:
            switch (gameAction) {
            case Canvas.FIRE:
                status = STATUS_MENU;
                this.repaint();
                return;
                
            default:
                this.repaint();
                return;
            }
        }
        
        // Reached only when `status` holds a value none of the cases match.
        this.repaint();
    }
    
    /**
     * Builds every localized path from the midlet's `languages` entry at index `language`, e.g.
     * index 1 gives "/images/fr/title.png"; any missing resource throws `IOException` and leaves
     * the rest unloaded.
     */
    public void setMidelet(TattooMidlet mid) throws IOException {
        midlet = mid;
        title = Image.createImage("/images/" + midlet.languages[midlet.language] + "/title.png");
        startCam = Image.createImage("/images/" + midlet.languages[midlet.language] + "/startcam.png");
        startCamBW = Image.createImage("/images/" + midlet.languages[midlet.language] + "/startcambw.png");
        instructions = Image.createImage("/images/" + midlet.languages[midlet.language] + "/instructions.png");
        instructionsBW = Image.createImage("/images/" + midlet.languages[midlet.language] + "/instructionsbw.png");
        about = Image.createImage("/images/" + midlet.languages[midlet.language] + "/about.png");
        aboutBW = Image.createImage("/images/" + midlet.languages[midlet.language] + "/aboutbw.png");
        quit = Image.createImage("/images/" + midlet.languages[midlet.language] + "/exit.png");
        quitBW = Image.createImage("/images/" + midlet.languages[midlet.language] + "/exitbw.png");
        about_mumblefish = Image.createImage("/images/" + midlet.languages[midlet.language] + "/about_mumblefish.png");
        whattodo1 = Image.createImage("/images/" + midlet.languages[midlet.language] + "/whattodo1.png");
        whattodo_wide1 = Image.createImage("/images/" + midlet.languages[midlet.language] + "/whattodo_wide1.png");
        whattodo2 = Image.createImage("/images/" + midlet.languages[midlet.language] + "/whattodo2.png");
        whattodo_wide2 = Image.createImage("/images/" + midlet.languages[midlet.language] + "/whattodo_wide2.png");
    }
    
    public void pointerPressed(int x, int y) {
        if (status == STATUS_MENU) {
            // Bands are open intervals: with `firstButtonY` at 100, y in (100,150) picks item 1
            // and (150,200) item 2; y exactly 150 matches none and keeps the old selection.
            if ((y > firstButtonY) & (y < firstButtonY + distance))
                selection = 1;
            if ((y > firstButtonY + distance) & (y < firstButtonY + distance * 2))
                selection = 2;
            if ((y > firstButtonY + distance * 2) & (y < firstButtonY + distance * 3))
                selection = 3;
            if ((y > firstButtonY + distance * 3) & (y < firstButtonY + distance * 4))
                selection = 4;
        }
        this.repaint();
    }
    
    /**
     * Repeats the same band test as `pointerPressed`, so sliding a finger moves the highlight
     * before release.
     */
    public void pointerDragged(int x, int y) {
        if (status == STATUS_MENU) {
            if ((y > firstButtonY) & (y < firstButtonY + distance))
                selection = 1;
            if ((y > firstButtonY + distance) & (y < firstButtonY + distance * 2))
                selection = 2;
            if ((y > firstButtonY + distance * 2) & (y < firstButtonY + distance * 3))
                selection = 3;
            if ((y > firstButtonY + distance * 3) & (y < firstButtonY + distance * 4))
                selection = 4;
        }
        this.repaint();
    }
    
    /**
     * The release acts on the current selection only when the touch ended within the items'
     * bands. On the other screens any release moves to the next screen.
     */
    public void pointerReleased(int x, int y) {
        switch (status) {
        case STATUS_MENU:
            // Both ends are exclusive: with `firstButtonY` at 100, a release at y 100 or y 300 is
            // ignored, but one on an inner boundary such as y 150 still acts on the current
            // selection.
            if ((y <= firstButtonY) | (y >= firstButtonY + distance * 4))
                break;
            if (selection == 1)
                midlet.notifyMainMenuSelected(selection);
            if (selection == 4)
                midlet.notifyMainMenuSelected(selection);
            if (selection == 2)
                status = STATUS_INSTRUCTIONS1;
            if (selection == 3)
                status = STATUS_ABOUT;
            break;

        case STATUS_INSTRUCTIONS1:
            status = STATUS_INSTRUCTIONS2;
            break;
            
        case STATUS_INSTRUCTIONS2:
            status = STATUS_MENU;
            break;
            
        case STATUS_ABOUT:
            status = STATUS_MENU;
            break;
        }
        this.repaint();
    }
    
    public void paint(Graphics g) {
        // Centers the background; if the image is larger than the canvas the offset goes negative,
        // so it is cropped evenly on both sides.
        int backY = (this.getHeight() - gradient.getHeight()) / 2;
        int backX = (this.getWidth() - gradient.getWidth()) / 2;
        g.drawImage(gradient, backX, backY, 0);
        
        g.drawImage(topBanner, (this.getWidth() - topBanner.getWidth()) / 2, 0, 0);
        // Drawn after the top banner so the title sits on top of it, 3 pixels from the top edge.
        g.drawImage(title, (this.getWidth() - title.getWidth()) / 2, 3, 0);
        g.drawImage(bottomBanner, (this.getWidth() - topBanner.getWidth()) / 2, this.getHeight() - bottomBanner.getHeight(), 0);
        
        switch (status) {
        case STATUS_MENU:
            // Centers a block four item heights tall plus 15 pixels; e.g. a canvas height of 320
            // and an item height of 40 give (320 - 175) / 2 = 72. Items are then spaced by
            // `distance`, not by item height.
            firstButtonY = (this.getHeight() - (startCam.getHeight() * 4 + 15)) / 2;
            // Each case draws the color image for the selected item and the "BW" image for the
            // other three, in the same four positions.
            switch (selection) {
            case 1:
                g.drawImage(startCam, (this.getWidth() - startCam.getWidth()) / 2, firstButtonY, 0);
                g.drawImage(instructionsBW, (this.getWidth() - instructionsBW.getWidth()) / 2, firstButtonY + distance, 0);
                g.drawImage(aboutBW, (this.getWidth() - aboutBW.getWidth()) / 2, firstButtonY + distance * 2, 0);
                g.drawImage(quitBW, (this.getWidth() - quitBW.getWidth()) / 2, firstButtonY + distance * 3, 0);
                break;
                
            case 2:
                g.drawImage(startCamBW, (this.getWidth() - startCamBW.getWidth()) / 2, firstButtonY, 0);
                g.drawImage(instructions, (this.getWidth() - instructions.getWidth()) / 2, firstButtonY + distance, 0);
                g.drawImage(aboutBW, (this.getWidth() - aboutBW.getWidth()) / 2, firstButtonY + distance * 2, 0);
                g.drawImage(quitBW, (this.getWidth() - quitBW.getWidth()) / 2, firstButtonY + distance * 3, 0);
                break;
                
            case 3:
                g.drawImage(startCamBW, (this.getWidth() - startCamBW.getWidth()) / 2, firstButtonY, 0);
                g.drawImage(instructionsBW, (this.getWidth() - instructionsBW.getWidth()) / 2, firstButtonY + distance, 0);
                g.drawImage(about, (this.getWidth() - about.getWidth()) / 2, firstButtonY + distance * 2, 0);
                g.drawImage(quitBW, (this.getWidth() - quitBW.getWidth()) / 2, firstButtonY + distance * 3, 0);
                break;
                
            case 4:
                g.drawImage(startCamBW, (this.getWidth() - startCamBW.getWidth()) / 2, firstButtonY, 0);
                g.drawImage(instructionsBW, (this.getWidth() - instructionsBW.getWidth()) / 2, firstButtonY + distance, 0);
                g.drawImage(aboutBW, (this.getWidth() - aboutBW.getWidth()) / 2, firstButtonY + distance * 2, 0);
                g.drawImage(quit, (this.getWidth() - quit.getWidth()) / 2, firstButtonY + distance * 3, 0);
                break;
            }
            break;
            
        case STATUS_INSTRUCTIONS1:
            // Picks the wide image only when the width is strictly greater than the height; a
            // square screen uses the portrait image.
            if (this.getWidth() > this.getHeight())
                g.drawImage(whattodo_wide1, (this.getWidth() - whattodo_wide1.getWidth()) / 2, (this.getHeight() - whattodo_wide1.getHeight()) / 2, 0);
            else
                g.drawImage(whattodo1, (this.getWidth() - whattodo1.getWidth()) / 2, (this.getHeight() - whattodo1.getHeight()) / 2, 0);
            
            break;
            
        case STATUS_INSTRUCTIONS2:
            if (this.getWidth() > this.getHeight())
                g.drawImage(whattodo_wide2, (this.getWidth() - whattodo_wide2.getWidth()) / 2, (this.getHeight() - whattodo_wide2.getHeight()) / 2, 0);
            else
                g.drawImage(whattodo2, (this.getWidth() - whattodo2.getWidth()) / 2, (this.getHeight() - whattodo2.getHeight()) / 2, 0);
            break;
            
        case STATUS_ABOUT:
            // The about screen is centered on both axes over the banners, with no orientation
            // check.
            g.drawImage(about_mumblefish, (this.getWidth() - about_mumblefish.getWidth()) / 2, (this.getHeight() - about_mumblefish.getHeight()) / 2, 0);
            break;
        }
    }
}
