/*
 * Sends app analytics events to Facebook app events, AppsFlyer and AdWords conversion tracking
 * through one shared, lazily created instance. The constructor reads the AppsFlyer key and the
 * AdWords conversion ID once with Utilities.getString. Each tracking method then initializes the
 * Facebook SDK if it is not ready and logs the event to Facebook and AppsFlyer. It reports an
 * AdWords conversion only when a conversion ID was found. Fixed events look up their AdWords label
 * on each call, while custom and level events take the label from the caller.
 */
package com.drarilio.tool;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.drarilio.login.CONST;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方平台类
 * */
public class AppLaunch 
{
	private static AppLaunch instance;

	/**
	 * The first call builds the instance with its context; later calls return that same instance
	 * and ignore their context argument.
	 */
	public static AppLaunch getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AppLaunch(context);
		}
		return instance;
	}

	// AppsFlyer Event Name
	public static final String FIRST_LOGIN_EVENT = "FIRST LOGIN";

	public static final String INVITE_EVENT = "af_invite";

	public static final String LOGIN_EVENT = "af_login";	

	public static final String SHARE_EVENT = "af_share";	

	public static final String NOVICE_TEACHING = "501";

	private String adWordsConversionID;

	/**
	 * True only when the configured conversion ID is non-empty; every AdWords report below is
	 * gated on it.
	 */
	private boolean isSetAdWordID;

	/**
	 * Each tracking method replaces this with a new logger, so it holds only the most recently
	 * created one.
	 */
	private AppEventsLogger appEventsLogger;

	/**
	 * Set by activateApp and never cleared.
	 */
	private boolean isActivateApp;

	public boolean isActivateApp() {
		return isActivateApp;
	}

	public AppLaunch(Context context)
	{
		String devKey = Utilities.getString(context, "AppsFlyerDevKey");
		// An empty key is not passed to AppsFlyer.
		if(!"".equals(devKey))
		{
			AppsFlyerLib.setAppsFlyerKey(devKey);
		}

		adWordsConversionID = Utilities.getString(context, "AdWords_Conversion_ID");
		if(!adWordsConversionID.equalsIgnoreCase(""))
		{
			isSetAdWordID = true;
		}
		else
		{
			Log.e("AppLaunch", "AdWords_Conversion_ID not found");
		}
	}

	/**
	 * 激活
	 * */
	public void activateApp(Context context)
	{
		Log.i("AppLaunch", "call activateApp");
		isActivateApp = true;

		// Every tracking method repeats this check so that any of them can be the first Facebook
		// call.
		if(!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(context);
		AppEventsLogger.activateApp(context, 
				Utilities.getString(context, "Facebook_App_ID"));
		AppsFlyerLib.sendTracking(context);

		String AdWords_Label = Utilities.getString(context, "AdWords_Activate_Label");
		// Activation is reported with value "0.00" and a final flag of false, while the other
		// AdWords reports pass true.
		if(isSetAdWordID)
			AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID, AdWords_Label, "0.00", false);
	}


	/**
	 * 首次登录
	 * */
	public void trackFristLogin(Context context)
	{
		Log.i("AppLaunch", "call trackFristLogin");

		if(!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(context);

		appEventsLogger = AppEventsLogger.newLogger(context);
		appEventsLogger.logEvent(FIRST_LOGIN_EVENT);

		Map<String, Object> eventValue = new HashMap<String, Object>();
		// The empty map sends the event name with no extra values.
		AppsFlyerLib.trackEvent(context, FIRST_LOGIN_EVENT, eventValue);

		String AdWords_Label = Utilities.getString(context, "AdWords_Frist_Login_Label");
		if(isSetAdWordID)
			AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID, AdWords_Label, "0.00", true);
	}


	/**
	 * 订单记录
	 * */
	public void trackPurchase(Context context, String productID, String price, String currencyCode)
	{
		Log.i("AppLaunch", "call trackPurchase");

		// 切除货币符号与千位分隔符
		price = price.replaceAll("[^0-9.]", "");		
		// Example: "$1,234.50" is stripped to "1234.50" before it is logged here.
		if (CONST.DEBUG) {
			Log.d("AppLaunch", "price : " + price);
		}
		
		if(!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(context);
		appEventsLogger = AppEventsLogger.newLogger(context);

		// If the stripped string is empty or holds more than one dot, BigDecimal throws
		// NumberFormatException. Only the Facebook purchase is skipped then; the AppsFlyer and
		// AdWords reports below still run with that string.
		try 
		{
			BigDecimal priceDecimal = new BigDecimal(price);
			Currency currency = Currency.getInstance(currencyCode);					
			appEventsLogger.logPurchase(priceDecimal, currency, new Bundle());
		}
		catch(NumberFormatException nfe)
		{
			Log.e("AppLaunch", nfe.toString());
		}

		AppsFlyerLib.setCurrencyCode(currencyCode);
		Map<String, Object> eventValues = new HashMap<String, Object>();
		// The stripped price string is sent as both price and revenue, with quantity fixed at 1.
		eventValues.put("af_price", price);
		eventValues.put("af_revenue", price);
		eventValues.put("af_currency", currencyCode);
		eventValues.put("af_content_type", "CONTENT");
		eventValues.put("af_content_id", productID); 
		eventValues.put("af_quantity", 1);
		AppsFlyerLib.trackEvent(context, "af_purchase", eventValues);

		String AdWords_Label = Utilities.getString(context, "AdWords_Purchase_Label");
		if(isSetAdWordID)
			AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID, AdWords_Label, price, currencyCode, true);
	}

	/**
	 * 事件记录
	 * */
	public void trackCustomEvent(Context context, String eventName, String AdWordsLabel)
	{
		Log.i("AppLaunch", "call trackCustomEvent : " + eventName);
		if(!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(context);
		appEventsLogger = AppEventsLogger.newLogger(context);
		appEventsLogger.logEvent(eventName);


		Map<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.trackEvent(context, eventName, eventValue);
		
		// A null label skips AdWords only; Facebook and AppsFlyer have already logged the event.
		if(AdWordsLabel != null)
		{
			Log.d("AppLaunch", "Label : " + AdWordsLabel);
			if(isSetAdWordID)
				AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID, AdWordsLabel, "0", true);
		}
		else
		{
			Log.d("AppLaunch", "Label is Null");
		}
	}

	/**
	 * 关卡记录
	 * */
	public void trackLevelEvent(Context context, int level,String AdWordsLabel)
	{
		Log.i("AppLaunch", "call trackLevelEvent ");
		if(!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(context);
		Bundle facebookParameters = new Bundle();
		facebookParameters.putString("fb_level", 
				String.valueOf(level));

		appEventsLogger = AppEventsLogger.newLogger(context);
		appEventsLogger.logEvent("LEVEL_ACHIEVED", 
				facebookParameters);
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// The level is sent as an integer to AppsFlyer and as a string to Facebook, and score is
		// always 0.
		eventValue.put("af_level", level);
		eventValue.put("af_score", 0);
		AppsFlyerLib.trackEvent(context, "af_level_achieved", eventValue);
		
		if(AdWordsLabel != null)
		{	
			Log.d("AppLaunch", "Label : " + AdWordsLabel);
			if(isSetAdWordID)
				AdWordsConversionReporter.reportWithConversionId(context, adWordsConversionID, AdWordsLabel, String.valueOf(level), true);
		}
		else
		{
			Log.d("AppLaunch", "Label is Null");
		}		
	}
}
