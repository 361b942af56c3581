import javax.microedition.lcdui.Image;

/**
 * A scene of the game: the GameCanvas loads it, renders it every frame and
 * hands it the keys.
 */
public interface Scene {

	/** Load the assets of the scene */
	void load();

	/** Release the assets of the scene */
	void unload();

	/**
	 * @return true if the assets of the scene have been loaded
	 */
	boolean isReady();

	/**
	 * @return the current frame of the scene
	 */
	Image render();

	/**
	 * Handle a pressed key.
	 * 
	 * @param keyCode
	 *            the key code or game action of the pressed key
	 * @return the scene to show next
	 */
	int onKey(int keyCode);

	/**
	 * Handle a released key.
	 * 
	 * @param keyCode
	 *            the key code or game action of the released key
	 * @return the scene to show next
	 */
	int getNextScene(int keyCode);

	/**
	 * Set the state of the scene.
	 * 
	 * @param state
	 *            the new state
	 */
	void setState(int state);
}
