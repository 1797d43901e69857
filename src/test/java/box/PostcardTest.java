package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.ContentServer;

public class PostcardTest
{
    static final int SELECT = Phone.SELECT, DOWN = Phone.DOWN;
    HttpServer server;
    
    @Before
    public void serve() throws Exception
    {
        server = ContentServer.start(new File("stubs/www"), 8080);
    }
    
    @After
    public void stop()
    {
        server.stop(0);
    }
    
    @Test
    public void addsAPickedCardToTheMessage() throws Exception
    {
        Phone phone = new Phone();
        // Four SELECTs open the first section, its first list and its first text, leaving that
        // text's message form current.
        phone.key(SELECT, SELECT, SELECT, SELECT);
        Form form = phone.form();
        phone.command(form, "Добавить открытку");
        assertEquals("[Стихи, Друзья, Открытки]", phone.items());
        // DOWN, DOWN, SELECT enters Открытки, and the next SELECTs pick the first card, whose text
        // is appended to the body with no separator.
        phone.key(DOWN, DOWN, SELECT, SELECT, SELECT);
        assertEquals("Роза красная, фиалка синяяТебе роза! (открытка 1)", phone.field(phone.form(), "bodyField").getString());
        phone.command(form, "Назад");
        phone.key();
        // Going back from the form leaves the catalog's current item on the text, so picking a
        // card did not replace it.
        assertEquals(2, phone.state());
        assertEquals("Роза красная, фиалка синяя", Phone.invoke(phone.type("box.Catalog"), "getCurrentName"));
    }
    
    @Test
    public void sendsACard() throws Exception
    {
        Phone phone = new Phone();
        phone.key(SELECT, DOWN, DOWN, SELECT, SELECT, SELECT);
        Form form = phone.form();
        phone.field(form, "toField").setString("5550003");
        phone.command(form, "Отправить");
        // Sending does not finish within the key handling, so the test polls until the result
        // screen (state 8) is shown.
        Phone.until(() -> phone.state() == 8);
        assertEquals(true, Phone.out.toString().contains("SMS to 5550003: Тебе роза! (открытка 1)\n"));
        phone.key(SELECT);
        assertEquals(3, phone.state());
    }
    
    @Test
    public void downloadsACardAskingOnceThenTakesItFromTheCache() throws Exception
    {
        Phone phone = new Phone();
        // The second card's first download asks for network access (state 4), and SELECT grants
        // it.
        phone.key(SELECT, DOWN, DOWN, SELECT, DOWN, SELECT);
        assertEquals(4, phone.state());
        phone.key(SELECT);
        Phone.until(() -> phone.state() == 3);
        assertNotNull(phone.catalog("image"));
        assertEquals("[2]", phone.catalog("cachedIds").toString());
        server.stop(0);
        // phone.start() launches the MIDlet again, so the granted access and the cached card come
        // back from storage, and with the server stopped the image can only come from the cache.
        phone.start();
        assertEquals(true, phone.catalog("accessGranted"));
        phone.key(SELECT, DOWN, DOWN, SELECT, DOWN, SELECT);
        assertEquals(3, phone.state());
        assertNotNull(phone.catalog("image"));
    }
    
    @Test
    public void refusedOrCancelledDownloadKeepsNothing() throws Exception
    {
        Phone phone = new Phone();
        // BACK on the access question refuses it: the card list returns and the refusal is not
        // stored as a grant.
        phone.key(SELECT, DOWN, DOWN, SELECT, DOWN, SELECT, Phone.BACK);
        assertEquals("[Роза, Солнце]", phone.items());
        assertEquals(false, phone.catalog("accessGranted"));
        server.stop(0);
        // A server that never answers keeps the download loading.
        try(ServerSocket silent = new ServerSocket(8080, 5, InetAddress.getLoopbackAddress()))
        {
            phone.key(DOWN, SELECT, SELECT);
            assertEquals(5, phone.state());
            phone.key(Phone.BACK);
            assertEquals(1, phone.state());
        }
        // The wait lets a late end of the closed download show up, and neither the screen nor the
        // cache may change.
        Thread.sleep(300);
        assertEquals(1, phone.state());
        assertEquals("[]", phone.catalog("cachedIds").toString());
    }
    
    @Test
    public void cancelledDownloadsCloseTheirConnections() throws Exception
    {
        // The server is stopped first so that the partial socket can bind port 8080.
        server.stop(0);
        Phone phone = new Phone();
        try(ServerSocket partial = new ServerSocket(8080, 5, InetAddress.getLoopbackAddress()))
        {
            closesOnCancel(phone, partial, "\0\0\0\1", DOWN, SELECT, SELECT);
            closesOnCancel(phone, partial, "", SELECT, DOWN, DOWN, SELECT, DOWN, SELECT);
        }
    }
    
    /** A server sends part of a text or a card and, once the user has cancelled, one byte more. */
    void closesOnCancel(Phone phone, ServerSocket partial, String body, int... keys) throws Exception
    {
        phone.key(keys);
        assertEquals(5, phone.state());
        // The phone's request waits in the socket's backlog until it is accepted here.
        Socket socket = partial.accept();
        // A connection the phone never closes makes the read loop below fail after three seconds
        // instead of hanging.
        socket.setSoTimeout(3000);
        // The header promises 107 bytes but far fewer are sent, so the phone's read stays blocked
        // mid-body.
        socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: 107\r\n\r\n" + body + "0").getBytes());
        phone.key(Phone.BACK);
        // The extra byte wakes the read that is blocked after the cancel.
        socket.getOutputStream().write('1');
        InputStream in = socket.getInputStream();
        while(in.read() > -1);
    }
    
    @Test
    public void buildsMessagesFromTemplates() throws Exception
    {
        Phone phone = new Phone();
        // DOWN, SELECT, SELECT opens Пожелания and its first entry, whose template choices load
        // into state 6.
        phone.key(DOWN, SELECT, SELECT);
        Phone.until(() -> phone.state() == 6);
        assertEquals("[Привет! , Дорогой друг! ]", phone.items());
        phone.key(SELECT, DOWN, SELECT, SELECT);
        Form form = phone.form();
        assertEquals("Привет! Будь счастлив! Целую.", phone.field(form, "bodyField").getString());
        phone.command(form, "Назад");
        // Тосты is reached from the main menu; picking one of its items puts that whole item in
        // the body.
        phone.key(Phone.BACK, DOWN, DOWN, SELECT);
        Phone.until(() -> phone.state() == 6);
        assertEquals("[За дружбу!, За любовь!, За удачу!]", phone.items());
        phone.key(DOWN, SELECT);
        assertEquals("За любовь!", phone.field(phone.form(), "bodyField").getString());
    }
}
