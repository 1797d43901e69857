/*
 * Starts the MIDlet. A static block derives tag from the JAR manifest. On first launch only,
 * startApp sets up Config and the Catalog image cache, reads two record-store flags, shows two
 * timed splash images while Resources.load reads /data/, and then switches the canvas to a
 * MainScreen. checkRecordStore and writeRecord keep a one-record marker store that decides
 * hasRecord.
 */
package box;

import engine.MainCanvas;
import engine.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SmsBox extends MIDlet
{
    public static int tag;
    public static boolean hasRecord;
    public static String language;
    public static String region;
    public static String title;
    public static SmsBox instance;
    
    private boolean paused = false;

    static
    {
        InputStream stream = null;
        try
        {
            stream = new Object().getClass().getResourceAsStream("/META-INF/MANIFEST.MF");

            long sum = 0;
            int c;

            while((c = stream.read()) != -1)
                sum += c;

            SmsBox.tag = (int)(sum % 5 + 5);
		    SmsBox.tag = 8;
        }
        catch(IOException e)
        {
            SmsBox.tag = 1;
        }
        finally
        {
            try
            {
                if(stream != null)
                    stream.close();
            }
            catch(IOException e)
            {
            }
        }
    }

    protected final void startApp()
    {
        // A resume after pauseApp only clears the flag, so the setup below runs once per process.
        if(paused)
        {
            paused = false;
            return;
        }
        
        instance = this;
		
        Config.init(this);
        
        Catalog.cachedIds = new Vector();
        Catalog.cachedImages = new Vector();
        
        ImageCache.loadIndex(Catalog.cachedIds, Catalog.cachedImages);
        
        // A Config.code of "99" counts as having the record without opening the store at all.
        SmsBox.hasRecord = Config.code != null && Config.code.compareTo("99") == 0? true: SmsBox.checkRecordStore();
        Catalog.accessGranted = Catalog.checkAccessRecord();
        
        MainCanvas canvas = new MainCanvas();
        Splash splash = new Splash(canvas);
        
        try
        {
            splash.image = Image.createImage("/logo-smsbox.png");
        }
        catch(IOException e) {}
        
        canvas.scene = splash;
        Display.getDisplay(this).setCurrent(canvas);
        canvas.activate();
        splash.begin(2000);
        
        try
        {
            Resources.load(tag, "/data/", "ru");
        }
        catch(IOException e) {}

        splash.finish();
        
        try
        {
            splash.image = Image.createImage("/splash.png");
            splash.begin(2000);
        }
        catch(IOException e) {}
        
        MainScreen main = new MainScreen(canvas);
        splash.finish();
        // The scene is swapped while holding the splash object's monitor, the object canvas.scene
        // pointed to until now.
        synchronized(canvas.scene)
        {
            canvas.getKeyStates();
            canvas.scene = main;
        }
    }


    protected final void pauseApp()
    {
        paused = true;
    }


    protected final void destroyApp(boolean unconditional){}
    
    public final void quit()
    {
        this.notifyDestroyed();
    }
    
    public static final boolean checkRecordStore()
    {
        boolean _checkRecordStore = false;
        try
        {
            // Opening with create set to true makes the store if it is absent. An empty store is
            // deleted again so the check leaves nothing behind, and any failure gives false.
            RecordStore store = RecordStore.openRecordStore("DemoLove2", true);
            _checkRecordStore = store.getNumRecords() > 0;
            store.closeRecordStore();
            if(!_checkRecordStore)
                RecordStore.deleteRecordStore("DemoLove2");
        }
        catch(Throwable ex) {}
        return _checkRecordStore;
    }

    public static final void writeRecord()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("DemoLove2", true);
            // A single one-byte record is enough for checkRecordStore to return true from now on.
            store.addRecord(new byte[1], 0, 1);
            store.closeRecordStore();
        }
        catch(Throwable ex) {}
    }
}
