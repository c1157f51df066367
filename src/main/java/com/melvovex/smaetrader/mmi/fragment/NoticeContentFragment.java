/*
 * Notice list: onPrepare asks MuchService for a notice query, the reply comes back as a broadcast,
 * and showRows rebuilds the list from it. rows keeps every notice, content included, so a tap on a
 * position shows that notice's title and content in a dialog. showRows takes any array of the same
 * shape, which lets the news page fill the same list.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告：显示时查询（3008），列出标题和时间，点击显示内容
 */
public class NoticeContentFragment extends BaseFragment {
    private ListView listView;
    /**
     * Replaced on each showRows call; tap lookups index into it, so it must be the list the
     * current adapter shows.
     */
    private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

    public static NoticeContentFragment newInstance() {
        return new NoticeContentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) v.findViewById(R.id.list_title)).setText(R.string.notice_title);
        listView = (ListView) v.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes rows directly, since the adapter was built from that
                // same list.
                HashMap<String, Object> row = rows.get(position);
                showDialog(getActivity(), (String) row.get("Title"), (String) row.get("Content"));
            }
        });
        return v;
    }

    @Override
    public void onPrepare() {
        // Nothing is shown here; the list fills in only when the reply broadcast reaches
        // onBroadcast.
        Intent intent = new Intent();
        intent.setAction("com.melvovex.smaetrader.QueryNotice");
        intent.setClass(getActivity(), MuchService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!intent.getAction().equals("com.melvovex.smaetrader.ggcx")) {
            return;
        }
        PackageObj packageObj = intent.getParcelableExtra("BUNDLE_PACKAGE");
        try {
            // The body is decoded as UTF-8, and the notices sit under MiTRRoot, then Root.
            JSONObject root = new JSONObject(new String(packageObj.getBody(), "UTF-8"))
                    .getJSONObject("MiTRRoot").getJSONObject("Root");
            // 没有公告时 R 为空串
            showRows(root.getString("R").length() > 0 ? root.getJSONArray("R") : new JSONArray());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 列出 [{Title, Time, Content}]
     */
    final void showRows(JSONArray items) throws JSONException {
        // Each call starts a fresh list; the adapter set at the end binds it, so taps and display
        // stay in step.
        rows = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            HashMap<String, Object> row = new HashMap<String, Object>();
            // getString throws if any of the three keys is missing, which ends the call before the
            // adapter is replaced.
            row.put("Title", item.getString("Title"));
            row.put("Time", item.getString("Time"));
            row.put("Content", item.getString("Content"));
            rows.add(row);
        }
        // Only the title and time are shown; the content is kept for the tap dialog. An empty
        // array gives an empty list.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.list_items,
                new String[] { "Title", "Time" }, new int[] { R.id.item_title, R.id.item_text }));
    }
}
