/*
 * Reorders the quote items in filteredItems by a fixed priority list of integer codes, which are
 * matched against each item's field "23". The constructor builds the code list through initCodes,
 * and getSelectedItems rebuilds it if it has been set to null. getSelectedItems returns a new
 * list: the items that match a code, in code order, followed by the remaining items in their
 * original order.
 */
package app.format;

import quote.QuoteData;
import java.util.ArrayList;

/** Orders quote items by a fixed list of codes. */
public final class ItemSelector {

    public QuoteData selectedItem;

    public static ItemSelector instance = null;
    public static String currentType = null;

    public ArrayList<QuoteData> items;
    public ArrayList<QuoteData> filteredItems;
    public Listener listener;

    public ArrayList codes;


    public ItemSelector() {
        if (codes == null) initCodes();
    }


    /**
     * Example: items whose field 23 values are 1, 999 and 200 come back as 200, 1, 999, because
     * 200 precedes 1 in codes and 999 matches no code. A null filteredItems gives an empty list.
     */
    public final ArrayList<QuoteData> getSelectedItems() {




        ArrayList<QuoteData> customItems = new ArrayList<>();

        if (codes == null) initCodes();

        if (filteredItems != null) {

        	for (int i = 0; i < codes.size(); i++){

        		int code = (Integer)codes.get(i);
        		for (int j = 0; j < filteredItems.size(); j++){
					QuoteData quoteData = filteredItems.get(j);
        			int tag23 = (Integer)(quoteData.get("23"));
        			if (tag23 == code){
        				customItems.add(quoteData);
        				// Only the first item carrying a given code is taken here; later items
        				// with the same value are left for the second pass.
        				break;
					}
				}
			}



            // Equal sizes mean every item matched a code, so the second pass is skipped.
            if (customItems.size() != filteredItems.size()){

                for (int i = 0; i < filteredItems.size(); i++ ){
					QuoteData chain = filteredItems.get(i);
					int n = (Integer)chain.get("23");

					boolean present = false;
					// An item is appended only if no result entry already has its field 23 value,
					// so among several unmatched items sharing a value only the first is kept.
					for (int j = 0; j < customItems.size(); j++){
                        int indNum = (Integer)(customItems.get(j).get("23"));
                        if (n == indNum){
                        	present = true;
                        	break;
						}
					}
					if (!present){
                        customItems.add(chain);
					}
				}
			}
        }
        return customItems;
    }

    /**
     * Builds a new list of 27 boxed Integers whose order is the output order. The values are not
     * sorted; 826 comes before 828 and 827, for instance. getSelectedItems unboxes them with an
     * Integer cast.
     */
    public final void initCodes() {

        // put the elements in this order
        codes = new ArrayList();

        int code = 200;
        codes.add(code);

        code = 840;
        codes.add(code);

        code = 861;
        codes.add(code);

        code = 863;
        codes.add(code);

        code = 864;
        codes.add(code);

        code = 865;
        codes.add(code);

        code = 866;
        codes.add(code);

        code = 867;
        codes.add(code);

        code = 868;
        codes.add(code);

        code = 869;
        codes.add(code);

        code = 826;
        codes.add(code);

        code = 828;
        codes.add(code);

        code = 827;
        codes.add(code);

        code = 871;
        codes.add(code);

        code = 300;
        codes.add(code);

        code = 1;
        codes.add(code);

        code = 2;
        codes.add(code);

        code = 3;
        codes.add(code);

        code = 4;
        codes.add(code);

        code = 5;
        codes.add(code);

        code = 10;
        codes.add(code);

        code = 20;
        codes.add(code);

        code = 25;
        codes.add(code);

        code = 30;
        codes.add(code);

        code = 872;
        codes.add(code);

        code = 873;
        codes.add(code);

        code = 50;
        codes.add(code);

    }

    public interface Listener {

    }


}
