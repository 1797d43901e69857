/*
 * Drives the MIDlet through Phone. Four selects reach a message form, where the recipient is set.
 * The address book is opened and backed out of, leaving the form and number as they were. Opened
 * again, it lists the emulator's contacts as name and number, and picking the second puts its
 * number into the recipient.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class AddressBookTest
{
    @Test
    public void putsAPickedNumberIntoTheRecipientOrLeavesTheFormAsItWas() throws Exception
    {
        Phone phone = new Phone();
        phone.key(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Form form = phone.form();
        phone.field(form, "toField").setString("123");
        phone.command(form, "Адресная книга");
        phone.key(Phone.BACK);
        assertSame(form, phone.form());
        assertEquals("123", phone.field(form, "toField").getString());
        phone.command(form, "Адресная книга");
        phone.key();
        assertEquals("[Анна +79001234567, Борис +79007654321]", phone.items());
        phone.key(Phone.DOWN, Phone.SELECT);
        assertEquals("+79007654321", phone.field(phone.form(), "toField").getString());
    }
}
