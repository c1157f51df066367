/*
 * Shows price charts for one goods item across a row of tabs, each tab being a ViewPager page with
 * its own ChartDataContainer keyed by the tab name. A load starts in showLoadingAndRequest or
 * requestChartData, which build the URL and hand a ChartHttpResponseHandler to the activity. The
 * response is parsed into the tab's container by parseChartResponse or updateTickData, and
 * ChartMessageHandler then calls refreshChart, which pushes series into the page's chart views.
 * Views, containers and gson exist only after onActivityCreated has run initViews, so onPrepare
 * and every refresh path depend on that order. While auto refresh is on, a Timer runs
 * ChartRefreshTask, which re-requests the shown tab.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.muchinfo.library.viewpagerindicator.TabPageIndicator;
import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountInfo;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.KLineData;
import com.melvovex.smaetrader.business.data.gson.ChartCycleJson;
import com.melvovex.smaetrader.business.data.gson.ChartTickJson;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mmi.adapter.ChartPagerAdapter;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.LineSeries;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.OhlcPoint;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.StickPoint;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.event.ChartEventListener;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.view.GridChart;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.view.LineChart;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.view.MACandleStickChart;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.view.MinusStickChart;
import com.melvovex.smaetrader.mobile_core.ctrl.wheel.widget.WheelView;
import com.melvovex.smaetrader.mobile_core.utils.DateGsonAdapter;
import com.melvovex.smaetrader.mobile_core.utils.IndicatorUtil;
import com.melvovex.smaetrader.mobile_core.utils.Logger;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartFragment extends BaseFragment implements ChartEventListener {

    /**
     * Tab titles in page order. The same strings key the pager titles and dataContainers, and they
     * are compared in createPages, chartNameToType, refreshChart, showValueAt and
     * ChartParseRunnable, so a renamed tab must change there too.
     */
    private static final String[] CHART_TABS = {"闪电图", "分时图", "1分钟线", "5分钟线", "30分钟线", "4小时线", "日线"};

    /**
     * Used instead of CHART_TABS for old accounts. It has no 闪电图 or 4小时线 tab, which matches the
     * old-account branch of chartNameToType.
     */
    private static final String[] CHART_TABS_SHORT = {"分时图", "1分钟线", "5分钟线", "30分钟线", "日线"};

    /**
     * Built as a field, so it is bound to the looper of the thread that constructs the fragment.
     * ChartParseRunnable posts to it after each parse.
     */
    Handler messageHandler = new ChartMessageHandler(this);

    private ViewPager viewPager;

    TextView titleView;

    /**
     * One page per chart name in getChartNames order, so a pager position indexes both this list
     * and the tab titles.
     */
    List<View> pageViews;

    HashMap<String, ChartDataContainer> dataContainers;

    /**
     * Fraction digits of the current goods. Every price text and the rounding of the moving
     * averages use it. It is set from GoodsInfo in refreshData and selectGoods.
     */
    int decimalDigits = 2;

    /**
     * Code of the goods being charted. It is empty until refreshData or selectGoods sets it.
     */
    String goodsCode = "";

    String goodsName = "";

    /**
     * Names in getCodeList order, built once in refreshData and shared by reference with
     * GoodsAdapter, so a wheel index is also a getGoods position.
     */
    List<String> goodsNames;

    private LayoutInflater inflater;

    /**
     * stopAutoRefresh drops both the timer and the task, because a cancelled Timer cannot schedule
     * again and a TimerTask cannot be scheduled twice.
     */
    private Timer refreshTimer = null;

    private TimerTask refreshTask = null;

    private Button settingButton;

    private Button refreshButton;

    private Button popupCloseButton;

    private Button popupOkButton;

    View rootView;

    ProgressBar progressBar;

    Gson gson;

    /**
     * Size of the chart layout, measured by ChartClickListener when the settings button is
     * pressed. chartWidth becomes the popup width.
     */
    int chartWidth;

    int chartHeight;

    BaseActivity activity;

    private boolean initialized = false;

    /**
     * A single listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener buttonClickListener = new ChartClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept for createPages, which inflates the tab pages later, from
        // onActivityCreated.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_chart, container, false);
    }

    @Override
    public void onPrepare() {
        // Reloads the current goods and tab. This needs initViews to have run, because refreshData
        // writes to titleView and goodsNames.
        System.gc();
        refreshData();
    }

    private void initViews() {

        // Pages are created before the adapter so that pageViews and the titles from getChartNames
        // line up position by position.
        createPages();

        ChartPagerAdapter adapter = new ChartPagerAdapter(pageViews, getChartNames());

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // Index 3 is 5分钟线 in CHART_TABS but 30分钟线 in CHART_TABS_SHORT, so the starting tab depends
        // on the account type.
        indicator.setCurrentItem(3);
        indicator.setOnPageChangeListener(new ChartPageChangeListener(this));

        titleView = (TextView) rootView.findViewById(R.id.chartTitle);

        refreshButton = (Button) rootView.findViewById(R.id.chart_refreshBtn);

        settingButton = (Button) rootView.findViewById(R.id.chart_settingBtn);

        progressBar = (ProgressBar) rootView.findViewById(R.id.chartProgress);

        bindButtons();

        goodsNames = new ArrayList<String>();

        dataContainers = new HashMap<String, ChartDataContainer>();
        String[] chartNames = getChartNames();

        // One container per tab name. parseChartResponse, updateTickData, refreshChart and
        // showValueAt look containers up by the same strings.
        for (String chartName : chartNames) {
            dataContainers.put(chartName, new ChartDataContainer(this));
        }

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateGsonAdapter());
        gson = builder.create();
    }

    private void createPages() {
        pageViews = new ArrayList<View>();
        View view = null;
        String[] chartNames = getChartNames();
        for (String chartName : chartNames) {
            // Both 闪电图 and 分时图 use the line layout chart_t, and every other name gets the candle
            // and stick layout chart_k. A new line-style tab therefore needs its own branch here
            // and in refreshChart and showValueAt.
            if (chartName.equals("闪电图")) {
                view = inflater.inflate(R.layout.chart_t, null);
                setupTickView(view);
            } else if (chartName.equals("分时图")) {
                view = inflater.inflate(R.layout.chart_t, null);
                setupMinuteView(view);
            } else {
                view = inflater.inflate(R.layout.chart_k, null);
                setupKLineViews(view);
            }
            pageViews.add(view);
        }
    }

    private String[] getChartNames() {
        return GlobalApplication.getInstance().isOldAccount() ? CHART_TABS_SHORT : CHART_TABS;
    }

    final String getCurrentChartName() {
        // The name is the adapter's page title for that position, which is the matching
        // getChartNames entry.
        return this.getChartNameAt(viewPager.getCurrentItem());
    }

    private View getCurrentPage() {
        int idx = viewPager.getCurrentItem();
        return pageViews.get(idx);
    }

    private void bindButtons() {
        refreshButton.setOnClickListener(buttonClickListener);
        settingButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Chooses the goods, fills goodsNames once, then requests the shown tab with request type 2
     * and restarts auto refresh according to the settings. When no goods are loaded it returns at
     * once and leaves the timer and title as they were.
     */
    private void refreshData() {

        HashMap<String, GoodsInfo> goodsMap = GlobalApplication.getInstance().getCodeMap();
        if (goodsMap.isEmpty()) {
            return;
        }

        Bundle bundle = getExtras();
        GoodsInfo goodsInfo = null;

        // A GOODSCODE extra selects that goods, and a bundle without it falls back to getGoods(0).
        // Without a bundle, goodsCode keeps its earlier value.
        if (null != bundle) {
            goodsCode = bundle.getString("GOODSCODE");
            if (null == goodsCode) {
                goodsInfo = GlobalApplication.getInstance().getGoods(0);
                goodsCode = goodsInfo.getCode();
                goodsName = goodsInfo.getName();
            } else {
                goodsInfo = goodsMap.get(goodsCode);
                goodsName = goodsInfo.getName();
            }
            decimalDigits = goodsInfo.getDecimalPlaces();
            if (goodsName != null && goodsName.length() > 0) {
                titleView.setText(goodsName);
            }
        }

        // The name list is filled only once, in getCodeList order, so a wheel position is the same
        // index as in getGoods(position).
        if (goodsNames.size() <= 0) {
            ArrayList<String> goodsCodes = GlobalApplication.getInstance().getCodeList();
            for (int i = 0; i < goodsCodes.size(); i++) {
                goodsInfo = goodsMap.get(goodsCodes.get(i));
                goodsNames.add(goodsInfo.getName());
            }
        }

        // Reached when no bundle came and no goods was chosen before. The first goods is taken and
        // the title is updated here.
        if (null == goodsCode || goodsCode.length() <= 0) {
            if (!goodsMap.isEmpty()) {
                selectGoods(0);
                titleView.setText(goodsName);
            }
        }

        activity.cancelRequests();

        // 请求接口返回数据
        showLoadingAndRequest(goodsCode, getCurrentChartName(), 2);

        // 打开或关闭自动刷新开关
        stopAutoRefresh();

        if (GlobalApplication.getInstance().getSettings().isChartAutoRefresh()) {
            startAutoRefresh();
        }
    }

    /**
     * Builds the goods picker: a three-row wheel over goodsNames, placed on the entry equal to
     * goodsName, with close and OK buttons. The width comes from chartWidth, so the caller must
     * measure the chart first.
     */
    PopupWindow createGoodsPopup(Context context) {
        PopupWindow popup = new PopupWindow(context);
        LayoutInflater inflate = LayoutInflater.from(activity);
        View popupView = inflate.inflate(R.layout.pop_layout, null);
        popup.setContentView(popupView);
        WheelView goodsWheel = (WheelView) popupView.findViewById(R.id.goods);
        goodsWheel.setVisibleItems(3);
        goodsWheel.setViewAdapter(new GoodsAdapter(this, activity));
        int currentItem = 0;
        // The first matching name wins. If no name matches, for example before goodsNames is
        // filled, the wheel starts at index 0.
        for (int i = 0; i < goodsNames.size(); i++) {
            if (goodsNames.get(i).equals(goodsName)) {
                currentItem = i;
                break;
            }
        }
        goodsWheel.setCurrentItem(currentItem);
        popupCloseButton = (Button) popupView.findViewById(R.id.pop_closeBtn);
        popupCloseButton.setOnClickListener(new PopupCloseListener(this, popup));
        popupOkButton = (Button) popupView.findViewById(R.id.pop_OkBtn);
        popupOkButton.setOnClickListener(new PopupOkListener(this, popup, goodsWheel));
        popup.setWidth(chartWidth);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        return popup;
    }

    /**
     * For old accounts each field is read by name and the start time is parsed from LastDateTime.
     * Other accounts map the whole object with gson, using the Date adapter registered in
     * initViews. A JSON or date error is only printed, and the object is returned with the fields
     * set before the error.
     */
    private ChartCycleJson parseCycleJson(JSONObject item) {
        ChartCycleJson json;
        if (GlobalApplication.getInstance().isOldAccount()) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            json = new ChartCycleJson();
            try {
                json.setClosed(item.getDouble("Close"));
                json.setHighest(item.getDouble("High"));
                json.setLowest(item.getDouble("Low"));
                json.setOpened(item.getDouble("Open"));
                json.setStartTime(inputFormat.parse(item.getString("LastDateTime")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            json = gson.fromJson(item.toString(), ChartCycleJson.class);
        }
        return json;
    }

    /**
     * Maps a tab name to the cycle parameter of the history request. For old accounts 分时图 and 1分钟线
     * share code 1, and for new accounts both map to Minute, so these two tabs ask for the same
     * cycle. A name with no match reaches the last return.
     */
    private String chartNameToType(String chartName) {
        if (GlobalApplication.getInstance().isOldAccount()) {
            if (chartName.equals("分时图")) {// 分时线
                return "1";
            } else if (chartName.equals("1分钟线")) {// 1分钟K线
                return "1";
            } else if (chartName.equals("5分钟线")) {// 5分钟K线
                return "2";
            } else if (chartName.equals("30分钟线")) {// 30分钟K线
                return "3";
            } else if (chartName.equals("日线")) {// 日线
                return "4";
            }
        } else {
            if (chartName.equals("闪电图")) {
                return "";
            } else if (chartName.equals("分时图")) {// 分时线
                return "Minute";
            } else if (chartName.equals("1分钟线")) {// 1分钟K线
                return "Minute";
            } else if (chartName.equals("5分钟线")) {// 5分钟K线
                return "Minute5";
            } else if (chartName.equals("30分钟线")) {// 30分钟K线
                return "Minute30";
            } else if (chartName.equals("4小时线")) {// 4小时线
                return "Minute240";
            } else if (chartName.equals("日线")) {// 日线
                return "day";
            }
        }
        return "";
    }

    /**
     * Builds the old-account history URL on the account's own host and port. The end date is
     * tomorrow in yyyy-MM-dd form, so the range reaches past today. The start date is fixed.
     */
    private String buildHistoryUrl(String goodsCode, String cycleType) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, 1);// 次日为结束时间
        String endTime = df.format(calendar.getTime());
        String startTime = "2013-01-01";
        AccountInfo account = GlobalApplication.getInstance().getAccountInfo();
        String host = account.getHost();
        String port = String.valueOf(account.getPort());
        String url = String.format(
                "http://%s:%s/SMAServer/HisQuoteService.svc/GetHisQuote?exchangeID=100&dataLength=360&goodsCode=%s&type=%s&startTime=%s&endTime=%s",
                host, port, goodsCode, cycleType, startTime, endTime);
        return url;
    }

    /**
     * Returns one average per valid point. Until days points exist it averages all closes so far,
     * and after that it uses a sliding window of days closes. With closes 1 to 6 and days 5, index
     * 1 gives 3/2 = 1.5, index 4 gives 15/5 = 3, and index 5 gives (15 + 6 - 1)/5 = 4. It returns
     * null when days is below 2 or the container has no valid points.
     */
    private List<Double> calcMovingAverage(int days, ChartDataContainer container) {
        if ((days < 2) || (container.mSize == 0) || (container.mOHLCList.size() == 0)
                || (container.mSize > container.mOHLCList.size())) {
            return null;
        }
        List<Double> mavDataSet = new ArrayList<Double>();
        NumberFormat numberFormat = TradeUtils.getNumberFormat(decimalDigits);
        double priceSum = 0.0;
        for (int i = 0; i < container.mSize; i++) {
            double closePrice = container.mOHLCList.get(i).getClose();
            double average;
            if (i < days) {
                priceSum += closePrice;
                average = priceSum / (i + 1.0F);
            } else {
                // The running sum adds the new close and drops the one leaving the window, so each
                // step costs one add and one subtract.
                priceSum = priceSum + closePrice - container.mOHLCList.get(i - days).getClose();
                average = priceSum / days;
            }
            // Formatting and parsing back rounds each average to decimalDigits, so the chart and
            // the title texts show the same value.
            String text = numberFormat.format(average);
            double value = NumberUtils.parseDouble(text);
            mavDataSet.add(value);
        }
        return mavDataSet;
    }

    private List<Double> extractClosePrices(ChartDataContainer container) {
        // Uses the same empty checks as calcMovingAverage and copies only the first mSize closes.
        if ((container.mSize == 0) || (container.mOHLCList.size() == 0) || (container.mSize > container.mOHLCList.size())) {
            return null;
        }
        List<Double> closeDataSet = new ArrayList<Double>();
        for (int i = 0; i < container.mSize; i++) {
            closeDataSet.add(container.mOHLCList.get(i).getClose());
        }
        return closeDataSet;
    }

    private void setupKLineViews(View view) {
        TextView text = (TextView) view.findViewById(R.id.macandlestickTitle);
        text.setTextSize(14);
        MACandleStickChart cs = (MACandleStickChart) view.findViewById(R.id.macandlestickchart);
        initCandleChart(cs);

        TextView text2 = (TextView) view.findViewById(R.id.minusstickTitle);
        text2.setTextSize(14);
        MinusStickChart mss = (MinusStickChart) view.findViewById(R.id.minusstickchart);
        initStickChart(mss);

        // Links the candle chart and the stick chart to each other, and sends the candle chart's
        // events to onChartEvent.
        cs.setLinkedStickChart(mss);
        cs.setEventListener(this);
        mss.setLinkedChart(cs);
    }

    /**
     * Pushes the container into both charts, then writes the last point's OHLC, MA and MACD values
     * into the titles. It reads index mSize - 1 and the last MA value, so the caller must skip
     * empty containers, as refreshChart does. isInit adds the first-load axis margin and start
     * index reset.
     */
    private void refreshKLineView(View view, boolean isInit, ChartDataContainer container) {
        MACandleStickChart cs = (MACandleStickChart) view.findViewById(R.id.macandlestickchart);
        updateCandleSeries(cs, container);
        if (isInit) {
            cs.setNotifyAxisMarginLeft(42F);
            cs.setStartIndex(-1);
        }
        cs.invalidate();

        TextView text = (TextView) view.findViewById(R.id.macandlestickTitle);
        LineSeries ma5Line = cs.getLineData().get(0);
        LineSeries ma10Line = cs.getLineData().get(1);
        LineSeries ma15Line = cs.getLineData().get(2);
        double ma5Val = ma5Line.getValues().get(ma5Line.getValues().size() - 1);
        double ma10Val = ma10Line.getValues().get(ma10Line.getValues().size() - 1);
        double ma15Val = ma15Line.getValues().get(ma15Line.getValues().size() - 1);
        showMaText(text, container.mOHLCList.get(container.mSize - 1), ma5Val, ma10Val, ma15Val);

        MinusStickChart mss = (MinusStickChart) view.findViewById(R.id.minusstickchart);
        updateStickSeries(mss, container);
        if (isInit) {
            mss.setNotifyAxisMarginLeft(42F);
            mss.setStartIndex(-1);
        }
        mss.invalidate();

        TextView text2 = (TextView) view.findViewById(R.id.minusstickTitle);
        // The cast holds because both parse methods put only KLineData into mOHLCList.
        KLineData stickPoint = (KLineData) container.mOHLCList.get(container.mSize - 1);
        showMacdText(text2, stickPoint);
    }

    /**
     * A negative MACD is shown in green, and zero or positive in red. Each number has exactly
     * decimalDigits fraction digits and no grouping, so with 2 digits 1234.5 prints as 1234.50.
     */
    private void showMacdText(TextView text, KLineData stickPoint) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumFractionDigits(decimalDigits);
        numberFormat.setMinimumFractionDigits(decimalDigits);

        String macdStr = numberFormat.format(stickPoint.getMacd());
        String color;
        if (stickPoint.getMacd() < 0) {
            color = "#00FF00";
        } else {
            color = "#FF0000";
        }
        String difStr = numberFormat.format(stickPoint.getDif());
        String deaStr = numberFormat.format(stickPoint.getDea());

        String format = "<font color='%s'>MACD:%s </font>";
        format += "<font color='#FFFFFF'>DIF:%s </font>";
        format += "<font color='#FFFF00'>DEA:%s</font>";
        text.setText(Html.fromHtml(String.format(format, color, macdStr, difStr, deaStr)));
    }

    /**
     * Writes two lines: open, high, low and close of the point, then MA5, MA10 and MA15 in the
     * same colors as their chart lines in updateCandleSeries.
     */
    private void showMaText(TextView text, OhlcPoint ohlcPoint, double ma5, double ma10, double ma15) {
        String format = "<font color='#FFFFFF'>开 %s 高 %s 低 %s 收 %s</font><br/>";
        format += "<font color='#FA00FE'>MA5:%s </font>";
        format += "<font color='#F49123'>MA10:%s </font>";
        format += "<font color='#00FF00'>MA15:%s</font>";
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);// 取消千位符
        numberFormat.setMaximumFractionDigits(decimalDigits);
        numberFormat.setMinimumFractionDigits(decimalDigits);
        String openStr = numberFormat.format(ohlcPoint.getOpen());
        String highStr = numberFormat.format(ohlcPoint.getHigh());
        String lowStr = numberFormat.format(ohlcPoint.getLow());
        String closeStr = numberFormat.format(ohlcPoint.getClose());
        String ma5Str = numberFormat.format(ma5);
        String ma10Str = numberFormat.format(ma10);
        String ma15Str = numberFormat.format(ma15);
        text.setText(Html.fromHtml(String.format(format, openStr, highStr, lowStr, closeStr, ma5Str, ma10Str,
                ma15Str)));
    }

    /**
     * Builds the M1 close line and the AVG10 line for 分时图, both labelled with each point's time
     * string. An empty container leaves the chart's earlier series in place.
     */
    private void updateMinuteSeries(LineChart c, ChartDataContainer container) {
        if (container.mSize == 0) {
            return;
        }
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < container.mSize; i++) {
            labels.add(((KLineData) container.mOHLCList.get(i)).getTime());
        }
        List<LineSeries> rates = new ArrayList<LineSeries>();
        LineSeries s1 = new LineSeries();
        s1.setName("M1");
        s1.setColor(Color.WHITE);
        s1.setValues(extractClosePrices(container));
        s1.setLabels(labels);
        rates.add(s1);
        LineSeries s2 = new LineSeries();
        s2.setName("AVG10");
        s2.setColor(Color.YELLOW);
        s2.setValues(calcMovingAverage(10, container));
        s2.setLabels(labels);
        rates.add(s2);
        c.setLineData(rates);
        c.setDecimalNum(decimalDigits);
    }

    /**
     * Builds the single close-price line for 闪电图, labelled with the tick times. An empty container
     * leaves the earlier series in place.
     */
    private void updateTickSeries(LineChart c, ChartDataContainer container) {
        if (container.mSize == 0) {
            return;
        }
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < container.mSize; i++) {
            labels.add(((KLineData) container.mOHLCList.get(i)).getTime());
        }
        List<LineSeries> rates = new ArrayList<LineSeries>();
        LineSeries s1 = new LineSeries();
        s1.setName("Tick");
        s1.setColor(Color.WHITE);
        s1.setValues(extractClosePrices(container));
        s1.setLabels(labels);
        rates.add(s1);
        c.setLineData(rates);
        c.setDecimalNum(decimalDigits);
    }

    private void initCandleChart(MACandleStickChart c) {
        int text_size = activity.getResources().getDimensionPixelSize(R.dimen.s_font_size);
        c.setLongitudeFontSize(text_size);
        c.setLatitudeFontSize(text_size);
        c.setAxisXColor(Color.LTGRAY);
        c.setAxisYColor(Color.LTGRAY);
        c.setLatitudeColor(Color.GRAY);
        c.setLongitudeColor(Color.GRAY);
        c.setBorderColor(Color.LTGRAY);
        c.setLongitudeFontColor(Color.GRAY);
        c.setLatitudeFontColor(Color.GRAY);
        c.setAxisMarginRight(1F);
        // The limit of 52 sticks matches initStickChart, so the candle chart and the MACD chart
        // below it share the same stick count.
        c.setMaxSticksNum(52);
        c.setLatitudeNum(4);
        c.setLongitudeNum(2);
        c.setStartIndex(-1);
        c.setDisplayAxisXTitle(true);
        c.setDisplayAxisYTitle(true);
        c.setDisplayLatitude(true);
        c.setDisplayLongitude(true);
        c.setBackgroundColor(Color.BLACK);
        c.setDisplayCrossXOnTouch(true);
        c.setDisplayCrossYOnTouch(true);
    }

    /**
     * Sets the MA5, MA10 and MA15 series and gives the chart a subList view of the first mSize
     * points, which leaves out stale entries stored past mSize.
     */
    private void updateCandleSeries(MACandleStickChart cs, ChartDataContainer container) {
        // Line - MA5
        List<LineSeries> rates = new ArrayList<LineSeries>();
        LineSeries s1 = new LineSeries();
        s1.setName("MA5");
        s1.setColor(Color.parseColor("#FA00FE"));
        s1.setValues(calcMovingAverage(5, container));
        rates.add(s1);

        // Line - MA10
        LineSeries s2 = new LineSeries();
        s2.setName("MA10");
        s2.setColor(Color.parseColor("#F49123"));
        s2.setValues(calcMovingAverage(10, container));
        rates.add(s2);

        // Line - MA15
        LineSeries s3 = new LineSeries();
        s3.setName("MA15");
        s3.setColor(Color.GREEN);
        s3.setValues(calcMovingAverage(15, container));
        rates.add(s3);

        cs.setLineData(rates);
        cs.setOHLCData(container.mOHLCList.subList(0, container.mSize));
        cs.setDecimalNum(decimalDigits);
    }

    private void initStickChart(MinusStickChart mss) {
        mss.setMaxSticksNum(52);
        mss.setAxisMarginRight(1F);
        mss.setAxisMarginTop(5F);
        int text_size = activity.getResources().getDimensionPixelSize(R.dimen.s_font_size);
        mss.setLongitudeFontSize(text_size);
        mss.setLatitudeFontSize(text_size);
        mss.setBorderColor(Color.GRAY);
        mss.setAxisXColor(Color.WHITE);
        mss.setAxisYColor(Color.WHITE);
        mss.setLatitudeFontColor(Color.GRAY);
        mss.setLatitudeColor(Color.GRAY);
        mss.setLongitudeFontColor(Color.GRAY);
        mss.setLongitudeColor(Color.GRAY);
        mss.setLatitudeNum(2);
        mss.setLongitudeNum(2);
        mss.setStartIndex(-1);
        mss.setAxisMarginBottom(0F);
        mss.setDisplayAxisXTitle(false);
        mss.setDisplayAxisYTitle(true);

        mss.setDisplayLatitude(true);
        mss.setDisplayLongitude(true);
        mss.setStickBorderColor(Color.TRANSPARENT);
        mss.setStickFillColor(Color.GREEN);
        mss.setDisplayCrossXOnTouch(true);
        mss.setEnableCrossOnTouch(false);
    }

    /**
     * Builds the DEA and DIF lines from the values stored on each point, and the MACD sticks from
     * mStickList. It depends on computeIndicators having filled both lists for every index below
     * mSize.
     */
    private void updateStickSeries(MinusStickChart mss, ChartDataContainer container) {
        List<LineSeries> rates = new ArrayList<LineSeries>();
        LineSeries deaLine = new LineSeries();
        deaLine.setColor(Color.YELLOW);
        LineSeries difLine = new LineSeries();
        difLine.setColor(Color.WHITE);
        List<Double> deaValues = new ArrayList<Double>();
        List<Double> difValues = new ArrayList<Double>();
        for (int i = 0; i < container.mSize; i++) {
            KLineData point = (KLineData) container.mOHLCList.get(i);
            deaValues.add(point.getDea());
            difValues.add(point.getDif());
        }
        deaLine.setValues(deaValues);
        rates.add(deaLine);
        difLine.setValues(difValues);
        rates.add(difLine);
        mss.setLineData(rates);
        mss.setStickData(container.mStickList.subList(0, container.mSize));
        mss.setDecimalNum(decimalDigits);
    }

    /**
     * Builds the URL for the tab and the account type, then sends it through the activity. The
     * ChartHttpResponseHandler keeps the tab name and request type so the reply can later be
     * matched to its tab. The progress bar is not shown here; showLoadingAndRequest does that.
     */
    void requestChartData(String goods, String chartName, int reqType) {
        String url;
        if (GlobalApplication.getInstance().isOldAccount()) {
            String cycle = chartNameToType(chartName);
            url = buildHistoryUrl(goods, cycle);
        } else {
            String queryParams = buildSymbolQuery(goods);
            // The 闪电图 tab uses its own endpoint with no cycle parameter. Every other tab calls
            // GetHistoryCycle with the cycle from chartNameToType.
            if (chartName.endsWith("闪电图")) {
                url = String.format("%s/GetHistoryTikPrice?%s", GlobalApplication.getInstance().getServerUrl(),
                        queryParams);
            } else {
                String cycle = chartNameToType(chartName);
                url = String.format("%s/GetHistoryCycle?cycle=%s&%s", GlobalApplication.getInstance().getServerUrl(),
                        cycle, queryParams);
            }
        }
        ChartHttpResponseHandler handler = new ChartHttpResponseHandler(this, chartName,
                reqType);
        activity.sendRequest(url, handler, handler);
    }

    private void setupMinuteView(View view) {
        TextView text = (TextView) view.findViewById(R.id.lineTitle);
        text.setTextSize(14);
        // Styles the 分时图 line chart with a point limit of 80, against 40 for the tick view, and
        // sends its events to onChartEvent.
        LineChart lc = (LineChart) view.findViewById(R.id.linechart);
        lc.setAxisXColor(Color.LTGRAY);
        lc.setAxisYColor(Color.LTGRAY);
        lc.setBorderColor(Color.LTGRAY);
        int text_size = activity.getResources().getDimensionPixelSize(R.dimen.s_font_size);
        lc.setLongitudeFontSize(text_size);
        lc.setLatitudeFontSize(text_size);
        lc.setLongitudeColor(Color.GRAY);
        lc.setLongitudeFontColor(Color.GRAY);
        lc.setLatitudeNum(4);
        lc.setLongitudeNum(2);
        lc.setStartIndex(-1);
        lc.setLatitudeColor(Color.GRAY);
        lc.setLatitudeFontColor(Color.GRAY);
        lc.setMaxPointNum(80);
        lc.setDisplayAxisXTitle(true);
        lc.setDisplayAxisYTitle(true);
        lc.setDisplayLatitude(true);
        lc.setDisplayLongitude(true);
        lc.setDisplayCrossXOnTouch(true);
        lc.setDisplayCrossYOnTouch(true);
        lc.setEventListener(this);
    }

    /**
     * Redraws the line chart and titles it with the last M1 and AVG10 values. Like the candle
     * refresh, it expects a non-empty container.
     */
    private void refreshMinuteView(View view, boolean isInit, ChartDataContainer container) {
        LineChart lc = (LineChart) view.findViewById(R.id.linechart);
        updateMinuteSeries(lc, container);
        if (isInit) {
            lc.setNotifyAxisMarginLeft(42F);
            lc.setStartIndex(-1);
        }
        lc.invalidate();

        LineSeries m1Line = lc.getLineData().get(0);
        LineSeries avgLine = lc.getLineData().get(1);
        double m1Val = m1Line.getValues().get(m1Line.getValues().size() - 1);
        double avgVal = avgLine.getValues().get(avgLine.getValues().size() - 1);
        TextView tv = (TextView) view.findViewById(R.id.lineTitle);
        showM1AvgText(tv, m1Val, avgVal);
    }

    /**
     * Fills the tab's container from a cycle response, given either as an object holding a
     * GoodsQuotes array or as a bare array. The array is stored in reverse, so JSON element mSize
     * - 1 becomes list index 0. Existing KLineData objects are reset and reused, and missing ones
     * are appended. With 3 points stored and 5 received, indices 0 to 2 are overwritten and 3 and
     * 4 are appended. With fewer received, the older extra points stay in the list beyond mSize.
     */
    void parseChartResponse(String jsonStr, String chartName) {
        Logger.debug("ChartFragment", "chartName=" + chartName);
        // The label holds the date only for 日线, the time only for 1分钟线 and 分时图, and month-day with
        // time for every other tab.
        SimpleDateFormat labelFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        if (chartName == "日线") {
            labelFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        } else if (chartName == "1分钟线" || chartName == "分时图") {
            labelFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        }

        try {
            JSONArray jsonArray;

            if (jsonStr.contains("GoodsQuotes")) {
                JSONObject object = new JSONObject(jsonStr);
                jsonArray = object.getJSONArray("GoodsQuotes");
            } else {
                jsonArray = new JSONArray(jsonStr);
            }

            ChartDataContainer container = dataContainers.get(chartName);

            // mSize is set before the empty check, so an empty response marks the container empty
            // and refreshChart then skips drawing it.
            container.mSize = jsonArray.length();

            if (container.mSize == 0) {
                return;
            }

            List<OhlcPoint> cacheList = new ArrayList<OhlcPoint>();

            int size = container.mOHLCList.size();

            for (int i = container.mSize - 1; i >= 0; i--) {
                JSONObject item = (JSONObject) jsonArray.get(i);

                ChartCycleJson json = parseCycleJson(item);

                String title = labelFormat.format(json.getStartTime());

                // A list index below the old size reuses a stored point. Any higher index goes to
                // cacheList, which the loop fills in ascending index order.
                if (container.mSize - 1 - i < size) {
                    KLineData point = (KLineData) container.mOHLCList.get(container.mSize - 1 - i);
                    point.reset();
                    point.setOpen(json.getOpened());
                    point.setClose(json.getClosed());
                    point.setHigh(json.getHighest());
                    point.setLow(json.getLowest());
                    point.setTime(title);
                } else {
                    cacheList
                            .add(new KLineData(json.getOpened(), json.getHighest(), json.getLowest(), json.getClosed(),
                                    title));
                }
            }

            if (cacheList.size() > 0) {
                container.mOHLCList.addAll(cacheList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The indicators are recomputed over the refilled list for every tab except 分时图, whose
        // view draws no MACD.
        if (chartName != "分时图") { // 计算DIF；DEA；MACD
            computeIndicators(chartName);
        }
    }

    void showLoadingAndRequest(String goodsCode, String chartName, int reqType) {
        // The progress bar shown here is hidden by ChartMessageHandler when a response for the
        // shown tab is handled.
        progressBar.setVisibility(View.VISIBLE);
        requestChartData(goodsCode, chartName, reqType);
    }

    /**
     * Left-pads the goods code to six characters and the exchange code to three, turning each
     * missing character into an encoded space %20, then joins exchange and goods as the symbol.
     * For exchange 1 and goods 123 the symbol is %20%201%20%20%20123. Codes already at or past the
     * width stay unchanged.
     */
    private String buildSymbolQuery(String goods) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, 1);// 次日为结束时间
        String endTime = df.format(calendar.getTime());
        int len = goods.length();
        len = 6 - len;
        while (len > 0) {
            goods = "%20" + goods;
            len--;
        }
        String exchangeCode = GlobalApplication.getInstance().getExchange();
        len = exchangeCode.length();
        len = 3 - len;
        while (len > 0) {
            exchangeCode = "%20" + exchangeCode;
            len--;
        }
        String startTime = "2013-01-01";
        String symbol = exchangeCode + goods;
        String params = "symbol=%s&startTime=%s&endTime=%s&topN=360";
        return String.format(params, symbol, startTime, endTime);
    }

    // /// 闪电图

    private void setupTickView(View view) {
        TextView text = (TextView) view.findViewById(R.id.lineTitle);
        text.setTextSize(14);
        // The styling is the same as setupMinuteView, except for one longitude line and a point
        // limit of 40.
        LineChart lc = (LineChart) view.findViewById(R.id.linechart);
        lc.setAxisXColor(Color.LTGRAY);
        lc.setAxisYColor(Color.LTGRAY);
        lc.setBorderColor(Color.LTGRAY);
        int text_size = activity.getResources().getDimensionPixelSize(R.dimen.s_font_size);
        lc.setLongitudeFontSize(text_size);
        lc.setLatitudeFontSize(text_size);
        lc.setLongitudeColor(Color.GRAY);
        lc.setLongitudeFontColor(Color.GRAY);
        lc.setLatitudeNum(4);
        lc.setLongitudeNum(1);
        lc.setStartIndex(-1);
        lc.setLatitudeColor(Color.GRAY);
        lc.setLatitudeFontColor(Color.GRAY);
        lc.setMaxPointNum(40);
        lc.setDisplayAxisXTitle(true);
        lc.setDisplayAxisYTitle(true);
        lc.setDisplayLatitude(true);
        lc.setDisplayLongitude(true);
        lc.setDisplayCrossXOnTouch(true);
        lc.setDisplayCrossYOnTouch(true);
        lc.setEventListener(this);
    }

    /**
     * Redraws the tick line and titles it with the last price. It expects a non-empty container.
     */
    private void refreshTickView(View view, boolean isInit, ChartDataContainer container) {
        LineChart lc = (LineChart) view.findViewById(R.id.linechart);
        updateTickSeries(lc, container);
        if (isInit) {
            lc.setNotifyAxisMarginLeft(42F);
            lc.setStartIndex(-1);
        }
        lc.invalidate();

        LineSeries priceLine = lc.getLineData().get(0);
        double lastPrice = priceLine.getValues().get(priceLine.getValues().size() - 1);
        TextView tv = (TextView) view.findViewById(R.id.lineTitle);
        showPriceText(tv, lastPrice);
    }

    /**
     * Fills the 闪电图 container from a bare tick array, stored in reverse like parseChartResponse
     * and reusing the stored points. Only the close and an HH:mm:ss label are set. New points get
     * zero open, high and low, and no indicators are computed, because the tick view draws none.
     */
    void updateTickData(String jsonStr) {
        Logger.debug("ChartFragment", "updateTickData");

        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

        try {

            JSONArray jsonArray = new JSONArray(jsonStr);

            ChartDataContainer container = dataContainers.get("闪电图");

            container.mSize = jsonArray.length();

            if (container.mSize == 0) {
                return;
            }

            List<OhlcPoint> cacheList = new ArrayList<OhlcPoint>();

            int size = container.mOHLCList.size();

            for (int i = container.mSize - 1; i >= 0; i--) {
                JSONObject item = (JSONObject) jsonArray.get(i);

                ChartTickJson json = gson.fromJson(item.toString(), ChartTickJson.class);
                String title = outputFormat.format(json.getAtTime());

                if (container.mSize - 1 - i < size) {
                    KLineData point = (KLineData) container.mOHLCList.get(container.mSize - 1 - i);
                    point.reset();
                    point.setClose(json.getPrice());
                    point.setTime(title);
                } else {
                    cacheList.add(new KLineData(0, 0, 0, json.getPrice(), title));
                }
            }

            if (cacheList.size() > 0) {
                container.mOHLCList.addAll(cacheList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    String getChartNameAt(int idx) {
        return viewPager.getAdapter().getPageTitle(idx).toString();
    }

    /**
     * Schedules ChartRefreshTask on the Timer's own thread, first after 20 seconds and then every
     * 15 seconds. Existing objects are reused, so stopAutoRefresh must run before a second start,
     * as refreshData does.
     */
    public void startAutoRefresh() {

        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        if (refreshTask == null) {
            refreshTask = new ChartRefreshTask(this);
        }

        if ((refreshTimer != null) && (refreshTask != null)) {
            refreshTimer.schedule(refreshTask, 20000, 15000);
        }
    }

    /**
     * Cancels and drops both objects so the next start creates fresh ones. It does nothing when
     * auto refresh is already off.
     */
    public void stopAutoRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onChartEvent(int event, GridChart c) {
        switch (event) {
            case 2:
                ChartDataContainer container = dataContainers.get(getCurrentChartName());
                float touchX = c.getTouchX();
                if (touchX <= 0) {
                    showValueAt(container.mSize - 1);
                    return;
                }
                int index = c.getIndexAt(touchX);
                showValueAt(index);
                break;
        }
    }

    /**
     * Prints the price with exactly decimalDigits fraction digits and no grouping, so 5.1 with 2
     * digits becomes 5.10.
     */
    public void showPriceText(TextView text, double price) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);// 取消千位符
        numberFormat.setMaximumFractionDigits(decimalDigits);
        numberFormat.setMinimumFractionDigits(decimalDigits);
        String format = "<font color='#FFFFFF'>价位:%s </font>";
        String priceStr = numberFormat.format(price);
        text.setText(Html.fromHtml(String.format(format, priceStr)));
    }

    public void showM1AvgText(TextView text, double m1, double avg) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);// 取消千位符
        numberFormat.setMaximumFractionDigits(decimalDigits);
        numberFormat.setMinimumFractionDigits(decimalDigits);
        String format = "<font color='#FFFFFF'>M1:%s </font>";
        format += "<font color='#FFFF00'>AVG10:%s</font>";
        String m1Str = numberFormat.format(m1);
        String avgStr = numberFormat.format(avg);
        text.setText(Html.fromHtml(String.format(format, m1Str, avgStr)));
    }

    /**
     * Dispatches to the refresh method for the shown tab's page type. Returning on an empty
     * container protects those methods, which read index mSize - 1.
     */
    public void refreshChart(boolean isInit) {
        Logger.debug("ChartFragment", "refreshChart");
        String chartName = getCurrentChartName();
        ChartDataContainer container = dataContainers.get(chartName);
        if (container.mSize == 0) {
            return;
        }

        if (chartName.equals("分时图")) {
            refreshMinuteView(getCurrentPage(), isInit, container);
        } else if (chartName.equals("闪电图")) {
            refreshTickView(getCurrentPage(), isInit, container);
        } else {
            refreshKLineView(getCurrentPage(), isInit, container);
        }
    }

    /**
     * Computes EMA12, EMA26, DIF, DEA and MACD for each valid point in ascending order, each one
     * from the previous point's stored values, so the loop order must not change. The first point
     * seeds both EMAs with its close and sets the others to zero.
     */
    private void computeIndicators(String chartName) {

        ChartDataContainer container = dataContainers.get(chartName);

        int size = container.mSize;
        List<OhlcPoint> ohlcList = container.mOHLCList;
        List<StickPoint> stickList = container.mStickList;

        // 此处以扫描方式进行计算
        if ((size <= 0) || (ohlcList.size() == 0) || (size > ohlcList.size())) {
            return;
        }

        for (int i = 0; i < size; i++) {
            KLineData ohlcPoint = (KLineData) ohlcList.get(i);
            double ema12;
            double ema26;
            double dif;
            double dea;
            double macd;
            double close = ohlcPoint.getClose();
            if (i == 0) {
                // 第一条数据
                ema12 = close;
                ema26 = close;
                dif = 0;
                dea = 0;
                macd = 0;
            } else {
                KLineData yesterdayOhlcPoint = (KLineData) ohlcList.get(i - 1);
                ema12 = IndicatorUtil.ema12(yesterdayOhlcPoint.getEma12(), close);
                ema26 = IndicatorUtil.ema26(yesterdayOhlcPoint.getEma26(), close);
                dif = IndicatorUtil.diff(ema12, ema26);
                dea = IndicatorUtil.ema(yesterdayOhlcPoint.getDea(), dif);
                macd = IndicatorUtil.hist(dif, dea);
            }
            ohlcPoint.setEma12(ema12);
            ohlcPoint.setEma26(ema26);
            ohlcPoint.setDif(dif);
            ohlcPoint.setDea(dea);
            ohlcPoint.setMacd(macd);
            // Stored sticks are updated in place and new ones are appended, keeping stick i paired
            // with point i. A positive MACD becomes the rise value with a fall of 0; otherwise it
            // becomes the fall value with a rise of 0, so a MACD of 0 is stored as a fall of 0.
            if (i < stickList.size()) {
                if (macd > 0) {
                    stickList.get(i).setRise(macd);
                    stickList.get(i).setFall(0);
                } else {
                    stickList.get(i).setRise(0);
                    stickList.get(i).setFall(macd);
                }
            } else {
                if (macd > 0) {
                    stickList.add(new StickPoint(macd, 0, 2014));
                } else {
                    stickList.add(new StickPoint(0, macd, 2014));
                }
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Auto refresh stops whenever the fragment is hidden and starts again only through
        // refreshData.
        super.onHiddenChanged(hidden);
        // Auto refresh is stopped whenever the fragment is hidden; it restarts only through
        // refreshData.
        if (hidden) {
            stopAutoRefresh();
        }
    }

    /**
     * Sets the code, name and digits from the goods at that position but does not reload. Callers
     * request new data themselves, as PopupOkListener does.
     */
    public void selectGoods(int position) {
        GoodsInfo goods = GlobalApplication.getInstance().getGoods(position);
        goodsCode = goods.getCode();
        goodsName = goods.getName();
        decimalDigits = goods.getDecimalPlaces();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer so that no requests run while the fragment is paused.
        stopAutoRefresh();
    }

    /**
     * Shows the values at a chart index in the page's title texts. A negative index does nothing,
     * and each branch checks the index against its own list length before reading.
     */
    public void showValueAt(int position) {
        if (position < 0) {
            return;
        }

        String chartName = getCurrentChartName();
        View page = getCurrentPage();
        ChartDataContainer container = dataContainers.get(chartName);

        if (chartName.equals("分时图")) {
            LineChart lc = (LineChart) page.findViewById(R.id.linechart);
            List<LineSeries> rates = lc.getLineData();
            if (rates.size() <= 0) {
                return;
            }
            LineSeries s1 = rates.get(0);
            LineSeries s2 = rates.get(1);

            if (position < s1.getValues().size()) {
                double m1Val = s1.getValues().get(position);
                double avgVal = s2.getValues().get(position);
                TextView tv = (TextView) page.findViewById(R.id.lineTitle);
                showM1AvgText(tv, m1Val, avgVal);
            }
        } else if (chartName.equals("闪电图")) {
            LineChart lc = (LineChart) page.findViewById(R.id.linechart);
            List<LineSeries> rates = lc.getLineData();
            if (rates.size() <= 0) {
                return;
            }
            LineSeries s1 = rates.get(0);

            if (position < s1.getValues().size()) {
                double lastPrice = s1.getValues().get(position);
                TextView tv = (TextView) page.findViewById(R.id.lineTitle);
                showPriceText(tv, lastPrice);
            }
        } else {
            if (position < container.mOHLCList.size()) {
                KLineData point = (KLineData) container.mOHLCList.get(position);
                MACandleStickChart cs = (MACandleStickChart) page.findViewById(R.id.macandlestickchart);
                List<LineSeries> rates = cs.getLineData();
                if (rates.size() <= 0) {
                    return;
                }
                TextView text = (TextView) page.findViewById(R.id.macandlestickTitle);
                TextView text2 = (TextView) page.findViewById(R.id.minusstickTitle);
                LineSeries ma5Line = rates.get(0);
                LineSeries ma10Line = rates.get(1);
                LineSeries ma15Line = rates.get(2);
                double ma5Val = ma5Line.getValues().get(position);
                double ma10Val = ma10Line.getValues().get(position);
                double ma15Val = ma15Line.getValues().get(position);
                Logger.debug("ChartFragment", "showValue-index=" + position);
                showMaText(text, point, ma5Val, ma10Val, ma15Val);
                showMacdText(text2, point);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews needs activity, for resource sizes in the chart setup, and rootView, for every
        // view lookup, so both are set first.
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        rootView = getView();
        initViews();
    }

}
