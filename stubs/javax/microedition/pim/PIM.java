/*
 * Stand-in for the phone's contacts (JSR-75 PIM, which no registry serves): only the members
 * SmsBox calls. The contact list is the text file named by the system property pim.contacts, else
 * stubs/contacts.txt, one "name;number" a line. It is for the compiler and the emulator, never in
 * the MIDlet JAR.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM
{
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    public static PIM getInstance()
    {
        return new PIM();
    }

    public PIMList openPIMList(int pimListType, int mode) throws IOException
    {
        final Vector contacts = new Vector();
        BufferedReader in = new BufferedReader(new InputStreamReader(
            new FileInputStream(System.getProperty("pim.contacts", "stubs/contacts.txt")), "UTF-8"));
        for(String line; (line = in.readLine()) != null;)
        {
            final String[] fields = line.split(";", -1);
            if(fields.length == 2)
                contacts.addElement(new Contact()
                {
                    public int countValues(int field)
                    {
                        return value(field).length() > 0? 1: 0;
                    }

                    public String getString(int field, int index)
                    {
                        return value(field);
                    }

                    private String value(int field)
                    {
                        return field == TEL? fields[1]: fields[0];
                    }
                });
        }
        in.close();

        return new PIMList()
        {
            public Enumeration items()
            {
                return contacts.elements();
            }

            public void close() {}
        };
    }
}
