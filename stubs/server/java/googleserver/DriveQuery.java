/*
 * Part of the stand-in (S2) for Google's Drive v3 API (see GoogleServer): the files.list "q" search
 * language. Terms: '<id>' in parents; name, mimeType (=, !=, contains); fullText contains;
 * trashed, starred (= or != true/false); createdTime, modifiedTime (=, !=, <, <=, >, >=); joined
 * with and, or, not and parentheses. Anything else is refused as Drive does (400 Invalid Value).
 */
package googleserver;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

class DriveQuery {

    private final List<String> tokens = new ArrayList<>();
    private final String rootId;
    private int pos;

    DriveQuery(String q, String rootId) {
        this.rootId = rootId;
        for (int i = 0; i < q.length(); ) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder value = new StringBuilder("'");
                for (i++; i < q.length() && q.charAt(i) != '\''; i++) {
                    if (q.charAt(i) == '\\' && i + 1 < q.length()) i++;
                    value.append(q.charAt(i));
                }
                if (i >= q.length()) throw invalid();
                tokens.add(value.toString());
                i++;
            } else if (c == '(' || c == ')') {
                tokens.add(String.valueOf(c));
                i++;
            } else if ("!<>=".indexOf(c) >= 0) {
                boolean two = i + 1 < q.length() && q.charAt(i + 1) == '=';
                tokens.add(q.substring(i, i + (two ? 2 : 1)));
                i += two ? 2 : 1;
            } else {
                int start = i;
                while (i < q.length() && (Character.isLetterOrDigit(q.charAt(i)) || q.charAt(i) == '_')) i++;
                if (i == start) throw invalid();
                tokens.add(q.substring(start, i));
            }
        }
    }

    Predicate<GoogleServer.DriveFile> parse() {
        Predicate<GoogleServer.DriveFile> p = or();
        if (pos != tokens.size()) throw invalid();
        return p;
    }

    private Predicate<GoogleServer.DriveFile> or() {
        Predicate<GoogleServer.DriveFile> p = and();
        while (accept("or")) p = p.or(and());
        return p;
    }

    private Predicate<GoogleServer.DriveFile> and() {
        Predicate<GoogleServer.DriveFile> p = unary();
        while (accept("and")) p = p.and(unary());
        return p;
    }

    private Predicate<GoogleServer.DriveFile> unary() {
        if (accept("not")) return unary().negate();
        if (accept("(")) {
            Predicate<GoogleServer.DriveFile> p = or();
            if (!accept(")")) throw invalid();
            return p;
        }
        String left = next();
        String op = next();
        if (left.startsWith("'") && op.equals("in") && accept("parents")) {
            String id = left.substring(1).equals("root") ? rootId : left.substring(1);
            return f -> f.parents().contains(id);
        }
        String value = next();
        switch (left) {
            case "name":
            case "mimeType":
                return text(left, op, string(value));
            case "fullText":
                if (!op.equals("contains")) throw invalid();
                String word = string(value).toLowerCase();
                return f -> (f.string("name") + " " + new String(f.content, StandardCharsets.UTF_8)).toLowerCase().contains(word);
            case "trashed":
            case "starred":
                if (!value.equals("true") && !value.equals("false")) throw invalid();
                boolean flag = Boolean.parseBoolean(value);
                if (op.equals("=")) return f -> Boolean.parseBoolean(f.string(left)) == flag;
                if (op.equals("!=")) return f -> Boolean.parseBoolean(f.string(left)) != flag;
                throw invalid();
            case "createdTime":
            case "modifiedTime":
                long when = OffsetDateTime.parse(string(value)).toInstant().toEpochMilli();
                return f -> compare(op, Long.compare((left.equals("createdTime") ? f.created : f.modified).toEpochMilli(), when));
            default:
                throw invalid();
        }
    }

    private Predicate<GoogleServer.DriveFile> text(String field, String op, String value) {
        switch (op) {
            case "=":
                return f -> value.equals(f.string(field));
            case "!=":
                return f -> !value.equals(f.string(field));
            case "contains":
                // name matching is by prefix of the name's words, mimeType by substring
                Pattern word = Pattern.compile((field.equals("name") ? "(^|[^\\p{L}\\p{N}])" : "") + Pattern.quote(value),
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                return f -> f.string(field) != null && word.matcher(f.string(field)).find();
            default:
                throw invalid();
        }
    }

    private static boolean compare(String op, int c) {
        switch (op) {
            case "=": return c == 0;
            case "!=": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            default: throw invalid();
        }
    }

    private static String string(String token) {
        if (!token.startsWith("'")) throw invalid();
        return token.substring(1);
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private String next() {
        if (pos >= tokens.size()) throw invalid();
        return tokens.get(pos++);
    }

    private static GoogleServer.HttpError invalid() {
        return new GoogleServer.HttpError(400, "invalid", "Invalid Value");
    }
}
