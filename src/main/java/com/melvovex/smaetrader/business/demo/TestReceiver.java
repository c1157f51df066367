/*
 * Demo receiver that turns each reply package broadcast to a TestActivity into log text and
 * session fields on that activity. onReceive picks a branch by the intent action, reads the
 * PackageObj under BUNDLE_PACKAGE, decodes its body as UTF-8, and prepends a labelled entry to the
 * activity's logView, so the newest replies sit on top. Some branches also parse the body as JSON
 * under MiTRRoot.Root and store values on the activity. The key branch instead writes the static
 * ConnectionState.secretKey, which other code shares.
 */
package com.melvovex.smaetrader.business.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovex.smaetrader.mobile_core.packages.ConnectionState;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TestReceiver extends BroadcastReceiver {
	/**
	 * Every branch writes into this activity, so it must be non-null for the receiver to work.
	 */
	final TestActivity activity;

	TestReceiver(TestActivity testActivity) {
		activity = testActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("a")) {
			// 获取密钥回调处理
			PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
			try {
				// The body bytes become the key text unchanged, and the static field makes the key
				// visible to any later code that reads ConnectionState, not only this activity.
				ConnectionState.secretKey = new String(pkgobj.getBody(), "UTF-8");
				Logger.log("TestActivity", "获取密钥");
				// The new entry goes before the old text, so the log reads from newest to oldest.
				activity.logView.setText(String.format("获取密钥:%s\n%s",
						ConnectionState.secretKey, activity.logView.getText()));
			} catch (UnsupportedEncodingException e) {
				// A decoding failure only prints the stack trace, and nothing is added to the log
				// view.
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("b")) {
			// 登录回调处理
			PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
			try {
				// Formatting with a lone %s returns the decoded body unchanged, and the later
				// branches use the same pattern.
				String backstr = String.format(
						"%s",
						new String(pkgobj.getBody(), "UTF-8"));
				Logger.log("TestActivity", backstr);
				activity.logView.setText(String.format("登录返回:%s\n%s", backstr,
						activity.logView.getText()));
				// 获取登录返回报文头中的客户号(clientId)和客户认证号(clientIdAuth)
				activity.packageSessionId = pkgobj.getClientId();
				activity.packageSessionUid = pkgobj.getClientIdAuth();
				// 报文体中也可以获取相应的数据
				JSONObject jsonobj = new JSONObject(backstr)
						.getJSONObject("MiTRRoot").getJSONObject("Root");
				activity.sessionInfo = jsonobj.getString("SessionInfo");
				activity.sessionUid = jsonobj.getString("SessionUid");
				activity.uid = jsonobj.getString("Uid");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("c")) {
			// 资金账户回调处理
			PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
			try {
				String backstr = String.format(
						"%s",
						new String(pkgobj.getBody(), "UTF-8"));
				Logger.log("TestActivity", backstr);
				activity.logView.setText(String.format("资金账户返回:%s\n%s", backstr,
						activity.logView.getText()));

				JSONObject jsonobj = new JSONObject(backstr)
						.getJSONObject("MiTRRoot").getJSONObject("Root");
				JSONArray jsonarr = jsonobj.getJSONArray("R");
				// 此处仅获取第一条记录的Mid
				activity.mid = jsonarr.getJSONObject(0).getString("Mid");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("d")) {
			// 商品详细信息查询返回回调处理
			PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
			try {
				String backstr = String.format(
						"%s",
						new String(pkgobj.getBody(), "UTF-8"));
				Logger.log("TestActivity", backstr);
				activity.logView.setText(String.format("商品信息返回:%s\n%s", backstr,
						activity.logView.getText()));

				JSONObject jsonobj = new JSONObject(backstr)
						.getJSONObject("MiTRRoot").getJSONObject("Root");
				JSONArray jsonarr = jsonobj.getJSONArray("R");
				// This adds a second entry holding the record count on top of the full reply. For
				// example, an R with three records gives a count line of 3.
				activity.logView.setText(String.format("商品数量:%d\n%s",
						jsonarr.length(), activity.logView.getText()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("e")) {
			// 行情订阅返回回调处理
			PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
			try {
				String backstr = String.format(
						"%s",
						new String(pkgobj.getBody(), "UTF-8"));
				Logger.log("TestActivity", backstr);
				activity.logView.setText(String.format("行情订阅返回:%s\n%s", backstr,
						activity.logView.getText()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("f")) {
			// 取消行情订阅返回回调处理
			PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
			try {
				String backstr = String.format(
						"%s",
						new String(pkgobj.getBody(), "UTF-8"));
				Logger.log("TestActivity", backstr);
				activity.logView.setText(String.format("取消订阅返回:%s\n%s", backstr,
						activity.logView.getText()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals("g")) {
			// 行情推送回调处理
			PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
			try {
				String backstr = String.format(
						"%s",
						new String(pkgobj.getBody(), "UTF-8"));
				Logger.log("TestActivity", backstr);
				// Unlike the other branches, this replaces the whole log instead of prepending, so
				// the view shows only the latest push.
				activity.logView.setText(String.format("行情推送:%s", backstr));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("h")) {
			// 登出返回回调处理
			PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
			try {
				String backstr = String.format(
						"%s",
						new String(pkgobj.getBody(), "UTF-8"));
				Logger.log("TestActivity", backstr);
				activity.logView.setText(String.format("登出返回:%s\n%s", backstr,
						activity.logView.getText()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
