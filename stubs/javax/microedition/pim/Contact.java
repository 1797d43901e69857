/* Stand-in for the JSR-75 PIM contact, only the members SmsBox calls; see PIM. */
package javax.microedition.pim;

public interface Contact
{
    int FORMATTED_NAME = 105;
    int TEL = 115;

    int countValues(int field);

    String getString(int field, int index);
}
