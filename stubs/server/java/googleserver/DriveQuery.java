/*
 * Part of the stand-in for Google's Drive v3 API (see GoogleServer): the files.list "q" terms the
 * app and the tests send: '<id>' in parents ('root' for My Drive), name = '...', mimeType = '...' and
 * trashed = false, joined with and; quoted values may escape ' and \ with \. Anything else is refused
 * as Drive does (400 Invalid Value).
 */
package googleserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class DriveQuery {

    private final List<String> tokens = new ArrayList<>();
    private int pos;

    /** The files q matches; rootId is My Drive's id. */
    static Predicate<GoogleServer.DriveFile> parse(String q, String rootId) {
        DriveQuery query = new DriveQuery(q);
        Predicate<GoogleServer.DriveFile> p = query.term(rootId);
        while (query.accept("and")) p = p.and(query.term(rootId));
        if (query.pos != query.tokens.size()) throw invalid();
        return p;
    }

    /** Splits q into quoted values (kept with their opening quote), = and words. */
    private DriveQuery(String q) {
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
            } else if (c == '=') {
                tokens.add("=");
                i++;
            } else {
                int start = i;
                while (i < q.length() && Character.isLetter(q.charAt(i))) i++;
                if (i == start) throw invalid();
                tokens.add(q.substring(start, i));
            }
        }
    }

    private Predicate<GoogleServer.DriveFile> term(String rootId) {
        String left = next();
        if (left.startsWith("'")) {
            if (!accept("in") || !accept("parents")) throw invalid();
            String id = left.substring(1).equals("root") ? rootId : left.substring(1);
            return f -> f.parents().contains(id);
        }
        if (!accept("=")) throw invalid();
        String value = next();
        switch (left) {
            case "name":
            case "mimeType":
                if (!value.startsWith("'")) throw invalid();
                return f -> value.substring(1).equals(f.string(left));
            case "trashed":
                if (!value.equals("false")) throw invalid();
                return f -> true; // files.delete here deletes for good: nothing is ever in the trash
            default:
                throw invalid();
        }
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equals(token)) {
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
