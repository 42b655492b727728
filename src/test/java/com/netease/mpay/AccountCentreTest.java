package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 26: the account centre (MpayApi.startManagement, ManageHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest extends SdkTestSupport {

    /**
     * Opens the account centre through MpayApi once the game config is stored, and returns its host.
     */
    static Activity openCentre(FragmentActivity game, MpayConfig config, AuthenticationCallback callback) throws Exception {
        SdkTestSupport.api(game, config).startManagement(callback);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
    }

    static MpayConfig allTools() {
        MpayConfig config = new MpayConfig();
        config.mForumUrl = "http://forum.example/";
        config.mForumTitle = "Forum";
        config.mGamePointsEnabled = true;
        config.mGameInvitesEnabled = true;
        return config;
    }

    @Test
    public void logoutRemovesTheAccountAndOpensTheLoginScreen() throws Exception {
        AccountInfo2 account = keptAccount(game, "alice");
        Activity centre = openCentre(game, allTools(), callback);
        assertEquals("alice", ((TextView) centre.findViewById(R.id.netease_mpay__login_username)).getText().toString());
        ListView tools = centre.findViewById(R.id.netease_mpay__login_tool_list);
        assertEquals(3, tools.getChildCount());

        centre.findViewById(R.id.netease_mpay__login_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(new AccountStore(game).getLastAccount());
        assertEquals(account.userId, callback.loggedOut);
        Intent login = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals("login", login.getStringExtra("type"));
        assertFalse(centre.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(centre.isFinishing());
    }

    static void assertClosedWith(int result, Activity host) {
        assertTrue(host.isFinishing());
        assertEquals(result, shadowOf(host).getResultCode());
    }

    @Test
    public void centreClosesWithResult0WithoutCallbackGameIdOrLoggedInRememberedAccount() throws Exception {
        assertClosedWith(0, openCentre(game, allTools(), callback));
        AccountInfo2 account = keptAccount(game, "alice");
        AccountStore store = new AccountStore(game);
        store.saveAccount(account.userId, "alice", account.token, 1, null, true, false);
        assertClosedWith(0, openCentre(game, allTools(), callback));
        store.saveAccount(account.userId, "alice", account.token, 1, null, false, true);
        assertClosedWith(0, openCentre(game, allTools(), callback));
        store.saveAccount(account.userId, "alice", account.token, 1, null, true, true);
        Intent intent = MpayLoginActivity.getLaunchIntent(game, "manage", null).putExtra("1", "g1");
        assertClosedWith(0, Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get());
        MpayApi.sAuthenticationCallbacks.put(99L, callback);
        intent = MpayLoginActivity.getLaunchIntent(game, "manage", null).putExtra("0", 99L);
        assertClosedWith(0, Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get());
        assertFalse(callback.finished);
    }

    @Test
    public void guestWithoutToolsBindsThroughBindLogin() throws Exception {
        keptAccount(game, null);
        Activity centre = openCentre(game, new MpayConfig(), callback);
        assertEquals(View.GONE, centre.findViewById(R.id.netease_mpay__login_logout).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.neteaes_mpay__login_guest).getVisibility());

        centre.findViewById(R.id.netease_mpay__login_bind).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals("bind_login", bind.intent.getStringExtra("type"));
        assertEquals("g1", bind.intent.getStringExtra("0"));
        assertEquals(2, bind.requestCode);
        Intent data = new Intent().putExtra("0", "d1").putExtra("1", "u2").putExtra("2", "t2").putExtra("3", "u1");
        shadowOf(centre).receiveResult(bind.intent, 0, data);
        ShadowLooper.idleMainLooper();
        assertEquals("u2", callback.boundUser.userId);
        assertEquals("t2", callback.boundUser.token);
        assertClosedWith(0, centre);
    }

    @Test
    public void toolsOpenTheirPagesAndAChildsTokenExpiryLogsOut() throws Exception {
        AccountInfo2 account = keptAccount(game, "alice");
        Activity centre = openCentre(game, allTools(), callback);
        ListView tools = centre.findViewById(R.id.netease_mpay__login_tool_list);

        tools.getChildAt(0).performClick();
        ShadowActivity.IntentForResult forum = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(MpayLoginActionBarActivity.class.getName(), forum.intent.getComponent().getClassName());
        assertEquals("0", forum.intent.getStringExtra("type"));
        assertEquals("http://forum.example/", forum.intent.getStringExtra("2"));
        assertEquals("Forum", forum.intent.getStringExtra("1"));
        assertEquals(3, forum.requestCode);

        tools.getChildAt(2).performClick();
        ShadowActivity.IntentForResult invites = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals("1", invites.intent.getStringExtra("type"));
        assertEquals("2", invites.intent.getStringExtra("0"));
        assertEquals("g1", invites.intent.getStringExtra("2"));
        assertEquals(5, invites.requestCode);

        shadowOf(centre).receiveResult(invites.intent, 3, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AccountInfo2 kept = new AccountStore(game).getLastAccount();
        assertNull(kept.token);
        assertFalse(kept.loggedIn);
        assertEquals(account.userId, callback.loggedOut);
        assertEquals("login", shadowOf(centre).getNextStartedActivityForResult().intent.getStringExtra("type"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void guestToolsLeaveOutInvitesAndAChildsResult1Finishes() throws Exception {
        keptAccount(game, null);
        Activity centre = openCentre(game, allTools(), callback);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.netease_mpay__login_managment_guest).getVisibility());
        assertEquals(2, ((ListView) centre.findViewById(R.id.netease_mpay__login_limited_tool_list)).getChildCount());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.netease_mpay__login_bind).getVisibility());

        centre.findViewById(R.id.netease_mpay__login_bind).performClick();
        shadowOf(centre).receiveResult(shadowOf(centre).getNextStartedActivityForResult().intent, 1, null);
        ShadowLooper.idleMainLooper();
        assertTrue(callback.finished);
        assertClosedWith(1, centre);
    }

    @Test
    public void cancelAndBackTellTheCallbackTheDialogEnded() throws Exception {
        keptAccount(game, "alice");
        Activity centre = openCentre(game, allTools(), callback);
        centre.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(callback.finished);
        assertClosedWith(0, centre);

        SdkTestSupport.RecordingCallback second = new SdkTestSupport.RecordingCallback();
        Activity again = openCentre(game, allTools(), second);
        again.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(second.finished);
        assertTrue(again.isFinishing());
    }
}
