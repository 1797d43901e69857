/*
 * Holds the app's canvas and makes it the current screen of the given MIDlet's display.
 */
package platform;

import engine.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Device
{
    public static MainCanvas canvas;
    
    public static void show(MIDlet m)
    {
        Display.getDisplay(m).setCurrent(canvas);
    }
}
