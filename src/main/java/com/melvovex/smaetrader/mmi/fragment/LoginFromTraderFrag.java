/*
 * Login screen that adds a guest picture and a one-time statement dialog to the base login.
 * onCreateView builds the base view, creates the DataCache that the picture handler saves through,
 * loads the picture, and then shows the statement if settings still ask for it. Without account
 * info it switches to the first-use fragment instead of loading a picture. Saving a user deletes
 * the cache entry keyed by the account info id.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountInfo;
import com.melvovex.smaetrader.business.data.AppSettings;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mmi.TraderActivity;
import com.melvovex.smaetrader.mobile_core.utils.DataCache;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

public class LoginFromTraderFrag extends BaseLoginFragment {	
	private DataCache newsLoader;
	ImageView guestPicView;
	/**
	 * Agreeing calls confirmOK and turns the setting off, so the statement is not shown again.
	 * Disagreeing runs an empty handler, so the setting stays on.
	 */
	private void showStatement(){
		AppSettings settings = GlobalApplication.getInstance().getSettings();
		if (settings.isShowStatement()){
			String statement = TradeUtils.getStatement(getActivity());
			showDialog(getActivity(), R.string.statement,
					statement, R.string.btn_agree,
					new PopHandler() {
						@Override
						public void run(String text) {
							confirmOK();
							GlobalApplication.getInstance().getSettings().setShowStatement(false);
						}
					},
					R.string.btn_disagree,
					new PopHandler() {
						@Override
						public void run(String text) {
						}
					});
		}
	}
	/**
	 * Switches fragments only when hosted by TraderActivity; in any other host nothing happens.
	 */
	private void showFirstUse() {
			FragmentActivity activity = getActivity();
	    	if (activity instanceof TraderActivity)
	    		((TraderActivity) activity).showFragment(FirstUseFragment.newInstance());	    
	}
	
	public static LoginFromTraderFrag newInstance() {
		return new LoginFromTraderFrag();
	}
	private void loadGuestPicture() {
		AccountInfo newsItem = GlobalApplication.getInstance().getAccountInfo();
		if (newsItem == null){
			Logger.error("LoginFromTraderFrag", "newsItem is null!");
			showFirstUse();
			return;
		}
		String channel = newsItem.getChannel();
		String title = newsItem.getTitle();
		String news = String.valueOf(newsItem.getNews());
		String url = newsItem.getUrl();
		String id = String.valueOf(newsItem.getId());
		// A drawable may come back at once. Otherwise the async handler shows it and saves it to
		// the cache under "AccountInfo".
		Drawable drawable = GlobalApplication.getInstance()
				.getCacheHelper().loadDrawable(id, url, channel, title, news,
						new AsyncImageDataHandler(){
							@Override
							public void cacheEntity(String id, Drawable drawable) {
								guestPicView.setBackgroundDrawable(drawable);
								newsLoader.saveDrawable("AccountInfo", id, (BitmapDrawable) drawable);					
							}
				});
		
		if (drawable != null){
			guestPicView.setBackgroundDrawable(drawable);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container,
				savedInstanceState);
		
		// Created before loadGuestPicture because the async image handler saves through it.
		newsLoader = new DataCache(GlobalApplication.getInstance().getDatabase());
		loadGuestPicture();
		showStatement();
		return view;
	}
	
	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		guestPicView = (ImageView) view.findViewById(R.id.guestPic);
	}

	@Override
	protected void saveUser(String username){
		super.saveUser(username);
		AccountInfo newsItem = GlobalApplication.getInstance().getAccountInfo();
		if (newsItem != null)
			newsLoader.delete(String.valueOf(newsItem.getId()));
	}
}
