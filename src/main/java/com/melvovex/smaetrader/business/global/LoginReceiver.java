/*
 * Handles packet broadcasts from the connection layer and drives the trading login sequence.
 * onReceive picks a branch by intent action and reads the PackageObj carried in the
 * "BUNDLE_PACKAGE" extra. The sequence runs as follows: a login reply with RetCode 1 forces a
 * funds query (3001), and a funds reply that has an account forces a goods query (3006). A goods
 * reply subscribes to quotes, rebuilds the shared code map and list, broadcasts, requests last-day
 * quotes and schedules a poll. Session ids, account number and goods tables are kept in the
 * GlobalApplication singleton, so each request depends on values stored by the reply before it.
 */
package com.melvovex.smaetrader.business.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountData;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.connection.RequestManager;
import com.melvovex.smaetrader.mobile_core.packages.ConnectionState;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.BroadcastSender;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sent flags, poll handler and credentials are instance fields, so they carry across intents
 * only while this same receiver instance is the one receiving them.
 */
public class LoginReceiver extends BroadcastReceiver {

    // 是否已发送过心跳了
    boolean fundsQuerySent = false;
    // 是否已发送过资金账户查询
    boolean goodsQuerySent = false;
    // 行情轮询
    Handler handler = new Handler();
    /**
     * A single shared instance, so that removeCallbacks in stopPolling matches every pending post
     * made from onReceive.
     */
    Runnable pollRunnable = new PollRunnable(this);

    private void broadcastGoodsBack(Context context) {
        // The bundle is empty; listeners get only the action.
        BroadcastSender.send(context, "com.melvovex.smaetrader.GoodsBack", new Bundle());
    }

    /**
     * 登录广播，根据登录返回码
     */
    private void broadcastLogin(Context context, int retCode, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("RETCODE", retCode);
        bundle.putString("MSG", msg);
        // USERNAME is read from loginId when the broadcast is sent, so it reflects the latest
        // setLoginId call.
        bundle.putString("USERNAME", getLoginId());
        BroadcastSender.send(context, "com.melvovex.smaetrader.LoginBack", bundle);
    }

    /**
     * 广播动态更新价格
     */
    final void broadcastPushPrice(Context context, String[] codes) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("CODES", codes);
        BroadcastSender.send(context, "com.melvovex.smaetrader.PushPrice", bundle);
    }

    /**
     * Both credentials default to "" rather than null, so a login sent before the setters run
     * still puts empty strings in the body.
     */
    private String loginId = "";
    private String password = "";
    /**
     * Left null until setIp; with org.json, putting a null value removes the key, so the login
     * body then has no "Ip" entry.
     */
    private String ip;
    /**
     * Defaults to 0, which sendLoginRequest sends as the string "0".
     */
    private int port;

    /**
     * 将商品列表转换成表保存在应用程序中
     */
    private void loadGoodsList(JSONArray root) {
        // A null array leaves the previous map and list untouched.
        if (root != null) {
            HashMap<String, GoodsInfo> codemap = GlobalApplication.getInstance().getCodeMap();
            ArrayList<String> codeList = GlobalApplication.getInstance().getCodeList();
            // Both tables are emptied before refilling, so codes that the server no longer
            // returns, or that lost rights, disappear. The list keeps server order and the map
            // gives lookup by code.
            codemap.clear();
            codeList.clear();

            String hideCodes = GlobalApplication.getInstance().getSettings().getHiddenGoods();
            String exchangeCode = GlobalApplication.getInstance().getExchange();

            // The try block wraps the whole loop, so a JSONException on one row stops the loop.
            // Rows already added stay, and all later rows are dropped.
            try {
                for (int i = 0; i < root.length(); i++) {
                    GoodsInfo g = new GoodsInfo();
                    // Rows that fail the rights check are skipped and are never added to the list
                    // or the map.
                    if (!loadGoods(g, root, i, hideCodes, exchangeCode)) {
                        continue;
                    }
                    // If a code appears twice, the list gets two entries while the map keeps the
                    // last GoodsInfo.
                    codeList.add(g.getCode());
                    codemap.put(g.getCode(), g);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将商品行 root[i] 读入 g；无权限的商品返回 false
     */
    public static boolean loadGoods(GoodsInfo g, JSONArray root, int i, String hideCodes,
            String exchangeCode) throws JSONException {
        // 剔除无权限数据
        String rights = root.getJSONObject(i).getString("Rights").substring(0, 1);
        // Only the first character of each field is compared. An empty string makes substring
        // throw StringIndexOutOfBoundsException, which is not a JSONException.
        String rightsValue = root.getJSONObject(i).getString("RightsValue")
                .substring(0, 1);
        // Both fields must start with "1". For example, Rights "10" with RightsValue "1" passes,
        // and Rights "01" fails.
        if (!(rights.equals("1") && rightsValue.equals("1"))) {
            return false;
        }

        g.setName(root.getJSONObject(i).getString("GoodsName"));

        // The code is trimmed, so the hide-list match, the list entry and the map key all use the
        // trimmed form.
        String goodsCode = root.getJSONObject(i).getString("GoodsCode").trim();
        g.setCode(goodsCode);

        // 在隐藏商品名单中的商品设为不显示
        if (("," + hideCodes).contains("," + goodsCode + ",")) {
            // The selection is only ever cleared here; otherwise it keeps whatever GoodsInfo
            // starts with.
            g.setSelected(false);
        }

        // 交易所品种代码
        g.setQuoteCode(goodsCode, exchangeCode);
        String exchId = root.getJSONObject(i).getString("ExchID");
        // 交易所编码
        g.setExchId(exchId);
        g.setFCode(root.getJSONObject(i).getString("FCode"));
        g.setBCode(root.getJSONObject(i).getString("BCode"));
        g.setMarketValve(root.getJSONObject(i).getString("MarketValve"));
        g.setHqCode(root.getJSONObject(i).getString("HqCode"));
        // 是否允许交易
        g.setIsTrade(root.getJSONObject(i).getString("IsTrade"));

        g.setOpenCloseStatus(root.getJSONObject(i).getInt("OpenCloseStatus"));
        // 报价类型
        g.setQuoteType(root.getJSONObject(i).getInt("QuoteType"));
        // 报价方式
        g.setPriceMode(root.getJSONObject(i).getInt("PriceMode"));
        // 开盘价
        String open = root.getJSONObject(i).getString("Open");
        g.setOpen(open);

        // 最高价
        double high = root.getJSONObject(i).getDouble("High");
        g.setHigh(high);
        // 最低价
        double low = root.getJSONObject(i).getDouble("Low");
        g.setLow(low);

        // 报价系数
        double quoteRate = root.getJSONObject(i).getDouble("QuoteRate");
        // QuoteRate is read, and a missing key throws, even when the old-account branch ignores
        // its value.
        if (GlobalApplication.getInstance().isOldAccount()) {
            // 老账户时报价系数均为1
            g.setQuoteRate(1.0);
        } else {
            g.setQuoteRate(quoteRate);
        }
        // 价格浮动
        double priceMove = root.getJSONObject(i).getDouble("PriceMove");
        g.setResistanceRange(priceMove);
        // 最小单位
        double minUnit = root.getJSONObject(i).getDouble("MinUnit");
        g.setPriceUnit(minUnit);
        // 昨收
        String preClose = root.getJSONObject(i).getString("PreClose");
        g.setPreClose(preClose);
        // 最后更新时间
        String lastTime = root.getJSONObject(i).getString("LastTime").trim();
        g.setLastTime(lastTime);
        int limitPtSub = root.getJSONObject(i).getInt("LimitPtSub");
        g.setLimitRange(limitPtSub);
        int sellPtSub = root.getJSONObject(i).getInt("SellPtSub");
        g.setBidSpread(sellPtSub);
        int buyPtSub = root.getJSONObject(i).getInt("BuyPtSub");
        g.setAskSpread(buyPtSub);
        int slPtSub = root.getJSONObject(i).getInt("SLPtSub");
        g.setStopLossRange(slPtSub);
        int tpPtSub = root.getJSONObject(i).getInt("TPPtSub");
        g.setTakeProfitRange(tpPtSub);
        g.setGoodsUnit(root.getJSONObject(i).getInt("AgreeUnit"));

        // 允许开仓手数 IncTrade：递增数量
        // MaxTrade：最大开仓（平仓）数量
        // MinTrade：最小开仓（平仓）数量
        if (root.getJSONObject(i).isNull("IncTradeQty")) {
            // 信息接口未返回IncTradeQty：增量为1，报价系数为1，价格浮动为0
            g.setIncTradeQty("1");
            g.setQuoteRate(1.0);
            g.setResistanceRange(0.0);
        } else {
            // String.valueOf(double) gives "1.0" for a value of 1, while the missing-key branch
            // stores "1", so the two cases differ in format.
            String incTrade = String.valueOf(root.getJSONObject(i)
                    .getDouble("IncTradeQty"));
            g.setIncTradeQty(incTrade);
        }

        // MaxTradeQty and MinTradeQty are required; a missing key throws JSONException and ends
        // the loadGoodsList loop.
        String maxTrade = String.valueOf(root.getJSONObject(i)
                .getDouble("MaxTradeQty"));
        g.setMaxTradeQty(maxTrade);
        String minTrade = String.valueOf(root.getJSONObject(i)
                .getDouble("MinTradeQty"));
        g.setMinTradeQty(minTrade);

        // 最新价格
        double price = root.getJSONObject(i).getDouble("Price");
        // The price must be set first, because setAsk and setBid below are passed
        // g.getLastPrice().
        g.setPrice(price, 1.0, 0, g.getMultiPrice());

        // 卖价
        price = root.getJSONObject(i).getDouble("Ask");
        // The ask uses the spread taken from BuyPtSub, and the bid uses the spread from SellPtSub,
        // as set above.
        g.setAsk(price, g.getLastPrice(), 1.0, g.getPriceMode(), g.getQuoteType(),
                g.getMultiPrice(), g.getAskSpread());

        // 买价
        price = root.getJSONObject(i).getDouble("Bid");
        g.setBid(price, g.getLastPrice(), 1.0, g.getPriceMode(), g.getQuoteType(),
                g.getMultiPrice(), g.getBidSpread());
        return true;
    }

    /**
     * 广播别处登录
     */
    private void broadcastElsewhereLogin(Context context) {
        BroadcastSender.send(context, "com.melvovex.smaetrader.ElsewhereLogin", new Bundle());
    }

    /**
     * 创建错误监听
     */
    private Response.ErrorListener createErrorListener() {
        return new ErrorListener(this);
    }

    /**
     * 昨日行情
     */
    final void requestLastDayQuotes() {
        // The same shared map is handed to LastDayQuotesListener together with the request.
        final HashMap<String, GoodsInfo> codemap = GlobalApplication.getInstance().getCodeMap();
        if (codemap.isEmpty()) {
            return;
        }
        final Context context = GlobalApplication.getInstance().getApplicationContext();
        // Items follow HashMap iteration order, not the server order kept in codeList.
        Iterator<Map.Entry<String, GoodsInfo>> iterator = codemap.entrySet().iterator();
        JSONArray root = new JSONArray();
        while (iterator.hasNext()) {
            Map.Entry<String, GoodsInfo> entry = iterator.next();
            root.put(entry.getValue().getQuoteRequestItem());
        }
        if (!(root.length() > 0)) {
            return;
        }

        // 老用户则不拉取
        if (GlobalApplication.getInstance().isOldAccount()) {
            return;
        }

        String url = String.format("%s/GetLastDayQuotes", GlobalApplication.getInstance()
                .getServerUrl());
        // Sent asynchronously through RequestManager; the listener receives the response and
        // ErrorListener receives failures.
        RequestManager.postJsonArray(url, root, context,
                new LastDayQuotesListener(this, codemap, context), createErrorListener());
    }

    /**
     * 发送3001请求
     */
    private void sendFundsQuery() {
        // The header matches sendGoodsQuery except for the function code; the checksum is left 0
        // and the end flag is set after the body.
        PackageObj p = new PackageObj();
        p.setStartFlag((byte) 0xff);
        p.setVersion((short) 0x0a);
        p.setClientId(GlobalApplication.getInstance().getClientId());
        p.setMessageFlag((byte) 1);
        // The sequence and the serial number are drawn fresh from TradeUtils on each call.
        p.setSequence(TradeUtils.getSequence());
        p.setFunctionType((byte) 0x22);
        p.setFunctionCode((short) 3001);
        p.setClientIdAuth(GlobalApplication.getInstance().getClientIdAuth());
        p.setReserved((byte) 0);

        JSONObject ps = new JSONObject();
        JSONObject root = new JSONObject();
        JSONObject kv = new JSONObject();

        try {
            kv.put("funcCode", "3001");
            // Uid, SessionInfo and SessionUid are stored by the login-reply branch of onReceive,
            // so this query depends on a successful login having run first.
            kv.put("Uid", GlobalApplication.getInstance().getUid());
            kv.put("SerialNumber", TradeUtils.getSerialNumber());
            kv.put("SessionInfo", GlobalApplication.getInstance().getSessionInfo());
            kv.put("SessionUid", GlobalApplication.getInstance().getSessionUid());
            root.put("Root", kv);
            ps.put("MiTRRoot", root);

            // If building the JSON or encoding it fails, setBody is skipped and the packet is
            // still sent with PackageObj's default body.
            p.setBody(ps.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        p.setChecksum((short) 0);
        p.setEndFlag((byte) 0xee);

        // Send errors are printed and swallowed; queryFunds sets its flag either way.
        try {
            ConnectionManager.getInstance().send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送3006请求
     */
    private void sendGoodsQuery() {
        int sessionId = GlobalApplication.getInstance().getClientId();
        int requestId = GlobalApplication.getInstance().getClientIdAuth();
        // The account number is stored by the funds-reply branch, so a goods query sent before
        // that reply carries whatever account number GlobalApplication already holds.
        String mid = GlobalApplication.getInstance().getAccountNo();
        String sessionInfo = GlobalApplication.getInstance().getSessionInfo();
        String sessionUid = GlobalApplication.getInstance().getSessionUid();
        String uid = GlobalApplication.getInstance().getUid();

        PackageObj p = new PackageObj();
        p.setStartFlag((byte) 0xff);
        p.setVersion((short) 0x0a);
        p.setClientId(sessionId);
        p.setMessageFlag((byte) 1);
        p.setSequence(TradeUtils.getSequence());
        p.setFunctionType((byte) 0x22);
        p.setFunctionCode((short) 3006);
        p.setClientIdAuth(requestId);
        p.setReserved((byte) 0);

        JSONObject ps = new JSONObject();
        JSONObject root = new JSONObject();
        JSONObject kv = new JSONObject();

        try {
            kv.put("funcCode", "3006");
            kv.put("Mid", mid);
            kv.put("SerialNumber", TradeUtils.getSerialNumber());
            kv.put("SessionInfo", sessionInfo);
            kv.put("SessionUid", sessionUid);
            kv.put("Uid", uid);
            // MIds is sent as an empty string.
            kv.put("MIds", "");
            root.put("Root", kv);
            ps.put("MiTRRoot", root);

            p.setBody(ps.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        p.setChecksum((short) 0);
        p.setEndFlag((byte) 0xee);

        try {
            ConnectionManager.getInstance().send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停行情轮询
     */
    public void stopPolling() {
        // This removes only pending posts of pollRunnable; a run that is already executing is not
        // interrupted. cancelAll then cancels queued RequestManager requests for the application
        // context, such as the last-day quotes request.
        handler.removeCallbacks(pollRunnable);
        RequestManager.cancelAll(GlobalApplication.getInstance().getApplicationContext());
    }

    /**
     * 设置端口
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 设置IP
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * 资金查询
     */
    public void queryFunds(boolean immediate) {
        // The immediate flag forces a send. Otherwise the query is sent at most once until the
        // flag is cleared again. ClearLoggingInTask is posted 5 seconds after each send.
        if (immediate || !fundsQuerySent) {
            sendFundsQuery();
            // The flag is set even when the send failed, because sendFundsQuery swallows its
            // errors.
            fundsQuerySent = true;
            new Handler().postDelayed(new ClearLoggingInTask(this), 5000);
        }
    }

    /**
     * 重新登录
     */
    public void restartLogin() {
        // Status values used in this class are 0 here, 1 after a successful login or the key-check
        // branch, and 2 after a login elsewhere.
        GlobalApplication.getInstance().setLoginStatus(0);
        sendLoginRequest();
    }

    /**
     * 设置登录ID
     */
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    /**
     * 商品查询
     */
    public void queryGoods(boolean immediate) {
        // This follows the same once-only rule as the funds query. ClearReconnectingTask is posted
        // 5 seconds after each send.
        if (immediate || !goodsQuerySent) {
            sendGoodsQuery();
            goodsQuerySent = true;
            new Handler().postDelayed(new ClearReconnectingTask(this), 5000);
        }
    }

    /**
     * 发送登录请求
     */
    public void sendLoginRequest() {
        // Client id 0 is used because no session exists yet. No start flag, ClientIdAuth, checksum
        // or end flag is set, so those keep PackageObj's defaults.
        PackageObj p = new PackageObj();
        p.setVersion((short) 0x0a);
        p.setClientId(0);
        p.setMessageFlag((byte) 1);
        p.setSequence(TradeUtils.getSequence());
        p.setFunctionType((byte) 0x21);
        p.setFunctionCode((short) 0x4);
        p.setReserved((byte) 0);

        JSONObject ps = new JSONObject();
        JSONObject root = new JSONObject();
        JSONObject kv = new JSONObject();
        try {
            kv.put("funcCode", "4");
            kv.put("LoginId", getLoginId());
            kv.put("Pwd", getPassword());
            kv.put("CustomerType", "1");
            kv.put("Ip", getIp());
            // The port is sent as a string; the credentials and Ip come from the setters of this
            // receiver.
            kv.put("Port", String.valueOf(getPort()));
            kv.put("SerialNumber", TradeUtils.getSerialNumber());
            kv.put("Version", "4.0");
            kv.put("LoginClientType", "6");
            kv.put("AppId", "602");
            // AppVsn is read from the string resource vsn_no at send time.
            kv.put("AppVsn", GlobalApplication.getInstance().getResources().getString(R.string.vsn_no));
            kv.put("GUID", GlobalApplication.getInstance().getDeviceGuid());
            root.put("Root", kv);
            ps.put("MiTRRoot", root);

            String content = ps.toString();
            Logger.info(loginLogTag, "发送登录请求");
            p.setBody(content.getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            ConnectionManager.getInstance().send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 行情订阅消息
     */
    public void sendQuoteSubscribe() {
        int sessionId = GlobalApplication.getInstance().getClientId();
        int requestId = GlobalApplication.getInstance().getClientIdAuth();

        PackageObj p = new PackageObj();
        // Version 0x18 differs from the 0x0a used by the other packets. No start flag is set, and
        // the body is bare JSON without the MiTRRoot/Root wrapping.
        p.setVersion((short) 0x18);
        p.setClientId(sessionId);
        p.setMessageFlag((byte) 1);
        // The subscribe packet uses sequence 0 and service or function code 0 instead of
        // TradeUtils.getSequence(). The empty code array together with IsAllGoods "1" subscribes
        // to all goods.
        p.setSequence((short) 0);
        p.setFunctionType((byte) 0);
        p.setFunctionCode((short) 0);
        p.setClientIdAuth(requestId);
        p.setReserved((byte) 0);

        JSONObject root = new JSONObject();

        try {
            root.put("IsAllGoods", "1");
            root.put("SubscribeGoodsCode", new JSONArray());

            String content = root.toString();
            Logger.info(loginLogTag, String.format("行情订阅请求:%s", content));
            p.setBody(content.getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        p.setChecksum((short) 0);
        p.setEndFlag((byte) 0xee);

        try {
            ConnectionManager.getInstance().send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取IP地址
     */
    public String getIp() {
        return ip;
    }

    /**
     * 获取端口号
     */
    public int getPort() {
        return port;
    }

    /**
     * 获取登录ID
     */
    public String getLoginId() {
        return loginId;
    }

    /**
     * 获取密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 登录日志标签
     */
    static final String loginLogTag = "LoginReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is absent, p is null, and branches that read its body throw
        // NullPointerException, which the handlers below do not catch.
        PackageObj p = intent.getParcelableExtra("BUNDLE_PACKAGE");

        try {
            if (intent.getAction().equals("com.melvovex.smaetrader.sqmcx")) {

                Logger.info(loginLogTag, "授权码有效");

                // This branch never reads p; it sets status 1 and broadcasts code 1 with an empty
                // message.
                GlobalApplication.getInstance().setLoginStatus(1);
                broadcastLogin(context, 1, "");

            } else if (intent.getAction().equals("com.melvovex.smaetrader.bcdl")) {

                Logger.info(loginLogTag,
                        String.format("别处登录：%s", new String(p.getBody(), "UTF-8")));

                // The client id and status are cleared and the broadcast goes out before the
                // disconnect, so listeners see status 2 first.
                GlobalApplication.getInstance().setClientId(0);
                GlobalApplication.getInstance().setLoginStatus(2);
                broadcastElsewhereLogin(context);
                ConnectionManager.getInstance().disconnect();

                Logger.info(loginLogTag, "别处登录");

            } else if (intent.getAction().equals("com.melvovex.smaetrader.my")) {

                // The key is stored in a static field before restartLogin resends the login with
                // the credentials already held by this receiver.
                ConnectionState.secretKey = new String(p.getBody(), "UTF-8");
                Logger.info(loginLogTag, "获取密钥成功");

                // 再次使用原登录ID等信息行登录，这里直接调这个函数即可
                this.restartLogin();

            } else if (intent.getAction().equals("com.melvovex.smaetrader.yhdl")) {

                String content = new String(p.getBody(), "UTF-8");
                // The client id and auth are copied from the packet header before the body is
                // parsed, so they are updated even on a failure code or a JSON error.
                GlobalApplication.getInstance().setClientId(p.getClientId());
                GlobalApplication.getInstance().setClientIdAuth(p.getClientIdAuth());

                JSONObject ps = new JSONObject(content);
                ps = ps.getJSONObject("MiTRRoot");
                ps = ps.getJSONObject("Root");

                // Any RetCode other than 1 is passed on together with the message that
                // TradeUtils.getErrorMessage gives for it.
                int retCode = ps.getInt("RetCode");
                if (retCode == 1) {
                    // 登录成功：状态、会话信息、全局信息，广播，查询一次账户后形成心跳
                    GlobalApplication.getInstance().setLoginStatus(1);
                    // The session fields are stored before queryFunds runs, because sendFundsQuery
                    // reads them.
                    GlobalApplication.getInstance().setSessionInfo(ps.getString("SessionInfo"));
                    GlobalApplication.getInstance().setSessionUid(ps.getString("SessionUid"));
                    GlobalApplication.getInstance().setUid(ps.getString("Uid"));
                    Logger.info(loginLogTag, "登录成功!");
                    broadcastLogin(context, 1, "");
                    // Passing true forces the funds query even if one was already flagged as sent.
                    queryFunds(true);

                } else {
                    broadcastLogin(context, retCode, TradeUtils.getErrorMessage(retCode));
                }

            } else if (intent.getAction().equals("com.melvovex.smaetrader.hqdy")) {

                String content = new String(p.getBody(), "UTF-8");
                Logger.info(loginLogTag, String.format("行情订阅请求返回:%s", content));

            } else if (intent.getAction().equals("com.melvovex.smaetrader.zjzh")) {

                String content = new String(p.getBody(), "UTF-8");
                JSONObject ps = new JSONObject(content);
                ps = ps.getJSONObject("MiTRRoot");
                ps = ps.getJSONObject("Root");
                // In Android's org.json, getString on an array returns its JSON text. An empty
                // array therefore gives "[]" of length 2, and getJSONObject(0) then throws
                // JSONException, which the catch below handles.
                content = ps.getString("R");

                if (content.length() > 0) {
                    content = ps.getJSONArray("R").getJSONObject(0)
                            .getString("Mid");
                    GlobalApplication.getInstance().setAccountNo(content);
                    Logger.info(loginLogTag,
                            String.format("获取账户成功:mid=%s", GlobalApplication.getInstance().getAccountNo()));

                    // Only the first element of R is used. The portfolio object is updated in
                    // place, and the values are kept as strings.
                    AccountData ad = GlobalApplication.getInstance().getPortfolio();

                    // JSON拆包
                    content = ps.getJSONArray("R").getJSONObject(0)
                            .getString("EngrossMargin");
                    String engrossMargin = content;
                    content = ps.getJSONArray("R").getJSONObject(0)
                            .getString("FreezeMargin");
                    String freezeMargin = content;
                    content = ps.getJSONArray("R").getJSONObject(0)
                            .getString("LockMargin");
                    String lockMargin = content;
                    content = ps.getJSONArray("R").getJSONObject(0)
                            .getString("RemainMargin");
                    String remainMargin = content;
                    content = ps.getJSONArray("R").getJSONObject(0)
                            .getString("MarketValve");
                    String marketValve = content;

                    ad.setEngrossMargin(engrossMargin);
                    ad.setFreezeMargin(freezeMargin);
                    ad.setLockMargin(lockMargin);
                    ad.setRemainMargin(remainMargin);
                    ad.setMarketValue(marketValve);

                    // Forced on every funds reply that has an account, so the goods query is sent
                    // even if it was flagged as sent.
                    queryGoods(true);
                }

            } else if (intent.getAction().equals("com.melvovex.smaetrader.spxx")) {

                String content = new String(p.getBody(), "UTF-8");
                JSONObject ps = new JSONObject(content);
                ps = ps.getJSONObject("MiTRRoot");
                ps = ps.getJSONObject("Root");
                // R is required; if it is missing, JSONException ends this branch before the
                // subscribe is sent.
                JSONArray root = ps.getJSONArray("R");

                Logger.info(loginLogTag, "商品信息查询成功");
                List<String> codeList = GlobalApplication.getInstance().getCodeList();

                // 是否是首次商品信息查询
                boolean firstLoad = codeList.isEmpty();
                // 请求并订阅行情
                sendQuoteSubscribe();
                // 加载商品信息
                loadGoodsList(root);

                // 广播商品返回事件，刷新产品行情列表
                if (firstLoad) {
                    // On the first load, listeners get a plain goods-back event instead of a price
                    // push.
                    broadcastGoodsBack(context);
                } else {
                    // 设定刷新价格
                    String[] codes = codeList.toArray(new String[codeList.size()]);
                    // The codes are converted after loadGoodsList ran.
                    broadcastPushPrice(context, codes);
                    Logger.info(loginLogTag, "商品更新价格");
                }

                // 拉取一次昨日价格数据
                requestLastDayQuotes();

                // 2分钟到10分钟的随机时间(8分钟的范围)
                int time = (int) (Math.random() * 480000.0 + 120000.0);
                handler.postDelayed(pollRunnable, time);
            }
        } catch (UnsupportedEncodingException e) {
            // Parse and encoding errors are only printed; no broadcast tells listeners that the
            // reply failed.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
