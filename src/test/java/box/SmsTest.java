/*
 * Sends an SMS from a text's message form through the Phone harness and reads what the SMS
 * connection prints to standard output, as captured in Phone.out. It checks that an empty
 * recipient keeps the form, that a sent text is paid and its recipient remembered, that commands
 * given while sending are ignored so that only one message goes out, and that a text too long to
 * send ends unpaid with nothing printed.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SmsTest
{
    @Test
    public void sendsTheTextAndRemembersTheRecipient() throws Exception
    {
        Phone phone = new Phone();
        phone.key(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Form form = phone.form();
        assertEquals("Роза красная, фиалка синяя", phone.field(form, "bodyField").getString());
        phone.command(form, "Отправить");
        // The recipient is still empty, so after the wait the form must still be current.
        Thread.sleep(300);
        assertSame(form, phone.display().getCurrent());
        assertEquals(2, phone.state());
        phone.field(form, "toField").setString("5550001");
        phone.command(form, "Отправить");
        Phone.until(() -> phone.state() == 8);
        assertEquals(true, Phone.get(phone.screen(), "paid"));
        assertEquals(true, Phone.out.toString().contains("SMS to 5550001: Роза красная, фиалка синяя\n"));
        phone.key(Phone.SELECT);
        assertEquals(2, phone.state());
        // The next form opened from the text already holds the last recipient.
        phone.key(Phone.SELECT);
        assertEquals("5550001", phone.field(phone.form(), "toField").getString());
    }
    
    @Test
    public void ignoresCommandsWhileSendingAndTellsWhenNotSent() throws Exception
    {
        Phone phone = new Phone();
        phone.key(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        Form form = phone.form();
        Object canvas = Phone.get(phone.type("platform.Device"), "canvas");
        Phone.until(() -> Phone.get(canvas, "thread") == null);
        phone.field(form, "toField").setString("5550002");
        // The stand-in cannot print the SMS, so the sending lasts, while this holds standard output.
        synchronized(System.out)
        {
            phone.command(form, "Отправить");
            phone.command(form, "Назад");
            phone.command(form, "Отправить");
            assertNull(Phone.get(canvas, "thread"));
        }
        Phone.until(() -> phone.state() == 8);
        // Splitting on the phrase gives one more piece than it has matches, so this requires
        // exactly one message.
        assertEquals(1, Phone.out.toString().split("SMS to 5550002").length - 1);
        
        phone.key(Phone.SELECT, Phone.SELECT);
        form = phone.form();
        // 500 characters make (500 + 152) / 153 = 4 segments, over the three the SMS connection
        // accepts, so the send fails.
        phone.field(form, "bodyField").setString(new String(new char[500]).replace('\0', 'x'));
        phone.command(form, "Отправить");
        Phone.until(() -> phone.state() == 8);
        assertEquals(false, Phone.get(phone.screen(), "paid"));
        assertFalse(Phone.out.toString().contains("xxxxx"));
        phone.key(Phone.SELECT);
        assertEquals(2, phone.state());
    }
}
