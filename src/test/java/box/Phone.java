/*
 * Boots the built MIDlet JAR in a headless MicroEmulator with an in-memory record store and drives
 * it from JUnit. Key presses go through the display once a Canvas is current, commands fire by
 * label on the current Form, and MIDlet objects such as MainScreen.instance and Catalog's fields
 * are reached by reflection. System.out is redirected into out, so printed output can be checked.
 * Every wait polls every 100 ms and fails the test after 100 tries.
 */
package box;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.Assert.fail;

/**
 * The MIDlet JAR run in MicroEmulator as a phone runs it, RMS in memory. Its classes belong to the
 * emulator's MIDlet class loader, so their objects are read by name.
 */
class Phone
{
    /**
     * The same codes MainScreen reads: up, down, select, and the right soft key for back.
     */
    static final int UP = -1, DOWN = -2, SELECT = -5, BACK = -7;
    /** What the stand-ins print, the SMS sent among it. */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    
    static
    {
        // Autoflush sends each println into out at once.
        System.setOut(new PrintStream(out, true));
    }
    
    private final Common emulator;
    
    Phone() throws Exception
    {
        // Reads Headless's private emulator field to get the Common that initParams configures.
        emulator = (Common)get(new Headless(), "emulator");
        // The JAR path target/smsbox.jar is relative to the working directory.
        emulator.initParams(new ArrayList<Object>(Arrays.asList("--rms", "memory", "target/smsbox.jar")),
            new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        start();
    }
    
    /** Starts the MIDlet anew in the same phone, its record stores kept. */
    void start()
    {
        emulator.initMIDlet(true);
    }
    
    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
    
    void key(int... codes) throws Exception
    {
        for(int code: codes)
        {
            // Between keys a form may be showing, so each key waits for a canvas. The 250 ms pause
            // lets the canvas loop, which keeps only the last key, take each key before the next
            // one arrives.
            until(() -> display().getCurrent() instanceof Canvas);
            display().keyPressed(code);
            Thread.sleep(250);
        }
    }
    
    Class<?> type(String name) throws Exception
    {
        // Classes must come from the MIDlet's loader, since the test's own box classes would be
        // different classes with separate static fields.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }
    
    Object screen() throws Exception
    {
        return get(type("box.MainScreen"), "instance");
    }
    
    byte state() throws Exception
    {
        return (Byte)get(screen(), "state");
    }
    
    Object catalog(String field) throws Exception
    {
        return get(type("box.Catalog"), field);
    }
    
    /** The lines MainScreen lists in its state, as text. */
    String items() throws Exception
    {
        // items is private, so it is invoked by reflection; a Vector's toString gives text such as
        // "[a, b]".
        return invoke(screen(), "items").toString();
    }
    
    /** The message form once it is shown. */
    Form form() throws Exception
    {
        until(() -> display().getCurrent() instanceof Form);
        return (Form)display().getCurrent();
    }
    
    TextField field(Form form, String name) throws Exception
    {
        return (TextField)get(form, name);
    }
    
    /** Fires the form's command of that label, as the phone's menu does. */
    void command(Form form, String label) throws Exception
    {
        // getCommands is looked up by name on the form's class or one of its superclasses.
        for(Object c: (Vector<?>)invoke(form, "getCommands"))
            if(((Command)c).getLabel().equals(label))
            {
                display().commandAction((Command)c, form);
                return;
            }
        fail(label);
    }
    
    static Object invoke(Object target, String name, Object... args) throws Exception
    {
        // Searches the class itself first, then each superclass, matching by name and argument
        // count only. A Class target makes the call static.
        for(Class<?> type = target instanceof Class? (Class<?>)target: target.getClass(); ; type = type.getSuperclass())
            for(Method method: type.getDeclaredMethods())
                if(method.getName().equals(name) && method.getParameterCount() == args.length)
                {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
    }
    
    static Object get(Object target, String name) throws Exception
    {
        Class<?> type = target instanceof Class? (Class<?>)target: target.getClass();
        // getDeclaredField looks only at the exact class, not its superclasses, unlike invoke.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
    
    static void until(Callable<Boolean> condition) throws Exception
    {
        // Up to 100 tries, 100 ms apart, so about ten seconds before the test fails.
        for(int i = 0; i < 100; i++, Thread.sleep(100))
            if(condition.call())
                return;
        fail("timed out");
    }
}
