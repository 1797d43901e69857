package sms;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text SMS on its own thread and tells the listener how it went.
 */
public class SmsSender implements Runnable
{
    private SendListener listener;
    private String number;
    private String body;
    
    public SmsSender(SendListener listener)
    {
        this.listener = listener;
    }
    
    public void send(String number, String body)
    {
        this.number = number;
        this.body = body;
        new Thread(this).start();
    }
    
    public void run()
    {
        boolean sent = false;
        
        try
        {
            MessageConnection connection = (MessageConnection)Connector.open("sms://" + number);
            TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(body);
            connection.send(message);
            connection.close();
            sent = true;
        }
        catch(Exception e) {}
        
        // The listener is called on this sending thread, not the caller's.
        if(sent)
            listener.sendPaid();
        else
            listener.sendPlain();
    }
}
