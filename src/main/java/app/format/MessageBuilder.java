package app.format;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON request messages and provides data formatting utilities
 */
public final class MessageBuilder {

	/**
	 * Construct a JSON "add instruments to list" request. Field 2 is treated as
	 * an array of symbols even if only one symbol is specified.
	 */
	public static String buildAddRequest(String instListID, int instListType, String symbols)
			throws JSONException {
		// instListID must be numeric, or parseInt throws NumberFormatException.
		JSONObject root = new JSONObject();
		JSONObject data = new JSONObject();

		root.put("mt", "RJ");
		data.put("66", Integer.parseInt(instListID));
		data.put("67", instListType);

		JSONArray symbolsArray = new JSONArray();
		// "A,B" becomes ["A","B"] and "A" becomes ["A"]. String.split drops trailing empty pieces.
		if (symbols.contains(",")) {
			String[] symbolArray = symbols.split(",");
			for (int i = 0; i < symbolArray.length; i++) {
				symbolsArray.put(symbolArray[i]);
			}
		} else {
			symbolsArray.put(symbols);
		}
		data.put("2", symbolsArray);
		root.put("data", data);
		return root.toString();
	}// buildAddRequest()

	/**
	 * Construct a JSON "add instruments to list" request from a list of
	 * symbols.
	 */
	public static String buildListAddRequest(ArrayList symbolsList, int instListID, int instListType) {

		// A null or empty list gives "2":[]. ["A","B"] gives "A","B". Every element must be a
		// String, or the cast throws.
		String msg = "";

		String symbols = "";

		if (symbolsList != null && symbolsList.size() > 0) {
			// each element must be quoted
			for (String symbol : (ArrayList<String>) symbolsList) {
				if (symbols.equals(""))
					symbols = symbols + "\"";
				else
					symbols = symbols + ",\"";

				symbols = symbols + symbol + "\"";
			}
		}

		msg = "{\"data\":{\"66\":" + instListID + ",\"2\":[" + symbols + "],";
		msg = msg + "\"67\":" + instListType + "},\"mt\":\"RJ\"}";

		return msg;
	}// buildListAddRequest()

	/*
	 * Construct a JSON "RS" request for the given list and symbols.
	 */
	public static String buildSubscribeRequest(String instListID, int instListType,
													String symbols) {
		// Both instListID and symbols are inserted verbatim, so symbols must already be JSON array
		// content, such as 5,7 or "A","B".
		return "{\"data\":{\"66\":" + instListID + ",\"67\":" + instListType + ","
				+ "\"20\":-1,\"52\":0,\"229\":1,\"1\":[" + symbols + "],"
				+ "\"21\":[0],\"60\":[0],\"69\":[0]},\"mt\":\"RS\"}";
	}// buildSubscribeRequest()

    /**
     * Construct a JSON "RT" request for a single instrument.
     */
    public static String buildQuoteRequest(int instrumentID, int exchangeID) {

        final String mt = "RT";
        return "{\"data\":{\"1\":" + instrumentID + ",\"34\":" + exchangeID + ",\"66\":1000},\"mt\":\"" + mt + "\"}";
    }


    public static final class NumberFormatter {

        /**
         * Format a number with thousands separators (e.g. 1,234,567)
         */
        public static String formatGrouped(int value) {
            // The grouping separator follows the default locale.
            return String.format("%,d", value);
        }

        /**
         * Format a decimal number string with thousands separators and fixed decimal places
         */
        public static String formatWithDecimals(int decimalPlaces, String value) {
            // "1234567" gives "1,234,567" whatever decimalPlaces is. "1234.5" with 2 gives
            // "1,234.50". Text that is not numeric throws.
            if (!value.contains(".")) {
                // Integer string: format with comma grouping
                long longVal = Long.parseLong(value);
                return String.format("%,d", longVal);
            } else {
                double doubleValue = Double.parseDouble(value);
                return String.format("%,." + decimalPlaces + "f", doubleValue);
            }
        }

        /**
         * Format a numeric string with thousands separators (2 decimal places for decimals)
         */
        public static String formatGroupedString(String value) {
            if (!value.contains(".")) {
                long longVal = Long.parseLong(value);
                return String.format("%,d", longVal);
            } else {
                double doubleValue = Double.parseDouble(value);
                return String.format("%,.2f", doubleValue);
            }
        }

        /**
         * Format a number as thousands with appropriate decimal places
         */
        public static String formatThousands(int value) {
            // 12340 gives "12.34" and 5000 gives "5.000". Three decimals are used below 10
            // thousand.
            double inThousands = (double) value / 1000;
            return (Math.abs(inThousands) >= 10)
                ? String.format("%.2f", inThousands)
                : String.format("%.3f", inThousands);
        }

        /**
         * Format a string number with M/B/T abbreviations for large values
         */
        public static String formatAbbreviated(int decimalPlaces, String value) {

			// An empty string returns null. A decimalPlaces value other than 0, 2 or 3 also
			// reaches null.
			if (!value.equals("")) {
				double doublevalue;
				doublevalue = Double.parseDouble(value);
				// The bucket uses the magnitude and the division keeps the sign: "-2500000" gives
				// "-2.500m".
				long longval = Math.abs((long) doublevalue);

				NumberFormat formatter = new DecimalFormat("#,###.00");
				NumberFormat formatter2 = new DecimalFormat("#,###.000");

				// 1 million and above
				if (longval >= 1000000) {
					if (longval >= 1000000 && longval < 1000000000) // Millions
						return formatter2.format(doublevalue / 1000000) + "m";
					else if (longval >= 1000000000
							&& longval < 1000000000000L) // Billions
						return formatter2.format(doublevalue / 1000000000)
								+ "b";
					else if (longval >= 1000000000000L)
						// Trillions
						return formatter2.format(doublevalue / 1000000000000L)
								+ "t";
				} // abbreviate
				else if (doublevalue >= 1) { // units, hundreds, thousands

					if (decimalPlaces == 0)
						return String.format("%,d", (int) doublevalue);

					else if (decimalPlaces == 2)
						return formatter.format(doublevalue);
					else if (decimalPlaces == 3)
						return formatter2.format(doublevalue);

				} else if (decimalPlaces == 0)
					return String.format("%,d", (int) doublevalue);

				else if (decimalPlaces == 2)
					return String.format("%.2f", doublevalue);
				else if (decimalPlaces == 3)
					return String.format("%.3f", doublevalue);

			}

			return null;
		}

        /**
         * Parse a string integer as a percentage (divide by 100)
         */
        public static String formatPercentInt(String value) {
            double doublevalue;
            doublevalue = Integer.parseInt(value);
            // "1250" gives 12.5, which rounds to "13%".
            return "" + (int) Math.round(doublevalue / 100) + "%";
        }
    }

    public static final class PercentFormatter {

        /**
         * Format percent change as ((a/b) - 1) * 100 with sign prefix
         */
        public static String formatPercentChange(int value1, int value2) {
            // 110 and 100 give "+10.00%". No change gives "0.00%" with no sign. A value2 of 0
            // gives Infinity or NaN text.
            double percentChange = (((double) value1 / (double) value2) - 1) * 100;
            StringBuilder sb = new StringBuilder();
            if (percentChange > 0) {
                sb.append("+");
                sb.append(String.format("%.2f", percentChange));
            } else {
                sb.append(String.format("%.2f", percentChange));
            }
            sb.append("%");
            return sb.toString();
        }

        /**
         * Format value as percentage of base (value/base * 100)
         */
        public static String formatPercentOfBase(int value, int base) {
            // 1 of 3 gives "33%". A zero value returns "0%" even when base is 0.
            double percentage = (double) value / (double) base * 100;
            if (value == 0) {
                return "0%";
            }
            return String.format("%.0f", percentage) + "%";
        }

        /**
         * Format count as a ratio to a value (count / 100 / value)
         */
        public static String formatPercentRatio(double value, int count) {
            if (value == 0) {
                return "0.00%";
            }
            // count 500 and value 2 give "2.50%".
            double ratio = ((double) count / 100) / value;
            return String.format("%.2f", ratio) + "%";
        }

        /**
         * Format denominator / (value * 1000), or "-" when negative
         */
        public static String formatRatio(int value, long denominator) {
            // Appending "000" to the decimal text multiplies by 1000. For example, 5 becomes 5000,
            // and a denominator of 12500 gives "2.50".
            long adjustedDenom = Long.parseLong(String.valueOf(value) + "000");
            if (value == 0) {
                return "0.00";
            }
            float ratio = (float) denominator / adjustedDenom;
            if (ratio >= 0) {
                return String.format("%.2f", ratio);
            } else {
                return "-";
            }
        }

        /**
         * Format value as percentage of total (value/total * 100)
         */
        public static String formatPercentOfTotal(int value, int total) {
            double percentage = (double) value / (double) total * 100;
            if (value == 0) {
                return "0%";
            }
            return String.format("%.0f", percentage) + "%";
        }
    }

    public static final class DeltaFormatter {

        /**
         * Format difference of two integer values (scaled by 0.001) with sign prefix
         */
        public static String formatDiff(int value1, int value2) {
            // 2500 and 1000 give "+1.500".
            double diff = ((double) value1 - (double) value2) / 1000;
            if (diff > 0) {
                return "+" + String.format("%.3f", diff);
            } else {
                return String.format("%.3f", diff);
            }
        }

        /**
         * Format percent change as ((a/b - 1) * 100) with sign and % suffix
         */
        public static String formatPercentChange(int value1, int value2) {
            double percentChange = (((double) value1 / (double) value2) - 1) * 100;
            StringBuilder sb = new StringBuilder();
            if (percentChange > 0) {
                sb.append("+");
                sb.append(String.format("%.2f", percentChange));
            } else {
                sb.append(String.format("%.2f", percentChange));
            }
            sb.append("%");
            return sb.toString();
        }

        /**
         * Formats the delta of two values scaled by a multiplier; the result is not used
         */
        public static void printDelta(double delta, double base, int multiplier) {
            double result = (delta - base) * multiplier;
            String formatted;
            if (result > 0) {
                formatted = "+" + String.format("%.2f", result);
            } else {
                formatted = String.format("%.2f", result);
            }
            NumberFormatter.formatWithDecimals(2, formatted);
        }

        /**
         * Formats the percent change (((value/base) - 1) * 100); the result is not used
         */
        public static void printPercentChange(double base, double value) {
            double percentChange = ((value / base) - 1) * 100;
            double absChange = percentChange;
            if (percentChange > 0) {
                String.format("%.2f", absChange);
            } else {
                String.format("%.2f", absChange);
            }
        }

        /**
         * Format a percent string with sign and % suffix
         */
        public static String formatPercentString(String value) {
            // "3.456" gives "+3.46%". Zero and negatives get no added sign.
            double doubleValue = Double.parseDouble(value);
            StringBuilder sb = new StringBuilder();
            if (doubleValue > 0) {
                sb.append("+");
                sb.append(String.format("%.2f", Double.parseDouble(value)));
            } else {
                sb.append(String.format("%.2f", Double.parseDouble(value)));
            }
            sb.append("%");
            return sb.toString();
        }
    }

    public static final class DecimalFormatter {

        /**
         * Format difference of old and new values (abs, scaled by 100) with sign
         */
        public static String formatSignedDifference(int currentValue, int newValue) {
            // Signs are dropped before subtracting: 1500 and -1000 give "+5.00".
            currentValue = Math.abs(currentValue);
            newValue = Math.abs(newValue);
            double diff = ((double) currentValue - (double) newValue) / 100;
            NumberFormat formatter = new DecimalFormat("#0.00");
            if (diff > 0) {
                return "+" + formatter.format(diff);
            } else {
                return formatter.format(diff);
            }
        }

        /**
         * Format percent delta (abs) as ((a/b -1) * 100) with sign
         */
        public static String formatPercentDelta(int currentValue, int newValue) {
            currentValue = Math.abs(currentValue);
            newValue = Math.abs(newValue);
            double percentChange = (((double) currentValue / (double) newValue) - 1) * 100;
            NumberFormat formatter = new DecimalFormat("#0.00");
            StringBuilder sb = new StringBuilder();
            if (percentChange > 0) {
                sb.append("+");
            }
            sb.append(formatter.format(percentChange));
            sb.append("%");
            return sb.toString();
        }

        /**
         * Format a value with M/B abbreviation for large values
         */
        public static String formatAbbreviatedValue(Object value) {
            // value must be a Number. Below a million it must be a Double or an Integer, or the
            // cast throws. The rounded text is parsed back, so the locale's decimal separator must
            // be ".".
            NumberFormat formatter = new DecimalFormat("#0.00");
            double cast = Double.parseDouble(formatter.format(value));
            StringBuilder sb = new StringBuilder();
            if (cast >= 1000000000) {
                // Billions
                sb.append(String.format("%.3f", (cast / 1000000000)));
                sb.append("b");
            } else if (cast >= 1000000) {
                // Millions
                sb.append(String.format("%.3f", (cast / 1000000)));
                sb.append("m");
            } else {
                String strValue = (value instanceof Double)
                    ? String.valueOf(((Double) value).doubleValue())
                    : String.valueOf(((Integer) value).intValue());
                return NumberFormatter.formatGroupedString(strValue);
            }
            return sb.toString();
        }

        /**
         * Format the absolute value scaled by 1/100 with two decimals
         */
        public static String formatCurrency(int cents) {
            double value = Math.abs(cents);
            NumberFormat formatter = new DecimalFormat("#0.00");
            // The sign is dropped: -1234 gives "12.34".
            return String.valueOf(formatter.format(value / 100));
        }
    }

    public static final class SignedFormatter {

        /**
         * Format difference with thousands and optional sign prefix
         */
        public static String formatDifference(int value1, int value2) {
            // 2500 and 1000 give "+1.500".
            int diff = value1 - value2;
            String formatted = NumberFormatter.formatThousands(diff);
            return (diff > 0) ? ("+" + formatted) : formatted;
        }
    }

}
