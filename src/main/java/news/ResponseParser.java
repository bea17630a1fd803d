/*
 * Parses one server response, choosing the path by the kind that the constructor set. Kind 1 is a
 * delimited order reply written into the OrderInfo held in stocks; any other kind is XML whose
 * DeleteFavouriteGroup ErrMsg ends up in stocks. parseGroups is separate: it parses a group list
 * into payload (a list of ID/Name/Stocks maps) and stocks (group id to stock-code list). payload
 * and stocks change type depending on which method ran last, so readers must know which one that
 * was.
 */
package news;

import trade.OrderInfo;
import xml.XmlUtil;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ResponseParser {

	/**
	 * A String after the string constructors; a List of maps after parseGroups.
	 */
	public Serializable payload;
	public Object stocks;

	public static ResponseParser instance;
	public final int kind;

	/**
	 * Synchronized so that concurrent first calls create only one shared kind-0 instance.
	 */
	public static synchronized ResponseParser getInstance() {
		if (instance == null) {
			instance = new ResponseParser();
		}

		return instance;
	}

	public ResponseParser() {
		kind = 0;
	}

	public ResponseParser(String response) {
		kind = 2;
		payload = response;
	}

	public ResponseParser(OrderInfo info, String response) {
		kind = 1;
		payload = response;
		stocks = info;
	}

	public final void parseResponse() {

		switch (kind) {
		case 1:
			// Nothing changes unless the first comma-separated field is DA. Example:
			// "DA,x*1*T9*P*OK" gives code[0] "DA".
			String[] code = ((String) payload).trim().split(",");
			if (code[0].equals("DA")) {

				// The same text is split again on '*': for the example above, values[1] "1" sets
				// tokenNo "T9"; status "2" would instead set tokenNo from values[2] and payType
				// from values[3]; any other status stores values[2] as errorMessage. Fewer fields
				// than a branch reads throws ArrayIndexOutOfBoundsException out of this method.
				String[] values = ((String) payload).trim().split("\\*");
				if (values[1].equals("1")) {
					((OrderInfo) stocks).tokenNo = values[2];

					// The length check makes the fifth field optional, so a confirmation message
					// is copied only when the reply has one.
					if (values.length > 4 && values[4] != null) {
						((OrderInfo) stocks).confirmMessage = values[4];
					}

				}

				else if (values[1].equals("2")) {
					((OrderInfo) stocks).tokenNo = values[2];
					((OrderInfo) stocks).payType = values[3];
				}

				else
					((OrderInfo) stocks).errorMessage = values[2];

			}
			break;

		default:
			// Covers kind 0 and kind 2, and both need payload to hold a String.
			String raw = (String) payload;
			Document doc = null;
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance(); // create
																						// a
																						// XML
																						// Document
																						// from
																						// the
																						// string
			configureFactory(domFactory);
			try {
				DocumentBuilder builder = domFactory.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(raw));
				doc = builder.parse(is);
			} catch (ParserConfigurationException e1) {
				// parse failures leave the document null
			} catch (SAXException e1) {
				// parse failures leave the document null
			} catch (IOException e1) {
				// parse failures leave the document null
			}

			// On a parse failure stocks keeps its previous value.
			if (doc != null) {
				NodeList elements = doc.getElementsByTagName("DeleteFavouriteGroup");

				// With several DeleteFavouriteGroup elements, each overwrites stocks, so only the
				// last ErrMsg remains.
				for (int i = 0; i < elements.getLength(); i++) {
					Element element = (Element) elements.item(i);
					stocks = XmlUtil.getValue(element, "ErrMsg");
				}
			}
			break;
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final void parseGroups(String raw) {

		Document doc = null;
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance(); // create
																					// a
																					// XML
																					// Document
																					// from
																					// the
																					// string
		configureFactory(domFactory);
		try {
			DocumentBuilder builder = domFactory.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(raw));
			doc = builder.parse(is);
		} catch (ParserConfigurationException e1) {
			// parse failures leave the document null
		} catch (SAXException e1) {
			// parse failures leave the document null
		} catch (IOException e1) {
			// parse failures leave the document null
		}

		// clear() empties the old list object itself, so anyone still holding the previous payload
		// sees it emptied.
		if (payload != null) {
			if (((List<Map<String, String>>) payload).size() > 0) {
				((List<Map<String, String>>) payload).clear();
			}
		}

		payload = new ArrayList<Map<String, String>>();
		stocks = new HashMap<String, List<String>>();

		if (doc != null) {

			NodeList elements = doc.getElementsByTagName("Group");

			if (elements != null) {
				for (int i = 0; i < elements.getLength(); i++) {

					Map<String, String> map = new HashMap<String, String>();

					Element element = (Element) elements.item(i);
					String id = XmlUtil.getValue(element, "ID");
					String name = XmlUtil.getValue(element, "Name");
					String stocksCode = XmlUtil.getValue(element, "Stocks");

					String[] stocksList;

					if (stocks == null) {
						stocks = new HashMap<String, List<String>>();
					}

					// Example: "A,B," splits to [A, B], because split drops trailing empty
					// strings, while "A" becomes [A]. An empty Stocks value adds no map entry for
					// that id but still adds a row below.
					if (stocksCode.length() > 0) {

						List<String> list = new ArrayList<String>();

						if (stocksCode.contains(",")) {
							stocksList = stocksCode.split(",");
							for (int j = 0; j < stocksList.length; j++) {
								list.add(stocksList[j]);
							}
						}

						else
							list.add(stocksCode);

						((Map<String, List<String>>) stocks).put(id, list);
					}

					// The row keeps the raw comma-separated text alongside the split list held in
					// stocks.
					map.put("ID", id);
					map.put("Name", name);
					map.put("Stocks", stocksCode);

					((List<Map<String, String>>) payload).add(map);
				}
			}
		}
	}

	/**
	 * Turns on secure processing and turns off external general and parameter entities and
	 * external DTD loading, each setting skipped if the parser does not support it.
	 */
	private static void configureFactory(DocumentBuilderFactory factory) {
		setFeatureIfSupported(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	/**
	 * Swallows the exception for unsupported features so that one missing feature does not stop
	 * the others.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}

}
