package box;

import engine.Resources;

import java.io.IOException;
import java.util.Vector;

final class ListFile
{
    private Vector names;
    private Vector values;
    
    public ListFile(String resourceName)
    {
        this.names = new Vector();
        this.values = new Vector();
        
        try
        {
            String data = Resources.read(resourceName).toString();
            
            int start,i;
            int len = data.length();
            
            for(start = 0, i = 0; i < len; i++)
            {
                if(data.charAt(i) == '\u0001')
                    this.names.addElement(data.substring(start, i));
                else if(data.charAt(i) == '\u0002')
                    this.values.addElement(data.substring(start, i));
                else
                    continue;
                
                start = i + 1;
            }
        }
        catch(IOException ex){}
    }
    
    public final String getName(int index)
    {
        return (String)this.names.elementAt(index);
    }
    
    public final String getValue(int index)
    {
        return (String)this.values.elementAt(index);
    }
    
    public final int size()
    {
        return this.names.size();
    }
}
