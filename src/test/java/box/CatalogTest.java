/*
 * Checks Catalog and ListFile against the test data in the JAR. The cases cover the tree built
 * from /data/texts, moving through it with goForward, goBack and saved state, splitting a template
 * into headers, bodies and footers or plain lines, and the name and value pairs of a list file.
 * The tests share Catalog's static state, which is why the navigation test resets it first.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class CatalogTest
{
    @Test
    public void treeHoldsSectionsSubsectionsTextsAndCards()
    {
        Catalog.loadTree("/data/texts", "SMS");
        Vector root = Catalog.rootList;
        assertEquals(5, root.size());
        // Each section holds its name at 0, its parent at 1 and its children from 2.
        Vector poems = (Vector)root.elementAt(2);
        assertEquals("Стихи", poems.elementAt(0));
        assertSame(root, poems.elementAt(1));
        assertEquals("Я скучаю по тебе", poems.elementAt(3));
        Vector friends = (Vector)root.elementAt(3);
        Vector kind = (Vector)friends.elementAt(2);
        assertSame(friends, kind.elementAt(1));
        assertEquals("Привет, друг!", kind.elementAt(2));
        Vector cards = (Vector)root.elementAt(4);
        Card rose = (Card)cards.elementAt(2);
        Card sun = (Card)cards.elementAt(3);
        assertTrue(rose.local);
        assertEquals("Тебе роза! (открытка 1)", rose.text);
        assertFalse(sun.local);
        assertEquals(2, sun.id);
        // A server card's size equals the length of its file in the stub server's directory.
        assertEquals(new File("stubs/www/2.png").length(), sun.size);
    }
    
    @Test
    public void navigationEntersSectionsTextsAndCardsAndComesBack()
    {
        Catalog.reset();
        Catalog.loadTree("/data/texts", "SMS");
        // goForward returns 0 on entering a section, 1 on a text and 2 on a card.
        assertEquals(0, Catalog.goForward());
        assertEquals("SMS", Catalog.getRootName());
        Catalog.setCurrentIndex(1);
        Catalog.goForward();
        Catalog.goForward();
        assertEquals(1, Catalog.goForward());
        assertEquals("Привет, друг!", Catalog.getCurrentName());
        Catalog.goBack();
        assertEquals(1, Catalog.goForward());
        Catalog.goBack();
        Catalog.goBack();
        assertEquals("Друзья", Catalog.getRootName());
        
        // Saves the position, as picking a postcard does, so that restoreState returns to it after
        // going deeper.
        Catalog.saveState();
        Catalog.goForward();
        Catalog.setCurrentIndex(2);
        Catalog.goForward();
        assertEquals(2, Catalog.goForward());
        assertEquals("Роза", Catalog.getCurrentCard().name);
        Catalog.restoreState();
        assertEquals("Друзья", Catalog.getRootName());
        Catalog.goBack();
        // Back from a section lands on that section's row in its parent, here 1.
        assertEquals(1, Catalog.currentIndex());
        Catalog.goBack();
        assertTrue(Catalog.isAtTop());
    }
    
    @Test
    public void templateSplitsHeadersBodiesFootersAndLines()
    {
        // "*" ends each piece, and the pieces cycle through header, body and footer, so B2 becomes
        // a body and only F1 a footer.
        Catalog.parseTemplate("H1*B1*F1*H2*B2*");
        assertEquals("[H1, H2]", Catalog.headers.toString());
        assertEquals("[B1, B2]", Catalog.bodies.toString());
        assertEquals("[F1]", Catalog.footers.toString());
        assertEquals(0, Catalog.lines.size());
        // Lines end at newlines; the final "rest", which has no newline after it, is not kept, and
        // the header list is emptied.
        Catalog.parseTemplate("one\ntwo\nrest");
        assertEquals("[one, two]", Catalog.lines.toString());
        assertEquals(0, Catalog.headers.size());
    }
    
    @Test
    public void listFileReadsNamesAndValues()
    {
        ListFile list = new ListFile("/data/main.lst");
        assertEquals(3, list.size());
        assertEquals("/data/texts", list.getValue(0));
        assertEquals("Тосты", list.getName(2));
        // A missing file yields an empty list rather than an exception.
        assertEquals(0, new ListFile("/data/none").size());
    }
}
