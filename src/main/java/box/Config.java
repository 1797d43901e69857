package box;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's settings from its JAD or manifest: SmsBox-Code and SmsBox-Url, the content
 * server's base URL.
 */
final class Config
{
    static String code;
    static String url;
    
    static void init(MIDlet midlet)
    {
        code = midlet.getAppProperty("SmsBox-Code");
        url = midlet.getAppProperty("SmsBox-Url");
    }
}
