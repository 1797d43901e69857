/*
 * Runs a loop thread that, every 50 ms, hands the scene the last key pressed since the previous
 * pass and repaints it, holding the scene's monitor so that scene methods synchronized on the
 * scene exclude it. activate starts a thread only when none is set. hideNotify clears the field,
 * so the loop ends after its current pass, and the next activate starts a new one.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A full-screen canvas whose thread, from activate until hideNotify, hands the last pressed key to
 * the scene and paints it, holding the scene's monitor.
 */
public class MainCanvas extends GameCanvas implements Runnable
{
    public Scene scene;
    
    private Thread thread;
    private int key;
    
    public MainCanvas()
    {
        super(false);
        this.setFullScreenMode(true);
    }
    
    public synchronized final void activate()
    {
        if(thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    protected synchronized void keyPressed(int keyCode)
    {
        // Keys pressed between two passes overwrite each other, so only the last reaches the
        // scene.
        key = keyCode;
    }
    
    protected synchronized void hideNotify()
    {
        thread = null;
    }
    
    private synchronized boolean running()
    {
        return thread == Thread.currentThread();
    }
    
    private synchronized int takeKey()
    {
        int k = key;
        key = 0;
        return k;
    }
    
    public void run()
    {
        Graphics g = this.getGraphics();
        
        while(running())
        {
            int k = takeKey();
            // The scene is read once per pass, so a scene swapped mid-pass still gets its key and
            // paint from the same object.
            Scene s = scene;
            
            synchronized(s)
            {
                if(k != 0)
                    s.keyPressed(k);
                s.paint(g);
            }
            this.flushGraphics();
            
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException e) {}
        }
    }
}
