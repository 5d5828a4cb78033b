// Stand-in for the native engine library "braza": XML property lists, the engine's file format for
// settings, server lists and .rxserver files. Works on Java values (see Values.toJava).
package braza;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Plist {
    private Plist() {}

    public static byte[] write(Object value) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
        write(out, value);
        return out.append("</plist>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void write(StringBuilder out, Object v) {
        if (v instanceof Map) {
            out.append("<dict>\n");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.append("<key>").append(escape(String.valueOf(e.getKey()))).append("</key>\n");
                write(out, e.getValue());
            }
            out.append("</dict>\n");
        } else if (v instanceof Object[] || v instanceof List) {
            out.append("<array>\n");
            for (Object item : v instanceof List ? ((List<?>) v).toArray() : (Object[]) v) {
                write(out, item);
            }
            out.append("</array>\n");
        } else if (v instanceof Boolean) {
            out.append((Boolean) v ? "<true/>\n" : "<false/>\n");
        } else if (v instanceof Integer || v instanceof Long) {
            out.append("<integer>").append(v).append("</integer>\n");
        } else if (v instanceof Number) {
            out.append("<real>").append(v).append("</real>\n");
        } else if (v instanceof byte[]) {
            out.append("<data>").append(Base64.getEncoder().encodeToString((byte[]) v)).append("</data>\n");
        } else {
            out.append("<string>").append(escape(String.valueOf(v))).append("</string>\n");
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Parses a property list; null when the bytes are not one. */
    public static Object read(byte[] bytes) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(bytes)).getDocumentElement();
            Element first = firstElement(root.getFirstChild());
            return first == null ? null : read(first);
        } catch (Exception e) {
            return null;
        }
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Object read(Element e) {
        String text = e.getTextContent().trim();
        switch (e.getTagName()) {
            case "dict":
                Map<String, Object> map = new LinkedHashMap<>();
                for (Element k = firstElement(e.getFirstChild()); k != null; ) {
                    Element v = firstElement(k.getNextSibling());
                    map.put(k.getTextContent(), read(v));
                    k = firstElement(v.getNextSibling());
                }
                return map;
            case "array":
                List<Object> list = new ArrayList<>();
                for (Element i = firstElement(e.getFirstChild()); i != null; i = firstElement(i.getNextSibling())) {
                    list.add(read(i));
                }
                return list;
            case "true":
                return true;
            case "false":
                return false;
            case "integer":
                long l = Long.parseLong(text);
                return l == (int) l ? (Object) (int) l : (Object) l;
            case "real":
                return Double.parseDouble(text);
            case "data":
                return Base64.getDecoder().decode(text);
            default:
                return e.getTextContent();
        }
    }

    public static Object readFile(String path) {
        try {
            return read(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(Object value, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), write(value));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
