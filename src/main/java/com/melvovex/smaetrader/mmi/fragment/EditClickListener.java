/*
 * Handles the edit screen's buttons: the save button stores the fragment's selection first, and
 * any other button closes the screen without saving.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;

import com.melvovex.smaetrader.R;

/**
 * 商品编辑：保存后返回，或直接返回
 */
class EditClickListener implements View.OnClickListener {
    private final MarketEditFragment fragment;

    EditClickListener(MarketEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Edit_Save) {
            fragment.saveSelection();
        }
        // Runs after every click, so save and back both end the activity.
        fragment.getActivity().finish();
    }
}
