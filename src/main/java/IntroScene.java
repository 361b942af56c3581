/*
 * A splash scene that shows a loading image with a red progress bar for 20 frames and then a
 * static intro image. It starts the intro music looping just before the countdown ends, if the
 * player is already prefetched. FIRE moves to scene 1 only after the countdown reaches zero, and
 * key releases never change the scene.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class IntroScene implements Scene {
    
    private boolean ready;
    private int countdown;
    private Image loadingImage;
    private Image introImage;

    public final void load() {
        // Each render lowers this by one, so the loading screen lasts for 21 renders and ends with
        // the countdown at 0.
        countdown = 21;
        try {
            loadingImage = Image.createImage("/graphics/loading.png");
            introImage = Image.createImage("/graphics/intro.png");
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        GameCanvas.music = GameUtil.loadPlayer("/sound/intro.mid");

        ready = true;
    }

    public final Image render() {

        Image image = Image.createImage(240, 300);
        Graphics g = image.getGraphics();

        if (countdown > 0) {
            countdown--;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 300);
            g.drawImage(loadingImage, 240 >> 1, 300 >> 1, Graphics.HCENTER | Graphics.VCENTER);


            g.setColor(0, 0, 0);
            g.drawRect(69, 289, 101, 9);
            g.setColor(0xFF0000);
            // The bar is 5 * (20 - countdown) wide. The first render drops countdown from 21 to
            // 20, giving width 0. At countdown 0 it is 100, which exactly fills the inside of the
            // 101-wide outline starting at x 69.
            g.fillRect(70, 290, 5 * (20 - countdown), 8);

            // Player is ready
            if (countdown == 1 && GameCanvas.music != null
                    && GameCanvas.music.getState() == Player.PREFETCHED) {
                // A loop count of -1 repeats the music until it is stopped.
                GameCanvas.music.setLoopCount(-1);

                try {
                    GameCanvas.music.start();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        } else {

            g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        return image;
    }

    public final int onKey(int keyCode) {
        int scene = 0;
        // Returning 0 keeps the intro on screen, so FIRE pressed during the countdown is ignored.
        if (keyCode == GameCanvas.FIRE && countdown == 0) {
            scene = 1;
        }

        return scene;
    }

    public final void setState(int keyCode) {
    }

    /**
     * Clearing ready makes paint call load again on return, which reloads both images and restarts
     * the countdown at 21.
     */
    public final void unload() {
        loadingImage = null;
        introImage = null;
        
        ready = false;
    }

    public final boolean isReady() {
        return ready;
    }

    public final int getNextScene(int keyCode) {
        return GameCanvas.currentScene;
    }
}
