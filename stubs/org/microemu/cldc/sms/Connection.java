/*
 * Stand-in for the phone's SMS sending. MicroEmulator's own class of this name (microemu-jsr-120)
 * opens nothing, so this one must come before it on the emulator's classpath. A text message sent
 * prints "SMS to <number>: <text>"; as a phone does, it refuses a text longer than three parts.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection, TextMessage
{
    private String address;
    private String text;

    public javax.microedition.io.Connection open(String name)
    {
        return (Connection)newMessage(TEXT_MESSAGE, name.substring(name.indexOf("://") + 3));
    }

    /** A connection is also its own message, to its address. */
    public Message newMessage(String type)
    {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address)
    {
        Connection message = new Connection();
        message.address = address;
        return message;
    }

    public int numberOfSegments(Message message)
    {
        return (((TextMessage)message).getPayloadText().length() + 152) / 153;
    }

    public void send(Message message)
    {
        if(numberOfSegments(message) > 3)
            throw new IllegalArgumentException("message too long");
        System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage)message).getPayloadText());
    }

    public Message receive() throws IOException
    {
        throw new IOException("receiving is not supported");
    }

    public void setMessageListener(MessageListener listener) {}

    public void close() {}

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public Date getTimestamp() { return null; }

    public String getPayloadText() { return text; }

    public void setPayloadText(String text) { this.text = text; }
}
