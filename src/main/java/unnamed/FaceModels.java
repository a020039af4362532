package unnamed;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Face data models and the XML helpers used to read device replies.
 */
public class FaceModels {

    /**
     * Parses xml and returns every element named tagName, in document order, at any depth. The
     * list is empty when there is no such element. Null, empty or malformed xml gives null.
     * Trailing NUL characters, as left by a zero-padded reply buffer, are ignored.
     */
    public static NodeList getNodeList(String xml, String tagName) {
        Document document = parse(xml);
        if (document == null || tagName == null) {
            return null;
        }
        return document.getElementsByTagName(tagName);
    }

    /** Same as {@link #getNodeList(String, String)}. */
    public static NodeList getNodes(String xml, String tagName) {
        return getNodeList(xml, tagName);
    }

    /** Builds a DOM from xml, or returns null when there is nothing to parse or it is not XML. */
    private static Document parse(String xml) {
        if (xml == null) {
            return null;
        }
        int end = xml.length();
        while (end > 0 && xml.charAt(end - 1) == '\0') {
            end--;
        }
        String text = xml.substring(0, end).trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Malformed input is reported through the null result, not printed to stderr.
            builder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException exception) {
                }

                @Override
                public void error(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                @Override
                public void fatalError(SAXParseException exception) throws SAXException {
                    throw exception;
                }
            });
            return builder.parse(new InputSource(new StringReader(text)));
        } catch (Exception e) {
            return null;
        }
    }
}
