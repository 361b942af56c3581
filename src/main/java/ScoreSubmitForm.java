/*
 * Collects the player's name and email on a MIDP form and records the current score, either only
 * in the device's record store or also by sending it to an online score server. prepare must run
 * before the form is shown, because it sets the score and the global flag and rebuilds the form's
 * items. On OK, a local save inserts the score into the shared top-five arrays of JBS_N240_320,
 * packs them into the scoreData string and writes that as record 1. A global send runs
 * submitOnline on a new thread, which makes one HTTP request and then saves locally as well.
 * loadScores reads record 1 back, creating a default record when the store is empty.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener {
    // UI Objects
    TextField nameField;
    TextField emailField;
    Command okCommand;
    Command cancelCommand;
    /**
     * Set by prepare: true sends the score online before saving, false only saves.
     */
    boolean isGlobalSubmit;
    int score;

    /**
     * The packed top-five text written to and read from record 1, shared by every instance and by
     * the static loaders.
     */
    public static String scoreData;
    
    JBS_N240_320 midlet;
    /**
     * Opened for each save or load and set back to null by closeRecordStore.
     */
    static RecordStore rs = null;
  /**
   * Kept in a field so that Cancel, on the UI thread, can close the request that submitOnline is
   * waiting on.
   */
  HttpConnection serverConnection;
    
    public ScoreSubmitForm(JBS_N240_320 midlet) {
        // The form title is "Submit Your Score"
        super("Submit Your Score");
        this.midlet = midlet;
        
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        // The name takes up to 15 characters and the email up to 30.
        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY);
        nameField.setString(JBS_N240_320.playerName);
        emailField.setString(JBS_N240_320.playerEmail);
        
        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        setCommandListener(this);
    }
    
    final void prepare(boolean isGlobal, int score) {
        isGlobalSubmit = isGlobal;
        this.score = score;
        // The fields are refilled from the shared player details, so edits left over from a
        // cancelled attempt are replaced.
        nameField.setString(JBS_N240_320.playerName);
        emailField.setString(JBS_N240_320.playerEmail);
        // submitOnline empties the form and may remove its OK command
        deleteAll();
        append(nameField);
        append(emailField);
        // Adding a command that is already on a screen has no effect, so repeated prepare calls
        // leave a single OK command.
        addCommand(okCommand);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand)
        {
            // Both fields are required; the alert shows for 3 seconds, then the form is current
            // again and nothing has been saved.
            if(nameField.getString().length() == 0 || emailField.getString().length() == 0)
            {
                Alert alert = new Alert("ERROR");
                alert.setString("Name and email can not be blank");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(3000);
                Display.getDisplay(midlet).setCurrent(alert);
                return;
            }
            
            // Stored before branching, so both paths and any later prepare use the new details.
            JBS_N240_320.playerName = nameField.getString();
            JBS_N240_320.playerEmail = emailField.getString();
            
            if (isGlobalSubmit)
            {
                
                JBS_N240_320.playerName = nameField.getString();
                JBS_N240_320.playerEmail = emailField.getString();
                
                // The summary is appended under the fields, so the player sees the details being
                // sent.
                append("Name:" + JBS_N240_320.playerName + "\n"
                        + "Email: " + JBS_N240_320.playerEmail + "\n"
                        + "Contrystr: " + JBS_N240_320.playerCountry + "\n"
                        + "Score: " + score + "\n"
                );
                // Send it on a thread of its own, so the screen can show
                // the wait message and take Cancel meanwhile
                new Thread() {
                    public void run() {
                        submitOnline();
                    }
                }.start();
            } else {

                // A local save returns to the main menu at once, with no network use.
                saveScore();
                GameCanvas.scenes[1].setState(MainScreen.STATE_MAIN_MENU);
                                Display.getDisplay(midlet).setCurrent(midlet.canvas);
            }

        } else if (c == cancelCommand){
            // A score being sent stops waiting for the server
            if (serverConnection != null)
                try { serverConnection.close(); } catch (IOException e) { }
            // Cancel itself saves nothing here and goes straight back to the main menu canvas.
            GameCanvas.scenes[1].setState(MainScreen.STATE_MAIN_MENU);
            Display.getDisplay(midlet).setCurrent(midlet.canvas);
        }
    }
    
    /**
     * Inserts score into the descending top-five list held in JBS_N240_320.itemCounts and
     * itemNames, carrying each displaced entry down one slot. With counts 50, 30, 20, 10, 5 and
     * score 25, slot 2 takes 25, then 20 and 10 move down one slot and 5 drops off. A score equal
     * to a stored one goes below it, since only a strictly lower count is replaced. Returns
     * whether any slot changed.
     */
    private boolean insertScore() {
        boolean r = false;
        int n = score;
        String s = JBS_N240_320.playerName;
        
        for (int i = 0 ; i < 5 ; i++)
        {
            if (JBS_N240_320.itemCounts[i] < n)
            {
                r = true;
                int m = JBS_N240_320.itemCounts[i];
                JBS_N240_320.itemCounts[i] = n;
                n = m;
                String t = JBS_N240_320.itemNames[i];
                JBS_N240_320.itemNames[i] = s;
                s = t;
            }
        }

        // Put the top scores into the score data string
        scoreData = JBS_N240_320.itemNames[0] + "@" + JBS_N240_320.itemCounts[0] + "/" +
                    JBS_N240_320.itemNames[1] + "*" + JBS_N240_320.itemCounts[1] + "~" +
                    JBS_N240_320.itemNames[2] + "^" + JBS_N240_320.itemCounts[2] + "(" +
                    JBS_N240_320.itemNames[3] + ")" + JBS_N240_320.itemCounts[3] + "!" +
                    JBS_N240_320.itemNames[4] + "#" + JBS_N240_320.itemCounts[4] + "%" +
                    JBS_N240_320.playerName + "&" + JBS_N240_320.playerEmail + "$" + JBS_N240_320.playerCountry + "+";
        // scoreData is rebuilt even when r is false, so the current name, email and country are
        // saved with an unchanged table.
        return r;
    }
    
    
    public final void saveScore() {
        // The result of insertScore is not needed here, since scoreData is rebuilt either way.
        insertScore();
        
        try
        {
      byte [] data = null;
            try
            {
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                DataOutputStream ds = new DataOutputStream(bas);
                // writeUTF stores a two-byte length before the modified UTF-8 text, matching the
                // readUTF call in loadScores.
                ds.writeUTF(scoreData);
                data = bas.toByteArray();
                ds.close();
            }
            catch (IOException e)
            {
                // An IOException is turned into a RecordStoreException, so the single outer catch
                // covers both.
                throw new RecordStoreException();
            }

            rs = RecordStore.openRecordStore("_JoesBurgerShack", true);
      // setRecord overwrites record 1, which must already exist; loadScores creates it when the
      // store is empty.
      rs.setRecord(1, data, 0, data.length);
      closeRecordStore();
      
        } catch (RecordStoreException e)
        {
            System.out.println("xxxxxxxxx");
        }
            
    }

    private void submitOnline() {
        append("Please wait while retrieving online scores...");
        
        StringBuffer b = new StringBuffer();

        try {
b.append("http://www.brightpine.example/backend/scoresubmission.asp?game=JoesBurgerShack&name=");
// Spaces in the name become underscores before encoding, so they are sent as _ rather than %20.
b.append(urlEncode(JBS_N240_320.playerName.replace(' ', '_')));
b.append("&score=");
b.append(score);
b.append("&series=N60");
b.append("&email=");
b.append(urlEncode(JBS_N240_320.playerEmail));
b.append("&country=");
b.append(urlEncode(JBS_N240_320.playerCountry));

serverConnection = (HttpConnection)Connector.open(b.toString());

// Wait for the response; on cancel an exception will be thrown
serverConnection.getResponseCode();
// Once a response arrives, the form is emptied and OK is removed, so OK cannot be pressed again
// until prepare restores it.
while(size()>0)
delete(size()-1);
removeCommand(okCommand);
GameCanvas.scenes[1].setState(MainScreen.STATE_MAIN_MENU);
Display.getDisplay(midlet).setCurrent(midlet.canvas);
} catch (Exception err) {
err.printStackTrace();
// Any failure, including the exception that Cancel causes by closing the connection, empties the
// form and leaves a failure message.
while(size()>=1)
delete(size()-1);
append("Connection Failed\n");
} finally {
try {
serverConnection.close();
} catch (Exception err) {
err.printStackTrace();
}
}
        // Runs after both success and failure, so the score is saved locally once the request
        // ends.
        saveScore();
    }
    

    /**
     * Same percent-encoding as MainScreen.urlEncode: the UTF-8 bytes are used, ASCII letters,
     * digits and - _ . * are kept, and every other byte becomes %XX with uppercase hex.
     */
    private static String urlEncode(String s) {
        String hex = "0123456789ABCDEF";
        String v = String.valueOf(s);
        byte[] bytes;
        try {
            bytes = v.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = v.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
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

    private static void initRecordStore()
    {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bas);
        byte[] data;

        try
        {
            try
            {
                // Default table of five empty scores
                scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
                ds.writeUTF(scoreData);
                data = bas.toByteArray();
                ds.close();
            }
            catch (IOException e)
            {
                System.out.println(e);
                throw new RecordStoreException();
            }
            // rs must already be open; in a fresh store this first addRecord gets ID 1, which
            // saveScore and loadScores rely on.
            rs.addRecord(data, 0, data.length);
        } catch (RecordStoreException e)
        {
            closeRecordStore();
            System.out.println(e);
        }
    }
    
    /*
     * Load the saved score data
     */
    public static void loadScores()
    {
        try
        {
            // The store is created if missing; an empty store gets the default record, otherwise
            // record 1 is read into scoreData.
            rs = RecordStore.openRecordStore("_JoesBurgerShack", true);
            
            if (rs.getNumRecords() == 0)
            {
                initRecordStore();
            } else {
                byte[] data;
                // getRecord returns null for a record with no data, which leaves scoreData
                // unchanged.
                if ((data = rs.getRecord(1)) != null)
                {
                    try
                    {
                        ByteArrayInputStream bas = new ByteArrayInputStream(data);
                        DataInputStream ds = new DataInputStream(bas);

                        scoreData = ds.readUTF();
                        ds.close();
                        
                        if (scoreData.equals("")) {
                            // Fall back to the default table of five empty scores
                            scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
                        }
                    }
                    catch (IOException e) { }
                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
        // Runs whether or not loading succeeded, so rs is null once loadScores returns.
        closeRecordStore();
    }
    
    /*
     * Close the recordstore that is generally used to save the scores
     */
    private static void closeRecordStore()
    {
        // Errors while closing are ignored, and rs is cleared either way, so a second call does
        // nothing.
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {}
            rs = null;
        }
    }

}
