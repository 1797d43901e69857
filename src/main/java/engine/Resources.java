package engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads UTF-8 resources from the JAR and keeps the string table that translate looks up.
 */
public final class Resources
{
    private static Hashtable strings = new Hashtable();
    
    public static void load(int tag, String dir, String language) throws IOException
    {
        String data = read(dir + language).toString();
        String key = null;
        
        for(int start = 0, i = 0; i < data.length(); i++)
        {
            if(data.charAt(i) == '\u0001')
                key = data.substring(start, i);
            else if(data.charAt(i) == '\u0002')
                strings.put(key, data.substring(start, i));
            else
                continue;
            
            start = i + 1;
        }
    }
    
    public static String translate(String key)
    {
        String value = (String)strings.get(key);
        return value == null? key: value;
    }
    
    public static StringBuffer read(String name) throws IOException
    {
        InputStream in = Resources.class.getResourceAsStream(name);
        if(in == null)
            throw new IOException(name);
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        
        while((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        in.close();
        
        return new StringBuffer(new String(out.toByteArray(), "UTF-8"));
    }
}
