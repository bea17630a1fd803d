/*
 * A helper that reads one element's text from a DOM tree, with "" for absent.
 */
package xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XmlUtil {
    /** The text of the first child element named tag, or "" when there is none. */
    public static String getValue(Element parent, String tag) {
        // getElementsByTagName matches descendants at any depth, not only direct children, taking
        // the first in document order.
        NodeList list = parent.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return "";
        }
        return list.item(0).getTextContent();
    }
}
