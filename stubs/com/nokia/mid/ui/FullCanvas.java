/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves.
 * It is a plain MIDP Canvas that puts itself in full-screen mode; only what
 * GameCanvas uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
