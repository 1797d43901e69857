/*
 * Stand-in for the phone's SMS sending. MicroEmulator's own class of this name (microemu-jsr-120)
 * opens nothing, so this one must come before it on the emulator's classpath. A text message sent
 * prints "SMS to <number>: <text>" on standard output; as a phone does, it refuses a text longer
 * than three concatenated parts.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
    static final int MAX_LENGTH = 3 * 153;

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        Connection connection = new Connection();
        connection.address = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    public Message newMessage(String type)
    {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address)
    {
        if(!TEXT_MESSAGE.equals(type))
            throw new IllegalArgumentException(type);
        Text message = new Text();
        message.address = address;
        return message;
    }

    public int numberOfSegments(Message message)
    {
        String text = ((TextMessage)message).getPayloadText();
        return text == null? 1: (text.length() + 152) / 153;
    }

    public Message receive() throws IOException
    {
        throw new IOException("receiving is not supported");
    }

    public void send(Message message) throws IOException
    {
        String text = ((TextMessage)message).getPayloadText();
        if(text != null && text.length() > MAX_LENGTH)
            throw new IllegalArgumentException("message too long");
        System.out.println("SMS to " + message.getAddress() + ": " + text);
    }

    public void setMessageListener(MessageListener listener) {}

    public void close() {}

    static class Text implements TextMessage
    {
        String address;
        String text;
        Date timestamp = new Date();

        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public Date getTimestamp() { return timestamp; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String text) { this.text = text; }
    }
}
