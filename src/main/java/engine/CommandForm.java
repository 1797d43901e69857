package engine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A form that hands the number of each FormCommand fired on it to handleCommand.
 */
public abstract class CommandForm extends Form implements CommandListener
{
    public CommandForm(String title)
    {
        super(title);
    }
    
    public abstract void handleCommand(int commandNumber);
    
    public void commandAction(Command c, Displayable d)
    {
        handleCommand(((FormCommand)c).number);
    }
}
