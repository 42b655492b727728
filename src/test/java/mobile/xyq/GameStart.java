/*
 * Each step prints its name before making its calls, so the printed log pairs every game action
 * with the libgame lines that appear once the looper runs. All steps share the single activity and
 * the SDK state it set up, so their order matters: purchase, friend query and user info come after
 * the first login, and the SDK-side logout follows a second login. The game's own logout prints
 * nothing, while the SDK-side logout reaches the game.
 */
package mobile.xyq;

import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game under Robolectric and then does what the native game would: calls the
 * delegate's entry points in turn, letting the main looper run after each so the SDK's answer
 * reaches the stand-in libgame, which prints it. The README's start command runs main; no
 * surefire include matches this name, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    public static void main(String[] args) {
        // Exits with 0 when the run succeeded, 1 otherwise.
        JUnitCore.main(GameStart.class.getName());
    }

    @Test
    public void play() {
        // Creating and resuming the activity starts the SDK on the channel read at launch; every
        // later step acts on that state.
        Robolectric.buildActivity(XyqMobile.class).setup();
        // Has no calls; it only prints the channel.
        step("launched on channel " + JAVASDKControllerDelegate.GetPlatformID(), () -> { });
        step("log in", JAVASDKControllerDelegate::openLoginView);
        step("buy gold60 (order1)", () -> {
            // The product is registered before it is bought, so the purchase can find it.
            JAVASDKControllerDelegate.regProduct("gold60", "60 gold", 6f, 1);
            JAVASDKControllerDelegate.buyProduct("order1", "gold60", "60 gold", 6f, 6f, 1);
        });
        step("query friends (the SDK knows Ann, in the game, and Bob)", () -> {
            // The friends are set before the query so that the answer lists them.
            SdkMgr.setFriends(Arrays.asList(new AccountInfo("Ann", true, 30), new AccountInfo("Bob", false, 0)));
            JAVASDKControllerDelegate.queryFriendList();
        });
        // Four pipe-separated values; fewer make SetUserInfo throw, as XyqMobileTest shows.
        step("upload user info", () -> JAVASDKControllerDelegate.SetUserInfo("uid1|Hero|10|500"));
        step("open the account centre", JAVASDKControllerDelegate::openAccountView);
        step("log out (the game's own: its notice is swallowed)", JAVASDKControllerDelegate::logout);
        step("log in again", JAVASDKControllerDelegate::openLoginView);
        step("log out from the SDK's side", () -> SdkMgr.getInst().ntLogout());
        step("quit", JAVASDKControllerDelegate::QuitGame);
    }

    /** Names the step, makes its calls, then runs what they left waiting on the main thread. */
    private static void step(String name, Runnable calls) {
        System.out.println("game: " + name);
        calls.run();
        // Runs everything the calls posted to the main looper, which is where answers reach
        // libgame.
        ShadowLooper.idleMainLooper();
    }
}
