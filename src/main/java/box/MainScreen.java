/*
 * The screens on MainCanvas, by state: 0 main menu, 1 catalog, 2 text, 3 card, 4 the question
 * before going online, 5 loading, 6 template, 8 sent or not, 11 address book. Up and down move,
 * select or the left soft key acts, the right soft key or left goes back.
 */
package box;

import engine.MainCanvas;
import engine.Progress;
import engine.Resources;
import engine.Scene;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

import platform.Device;

final class MainScreen implements Scene, Runnable
{
    /**
     * Set by the constructor; the test harness also reads it by reflection.
     */
    static MainScreen instance;
    /**
     * Shared by every screen; load resets it to 0 of 1 steps, and state 5 paints it.
     */
    static Progress progress = new Progress();
    
    /**
     * True while the tree opened from the main menu is shown; back clears it when it climbs to the
     * top.
     */
    boolean inSubmenu;
    /**
     * Read only when painting state 8, where it chooses between "Message sent" and "Message not
     * sent".
     */
    boolean paid;
    
    private MainCanvas canvas;
    private byte state;
    /**
     * The state the open form was written from, where state 8 and the address book return.
     */
    private byte returnState;
    /**
     * The highlighted row in every list state except 1, whose row is held by Catalog.
     */
    private int selected;
    /**
     * Set by pickPostcard while the catalog is browsed for a card to add to the form.
     */
    private boolean picking;
    /**
     * Set by run when a download returns null; state 5 then shows the failure, and any key goes
     * back.
     */
    private boolean failed;
    /**
     * Chooses between fetchImage and fetchText in run, and where back from states 4 and 5 leads.
     */
    private boolean imageDownload;
    private String url;
    /**
     * The template's header, body and footer picked so far, and which of them is picked next.
     */
    private String message;
    private int part;
    private MessageForm form;
    private Vector contacts;
    private Vector numbers;
    
    MainScreen(MainCanvas canvas)
    {
        instance = this;
        this.canvas = canvas;
        Device.canvas = canvas;
        Catalog.loadMainList();
    }
    
    /**
     * The canvas thread holds this object's monitor while it calls keyPressed and paint, so being
     * synchronized keeps a state change from interleaving with a paint. Each entry to state 11
     * reads the contacts again.
     */
    synchronized void setState(byte state)
    {
        this.state = state;
        selected = 0;
        part = 0;
        message = "";
        failed = false;
        if(state == 11)
            loadContacts();
    }
    
    /**
     * saveState keeps the browse position, so that restoreState can bring it back when picking
     * ends, either by selecting a card in state 3 or by backing out of the top of the tree in
     * state 1.
     */
    synchronized void pickPostcard(MessageForm form)
    {
        this.form = form;
        Catalog.saveState();
        Catalog.goForward();
        setState((byte)1);
        picking = true;
        Device.show(SmsBox.instance);
    }
    
    public void keyPressed(int keyCode)
    {
        // In state 8, and in state 5 after a failure, any key leaves, whatever its code.
        if(state == 8)
            setState(returnState);
        else if(state == 5 && failed)
            back();
        else if(keyCode == -1 || keyCode == -2)
        {
            Vector items = items();
            if(items != null && items.size() > 0)
            {
                // Adding size - 1 steps back without the sum going negative: with 4 items, up at 0
                // gives (0 + 3) % 4 = 3, and down at 3 gives 4 % 4 = 0.
                int i = (index() + (keyCode == -1? items.size() - 1: 1)) % items.size();
                if(state == 1)
                    Catalog.setCurrentIndex(i);
                else
                    selected = i;
            }
        }
        else if(keyCode == -5 || keyCode == -6)
            select();
        else if(keyCode == -7 || keyCode == -3)
            back();
    }
    
    private void select()
    {
        Vector items = items();
        // A null list belongs to a state with no list and goes through; an empty list ignores
        // select.
        if(items != null && items.size() == 0)
            return;
        
        switch(state)
        {
            case 0:
                String value = Catalog.mainList.getValue(selected);
                // A value starting with "/" is a tree path in the JAR, opened as a submenu. Any
                // other value is appended to Config.url and downloaded as a template.
                if(value.startsWith("/"))
                {
                    Catalog.loadTree(value, Catalog.mainList.getName(selected));
                    Catalog.goForward();
                    inSubmenu = true;
                    setState((byte)1);
                }
                else
                    download(Config.url + value, false);
                break;
            case 1:
                // goForward returns 1 on a text and 2 on a card. Any other result means a section
                // was entered, and the screen stays in state 1 one level deeper.
                byte next = Catalog.goForward();
                if(next == 1)
                    setState((byte)2);
                else if(next == 2)
                {
                    Catalog.current = Catalog.getCurrentCard();
                    // When loadCardImage returns false, the image is fetched from the content
                    // server as id.png.
                    if(Catalog.loadCardImage(Catalog.current, true))
                        setState((byte)3);
                    else
                        download(Config.url + Catalog.current.id + ".png", true);
                }
                break;
            case 2:
                openForm((byte)0, Catalog.getCurrentName());
                break;
            case 3:
                if(picking)
                {
                    picking = false;
                    // The card's text is added after what the body field already holds, so picking
                    // appends to the message.
                    form.showText(form.bodyField.getString() + Catalog.current.text);
                    Catalog.restoreState();
                    form.show(SmsBox.instance);
                }
                else
                    openForm((byte)1, Catalog.current.text);
                break;
            case 4:
                // Records the consent and sets the flag, so later downloads skip the question.
                Catalog.writeAccessRecord();
                Catalog.accessGranted = true;
                load();
                break;
            case 6:
                String item = (String)items.elementAt(selected);
                // With no headers, the template is a plain list of lines, and one pick opens the
                // form. Otherwise the three picks are joined: header "H1", then body "B2", then
                // footer "F1" open the form with "H1B2F1".
                if(Catalog.headers.size() == 0)
                    openForm((byte)4, item);
                else if(part == 2)
                    openForm((byte)3, message + item);
                else
                {
                    message += item;
                    part++;
                    selected = 0;
                }
                break;
            case 11:
                // The state is assigned directly instead of through setState, so the earlier
                // list's selection is kept.
                state = returnState;
                form.show(SmsBox.instance);
                form.toField.setString((String)numbers.elementAt(selected));
                break;
        }
    }
    
    private void back()
    {
        switch(state)
        {
            case 0:
                SmsBox.instance.quit();
                break;
            case 1:
                Catalog.goBack();
                // Below the top, back only climbs one level and stays in state 1.
                if(!Catalog.isAtTop())
                    break;
                if(picking)
                {
                    picking = false;
                    Catalog.restoreState();
                    form.show(SmsBox.instance);
                    break;
                }
                inSubmenu = false;
                setState((byte)0);
                break;
            case 4:
            case 5:
                // Tells a running download thread to drop its result.
                Catalog.cancelled = true;
                if(!imageDownload)
                {
                    setState((byte)0);
                    break;
                }
                // An image download falls through: back to the card list, as from the card view.
            case 2:
            case 3:
                Catalog.goBack();
                setState((byte)1);
                break;
            case 6:
                setState((byte)0);
                break;
            case 11:
                state = returnState;
                Display.getDisplay(SmsBox.instance).setCurrent(form);
                break;
        }
    }
    
    private void openForm(byte mode, String text)
    {
        picking = false;
        // Form modes: 0 for a text, 1 for a card, 3 for joined template parts, 4 for a single
        // template line.
        returnState = state;
        form = new MessageForm(Resources.translate("Message"), mode);
        form.showText(text);
        form.show(SmsBox.instance);
    }
    
    private void download(String url, boolean image)
    {
        this.url = url;
        imageDownload = image;
        // The online question of state 4 is asked until it has once been answered yes.
        if(Catalog.accessGranted)
            load();
        else
            setState((byte)4);
    }
    
    private void load()
    {
        setState((byte)5);
        // Cleared before the thread starts, so an earlier cancel does not suppress this download.
        Catalog.cancelled = false;
        progress.begin(1, 0);
        new Thread(this).start();
    }
    
    /**
     * The download of state 5, on its own thread.
     */
    public void run()
    {
        // The fetch runs outside the monitor, so the canvas keeps painting state 5 meanwhile. The
        // card's size is passed as the image's byte length.
        Object result = imageDownload? (Object)Catalog.fetchImage(url, Catalog.current.size): Catalog.fetchText(url);
        
        synchronized(this)
        {
            // If the user left state 5 or cancelled while the fetch ran, the result is discarded.
            if(state != 5 || Catalog.cancelled)
                return;
            if(result == null)
                failed = true;
            else if(imageDownload)
            {
                Catalog.image = (Image)result;
                setState((byte)3);
            }
            else
            {
                Catalog.parseTemplate((String)result);
                setState((byte)6);
            }
        }
    }
    
    private void loadContacts()
    {
        contacts = new Vector();
        numbers = new Vector();
        try
        {
            // Only contacts with a phone number are listed, using their first number. contacts and
            // numbers grow together, so a row index in one picks the same entry in the other. A
            // PIM failure keeps whatever was read before it, possibly nothing.
            PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            for(Enumeration e = list.items(); e.hasMoreElements();)
            {
                Contact contact = (Contact)e.nextElement();
                if(contact.countValues(Contact.TEL) > 0)
                {
                    contacts.addElement(contact.getString(Contact.FORMATTED_NAME, 0) + " " + contact.getString(Contact.TEL, 0));
                    numbers.addElement(contact.getString(Contact.TEL, 0));
                }
            }
            list.close();
        }
        catch(Exception e) {}
    }
    
    private int index()
    {
        return state == 1? Catalog.currentIndex(): selected;
    }
    
    /**
     * The lines of a list state, null for the others.
     */
    private Vector items()
    {
        Vector items = new Vector();
        switch(state)
        {
            case 0:
                for(int i = 0; i < Catalog.mainList.size(); i++)
                    items.addElement(Catalog.mainList.getName(i));
                return items;
            case 1:
                for(int i = 0; i < Catalog.getChildCount(); i++)
                {
                    // Elements 0 and 1 of a tree list hold its name and its parent, so the
                    // children start at 2. A child vector is a subsection named by its element 0;
                    // a Card shows its name; anything else is a text.
                    Object child = Catalog.currentList.elementAt(i + 2);
                    items.addElement(child instanceof Vector? ((Vector)child).elementAt(0): child instanceof Card? ((Card)child).name: child);
                }
                return items;
            case 6:
                return Catalog.headers.size() == 0? Catalog.lines: part == 0? Catalog.headers: part == 1? Catalog.bodies: Catalog.footers;
            case 11:
                return contacts;
        }
        return null;
    }
    
    public void paint(Graphics g)
    {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Font font = g.getFont();
        int line = font.getHeight();
        String title = null;
        String text = null;
        // Soft key labels are translation keys, passed through translate when drawn.
        String action = "Select";
        String back = "Back";
        
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        
        switch(state)
        {
            case 0:
                title = Resources.translate("Menu");
                back = "Exit";
                break;
            case 1:
                title = Catalog.getRootName();
                break;
            case 2:
                title = Catalog.getRootName();
                text = Catalog.getCurrentName();
                action = "Send";
                break;
            case 3:
                title = Catalog.current.name;
                if(Catalog.image != null)
                    g.drawImage(Catalog.image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                action = picking? "Select": "Send";
                break;
            case 4:
                text = Resources.translate("Go online?");
                action = "Yes";
                back = "No";
                break;
            case 5:
                text = Resources.translate(failed? "Download failed": "Loading...");
                action = "";
                if(!failed)
                    progress.paint(g, 4, height / 2, width - 8, line);
                break;
            case 6:
                title = Resources.translate(Catalog.headers.size() == 0? "Template": part == 0? "Header": part == 1? "Body": "Footer");
                break;
            case 8:
                text = Resources.translate(paid? "Message sent": "Message not sent");
                action = "OK";
                back = "";
                break;
            case 11:
                title = Resources.translate("Address book");
                break;
        }
        
        int y = 0;
        if(title != null)
        {
            g.drawString(title, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
            y = line + 2;
            g.drawLine(0, y - 1, width, y - 1);
        }
        
        Vector items = items();
        if(items != null)
        {
            // Scrolls so the highlighted line stays above the soft keys.
            int first = Math.max(0, index() - (height - y) / line + 2);
            for(int i = first; i < items.size(); i++, y += line)
            {
                if(i == index())
                {
                    g.fillRect(0, y, width, line);
                    g.setColor(0xFFFFFF);
                }
                g.drawString((String)items.elementAt(i), 2, y, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
            }
        }
        
        if(text != null)
            paintText(g, text, y, width - 4);
        
        // The soft key bar is drawn last, over any list rows that run under it.
        g.setColor(0xFFFFFF);
        g.fillRect(0, height - line, width, line);
        g.setColor(0);
        g.drawString(Resources.translate(action), 2, height, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(Resources.translate(back), width - 2, height, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    /**
     * Draws text from y down, wrapped at spaces to width.
     */
    private void paintText(Graphics g, String text, int y, int width)
    {
        Font font = g.getFont();
        int start = 0;
        int end = 0;
        
        // end is the last space reached. When the span from start to the next space is too wide
        // and holds at least one word, the line is drawn up to end. A single word wider than the
        // line is drawn whole. For "aa bb cc" at five characters wide, "aa bb" is drawn, then
        // "cc".
        while(end < text.length())
        {
            int next = text.indexOf(' ', end + 1);
            if(next < 0)
                next = text.length();
            if(end > start && font.stringWidth(text.substring(start, next)) > width)
            {
                g.drawString(text.substring(start, end), 2, y, Graphics.TOP | Graphics.LEFT);
                y += font.getHeight();
                start = end + 1;
            }
            end = next;
        }
        g.drawString(text.substring(start), 2, y, Graphics.TOP | Graphics.LEFT);
    }
}
