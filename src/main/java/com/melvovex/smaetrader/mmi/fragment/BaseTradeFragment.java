/*
 * Sends trade commands over the socket connection: sendTrade nests the given JSON as Root inside
 * MiTRRoot, encodes it as UTF-8 and sets it as the body of a PackageObj. The header carries the
 * client id, the auth id, a fresh sequence and the command byte, and a progress dialog is shown
 * before ConnectionManager sends the packet. confirmAndSend first asks the user when the
 * trade-confirm setting is on, giving TradeConfirmListener the command and data.
 */
package com.melvovex.smaetrader.mmi.fragment;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

import org.json.JSONObject;

public abstract class BaseTradeFragment extends BaseHqtsFragment {
    void sendTrade(byte inputCmd, JSONObject data) {
        int accountId = GlobalApplication.getInstance().getClientId();
        int requestId = GlobalApplication.getInstance().getClientIdAuth();
        PackageObj packet = new PackageObj();
        // Apart from the ids, sequence, command and body, each header field is a fixed constant.
        packet.setStartFlag((byte)-1);
        packet.setVersion((short)10);
        packet.setClientId(accountId);
        packet.setMessageFlag((byte)1);
        packet.setSequence(TradeUtils.getSequence());
        packet.setFunctionType(inputCmd);
        packet.setFunctionCode((short)101);
        packet.setClientIdAuth(requestId);

        packet.setReserved((byte)0);
        JSONObject json = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            root.put("Root", data);
            json.put("MiTRRoot", root);
            byte[] buffer = json.toString().getBytes("UTF-8");
            packet.setBody(buffer);
            packet.setChecksum((short)0);
            packet.setEndFlag((byte)-18);

            ((BaseActivity)getActivity()).showProgress(getString(R.string.socket_proc));
            // The progress dialog is shown before sending, so any later failure path has to hide
            // it.
            ConnectionManager.getInstance().send(packet);
        } catch (Exception e) {
            // A failure while building, encoding or sending hides the progress dialog and shows
            // the link error.
            e.printStackTrace();
            ((BaseActivity)getActivity()).hideProgress();
            showLinkError();
        }
    }

    protected void confirmAndSend(byte inputCmd, JSONObject data, String msg) {
        // With confirmation off, the trade is sent straight away without a dialog.
        if (GlobalApplication.getInstance().getSettings().isTradeConfirm())
            showDialog(getActivity(), R.string.trade_comfirm, msg, new TradeConfirmListener(this, inputCmd, data));
        else
            sendTrade(inputCmd, data);
    }
}
