package box;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsIntoTheMainMenu() throws Exception
    {
        Phone phone = new Phone();
        assertEquals((byte)0, phone.state());
        phone.key(Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        phone.field(phone.form(), "toField").setString("5551234");
        phone.command(phone.form(), "sendCommand");
        Phone.until(() -> (Byte)phone.state() == 8);
        assertEquals(true, Phone.out.toString().contains("SMS to 5551234: Роза"));
    }
}
