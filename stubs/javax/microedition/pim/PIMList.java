/* Stand-in for the JSR-75 PIM list, only the members SmsBox calls; see PIM. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList
{
    Enumeration items();

    void close();
}
