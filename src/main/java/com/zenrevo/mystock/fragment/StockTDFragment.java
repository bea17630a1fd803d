/*
 * Shows one stock's trade details in a single list that switches between all trades, trades
 * grouped by price, trades grouped by volume range, and the trades inside one chosen group. Quote
 * messages come in through onDataReceived, which stores them in latestData and calls refreshData.
 * refreshData turns the message's parallel arrays into String[] rows, replaces or extends rows,
 * folds new trades into priceRows and volumeRows, and hands the adapter the list that matches
 * viewMode. buildPriceGroups and buildVolumeGroups rebuild the group lists from snapshotData and
 * fill detailsByKey through cacheDetailRows. fullLoad, lastCursor and cursorMark decide whether a
 * batch replaces or extends the list, and which cursor each subscription sends over the shared
 * WebSocketManager.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import app.adapter.TradeDetailsAdapter;
import app.date.ThemeUtils;
import app.fragment.handlers.DetailsClickListener;
import app.fragment.handlers.StockTDScrollListener;
import app.format.MessageBuilder;
import app.socket.WebSocketManager;
import melbelio.OptionListDialog;
import quote.QuoteData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the item-click listener of listView and the click listener of backLayout, so
 * onItemClick opens a group's details and onClick goes back from them.
 */
public class StockTDFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    
    /**
     * Parses to 0, so sortMode starts on the first dialog option, all trades.
     */
    public static final int DEFAULT_MODE = Integer.parseInt("0");
    //现行ViewMode:0=>AllTransaction, 1=>PriceGroup, 2=>VolumeGroup, 3=>PriceDetail, 4=>VolumeDetail    
    public int viewMode = 0;
    /**
     * Key into detailsByKey for the open group: column 4 of the tapped priceRows or volumeRows
     * row, which is the raw price or the range number as text.
     */
    public String selectedKey;         //GroupDetail按下的key    
    /**
     * -1 means no batch has been processed yet, and refreshData then copies both cursors straight
     * from the data. During incremental loads it only moves down, to the smallest key 34 value
     * seen.
     */
    public int lastCursor = -1;        //最后的cursor(只到全部明细)
    /**
     * During incremental loads it only moves up, to the largest key 33 value seen. It is the
     * cursor sent with every subscribe and refresh request.
     */
    public int cursorMark = 0;         //mark cursor (只到全部明细)    
    /**
     * While this is 0, sendSubscribe and requestRefresh send nothing. refreshData sets it from key
     * 1 of each batch.
     */
    public int stockId = 0;            //股票代号      
    /**
     * Decimal count used for price changes in trade and detail rows whenever decimalOverride is
     * not positive.
     */
    public int defaultDecimals = 0;    //默认小数点
    /**
     * Taken from key 152 of a quote or snapshot when that key is present. Any positive value wins
     * over the per-message count or defaultDecimals.
     */
    public int decimalOverride;        //优先使用的小数位数
        
    public int sortMode =DEFAULT_MODE;
    /**
     * The last accepted quote. refreshData reads every array from here, so it must be set before
     * refreshData runs.
     */
    public QuoteData latestData;                   
    /**
     * Source for the price groups (key 20), the volume groups (key 266) and the per-group detail
     * lists (keys 36 and 267). It must be set before buildVolumeGroups or cacheDetailRows run.
     */
    public QuoteData snapshotData;         //快照
    /**
     * While true, the next refreshData clears rows and rebuilds them from the batch. refreshData
     * clears the flag after the first all-trades display. While it is still set, switchGroup
     * requests a full quote instead of drawing.
     */
    public boolean fullLoad=true;          //完整载入 or 仅新增
    public int pendingCount =0;
    public boolean firstLoad = true;
    public String lastValueText;
         
    /**
     * Trade rows: [0] time, [1] formatted price, [2] change, [3] value from key 210, [4] B/S flag,
     * [5] value from key 230. Incremental rows also carry [6], the raw price from key 209.
     */
    public ArrayList rows;             //全部明细(RR)
    /**
     * Price group rows: [0] formatted price, [1] change, [2] volume, [3] B%, [4] raw price, [5]
     * buy total, [6] sell total.
     */
    public ArrayList priceRows;        //价格区间
    /**
     * Volume group rows: [0] range title, [1] quantity, [2] B%, [3] share of the total quantity,
     * [4] range number, [5] buy, [6] sell, [7] buy again.
     */
    public ArrayList volumeRows;       //笔数区间
    /**
     * Maps a raw price string (price groups) or a range number string (volume groups) to that
     * group's detail rows.
     */
    public HashMap detailsByKey;           //各区间明细HashMap    
    /**
     * Kept parallel to rows, with one flag per row inserted at the same position. drawSideBars
     * colours its bars from it.
     */
    public ArrayList<String> sideList;     //买(B)卖(S)标记
    public int maxRows = 50;
    
    //视图部分    
    public LinearLayout trendLayout;       
    /**
     * contentLayout is visible in the list and group views and backLayout in a group's detail
     * view. onItemClick and onClick swap the two.
     */
    public RelativeLayout contentLayout,  backLayout;
    public ListView  listView;           
    public TextView spinnerText;
    public TextView headerCell1, headerCell2, headerCell3, headerCell4;
    public OptionListDialog optionDialog;      //选择排序
    public TradeDetailsAdapter adapter;
    public TextView noDataLabel;
    public RelativeLayout loadingLayout;
    
    /*    
     * 接收行情资料, 带66时仅处理值为1000者
     * @param data 行情资料
     */    
    public final void onDataReceived(QuoteData data) {
        // Null data is dropped. Messages that carry key 66 are accepted only when it is 1000, the
        // value sendSubscribe puts under key 66. Messages without key 66 are always accepted.
        if (data == null) return;
        if (data.get("66") != null) {
            if ((int)data.get("66") != 1000) return;
            // The data is stored even when the fragment is not attached, but the list is refreshed
            // only while the fragment is attached.
            latestData = data; 
            if (!isAdded()) return;
            if (firstLoad) firstLoad = false;
        } else {
            latestData = data; 
            if (!isAdded()) return;
            if (firstLoad) firstLoad = false;
        }
        refreshData();
    }        
      
    @Override
    public final void onRetryRequested(int attempt) {
        // Resubscribes from cursorMark on the UI thread, using mode 1 when the session interval
        // equals the streaming string and mode 2 otherwise. Nothing is sent when activity is null
        // or the fragment is detached.
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isDetached()){
                        if(userSession.getIntervals().equals(getString(R.string.streaming))) {
                            sendSubscribe(cursorMark, 1);
                        } else {
                            sendSubscribe(cursorMark, 2);
                        }
                    }                                               
                }
            });
        }
    }
    
    //view reference
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_stk_tradedetails, container, false);        
        
        trendLayout = (LinearLayout) layout.findViewById(R.id.marketTrend);
        contentLayout = (RelativeLayout) layout.findViewById(R.id.tdLayout);
        backLayout = (RelativeLayout) layout.findViewById(R.id.backLayout);
        spinnerText = (TextView) layout.findViewById(R.id.text_spinner);
         
        listView = (ListView) layout.findViewById(R.id.tdListView);
        headerCell1 = (TextView) layout.findViewById(R.id.h1row1);
        headerCell2 = (TextView) layout.findViewById(R.id.h2row1);
        headerCell3 = (TextView) layout.findViewById(R.id.h3row1);
        headerCell4 = (TextView) layout.findViewById(R.id.h4row1);
        noDataLabel = (TextView) layout.findViewById(R.id.lbl_no_data);
        noDataLabel.setVisibility(View.GONE);
        loadingLayout = (RelativeLayout) layout.findViewById(R.id.loadingLayout);
        
        //初始化列表
        adapter = new TradeDetailsAdapter(activity.getLayoutInflater());
        listView.setAdapter(adapter);
        noDataLabel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
                
        // The data lists are created anew with every view and nulled again in onDestroyView.
        rows = new ArrayList<String[]>();
        priceRows = new ArrayList<String[]>();
        volumeRows = new ArrayList<String[]>();
        sideList = new ArrayList<String>();
        detailsByKey = new HashMap<String, List<String[]>>();     
        
        // Builds the dialog with the entry at index sortMode marked as selected.
        setupOptionDialog();
        
        contentLayout.setOnClickListener(new DetailsClickListener(this));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new StockTDScrollListener(this));
        backLayout.setOnClickListener(this);
        
        // Sets the header captions for the current viewMode, which is 0 on a fresh fragment.
        updateHeaders();
         
        return layout;
    }
    
    @Override
    public final void onDestroyView() {   
        super.onDestroyView();
        // Sends a stop subscription (mode 0) from cursorMark before the lists are dropped.
        sendSubscribe(cursorMark, 0);
        
        if(optionDialog!=null && optionDialog.isShowing()){
            optionDialog.dismiss();
        }        
        // Any later refreshData call now fails inside one of its try blocks and only prints the
        // stack trace.
        rows = null;
        priceRows = null;
        volumeRows = null;
        detailsByKey = null;
        sideList = null;
        adapter = null;
        listView.setAdapter(null);                
    }
    
    /*
     * 隐藏时关闭选单, 并依显示状态切换订阅模式
     */
    @Override
    public final void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        //dialog
        if(hidden && optionDialog!=null && optionDialog.isShowing()){
            optionDialog.dismiss();
        }        
        //资料更新
        if(userSession.getIntervals().equals(getString(R.string.streaming))) {
            if(hidden) {
                sendSubscribe(cursorMark, 0);
            } else {
                sendSubscribe(cursorMark, 1);
            }
        }
    }
    
    /**
     * 订阅行情
     * @param   cursor      cursor
     * @param   mode        (0: 停止, 1: 即时, 2: 非即时)
     * */              
    public final void sendSubscribe(int cursor, int mode) {
        // Builds the RR message by concatenation: stock id under 1, cursor under 34, mode under 67
        // and 1000 under 66. Example: stockId 1234, cursor 15, mode 1 gives
        // {"data":{"1":1234,"34":15,"67":1,"66":1000},"mt":"RR"}.
        if (stockId != 0) {
            String crMsg = "{\"data\":{\"1\":" + stockId
                    + ",\"34\":" + cursor + ",\"67\":" + mode
                    + ",\"66\":1000"
                    + "},\"mt\":\"RR\"}";
            WebSocketManager.getInstance(activity).send(crMsg);
        }
    }

    /**
     * Request Refresh
     * @param cursor
     */
    public final void requestRefresh(int cursor) {
        // Sends an RG message with the stock id, 0 under key 12 and the cursor under 34. Example:
        // stockId 1234, cursor 15 gives {"data":{"1":1234,"12":0,"34":15},"mt":"RG"}. refreshData
        // and switchGroup call it when both group lists are empty.
        if (stockId != 0) {
            String crMsg = "{\"data\":{\"1\":" + stockId
                    + ",\"12\":0"
                    + ",\"34\":" + cursor                                                                                   
                    + "},\"mt\":\"RG\"}";
            WebSocketManager.getInstance(activity).send(crMsg);
        }
    }

    /**
     * 依最新资料更新成交明细与列表显示
     */
    public final void refreshData() {
        // Works in stages: read the arrays and decimals from latestData, turn each trade into a
        // row, then move the cursors and update the adapter for viewMode. An exception in the
        // first stage returns before rows change. An exception later stops the work, and the rows
        // added so far stay.
        ArrayList<Integer> mslvolumeArr;
        ArrayList<Integer> mslpriceArr;
        ArrayList<Integer> mslnumOfTxnOrdArr;
        ArrayList<Integer> mdlhArr;
        ArrayList<Integer> mtlmArr;
        ArrayList<Integer> mtlsArr;
        ArrayList<Integer> dasArr;
        try {
            // A full load empties rows and sideList and shows the empty list scrolled to the top,
            // so the batch below replaces the trades instead of extending them.
            if (fullLoad) {
                if(rows!=null){
                    rows.clear();
                }
                if(sideList!=null){
                    sideList.clear();
                }
                adapter.setItems(rows);
                adapter.notifyDataSetChanged();
                listView.setSelectionAfterHeaderView();
            }

            // Taken from every batch, so the subscriptions that follow target this stock.
            stockId = (int) latestData.get("1");

            // Parallel arrays indexed by trade. The loop runs over the price array's size and
            // reads every other array at the same index, so a shorter array throws and ends the
            // update.
            mslvolumeArr = (ArrayList<Integer>) latestData.get("230");
            mslpriceArr = (ArrayList<Integer>) latestData.get("209");    //价格
            mslnumOfTxnOrdArr = (ArrayList<Integer>) latestData.get("210");

            mdlhArr = (ArrayList<Integer>) latestData.get("231");    //时
            mtlmArr = (ArrayList<Integer>) latestData.get("232");    //分
            mtlsArr = (ArrayList<Integer>) latestData.get("233");    //秒
            dasArr = (ArrayList<Integer>) latestData.get("234");    //买卖标记(B/S)
                     
            //小数点位数
            int decimals;
            // When key 152 is present, its value is stored in decimalOverride and used. When it is
            // absent, key 153 is used unless an earlier 152 left decimalOverride positive.
            // Example: 152 absent, 153 = 2, decimalOverride 3 from an earlier message gives
            // decimals 3.
            if (latestData.get("152") != null) {
                decimalOverride = (int) latestData.get("152");
                decimals = (int) latestData.get("152");
                if (decimalOverride > 0) {
                    decimals = decimalOverride;
                }
            } else {
                decimals = (int) latestData.get("153");
                if (decimalOverride > 0) {
                    decimals = decimalOverride;
                }
            }
            lastValueText = MessageBuilder.NumberFormatter.formatThousands(
                            decimals); 
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        //任一笔出错即中止本次更新
        try {
            // Each index i becomes one row. Cursors move only after this loop, so every comparison
            // with lastCursor and cursorMark inside it uses the previous batch's values.
            for (int i = 0; i < mslpriceArr.size(); i++) {
                // The parser reads 24-hour H:m:s text, and the printer writes 12-hour time with an
                // AM/PM marker.
                SimpleDateFormat tradingTimeFormat = new SimpleDateFormat("HH:mm:ss");
                DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss aa");
                Date mdl;

                try {
                    String tempMinute = String.valueOf(mtlmArr.get(i)), 
                           tempSeconds = String.valueOf(mtlsArr.get(i));
                    
                    // Minutes and seconds below 10 get a leading zero, hours do not. Example: 9,
                    // 5, 7 gives "9:05:07", which HH:mm:ss still parses as 09:05:07 and which
                    // prints as 09:05:07 with the morning marker.
                    if (mtlmArr.get(i) < 10) {
                        tempMinute = "0"+mtlmArr.get(i);
                    }

                    if (mtlsArr.get(i) < 10) {
                        tempSeconds = "0"+mtlsArr.get(i);
                    }
                    
                    String tradingTime = mdlhArr.get(i)
                                    + ":"
                                    + tempMinute
                                    + ":"
                                    + tempSeconds;                    
                    mdl = tradingTimeFormat.parse(tradingTime);                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mdl = null;
                }
                    
                // Incremental rows get a seventh column, the raw price. addTradeToGroups matches
                // it against priceRows column 4 and uses it as the detailsByKey key.
                if (!fullLoad) {
                    String changeText = "-";
                    String formattedChange = MessageBuilder.SignedFormatter.formatDifference(mslpriceArr.get(i),
                            decimalOverride > 0 ? decimalOverride : defaultDecimals);
                    // The change text stays "-" when the formatted difference is exactly "0.000".
                    if (!formattedChange.equals("0.000")) {
                        changeText = formattedChange;
                    }
                    String[] newone = {
                        dateFormat.format(mdl),
                        MessageBuilder.NumberFormatter.formatThousands(mslpriceArr.get(i)),                                          
                        changeText,
                        String.valueOf(mslnumOfTxnOrdArr.get(i)),
                        String.valueOf((char)dasArr.get(i).intValue()),
                        mslvolumeArr.get(i) + "",
                        String.valueOf(mslpriceArr.get(i))};

                    // rows.get(0) needs at least one row. A trade whose key 230 value is larger
                    // than column 5 of the first row is treated as newer. It is prepended only
                    // when the batch's key 33 value is past cursorMark.
                    if (mslvolumeArr.get(i) > Integer.parseInt(((String[]) rows.get(0))[5])) {
                        if ((int)latestData.get("33") > cursorMark) {
                            // The row and its flag go in at index 0 together, which keeps sideList
                            // aligned with rows. The trade is then folded into the price groups,
                            // the volume groups and any open detail list.
                            rows.add(0, newone);
                            sideList.add(0, String.valueOf((char)(dasArr.get(i).intValue())));
                            addTradeToGroups(newone);
                            updateVolumeGroups(newone);
                            if (viewMode != 3 && viewMode != 4) {
                                //视图刷新 (明细模式除外)
                                drawSideBars(sideList);
                            }
                        }    
                    } else {
                        // An older trade is appended only when the batch's key 34 value is below
                        // lastCursor, meaning the batch reaches further back than what is already
                        // loaded.
                        if ((int)latestData.get("34") < lastCursor) {
                            rows.add(newone);
                            sideList.add(String.valueOf((char)dasArr.get(i).intValue()));
                        }
                    }
                } else {
                    String changeText = "-";
                    String formattedChange = MessageBuilder.SignedFormatter.formatDifference(mslpriceArr.get(i),
                            decimalOverride > 0 ? decimalOverride : defaultDecimals);
                    if (!formattedChange.equals("0.000")) {
                        changeText = formattedChange;
                    }
                    // Full-load rows have six columns, with no raw price.
                    String[] newone = {
                        dateFormat.format(mdl),
                        MessageBuilder.NumberFormatter.formatThousands(mslpriceArr.get(i)),                                                                        
                        changeText,
                        String.valueOf(mslnumOfTxnOrdArr.get(i)),
                        String.valueOf((char)dasArr.get(i).intValue()),
                        mslvolumeArr.get(i) + ""};
                    // Appended in batch order, with the flag appended alongside.
                    rows.add(newone);
                    sideList.add(String.valueOf((char)dasArr.get(i).intValue()));
                }                    
            }  //for (i times)             

            //更新cursor
            if (lastCursor != -1) {
                if (!fullLoad) {
                    if ((int)latestData.get("34") < lastCursor) {
                        lastCursor = (int)latestData.get("34");
                    }
                    if ((int)latestData.get("33") > cursorMark) {
                        cursorMark = (int)latestData.get("33");
                    }
                } else {
                    lastCursor = (int)latestData.get("34");
                    cursorMark = (int)latestData.get("33");
                }
            } else {
                lastCursor = (int)latestData.get("34");
                cursorMark = (int)latestData.get("33");
            }
            
            // In all-trades mode the rows are shown. On the pass right after a full load, fullLoad
            // is cleared, the bars are drawn, and a subscription is sent from the new cursorMark.
            // The return skips the group handling below.
            if (viewMode == 0) { //ALL                
                if (rows.size() > 0) {
                    noDataLabel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLabel.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                adapter.setItems(rows);
                adapter.lastPrice=lastValueText;
                adapter.mode = viewMode;
                adapter.notifyDataSetChanged();
                
                if (fullLoad) {
                    fullLoad=false;
                    if (viewMode != 3 && viewMode != 4) {
                        //视图刷新 (明细模式除外)
                        drawSideBars(sideList);
                    }
                    
                    if (userSession.getIntervals().equals(getString(R.string.streaming))) { 
                        sendSubscribe(cursorMark, 1); //订阅行情
                    } else {
                        sendSubscribe(cursorMark, 2); //订阅行情
                    }            
                }
                
                return;
            }     

            // In the group and detail modes with both group lists empty, a refresh is requested
            // instead of drawing.
            if (priceRows.size() == 0 && volumeRows.size() == 0) {
                requestRefresh(cursorMark);                               
            } else {                                            
                if (viewMode == 1) { //PriceGroup
                    adapter.setItems(priceRows);
                    adapter.lastPrice = lastValueText;
                    adapter.mode = viewMode;
                    adapter.notifyDataSetChanged();
                } else if (viewMode == 2) { //VolumeGroup                
                    adapter.setItems(volumeRows);
                    adapter.lastPrice = lastValueText;
                    adapter.mode = viewMode;
                    adapter.notifyDataSetChanged();
                } else if (detailsByKey.get(selectedKey) != null) { //Price or Volume Details      
                    
                    List<String[]> details = (List<String[]>) detailsByKey.get(selectedKey);
                    adapter.setItems(details);
                    adapter.lastPrice = lastValueText;
                    adapter.mode = 3; //View Mode Price Details
                    adapter.notifyDataSetChanged();
                    
                    //视图刷新
                    ArrayList<String> tmpList = new ArrayList<String>();
                    for(String[] data : details){
                        tmpList.add(data[4]);
                    }
                    //为了让明细最新的在左侧,最陈旧的在右侧
                    Collections.reverse(tmpList);
                    drawSideBars(tmpList);
                }
            }           
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 增加最新明细
     * @param item
     */
    public final void addTradeToGroups(String[] item) {
        //item[0] => 最新交易时间
        //item[1] => 最新交易价
        //item[2] => 最新价格变动
        //item[3] => 最新交易量
        //item[6] => 最新交易价(原始值)        
        
        //1. 先看价格变动区间        
        if (priceRows.size() > 0) {        
            // Only a non-empty priceRows is updated, so trades arriving before buildPriceGroups
            // has filled it are not counted there. The caller must pass an incremental row,
            // because column 6 is read.
            Boolean foundInPriceRows = false;
            for (int i = 0; i < priceRows.size(); i++) {
                String[] row = (String[]) priceRows.get(i);
                // Compares the raw price strings. Every matching row is updated, since
                // the loop does not stop at the first hit.
                if (item[6].equals(row[4])) {
                    //[2]次数 [3]B% [5][6]买卖量
                    int num = Integer.parseInt(row[2]);
                    // Column 2 grows by item[3]. The buy or sell total grows by the same amount
                    // depending on item[4], and other flags change neither. B% is then recomputed.
                    // Example: buy 30, sell 10 and a "B" trade of 5 give buy 35 and B% from 35 of
                    // 45.
                    num += Integer.parseInt(item[3]);
                    row[2] = String.valueOf(num);

                    int buy = Integer.parseInt(row[5]);
                    int sell = Integer.parseInt(row[6]);
                    if (item[4].equals("B")) {
                        buy += Integer.parseInt(item[3]);
                        row[5] = String.valueOf(buy);
                    } else if (item[4].equals("S")) {
                        sell += Integer.parseInt(item[3]);
                        row[6] = String.valueOf(sell);
                    }
                    row[3] = MessageBuilder.PercentFormatter.formatPercentOfBase(buy, buy + sell);

                    foundInPriceRows = true;
                }
            }

            //没有找到价格,就直接insert一个价格区间
            if (!foundInPriceRows) {
                // A new price row starts at "0%", or at the trade's own share when it is a buy,
                // because buy equals the whole base.
                int buy = 0, sell = 0;
                String percent = "0%";
                if (item[4].equals("B")) {
                    buy = Integer.parseInt(item[3]);
                    percent = MessageBuilder.PercentFormatter.formatPercentOfBase(
                            Integer.parseInt(item[3]),
                            Integer.parseInt(item[3]));
                } else if (item[4].equals("S")) {
                    sell = Integer.parseInt(item[3]);
                }
                int pricePrior = Integer.parseInt(item[6]);                    
                // snapshotData must already be set, since its key 153 supplies the decimals when
                // decimalOverride is not positive.
                int snapshotDecimals = (int) snapshotData.get("153");
                String change = MessageBuilder.SignedFormatter.formatDifference(pricePrior,
                        (decimalOverride > 0) ? decimalOverride : snapshotDecimals);

                String[] n = {
                    item[1], //price
                    change.equals("0.000") ? "-" : change, //price diff
                    item[3], //vol
                    percent,
                    item[6],
                    String.valueOf(buy),
                    String.valueOf(sell)};
                // Appended at the end. priceRows is sorted again only in buildPriceGroups and
                // switchGroup.
                priceRows.add(n);
            }
        }

        //2. 再看完整列表(GroupDetail状态时,被按下的GroupDetail细目也要更新)
        if (detailsByKey != null && detailsByKey.get(item[6]) != null) {
            List<String[]> details = (List<String[]>) detailsByKey.get(item[6]);
            details.add(item);
            detailsByKey.put(item[6], details);
        }
    }    

    /**
     * 更新数量排行(每新增一笔成交明细)
     * @param newItem
     */
    public final void updateVolumeGroups(String[] newItem) {
        //newItem[0] => 最新交易时间
        //newItem[1] => 最新交易价
        //newItem[3] => 最新交易量

        //[1]: 笔数 [2]: B%, [5] [6]: 买卖量
        if (volumeRows.size() > 0) {

            // A row's title decides whether the trade size newItem[3] belongs to it. A title
            // without "-" is an open minimum, for example "1000+" means 1000 and up. Any other
            // title is an inclusive "low - high", for example "100 - 299". Rows that fail the test
            // are skipped with continue.
            for (int i = 0; i < volumeRows.size(); i++) {
                String[] row = (String[]) volumeRows.get(i);

                // "1000+" does not split on "-", so only such titles produce a singleNumber.
                String[] numberGroup = row[0].split("-");
                String singleNumber = null;
                if (numberGroup.length == 1) {
                    singleNumber = numberGroup[0];
                    if(singleNumber.contains("+")){
                        singleNumber = singleNumber.replace("+", "");
                    }
                }

                if (singleNumber != null) {                   
                    if (Integer.parseInt(newItem[3]) < Integer.parseInt(singleNumber)) {
                        continue;
                    }

                    // Column 1 grows by the trade size and the buy or sell total by the same
                    // amount. B% is recomputed, and column 7 mirrors the new buy total.
                    int num = Integer.parseInt(row[1]);
                    int buy = Integer.parseInt(row[5]);
                    int sell = Integer.parseInt(row[6]);

                    num += Integer.parseInt(newItem[3]);
                    if (newItem[4].equals("B")) {
                        buy += Integer.parseInt(newItem[3]);

                    } else if (newItem[4].equals("S")) {
                        sell += Integer.parseInt(newItem[3]);

                    }
                    row[2] = MessageBuilder.PercentFormatter.formatPercentOfBase(buy, buy + sell);

                    row[1] = String.valueOf(num);
                    row[5] = String.valueOf(buy);
                    row[6] = String.valueOf(sell);
                    row[7] = String.valueOf(buy);
                    
                    // The column 1 total is summed after this row's update, so this row's share in
                    // column 3 includes the new trade.
                    int sumNumOfTransaction = 0; 
                    for (String[] eachRow : (ArrayList<String[]>) volumeRows) {
                        sumNumOfTransaction += Integer.parseInt(eachRow[1]);
                    }
                    row[3] = MessageBuilder.PercentFormatter.formatPercentOfTotal(num, sumNumOfTransaction);
                    // The detail list is looked up by the row's index i as a string, and the trade
                    // is appended to it when one exists.
                    if(detailsByKey != null && detailsByKey.get(String.valueOf(i)) != null) {
                        List<String[]> details = (List<String[]>) detailsByKey.get(String.valueOf(i));
                        details.add(newItem);
                        continue;
                    } else {
                        continue;
                    }
                }
                String[] range = row[0].split("-");
                
                // Both bounds are inclusive after trimming. Example: 150 fits "100 - 299", while
                // 99 and 300 do not.
                if (Integer.parseInt(newItem[3]) < Integer.parseInt(range[0].trim())) continue;
                if (Integer.parseInt(newItem[3]) > Integer.parseInt(range[1].trim())) continue; 

                //[1]: 笔数 [2]: B% [5][6]买卖量 [3] => Vol%
                int num = Integer.parseInt(row[1]);
                int buy = Integer.parseInt(row[5]);
                int sell = Integer.parseInt(row[6]);

                num += Integer.parseInt(newItem[3]);
                if (newItem[4].equals("B")) {
                    buy += Integer.parseInt(newItem[3]);

                } else if (newItem[4].equals("S")) {
                    sell += Integer.parseInt(newItem[3]);

                }
                row[2] = MessageBuilder.PercentFormatter.formatPercentOfBase(buy, buy + sell);

                row[1] = String.valueOf(num);
                row[5] = String.valueOf(buy);
                row[6] = String.valueOf(sell);
                row[7] = String.valueOf(buy);
                
                int sumNumOfTransaction = 0; 
                for (String[] eachRow : (ArrayList<String[]>) volumeRows) {
                    sumNumOfTransaction += Integer.parseInt(eachRow[1]);
                }
                row[3] = MessageBuilder.PercentFormatter.formatPercentOfTotal(num, sumNumOfTransaction);
                if(detailsByKey != null && detailsByKey.get(String.valueOf(i)) != null) {
                    List<String[]> details = (List<String[]>) detailsByKey.get(String.valueOf(i));
                    details.add(newItem);
                }
            }

             
        }
    }   
    
    /**
     * 依第一栏反向排序
     * @param sourceRows
     * sourceRows list of string array
     */
    public final void sortRows(List<String[]> sourceRows) {        
        // Sorts in place, descending by the text in column 0, ignoring case. For priceRows that
        // text is the formatted price, so the order is by text. Example: "9.50" comes before
        // "10.00".
        Collections.sort(sourceRows, new RowComparator());        
    }
       
    /**
     * detail of groupprice or groupvolume -> detailPrice/Volume
     * @param viewMode
     * @param groupDetail (price: priceDetail; volume: volumeDetail)
     */
    public final void cacheDetailRows(int viewMode, String groupDetail){
        // Builds one group's detail rows from snapshotData and caches them: mode 3 reads key 36
        // and mode 4 reads key 267, then the entry named groupDetail. An existing entry is kept,
        // so trades appended to it later survive. Any failure, such as a missing group, is caught
        // and leaves no entry.
        try {
            
            QuoteData tempData = null; //Price or Volume data
            if(viewMode==3) {
                tempData = (QuoteData) snapshotData.get("36"); //PriceGroupData
                tempData = (QuoteData) tempData.get(groupDetail);
            } else if (viewMode==4) { //Volume data 
                tempData = (QuoteData) snapshotData.get("267");
                tempData = (QuoteData) tempData.get(groupDetail);  
            }  
            
            // With viewMode other than 3 or 4, tempData stays null and building throws into the
            // catch. This only happens when nothing is cached yet.
            if(detailsByKey!=null && detailsByKey.get(groupDetail) == null) {
                ArrayList<Integer> mslpriceArr = (ArrayList<Integer>) tempData.get("209"); //价格
                ArrayList<Integer> mtlArr = (ArrayList<Integer>) tempData.get("13"); //成交时间

                ArrayList<String> dasArr = (ArrayList<String>) tempData.get("234"); //买卖标记
                ArrayList<Integer> numOfTxnOrdArr = (ArrayList<Integer>) tempData.get("210");
                
                ArrayList<String[]> tempRows = new ArrayList<String[]>();
                for (int i = 0; i < mslpriceArr.size(); i++) {
                    Date mtl = null;
                
                    // Key 13 holds the time as an hhmmss number, so a five-digit value gets one
                    // leading zero. Example: 93005 becomes "093005", which parses as 09:30:05.
                    String mtlStr = mtlArr.get(i).toString();
                    if (mtlStr.length() <= 5) {                            
                        mtlStr = "0" + mtlStr;
                    }

                    DateFormat dfm = new SimpleDateFormat("HHmmss");
                    DateFormat dtFormat = new SimpleDateFormat("hh:mm:ss aa");
                    
                    try {
                        //13展开为hhmmss(时分秒)
                        mtl = dfm.parse(mtlStr);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    
                    String change = MessageBuilder.SignedFormatter.formatDifference(mslpriceArr.get(i),
                            (decimalOverride > 0) ? decimalOverride : defaultDecimals);
                    if (change.equals("0.000")) {
                        change = "-";
                    }
                    
                    // Detail rows have five columns: time, formatted price, change, the key 210
                    // value, and the B/S flag taken as text from key 234.
                    String[] row = {dtFormat.format(mtl), 
                        MessageBuilder.NumberFormatter.formatThousands(mslpriceArr.get(i)),                                          
                        change,
                        numOfTxnOrdArr.get(i) + "", dasArr.get(i)};
                    tempRows.add(row);
                    
                }    
                // Stored only when nothing is cached under this key.
                detailsByKey.put(groupDetail, tempRows);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
        
    /**
     * 整理Price Group (切换选单 or 资料回补)
     */
    public final void buildPriceGroups() {
        // Rebuilds priceRows from snapshot key 20 using parallel arrays of price (209), volume
        // (211), buys (262) and sells (263). Without that data the existing rows are kept. Only in
        // viewMode 1 does it toggle the label and show the sorted rows. In other modes it returns
        // once the rows are built.
        if (snapshotData != null && snapshotData.get("20") != null) {
            
            QuoteData priceGroupData = (QuoteData) snapshotData.get("20");
            ArrayList<Integer> pricesArr = (ArrayList<Integer>) priceGroupData.get("209");
            ArrayList<Integer> volumesArr = (ArrayList<Integer>) priceGroupData.get("211");
            ArrayList<Integer> busesArr = (ArrayList<Integer>) priceGroupData.get("262");
            ArrayList<Integer> sellsArr = (ArrayList<Integer>) priceGroupData.get("263");
                            
            if (priceRows!=null && priceRows.size() > 0) {
                priceRows.clear();
            }  
            
            if(priceRows==null){
                priceRows = new ArrayList<String[]>();
            }

            if (snapshotData.get("152") != null) {
                decimalOverride = (int) snapshotData.get("152");
            }

            for (int i = 0; i < pricesArr.size(); i++) {
                // B% is buys over buys plus sells. Example: 60 buys and 40 sells give 60 of 100.
                int totalTimes = busesArr.get(i) + sellsArr.get(i);                    
                int snapshotDecimals = (int) snapshotData.get("153");
                String change = MessageBuilder.SignedFormatter.formatDifference(pricesArr.get(i),
                        (decimalOverride > 0) ? decimalOverride : snapshotDecimals);
                if (change.equals("0.000")) {
                    change = "-";
                }

                String[] row = {                    
                    MessageBuilder.NumberFormatter.formatThousands(pricesArr.get(i)),                                          
                    change,
                    volumesArr.get(i)
                                    + "", 
                    MessageBuilder.PercentFormatter.formatPercentOfBase(busesArr.get(i), totalTimes),                        
                    pricesArr.get(i) + "",
                    busesArr.get(i) + "",
                    sellsArr.get(i) + "",
                };                
                //[0]: Price [1]: Change [2]: Vol [3]: B% [4]: price
                priceRows.add(row);
                //预先建立价格明细快取
                cacheDetailRows(3, String.valueOf(pricesArr.get(i)));
            }
            if (viewMode == 1) {
                
                if (priceRows != null && priceRows.size() > 0) {
                    noDataLabel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLabel.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                return;
            }
        } else {
            if(priceRows==null){
                priceRows = new ArrayList<String[]>();
            }
            if (viewMode == 1) {                    
                if (priceRows.size() > 0) {
                    noDataLabel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLabel.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                return;
            }
        }
        // Sorted before display so the list follows RowComparator order.
        adapter.mode = 1;
        sortRows(priceRows);
        adapter.setItems(priceRows);
        adapter.notifyDataSetChanged();            
    }

    /**
     * 整理Volume Group (切换选单 or 资料回补)
     */
    public final void buildVolumeGroups() {
        // Range numbers from the snapshot index this table, so they must be 0 to 3. Example: 2
        // gives "300 - 999". updateVolumeGroups parses these same titles back into bounds.
        String[] titles = {"1 - 99", "100 - 299", "300 - 999", "1000+"};

        // snapshotData must be non-null here because it is read without a check. Without key 266
        // the existing rows are kept.
        if (snapshotData.get("266") != null) {
            QuoteData volumeGroupData = (QuoteData) snapshotData.get("266");
                            
            ArrayList<Integer> volumeRangesArr = (ArrayList<Integer>) volumeGroupData.get("266"); //区间编号 0-3
            ArrayList<Integer> quantitiesArr = (ArrayList<Integer>) volumeGroupData.get("211");
            ArrayList<Integer> busesArr= (ArrayList<Integer>) volumeGroupData.get("262");
            ArrayList<Integer> sellsArr= (ArrayList<Integer>) volumeGroupData.get("263");
            
            // The sum is the base for each row's share. Example: quantities 200 and 300 give 500,
            // and the first row's share is 200 of 500.
            int totalQuantity = 0;
            for(int quantity:quantitiesArr){
                totalQuantity += quantity;
            }
            
            if (volumeRows !=null && volumeRows.size() > 0) {
                volumeRows.clear();
            }  
            
            if(volumeRows ==null){
                volumeRows = new ArrayList<String[]>();
            }
                            
            for (int i = 0; i < volumeRangesArr.size(); i++) {
                int totalTimes = busesArr.get(i)+sellsArr.get(i);
                String[] row = {titles[volumeRangesArr.get(i)], 
                    quantitiesArr.get(i)+ "",                         
                    MessageBuilder.PercentFormatter.formatPercentOfBase(busesArr.get(i), totalTimes),
                    MessageBuilder.PercentFormatter.formatPercentOfTotal(quantitiesArr.get(i), totalQuantity),
                    volumeRangesArr.get(i) + "", //volumeRangeGroup
                    busesArr.get(i)+  "",
                    sellsArr.get(i)+  "",
                    busesArr.get(i)+  ""
                };                      
                volumeRows.add(row);
                //preBuild volumeDetails
                cacheDetailRows(4, String.valueOf(volumeRangesArr.get(i)));
            }                
        }

        // The list is redrawn only when the volume view is active.
        if (viewMode == 2) {
            
            if (volumeRows != null && volumeRows.size() > 0) {
                noDataLabel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noDataLabel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            adapter.mode = 2;
            adapter.setItems(volumeRows);
            adapter.notifyDataSetChanged();               
        }
    }
         
    public final void switchGroup() {
        // Maps sortMode to a view: 0 gives all trades, 1 gives price groups, and any other value
        // gives volume groups. Each branch resets the headers and leaves the detail view.
        if (sortMode == 0) {
            viewMode = 0;
            updateHeaders();
            backLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);            
            spinnerText.setText(getString(R.string.all));
            // While fullLoad is still set, it asks for a quote from cursor -1 instead of drawing
            // the kept rows.
            if (fullLoad) {
                if (stockId != 0) {
                    WebSocketManager.getInstance(activity).send(
                            MessageBuilder.buildQuoteRequest(stockId, -1));                    
                }
            } else if (rows.size() > 0) {
                noDataLabel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.setItems(rows);  
                adapter.lastPrice =lastValueText;
                adapter.mode =viewMode;
                adapter.notifyDataSetChanged();
            } else {
                noDataLabel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        } else if (sortMode == 1) {   //PriceGroup
            viewMode = 1;
            updateHeaders();
            backLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            spinnerText.setText(getString(R.string.price));                                                               
            // When both group lists are empty, a refresh is requested from cursorMark, with the
            // loading view shown if trades already exist.
            if (priceRows.size() == 0 && volumeRows.size() == 0) {
                if (rows.size() > 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }                
                requestRefresh(cursorMark);                
            } else if (priceRows.size() > 0) {
                noDataLabel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.mode = viewMode;
                // Sorted again because addTradeToGroups appends new prices at the end.
                sortRows(priceRows);
                adapter.setItems(priceRows);
                adapter.notifyDataSetChanged();
            } else {
                noDataLabel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else { //VolumeGroup            
            viewMode = 2;
            updateHeaders();
            backLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            spinnerText.setText(getString(R.string.volume)); 
            if (priceRows.size() == 0 && volumeRows.size() == 0) {
                if (rows.size() > 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }                
                requestRefresh(cursorMark);                 
            } else if (volumeRows.size() > 0) {
                noDataLabel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.mode = 2;
                adapter.setItems(volumeRows);
                adapter.notifyDataSetChanged();
            } else {
                noDataLabel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }        
    } 
    
    /**
     * Set Up Dialog to select Group (All/Price/Volume)
     */
    public final void setupOptionDialog(){
        ArrayList<String[]> typeList = new ArrayList<String[]>();
        // Options follow the sortMode index order, and a third column of "1" marks the selected
        // entry.
        typeList.add(new String[]{getString(R.string.all), "", "1"}); //index default selection 1/0
        typeList.add(new String[]{getString(R.string.group_price), "", "0"});
        typeList.add(new String[]{getString(R.string.group_volume), "", "0"});
        
        // The selection flags are recomputed from sortMode, which overrides the preset values
        // above.
        for(int i=0; i<typeList.size(); i++){
            String[] item = typeList.get(i);
            if(i == sortMode){
                typeList.set(i, new String[]{item[0], item[1], "1"});
            } else {
                typeList.set(i, new String[]{item[0], item[1], "0"});
            }
        }
        
        optionDialog = new OptionListDialog(3, activity, typeList, new OptionListDialog.ListSelectListener() {
            
            @Override
            public void onItemSelected(int index, String[] dataIn) {
                // The chosen index becomes sortMode even when the fragment is detached. The view
                // switch and the dismiss happen only while it is attached.
                sortMode = index;
                if (isAdded()) {
                    switchGroup();    
                    optionDialog.dismiss();                    
                }
            }
            
            @Override
            public void onCancel() {
            }
        });                
        optionDialog.title = getString(R.string.option);   
         
    }
    
    /**
     * 资料列表选项事件
     */
    @Override
    public final void onItemClick(AdapterView<?> p, View v, int position, long id) {
        // Tapping a group row opens its details: viewMode 1 becomes 3 and 2 becomes 4, and
        // selectedKey is set from column 4 of the tapped row. Taps in modes 0, 3 and 4 do nothing.
        if (viewMode == 1 || viewMode == 2) { //PriceGroup=1, VolumeGroup=2
            if (viewMode == 1) {
                viewMode = 3;
                backLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if (priceRows.size() > 0) {
                    // With an empty group list, selectedKey keeps its previous value.
                    selectedKey = ((String[]) priceRows.get(position))[4];
                }
            } else if (viewMode == 2) {
                viewMode = 4;
                backLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if (volumeRows.size() > 0) {
                    selectedKey = ((String[]) volumeRows.get(position))[4];
                }
            }
            
            if (selectedKey != null) {    
                // Builds the detail cache on first use.
                if (detailsByKey.get(selectedKey) == null) {
                    cacheDetailRows(viewMode, selectedKey);
                }
                List<String[]> details = (List<String[]>) detailsByKey.get(selectedKey);
                if (details != null && details.size() != 0) {
                    noDataLabel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLabel.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    
                }
                adapter.setItems(details);
                adapter.mode = 3; //View Mode Price Details
                adapter.notifyDataSetChanged();
                
                //视图刷新
                ArrayList<String> tmpList = new ArrayList<String>();
                if (details != null) {
                    for(String[] data : details){
                        tmpList.add(data[4]);                    
                    }
                }
                // Reversed for the same reason as in refreshData, so the bars run in the opposite
                // order to the list.
                Collections.reverse(tmpList);                
                drawSideBars(tmpList);  //买(B)卖(S)标记
                listView.smoothScrollToPosition(0);
                updateHeaders();
            }
        }
    }
            
    /**
     * 依买(B)卖(S)标记动态画出颜色直条
     * @param tendList 多空数据
     */
    public final void drawSideBars(ArrayList<String> tendList){
        // Rebuilds trendLayout with one coloured bar per flag. With 8 or more flags only the first
        // 8 are drawn, otherwise all of them. Example: 10 flags give bars for indexes 0 to 7.
        if(tendList.size()>0 && tendList.size()>=8){
            if(trendLayout.getChildCount()>0){
                trendLayout.removeAllViews();
            }      
            float marginLeft = getResources().getDimension(R.dimen._3sdp);           
            float barWidth = getResources().getDimension(R.dimen._10sdp);
            //最多八根即可
            for (int i = 0; i < 8; i++) {
                String position = tendList.get(i);
                TextView valueBarView = new TextView(activity);
                LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams((int)barWidth, LinearLayout.LayoutParams.MATCH_PARENT); 
                if (i!=0) {
                    textViewParam.leftMargin = (int)marginLeft;
                }
                valueBarView.setLayoutParams(textViewParam);
                // "B" uses the theme's up colour, "S" the down colour, and any other flag the
                // third theme colour.
                int color = position.equals("B") ? ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color) : (position.equals("S") ? ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color) : ThemeUtils.resolveAttributeData(activity, R.attr.ace_text_color));
                valueBarView.setBackgroundColor(color);
                trendLayout.addView(valueBarView);
            } 
        } else {
            if(trendLayout.getChildCount()>0){
                trendLayout.removeAllViews();
            }      
            float marginLeft = getResources().getDimension(R.dimen._3sdp);
            float barWidth = getResources().getDimension(R.dimen._10sdp);
            for (int i = 0; i<tendList.size(); i++) {
                String position = tendList.get(i);
                TextView valueBarView = new TextView(activity);
                LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams((int)barWidth, LinearLayout.LayoutParams.MATCH_PARENT); 
                if (i!=0) {
                    textViewParam.leftMargin = (int)marginLeft;
                }
                valueBarView.setLayoutParams(textViewParam);
                int color = position.equals("B") ? ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color) : (position.equals("S") ? ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color) : ThemeUtils.resolveAttributeData(activity, R.attr.ace_text_color));
                valueBarView.setBackgroundColor(color);
                trendLayout.addView(valueBarView);
            } 
        }              
    }
    
    public final void updateHeaders(){
        // The detail modes share the all-trades captions because detail rows start with the same
        // columns. Other viewMode values leave the captions unchanged.
        if (viewMode == 0 || viewMode==3 || viewMode==4) {
            headerCell1.setText("Time");
            headerCell2.setText("Price");
            headerCell3.setText("Change");
            headerCell4.setText("Vol");
        } else if (viewMode == 1) {
            headerCell1.setText("Price"); 
            headerCell2.setText("Change"); 
            headerCell3.setText("Vol"); 
            headerCell4.setText("B%"); 
        } else if (viewMode == 2) {
            headerCell1.setText("Vol/Trans"); 
            headerCell2.setText("Vol"); 
            headerCell3.setText("B%"); 
            headerCell4.setText("Vol%"); 
        }
    }
    
    /**
     * onClick => UI only back
     */
    @Override
    public final void onClick(View clickedView) {
        // Going back from detail maps 3 to 1 and 4 to 2, restores the content view, and redraws
        // the bars from sideList. The group list is then rebuilt from snapshotData. In other modes
        // only the headers and the scroll position are refreshed.
        if (clickedView.getId()==R.id.backLayout) {
            if(viewMode==3){ //GroupDetail
                viewMode=1;  //PriceGroup
                
                backLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                drawSideBars(sideList);
                
            } else if(viewMode==4){ //GroupDetail
                viewMode=2; //VolumeGroup
                
                backLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                drawSideBars(sideList);
                
            }
            if(viewMode==1){
                buildPriceGroups();
            } else if(viewMode==2){
                buildVolumeGroups();
            }
            updateHeaders();
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        }
    }
    
}
