/*
 * Fills a stock profile screen: name, sector, market, par value, lot size, shares, entitlement,
 * subsector, paid-up capital and market cap. onCreateView finds the text views and, from a
 * StockInfo argument, labels the market through getMarketName. showStockData later reads a
 * QuoteData, storing each derived value in a field and showing it. Those fields are written to the
 * Bundle in onSaveInstanceState and read back in onActivityCreated, which redraws the views from
 * them. The caller must set price before showStockData for the market cap to use it.
 */
package com.zenrevo.mystock.fragment;

import com.zenrevo.mystock.R;
import quote.QuoteData;
import app.format.MessageBuilder;
import model.StockInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StockInfoFragment extends BaseFragment {

    /**
     * Read from the "STOCK_INFO" argument in onCreateView; getMarketName needs both it and its
     * marketCode to be non-null.
     */
    public StockInfo stockInfo;
    public TextView nameView, listedOnView, sectorView, shariahView, paidUpCapView, shareLotView, parValView,
                     sharedIssuedView, marketCapView, entitlementView, subsectorView;
    /**
     * Last shown texts, kept so onSaveInstanceState can store them.
     */
    public String shariah = "", longName, sector, listedOn;
    /**
     * price is only read in showStockData; while it is 0 the market cap falls back to the "153"
     * value.
     */
    public double price, marketCap, paidUpCap;
    public float parValue;
    public long sharedIssued;
    /**
     * entitlement holds a character code and is shown as that single character.
     */
    public int shareLot, entitlement;

    @Override
    public final void onRetryRequested(int retryCount) {
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stk_info, container, false);
        Bundle args = this.getArguments();
        // Without arguments stockInfo is not touched, and the market label is set only if it is
        // already non-null.
        if (args != null) stockInfo = (StockInfo)args.getSerializable("STOCK_INFO");

        nameView = (TextView)v.findViewById(R.id.lblName);
        listedOnView = (TextView)v.findViewById(R.id.listedOn);
        sectorView = (TextView)v.findViewById(R.id.sector);
        shariahView = (TextView)v.findViewById(R.id.shariah);
        paidUpCapView = (TextView)v.findViewById(R.id.paidUpCap);
        shareLotView = (TextView)v.findViewById(R.id.shareLot);
        parValView = (TextView)v.findViewById(R.id.parVal);
        sharedIssuedView = (TextView)v.findViewById(R.id.sharedIssue);
        marketCapView = (TextView)v.findViewById(R.id.mktCap);
        entitlementView = (TextView)v.findViewById(R.id.entitlement);
        subsectorView = (TextView)v.findViewById(R.id.subsector);

        // The market label is set here only when a market code exists; showStockData sets it again
        // on each call.
        if (stockInfo != null) {
            if (stockInfo.marketCode != null && listedOnView != null) {
                listedOnView.setText(getMarketName());
            }
        }

        return v;
    }

    @Override
    public final void onDestroyView () {
        super.onDestroyView();
        // Only stockInfo is cleared; the view references and value fields are kept.
        stockInfo = null;
    }

    /**
     * Shows the "no" string for "N" and "yes" for any other value, only while attached and once
     * the view exists. The shariah field is updated in the same step, so the saved state matches
     * the screen.
     */
    public final void setShariah (String s) {
        if (isAdded()) {
            if (shariahView != null) {
                shariah = getString(s.equals("N")?R.string.no:R.string.yes);
                shariahView.setText(shariah);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        // All ten keys are written on each save, primitives as their current values; a null string
        // is stored as null and then skipped on restore.
        state.putString("SYARIAH", shariah);
        state.putString("LISTEDONVAL", listedOn);
        state.putString("STOCKLONGNAME", longName);
        state.putString("SECTOR", sector);
        state.putFloat("PARVAL", parValue);
        state.putInt("SHAREDLOTVAL", shareLot);
        state.putLong("SHAREDISSUEDVAL", sharedIssued);
        state.putInt("ENTITLEMENTVAL", entitlement);
        state.putDouble("PAIDUPCAPVAL", paidUpCap);
        state.putDouble("MKTCAPVAL", marketCap);
    }

    @Override
    public final void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // Each value is restored only when its key holds a value, then redrawn with the same
        // formatting showStockData uses. The views are found in onCreateView, which runs before
        // this callback.
        if (state != null) {
            if (state.get("SYARIAH") != null) {
                shariah = state.getString("SYARIAH");
                shariahView.setText(shariah);
            }
            if (state.get("LISTEDONVAL") != null) {
                listedOn = state.getString("LISTEDONVAL");
                listedOnView.setText(listedOn);
            }
            if (state.get("STOCKLONGNAME") != null) {
                longName = state.getString("STOCKLONGNAME");
                nameView.setText(longName);
            }
            if (state.get("SECTOR") != null) {
                sector = state.getString("SECTOR");
                sectorView.setText(sector);
            }
            if (state.get("PARVAL") != null) {
                parValue = state.getFloat("PARVAL");
                // A zero par value shows "-"; otherwise it shows three decimals, as in
                // showStockData.
                if (parValue == 0)
                    parValView.setText("-");
                else
                    parValView.setText(String.format("%.3f",parValue));
            }
            if (state.get("SHAREDLOTVAL") != null) {
                shareLot = state.getInt("SHAREDLOTVAL");
                shareLotView.setText(String.valueOf(shareLot));
            }
            if (state.get("SHAREDISSUEDVAL") != null) {
                sharedIssued = state.getLong("SHAREDISSUEDVAL");
                sharedIssuedView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(sharedIssued)));
            }
            if (state.get("ENTITLEMENTVAL") != null) {
                entitlement = state.getInt("ENTITLEMENTVAL");
                if (entitlement != 0) {
                    // Example: a stored 65 is shown as "A".
                    entitlementView.setText(String.valueOf((char)entitlement));
                }
            }
            if (state.get("PAIDUPCAPVAL") != null) {
                paidUpCap = state.getDouble("PAIDUPCAPVAL");
                if (paidUpCap == 0d)
                    paidUpCapView.setText("0");
                else
                    paidUpCapView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(paidUpCap)));
            }
            if (state.get("MKTCAPVAL") != null) {
                marketCap = state.getDouble("MKTCAPVAL");
                marketCapView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(2, String.valueOf(marketCap)));
            }
        }
    }

    /**
     * Shows the quote data in the views.
     */
    public final void showStockData(QuoteData v) {
        // Does nothing unless the fragment is attached and a quote is given. Fields are assigned
        // even when their view is missing, so a later save still holds them. The order matters:
        // paidUpCap needs parValue and the share count, and marketCap needs the share count.
        if(isAdded()) {
            if (v != null) {
                // String.valueOf turns a missing key into the text "null", which is then shown.
                longName = String.valueOf(v.get("77"));
                if (nameView != null) {
                    nameView.setText(longName);
                }
                sector = String.valueOf(v.get("265"));
                if (sectorView != null) {
                    sectorView.setText(sector);
                }
                if (stockInfo != null) {
                    if (listedOnView != null) {
                        listedOnView.setText(getMarketName());
                    }
                }

                // Par Value
                int tmpParVal = 0;
                if (v.get("148") != null) {
                    // Key "148" is read as an integer in thousandths: 1500 becomes parValue 1.5
                    // and shows "1.500"; an absent key or 0 shows "-".
                    tmpParVal = Integer.parseInt(String.valueOf(v.get("148")));
                }
                // Reset on each call so a quote without a par value does not keep the previous
                // one.
                parValue = 0f;
                if (tmpParVal == 0) {
                    if (parValView != null) {
                        parValView.setText("-");
                    }
                } else {
                    parValue = (float) tmpParVal / 1000f;
                    if (parValView != null) {
                        parValView.setText(String.format("%.3f", parValue));
                    }
                }

                // Shared Lot
                shareLot = 0;
                if (v.get("78") != null) {
                    // Lot size resets to 0 and shows "0" when the key is absent.
                    shareLot = (int) v.get("78");
                }
                if (shareLotView != null) {
                    shareLotView.setText(String.valueOf(shareLot));
                }

                paidUpCap = 0d;
                // When key "141" is absent, shares and paid-up capital stay 0 and the shares view
                // keeps its old text.
                sharedIssued = 0L;
                // Shares may be a Long or a boxed int, and both become a long. Example: par 0.5
                // and 2,000,000 shares give paid-up capital 1,000,000.
                if (v.get("141") != null) {
                    if (v.get("141") instanceof Long) {
                        // Shares Issued and Paid Up Capital
                        sharedIssued = (long) v.get("141");
                        paidUpCap = parValue * sharedIssued;
                        if (sharedIssuedView != null) {
                            sharedIssuedView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(sharedIssued)));
                        }
                    } else {
                        sharedIssued = Long.parseLong(String.valueOf((int) (v.get("141"))));
                        paidUpCap = parValue * sharedIssued;
                        if (sharedIssuedView != null) {
                            sharedIssuedView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(sharedIssued)));
                        }
                    }
                }
                // Entitlement
                if (v.get("147") != null) {
                    // The view is updated only for a non-zero code; a zero code leaves the earlier
                    // text, although the field still becomes 0.
                    entitlement = (int) v.get("147");
                    if (entitlement != 0) {
                        if (entitlementView != null) {
                            entitlementView.setText(String.valueOf((char) entitlement));
                        }
                    }
                }
                // Subsector
                if (v.get("317") != null && subsectorView != null) {
                    // Shows "-" whenever the key is absent, so an old subsector is not left on
                    // screen.
                    subsectorView.setText(v.getString("317"));
                } else if (subsectorView != null) {
                    subsectorView.setText("-");
                }
                // Paid Up Capital
                if (paidUpCap == 0d) {
                    // Zero paid-up capital shows "0" rather than an abbreviated figure.
                    if (paidUpCapView != null) {
                        paidUpCapView.setText("0");
                    }
                } else {
                    if (paidUpCapView != null) {
                        paidUpCapView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(paidUpCap)));
                    }
                }
                // Used as the per-share value only when price is not positive; without key "153"
                // the market cap becomes 0.
                String parVal = "0.000";
                if (v.get("153") != null) {
                    parVal = MessageBuilder.NumberFormatter.formatThousands((int) v.get("153"));
                }
                marketCap = 0d;
                if (price > 0d) {
                    // Example: price 2.0 times 500,000 shares gives 1,000,000.
                    marketCap = (price * sharedIssued);
                } else {
                    marketCap = (Double.valueOf(parVal) * sharedIssued);
                }
                // Market Capital
                if (marketCapView != null) {
                    marketCapView.setText(MessageBuilder.NumberFormatter.formatAbbreviated(2, String.valueOf(marketCap)));
                }
            }
        }
    }

    /**
     * Maps the numeric market code to a label by its hundreds band: 700s, 600s, 500s, 400s, 300s,
     * 200s, and the 100s or exactly 0. For example, "412" parses to 412 and falls in the 400 band.
     * The result is also kept in listedOn so it can be saved. A code outside every band leaves
     * listedOn at its previous value, and a non-numeric code makes parseInt throw
     * NumberFormatException.
     */
    public final String getMarketName () {
        if (Integer.parseInt(stockInfo.marketCode) >= 700 &&
                Integer.parseInt(stockInfo.marketCode) < 800) {
            // For Leap Market
            listedOn = getString(R.string.leap_market);
        } else if (Integer.parseInt(stockInfo.marketCode) >= 600 &&
                Integer.parseInt(stockInfo.marketCode) < 700) {
            // For ETF.
            listedOn = "Exchange Traded Fund";
        } else if (Integer.parseInt(stockInfo.marketCode) >= 500 &&
                Integer.parseInt(stockInfo.marketCode) < 600) {
            // For Bond and Loan
            listedOn = "Bond and Loan";
        } else if (Integer.parseInt(stockInfo.marketCode) >= 400 &&
                Integer.parseInt(stockInfo.marketCode) < 500) {
            // For ACE Market
            listedOn = getString(R.string.ace_market);
        } else if (Integer.parseInt(stockInfo.marketCode) >= 300 &&
                Integer.parseInt(stockInfo.marketCode) < 400) {
            // For Structured Warrants.
            listedOn = "Structured Warrants";
        } else if (Integer.parseInt(stockInfo.marketCode) >= 200 &&
                Integer.parseInt(stockInfo.marketCode) < 300) {
            // For Second Board
            listedOn = "Second Board";
        } else if ((Integer.parseInt(stockInfo.marketCode) >= 100 &&
                Integer.parseInt(stockInfo.marketCode) < 200) ||
                Integer.parseInt(stockInfo.marketCode) == 0) {
            // For Main Market
            listedOn = getString(R.string.main_market);
        }

        return listedOn;
    }
}
