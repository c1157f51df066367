/*
 * Acts as the Android Application subclass that holds process-wide state for the trading client,
 * reachable from anywhere through the static getInstance. At startup, onCreate installs ACRA crash
 * reporting in non-debug builds and sets the default time zone to GMT+8. It then maps command
 * names to protocol code strings in ConnectionManager, initialises RequestManager, loads user
 * settings from SharedPreferences and picks the rise and fall colours from those settings. The
 * rest of the class is shared session data: login and session identifiers, server and market
 * codes, goods tables and lists, and rule control values, read and written through getters and
 * setters, several of which build their object lazily on first use. saveSettings writes the
 * settings back under the same keys loadSettings reads, resetSession clears the goods data, and
 * exitApp ends the whole process.
 */
package com.melvovex.smaetrader.business.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountData;
import com.melvovex.smaetrader.business.data.AccountInfo;
import com.melvovex.smaetrader.business.data.AppSettings;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.IndexItem;
import com.melvovex.smaetrader.business.data.RankItem;
import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.connection.RequestManager;
import com.melvovex.smaetrader.mobile_core.utils.CacheHelper;
import com.melvovex.smaetrader.mobile_core.utils.DatabaseHelper;
import com.melvovex.smaetrader.mobile_core.utils.Logger;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Configures ACRA so that a crash first shows a toast with the crash text resource, then gathers
 * only the listed fields (version name and code, Android version, phone model, custom data, stack
 * trace and logcat) into the report; the form key is left empty.
 */
@ReportsCrashes(
    formKey = "",
    mailTo = "crashreport@mail.example",
    mode = ReportingInteractionMode.TOAST,
    forceCloseDialogAfterToast = false,
    // optional, default false
    resToastText = R.string.crash_error_report_toast_text,
    // optional, displayed as soon as the crash occurs, before collecting data which can take a few seconds
    customReportContent = { ReportField.APP_VERSION_NAME,
            ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION,
            ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA,
            ReportField.STACK_TRACE, ReportField.LOGCAT
    }
)
public class GlobalApplication extends Application {

    /**
     * 当前页号
     */
    private int pageIndex = 0;

    /**
     * 每页每次查询的记录数
     */
    private int limit;

    /**
     * 资金账号
     */
    private String accountNo = "";

    /**
     * 访问令牌
     */
    private String token = "";

    /**
     * 会话KEY
     */
    private String sessionKey = "";

    /**
     * 应用程序版本号
     */
    private String appVersion = "";

    /**
     * 主机名
     */
    private String hostName = "";

    /**
     * 手机号码
     */
    private String phoneNo = "";

    /**
     * 用户类型
     */
    private String accountType = "";

    /**
     * 登录本地帐号
     */
    private String loginName = "";

    /**
     * 交易模式
     */
    private String tradeMode = "";

    // Assigned in onCreate, so getInstance returns null for any code that runs before the
    // application object has been created.
    private static GlobalApplication instance = null;

    /**
     * 当前登录用户帐号资料
     */
    AccountInfo accountInfo = null;

    /**
     * 报价系统代码
     */
    private String quoteCode = "";

    /**
     * 市场代码
     */
    private String marketCode = "";

    /**
     * 交易所标识
     */
    private String exchange = "";

    /**
     * 交易帐号
     */
    private String tradeAccount = "";

    /**
     * 客户key
     */
    private String clientKey = "";

    /**
     * 服务器地址
     */
    private String serverName = "";

    /**
     * 服务器端口地址
     */
    private String serverPort = "";

    /**
     * 系统商代码
     */
    private String companyCode = "";

    /**
     * 分类列表当前索引
     */
    private int currentIndex = 0;

    /**
     * 分类列表
     */
    private ArrayList<String> nameList;

    /**
     * 商品信息表
     */
    private HashMap<String, GoodsInfo> codeMap;

    // Created lazily by getPortfolio, so callers always receive the same AccountData object for
    // the life of the process.
    private AccountData portfolio;

    /**
     * 商品代码列表
     */
    private ArrayList<String> codeList;

    /**
     * 指数列表
     */
    private ArrayList<IndexItem> indexItems;

    /**
     * 排行版列表
     */
    private ArrayList<RankItem> dataItems;

    /**
     * 设置对象
     */
    private AppSettings settings = null;

    /**
     * 全局应用数据库对象
     */
    private DatabaseHelper database;

    /**
     * 应用主页
     */
    private MainActivity mainActivity = null;

    /**
     * 价格上升时的颜色
     */
    private int upColor = 0;

    /**
     * 价格下降时的颜色
     */
    private int downColor = 0;

    /**
     * 设备唯一标识
     */
    private String deviceId = "";

    /**
     * 登录标志
     */
    private boolean loggedIn = false;



    /**
     * 是否处于重新连接状态
     */
    private boolean reconnecting = false;

    /**
     * 全局缓存
     */
    private CacheHelper cacheHelper;

    /**
     * 字号
     */
    private int fontSize = 0;

    // The order matters: settings must be loaded before the colours are chosen, because the colour
    // branch reads isUpColorGreen from the freshly filled AppSettings.
    @Override
    public void onCreate() {

        // ACRA and the CrashReportSender, which is handed this application twice, are installed
        // only when Logger.DEBUG is false, so debug builds report no crashes through ACRA.
        if (!Logger.DEBUG) {
            ACRA.init(this);
            ErrorReporter.getInstance().setReportSender(new CrashReportSender(this, this));
        }

        // getApplicationContext returns this same Application object; it is stored here, before
        // the later steps run, so that code they call can already use getInstance.
        instance = (GlobalApplication)getApplicationContext();

        // set default timezone to GMT+8
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));

        // Command names are registered with ConnectionManager before RequestManager is
        // initialised, so the names are already known when requests can start.
        registerCommands();
        RequestManager.init(this);

        loadSettings();

        // A stored hqzdys of true makes rising prices green and falling prices red; the default of
        // false reverses the two colours, giving red for up and green for down.
        if(getSettings().isUpColorGreen())
        {
            upColor = getResources().getColor(R.color.money_green);
            downColor = getResources().getColor(R.color.money_red);
        }
        else
        {
            upColor = getResources().getColor(R.color.money_red);
            downColor = getResources().getColor(R.color.money_green);
        }

        // The superclass onCreate is called last, after all of the global state above has been set
        // up.
        super.onCreate();
    }

    private void registerCommands() {
        // The connection manager has to be initialised with this context before any
        // registerCommand call is made on it.
        ConnectionManager.getInstance().init(this);

        // Each call maps a command name to a pipe-separated code string, and all of the calls
        // share one try block, so an exception thrown by any one of them skips every registration
        // after it and is only printed.
        try {
            // 注册各命令及其协议编号

            // 错误回应
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.fhcw"
                    , "resperr");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.my", "1|0|0");

            // 用户登录
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.yhdl", "10|33|4");

            // 资金账户
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.zjzh", "10|34|3001");

            // 商品信息
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.spxx", "10|34|3006");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.jmgz", "10|34|3038");

            // 持仓查询
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.cccx", "10|34|3003");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.hqdy", "24|0|0");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.qxdy", "25|0|0");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.hqts", "21|0|0");

            // 用户登出
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.yhdc", "10|33|2");

            // 委托交易
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.wtjy", "10|32|101");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.xjjy", "10|25|101");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.xjcx", "10|34|3004");

            // 平仓查询
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.pccx", "10|34|3005");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.ggcx", "10|34|3008");

            // 申请码查询
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.sqmcx", "2|0|0");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.ggyd", "10|37|5017");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.cjtz", "17|17|6004");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.ggtz", "17|17|6001");

            // 商品信息更新
            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.spgxtz", "17|17|6003");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.bcdl", "4|0|1");

            ConnectionManager.getInstance().registerCommand("com.melvovex.smaetrader.xtjc", "3|0|0");


        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // Reads each setting with an explicit default for first runs: up-colour green false, default
    // deadline 1, chart auto refresh true, lock screen false, jcsl true, trade confirm true,
    // spread 10000.0, and empty strings for hidden goods and user name.
    private void loadSettings() {
        SharedPreferences settingPrefs = getSharedPreferences("com.melvovex.smaetrader.sp.setting", MODE_PRIVATE);
        AppSettings settings2 = getSettings();

        settings2.setUpColorGreen(settingPrefs.getBoolean("hqzdys", false));
        settings2.setDefaultDeadline(settingPrefs.getInt("xjdyxq", 1));
        settings2.setChartAutoRefresh(settingPrefs.getBoolean("chartautorefresh", true));
        settings2.setLockScreen(settingPrefs.getBoolean("lockscreen", false));
        settings2.setJcsl(settingPrefs.getBoolean("jcsl", true));
        settings2.setTradeConfirm(settingPrefs.getBoolean("jyqr", true));
        // A spread of 10000.0 means that no spread has been saved yet; setMarketCode checks for a
        // value of at least 10000.0 before replacing it.
        settings2.setSpread(settingPrefs.getFloat("diancha", 10000.0f));
        settings2.setHiddenGoods(settingPrefs.getString("hidegoods", ""));
        settings2.setUserName(settingPrefs.getString("username", ""));
        settings2.setShowStatement(settingPrefs.getBoolean("statement", true));
    }

    public static GlobalApplication getInstance()
    {
        return instance;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerPort() {
        return serverPort;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    // Requires setAccountInfo to have been called first; the user type is compared to old without
    // regard to case, so Old or OLD also counts.
    public boolean isOldAccount() {
        return getAccountInfo().getUserType().equalsIgnoreCase("old");
    }

    public String getCompanyCode() {
        return companyCode;
    }

    // Advances through the name list in a circle and returns the new current name. With three
    // names and currentIndex 2, the index goes to 3, wraps to 0, and the first name is returned.
    // Starting from the initial index 0, the first call returns index 1, not index 0. An empty
    // list returns an empty string and leaves the index unchanged.
    public String nextItem() {
        String rtv = "";

        if (getNameList().size() > 0) {
            currentIndex++;
            if (currentIndex >= getNameList().size()) {
                currentIndex = 0;
            }

            rtv = getNameList().get(currentIndex);
        }

        return rtv;
    }

    // The id is generated on the first call, or whenever the field is null or empty, and the same
    // value is returned for the rest of the process.
    public String getDeviceGuid() {
        if (deviceId == null || deviceId.length() <=0 ) {
           deviceId =  NumberUtils.generateDeviceId();
        }

        return deviceId;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    // The reference is cleared after finish, so a second call does nothing until setMainActivity
    // stores a new activity.
    public void closeMainActivity() {
        if (mainActivity != null) {
            mainActivity.finish();
            mainActivity = null;
        }
    }

    public String getLoginName() {
        return loginName;
    }

    public String getTradeMode() {
        return tradeMode;
    }

    public String getAccountType() {
        return accountType;
    }
    // Writes to the same preference file and keys that loadSettings reads, so a key renamed in one
    // method must also be renamed in the other. It reads the settings field directly, which
    // onCreate has already filled through getSettings. commit writes synchronously.
    public void saveSettings() {
        SharedPreferences settingPrefs = getSharedPreferences("com.melvovex.smaetrader.sp.setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = settingPrefs.edit();

        editor.putBoolean("chartautorefresh", settings.isChartAutoRefresh())
                .putBoolean("lockscreen", settings.isLockScreen())
                .putBoolean("hqzdys", settings.isUpColorGreen())
                .putBoolean("jcsl", settings.isJcsl())
                .putBoolean("jyqr", settings.isTradeConfirm())
                .putFloat("diancha", settings.getSpread())
                .putInt("xjdyxq", settings.getDefaultDeadline())
                .putBoolean("statement", settings.isShowStatement())
                .putString("hidegoods", settings.getHiddenGoods())
                .putString("username", settings.getUserName())
                .commit();
    }

    // Creates the AppSettings object on first use and returns that same object afterwards, so
    // every caller shares one settings object.
    public AppSettings getSettings() {
        if (settings == null) {
            settings = new AppSettings();
        }

        return settings;
    }

    // pos must be a valid index into the code list. When the list is empty the lookup key is an
    // empty string, so the result depends on whether the map holds an entry for that key.
    public GoodsInfo getGoods(int pos) {
        String code = "";

        if (getCodeList().size() > 0) {
            code = getCodeList().get(pos);
        }

        return getCodeMap().get(code);
    }

    // Confirming calls exitApp, which ends the process; the cancel listener does nothing, so the
    // dialog simply closes and the app keeps running.
    public void showExitDialog(final Activity activity) {

        new AlertDialog.Builder(activity)
                .setTitle("您确认要退出系统？")
                .setIcon(R.drawable.alert_dialog_icon)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exitApp(activity);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    // Lazily created and never replaced afterwards; resetSession empties it but keeps the same map
    // object.
    public HashMap<String, GoodsInfo> getCodeMap() {
        if (codeMap == null) {
            codeMap = new HashMap<String, GoodsInfo>();
        }

        return codeMap;
    }

    public void setUpColor(int upColor) {
        this.upColor = upColor;
    }

    // Tears down in this order: disconnect the connection manager, stop MuchService, finish the
    // given activity, then kill the current process by its pid.
    public void exitApp(Activity activity) {
        ConnectionManager.getInstance().disconnect();
        stopService(new Intent(activity, MuchService.class));
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        setLoggedIn(false);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    // Holds goods codes by position for getGoods; like the map, it is created once and only
    // cleared by resetSession.
    public ArrayList<String> getCodeList() {
        if (codeList == null) {
            codeList = new ArrayList<String>();
        }

        return codeList;
    }

    public void setDownColor(int downColor) {
        this.downColor = downColor;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    // Returns the rank item list, creating an empty one on the first call so that callers never
    // receive null.
    public ArrayList<RankItem> getDataList() {
        if (dataItems == null) {
            dataItems = new ArrayList<RankItem>();
        }

        return dataItems;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    // Returns the index item list, creating an empty one on the first call.
    public ArrayList<IndexItem> getIndexList() {
        if (indexItems == null) {
            indexItems = new ArrayList<IndexItem>();
        }

        return indexItems;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    // Returns the name list that nextItem walks through, creating it on the first call.
    public ArrayList<String> getNameList() {
        if (nameList == null) {
            nameList = new ArrayList<String>();
        }

        return nameList;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    // The cache helper is built with this application on the first call and reused after that.
    public CacheHelper getCacheHelper() {
        if (cacheHelper == null) {
            cacheHelper =new CacheHelper(this);
        }

        return cacheHelper;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setQuoteCode(String quoteCode) {
        this.quoteCode = quoteCode;
    }

    // Opens the database helper under a fixed database name on the first call, and every later
    // caller shares that same helper.
    public DatabaseHelper getDatabase() {
       if (database == null) {
           database = new DatabaseHelper(this, "com.melvovex.smaetrader.db");
       }

       return database;
    }

    // Requires the settings object to exist, which onCreate ensures through loadSettings. If no
    // spread was saved, loadSettings leaves it at 10000.0, so NumberUtils.toFloat of the new
    // market code replaces it; a saved spread such as 20.0 is below the threshold and is kept.
    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;

        // 如果之前没有设置过点差，则使用系统商点差
        if (settings.getSpread() >= 10000.0f) {
            settings.setSpread(NumberUtils.toFloat(this.marketCode));
        }
    }

    // Empties the page cache of every goods entry in the code map but keeps the entries
    // themselves.
    public void clearPageCaches() {
        for (Map.Entry<String, GoodsInfo> entry : getCodeMap().entrySet()) {
            entry.getValue().getPageCache().clear();
        }
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    // Clears only the app version, the reconnecting flag, the goods map and the code list; the
    // token, session key, account info, login flag and the other lists keep their values.
    public void resetSession() {
        setAppVersion("");
        setReconnecting(false);
        getCodeMap().clear();
        getCodeList().clear();
    }

    public void setTradeAccount(String tradeAccount) {
        this.tradeAccount = tradeAccount;
    }

    public int getUpColor() {
        return upColor;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public int getDownColor() {
        return downColor;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public int getLimit() {
        return limit;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setTradeMode(String tradeMode) {
        this.tradeMode = tradeMode;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getHostName() {
        return hostName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getQuoteCode() {
        return quoteCode;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public String getExchange() {
        return exchange;
    }

    public String getTradeAccount() {
        return tradeAccount;
    }

    public String getClientKey() {
        return clientKey;
    }

    public AccountData getPortfolio() {
        if (portfolio == null) {
            portfolio = new AccountData();
        }

        return portfolio;
    }

    /**
     * 报文头客户号及客户认证号，取自登录回应的报文头
     */
    private int clientId = 0;
    // Both client values start at 0 until they are set from a login response header.
    private int clientIdAuth = 0;

    /**
     * 登录回应中的用户号及会话信息
     */
    private String uid = "";
    private String sessionInfo = "";
    private String sessionUid = "";

    /**
     * 登录状态：0 未登录，1 已登录，2 别处登录
     */
    private int loginStatus = 0;

    /**
     * 界面规则（3038）是否已取得，及其各控制值
     */
    private boolean ruleLoaded = false;
    // These rule values are strings that default to "0" until the rule data arrives; ruleLoaded
    // tells whether they have been filled yet.
    private String riskType = "0";
    private String weekValidFlag = "0";
    private String alwaysValidFlag = "0";
    private String maxQuantity = "0";
    private String currentPrice = "0";
    private String upperLimit = "0";
    private String lowerLimit = "0";

    /**
     * 启动页是否已进入交易商界面
     */
    private boolean splashDone = false;

    /**
     * 重连用的登录信息："登录名:密码"，及密码
     */
    private String savedCredentials = "";
    // The password is also kept here on its own, next to the combined name and password string
    // used for reconnecting.
    private String password = "";

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getClientIdAuth() {
        return clientIdAuth;
    }

    public void setClientIdAuth(int clientIdAuth) {
        this.clientIdAuth = clientIdAuth;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(String sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public String getSessionUid() {
        return sessionUid;
    }

    public void setSessionUid(String sessionUid) {
        this.sessionUid = sessionUid;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    // The status codes are plain integers; no constants restrict the values that can be stored
    // here.
    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public boolean isRuleLoaded() {
        return ruleLoaded;
    }

    public void setRuleLoaded(boolean ruleLoaded) {
        this.ruleLoaded = ruleLoaded;
    }

    // 控制项5：风险率计算方式
    public String getRiskType() {
        return riskType;
    }

    public void setRiskType(String riskType) {
        this.riskType = riskType;
    }

    // 控制项7：限价单可选本周有效（"1"）
    public String getWeekValidFlag() {
        return weekValidFlag;
    }

    public void setWeekValidFlag(String weekValidFlag) {
        this.weekValidFlag = weekValidFlag;
    }

    // 控制项8：限价单可选永久有效（"1"）
    public String getAlwaysValidFlag() {
        return alwaysValidFlag;
    }

    public void setAlwaysValidFlag(String alwaysValidFlag) {
        this.alwaysValidFlag = alwaysValidFlag;
    }

    // 控制项14：单笔最大数量
    public String getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(String maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    // 控制项15：市价成交的默认点差
    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    // 控制项16：点差上限
    public String getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    // 控制项17：点差下限
    public String getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public boolean isSplashDone() {
        return splashDone;
    }

    public void setSplashDone(boolean splashDone) {
        this.splashDone = splashDone;
    }

    public String getSavedCredentials() {
        return savedCredentials;
    }

    public void setSavedCredentials(String savedCredentials) {
        this.savedCredentials = savedCredentials;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 所选交易商的 HTTP 服务地址
     */
    public String getServerUrl() {
        return String.format("http://%s:%d/MobileService", getAccountInfo().getHost(),
                getAccountInfo().getPort());
    }
}
