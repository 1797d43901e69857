/*
 * Draws a bar outline and fills done/total of its width, with done capped at total and nothing
 * filled while total is zero; for width 100, 1 of 4 fills 25.
 */
package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A progress bar: done of total steps.
 */
public class Progress
{
    private int total;
    private int done;
    
    public void begin(int total, int done)
    {
        this.total = total;
        this.done = done;
    }
    
    public void step()
    {
        done++;
    }
    
    public void paint(Graphics g, int x, int y, int width, int height)
    {
        g.drawRect(x, y, width, height);
        if(total > 0)
            g.fillRect(x, y, width * Math.min(done, total) / total, height);
    }
}
