/*
 * The MIDlet switches between the app's screens and receives their callbacks. The first `startApp`
 * call only starts the `VservManager` start flow and sets a static flag, so a later `startApp`
 * runs `startMainApp`: two splash screens, the language menu and `AdManager` setup. The screens
 * then call back: `notifyLangSelected` builds localized commands and the main menu,
 * `notifyMainMenuSelected` opens the camera or ends, `notifyCaptured` shows the photo, and the
 * tattoo command opens a type menu that returns through `notifyTypeSelected`. Each transition
 * drops the reference to the previous screen and calls `System.gc`.
 */
package Tattoo;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

public class TattooMidlet extends MIDlet implements CommandListener {
    
    /**
     * Zero-based index into `languages`, set by `notifyLangSelected` and read by the screens to
     * build image paths.
     */
    public int language;
    /**
     * Index constants matching the order of the `languages` array set in `constructorMainApp`.
     */
    public int LANG_EN, LANG_FR, LANG_IT, LANG_SP, LANG_DE;
    public String[] languages;
    
    private MainMenu mainMenu;
    private LangMenu langMenu;
    private Command exitCommand;
    public Command backCommand;
    public Command backToCamCommand;
    public Command tattooCommand;
    public Command saveCommand;
    private Command captureCommand;
    private Display display;
    private DisplayImageUI displayImageUI;
    private TattooTypeMenu typeMenu;
    private CameraCanvas camera;
    private SplashCanvas splash;
    private AdManager adManager;
    static Hashtable configHashTable;
    /**
     * Static, so it stays set across `startApp` calls in the same VM and the start flow runs only
     * once.
     */
    static boolean isStartInstanceRunning;
    
    public TattooMidlet() {
    }
    
    public void setCurrent(Displayable current) {
        this.display.setCurrent(current);
    }
    
    /**
     * Runs on the calling thread and blocks it through both splashes, each shown by calling `run`
     * directly and then held for 2000 ms with `Thread.sleep`.
     */
    public void startMainApp() {
        display = Display.getDisplay(this);
        
        try {
            splash = new SplashCanvas("mumblefish.png", 0);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        
        display.setCurrent(splash);
        splash.run();
        System.gc();
        
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        
        try {
            // The second splash uses a different image, and a second argument of 0x00FFFFFF
            // instead of 0.
            splash = new SplashCanvas("splash.png", 0x00FFFFFF);
            System.gc();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        
        display.setCurrent(splash);
        splash.run();
        System.gc();
        
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        
        try {
            langMenu = new LangMenu();
            langMenu.setMidelet(this);

            String platform = System.getProperty("microedition.platform");
            // Takes the first branch only when the platform string contains "kia" after its first
            // character; a string starting with it, or lacking it, gets 636 instead of 551.
            if (platform.indexOf("kia") > 0)
                adManager = new AdManager(this, "AD_SERVICE_ID", "AD_APP_ID", 551, langMenu.getWidth(), langMenu.getHeight());
            else
                adManager = new AdManager(this, "AD_SERVICE_ID", "AD_APP_ID", 636, langMenu.getWidth(), langMenu.getHeight());
            
            // The ad download starts before the language menu is shown, so a banner may be ready
            // by the time `backToMain` checks.
            adManager.downloadAd();
            
            display.setCurrent(langMenu);
            // Drops the last splash so the collection call below can reclaim it.
            splash = null;
            System.gc();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public void pauseApp() {
    }
    
    /**
     * Records the ad click, then does the same as `dontClickAd` and opens a fresh main menu.
     */
    public void clickAd() throws IOException {
        adManager.performClick();
        mainMenu = new MainMenu();
        mainMenu.setMidelet(this);
        display.setCurrent(mainMenu);
        camera = null;
        System.gc();
    }
    
    public void dontClickAd() throws IOException {
        mainMenu = new MainMenu();
        mainMenu.setMidelet(this);
        display.setCurrent(mainMenu);
        camera = null;
        System.gc();
    }
    
    public void destroyApp(boolean unconditional) {
        // Builds a new end-of-session configuration that replaces the static table before handing
        // it to `VservManager`.
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId_end", "VSERV_APP_ID");
        configHashTable.put("viewMandatory_end", "true");
         
        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtEnd();
    }
    
    /**
     * Matches commands by reference, so only the instances created by the latest
     * `notifyLangSelected` are recognized.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == captureCommand) {
            try {
                camera.capture();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            
        } else if (c == backCommand) {
            // Releases the camera player before leaving, because `backToMain` clears the only
            // `camera` reference.
            camera.releasePlayer();
            backToMain();
            
        }else if (c == tattooCommand) {
            try {
                displayTypeMenu();
            } catch (Exception ex) {
                displayImageUI.setTicker(new Ticker(ex.toString()));
            }
            // Switches the image screen to save mode after the attempt, whether or not the type
            // menu opened.
            displayImageUI.setMode(displayImageUI.MODE_SAVE);
            
        } else if (c == saveCommand) {
            displayImageUI.saveImage();
            
        } else if (c == backToCamCommand) {
            viewCamera();
            
        } else if (c == exitCommand) {
            destroyApp(true);
        }
    }
    
    /**
     * Shows an ad screen when `adManager` has a banner ready, and otherwise goes straight to a new
     * main menu; both paths drop the camera.
     */
    public void backToMain() {
        
        System.out.println("in backToMain");
        if (adManager.isBannerReady()) {
            try {
                System.out.println("creating AdScreen");
                AdScreen ad = new AdScreen();
                ad.setMidlet(this);
                System.out.println("setting banner");
                ad.setBannerImage(adManager.getBanner());
                System.out.println("displaying ad");
                display.setCurrent(ad);
                camera = null;
                System.gc();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                mainMenu = new MainMenu();
                mainMenu.setMidelet(this);
                display.setCurrent(mainMenu);
                camera = null;
                System.gc();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Reads `camera.capturedImg` before `camera` is set to null; reversing these steps would lose
     * the image.
     */
    public void notifyCaptured() throws IOException {
        displayImageUI = new DisplayImageUI();
        displayImageUI.setMidlet(this);
        displayImageUI.setImage(camera.capturedImg);
        displayImageUI.setCommandListener(this);
        display.setCurrent(displayImageUI);
        camera = null;
        System.gc();
    }
    
    /**
     * Reads `typeMenu.selection` before clearing `typeMenu`, so that order must stay.
     */
    public void notifyTypeSelected() {
        display.setCurrent(displayImageUI);
        displayImageUI.setTattooType(typeMenu.selection);
        typeMenu = null;
        System.gc();
    }
    
    public void notifyLangSelected(int lang) {
        // `lang` is 1-based: 2 gives `language` 1, which selects the French commands here and the
        // "fr" images in `MainMenu`; a value outside 1 to 5 matches no case and leaves the
        // commands as they were.
        language = lang - 1;
     
        switch (language) {
        case 0:
                exitCommand = new Command("Exit", Command.EXIT, 1);
                backCommand = new Command("Back", Command.BACK, 1);
                backToCamCommand = new Command("Back", Command.BACK, 1);
                tattooCommand = new Command("Tattoo", Command.OK, 1);
                saveCommand = new Command("Save", Command.OK, 1);
                captureCommand = new Command("Capture", Command.OK, 1);
                break;
                
            case 1:
                exitCommand = new Command("Sortir", Command.EXIT, 1);
                backCommand = new Command("Retour", Command.BACK, 1);
                backToCamCommand = new Command("Retour", Command.BACK, 1);
                tattooCommand = new Command("Tatouer", Command.OK, 1);
                saveCommand = new Command("Enregistrer", Command.OK, 1);
                captureCommand = new Command("Capture", Command.OK, 1);
                break;
                
            case 2:
                exitCommand = new Command("Esci", Command.EXIT, 1);
                backCommand = new Command("Indietro", Command.BACK, 1);
                backToCamCommand = new Command("Indietro", Command.BACK, 1);
                tattooCommand = new Command("Tatuare", Command.OK, 1);
                saveCommand = new Command("Salva", Command.OK, 1);
                captureCommand = new Command("Cattura", Command.OK, 1);
                break;
                
            case 3:
                exitCommand = new Command("Salir", Command.EXIT, 1);
                backCommand = new Command("Atras", Command.BACK, 1);
                backToCamCommand = new Command("Atras", Command.BACK, 1);
                tattooCommand = new Command("Tatuar", Command.OK, 1);
                saveCommand = new Command("Guardar", Command.OK, 1);
                captureCommand = new Command("Capturar", Command.OK, 1);
                break;
                
            case 4:
                exitCommand = new Command("Beeden", Command.EXIT, 1);
                backCommand = new Command("Zur\u00fcck", Command.BACK, 1);
                backToCamCommand = new Command("Zur\u00fcck", Command.BACK, 1);
                tattooCommand = new Command("T\u00e4towieren", Command.OK, 1);
                saveCommand = new Command("Speichern", Command.OK, 1);
                captureCommand = new Command("Erfassen", Command.OK, 1);
                break;
        }
        
        // The main menu is created after `language` is set, so `setMidelet` loads the images for
        // the chosen language.
        try {
            mainMenu = new MainMenu();
            mainMenu.setMidelet(this);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        display.setCurrent(mainMenu);
        langMenu = null;
        System.gc();
    }
    
    /**
     * Only 4 (end) and 1 (camera) are handled; 2 and 3 are dealt with inside `MainMenu` and are
     * never sent here.
     */
    public void notifyMainMenuSelected(int sel) {
        if (sel == 4) {
            destroyApp(true);
            configHashTable = new Hashtable();
            configHashTable.put("showAt", "both");
            configHashTable.put("appId_end", "VSERV_APP_ID");
            configHashTable.put("viewMandatory_end", "true");
            VservManager vservManager_end = new VservManager(this, configHashTable);
            vservManager_end.showAtEnd();
        }
        if (sel == 1)
            viewCamera();
    }
    
    public void displayTypeMenu() throws IOException {
        typeMenu = new TattooTypeMenu();
        typeMenu.setMidelet(this);
        display.setCurrent(typeMenu);
    }
    
    /**
     * Attaches Back and Capture, both created in `notifyLangSelected`, before the camera is shown;
     * the main menu is then dropped.
     */
    public void viewCamera() {
        try {
            camera = new CameraCanvas(this);
            camera.addCommand(backCommand);
            camera.addCommand(captureCommand);
            camera.setCommandListener(this);
            display.setCurrent(camera);
            mainMenu = null;
            System.gc();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sets English (index 0) as the default and lists the language codes in the same order as the
     * `LANG_*` constants.
     */
    public void constructorMainApp() {
        language = 0;
        LANG_EN = 0;
        LANG_FR = 1;
        LANG_IT = 2;
        LANG_SP = 3;
        LANG_DE = 4;
        languages = new String[] {"en",
                                  "fr",
                                  "it",
                                  "sp",
                                  "de"
        };
        display = null;
    }
    
    protected void startApp() {
        // Every call after the first one skips the start flow and runs the main app.
        if (isStartInstanceRunning) {
            startMainApp();
            return;
        }
        isStartInstanceRunning = true;
        
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId_start", "VSERV_APP_ID");
        configHashTable.put("viewMandatory_start", "true");
        
        VservManager vservManager_start = new VservManager(this, configHashTable);
        vservManager_start.showAtStart();
    }
    
}
