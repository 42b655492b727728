/*
 * Drives a login screen that shows game points. handlePostCreate reads the config, game id and a
 * guest flag from the launching intent and inflates one of two layouts, wiring buttons to listener
 * objects that receive this delegate. In guest mode only the bind, more-info, cancel and back
 * buttons are wired; otherwise bindPointsView also fills the VIP level, score and progress from
 * further intent extras. Results of child screens return through handleActivityResult, which
 * copies some result codes onto this activity and finishes it.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GamePointsLoginDelegate extends LoginHandler {

	AccountStore accountStore;
	MpayConfig mpayConfig;
	String gameId;
	private boolean guestMode;

	Resources resources;

	/**
	 * The theme is set here and again in handlePostCreate before super, so it is applied before
	 * setContentView inflates any layout.
	 */
	@Override
	public void handleCreate(Bundle savedInstanceState) {
		activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
	}

	public GamePointsLoginDelegate(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 forwards result codes 1, 0 (with its data) and 3; requests 4 and 5 forward
		// only code 3. Other codes leave the activity open, and super runs in every case, even
		// after finish().
		if (requestCode == 1) {
			if (resultCode == 1) {
				activity.setResult(1);
				activity.finish();
			} else if (resultCode == 0) {
				activity.setResult(0, data);
				activity.finish();
			} else if (resultCode == 3) {
				activity.setResult(3);
				activity.finish();
			}
		}
		else if (requestCode == 5 || requestCode == 4) {
			if (resultCode == 3) {
				activity.setResult(3);
				activity.finish();
			}
		}
		super.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handlePostCreate(Bundle savedInstanceState) {
		activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
		super.handlePostCreate(savedInstanceState);
		resources = activity.getResources();
		accountStore = new AccountStore(activity);
		Intent intent = activity.getIntent();
		mpayConfig = (MpayConfig)intent.getSerializableExtra("8");
		if (mpayConfig != null) {
			activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(mpayConfig.mScreenOrientation));
		}
		gameId = intent.getStringExtra("0");
		// Defaults to false, so a missing extra selects the points layout.
		guestMode = intent.getBooleanExtra("1", false);
		if (guestMode) {
			activity.setContentView(R.layout.netease_mpay__login_game_points_guest);
			bindButtons();
		}
		else {
			activity.setContentView(R.layout.netease_mpay__login_game_points);
			bindPointsView();
		}
	}
	
	private void bindButtons() {
		activity.findViewById(R.id.netease_mpay__login_bind).setOnClickListener(new BindLoginListener(this));
		activity.findViewById(R.id.netease_mpay__login_points_more_info).setOnClickListener(new PointsLoginListener(this, 1));
		activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new ResultOkListener(this));
		activity.findViewById(R.id.netease_mpay__login_back).setOnClickListener(new CancelLoginListener(this));
	}

	private void bindPointsView() {
		Intent intent = activity.getIntent();
		// Missing numeric extras default to 0.
		int vipLevel = intent.getIntExtra("2", 0);
		int points = intent.getIntExtra("3", 0);
		int currentLevelPoints = intent.getIntExtra("4", 0);
		int nextLevelPoints = intent.getIntExtra("5", 0);
		String score = intent.getStringExtra("7");
		String vipLevelIconUrl = intent.getStringExtra("6");
		Resources resources = activity.getResources();
		ImageView vipLevelIcon = (ImageView)activity.findViewById(R.id.netease_mpay__login_points_vip_level_icon);
		ImageView vipLevelProgress = (ImageView)activity.findViewById(R.id.netease_mpay__login_points_vip_level_progress);
		ImageView vipLevelFullProgress = (ImageView)activity.findViewById(R.id.netease_mpay__login_points_vip_level_full);
		TextView nextVipLevelText = (TextView)activity.findViewById(R.id.netease_mpay__login_points_next_vip_level);
		TextView scoreText = (TextView)activity.findViewById(R.id.netease_mpay__login_points_score);
		TextView scoreErrorText = (TextView)activity.findViewById(R.id.netease_mpay__login_points_score_error);
		// Example: vipLevel 2, points 350 and nextLevelPoints 500 give "G3" and 150 points to go,
		// placed between the three string resources.
		nextVipLevelText.setText(
				resources.getString(R.string.netease_mpay__login_points_next_vip_level_1)
				+ "G" + (vipLevel + 1)
				+ resources.getString(R.string.netease_mpay__login_points_next_vip_level_2)
				+ (nextLevelPoints - points)
				+ resources.getString(R.string.netease_mpay__login_points_next_vip_level_3)
				);
		// Anything Integer.valueOf rejects, null included, goes to the error view instead of the
		// score view.
		boolean scoreValid = true;
		try {
			Integer.valueOf(score);
		} catch (NumberFormatException e) {
			scoreValid = false;
		}
		if (!scoreValid) {
			scoreText.setVisibility(View.GONE);
			scoreErrorText.setVisibility(View.VISIBLE);
			scoreErrorText.setText(score);
		}
		else {
			scoreText.setVisibility(View.VISIBLE);
			scoreErrorText.setVisibility(View.GONE);
			scoreText.setText(score);
		}

		// ViewWidthRunnable gets both progress views and the three point values; the 100 ms post
		// on the current thread's Handler runs it after this method returns rather than inline.
		new Handler().postDelayed(
				new ViewWidthRunnable(this, vipLevelFullProgress, currentLevelPoints, nextLevelPoints, vipLevelProgress, points), 100);
		activity.findViewById(R.id.netease_mpay__login_points_vip_level_rules).setOnClickListener(new PointsLoginListener(this, 2));
		activity.findViewById(R.id.netease_mpay__login_earn_points).setOnClickListener(new PointsLoginListener(this, 4));
		activity.findViewById(R.id.netease_mpay__login_points_mall).setOnClickListener(new PointsLoginListener(this, 3));
		activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new ResultOkListener(this));
		activity.findViewById(R.id.netease_mpay__login_back).setOnClickListener(new CancelLoginListener(this));
		// The icon is loaded only when a URL extra is present.
		if (vipLevelIconUrl != null)
			new BitmapLoadTask(this, vipLevelIconUrl, vipLevelIcon).execute();
	}

}
