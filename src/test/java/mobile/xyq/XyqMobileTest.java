package mobile.xyq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XyqMobileTest {

    @Test
    public void launchStartsTheSdkAndTheLuaHandler() {
        XyqMobile activity = Robolectric.buildActivity(XyqMobile.class).setup().get();
        assertSame(activity, XyqMobile.getStaticInstance());
        assertNotNull(activity.m_LuaCallHandler);
    }
}
