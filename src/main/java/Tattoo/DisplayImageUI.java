package Tattoo;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.GameCanvas;

public class DisplayImageUI
        extends GameCanvas {

    Font smallFont;
    TattooMidlet midlet;
    boolean drawMessage = false;

    //final variable for tattoo number in each group
    private final int NUM_OF_TRIBAL = 18;
    private final int NUM_OF_CELTIC = 10;
    private final int NUM_OF_CREATURES = 21;

    private final int TYPE_TRIBAL = 1;
    private final int TYPE_CELTIC = 2;
    private final int TYPE_CREATURES = 3;

    public final int MODE_TATTOO = 1;
    public final int MODE_SAVE = 2;

    private int Margin = 40;
    private int mode = MODE_TATTOO; //default mode is tatoo mode
    Manipulator manipulator = new Manipulator();
    private ImageResizer resizer = new ImageResizer();

    //Screen images
    private Image tattoo; //display appropriate tattoo
    private Image rotatedTattoo; //rotated tattoo
    private Image resizedTattoo; //resized tattoo
    private Image combined; //the combined image to be saved
    private Image biggerImage;
    private Image title; //title of the name of the app
    private Image saveCmd; //command bar for save
    private Image backCmd; //command bar for back
    private Image tattooCmd; //command bar for tattoo
    private Image savedMsg; //the message for saved
    private Image topBanner; //banner
    private Image gradient; //gradient background
    private Image rightCmd; //command bar icon
    private Image leftCmd; //command bar icon
    private Image gougeBanner; //the banner for rotate and resize the tattoo
    private Image switchBtn; //the button to switch to different tattoos within a group
    private int switchX;
    private int switchY;
    private int switchWidth;
    private int switchHeight;
    private Image gougeSizeSlider; //the slider for size of the tattoo
    private int gougeSizeMiddleX; //the location of the middle of the size slider
    private Image gougeAngleSlider; //the slider for angle of the tattoo
    private int gougeAngleMiddleX; //the location of the middle of the angle slider
    private int imageY; //location of the top-left corner of the image
    private int imageX; //location of the top-left corner of the image
    private int commandHeight;
    private int commandWidth;

    int tattooX;
    int tattooY;
    int tattooSize = 100;
    int tattooAngle;
    boolean displayTattoo;
    boolean dragTattoo;
    boolean dragSize;
    boolean dragAngle;
    int tattooNum = 1;
    int numOfTattoos;
    private int tattooType = TYPE_TRIBAL;
    private Image cameraImage; //The image received from the camera
    private Image displayedImage; //The image displayed

    int currY;
    int originalX; //pointer position where the tattoo drag started
    int originalY;
    int currChange = 1;
    String message = ""; //msg to be displayed
    boolean currYinitialized;

    public DisplayImageUI()
            throws IOException {
        super(false);
        setFullScreenMode(true);

        //set tattoo right in the middle of the screen
        tattooX = (getWidth() - 100) / 2;
        tattooY = (getHeight() - 100) / 2;

        try {
            gradient = Image.createImage("/images/blueBackground.jpg");
            topBanner = Image.createImage("/images/steelTitle.png");
            rightCmd = Image.createImage("/images/rightCommand.png");
            leftCmd = Image.createImage("/images/leftCommand.png");
            // The command hit areas in pointerReleased use the right icon's size for both corners.
            commandHeight = rightCmd.getHeight();
            commandWidth = rightCmd.getWidth();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
    }

    public void setMidlet(TattooMidlet m)
            throws IOException {
        midlet = m;

        //The variables depend on which language is selected
        //Load images one-by-one
        title = Image.createImage("/images/" + midlet.languages[midlet.language]
                + "/title.png");
        savedMsg = Image.createImage("/images/" + midlet.languages[midlet.language]
                + "/saved.png");
        backCmd = Image.createImage("/images/" + midlet.languages[midlet.language]
                + "/backcmd.png");
        saveCmd = Image.createImage("/images/" + midlet.languages[midlet.language]
                + "/savecmd.png");
        tattooCmd = Image.createImage("/images/"
                + midlet.languages[midlet.language]
                + "/tattoocmd.png");
        gougeBanner = Image.createImage("/images/banner.png");
        switchBtn = Image.createImage("/images/switch.png");
        gougeSizeSlider = Image.createImage("/images/"
                + midlet.languages[midlet.language] + "/size.png");
        gougeSizeMiddleX = getWidth() / 2;
        gougeAngleSlider = Image.createImage("/images/"
                + midlet.languages[midlet.language] + "/angle.png");
        gougeAngleMiddleX = getWidth() / 2;
        //set the right position of the switch button
        switchX = (getWidth() - switchBtn.getWidth()) / 2;
        switchY = getHeight() - switchBtn.getHeight();
        switchWidth = switchBtn.getWidth();
        switchHeight = switchBtn.getHeight();
    }

    protected void keyPressed(int keyCode) {
        drawMessage = false;
        if (((getGameAction(keyCode) == FIRE_PRESSED) || (getGameAction(keyCode)
                == FIRE) || (keyCode == FIRE) || (keyCode
                == FIRE_PRESSED))
                && displayTattoo) {
            //when user press the imaging action key, the displayed tattoo change
            drawMessage = false;
            // The tattoo number cycles from 1 to numOfTattoos. numOfTattoos is set only by
            // addTattoo, so before the first call it is 0 and every press wraps back to 1.
            tattooNum++;
            //if all tattoos from the same group are used, start over
            if (tattooNum > numOfTattoos) {
                tattooNum = 1;
            }

            try {
                switch (tattooType) {
                    case TYPE_TRIBAL: //tribal tattoos
                        tattoo = Image.createImage(
                                "/images/tribal/trib" + tattooNum + ".png");
                        break;
                    case TYPE_CELTIC: //celtic tattoos
                        tattoo = Image.createImage(
                                "/images/celtic/celtic" + tattooNum + ".png");
                        break;
                    case TYPE_CREATURES: //creature tattoos
                        tattoo = Image.createImage(
                                "/images/creatures/creatures" + tattooNum + ".png");
                        break;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            repaint();
        }

        // Raw key codes stand for the soft keys: -6, -21 and 21 are the left command, and -7, -22
        // and 22 are the right one. These soft-key values vary by device, hence the several codes
        // per command.
        switch (keyCode) {
            case -6:
            case -21: //command 1 both in tattoo mode and save mode
            case 21:
                if (mode == MODE_TATTOO) {
                    midlet.commandAction(midlet.tattooCommand, this);
                } else if (mode == MODE_SAVE) {
                    midlet.commandAction(midlet.saveCommand, this);
                }
                break;
            case -7: //command 2 is always back
            case -22:
            case 22:
                midlet.backToMain();
                break;
            case KEY_NUM1: //rotate
                // Keys 1 and 3 rotate by 4 degrees and keys 7 and 9 resize by 3. Nothing clamps
                // the results, so the size can go to zero or below.
                tattooAngle -= 4;
                repaint();
                break;
            case KEY_NUM3:
                tattooAngle += 4;
                repaint();
                break;
            case KEY_NUM7: //-
                tattooSize -= 3;
                repaint();
                break;
            case KEY_NUM9: //+
                tattooSize += 3;
                repaint();
                break;
            default: //paint moves the tattoo while an arrow key is down
                repaint();
                break;
        }
    }

    public void setMode(int m) {
        mode = m;
    }

    /**
     * Mirrors the keyPressed rotate and resize steps so that holding a key keeps adjusting the
     * tattoo.
     */
    protected void keyRepeated(int keyCode) {
        switch (keyCode) {
            case KEY_NUM1: //rotate left when key repeated
                tattooAngle -= 4;
                repaint();
                break;
            case KEY_NUM3: //rotate right
                tattooAngle += 4;
                repaint();
                break;
            case KEY_NUM7: //shrink by repeating '-'
                tattooSize -= 3;
                repaint();
                break;
            case KEY_NUM9: //enlarge by repeating '+'
                tattooSize += 3;
                repaint();
                break;
        }
    }

    //method to detect where the user first clicked the screen
    //check if the event is drag the tattoo, rotate it, or resize it
    public void pointerPressed(int x, int y) {
        drawMessage = false;
        //move the tattoo by dragging it
        if ((x > tattooX) & (x < tattooX + tattooSize) & (y > tattooY) & (y
                < tattooY + tattooSize)) {
            dragTattoo = true;
            originalX = x;
            originalY = y;
        }

        //resize the tattoo by dragging the slider
        if ((x > imageX) & (x < (imageX + displayedImage.getWidth())) & (y
                > (imageY - gougeBanner.getHeight())) & (y < imageY)) {
            dragSize = true;
        }

        //rotate the tattoo by dragging the slider
        if ((x > imageX) & (x < (imageX + displayedImage.getWidth())) & (y
                > (imageY + displayedImage.getHeight())) & (y < (imageY + (
                displayedImage.getHeight()))
                + gougeBanner.getHeight())) {
            dragAngle = true;
        }
    }

    /**
     * when pointer released, check which button was pressed.
     */
    public void pointerReleased(int x, int y) {
        drawMessage = false;
        //do other options only if all drags are complete, to prevent slipping out of slider when dragging
        if ((!dragTattoo) & !dragAngle & !dragSize) {
            //check for changing tattoo button
            if ((x > switchX) & (x < (switchX + switchWidth)) & (y > switchY)
                    & (y < (switchY + switchHeight))) {
                drawMessage = false;

                //when user taps the switch button, the displayed tattoo changes
                tattooNum++;
                //if all tattoos from the same group are used, start over
                if (tattooNum > numOfTattoos) {
                    tattooNum = 1;
                }

                try {
                    switch (tattooType) {
                        case TYPE_TRIBAL: //tribal tattoos
                            tattoo = Image.createImage(
                                    "/images/tribal/trib" + tattooNum + ".png");
                            break;
                        case TYPE_CELTIC: //celtic tattoos
                            tattoo = Image.createImage(
                                    "/images/celtic/celtic" + tattooNum + ".png");
                            break;
                        case TYPE_CREATURES: //creature tattoos
                            tattoo = Image.createImage(
                                    "/images/creatures/creatures" + tattooNum + ".png");
                            break;
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                repaint();
            }

            //Handle commands (clicking their icons)
            //Look for click at the command bar
            if (y > getHeight() - commandHeight) {
                //When clicked at left corner, view work or save work command is called.
                if (x < commandWidth) {
                    if (mode == MODE_TATTOO) {
                        midlet.commandAction(midlet.tattooCommand, this);
                    } else if (mode == MODE_SAVE) {
                        midlet.commandAction(midlet.saveCommand, this);
                    }
                }

                //When clicked at right corner, back command is called. Always back command.
                if (x > getWidth() - commandWidth) {
                    midlet.backToMain();
                }
            }
        }
        // Every release ends all drags, including ones started outside any control.
        dragTattoo = false;
        dragSize = false;
        dragAngle = false;
    }

    /**
     * when pointer dragged, if it's at the tattoo, drag the tattoo, if it's at the size slider, resize the tattoo,
     * if it's at the angle slider, rotate the tattoo
     */
    public void pointerDragged(int x, int y) {
        drawMessage = false;
        // Margin must match the centred image before the slider limits are computed; setImage used
        // the default 40 to size the image, so the real margin can differ from it.
        Margin = (getWidth() - displayedImage.getWidth()) / 2;

        if (dragTattoo) {
            //the reference point for tattoo is the top-left corner, so offset the pointer position by the tattoo size
            tattooX = x - (tattooSize / 2);
            // The tattoo's top-left corner is placed half its size left of the pointer and a
            // further 30 pixels above it, so the finger does not hide the tattoo while dragging.
            tattooY = y - (tattooSize + 30);
            repaint();
        }

        // The knob centre is kept within half a slider width of each image edge, so
        // relativeLocation stays between 0 and hundredPercent.
        if (dragSize && ((x >= (Margin + gougeSizeSlider.getWidth() / 2)) & (x
                <= (getWidth() - (Margin + gougeSizeSlider.getWidth() / 2)))
                )) {
            gougeSizeMiddleX = x;

            //size ranges from 0 to 200 over the length of the slider track
            int relativeLocation = gougeSizeMiddleX
                    - (Margin + gougeSizeSlider.getWidth() / 2);
            int hundredPercent = displayedImage.getWidth() - gougeSizeSlider
                    .getWidth();
            // Maps the slider position onto sizes 0 to 200. For example, a track of 160 pixels
            // with the knob 80 pixels in gives 200*80/160 = 100. The size reaches 0 at the left
            // end, and hundredPercent is zero if the slider is as wide as the image.
            tattooSize = (200 * relativeLocation) / hundredPercent;

            //show tattoo change
            repaint();
        }

        if (dragAngle && ((x >= (Margin + gougeAngleSlider.getWidth() / 2)) & (
                x <= (getWidth() - (Margin + gougeAngleSlider.getWidth() / 2))
                ))) {
            gougeAngleMiddleX = x;

            //angle of tattoo should be -180 to + 180
            //the slider maps to 0 to 360, therefore subtract 180 to get the angle
            int relativeLocation = gougeAngleMiddleX
                    - (Margin + gougeAngleSlider.getWidth() / 2);
            int hundredPercent = displayedImage.getWidth() - gougeAngleSlider
                    .getWidth();
            // Maps the track onto 0 to 360 and shifts it to -180 to +180. A knob at the track
            // midpoint gives 0 degrees.
            tattooAngle = ((360 * relativeLocation) / hundredPercent) - 180;
            //User can ALMOST reach 180 and -180

            //show tattoo change
            repaint();
        }
    }

    //paint the screen
    public void paint(Graphics g) {
        g.setFont(smallFont);

        //use the game canvas methods to handle keypresses
        int keys = getKeyStates();

        if ((keys & GameCanvas.UP_PRESSED) != 0) {
            drawMessage = false;
            tattooY -= 2;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
            drawMessage = false;
            tattooY += 2;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
            drawMessage = false;
            tattooX -= 2;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
            drawMessage = false;
            tattooX += 2;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        //draw background
        int backY = (getHeight() - gradient.getHeight()) / 2;
        int backX = (getWidth() - gradient.getWidth()) / 2;
        g.drawImage(gradient, backX, backY, Graphics.TOP | Graphics.LEFT);

        //top banner
        g.drawImage(topBanner, (getWidth() - topBanner.getWidth()) / 2, 0,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(title, (getWidth() - title.getWidth()) / 2, 3,
                Graphics.TOP | Graphics.LEFT);

        //icons for buttons. Draw bottom banner
        g.drawImage(leftCmd, 0, getHeight() - leftCmd.getHeight(),
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(rightCmd, getWidth() - rightCmd.getWidth(),
                getHeight() - rightCmd.getHeight(),
                Graphics.TOP | Graphics.LEFT);

        imageX = (getWidth() - displayedImage.getWidth()) / 2;
        imageY = (getHeight() - displayedImage.getHeight()) / 2;

        g.drawImage(displayedImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);

        //Draw moveable tattoo.
        if (displayTattoo) {
            // Resizing and rotation start from the unmodified tattoo on every paint, so repeated
            // angle and size changes do not lose quality by accumulating.
            resizedTattoo = resizer.ResizeImage(tattoo, tattooSize);
            rotatedTattoo = manipulator.rotateImage(resizedTattoo, tattooAngle);
            g.drawImage(rotatedTattoo, tattooX, tattooY, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0xffff00); //yellow
        g.drawString(message, 50, 100, Graphics.TOP | Graphics.LEFT);

        //right command always 'back'
        g.drawImage(backCmd, getWidth() - backCmd.getWidth(),
                getHeight() - 32, Graphics.TOP | Graphics.LEFT);

        //display tattoo button if in tattoo mode
        if (mode == MODE_TATTOO) {
            g.drawImage(tattooCmd, 0, getHeight() - 32,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (mode == MODE_SAVE) {
            //the margin is calculated between the canvas and the imagedisplayed
            //this should be used for middle point calculation of the slider controls
            Margin = (getWidth() - displayedImage.getWidth()) / 2;

            //display the save button when in save mode (or 'work on tattoo' mode)
            g.drawImage(saveCmd, 0, getHeight() - 32,
                    Graphics.TOP | Graphics.LEFT);

            //draw the controls for resizing the tattoos on the upper and lower bulges
            gougeBanner = resizer.ResizeImage(gougeBanner,
                    getWidth() - Margin
                    * 2);

            //top controls (for resizing)
            g.drawImage(gougeBanner, imageX, imageY - gougeBanner.getHeight(),
                    Graphics.TOP | Graphics.LEFT);

            //Size slider
            g.drawImage(gougeSizeSlider,
                    gougeSizeMiddleX - (gougeSizeSlider.getWidth() / 2),
                    imageY - gougeSizeSlider.getHeight(), Graphics.TOP | Graphics.LEFT);

            //bottom controls (for rotating)
            g.drawImage(gougeBanner, imageX, imageY + displayedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);

            //Angle slider
            g.drawImage(gougeAngleSlider,
                    gougeAngleMiddleX - (gougeAngleSlider.getWidth() / 2),
                    imageY + displayedImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);

            //Switch button
            g.drawImage(switchBtn, switchX, switchY, Graphics.TOP | Graphics.LEFT);
        }
        if (drawMessage) {
            g.drawImage(savedMsg,
                    (getWidth() - savedMsg.getWidth()) / 2,
                    (getHeight() - savedMsg.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    //get the camera image
    public void setImage(byte[] image) {
        // Throws if the bytes are not a decodable image. displayedImage stays unset in that case,
        // and paint would then fail.
        cameraImage = Image.createImage(image, 0, image.length);

        //scale the image so it'll fit the screen
        displayedImage = resizer.ResizeImage(cameraImage, getWidth() - Margin * 2);
        //Get a bigger image for saving, so the final results are achieved in high resolution
        biggerImage = resizer.ResizeImage(cameraImage,
                displayedImage.getWidth() * 2);
        // Only the two scaled copies are kept. Dropping the camera image and requesting collection
        // frees memory before the large save buffer is created.
        cameraImage = null; //save memory

        System.gc();
    }

    //get the tattoo type
    public void setTattooType(int type) {
        tattooType = type;
        // Each group starts at its first tattoo, so a number beyond a smaller group's count is
        // never requested.
        tattooNum = 1;
        addTattoo();
    }

    //add tattoo onto the picture
    public void addTattoo() {
        try {
            switch (tattooType) {
                case TYPE_TRIBAL: //tribal tattoos
                    tattoo = Image.createImage(
                            "/images/tribal/trib" + tattooNum + ".png");
                    numOfTattoos = NUM_OF_TRIBAL;
                    break;
                case TYPE_CELTIC: //celtic tattoos
                    tattoo = Image.createImage(
                            "/images/celtic/celtic" + tattooNum + ".png");
                    numOfTattoos = NUM_OF_CELTIC;
                    break;
                case TYPE_CREATURES: //creature tattoos
                    tattoo = Image.createImage(
                            "/images/creatures/creatures" + tattooNum + ".png");
                    numOfTattoos = NUM_OF_CREATURES;
                    break;
            }
            // Set only if the load succeeded. On an IOException, displayTattoo keeps its earlier
            // value.
            displayTattoo = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Repaints only once an image exists, because paint dereferences displayedImage without a
        // check.
        if (displayedImage != null) { //repaint only once an image has been set
            repaint();
        }
    }

    //save the image with tattoo
    public void saveImage() {
        ImageSaver saver = new ImageSaver();

        //compute the Imaging margin again (no harm doing it twice)
        Margin = (getWidth() - displayedImage.getWidth()) / 2;

        try {
            combined = Image.createImage(displayedImage.getWidth() * 2,
                    displayedImage.getHeight() * 2);
            // The tattoo is scaled to twice its on-screen size because the combined image and
            // biggerImage are both twice the displayed width, so the proportions match the
            // preview.
            tattoo = resizer.ResizeImage(tattoo, tattooSize * 2);
            tattoo = manipulator.rotateImage(tattoo, tattooAngle);

            Graphics g = combined.getGraphics();
            g.drawImage(biggerImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Maps the tattoo from screen coordinates into the doubled save image: subtract the
            // on-screen image origin (Margin horizontally, the centred top vertically), then
            // double. For example, with tattooX 70 and Margin 20, the tattoo lands at x 100 in the
            // combined image.
            g.drawImage(tattoo, (tattooX - Margin) * 2,
                    (tattooY - ((getHeight() - displayedImage.getHeight()) / 2))
                    * 2,
                    Graphics.TOP | Graphics.LEFT);

            //reloading the original images because they're altered when resizing
            switch (tattooType) {
                case TYPE_TRIBAL: //tribal tattoos
                    tattoo = Image.createImage(
                            "/images/tribal/trib" + tattooNum + ".png");
                    break;
                case TYPE_CELTIC: //celtic tattoos
                    tattoo = Image.createImage(
                            "/images/celtic/celtic" + tattooNum + ".png");
                    break;
                case TYPE_CREATURES: //creature tattoos
                    tattoo = Image.createImage(
                            "/images/creatures/creatures" + tattooNum + ".png");
                    break;
            }
            message = saver.saveImage(combined);
            drawMessage = true;
            repaint();
        } catch (Exception ex) {
            // Any failure while building or saving the image is shown in a ticker, and drawMessage
            // stays false.
            setTicker(new Ticker(ex.toString()));
        }
    }
}
