package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginChooserTest {

    @Test
    public void loginOpensTheChooserInItsHost() {
        FragmentActivity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new MpayApi(game, "g1", new MpayConfig()).startLogin(new RecordingCallback(), null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MpayLoginActivity.class.getName(), started.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
        assertNotNull(host.findViewById(R.id.netease_mpay__login_urs_login));
    }

    static class RecordingCallback implements AuthenticationCallback {
        User user;
        boolean finished;
        public void onLoginSuccess(User user) { this.user = user; }
        public void onDialogFinish() { finished = true; }
        public void onLogout(String userId) { }
        public void onGuestBindSuccess(User user) { this.user = user; }
    }
}
