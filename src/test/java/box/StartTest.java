/*
 * Checks start-up and browsing through the Phone harness: the MIDlet opens into the main menu
 * drawn by the device canvas, keeps that screen over a pause and resume, and quits on BACK. It
 * also checks the main menu items and the Russian translations, browsing into sections and back,
 * and that the stored record flag is read only at start.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
    @Test
    public void startsIntoTheMainMenuKeepsItOverAPauseAndQuits() throws Exception
    {
        Phone phone = new Phone();
        Object screen = phone.screen();
        // The main menu screen is the scene the device canvas draws.
        assertSame(screen, Phone.get(Phone.get(phone.type("platform.Device"), "canvas"), "scene"));
        assertEquals("http://127.0.0.1:8080/", Phone.get(phone.type("box.Config"), "url"));
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(screen, phone.screen());
        assertEquals(0, phone.state());
        phone.key(Phone.BACK);
        // BACK in the main menu ends the MIDlet, so the emulator's current MIDlet is no longer a
        // class from the box package.
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().startsWith("box"));
    }
    
    @Test
    public void mainMenuListsMainLstAndTheUiSpeaksRussian() throws Exception
    {
        Phone phone = new Phone();
        assertEquals("[SMS тексты, Пожелания, Тосты]", phone.items());
        assertEquals("Отправить", Phone.invoke(phone.type("engine.Resources"), "translate", "Send"));
        // A key with no translation comes back unchanged.
        assertEquals("Unknown", Phone.invoke(phone.type("engine.Resources"), "translate", "Unknown"));
    }
    
    @Test
    public void browsesIntoSectionsAndBackToTheMenu() throws Exception
    {
        Phone phone = new Phone();
        phone.key(Phone.SELECT);
        assertEquals("[Стихи, Друзья, Открытки]", phone.items());
        phone.key(Phone.DOWN, Phone.SELECT);
        assertEquals("[Добрые слова]", phone.items());
        phone.key(Phone.SELECT, Phone.SELECT);
        assertEquals(2, phone.state());
        assertEquals("Привет, друг!", Phone.invoke(phone.type("box.Catalog"), "getCurrentName"));
        // Each BACK goes up one level, and BACK in the section list returns to the main menu
        // (state 0).
        phone.key(Phone.BACK, Phone.BACK, Phone.BACK);
        assertEquals("[Стихи, Друзья, Открытки]", phone.items());
        phone.key(Phone.BACK);
        assertEquals(0, phone.state());
    }
    
    @Test
    public void recordFlagIsSetOnlyOnceWritten() throws Exception
    {
        Phone phone = new Phone();
        assertFalse((Boolean)Phone.get(phone.type("box.SmsBox"), "hasRecord"));
        Phone.invoke(phone.type("box.SmsBox"), "writeRecord");
        // hasRecord is read when the MIDlet starts, so writing the record changes it only after
        // this restart.
        phone.start();
        assertTrue((Boolean)Phone.get(phone.type("box.SmsBox"), "hasRecord"));
    }
}
