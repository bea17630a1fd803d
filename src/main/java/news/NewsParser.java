/*
 * Turns an XML feed string into a list of QuoteData records, one for each id element inside each
 * element named tagName. The constructor picks a provider label from tagName using string
 * resources. parse() builds a DOM with doctype declarations, external entities and external DTD
 * loading turned off. It then walks the matching elements and pairs the id, title and date lists
 * by index; for the bursa provider it also pairs stock name, sector code and status. Call parse()
 * before reading items.
 */
package news;

import android.content.Context;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import quote.QuoteData;

public final class NewsParser {

	/**
	 * Null until parse() runs; it then holds QuoteData records in document order.
	 */
	public ArrayList items;

	public Context context;
	public String xmlData;
	public String tagName;
	/**
	 * Stays empty when tagName matches none of the three cases, so every record then stores an
	 * empty provider.
	 */
	public String provider = "";

	public NewsParser(MainActivity context, String xmlData, String tagName) {
		this.xmlData = xmlData;
		this.context = context;
		this.tagName = tagName;

		switch (tagName) {
		case "DJNews":
			provider = context.getString(R.string.down_jones);
			break;
		case "MasaNews":
			provider = context.getString(R.string.bursa_my);
			break;
		case "Researches":
			provider = context.getString(R.string.news_research);
			break;
		}
	}

	/**
	 * setFeature throws for features the parser implementation lacks; catching here lets the
	 * remaining settings still be applied.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}

	public final void parse() {
		try {
			Document doc = null;
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance(); // create
																						// a
																						// XML
																						// Document
																						// from
																						// the
																						// string
			setFeatureIfSupported(domFactory, "http://apache.org/xml/features/disallow-doctype-decl", true);
			setFeatureIfSupported(domFactory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(domFactory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(domFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domFactory.setExpandEntityReferences(false);
			try {
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(this.xmlData));
				doc = builder.parse(is);
			} catch (ParserConfigurationException e1) {
				// parse failures leave the document null
			} catch (SAXException e1) {
				// parse failures leave the document null
			} catch (IOException e1) {
				// parse failures leave the document null
			}
			// If parsing failed, doc is still null, and the call below throws NullPointerException
			// into the outer catch, which leaves items as an empty list.
			items = new ArrayList();
			NodeList nList = doc.getElementsByTagName(this.tagName);

			// Perform an action on each node from the list.
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Element e = ((Element) nList.item(temp));

				// Lists are searched among this element's descendants, using the same resource
				// strings as tag names that are later used as record keys.
				NodeList idList = e.getElementsByTagName(context.getString(R.string.key_id));
				NodeList titleList = e.getElementsByTagName(context.getString(R.string.key_title));
				NodeList dateList = e.getElementsByTagName(context.getString(R.string.key_date));

				NodeList stockNameList = null;
				NodeList sectorCodeList = null;
				NodeList statusList = null;

				// The provider is matched by comparing the text of the resolved string, not
				// tagName.
				if (provider.equals(context.getString(R.string.bursa_my))) {
					stockNameList = e.getElementsByTagName(context.getString(R.string.key_stock_name));
					sectorCodeList = e.getElementsByTagName(context.getString(R.string.key_sector_code));
					statusList = e.getElementsByTagName(context.getString(R.string.key_status));
				}

				// The i-th id is paired with the i-th title and date. If a paired list is shorter,
				// item(i) returns null and the resulting exception ends parsing, keeping the
				// records already added.
				for (int i = 0; i < idList.getLength(); i++) {

					QuoteData map = new QuoteData();

					String sectorCode = "";
					String stockName = "";
					String status = "";

					String id = idList.item(i).getTextContent();
					String title = titleList.item(i).getTextContent();
					String date = dateList.item(i).getTextContent();

					if (provider.equals(context.getString(R.string.bursa_my))) {
						sectorCode = sectorCodeList.item(i).getTextContent();
						stockName = stockNameList.item(i).getTextContent();
						status = statusList.item(i).getTextContent();

						map.putValue(stockName, context.getString(R.string.key_stock_name));

						map.putValue(sectorCode, context.getString(R.string.key_sector_code));

						map.putValue(status, context.getString(R.string.key_status));
					}

					map.putValue(id, context.getString(R.string.key_id));
					map.putValue(title, context.getString(R.string.key_title));
					map.putValue(date, context.getString(R.string.key_date));
					// Every record also carries the provider label, so records from different
					// feeds can be told apart after merging.
					map.putValue(provider, context.getString(R.string.key_provider));

					items.add(map);
				}

			}
		} catch (Exception e) {

			// Any failure is only printed; callers get no exception and must check items
			// themselves.
			e.printStackTrace();
		}
	}
}
