/*
 * Reads the stored accounts from the database each time the view is created and lists them by
 * company name. The names list is built in the same order as accounts, so a tapped position
 * indexes straight back into accounts. A tap makes that account and its exchange current in
 * GlobalApplication, then asks the hosting TraderActivity to show a new LoginFragment.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountInfo;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.TraderActivity;
import com.melvovex.smaetrader.mobile_core.utils.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored traders; a pick makes it the current trader and shows the login.
 */
public class TraderListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private List<AccountInfo> accounts;

    public static TraderListFragment newInstance() {
        return new TraderListFragment();
    }

    /**
     * Protected so a subclass can supply another layout, which still needs trader_list and
     * trader_empty views.
     */
    protected int getLayoutId() {
        return R.layout.fragment_trader_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        accounts = new DataCache(GlobalApplication.getInstance().getDatabase()).queryAccounts();
        List<String> names = new ArrayList<String>();
        for (AccountInfo account : accounts) {
            names.add(account.getCompanyName());
        }
        ListView listView = (ListView) view.findViewById(R.id.trader_list);
        // Shown instead of the list when the query returned no accounts.
        listView.setEmptyView(view.findViewById(R.id.trader_empty));
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountInfo account = accounts.get(position);
        GlobalApplication.getInstance().setAccountInfo(account);
        // The exchange is stored on its own as well as inside the account info.
        GlobalApplication.getInstance().setExchange(account.getExchange());
        ((TraderActivity) getActivity()).showFragment(LoginFragment.newInstance());
    }
}
