/*
 * The MIDlet that builds the game at startup. First it loads saved scores and parses the settings
 * string into the static item names, item counts and player details. Then it creates the canvas
 * and reads an integer record into `recordId`. `startApp` makes the canvas the current display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class JBS_N240_320 extends MIDlet {

    public static String playerName, playerEmail, playerCountry;
    public static int recordId;

    public static String[] itemNames
            = {"A", "B", "C", "D", "E"};

    public static int[] itemCounts
            = {0, 0, 0, 0, 0};

    // Canvas to display the game
    public GameCanvas canvas;

    public JBS_N240_320() {

        // loadSettings parses ScoreSubmitForm.scoreData as it stands right after loadScores, so
        // these two calls keep this order.
        ScoreSubmitForm.loadScores();
        loadSettings(ScoreSubmitForm.scoreData);
        // Reference our GameCanvas
        canvas = new GameCanvas(this);

        try {
            // Reads int record 2 from the `_JoesBurgerShack` store. On any record store error the
            // trace is printed and recordId keeps its earlier value.
            recordId = RecordIntReader.readIntRecord(
                    "_JoesBurgerShack",
                    2);
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        System.out.println(recordId);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Only an unconditional destroy calls notifyDestroyed; otherwise the method returns and
        // the MIDlet keeps running.
        if (unconditional) {
            this.notifyDestroyed();
        }

    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        //Once the MIDlet starts, this line gets the display, and starts our canvas.
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Expects `n0@c0/n1*c1~n2^c2(n3)c3!n4#c4%name&email$`, with each delimiter found at its first
     * occurrence. For example, "Fries@3/..." sets itemNames[0] to "Fries" and itemCounts[0] to 3.
     * A null string, a missing delimiter or a non-numeric count throws and is caught. Fields set
     * before the failure keep their new values, and later ones keep their old values.
     * playerCountry is not set here.
     */
    static void loadSettings(String temp) {
        System.out.println("temp " + temp);
        try {
            itemNames[0] = temp.substring(0, temp.indexOf('@'));
            itemCounts[0] = Integer.parseInt(temp.substring(temp.indexOf('@') + 1, temp.indexOf('/')));

            itemNames[1] = temp.substring(temp.indexOf('/') + 1, temp.indexOf('*'));
            itemCounts[1] = Integer.parseInt(temp.substring(temp.indexOf('*') + 1, temp.indexOf('~')));

            itemNames[2] = temp.substring(temp.indexOf('~') + 1, temp.indexOf('^'));
            itemCounts[2] = Integer.parseInt(temp.substring(temp.indexOf('^') + 1, temp.indexOf('(')));

            itemNames[3] = temp.substring(temp.indexOf('(') + 1, temp.indexOf(')'));
            itemCounts[3] = Integer.parseInt(temp.substring(temp.indexOf(')') + 1, temp.indexOf('!')));

            itemNames[4] = temp.substring(temp.indexOf('!') + 1, temp.indexOf('#'));
            itemCounts[4] = Integer.parseInt(temp.substring(temp.indexOf('#') + 1, temp.indexOf('%')));

            playerName=temp.substring(temp.indexOf('%') + 1, temp.indexOf('&'));

            playerEmail=temp.substring(temp.indexOf('&') + 1, temp.indexOf('$'));
            
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Here is an exception in reading Game settings" + e);
        }
    }
}
