/*
 * Checks that AppLaunch's purchase and level tracking reach the AdWords, Facebook and AppsFlyer
 * classes, with "$4.99" turned into the price 4.99 and the level 7. The checks read the log lines
 * those classes write under their own tags.
 */
package com.drarilio.tool;

import static com.ixnevio.gamecenter.UnityHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
	@Test
	public void trackingReachesTheAdServicesWithTheComputedValues() {
		Context context = RuntimeEnvironment.getApplication();
		AppLaunch.getInstance(context).trackPurchase(context, "diamond_60", "$4.99", "USD");
		AppLaunch.getInstance(context).trackLevelEvent(context, 7, "LEVEL_LABEL");
		// The purchase report carries a currency; the level report uses the overload without one.
		assertEquals(List.of("ADWORDS_CONVERSION_ID ADWORDS_PURCHASE_LABEL 4.99 USD true",
				"ADWORDS_CONVERSION_ID LEVEL_LABEL 7 true"), logs("AdWordsConversionReporter"));
		assertTrue(logs("AppEventsLogger").contains("logPurchase 4.99 USD"));
		String appsFlyer = String.join("\n", logs("AppsFlyerLib"));
		assertTrue(appsFlyer, appsFlyer.contains("af_price=4.99") && appsFlyer.contains("af_level=7"));
	}
}
