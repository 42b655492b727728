/*
 * Robolectric tests of the account centre. Each test keeps a named account or a guest (keptAccount
 * with null), opens the centre with a tool configuration and a recording callback, and clicks its
 * views. It then drains the main looper before reading the AccountStore, the callback's flags and
 * the intents the centre started. Delayed steps, such as the centre finishing after it opens
 * login, are reached by idling the looper for 100 ms.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account centre (MpayApi.startManagement, ManageHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest extends SdkTestSupport {

    @Test
    public void logoutRemovesTheAccountAndOpensTheLoginScreen() throws Exception {
        AccountInfo2 account = keptAccount(game, "alice");
        Activity centre = openCentre(allTools(), callback);
        assertEquals("alice", text(centre, R.id.netease_mpay__login_username));
        ListView tools = centre.findViewById(R.id.netease_mpay__login_tool_list);
        // Three rows for a named account, against two for a guest in
        // guestToolsLeaveOutInvitesAndAChildsResult1Finishes: the invites tool is offered only to
        // a named account.
        assertEquals(3, tools.getChildCount());

        centre.findViewById(R.id.netease_mpay__login_logout).performClick();
        // The logout's effects land through posted main-looper work, so it is drained before the
        // store and callback are read.
        ShadowLooper.idleMainLooper();
        assertNull(new AccountStore(game).getLastAccount());
        assertEquals(account.userId, callback.loggedOut);
        Intent login = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals("login", login.getStringExtra("type"));
        // Right after starting login the centre is still open; it finishes only once 100 ms of
        // looper time have passed.
        assertFalse(centre.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void centreClosesWithResult0WithoutCallbackOrLoggedInAccount() throws Exception {
        // First case: nothing was kept, so there is no logged-in account and the centre closes
        // with result 0 even though a callback is given.
        assertClosedWith(0, openCentre(allTools(), callback));
        // Second case: the launch intent is built with null for the callback, with "g1" under
        // extra "1".
        Intent intent = MpayLoginActivity.getLaunchIntent(game, "manage", null).putExtra("1", "g1");
        assertClosedWith(0, Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get());
        ShadowLooper.idleMainLooper();
        // Neither early close reaches the callback, so finished stays false.
        assertFalse(callback.finished);
    }

    @Test
    public void guestWithoutToolsOpensBindLogin() throws Exception {
        keptAccount(game, null);
        // A plain MpayConfig offers no tools; with a guest kept, logout is hidden and the guest
        // view shown.
        Activity centre = openCentre(new MpayConfig(), callback);
        assertEquals(View.GONE, centre.findViewById(R.id.netease_mpay__login_logout).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.neteaes_mpay__login_guest).getVisibility());

        // Binding starts the login screen as bind_login for result, carrying "g1" under extra "0"
        // and request code 2.
        centre.findViewById(R.id.netease_mpay__login_bind).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals("bind_login", bind.intent.getStringExtra("type"));
        assertEquals("g1", bind.intent.getStringExtra("0"));
        assertEquals(2, bind.requestCode);
    }

    @Test
    public void toolsOpenTheirPagesAndAChildsTokenExpiryLogsOut() throws Exception {
        AccountInfo2 account = keptAccount(game, "alice");
        Activity centre = openCentre(allTools(), callback);
        ListView tools = centre.findViewById(R.id.netease_mpay__login_tool_list);

        // Row 0 is the forum tool: an action-bar web screen of type "0" with the URL under extra
        // "2", the title under "1" and request code 3.
        tools.getChildAt(0).performClick();
        ShadowActivity.IntentForResult forum = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(MpayLoginActionBarActivity.class.getName(), forum.intent.getComponent().getClassName());
        assertEquals("0", forum.intent.getStringExtra("type"));
        assertEquals("http://forum.example/", forum.intent.getStringExtra("2"));
        assertEquals("Forum", forum.intent.getStringExtra("1"));
        assertEquals(3, forum.requestCode);

        // Row 2 is the invites tool, started with type "1", "2" under extra "0", the game id under
        // "2" and request code 5.
        tools.getChildAt(2).performClick();
        ShadowActivity.IntentForResult invites = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals("1", invites.intent.getStringExtra("type"));
        assertEquals("2", invites.intent.getStringExtra("0"));
        assertEquals("g1", invites.intent.getStringExtra("2"));
        assertEquals(5, invites.requestCode);

        // Result code 3 from the invites child is handled as an expired token: after the dialog is
        // confirmed, the account loses its token and logged-in flag, the callback hears of the
        // logout and login opens.
        shadowOf(centre).receiveResult(invites.intent, 3, null);
        click(DialogInterface.BUTTON_POSITIVE);
        // Unlike a plain logout, the account stays kept; only its token and logged-in state are
        // cleared.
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
        Activity centre = openCentre(allTools(), callback);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.netease_mpay__login_managment_guest).getVisibility());
        // A guest's limited list has two rows, not three, because the invites tool is left out.
        assertEquals(2, ((ListView) centre.findViewById(R.id.netease_mpay__login_limited_tool_list)).getChildCount());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.netease_mpay__login_bind).getVisibility());

        centre.findViewById(R.id.netease_mpay__login_bind).performClick();
        // Result code 1 from the bind child ends the dialog on the callback and closes the centre
        // with result 1.
        shadowOf(centre).receiveResult(shadowOf(centre).getNextStartedActivityForResult().intent, 1, null);
        ShadowLooper.idleMainLooper();
        assertTrue(callback.finished);
        assertClosedWith(1, centre);
    }

    @Test
    public void cancelAndBackTellTheCallbackTheDialogEnded() throws Exception {
        keptAccount(game, "alice");
        Activity centre = openCentre(allTools(), callback);
        // Cancel closes with result 0 and tells the callback the dialog ended.
        centre.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(callback.finished);
        assertClosedWith(0, centre);

        // A fresh RecordingCallback for the second centre keeps the first run's finished flag from
        // counting.
        RecordingCallback second = new RecordingCallback();
        Activity again = openCentre(allTools(), second);
        again.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(second.finished);
        assertTrue(again.isFinishing());
    }
}
