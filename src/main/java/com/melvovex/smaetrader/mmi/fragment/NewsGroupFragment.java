/*
 * Reuses the notice page's list and row layout but fills it over HTTP: onPrepare asks the server's
 * GetNewsGroup endpoint for the account's channel and passes the returned JSON array to showRows.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 资讯：从交易商服务 GetNewsGroup 取本交易商频道的资讯，列法与公告相同
 */
public class NewsGroupFragment extends NoticeContentFragment {

    public static NewsGroupFragment newInstance() {
        return new NewsGroupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view is built first, then its notice title is replaced with the news
        // title.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) v.findViewById(R.id.list_title)).setText(R.string.news_title);
        return v;
    }

    @Override
    public void onPrepare() {
        GlobalApplication app = GlobalApplication.getInstance();
        // The channel is URI-encoded, so characters such as spaces or & stay inside the query
        // value.
        String url = String.format("%s/GetNewsGroup?channel=%s", app.getServerUrl(),
                Uri.encode(app.getAccountInfo().getChannel()));
        BaseActivity activity = (BaseActivity) getActivity();
        activity.sendRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON array of Title, Time and Content objects; a body
                    // that does not parse is only logged, and the list keeps whatever it showed
                    // before.
                    showRows(new JSONArray(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, activity.createErrorListener());
    }
}
