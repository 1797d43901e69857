/*
 * Stand-in for SmsBox's content server: serves a folder on 127.0.0.1. A .png file goes out as its
 * bytes; any other file as a text, as Catalog.fetchText reads it: its UTF-8 byte count (writeInt),
 * the bytes, then 8 more bytes. Run: java server.ContentServer <folder> <port>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer
{
    public static void main(String[] args) throws IOException
    {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }

    public static HttpServer start(final File folder, int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if(!file.isFile())
                    exchange.sendResponseHeaders(404, -1);
                else
                {
                    byte[] data = Files.readAllBytes(file.toPath());
                    if(!file.getName().endsWith(".png"))
                    {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        DataOutputStream text = new DataOutputStream(out);
                        text.writeInt(data.length);
                        text.write(data);
                        text.write(new byte[8]);
                        data = out.toByteArray();
                    }
                    exchange.sendResponseHeaders(200, data.length);
                    exchange.getResponseBody().write(data);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
