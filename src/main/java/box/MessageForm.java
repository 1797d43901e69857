/*
 * Builds an SMS form with a phone-number recipient field, a body field whose visibility depends on
 * mode, and Send and Back buttons, plus Add postcard in mode 0. Soft-key commands go through
 * handleCommand and button presses through commandAction, and both refuse input while busy. send
 * saves the recipient to the "SmsBoxRMS" store, which show reads back on the next display, and
 * hands number and body to SmsSender. sendPlain and sendPaid then clear busy and return the
 * display to MainScreen in state 8.
 */
package box;

import engine.CommandForm;
import engine.FormCommand;
import engine.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import sms.SendListener;
import sms.SmsSender;

final class MessageForm extends CommandForm implements SendListener, ItemCommandListener
{
    /**
     * Created in the constructor with this form as its listener.
     */
    private SmsSender sender;
    
    private FormCommand backCommand;
    private FormCommand sendCommand;
    private FormCommand addCommand;
    
    private StringItem sendItem;
    private StringItem addItem;
    
    public TextField toField;
    public TextField bodyField;
    /**
     * Modes 0, 3 and 4 show an editable body. Mode 1 keeps a body that is never appended, so only
     * text set through showText is sent. Only mode 0 gets the Add postcard button.
     */
    private byte mode;
    /**
     * Set by send and cleared only by sendPlain or sendPaid. While it is true every command, Back
     * included, is ignored.
     */
    private boolean busy;
    
    public MessageForm(String title, byte mode)
    {
        super(title);
        this.mode = mode;
        
        toField = new TextField(Resources.translate("To:"), null, 15, TextField.PHONENUMBER);
        this.append(toField);
        
        switch(mode)
        {
            case 0:
            case 3:
            case 4:
                bodyField = new TextField(Resources.translate("Text:"), null, 1000, TextField.ANY);
                this.append(bodyField);
                break;
            case 1:
                bodyField = new TextField("Hidden", null, 1000, TextField.ANY);
                break;
        }
        
        // The last constructor argument is the number handleCommand switches on: 0 send, 1 back, 2
        // add postcard, 3 address book.
        sendCommand = new FormCommand(Resources.translate("Send"), Command.ITEM, 0,0);
        backCommand = new FormCommand(Resources.translate("Back"), Command.BACK, 0, 1);
        this.addCommand(sendCommand);
        this.addCommand(backCommand);
        this.addCommand(new FormCommand(Resources.translate("Address book"), Command.ITEM, 0, 3));
        
        sendItem = new StringItem("", Resources.translate("Send"), StringItem.BUTTON);
        sendItem.setLayout(StringItem.LAYOUT_CENTER);
        this.append(sendItem);
        // The default command lets the button fire sendCommand through commandAction, where the
        // item itself tells which button was pressed.
        sendItem.setDefaultCommand(sendCommand);
        sendItem.setItemCommandListener(this);
        
        if(mode == 0)
        {
            this.append(new StringItem("", "\r\n"));
            
            addCommand = new FormCommand(Resources.translate("Add postcard"), Command.ITEM, 0, 2);
            this.addCommand(addCommand);
            
            addItem = new StringItem("", Resources.translate("Add postcard"), StringItem.BUTTON);
            addItem.setLayout(StringItem.LAYOUT_CENTER);
            this.append(addItem);
            addItem.setDefaultCommand(addCommand);
            addItem.setItemCommandListener(this);
        }
        
        this.setCommandListener(this);
        sender = new SmsSender(this);
    }
    
    public final void show(MIDlet midlet)
    {
        this.loadDraft();
        Display.getDisplay(midlet).setCurrent(this);
        
        // Busy-waits with Thread.yield until the display has actually made the form current, so
        // the item change below happens on a visible form.
        while(!this.isShown())
            Thread.yield();
        
        // append and remove a dummy item once the form is visible
        this.append("Shit");
        this.delete(this.size() - 1);
    }
    
    public final void showText(String text)
    {
        bodyField.setString(text);
    }
    
    private void loadDraft()
    {
        try
	{
        	// Only the first record is read, and it holds only the recipient number. Any failure
        	// leaves toField unchanged.
        	RecordStore store = RecordStore.openRecordStore("SmsBoxRMS", true);
        
        	if(store.getNumRecords() > 0)
		{
            		RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
            		byte b[] = enumeration.nextRecord();

            		final ByteArrayInputStream inStream = new ByteArrayInputStream(b);
            		final DataInputStream dataInStream = new DataInputStream(inStream);

            		toField.setString(dataInStream.readUTF());
		}

        	store.closeRecordStore();
	} 
	catch (Exception ex) {}
    }

    private void saveDraft()
    {

        try 
	{ 
		// Deleting and recreating the store keeps a single record, the one loadDraft reads first.
		RecordStore.deleteRecordStore("SmsBoxRMS");
        	RecordStore store = RecordStore.openRecordStore("SmsBoxRMS", true);

        	final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        	final DataOutputStream dataOutput = new DataOutputStream(outputStream);

        	dataOutput.writeUTF(toField.getString());

        	store.addRecord(outputStream.toByteArray(), 0, outputStream.toByteArray().length);
        	store.closeRecordStore();
	}
	catch(Exception e){e.printStackTrace();}
    }
    
    private void send()
    {
        if(busy)
            return;
        
        String number = "";
        String body = "";
        // An empty recipient sends nothing and leaves busy false, so the user can enter a number
        // and try again.
        if(!toField.getString().equals(""))
        {
            busy = true;
            saveDraft();
            // The body is read from bodyField even in mode 1, where it is not on screen.
            body = bodyField.getString();
            number = toField.getString();
            sender.send(number, body);
        }
    }
    
    public final void handleCommand(int commandNumber)
    {
        if(busy)
            return;
        
        switch(commandNumber)
        {
            case 0:
                send();
                break;
            case 2:
                platform.Device.canvas.activate();
                MainScreen.instance.pickPostcard(this);
                break;
            case 3:
                openAddressBook();
                break;
            case 1:
                // Only mode 0 moves MainScreen to state 2 before going back. Other modes return to
                // the canvas in whatever state it had.
                if(mode == 0)
                {
                    MainScreen.instance.setState((byte)2);
                }
                platform.Device.canvas.activate();
                platform.Device.show(SmsBox.instance);
                break;
        }
    }
    
    public void commandAction(Command c, Item i)
    {
        
        if(busy)
            return;
        
        if(i == sendItem)
            send();
        else if(i == addItem)
        {
            platform.Device.canvas.activate();
            MainScreen.instance.pickPostcard(this);
        }
    }
    
    public final void openAddressBook()
    {
        // State 11 is set before the canvas is shown again, so MainScreen opens in that state.
        MainScreen.instance.setState((byte)11);
        platform.Device.canvas.activate();
        platform.Device.show(SmsBox.instance);
    }
    
    public final void sendPlain()
    {
        // Clearing busy here re-enables the form's commands once the send has been reported.
        busy = false;
        
        MainScreen manager = MainScreen.instance;
        manager.paid = false;
        manager.setState((byte)8);
        // The canvas scene is reset to MainScreen before activation, so state 8 is drawn rather
        // than whatever scene was current.
        platform.Device.canvas.scene = manager;
        platform.Device.canvas.activate();
        platform.Device.show(SmsBox.instance);
    }
    
    public final void sendPaid()
    {
        busy = false;
        
        MainScreen manager = MainScreen.instance;
        // The paid flag it sets on MainScreen is the only difference from sendPlain.
        manager.paid = true;
        manager.setState((byte)8);
        platform.Device.canvas.scene = manager;
        platform.Device.canvas.activate();
        platform.Device.show(SmsBox.instance);
    }
}
