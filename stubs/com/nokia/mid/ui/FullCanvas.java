/*
 * Stand-in for the Nokia UI API's FullCanvas, a device API that no registry serves: a MIDP Canvas
 * that covers the whole screen. Only its constructor is called by the game.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        // Canvas's own method: subclasses may override setFullScreenMode.
        super.setFullScreenMode(true);
    }
}
