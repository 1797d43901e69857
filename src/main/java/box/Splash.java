/*
 * Paints an image centred on white, or plain white while image is null, and ignores keys.
 * begin(ms) sets a deadline from the current clock; finish, called after whatever work ran
 * meanwhile, sleeps only for the time left and returns at once if the work took longer.
 */
package box;

import engine.MainCanvas;
import engine.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image centred on white, shown for a timed span: begin notes the time, finish waits out the rest.
 */
final class Splash implements Scene
{
    public Image image;
    
    private MainCanvas canvas;
    private long end;
    
    Splash(MainCanvas canvas)
    {
        this.canvas = canvas;
    }
    
    void begin(int ms)
    {
        end = System.currentTimeMillis() + ms;
    }
    
    void finish()
    {
        long left = end - System.currentTimeMillis();
        
        try
        {
            if(left > 0)
                Thread.sleep(left);
        }
        catch(InterruptedException e) {}
    }
    
    public void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        if(image != null)
            g.drawImage(image, canvas.getWidth() / 2, canvas.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public void keyPressed(int keyCode) {}
}
