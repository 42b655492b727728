/*
 * Fetches the game's configuration from the server in the background and stores its feature flags
 * and VIP rule texts as the profile in AccountStore. Nothing is saved if the fetch fails or if the
 * activity is finishing when the result arrives. A failure is not reported to anyone.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.AsyncTask;

public class UserInfoFetchTask extends AsyncTask<Integer, Void, ApiResult> {

    private Activity activity;
    private AccountStore store;
    private GameApiClient loginApi;

    public UserInfoFetchTask(Activity activity, String gameId) {
        this.activity = activity;
        store = new AccountStore(activity);
        loginApi = new GameApiClient(activity, gameId);
    }

    /**
     * An ApiException becomes a failed result with the server's message instead of escaping the
     * background thread.
     */
    protected ApiResult runFetch(Integer... params) {
        ApiResult result = null;
        try {
            GameConfig gameConfig = loginApi.fetchGameConfig();
            result = new ApiResult().succeed(gameConfig);
        }
        catch (ApiException e) {
            LogUtil.logException(e);
            result = new ApiResult().fail(e.getErrorMessage());
        }

        return result;
    }

    protected void onFetchResult(ApiResult result) {
        if (!activity.isFinishing()) {
            if (result.success) {
                // Seven fields are copied from the config; vipRule and guestVipRule are the rule
                // texts that PointsLoginListener later sends with its pages.
                ProfileRecord profile = new ProfileRecord();
                profile.forum = ((GameConfig)result.data).forum;
                profile.points = ((GameConfig)result.data).points;
                profile.share = ((GameConfig)result.data).share;
                profile.mobileRegister = ((GameConfig)result.data).mobileRegister;
                profile.ursRegister = ((GameConfig)result.data).ursRegister;
                profile.vipRule = ((GameConfig)result.data).vipRule;
                profile.guestVipRule = ((GameConfig)result.data).guestVipRule;

                store.saveProfile(profile);
                super.onPostExecute(result);
            }
        }
    }

    @Override
    protected ApiResult doInBackground(Integer... params) {
        return runFetch(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        onFetchResult(result);
    }
}
