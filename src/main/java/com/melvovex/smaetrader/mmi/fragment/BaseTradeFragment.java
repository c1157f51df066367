package com.melvovex.smaetrader.mmi.fragment;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

import org.json.JSONObject;

public abstract class BaseTradeFragment extends BaseHqtsFragment {
    private void sendTrade(byte inputCmd, JSONObject data) {
        int accountId = GlobalApplication.getInstance().getAccountId();
        int requestId = GlobalApplication.getInstance().nextRequestId();
        PackageObj packet = new PackageObj();
        packet.setHeadFlag((byte)-1);
        packet.setVersion((short)10);
        packet.setAccountId(accountId);
        packet.setPacketType((byte)1);
        packet.setClientId(TradeUtils.getClientId());
        packet.setCommand(inputCmd);
        packet.setFunctionCode((short)101);
        packet.setRequestId(requestId);

        packet.setReserved((byte)0);
        JSONObject json = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            root.put("Root", data);
            json.put("MiTRRoot", root);
            byte[] buffer = json.toString().getBytes("UTF-8");
            packet.setBody(buffer);
            packet.setCheckCode((short)0);
            packet.setTailFlag((byte)-18);

            ((BaseActivity)getActivity()).showProgress(b(R.string.socket_proc));
            ConnectionManager.getInstance().send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void confirmAndSend(byte inputCmd, JSONObject data, String msg) {
        if (GlobalApplication.getInstance().getSettings().isTradeConfirm())
            showDialog(getActivity(), R.string.trade_comfirm, msg, new TradeConfirmListener(this, inputCmd, data));
        else
            sendTrade(inputCmd, data);
    }
}
