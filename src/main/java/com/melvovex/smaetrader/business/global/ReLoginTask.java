/*
 * Rebuilds the login name and password from the saved "name:password" string and starts
 * MuchService with the ReLogin action, which reads them back from GlobalApplication. It does
 * nothing unless the application instance exists, reports logged in, and holds a non-empty saved
 * string.
 */
package com.melvovex.smaetrader.business.global;

import android.content.Context;
import android.content.Intent;

class ReLoginTask implements Runnable {
	
	private final Context context;
	final BaseActivity activity;
	
	ReLoginTask(BaseActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void run() {
		if (GlobalApplication.getInstance() != null) {
			if (GlobalApplication.getInstance().isLoggedIn()) {
				//已经登录
				String userPass = GlobalApplication.getInstance().getSavedCredentials();
				if (userPass != null && userPass.length() > 0) {
					// The string is split at the first colon, so the password may contain colons:
					// for "ann:x:y", the name is "ann" and the password is "x:y".
					int position = userPass.indexOf(":");
					String userName = userPass.substring(0, position);
					String userPwd = userPass.substring(position + 1);
					//将用户的账号，密码保存到全局对象，用于重连
					GlobalApplication.getInstance().setLoginName(userName);
					GlobalApplication.getInstance().setPassword(userPwd);
					//启动服务进行重连
					Intent requestIntent = new Intent();
					requestIntent.setAction("com.melvovex.smaetrader.ReLogin");
					requestIntent.setClass(context, MuchService.class);
					// The service is started through the activity, while the context serves only
					// to build the explicit target class.
					activity.startService(requestIntent);
				}
			}
		}
	}
}
