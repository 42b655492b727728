/*
 * Queues a task on the game's GL view that reports an ad conversion and initializes InMobi with
 * debug logging. It needs XyqMobile's static instance and GL view to exist already.
 */
package mobile.xyq;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.inmobi.commons.InMobi;

public class CGuangGaoHelper {

	public static void InitMob(){
		XyqMobile.getStaticInstance().getPublicGLView().queueEvent(new Runnable() {

			@Override
			public void run() {
				AdWordsConversionReporter.reportWithConversionId(XyqMobile.getStaticInstance().getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
				InMobi.initialize(XyqMobile.getStaticInstance(), "YOUR_INMOBI_APP_ID");
				InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
			}

		});
	}
}
