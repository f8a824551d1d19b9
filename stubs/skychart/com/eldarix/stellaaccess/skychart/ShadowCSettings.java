package com.eldarix.stellaaccess.skychart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.CSettings.
 *
 * A settings tree is made of nodes. A value node is "token = text"; an object node has a token and
 * an ordered list of child nodes. Every value is kept as text and converted when it is read, by the
 * type of the default the caller passes. A handle (long, never 0) names a node; the handles of a
 * tree are dropped by destroyCSettings on its root. The file form is plain text, one node a line,
 * children indented:
 * <pre>
 *   SkySafariSettingsVersion = 3.0
 *   ScopeFOV {
 *       ScopeFOVOn = true
 *   }
 * </pre>
 * In values, a backslash, a line break and a carriage return are written as \\, \n and \r.
 */
@Implements(className = "com.lorratia.skysafari.CSettings")
public class ShadowCSettings {

    static class Node {
        String token;
        String value;           // null for an object node
        List<Node> children = new ArrayList<>();

        Node(String token, String value) {
            this.token = token;
            this.value = value;
        }
    }

    private static final Map<Long, Node> nodes = new HashMap<>();
    private static final Map<Node, Long> handles = new IdentityHashMap<>();
    private static long nextHandle = 0x1000;

    @Resetter
    public static void reset() {
        nodes.clear();
        handles.clear();
        nextHandle = 0x1000;
    }

    static long handleOf(Node node) {
        Long h = handles.get(node);
        if (h == null) {
            h = nextHandle++;
            handles.put(node, h);
            nodes.put(h, node);
        }
        return h;
    }

    static Node node(long handle) {
        return nodes.get(handle);
    }

    /** The index-th child called token, of value nodes (values) or of object nodes (!values). */
    private static Node child(long settingPtr, String token, int index, boolean values) {
        Node parent = nodes.get(settingPtr);
        if (parent == null || token == null)
            return null;
        for (Node c : parent.children) {
            if (token.equals(c.token) && (c.value != null) == values && index-- == 0)
                return c;
        }
        return null;
    }

    /** A new tree whose first entry is "token = value" (an empty token gives an empty tree). */
    @Implementation
    public static long createCSettings(String path, String token) {
        Node root = new Node("", null);
        if (path != null && path.length() > 0)
            root.children.add(new Node(path, token == null ? "" : token));
        return handleOf(root);
    }

    /** Replaces the text of a value node found with getSetting. */
    @Implementation
    public static void setValue(long settingPtr, String value) {
        Node n = nodes.get(settingPtr);
        if (n != null)
            n.value = value == null ? "" : value;
    }

    private static void add(long settingPtr, String token, String text) {
        Node n = nodes.get(settingPtr);
        if (n != null && token != null)
            n.children.add(new Node(token, text));
    }

    @Implementation
    public static void addValue(long settingPtr, String value, int index) {
        add(settingPtr, value, Integer.toString(index));
    }

    @Implementation
    public static void addValue(long settingPtr, String value, float index) {
        add(settingPtr, value, Float.toString(index));
    }

    @Implementation
    public static void addValue(long settingPtr, String value, double index) {
        add(settingPtr, value, Double.toString(index));
    }

    /** Booleans are kept as "1" or "0", as Settings.updateValue writes them. */
    @Implementation
    public static void addValue(long settingPtr, String value, boolean index) {
        add(settingPtr, value, index ? "1" : "0");
    }

    @Implementation
    public static void addValue(long settingPtr, String value, String index) {
        add(settingPtr, value, index == null ? "" : index);
    }

    /** Hangs the tree index under settingPtr as an object called value; index's handle stays valid. */
    @Implementation
    public static void addObject(long settingPtr, String value, long index) {
        Node parent = nodes.get(settingPtr);
        Node obj = nodes.get(index);
        if (parent != null && obj != null && obj != parent) {
            obj.token = value;
            obj.value = null;
            parent.children.add(obj);
        }
    }

    @Implementation
    public static int getValue(long settingPtr, String token, int index, int defaultValue) {
        Node n = child(settingPtr, token, index, true);
        if (n == null)
            return defaultValue;
        String s = n.value.trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return parseBoolean(s, defaultValue != 0) ? 1 : 0;
            }
        }
    }

    @Implementation
    public static float getValue(long settingPtr, String token, int index, float defaultValue) {
        return (float) getValue(settingPtr, token, index, (double) defaultValue);
    }

    @Implementation
    public static double getValue(long settingPtr, String token, int index, double defaultValue) {
        Node n = child(settingPtr, token, index, true);
        if (n == null)
            return defaultValue;
        try {
            return Double.parseDouble(n.value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Implementation
    public static boolean getValue(long settingPtr, String token, int index, boolean defaultValue) {
        Node n = child(settingPtr, token, index, true);
        return n == null ? defaultValue : parseBoolean(n.value.trim(), defaultValue);
    }

    private static boolean parseBoolean(String s, boolean defaultValue) {
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))
            return true;
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no"))
            return false;
        try {
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Implementation
    public static String getValue(long settingPtr, String token, int index, String defaultValue) {
        Node n = child(settingPtr, token, index, true);
        return n == null ? defaultValue : n.value;
    }

    /** The text of the index-th value called token, or null when there is none. */
    @Implementation
    public static String getValue(long settingPtr, String token, int index) {
        Node n = child(settingPtr, token, index, true);
        return n == null ? null : n.value;
    }

    /** The first entry (value or object) called token directly inside settingPtr, or 0. */
    @Implementation
    public static long getSetting(long settingPtr, String token) {
        Node parent = nodes.get(settingPtr);
        if (parent == null || token == null)
            return 0;
        for (Node c : parent.children) {
            if (token.equals(c.token))
                return handleOf(c);
        }
        return 0;
    }

    @Implementation
    public static long getObject(long settingPtr, String token, int index) {
        Node n = child(settingPtr, token, index, false);
        return n == null ? 0 : handleOf(n);
    }

    @Implementation
    public static int countObjects(long settingPtr, String token) {
        int count = 0;
        while (child(settingPtr, token, count, false) != null)
            count++;
        return count;
    }

    /** The tree written in path by writeCSettingsToPath, or 0 when the file can't be read. */
    @Implementation
    public static long readCSettingsFromPath(String path) {
        if (path == null || !new File(path).isFile())
            return 0;
        Node root = new Node("", null);
        List<Node> stack = new ArrayList<>();
        stack.add(root);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String s = line.replaceFirst("^[ \\t]+", "");
                Node top = stack.get(stack.size() - 1);
                int eq = s.indexOf(" = ");
                if (s.trim().equals("}")) {
                    if (stack.size() > 1)
                        stack.remove(stack.size() - 1);
                } else if (eq >= 0) {
                    top.children.add(new Node(s.substring(0, eq), unescape(s.substring(eq + 3))));
                } else if (s.endsWith(" {")) {
                    Node obj = new Node(s.substring(0, s.length() - 2), null);
                    top.children.add(obj);
                    stack.add(obj);
                } else if (s.endsWith(" =")) {
                    top.children.add(new Node(s.substring(0, s.length() - 2), ""));
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return handleOf(root);
    }

    /** Drops the handles of the tree; later use of any of them finds nothing. */
    @Implementation
    public static void destroyCSettings(long csettings) {
        Node n = nodes.get(csettings);
        if (n != null)
            forget(n);
    }

    private static void forget(Node n) {
        Long h = handles.remove(n);
        if (h != null)
            nodes.remove(h);
        for (Node c : n.children)
            forget(c);
    }

    /**
     * Writes the tree to the file named by token, replacing it. The callers always hand over the
     * whole tree (the lists and the history pass append = 1 each time they save all of their
     * entries), so the file is rewritten in every case; adding to the old content would repeat them.
     */
    @Implementation
    public static void writeCSettingsToPath(long csettings, String token, int append) {
        Node root = nodes.get(csettings);
        if (root == null || token == null)
            return;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(token), StandardCharsets.UTF_8)) {
            for (Node c : root.children)
                write(out, c, "");
        } catch (IOException e) {
            // an unwritable path leaves nothing written, as the engine did
        }
    }

    private static void write(Writer out, Node n, String indent) throws IOException {
        if (n.value != null) {
            out.write(indent + n.token + " = " + escape(n.value) + "\n");
        } else {
            out.write(indent + n.token + " {\n");
            for (Node c : n.children)
                write(out, c, indent + "    ");
            out.write(indent + "}\n");
        }
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char d = s.charAt(++i);
                b.append(d == 'n' ? '\n' : d == 'r' ? '\r' : d);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** Puts the entries of the tree new_value in place of those of the object csettings. */
    @Implementation
    public static void setObject(long csettings, long new_value) {
        Node n = nodes.get(csettings);
        Node v = nodes.get(new_value);
        if (n != null && v != null && n != v) {
            n.value = null;
            n.children = new ArrayList<>(v.children);
        }
    }
}
