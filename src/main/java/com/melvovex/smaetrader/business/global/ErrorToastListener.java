/*
 * Volley error listener that shows the error's message as a long toast, using the held
 * BaseActivity's activity field as the toast context.
 */
package com.melvovex.smaetrader.business.global;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorToastListener implements Response.ErrorListener {
	
	final BaseActivity activity;
	
	ErrorToastListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		Toast.makeText(activity.activity, volleyError.getMessage(), Toast.LENGTH_LONG).show();
	}
}
