// Stand-in for the guide server, a web script that can't be had here. It serves an XMLTV guide
// file, read afresh on each request, on 127.0.0.1 only, as the text that AppActivity.load parses:
// for each channel in file order "#" and its display name, then "yyyyMMddHHmm,title" for each of
// its programmes, sorted by start. An unreadable file answers 500.
// Run: java stubs/GuideServer.java <port> <guide file>
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class GuideServer
{
    public static void main(String[] args) throws Exception
    {
        final File file = new File(args[1]);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange ->
        {
            int code = 200;
            byte[] body;

            try
            {
                body = guide(file).getBytes(StandardCharsets.UTF_8);
            }
            catch (Exception e)
            {
                code = 500;
                body = e.toString().getBytes(StandardCharsets.UTF_8);
            }

            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Guide server on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
    }

    private static String guide(File file) throws Exception
    {
        final org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        final NodeList channels = document.getElementsByTagName("channel");
        final NodeList programmes = document.getElementsByTagName("programme");
        final StringBuilder text = new StringBuilder();

        for (int i = 0; i < channels.getLength(); i++)
        {
            final Element channel = (Element) channels.item(i);
            final List<String> lines = new ArrayList<>();

            for (int j = 0; j < programmes.getLength(); j++)
            {
                final Element programme = (Element) programmes.item(j);

                if (programme.getAttribute("channel").equals(channel.getAttribute("id")))
                {
                    lines.add(programme.getAttribute("start").substring(0, 12) + "," + text(programme, "title"));
                }
            }

            // The start comes first on each line, so sorting the lines sorts by start.
            Collections.sort(lines);
            text.append('#').append(text(channel, "display-name")).append('\n');

            for (String line : lines)
            {
                text.append(line).append('\n');
            }
        }

        return text.toString();
    }

    private static String text(Element element, String tag)
    {
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
