/*
 * A full-screen canvas that hands key events to the current scene and paints it. Scenes share the
 * static `currentScene` index into the static `scenes` array. When a key changes that index, the
 * scene just left is unloaded and `transitioning` is set. Until the transition reports state 2,
 * `paint` feeds the new scene's image into the transition effect and keys are ignored. A timer
 * fires `RepaintTask` every 80 ms from construction on.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas {

    public static ScoreSubmitForm scoreForm;

    public static Player music;
    protected JBS_N240_320 midlet;

    /**
     * Set by a scene change and cleared in paint once the transition reaches state 2; while it is
     * true, both key handlers return at once.
     */
    private boolean transitioning;
    private TransitionEffect transition = new TransitionEffect();

    // Initially we will be on our SPLASH scene.
    public static int currentScene;

    /**
     * Indexed by the scene numbers that onKey and getNextScene return; the constructor fills slots
     * 0 to 2.
     */
    public static Scene scenes[];

    public GameCanvas(JBS_N240_320 midlet) {
        // Keep a reference to the midlet for later use
        this.midlet = midlet;
        // Start the repaint timer, firing every 80 ms
        new Timer().schedule(new RepaintTask(this), 80, 80);

        scoreForm = new ScoreSubmitForm(midlet);

        GameScreen.soundEnabled = true;
        currentScene = 0;
        scenes = new Scene[4];
        scenes[0] = new IntroScene();
        scenes[1] = new MainScreen(midlet);
        scenes[2] = new GameScreen();

    }

    public final void keyPressed(int keyCode) {
        // If we are transitioning, we don't worry about key presses until it has finished.
        if (transitioning) {
            return;
        }

        int oldScene = currentScene;

        // Directional keys and FIRE reach the scene as game actions; any other key is passed as
        // its raw key code, so a scene gets either kind of value.
        int key = getGameAction(keyCode);
        switch (key) {
            case GameCanvas.DOWN:
            case GameCanvas.RIGHT:
            case GameCanvas.LEFT:
            case GameCanvas.FIRE:
            case GameCanvas.UP:
                currentScene = scenes[currentScene].onKey(key);
                break;
            default:
                currentScene = scenes[currentScene].onKey(keyCode);
        }


        // The old scene is unloaded before the transition starts, and the new one is loaded lazily
        // in paint on its first frame.
        if (oldScene != currentScene) {
            scenes[oldScene].unload();
            transitioning = true;

            transition.randomizeEffect();
        }
        System.gc();
    }

    public final void keyReleased(int keyCode) {
        // If we are transitioning, we don't worry about key presses until it has finished.
        if (transitioning) {
            return;
        }

        int oldScene = currentScene;
        // Only scene 2 reacts to key releases; any other scene keeps currentScene unchanged here.
        if (currentScene == 2) {
            int key = getGameAction(keyCode);
            switch (key) {
                case DOWN:
                case RIGHT:
                case LEFT:
                case GameCanvas.FIRE:
                case GameCanvas.UP:
                    currentScene = scenes[currentScene].getNextScene(key);
                    break;
                default:
                    currentScene = scenes[currentScene].getNextScene(keyCode);
            }
        }

        if (oldScene != currentScene) {
            scenes[oldScene].unload();
            transitioning = true;

            transition.randomizeEffect();
        }
        System.gc();
    }

    public final void paint(Graphics graphics) {

        graphics.setClip(0, 0, 240, 300);

        // Loading happens here, so a freshly selected or unloaded scene is ready before its first
        // render.
        if (!scenes[currentScene].isReady()) {
            scenes[currentScene].load();
        }

        if (transitioning) {
            // State 0 hands the new scene's image to the effect and then falls through to paint
            // it. State 1 keeps painting. State 2 only clears the flag, so nothing is drawn on
            // that frame.
            switch (transition.getState()) {
                case 0:
                    transition.setImage(scenes[currentScene].render());
                // INTENTIONAL FALL THROUGH
                case 1:
                    transition.paint(graphics);
                    break;
                case 2:
                    transitioning = false;
                    break;
            }
        } else {
            graphics.drawImage(scenes[currentScene].render(), 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        System.gc();
    }
}
