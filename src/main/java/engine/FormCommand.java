package engine;

import javax.microedition.lcdui.Command;

/**
 * A command that carries the number CommandForm.handleCommand switches on.
 */
public class FormCommand extends Command
{
    public final int number;
    
    public FormCommand(String label, int type, int priority, int number)
    {
        super(label, type, priority);
        this.number = number;
    }
}
