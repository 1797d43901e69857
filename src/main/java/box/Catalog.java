package box;

import engine.Resources;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class Catalog
{
    private static int[] indices = new int[9];
    private static int depth = 0;
    
    private static int[] savedIndices;
    private static int savedDepth;

    static
    {
        indices[depth] = Catalog.initialIndex();
    }

    public static Card current;
    public static Image image;

    public static boolean useFirstChild;
    public static boolean atHome;
    public static boolean loaded;

    public static ListFile mainList;
    public static Vector rootList;
    public static Vector cachedIds;
    public static Vector cachedImages;
    public static Vector currentList;
    public static Vector savedList;

    public static boolean stringPending;
    public static boolean cardPending;

    public static int counter;

    public static boolean accessGranted;
    public static boolean cancelled;

    public static boolean restored;
    public static boolean popped;
    public static boolean ready;

    public static Vector headers;
    public static Vector bodies;
    public static Vector footers;
    public static Vector lines;

    public static void reset()
    {
        Catalog.restored = false;
        Catalog.popped = false;
        Catalog.cardPending = false;
        Catalog.stringPending = false;
        
        indices = new int[9];
        depth = 0;
        indices[depth] = Catalog.initialIndex();
    }
    
    public static void saveState()
    {
        savedIndices = indices;
        savedDepth = depth;
        savedList = currentList;
        Catalog.stringPending = false;
        
        reset();
    }
    
    public static void restoreState()
    {
        Catalog.restored = true;
        Catalog.popped = false;
        indices = savedIndices;
        depth = savedDepth;
        currentList = savedList;
        Catalog.cardPending = false;
        Catalog.stringPending = false;
        
        savedIndices = null;
        savedDepth = 0;
        savedList = null;
    }

    public static void loadMainList()
    {
        Catalog.mainList = new ListFile("/data/main.lst");
    }

    public static final boolean isAtTop()
    {
        return depth == 0;
    }

    private static int initialIndex()
    {
        return 0;
    }

    public static final int currentIndex()
    {
        return indices[depth];
    }

    public static final void setCurrentIndex(int index)
    {
        indices[depth] = index;
    }

    public static String getRootName()
    {
        return (String)currentList.elementAt(0);
    }

    public static String getCurrentName()
    {
        return (String)currentList.elementAt(currentIndex() + 2);
    }

    public static Card getCurrentCard()
    {
        return (Card)currentList.elementAt(currentIndex() + 2);
    }

    public static int getChildCount()
    {
        return currentList.size() - 2;
    }

    public static void goBack()
    {
        setCurrentIndex(0);
        if(currentList.elementAt(2) instanceof String && !stringPending)
            stringPending = true;
        else if(currentList.elementAt(2) instanceof Card && !cardPending)
            cardPending = true;
        else
        {
            depth--;
            if(!isAtTop())
                currentList = (Vector)currentList.elementAt(1);
            else if(atHome)
            {
                MainScreen.instance.inSubmenu = false;
                currentList = rootList;
            }

            if(stringPending)
                stringPending = false;
            else if(cardPending)
                cardPending = false;
        }
    }

    public static byte goForward()
    {
        if(stringPending)
        {
            stringPending = false;
            return 1;
        }
        else if(cardPending)
        {
            cardPending = false;
            return 2;
        }
        currentList = isAtTop() && !atHome?
            rootList:
            useFirstChild?
                (Vector)currentList.elementAt(currentIndex() + 1): 
                (Vector)currentList.elementAt(currentIndex() + 2);
        depth++;
        if(currentList.elementAt(2) instanceof String)
            stringPending = true;
        else if(currentList.elementAt(2) instanceof Card)
            cardPending = true;
        
        return 0;
    }

    // '*' closes a header, a body and a footer in turn; '\n' closes a line
    public static void parseTemplate(String template)
    {
        int state = 1;
        int i = 0;
        int j = 0;
        
        headers = new Vector();
        bodies = new Vector();
        footers = new Vector();
        lines = new Vector();

        int len = template.length();
        while(i < len)
        {
            if(template.charAt(i) == '*')
            {
                if(state == 1)
                {
                    headers.addElement(template.substring(j, i));
                    state = 2;
                } 
                else if(state == 2)
                {
                    bodies.addElement(template.substring(j, i));
                    state = 3;
                }
                else
                {
                    footers.addElement(template.substring(j, i));
                    state = 1;
                }
                i++;
                j = i;
            }
            else if(template.charAt(i) == '\n')
            {
                lines.addElement(template.substring(j, i));
                i++;
                j = i;
            }
            else
            {
                i++;
            }
        }
    }
    
    public static String fetchText(String url)
    {
        String s = null;
        byte buffer[];
        HttpConnection connection = null;
        DataInputStream stream = null;
        try
        {
            connection = (HttpConnection)Connector.open(url);
            if(connection.getResponseCode() != HttpConnection.HTTP_OK)
                return null;
            stream = connection.openDataInputStream();
            int length = stream.readInt();
            if(length < 0 || length > Integer.MAX_VALUE - 8)
                return null;
            int i = length + 8;
            try
            {
                buffer = new byte[i];
            }
            catch(OutOfMemoryError error)
            {
                return null;
            }
            MainScreen.progress.begin(i / 0x20 + 3, 1);
            for(int j = 0; j < i; j++)
            {
                if(!Catalog.cancelled)
                {
                    if(j % 0x20 == 0)
                        MainScreen.progress.step();
                    buffer[j] = (byte)stream.read();
                }
            }

            if(Catalog.cancelled)
                return null;
            MainScreen.progress.step();
            s = new String(buffer);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(stream != null)
                    stream.close();
                if(connection != null)
                    connection.close();
            }
            catch(IOException exception)
            {
            }
        }
        return s;
    }

    public static Image fetchImage(String url, int size)
    {
        Image image = null;
        byte buffer[] = null;
        HttpConnection connection = null;
        DataInputStream stream = null;
        try
        {
            int i;
            connection = (HttpConnection)Connector.open(url);
            if(connection.getResponseCode() != HttpConnection.HTTP_OK)
                return null;
            stream = connection.openDataInputStream();
            buffer = new byte[size];
            MainScreen.progress.begin(size / 1024 + 3, 1);
            for(int j = 0; j < size; j++)
            {
                if(!Catalog.cancelled)
                {
                    if(j % 1024 == 0)
                        MainScreen.progress.step();
                    buffer[j] = (byte)stream.read();
                }
            }

            if(Catalog.cancelled)
                return null;
            image = Image.createImage(buffer, 0, buffer.length);
            MainScreen.progress.step();
            // keep at most 7 downloaded images in the cache
            if(Catalog.cachedIds.size() == 7)
            {
                Catalog.cachedIds.removeElementAt(0);
                ImageCache.remove((Integer)Catalog.cachedImages.elementAt(0));
                Catalog.cachedImages.removeElementAt(0);
            }
            if((i = ImageCache.store(buffer, current.id, size)) > -1)
            {
                Catalog.cachedIds.addElement(new Integer(current.id));
                Catalog.cachedImages.addElement(new Integer(i));
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            image = null;
        }
        finally
        {
            try
            {
                if(stream != null)
                    stream.close();
                if(connection != null)
                    connection.close();
            }
            catch(IOException exception)
            {
            }
        }
        return image;
    }

    public static boolean loadCardImage(Card card, boolean load)
    {
        boolean ret = false;
        if(card.local)
        {
            if(load)
                try
                {
                    if(Catalog.current.id <= 9)
                        Catalog.image = Image.createImage((new StringBuffer()).append("/0").append(Catalog.current.id).append("_").append(3).append(".png").toString());
                    else
                        Catalog.image = Image.createImage((new StringBuffer()).append("/").append(Catalog.current.id).append("_").append(3).append(".png").toString());
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            ret = true;
        }
        else
        {
            for(int j = 0; j < Catalog.cachedIds.size(); j++)
                if(card.id == ((Integer)Catalog.cachedIds.elementAt(j)).intValue())
                {
                    if(load)
                        Catalog.image = ImageCache.load(((Integer)Catalog.cachedImages.elementAt(j)).intValue());
                    ret = true;
                }
        }
        return ret;
    }
    
    public static final boolean checkAccessRecord()
    {
        boolean granted = false;
        try
        {
            RecordStore store = RecordStore.openRecordStore("AccessToHttp", true);
            granted = store.getNumRecords() > 0;
            store.closeRecordStore();
            if(!granted)
                RecordStore.deleteRecordStore("AccessToHttp");
        }
        catch(Throwable ex) {}
        return granted;
    }

    public static final void writeAccessRecord()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("AccessToHttp", true);
            store.addRecord(new byte[1], 0, 1);
            store.closeRecordStore();
        }
        catch(Throwable ex) {}
    }
    
    // \u0001 ends a section title, \u0002 a text entry; \u0003 to \u0007 end the fields of a card
    public static void loadTree(String baseFile, String root)
    {
        String data = "";
        Catalog.rootList = null;
        Card card = null;
        Vector elem;
        Vector parent;
        int start, pos, state, level;
        
        System.gc();
        
        Catalog.rootList = new Vector();
        Catalog.rootList.addElement(root);
        Catalog.rootList.addElement(null);
        try
        {
            data = Resources.read(baseFile).toString();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        pos = 0;
        level = 0;
        start = 0;
        state = 0;
        int strLength = data.length();
        
        while(pos < strLength)
        {
            if(data.charAt(pos) == '\u0001')
            {
                pos++;
                
                if(state != 0)
                {
                    level = Integer.parseInt(data.substring(pos, pos + 1));
                    state = 0;
                }
                else
                    level++;

                if(level > 1)
                {
                    parent = (Vector)Catalog.rootList.elementAt(Catalog.rootList.size() - 1);
                    for(int i = 0; i < level - 2; i++)
                        parent = (Vector)parent.elementAt(parent.size() - 1);
                }
                else
                    parent = Catalog.rootList;

                elem = new Vector();
                elem.addElement(data.substring(start, pos - 1));
                elem.addElement(parent);
                parent.addElement(elem);
                pos++;
                start = pos;
            }
            else if(data.charAt(pos) == '\u0002')
            {
                state = 1;
                
                if(level + 1 > 1)
                {
                    parent = (Vector)Catalog.rootList.elementAt(Catalog.rootList.size() - 1);
                    for(int i = 0; i < level - 1; i++)
                        parent = (Vector)parent.elementAt(parent.size() - 1);
                }
                else
                    parent = Catalog.rootList;

                parent.addElement(data.substring(start, pos));
                pos++;
                start = pos;
            }
            else if(data.charAt(pos) == '\u0003')
            {
                card = new Card();
                card.name = data.substring(start, pos);
                pos++;
                start = pos;
            }
            else if(data.charAt(pos) == '\u0004')
            {
                card.id = Integer.parseInt(data.substring(start, pos));
                pos++;
                start = pos;
            }
            else if(data.charAt(pos) == '\u0005')
            {
                card.local = Integer.parseInt(data.substring(start, pos)) != 0;
                pos++;
                start = pos;
            }
            else if(data.charAt(pos) == '\u0006')
            {
                card.text = data.substring(start, pos);
                pos++;
                start = pos;
            }
            else if(data.charAt(pos) == '\u0007')
            {
                state = 1;
                
                if(level + 1 > 1)
                {
                    parent = (Vector)Catalog.rootList.elementAt(Catalog.rootList.size() - 1);
                    for(int i = 0; i < level - 1; i++)
                        parent = (Vector)parent.elementAt(parent.size() - 1);
                }
                else
                    parent = Catalog.rootList;

                card.size = Integer.parseInt(data.substring(start, pos));
                parent.addElement(card);
                pos += 2;
                start = pos;
            }
            else
            {
                pos++;
            }
        }
    }
}
