// Stand-in for the native engine library "braza": NURL. The value is the URL text.
package braza;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@Implements(NURL.class)
public class ShadowNURL extends ShadowNObject {
    @Implementation
    protected static NURL URLWithString(NString string) {
        return string == null ? null : ShadowNObject.wrap(NURL.class, Values.jString(string));
    }

    /** The query parameters, decoded, as text by name; null when the URL has no query. */
    @Implementation
    protected NDictionary parameters() {
        String url = (String) value;
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        int end = url.indexOf('#', q);
        NDictionary params = Values.dictionary();
        for (String pair : url.substring(q + 1, end < 0 ? url.length() : end).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            Values.put(params, decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
