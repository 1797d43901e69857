/*
 * Keeps each downloaded postcard image as one record in the SmsBoxImages record store, the record
 * holding the card id as a four-byte int followed by the image bytes. store appends a record and
 * returns its record id, or -1 on any failure. loadIndex walks the record ids and fills two
 * parallel vectors with the card id and the record id, load turns a record back into an Image, and
 * remove deletes one. Each method opens and closes the store itself, so no handle is kept between
 * calls.
 */
package box;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * The downloaded postcard images, one record each: the card id, then the image bytes.
 */
final class ImageCache
{
    private static RecordStore open() throws Exception
    {
        return RecordStore.openRecordStore("SmsBoxImages", true);
    }
    
    static void loadIndex(Vector ids, Vector images)
    {
        try
        {
            RecordStore store = open();
            // Record ids grow, so this walk is oldest first.
            for(int i = 1; i < store.getNextRecordID(); i++)
            {
                // Deleted records leave gaps in the id sequence; getRecord throws
                // InvalidRecordIDException for those, and that id is skipped.
                try
                {
                    byte[] b = store.getRecord(i);
                    ids.addElement(new Integer(new DataInputStream(new ByteArrayInputStream(b)).readInt()));
                    // images gets the record id, not the image, at the same index as the card id
                    // in ids.
                    images.addElement(new Integer(i));
                }
                catch(InvalidRecordIDException e) {}
            }
            store.closeRecordStore();
        }
        catch(Exception e) {}
    }
    
    static int store(byte[] data, int id, int size)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DataOutputStream(out).writeInt(id);
            // Only the first size bytes of data are kept, so data may be a larger buffer.
            out.write(data, 0, size);
            
            RecordStore store = open();
            int record = store.addRecord(out.toByteArray(), 0, out.size());
            store.closeRecordStore();
            return record;
        }
        catch(Exception e)
        {
            return -1;
        }
    }
    
    static void remove(Integer recordId)
    {
        try
        {
            RecordStore store = open();
            store.deleteRecord(recordId.intValue());
            store.closeRecordStore();
        }
        catch(Exception e) {}
    }
    
    static Image load(int recordId)
    {
        try
        {
            RecordStore store = open();
            byte[] b = store.getRecord(recordId);
            store.closeRecordStore();
            // Skips the four id bytes that store wrote ahead of the image.
            return Image.createImage(b, 4, b.length - 4);
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
