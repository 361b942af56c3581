/*
 * Runs every menu-side screen of the game as one scene driven by the int field state. render draws
 * the shared background and then the screen for the current state. onKey sends each key to that
 * state's handler, which may change state or return the index of the next scene. The main and
 * pause menus share the menuItemIndices and selectedIndices tables, both indexed by state, so only
 * states 0 and 1 may reach the menu code. load must run before render, because every draw method
 * uses the fonts, images and labels it creates; unload drops them and closes the shared music
 * player. Score submission goes from the score entry screen to a yes/no prompt and, when sending
 * online, to a country picker that hands over to the score form.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MainScreen implements Scene {
    /**
     * Label texts indexed by the numbers in menuItemIndices and by the cases of handleMenuAction;
     * toggleSound rewrites index 2, so this order must stay in step with both.
     */
    private static final String[] menuLabels = { "Start Game", "Instructions",
            "Sound OFF", "Top Score", "Global Scorecard",  "About Brightpine",  "Continue",  "Main Menu",  "Exit" };

    // State constants
    public static final int STATE_MAIN_MENU = 0;
    /**
     * STATE_MAIN_MENU and STATE_PAUSE_MENU double as row indices into menuItemIndices and
     * selectedIndices, so they must stay 0 and 1.
     */
    public static final int STATE_PAUSE_MENU = 1;
    public static final int STATE_SCORE_ENTRY = 2;
    public static final int STATE_INTRO = 3;
    /**
     * The other state values only need to differ from each other and from 0 and 1; they are
     * compared in render and onKey but never used as array indices.
     */
    public static final int STATE_ONLINE_SCORES = 20;
    public static final int STATE_SUBMIT_PROMPT = 21;
    public static final int STATE_COUNTRY_PICKER = 22;

    public static final int STATE_INSTRUCTIONS = 102;
    public static final int STATE_TOP_SCORE = 104;
    public static final int STATE_GLOBAL_SCORECARD = 105;
    public static final int STATE_ABOUT = 106;
    
    // State variables
    private int state;
    /**
     * Row 0 is the main menu and row 1 the pause menu, each as menuLabels indices. Main runs from
     * Start Game through About plus Exit; pause is Continue, Sound, Main Menu and Exit.
     */
    private int[][] menuItemIndices = {
            { 0, 1, 2, 3, 4, 5, 8 },
            { 6, 2, 7, 8 }
        };
    private Image backgroundImage;
    private TextLabel[] menuItems;
    /**
     * Selected position for each menu row, indexed by state; it is sized 4 and recreated by load,
     * so each load returns both menus to their first item.
     */
    private int[] selectedIndices;
    private boolean ready;
    private JBS_N240_320 midlet;
    /**
     * First visible row of a scrolled list; handleOnlineScoresKey keeps it in 0..5 and
     * handleInstructionsKey in 0..1, and leaving either screen with FIRE resets it to 0.
     */
    private int scrollPos;
    private Image yourScoreImage;
    private Image submitImage;


    /**
     * The same form object that GameCanvas.scoreForm held when this screen was built;
     * handleCountryKey shows the form through this field.
     */
    private ScoreSubmitForm scoreForm;
    private BitmapFont textFont;
    private BitmapFont scoreFont;
    // Wrapped text shown on the intro and instructions screens
    private WrappedText messageBox;

    /**
     * Three colour pairs passed to BitmapFont.load for textFont: red, black and white.
     */
    private static final int[][] fontColors = { new int[] {0xff0000, 0xff0000},
                                                new int[] {0x000000, 0x000000},
                                                new int[] {0xffffff, 0xffffff}};

    /**
     * Records returned by the global score fetch; when this is null or empty, drawOnlineScores
     * shows statusMessages instead.
     */
    private String[] onlineScores;
    private String[] statusMessages;

    /**
     * Letter row in countries and alphabet, 0..25, wrapped by LEFT and RIGHT in handleCountryKey.
     */
    private int countryIndex = 0;
    /**
     * Entry within countries[countryIndex]; it is reset to 0 whenever the letter changes, so it
     * never points past the end of a shorter row.
     */
    private int countryItemIndex = 0;
    private static final String[] alphabet = {  "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k",
                                                "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
                                                "w", "x", "y", "z"};
    /**
     * One row per letter from a to z, 26 in all, matching alphabet and the 0..25 range of
     * countryIndex. Every row ends with "other", so no row is empty and countryItemIndex 0 is
     * always valid.
     */
    private static final String [][] countries ={ { "Algeria", "Argentina", "Armenia", "Australia", "Austria",
                                    "Azerbaijan", "other"},
                                  { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia",
                                    "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
                                  { "Cambodia", "Canada", "Chile", "China", "Colombia",
                                    "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},         // C
                                  { "Denmark", "other"},                                             // D
                                  { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},            // E
                                  { "Finland", "France", "other"},                                   // F
                                  { "Germany", "Ghana", "Greece", "other"},                         // G
                                  { "Hong Kong", "Hungary", "other"},                               // H
                                  { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, // I
                                  { "Jamaica", "Japan", "Jordan", "other"},                         // J
                                  { "Kazakhstan", "Kenya", "Kuwait", "other"},                     // K
                                  { "Latvia", "Lebanon", "Libya", "Lithuania", "other"},           // L
                                  { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, // M
                                  { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, // N
                                  { "Oman", "other"},                                              // O
                                  { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, // P
                                  { "Qatar", "other"},                                            // Q
                                  { "Romania", "Russia", "other"},                               // R
                                  { "Saudi Arabia", "Serbia", "Singapore", "Slovakia",
                                    "Slovenia", "South Africa", "Spain", "Sri Lanka",
                                    "Sweden", "Switzerland", "Syria", "other"},                   // S
                                  { "Taiwan", "Tanzania", "Thailand", "Turkey", "other"},        // T
                                  { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom",
                                    "United States", "Uruguay", "other"},                        // U
                                  { "Venezuela", "Vietnam","other"},                             // V
                                  { "other"},                                                     // W
                                  { "other"},                                                     // X
                                  { "Yemen", "other"},                                            // Y
                                  { "Zambia", "Zimbabwe","other"}                                 // Z
                                };
    /**
     * Main menu constructor
     */

    public MainScreen(JBS_N240_320 midlet) {
        this.midlet = midlet;
        // Copied once, so GameCanvas.scoreForm must already exist when this screen is constructed.
        this.scoreForm = GameCanvas.scoreForm;
    }
    
    /**
     * Load all the assets
     */
    public final void load() {
        // Music starts only when sound is on. A missing or closed player is recreated, and only a
        // player in the PREFETCHED state is started, with a loop count of -1 so it repeats until
        // stopped.
        if(GameScreen.soundEnabled)
        {
            if(GameCanvas.music == null || GameCanvas.music.getState() == Player.CLOSED)
            {
                GameCanvas.music = GameUtil.loadPlayer("/sound/intro.mid");
            }
            if(GameCanvas.music.getState() == Player.PREFETCHED) {
                GameCanvas.music.setLoopCount(-1);
                try { GameCanvas.music.start(); }
                catch(MediaException err) { err.printStackTrace(); }
            }
        }

        selectedIndices = new int[4];

        // One TextLabel per label text, so the values in menuItemIndices index this array
        // directly.
        menuItems = new TextLabel[menuLabels.length];
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = new TextLabel(menuLabels[i]);
        }
        
        // An IOException here is only printed; the rest of the block is skipped, and the fields it
        // would have set keep their previous values.
        try {
            yourScoreImage = Image.createImage("/graphics/scorecard/yourscore.png");
            submitImage = Image.createImage("/graphics/scorecard/submit.png");
            Image.createImage("/text/arrow.png");
            backgroundImage = Image.createImage("/graphics/menubg.png");

            textFont = BitmapFont.load("/text/text_N240_320.fnt", fontColors);
            scoreFont = BitmapFont.load("/graphics/scorecard/s_num.fnt",null);
        } catch (IOException err) { err.printStackTrace(); }
        
        // Set even when the try block above failed, so isReady reports only that load has run.
        ready = true;
    }
    
    /**
     * Release all the assets
     */
    public final void unload() {
        // Once these are cleared, render and the key handlers need load to run again before they
        // are used.
        selectedIndices = null;
        textFont = null;
        scoreFont = null;
        backgroundImage = null;
        menuItems = null;
        // The player is stopped if it is playing, then closed and cleared, so the next load or
        // toggleSound builds a fresh one.
        if(GameCanvas.music != null) try{
        if(GameCanvas.music.getState() == Player.STARTED)
            GameCanvas.music.stop();
            GameCanvas.music.close();
            GameCanvas.music = null;
          }catch(MediaException err) { err.printStackTrace(); }
        ready = false;
    }
    

    /**
     * Render the screen of the current state
     */
    public final Image render() {
        // A new 240x300 image is built on each call and returned; a state with no case gets only
        // the background.
        Image frame = Image.createImage(240, 300);
        Graphics g = frame.getGraphics();
        
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        switch (state) {
        case STATE_MAIN_MENU:
        case STATE_PAUSE_MENU:
            drawMainMenu(g);
            break;
        case STATE_SCORE_ENTRY:
            drawScoreEntry(g);
            break;
        case MainScreen.STATE_INTRO:
            drawIntro(g);
            break;
        case MainScreen.STATE_ONLINE_SCORES:
            drawOnlineScores(g);
            break;
        case MainScreen.STATE_SUBMIT_PROMPT:
            drawSubmitPrompt(g);
            break;
        case MainScreen.STATE_COUNTRY_PICKER:
            drawCountryPicker(g);
            break;

        case MainScreen.STATE_INSTRUCTIONS:
            drawInstructions(g);
            break;
        case MainScreen.STATE_TOP_SCORE:
            drawTopScores(g);
            break;
        case MainScreen.STATE_ABOUT:
            drawAbout(g);
            break;
        case MainScreen.STATE_GLOBAL_SCORECARD:
            drawGlobalScorecard(g);
            break;
        }

        return frame;
    }

    private void drawIntro(Graphics g) {
        // Render the dialog text
        textFont.setFrame(1);
        // handleMenuAction sets messageBox just before state becomes STATE_INTRO, so it is
        // non-null here.
        messageBox.paint(g, 120, 105, Graphics.TOP | Graphics.HCENTER, 1);
    }

    private void drawScoreEntry(Graphics g) {
        g.drawImage(yourScoreImage, 120, 120, Graphics.TOP | Graphics.HCENTER);
        // Concatenating with an empty string turns the int score into its decimal text for
        // scoreFont.
        scoreFont.drawText(g, "" + GameScreen.score, 120, 200, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(submitImage, 120, 250, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawMainMenu(Graphics g) {
        int menuOffset = 0;

        if (state == STATE_PAUSE_MENU) {
            // The pause menu starts 35 pixels lower and rows are 22 pixels apart, so pause item 2
            // lands at y = 120 + 35 + 2 * 22 = 199.
            menuOffset += 35;
        }
        
        // Only state 0 or 1 may get here, since state picks the row of both menuItemIndices and
        // selectedIndices.
        for (int i = 0; i < menuItemIndices[state].length; i++) {
            // The selected row is drawn in font frame 0 and every other row in frame 1.
            if (i != selectedIndices[state]) {
                textFont.setFrame(1);
            } else {
                textFont.setFrame(0);
            }
            
            menuItems[menuItemIndices[state][i]].draw(g, textFont, 120,
                    120 + menuOffset + i * 22, Graphics.TOP | Graphics.HCENTER);
        }
        
    }

    /**
     * Handle key input. If a valid key is pressed the state will change
     * 
     * @param keyCode
     *            The key code or game action of the pressed key
     * @return The scene to show next
     */
    public final int onKey(int keyCode) {
        // The menu and intro handlers return the next scene index. Every other handler only
        // changes state, so those cases break out to the final return 1.
        switch(state) {
        case MainScreen.STATE_MAIN_MENU:
        case MainScreen.STATE_PAUSE_MENU:
            return handleMenuKey(keyCode);
        case MainScreen.STATE_INTRO:
            return handleIntroKey(keyCode);
        case MainScreen.STATE_SCORE_ENTRY:
            handleScoreEntryKey(keyCode);
            break;
        case MainScreen.STATE_ONLINE_SCORES:
            handleOnlineScoresKey(keyCode);
            break;
        case MainScreen.STATE_SUBMIT_PROMPT:
            handleSubmitPromptKey(keyCode);
            break;
        case MainScreen.STATE_COUNTRY_PICKER:
            handleCountryKey(keyCode);
            break;

        case MainScreen.STATE_INSTRUCTIONS:
            handleInstructionsKey(keyCode);
            break;

        case MainScreen.STATE_TOP_SCORE:
            handleTopScoresKey(keyCode);
            break;

        case MainScreen.STATE_GLOBAL_SCORECARD:
            handleGlobalScorecardKey(keyCode);
            break;
        case MainScreen.STATE_ABOUT:
            handleAboutKey(keyCode);
            break;
        }
        
        // 1 keeps this scene showing. Only FIRE on the intro and Continue on the pause menu return
        // 2, the slot of GameCanvas.scenes that this class casts to GameScreen.
        return 1;
    }

    private static int handleIntroKey(int keyCode)
    {
        // FIRE starts the game thread on the GameScreen in scene slot 2 before switching to that
        // scene; any other key stays on the intro.
        if (keyCode == Canvas.FIRE)
        {
            ((GameScreen)GameCanvas.scenes[2]).startGameThread();
            return 2;
        }
        
        return 1;
    }

    private void handleScoreEntryKey(int keyCode)
    {
        if (keyCode == Canvas.FIRE)
        {
            // FIRE moves on to the submit prompt; other keys are ignored.
            state = MainScreen.STATE_SUBMIT_PROMPT;
        }
    }
    
    /**
     * isReady() - Check if all MainScreen assets have been loaded
     * 
     * @return TRUE if menu assets have been loaded<br>
     *         FALSE if one or more assets have not been loaded.
     */
    public final boolean isReady() {
        return ready;
    }
    
    /**
     * Flips the global sound flag and relabels menu item 2 with the action its next selection will
     * take: "Sound OFF" while sound is on, "Sound ON" while it is off.
     */
    private void toggleSound()
    {
        GameScreen.soundEnabled = !GameScreen.soundEnabled;
        if (GameScreen.soundEnabled)
        {
            menuItems[2].setText("Sound OFF");
            // A player made here gets its endless loop count at once and is started only if it
            // reached PREFETCHED. Turning sound off stops the player but keeps it, so turning
            // sound on again restarts the same player.
            if(GameCanvas.music == null) {
                GameCanvas.music = GameUtil.loadPlayer("/sound/intro.mid");
                GameCanvas.music.setLoopCount(-1);
            }
            
            if(GameCanvas.music.getState() == Player.PREFETCHED) {
                try { GameCanvas.music.start(); }
                catch(MediaException err) { err.printStackTrace(); }
            }
        } else {
            menuItems[2].setText("Sound ON");
            if(GameCanvas.music != null && GameCanvas.music.getState() == Player.STARTED) {
                try { GameCanvas.music.stop(); }
                catch(MediaException err) { err.printStackTrace(); }
            }
        }
    }
    
    /**
     * Handle any key input for the menu
     * 
     * @param keyCode
     * @return The scene to show next
     */
    private int handleMenuKey(int keyCode) {
        switch (keyCode) {
        case Canvas.UP:
        case Canvas.DOWN:
            // The old label is told it is no longer selected before the index moves, and the new
            // label is told after.
            menuItems[menuItemIndices[state][selectedIndices[state]]].startCountdown(false, 4);
            // Adding the row length first keeps the value positive before the remainder, since
            // Java's % keeps the sign. On the main menu's 7 items, UP from 0 gives (0 + 7 - 1) % 7
            // = 6, wrapping to Exit, and DOWN from 6 gives (6 + 7 + 1) % 7 = 0.
            selectedIndices[state] += menuItemIndices[state].length;
            selectedIndices[state] += (keyCode == Canvas.UP) ? -1 : 1;
            selectedIndices[state] %= menuItemIndices[state].length;
            menuItems[menuItemIndices[state][selectedIndices[state]]].startCountdown(true, 4);
            break;
        case Canvas.FIRE:
            // FIRE passes the menuLabels index of the selected item rather than its row position,
            // so both menus share one action switch.
            return handleMenuAction(menuItemIndices[state][selectedIndices[state]]);
        }
        
        return 1;
    }

    private int handleMenuAction(int i) {
        // Cases are menuLabels indices; every case except Continue stays in this scene by
        // returning 1.
        switch (i) {
            case 0:
                // Play Game
            messageBox = WrappedText.create("Joe's Burger Shack isn't your typical burger joint. With attention to service and a huge menu that has " +
                    "everything from burgers to potato fries, to scrumptious milkshakes, salads and bbq, Joe now runs one of " +
                    "the most popular places in town. Trouble is, he cant keep up with his hungry customers. Keep Joe busy " +
                    "serving up his mouth watering meals at a pace that will make most fast food chains look like snails in " +
                    "comparison" , textFont, 200);
            // The text is wrapped to 200 pixels before the state changes, so drawIntro never
            // paints a box that has not been built.
            state = STATE_INTRO;
            break;
        
            case 1:
                // Instructions
                messageBox = WrappedText.create("Use your mobile keypad (4&6) to move Joe around. Press 8 (joystick down) to pick up Burgers, fries and cola and then press 2 (joystick up) to deliver the meal to customers. Don't keep the customers waiting too long, an excessive wait will end the game.", textFont, 190);
                // Instructions wrap to 190 pixels and reuse the same messageBox field as the
                // intro.
                state = STATE_INSTRUCTIONS;
                break;
        
            case 2:
                // Sound Toggle
                toggleSound();
                break;

            case 3:
                // Top Score
                state = STATE_TOP_SCORE;
                break;

            case 4:
                // Global Scorecard
                state = STATE_GLOBAL_SCORECARD;
                break;

            case 5:
                // About screen
                state = STATE_ABOUT;
                break;

            case 6:
                // Continue the Game
                return 2;
            case 7:
                // Return to Main Menu
            ((GameScreen)GameCanvas.scenes[2]).state.stop();
                state = MainScreen.STATE_MAIN_MENU;
                break;
            // destroyApp(true) is called directly; a MIDletStateChangeException is only printed,
            // and the method still returns 1.
            case 8:
                // Exit
                try { midlet.destroyApp(true); }
                catch(MIDletStateChangeException err) { err.printStackTrace(); }
                break;
        }
        return 1;
    }
    
    private void drawInstructions(Graphics g) {
        textFont.setFrame(0);
        textFont.drawText(g, "Instructions", 120, 120, Graphics.TOP | Graphics.HCENTER);
        textFont.setFrame(1);
        messageBox.paint(g, 120, 140, Graphics.TOP | Graphics.HCENTER, 1);
    }

    private void handleInstructionsKey(int keyCode) {
        if (keyCode == Canvas.FIRE) {
            state = STATE_MAIN_MENU;
            scrollPos = 0;
            return;
        }
        if (keyCode == Canvas.UP) {
            if (scrollPos > 0) {
                scrollPos--;
            }
        } else if (keyCode == Canvas.DOWN) {
            if (scrollPos < 1 ) {
                scrollPos++;
            }
        }
    }

    private void drawAbout(Graphics g) {
        textFont.setFrame(0);
        textFont.drawText(g, "About Brightpine", 120, 120, Graphics.TOP | Graphics.HCENTER);
        textFont.setFrame(1);
        textFont.drawText(g, "Did you know that Fugu", 120, 140, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "is a delicacy? Now ", 120, 153, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "experience the same heart", 120, 166, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "pounding but yet deliciously", 120, 179, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "prepared menu of games", 120, 192, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "@ www.brightpine.example. ", 120, 205, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "What r u waiting for?", 120, 218, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "Get Hooked!", 120, 231, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Only FIRE leaves the About screen; other keys are ignored.
     */
    private void handleAboutKey(int keyCode) {
        if (keyCode == Canvas.FIRE) {
            state = STATE_MAIN_MENU;
            return;
        }
    }

    private void drawGlobalScorecard(Graphics g) {
        textFont.setFrame(0);
        textFont.drawText(g, "Global Scorecard", 120, 120, Graphics.TOP | Graphics.HCENTER);
        textFont.setFrame(1);
        textFont.drawText(g, "Retrieval of Global", 120, 155, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "Scorecard will depend", 120, 168, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "carrier networks and", 120, 181, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "handset compatibility.", 120, 194, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "Continue(*)",10, 276, Graphics.TOP | Graphics.LEFT);
        textFont.drawText(g, "Back(#)", 230, 276, Graphics.TOP | Graphics.RIGHT);
    }

    private void handleGlobalScorecardKey(int keyCode) {
        // keyCode -6 or the star key matches the "Continue(*)" label drawn on this screen, and -7
        // or the pound key matches "Back(#)".
        if(keyCode == -6 || keyCode == Canvas.KEY_STAR)
		{
                    // msg is shared by reference with statusMessages, so the entries written after
                    // the fetch replace the wait text in the same array.
                    String[] msg = new String[2];
                    msg[0] = "Please wait while ";
                    msg[1] = "retrieving online scores...";
                    statusMessages = msg;

                    state = STATE_ONLINE_SCORES;
                    // The player's name and email are percent-encoded into the query, and the
                    // two-character delimiter "~~" is passed along with the URL.
                    onlineScores = GameUtil.fetchDelimitedRecords
                    ("http://www.brightpine.example/backend/globalhighscore1.asp?game=JoesBurgerShack&name=" +
                    urlEncode(JBS_N240_320.playerName) +
                    "&email=" + urlEncode(JBS_N240_320.playerEmail),"~~");

                    // Shown only if no scores came back
                    msg[0] = "Couldn't retrieve";
                    msg[1] = "data from the server.";
                    statusMessages = msg;
		} else
		if(keyCode == -7 || keyCode == Canvas.KEY_POUND )
		{
                    state = STATE_MAIN_MENU;
		}
		return;
	}

    /**
     * Percent-encodes the UTF-8 bytes of s, keeping only ASCII letters, digits and - _ . * as they
     * are. A space becomes %20 and "é" (bytes C3 A9) becomes %C3%A9. A null s is encoded as the
     * text "null" by String.valueOf.
     */
    private static String urlEncode(String s) {
        String hex = "0123456789ABCDEF";
        String v = String.valueOf(s);
        byte[] bytes;
        try {
            bytes = v.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding if UTF-8 is not supported.
            bytes = v.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255, so c >> 4 and c & 0xf each pick
            // one hex digit; 0xC3 gives C and 3.
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                out.append((char) c);
            } else {
                out.append('%');
                out.append(hex.charAt(c >> 4));
                out.append(hex.charAt(c & 0xf));
            }
        }
        return out.toString();
    }

    /**
     * Draws a 140x95 white box with a black box inset 2 pixels, leaving a white border, then five
     * rows 15 pixels apart holding the rank and the saved count from JBS_N240_320.itemCounts.
     */
    private void drawTopScores(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(50,140,140,95);
        g.setColor(0x000000);
        g.fillRect(52,142,136,91);
        g.setColor(0xFFFFFF);

        textFont.setFrame(2);
        for (int i = 0 ; i < 5 ; i++)
        {

            textFont.drawText(g, "" + (i+1), 67, 160 + (15 * i), Graphics.TOP | Graphics.HCENTER);
            textFont.drawText(g, "" + JBS_N240_320.itemCounts[i], 120, 160 + (15 * i), Graphics.TOP | Graphics.HCENTER);
	    // Each divider sits 4 pixels above its row's text, so the row 0 text at y 160 appears
	    // under the line at y 156.
	    g.drawLine(54,156 + (15 * i),185,156 + (15 * i));
        }
        textFont.drawText(g, "Score", 120, 147, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "Top 5", 67, 147, Graphics.TOP | Graphics.HCENTER);
        textFont.setFrame(0);
        textFont.drawText(g, "Top Score", 120, 120, Graphics.TOP | Graphics.HCENTER);
    }

    private void handleTopScoresKey(int keyCode) {
        if (keyCode == Canvas.FIRE) {
            state = STATE_MAIN_MENU;
            return;
        }
    }

    private void drawOnlineScores(Graphics g) {
        textFont.setFrame(1);
        
        if(onlineScores != null && onlineScores.length > 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(50,140,140,95);
            g.setColor(0x000000);
            g.fillRect(52,142,136,91);
            g.setColor(0xFFFFFF);
            textFont.setFrame(2);
            // Shows a window of five records starting at scrollPos; rows past the end stay blank
            // but keep their divider. With 8 records and scrollPos 5, the window shows records 5,
            // 6 and 7 and then two empty rows.
            for(int i = 0; i < 5; i++) {
                if(scrollPos + i < onlineScores.length)
                {
                    textFont.drawText(g, onlineScores[scrollPos+i], 120, 160 + (15 * i), Graphics.TOP | Graphics.HCENTER);
                }
                g.drawLine(54,156 + (15 * i),185,156 + (15 * i));
            }
            textFont.drawText(g, "Name", 102, 147, Graphics.TOP | Graphics.HCENTER);
            textFont.drawText(g, "Score", 155, 147, Graphics.TOP | Graphics.HCENTER);
            textFont.drawText(g, "No", 67, 147, Graphics.TOP | Graphics.HCENTER);
            textFont.setFrame(0);
            textFont.drawText(g, "Global Scorecard", 120, 120, Graphics.TOP | Graphics.HCENTER);
        } else {
            // statusMessages is read only when no records are present, so handleGlobalScorecardKey
            // must set it before this state is shown.
            for(int i = 0; i < statusMessages.length; i++) {
                textFont.drawText(g, statusMessages[i], 120, 160 + i * 15, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    private void handleOnlineScoresKey(int keyCode) {
        if (keyCode == Canvas.FIRE) {
            state = STATE_MAIN_MENU;
            scrollPos = 0;
            return;
        }
        if (keyCode == Canvas.UP) {
            if (scrollPos > 0) {
                scrollPos--;
            }
        } else if (keyCode == Canvas.DOWN) {
            // scrollPos tops out at 5 however many records there are, so the window never starts
            // later than record 5.
            if (scrollPos < 5 ) {
                scrollPos++;
            }
        }
    }


    private void drawSubmitPrompt(Graphics g) {
        textFont.setFrame(0);
        textFont.drawText(g, "Submit Score", 120, 120, Graphics.TOP | Graphics.HCENTER);
        textFont.setFrame(1);
        textFont.drawText(g, "Submit your score to", 120, 145, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "compete with gamers all", 120, 155, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "round the globe. (This", 120, 165, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "feature will depend on", 120, 175, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "carrier networks and", 120, 185, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "handset compatibility.", 120, 195, Graphics.TOP | Graphics.HCENTER);
        textFont.drawText(g, "Yes(*)",10, 276, Graphics.TOP | Graphics.LEFT);
        textFont.drawText(g, "No(#)", 230, 276, Graphics.TOP | Graphics.RIGHT);
    }

    private void handleSubmitPromptKey(int keyCode) {
        // No (-7 or pound) saves the score locally through the form and returns to the main menu.
        // Yes (-6 or star) prepares the form for a global send and first asks for a country. Other
        // keys are ignored.
        if (keyCode == -7 || keyCode == Canvas.KEY_POUND) {
            GameCanvas.scoreForm.prepare(false, GameScreen.score);
            GameCanvas.scoreForm.saveScore();
            state = STATE_MAIN_MENU;
        } else if (keyCode == -6 || keyCode == Canvas.KEY_STAR){
            GameCanvas.scoreForm.prepare(true, GameScreen.score);
            state = STATE_COUNTRY_PICKER;
        }
    }

    private void drawCountryPicker(Graphics g) {

        // Draws a strip of up to 15 letters at x = 18 + 10 * slot. For countryIndex below 15 it
        // shows a to o in place, with the chosen letter over its own slot. From 15 on, slots 0 to
        // 13 show the 14 letters before it in upper case, and the chosen letter sits in slot 14 at
        // x 158. For countryIndex 20 (u), the strip reads G to T and then u.
        for (int i = 0 ; i < 15 ; i++)
        {
            if (countryIndex < 15)
            {
                if (i != countryIndex) {
                    textFont.setFrame(2);
                    textFont.drawText(g, alphabet[i], 18+(i*10), 130, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                if ( i != 14)
                {
                    textFont.setFrame(2);
                    textFont.drawText(g, (alphabet[(countryIndex - 14) + i]).toUpperCase(), 18+(i*10), 130, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }

        // Frame 0 is set before the title and the chosen letter, so both differ from the frame 2
        // letters drawn in the loop.
        textFont.setFrame(0);
        textFont.drawText(g, "Select Your Country", 120, 120, Graphics.TOP | Graphics.HCENTER);
        if (countryIndex < 15)
        {
            textFont.drawText(g, alphabet[countryIndex], 18+(countryIndex*10), 130, Graphics.TOP | Graphics.HCENTER);
        } else {
            textFont.drawText(g, alphabet[countryIndex], 158, 130, Graphics.TOP | Graphics.HCENTER);
        }
        

        // The chosen letter's countries are listed 9 pixels apart from y 140; the chosen entry is
        // skipped here and drawn in frame 0 after the loop.
        for (int i = 0 ; i < countries[countryIndex].length ;i++)
        {
            if (i != countryItemIndex)
            {
            textFont.setFrame(2);
            textFont.drawText(g, countries[countryIndex][i], 120, 140 + (i * 9), Graphics.TOP | Graphics.HCENTER);
            }
        }

        textFont.setFrame(0);
        textFont.drawText(g, countries[countryIndex][countryItemIndex], 120, 140 + (countryItemIndex * 9), Graphics.TOP | Graphics.HCENTER);

    }

    private void handleCountryKey(int keyCode) {
        switch (keyCode) {
        case Canvas.UP:
                // UP from 0 wraps to the last entry, which is always "other"; DOWN past the last
                // entry returns to 0.
                countryItemIndex = (countryItemIndex <= 0) ? countryItemIndex + (countries[countryIndex].length - 1): countryItemIndex - 1;
            break;
        case Canvas.DOWN:
                countryItemIndex = (countryItemIndex >= countries[countryIndex].length - 1) ? 0: countryItemIndex + 1;
            break;
        case Canvas.LEFT:
            // With 26 letters, LEFT from a wraps to z (25) and RIGHT from z wraps back to a. The
            // entry index resets because rows differ in length.
            countryIndex = (countryIndex <= 0) ? countryIndex + 25 : countryIndex - 1;
            countryItemIndex = 0;
            break;
        case Canvas.RIGHT:
            countryIndex = (countryIndex >= 25) ? 0 : countryIndex + 1;
            countryItemIndex = 0;
            break;
        case Canvas.FIRE:
            // FIRE stores the chosen country in the shared player fields and hands the display to
            // the score form, which prepare has already set up for a global send.
            JBS_N240_320.playerCountry = countries[countryIndex][countryItemIndex];
            Display.getDisplay(midlet).setCurrent(scoreForm);
            break;
        }
    }

    /**
     * The scene argument is ignored; the next scene is whatever GameCanvas.currentScene already
     * holds.
     */
    public final int getNextScene(int scene) {
        return GameCanvas.currentScene;
    }
    
    /**
     * ScoreSubmitForm calls this on scene slot 1 with STATE_MAIN_MENU after a score is handled.
     * Any value is accepted; one with no case in render or onKey draws only the background and
     * keeps this scene.
     */
    public final void setState(int newState) {
        state = newState;
    }
}
