package sms;

/**
 * Told by SmsSender whether the SMS went out: sendPaid when it did, sendPlain when it did not.
 */
public interface SendListener
{
    void sendPlain();
    
    void sendPaid();
}
