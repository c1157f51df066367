/*
 * Runs the trading connection in the background. onStartCommand maps each action string to a step:
 * connect, logout, or one of several queries. The logout and query methods build PackageObj frames
 * whose JSON body, nested under MiTRRoot and then Root, carries session fields read from
 * GlobalApplication. Each frame is sent through the shared ConnectionManager. The two receivers
 * registered in onCreate handle the listed broadcast actions, and loginReceiver also holds the
 * credentials set just before connect. Send, JSON and encoding failures are only printed, so no
 * caller gets an error back.
 */
package com.melvovex.smaetrader.business.global;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.packages.ConnectionState;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.BroadcastSender;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MuchService extends Service {
	
	/**
	 * Created in onCreate. onStartCommand uses it to hold credentials and to query funds or goods,
	 * which relies on onCreate having already run.
	 */
	LoginReceiver loginReceiver;
	private BusinessReceiver businessReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		loginReceiver = new LoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melvovex.smaetrader.my");
		intentFilter.addAction("com.melvovex.smaetrader.yhdl");
		intentFilter.addAction("com.melvovex.smaetrader.sqmcx");
		intentFilter.addAction("com.melvovex.smaetrader.bcdl");
		intentFilter.addAction("com.melvovex.smaetrader.zjzh");
		intentFilter.addAction("com.melvovex.smaetrader.spxx");
		intentFilter.addAction("com.melvovex.smaetrader.hqdy");
		// Each receiver has its own filter: the first set of actions goes to loginReceiver and the
		// second to businessReceiver.
		registerAppReceiver(loginReceiver, intentFilter);
		
		businessReceiver = new BusinessReceiver();
		IntentFilter businessFilter = new IntentFilter();
		businessFilter.addAction("com.melvovex.smaetrader.hqts");
		businessFilter.addAction("com.melvovex.smaetrader.cccx");
		businessFilter.addAction("com.melvovex.smaetrader.cjtz");
		businessFilter.addAction("com.melvovex.smaetrader.jmgz");
		businessFilter.addAction("com.melvovex.smaetrader.xjcx");
		businessFilter.addAction("com.melvovex.smaetrader.spgxtz");
		registerAppReceiver(businessReceiver, businessFilter);
		
		super.onCreate();
	}
	
	/**
	 * From API 33 (TIRAMISU) on, the receivers are registered as not exported, so broadcasts from
	 * other apps do not reach them. Older versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		// Both receivers were registered in onCreate and are unregistered here. Polling on
		// loginReceiver is stopped first.
		loginReceiver.stopPolling();
		unregisterReceiver(loginReceiver);
		unregisterReceiver(businessReceiver);
		super.onDestroy();
	}
	
	/**
	 * 发起连接
	 */
	final void connect() {
		// With a live connection the socket is dropped first, and the refresh task connects
		// again 200 ms later so the drop can settle first.
		if (ConnectionManager.getInstance().isConnected()) {
			// 连接已存在，直接重新启动，稍后再继续处理
			Logger.debug("LoginService", "连接已建立");
			ConnectionManager.getInstance().disconnect();
			new Handler().postDelayed(new ServiceRefreshTask(this), 200);
		} else {
			// With no live connection, the previous connection state is cleared and login status
			// is set to 0 before dialling, so nothing from an earlier connection remains.
			ConnectionState.current = null;
			GlobalApplication.getInstance().setLoginStatus(0);
			connectToServer();
		}
	}
	
	/**
	 * 连接服务器
	 */
	private void connectToServer() {
		try {
			String ip = GlobalApplication.getInstance().getServerName();
			String port = GlobalApplication.getInstance().getServerPort();
			// Both the server name and the port must be non-empty, or a ConnectError broadcast is
			// sent instead. A non-numeric port such as "abc" makes parseInt throw, and the catch
			// below only prints it, so no error broadcast is sent in that case.
			if (ip != null && port != null && ip.length() > 0 && port.length() > 0) {
				int mPort = Integer.parseInt(port);
				Logger.debug("LoginService", String.format("onGonnect:IP=%s,Port=%d", ip, mPort));
				ConnectionManager.getInstance().connect(ip, mPort, new LoginConnectCallback(this));
			} else {
				Logger.debug("LoginService", "onGonnect ip error!");
				sendConnectError();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 发送连接错误广播
	 */
	final void sendConnectError() {
		// Sent with an empty Bundle, so listeners get only the action.
		BroadcastSender.send(this, "com.melvovex.smaetrader.ConnectError", new Bundle());
	}
	
	/**
	 * 请求密钥
	 */
	final void requestSecretKey() {
		// Key request frame: client id 0, function type and code 0, and a one-byte zero body; it
		// does not depend on login state.
		PackageObj result = new PackageObj();
		result.setStartFlag((byte) 0xFF);
		result.setVersion((short) 1);
		result.setClientId(0);
		result.setMessageFlag((byte) 0);
		result.setSequence(TradeUtils.getSequence());
		result.setFunctionType((byte) 0);
		result.setFunctionCode((short) 0);
		result.setReserved((byte) 0);
		result.setBody(new byte[1]);
		result.setChecksum((short) 0);
		result.setEndFlag((byte) 0xEE);
		try {
			// A failed send is only printed, so the caller cannot tell whether the key request
			// went out.
			ConnectionManager.getInstance().send(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送退出登录单请求
	 */
	private void sendLogoutRequest() {
		PackageObj result = new PackageObj();
		result.setStartFlag((byte) 0xFF);
		// Unlike the key request, this frame uses version 10, message flag 1, the stored client id
		// and clientIdAuth, and function type 0x21 with code 2.
		result.setVersion((short) 10);
		result.setClientId(GlobalApplication.getInstance().getClientId());
		result.setMessageFlag((byte) 0x01);
		result.setSequence(TradeUtils.getSequence());
		result.setFunctionType((byte) 0x21);
		result.setFunctionCode((short) 2);
		result.setClientIdAuth(GlobalApplication.getInstance().getClientIdAuth());
		result.setReserved((byte) 0x00);
		JSONObject jsonObject = new JSONObject();
		JSONObject rootObject = new JSONObject();
		JSONObject contentObject = new JSONObject();
		try {
			// funcCode in the body repeats the header's function code 2 as a string.
			contentObject.put("funcCode", "2");
			contentObject.put("Uid", GlobalApplication.getInstance().getUid());
			contentObject.put("SerialNumber", TradeUtils.getSerialNumber());
			contentObject.put("SessionInfo", GlobalApplication.getInstance().getSessionInfo());
			contentObject.put("SessionUid", GlobalApplication.getInstance().getSessionUid());
			rootObject.put("Root", contentObject);
			jsonObject.put("MiTRRoot", rootObject);
			// If JSON building or UTF-8 encoding fails, the body is not set here, but the frame is
			// still sent below.
			byte[] msg = jsonObject.toString().getBytes("UTF-8");
			result.setBody(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The checksum is written as 0, not computed from the body.
		result.setChecksum((short) 0x00);
		result.setEndFlag((byte) 0xEE);
		try {
			ConnectionManager.getInstance().send(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询持仓(3003)、限价单(3004)、平仓(3005)、公告(3008)
	 */
	private void query(short functionCode) {
		// Every session value is read from GlobalApplication before the frame is built.
		int clientId = GlobalApplication.getInstance().getClientId();
		int clientIdAuth = GlobalApplication.getInstance().getClientIdAuth();
		String gjid = GlobalApplication.getInstance().getAccountNo();
		String sessionInfo = GlobalApplication.getInstance().getSessionInfo();
		String sessionUid = GlobalApplication.getInstance().getSessionUid();
		String userId = GlobalApplication.getInstance().getUid();
		PackageObj result = new PackageObj();
		result.setStartFlag((byte) 0xFF);
		result.setVersion((short) 10);
		result.setClientId(clientId);
		result.setMessageFlag((byte) 0x01);
		result.setSequence(TradeUtils.getSequence());
		// Query frames use function type 0x22, with funcCode in the body matching the function
		// code in the header.
		result.setFunctionType((byte) 0x22);
		result.setFunctionCode(functionCode);
		result.setClientIdAuth(clientIdAuth);
		result.setReserved((byte) 0x00);
		JSONObject jsonObject = new JSONObject();
		JSONObject rootObject = new JSONObject();
		JSONObject contentObject = new JSONObject();
		try {
			// For code 3003, the body carries funcCode "3003", the account number under Mid, and
			// an empty MIds string.
			contentObject.put("funcCode", String.valueOf(functionCode));
			contentObject.put("Mid", gjid);
			contentObject.put("SerialNumber", TradeUtils.getSerialNumber());
			contentObject.put("SessionInfo", sessionInfo);
			contentObject.put("SessionUid", sessionUid);
			contentObject.put("Uid", userId);
			contentObject.put("MIds", "");
			rootObject.put("Root", contentObject);
			jsonObject.put("MiTRRoot", rootObject);
			byte[] msg = jsonObject.toString().getBytes("UTF-8");
			result.setBody(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		result.setChecksum((short) 0x00);
		result.setEndFlag((byte) 0xEE);
		try {
			ConnectionManager.getInstance().send(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 退出登录
	 */
	public void logout() {
		//先发送退出登录的单子
		Logger.debug("LoginService", "退出登录");
		// new Handler() binds to the calling thread's Looper, so logout needs a thread that has
		// one, such as the main thread that runs onStartCommand. The same holds for connect.
		sendLogoutRequest();
		//延时一下，然后关闭连接
		new Handler().postDelayed(new StopConnectionTask(this), 200);
	}
	
	/** 查询界面规则 */
	public void queryUiRule() {
		PackageObj result = new PackageObj();
		result.setStartFlag((byte) 0xFF);
		result.setVersion((short) 10);
		result.setClientId(GlobalApplication.getInstance().getClientId());
		result.setMessageFlag((byte) 0x01);
		result.setSequence(TradeUtils.getSequence());
		result.setFunctionType((byte) 0x22);
		result.setFunctionCode((short) 3038);
		result.setClientIdAuth(GlobalApplication.getInstance().getClientIdAuth());
		result.setReserved((byte) 0x00);
		JSONObject jsonObject = new JSONObject();
		JSONObject rootObject = new JSONObject();
		JSONObject contentObject = new JSONObject();
		try {
			contentObject.put("funcCode", "3038");
			contentObject.put("Uid", GlobalApplication.getInstance().getUid());
			contentObject.put("SerialNumber", TradeUtils.getSerialNumber());
			contentObject.put("SessionInfo", GlobalApplication.getInstance().getSessionInfo());
			contentObject.put("SessionUid", GlobalApplication.getInstance().getSessionUid());
			rootObject.put("Root", contentObject);
			jsonObject.put("MiTRRoot", rootObject);
			String json = jsonObject.toString();
			byte[] msg = json.getBytes("UTF-8");
			result.setBody(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		result.setChecksum((short) 0x00);
		result.setEndFlag((byte) 0xEE);
		try {
			ConnectionManager.getInstance().send(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Null intents and null actions are ignored, and unknown actions have no effect. The
		// result is whatever the base Service returns.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.melvovex.smaetrader.Login")) {
					//客户发起登陆
					String loginId = intent.getStringExtra("USERNAME");
					String password = intent.getStringExtra("PASSWORD");
					loginReceiver.setLoginId(loginId);
					loginReceiver.setPassword(password);
					// Saved as loginId:password, the form that ReLoginTask later splits at its
					// first colon to rebuild the credentials for ReLogin.
					GlobalApplication.getInstance().setSavedCredentials(loginId + ":" + password);
					connect();
				} else if (action.equals("com.melvovex.smaetrader.ReLogin")) {
					//重新登录，使用 ReLoginTask 存入全局对象的账号、密码
					loginReceiver.setLoginId(GlobalApplication.getInstance().getLoginName());
					loginReceiver.setPassword(GlobalApplication.getInstance().getPassword());
					connect();
				} else if (action.equals("com.melvovex.smaetrader.Logout")) {
					//退出登录
					logout();
				} else if (action.equals("com.melvovex.smaetrader.GetGoods")) {
					//查询商品信息
					if (GlobalApplication.getInstance().getAccountNo().length() <= 0) {
						//没有用户号
						loginReceiver.queryFunds(false);
					} else {
						//有用户号
						loginReceiver.queryGoods(false);
					}
				} else if (action.equals("com.melvovex.smaetrader.QueryUIRule")) {
					//查询界面规则
					queryUiRule();
				} else if (action.equals("com.melvovex.smaetrader.QueryPosition")) {
					//查询持仓
					query((short) 3003);
				} else if (action.equals("com.melvovex.smaetrader.QueryLimited")) {
					//查询限价
					query((short) 3004);
				} else if (action.equals("com.melvovex.smaetrader.QueryClosed")) {
					//查询平仓
					query((short) 3005);
				} else if (action.equals("com.melvovex.smaetrader.QueryNotice")) {
					//查询公告
					query((short) 3008);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
