/*
 * Pulls the first text element's content out of an error's XML by plain string search and undoes
 * the five standard XML entities, giving null when the input, the tag or its closing tag is
 * missing.
 */
package app.smack;

/**
 * Reads the server's text out of an error element's XML.
 */
public class XmppErrors {
    /**
     * The content of the error's text element (the server puts a JSON object there), or null.
     */
    public static String parseErrorText(String xml) {
        if (xml == null) {
            return null;
        }
        int tag = xml.indexOf("<text");
        if (tag < 0) {
            return null;
        }
        // No '>' after the tag gives -1 + 1 = 0, which the check below turns into null.
        int start = xml.indexOf('>', tag) + 1;
        int end = xml.indexOf("</text>", start);
        if (start <= 0 || end < 0) {
            return null;
        }
        // &amp; is replaced last so an escaped entity stays escaped: &amp;lt; becomes &lt;, not <.
        return xml.substring(start, end).replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
