// Stand-in for the school's backend: a tiny JSON reader (for the seed) and writer (for replies).
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON text by recursive descent over a shared cursor into LinkedHashMaps that keep key
 * order, ArrayLists, Strings, Booleans, null, and numbers. A whole number that fits in an int
 * becomes an Integer, a larger one a Long, and any other number a Double. It writes such values
 * back, giving maps as objects with String.valueOf keys, collections as arrays, and anything else
 * as a quoted toString.
 */
final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static Object parse(String s) { return new Json(s).value(); }

    private char next() {
        while (Character.isWhitespace(s.charAt(i))) i++;
        return s.charAt(i);
    }

    private boolean more(char end) {
        char c = next();
        i++;
        if (c == ',') return true;
        if (c == end) return false;
        throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + (i - 1));
    }

    private Object value() {
        char c = next();
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            if (next() == '}') { i++; return m; }
            do {
                String k = (String) value();
                if (next() != ':') throw new IllegalArgumentException("JSON: ':' expected at " + i);
                i++;
                m.put(k, value());
            } while (more('}'));
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            if (next() == ']') { i++; return l; }
            do l.add(value()); while (more(']'));
            return l;
        }
        if (c == '"') return string();
        for (Object w : new Object[]{true, false, null})
            if (s.startsWith(String.valueOf(w), i)) { i += String.valueOf(w).length(); return w; }
        int st = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(st, i);
        if (n.isEmpty()) throw new IllegalArgumentException("JSON: value expected at " + st);
        if (!n.matches("-?\\d+")) return Double.valueOf(n);
        long l = Long.parseLong(n);
        return l == (int) l ? (Object) (int) l : l;
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(++i); c != '"'; c = s.charAt(++i)) {
            if (c == '\\') {
                c = s.charAt(++i);
                int k = "bfnrt".indexOf(c);
                if (c == 'u') { c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                else if (k >= 0) c = "\b\f\n\r\t".charAt(k);
            }
            b.append(c);
        }
        i++;
        return b.toString();
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        String sep = "";
        if (v == null || v instanceof Number || v instanceof Boolean) b.append(v);
        else if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            for (Object o : (Collection<?>) v) { b.append(sep); write(b, o); sep = ","; }
            b.append(']');
        } else quote(b, v.toString());
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            int k = "\"\\\b\f\n\r\t".indexOf(c);
            if (k >= 0) b.append('\\').append("\"\\bfnrt".charAt(k));
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
