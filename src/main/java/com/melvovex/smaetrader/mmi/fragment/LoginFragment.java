/*
 * Login screen that, on resume, fills the saved user name into the name field once and moves the
 * cursor to its end. On disconnect it shows the trader list, but only when hosted by
 * TraderActivity.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.TraderActivity;

public class LoginFragment extends LoginFromTraderFrag {
	private EditText nameEdit2;
	/**
	 * Cleared on the first fill, so later resumes keep whatever the user has typed since.
	 */
	private boolean needsFill = true;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}
	
	// Fills the saved user id into the name field, only the first time
	private void fillUserName() {
		if (needsFill){
			needsFill = false;
			String userid = GlobalApplication.getInstance().getSettings().getUserName();
			// The selection is set only for a non-empty name; for "abc" the cursor goes to
			// position 3.
			int length = userid.length();
			nameEdit2.setText(userid);
			if (length > 0)
				nameEdit2.setSelection(length);
		}
	}
	
    @Override
    protected void disconnect(){
    	FragmentActivity activity = getActivity();
    	if (activity instanceof TraderActivity)
    		((TraderActivity) activity).showFragment(TraderListFragment.newInstance());	
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		nameEdit2 = (EditText) view.findViewById(R.id.nameEdit);
	}
	@Override
	public void onResume(){
		super.onResume();
		fillUserName();
	}
}
