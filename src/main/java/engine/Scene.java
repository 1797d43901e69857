package engine;

import javax.microedition.lcdui.Graphics;

/**
 * What MainCanvas shows: it hands the scene the pressed keys and has it paint, on its own thread.
 */
public interface Scene
{
    void paint(Graphics g);
    
    void keyPressed(int keyCode);
}
