// Stands in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: a full-screen
// Canvas on plain MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * addCommand still works here; Nokia's FullCanvas throws IllegalStateException.
 */
public abstract class FullCanvas extends Canvas
{

    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
