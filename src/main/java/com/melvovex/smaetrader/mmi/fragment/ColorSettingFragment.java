/*
 * Settings page. onCreateView fills the controls from the shared AppSettings and attaches one
 * click listener to each control. The goods-edit and dealer-info buttons open SubActivity with
 * FRAGMENTTYPE 2 or 8. Every other registered click writes all controls back into AppSettings and
 * persists them. It then applies the up and down colors and the keep-screen-on flag at once.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AppSettings;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.SubActivity;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

/**
 * 设置：涨跌颜色、交易确认、图表自动刷新、屏幕常亮、限价单默认有效期、点差，改动即保存；
 * 商品编辑和交易商信息在 SubActivity 中打开
 */
public class ColorSettingFragment extends BaseFragment {
    private CheckBox upGreenBox, confirmBox, chartRefreshBox, keepScreenBox;
    private RadioGroup validityGroup;
    private EditText spreadEdit;

    public static ColorSettingFragment newInstance() {
        return new ColorSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        upGreenBox = (CheckBox) v.findViewById(R.id.set_upGreen);
        confirmBox = (CheckBox) v.findViewById(R.id.set_confirm);
        chartRefreshBox = (CheckBox) v.findViewById(R.id.set_chartRefresh);
        keepScreenBox = (CheckBox) v.findViewById(R.id.set_keepScreen);
        validityGroup = (RadioGroup) v.findViewById(R.id.set_validity);
        spreadEdit = (EditText) v.findViewById(R.id.set_spread);

        AppSettings settings = GlobalApplication.getInstance().getSettings();
        upGreenBox.setChecked(settings.isUpColorGreen());
        confirmBox.setChecked(settings.isTradeConfirm());
        chartRefreshBox.setChecked(settings.isChartAutoRefresh());
        keepScreenBox.setChecked(settings.isLockScreen());
        int deadline = settings.getDefaultDeadline();
        // Deadline 2 checks week, 3 checks always, and any other value, including 1, checks day;
        // save uses the same mapping in reverse.
        validityGroup.check(deadline == 2 ? R.id.set_week : deadline == 3 ? R.id.set_always : R.id.set_day);
        spreadEdit.setText(String.valueOf(settings.getSpread()));

        // set_save and every toggle share the listener, so each click saves; typing in the spread
        // field alone is only stored on a later click.
        int[] ids = { R.id.set_upGreen, R.id.set_confirm, R.id.set_chartRefresh, R.id.set_keepScreen,
                R.id.set_day, R.id.set_week, R.id.set_always, R.id.set_save, R.id.set_goods, R.id.set_trader };
        for (int id : ids) {
            v.findViewById(id).setOnClickListener(clickListener);
        }
        return v;
    }

    /**
     * Built when the field is initialized, before onCreateView runs, so the listener already
     * exists when the loop attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.set_goods || v.getId() == R.id.set_trader) {
                Bundle bundle = new Bundle();
                bundle.putInt("FRAGMENTTYPE", v.getId() == R.id.set_goods ? 2 : 8);
                SubActivity.start(getActivity(), bundle);
            } else {
                // Saves the state of every control, not only the one that was clicked.
                save();
            }
        }
    };

    private void save() {
        GlobalApplication app = GlobalApplication.getInstance();
        AppSettings settings = app.getSettings();
        settings.setUpColorGreen(upGreenBox.isChecked());
        settings.setTradeConfirm(confirmBox.isChecked());
        settings.setChartAutoRefresh(chartRefreshBox.isChecked());
        settings.setLockScreen(keepScreenBox.isChecked());
        int checked = validityGroup.getCheckedRadioButtonId();
        // Week gives 2 and always gives 3; day, or no selection (id -1), gives 1.
        settings.setDefaultDeadline(checked == R.id.set_week ? 2 : checked == R.id.set_always ? 3 : 1);
        settings.setSpread(NumberUtils.toFloat(spreadEdit.getText().toString()));
        app.saveSettings();

        // 涨跌颜色和屏幕常亮立即生效
        int green = getResources().getColor(R.color.money_green);
        int red = getResources().getColor(R.color.money_red);
        // When the green-up setting is off, up becomes red and down green, and the reverse when it
        // is on.
        app.setUpColor(settings.isUpColorGreen() ? green : red);
        app.setDownColor(settings.isUpColorGreen() ? red : green);
        // Adds or clears FLAG_KEEP_SCREEN_ON on the window of this fragment's activity.
        if (settings.isLockScreen()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
