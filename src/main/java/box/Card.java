package box;

/**
 * A postcard of the catalog tree: its image is /0N_3.png in the JAR when local, else id.png on the
 * content server, size bytes long; text is the SMS text that carries it.
 */
final class Card
{
    String name;
    int id;
    boolean local;
    String text;
    int size;
}
