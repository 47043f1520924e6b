/*
 * Full-screen canvas that shows a fetched banner framed by fixed artwork and lets the user accept
 * or skip it with soft keys or by touching the bottom corners. Artwork loads in the constructor,
 * setMidlet loads the language-specific title, and setBannerImage supplies the banner. paint draws
 * nothing until a banner is set and then needs the title, so setMidlet must come first. Both input
 * paths forward to midlet.clickAd or dontClickAd, so midlet must be set before any key or touch
 * arrives.
 */
package Tattoo;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class AdScreen extends GameCanvas
{
    TattooMidlet midlet;
    private Image title;
    private Image okCmd;
    private Image notNowCmd;
    private Image topBanner, rightCmd, leftCmd, gradient;
    private Image adtext1, adtext2;
    private Image bannerImage = null;
    private int commandHeight, commandWidth;

    /**
     * A missing resource is only printed, which leaves the image fields null; paint and
     * pointerReleased then depend on them.
     */
    public AdScreen() throws IOException
    {
        super(false);
        setFullScreenMode(true);
        try
        {
            gradient = Image.createImage("/images/blueBackground.jpg");
            topBanner = Image.createImage("/images/steelTitle.png");
            rightCmd = Image.createImage("/images/rightCommand.png");
            leftCmd = Image.createImage("/images/leftCommand.png");
            adtext1 = Image.createImage("/images/adtext1.png");
            adtext2 = Image.createImage("/images/adtext2.png");
            okCmd = Image.createImage("/images/ok.png");
            notNowCmd = Image.createImage("/images/notnow.png");
            commandHeight = rightCmd.getHeight();
            commandWidth = rightCmd.getWidth();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public void setMidlet(TattooMidlet m) throws IOException
    {
        midlet = m;
        title = Image.createImage("/images/" + midlet.languages[midlet.language] + "/title.png");
    }

    protected void keyPressed(int keyCode)
    {
        if ((keyCode == -22) || (keyCode == -7) || (keyCode == 22))
        {
            //right soft key: skip the ad
            try
            {
                System.out.println("clicking");
                midlet.dontClickAd();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        else if ((keyCode == -21) || (keyCode == -6) || (keyCode == 21))
        {
            //left soft key: open the ad
            try
            {
                System.out.println("clicking");
                midlet.clickAd();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void paint(Graphics g)
    {
        if (bannerImage != null)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Artwork is centred horizontally, but the text and banner sit at fixed y offsets of
            // 100, 180 and 260 whatever the screen height; a 200-wide banner on a 240-wide screen
            // lands at x 20.
            int backY = (getHeight() - gradient.getHeight()) / 2;
            int backX = (getWidth() - gradient.getWidth()) / 2;
            g.drawImage(gradient, backX, backY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(topBanner, (getWidth() - topBanner.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(title, (getWidth() - title.getWidth()) / 2, 3, Graphics.TOP | Graphics.LEFT);
            g.drawImage(adtext1, (getWidth() - adtext1.getWidth()) / 2, 100, Graphics.TOP | Graphics.LEFT);
            g.drawImage(bannerImage, (getWidth() - bannerImage.getWidth()) / 2, 180, Graphics.TOP | Graphics.LEFT);
            g.drawImage(adtext2, (getWidth() - adtext2.getWidth()) / 2, 260, Graphics.TOP | Graphics.LEFT);

            g.drawImage(leftCmd, 0, getHeight() - leftCmd.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightCmd, getWidth() - rightCmd.getWidth(), getHeight() - rightCmd.getHeight(), Graphics.TOP | Graphics.LEFT);
            // The label images are drawn after the command backgrounds so they sit on top of them.
            g.drawImage(okCmd, 1, getHeight() - okCmd.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(notNowCmd, getWidth() - notNowCmd.getWidth(), getHeight() - notNowCmd.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Hit zones are sized from the right command image. With a 240x320 screen and an 80x30 image,
     * a release at (10, 300) has y above 290 and x below 80, so it triggers clickAd. On a screen
     * narrower than two command widths, one release can trigger both calls.
     */
    public void pointerReleased(int x, int y)
    {

        if (y > getHeight() - commandHeight)
        {
            if (x < commandWidth)
            {
                try
                {
                    midlet.clickAd();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            if (x > getWidth() - commandWidth)
            {
                try
                {
                    midlet.dontClickAd();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Passing a banner here is what makes paint start drawing the screen.
     */
    public void setBannerImage(Image banner)
    {
        bannerImage = Image.createImage(banner);
    }
}
