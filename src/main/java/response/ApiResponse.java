/*
 * Holds a trading-server reply as plain fields that other code fills in. The XML form is parsed
 * here only to pull out the first ErrMsg. An empty ErrMsg gives "", a missing one leaves null, and
 * the two cases are told apart that way.
 */
package response;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A trading-server reply: the login's first step (SUCCESS, ERR, TOKEN, SPI), an order reply
 * ("DB,value*code*text", filled by app.parser.ResponseParser) or a favourites XML reply whose
 * ErrMsg is empty on success.
 */
public class ApiResponse {
    public String success;
    public String error;
    public String token;
    public String image;
    /** Order replies: the order or reference number, the code (1 ok, 2 ok with a warning, else failed) and the texts. */
    public String value;
    public String code;
    public String message;
    public String errorMessage;
    public String xml;

    public ApiResponse(int kind) {
    }

    public ApiResponse(String xml) {
        this.xml = xml;
    }

    /** Reads the first ErrMsg of the XML reply; it stays null when the reply has none or is not XML. */
    public void parse() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A null or non-XML string throws here and lands in the catch, leaving errorMessage as
            // it was.
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            // getElementsByTagName searches all descendants, so an ErrMsg nested at any depth is
            // found, taking the first in document order.
            NodeList list = doc.getElementsByTagName("ErrMsg");
            if (list.getLength() > 0) {
                // An empty element gives "", the success case in the favourites replies.
                errorMessage = list.item(0).getTextContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns errorMessage, the ErrMsg text, not the error field.
     */
    public String getError() {
        return errorMessage;
    }

    public String getMessage() {
        return message;
    }
}
