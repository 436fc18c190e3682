/*
 * Main game activity that links the Unity player to login, payment, sharing, local notifications
 * and device registration. On create it marks the app as activated through AppLaunch. It then gets
 * an ixnevio device id, either read from a file on external storage or requested from the server
 * and written back, and registers that id together with deviceId. Login opens LoginView, and its
 * result drives a server call whose reply fills the platform user id and server list URL.
 * Purchases build an order id and hand off to BillingProcess, whose result returns through
 * onActivityResult. Results go back to Unity through sendMessageToUnityPlayer.
 */
package com.ixnevio.gamecenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.drarilio.gamepay.PurchaseCompleteListener;
import com.drarilio.invite.InvitationOnCompeleteListener;
import com.drarilio.invite.Reward;
import com.drarilio.invite.ShowInvitationPage;
import com.drarilio.legameshushan.R;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.payment.BillingProcess;
import com.drarilio.tool.AppLaunch;
import com.drarilio.tool.IabHelper;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;
import com.ixnevio.gamecenter.utl.IXNEVIO_MD5;
import com.ixnevio.notification.SharePreferenceUtl;
import com.ixnevio.sdk.utils.BaseHelper;
import com.ixnevio.sdk.utils.DialogManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMainActivity extends Basic {
	private static final String TAG = "BaseMainActivity";
	/**
	 * Set in onCreate and used as the context by the methods and callbacks below.
	 */
	public static BaseMainActivity baseMainActivity;
	/**
	 * Assigned in buyCommodityById and read in onActivityResult for PAYMENT_REQUEST_CODE, so a
	 * purchase must start before its result comes back.
	 */
	private IabHelper iabHelper;

	/**
	 * These request codes tell the login result apart from the payment result in onActivityResult.
	 */
	private final int PAYMENT_REQUEST_CODE = 99;
	private final int LOGIN_REQUEST_CODE = 100;


	private int notificationCount = 2;

	/**
	 * Next alarm request code, starting at 1. It is static, so it keeps counting while the process
	 * lives, even if the activity is recreated.
	 */
	private static int notificationId = 1;

	PendingIntent pi;



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before init so that code reached from init and initIxnevio can use
		// baseMainActivity.
		baseMainActivity = this;
		init();
		initIxnevio() ;
	}

	private void init()
	{
		BaseHelper.log(TAG, getResources().getString(R.string.app_name));

		stepInfo("-1");
		AppLaunch.getInstance(this).activateApp(this);
	}

	private  void initIxnevio()
	{
		// The folder "system/ixnevio" under external storage holds the saved device id; mkdirs
		// also creates missing parent folders.
		String path =  Environment.getExternalStorageDirectory().getPath()+File.separator+"system"+File.separator+"ixnevio";
		File f = new File(path);
		if(!f.exists() || !f.isDirectory())
		{
			f.mkdirs();
		}
		final String ixnevio_deviceidfile = path+File.separator+"ixnevio_deviceid.txt";
		ixnevio_deviceid= UpdateAppUtl.readSaveVer(ixnevio_deviceidfile);
		System.out.println("ixnevio_deviceidfile:"+ixnevio_deviceidfile);
		System.out.println("ixnevio_deviceid:"+ixnevio_deviceid);
		// Content that does not parse as a long becomes "0", which the check below treats as
		// having no id yet.
		try {
			Long.valueOf(ixnevio_deviceid);
		} catch (Exception e1) {
			ixnevio_deviceid="0";
		}
		if("".equals(ixnevio_deviceid.trim()) || "0".equals(ixnevio_deviceid))
		{
			// The sign is MD5 applied twice over deviceId, this time and a fixed string; the same
			// time is sent as clienttime.
			final long	time =  System.currentTimeMillis(); 
			String url ="";
			// If the base URL already contains index.php, only "/ixnevio" is appended; otherwise a
			// base B becomes "B/index.php/ixnevio".
			if(ixnevio_sendDeviceIdBaseUrl.contains("index.php"))
			{
				 url = ixnevio_sendDeviceIdBaseUrl+"/ixnevio"+
						"?deviceid="+deviceId+
						"&clienttime="+time+
						"&sign="+IXNEVIO_MD5.sign(IXNEVIO_MD5.sign(deviceId+time+"YOUR_SIGN_SECRET"))
						;
			}else{
				 url = ixnevio_sendDeviceIdBaseUrl+"/index.php"+"/ixnevio"+
						"?deviceid="+deviceId+
						"&clienttime="+time+
						"&sign="+IXNEVIO_MD5.sign(IXNEVIO_MD5.sign(deviceId+time+"YOUR_SIGN_SECRET"))
						;
			}
			new HttpConnect().post(url, new CallBack() {
				@Override
				public void callBack(String str) {
					System.out.println(str);
					try {
						JSONObject jsonObject = new JSONObject(str);

						System.out.println("str:"+jsonObject.toString());
						// The id is stored only when result is "true". Non-numeric data is written
						// to the file as "0" and is then registered under platform "344", os type
						// "0" and an empty server id.
						if("true".equals(jsonObject.getString("result")))
						{
							ixnevio_deviceid = jsonObject.getString("data");
							try {
								Long.valueOf(ixnevio_deviceid);
							} catch (Exception e1) {
								ixnevio_deviceid="0";
							}
							System.out.println("ixnevio_deviceidfile:"+ixnevio_deviceidfile);
							UpdateAppUtl.writeSaveVer(ixnevio_deviceidfile, ixnevio_deviceid);
							sendIxnevioDeviceId( ixnevio_deviceid,deviceId,"344","0","");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			// An id from the file skips the server request and is registered at once.
			sendIxnevioDeviceId( ixnevio_deviceid,deviceId,"344","0","");
		}
	}

	private void sendIxnevioDeviceId(String youkiadeviceid, String deviceid, String platform, String ostype, String serverId) {
		// The sign here covers serverId plus the ixnevio id. The reply is ignored, and the values
		// are joined into the URL as they are.
		String sign = IXNEVIO_MD5.sign(IXNEVIO_MD5.sign(serverId+youkiadeviceid+"YOUR_SIGN_SECRET"));
		String url = ixnevio_sendDeviceIdBaseUrl+"?youkiaid="+youkiadeviceid+"&deviceid="+deviceid+"&pid="+platform+"&os_type="+ostype+"&sid="+serverId+"&sign="+sign;
		System.out.println(url);
		new HttpConnect().post(url, new CallBack() {
			@Override
			public void callBack(String str) {
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 检测登录状态 
	 * */                        	
	@Override
	protected void checkLoginStatus() {

		//权限验证
		sendMessageToUnityPlayer("auth_status", "false");
	}

	/**
	 *  登录框登录(账号和第三方登录)
	 *  */                            
	@Override
	protected void accountLogin(String rid) {
		// The result comes back to onActivityResult under LOGIN_REQUEST_CODE.
		Intent intent = new Intent(baseMainActivity, LoginView.class);
		baseMainActivity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}


	/************************************登录(login)，支付(pay)回调信息回传**************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==LOGIN_REQUEST_CODE)
		{
			System.out.println("onActivityResult");
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = baseMainActivity.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// The LOGIN_THREE manifest meta-data gives the login endpoint, and the URL-encoded
			// DrariLioInfo session is added as a query parameter.
			String loginUrl = applicationInfo.metaData.getString("LOGIN_THREE") +
					"?session="+
					URLEncoder.encode( DrariLioInfo
							.getInstance().getSession());
			System.out.println(loginUrl);
			// The callback dismisses this dialog before it parses the reply.
			DialogManager.showProgress(baseMainActivity, "", "加载用户信息...", true, false);
			new HttpConnect().post(loginUrl, new CallBack() {
				@Override
				public void callBack(String str) {
					DialogManager.dismiss();
					try{
						JSONObject jsonObj = new JSONObject(str);
						System.out.println(str);
						mPlatformUserId = jsonObj.getString("userid");
						mServerListUrl = jsonObj.getString("serverlisturl");
						mUserinfoUrl = jsonObj.getString("userinfourl");
						// An empty userid or server list URL counts as failure. A missing key
						// throws JSONException, which the catch below also reports as
						// login_failed. mUserinfoUrl is not checked.
						if("".equals(mPlatformUserId.trim()) || "".equals(mServerListUrl.trim()))
						{
							sendMessageToUnityPlayer("login_failed", "");
						}
						else
						{
							sendMessageToUnityPlayer("login_success", "");
						}
					}catch (Exception e) {
						sendMessageToUnityPlayer("login_failed", "");
					}
				}
			});
		}else if(requestCode==PAYMENT_REQUEST_CODE)
		{
			// Payment results are passed to the helper created for the current purchase.
			iabHelper.handleActivityResult(requestCode, resultCode, data);
		}

	}

	protected void accountLoginServer(String serverId) {
		mCurrentServerId = serverId;
		try{
			// An unknown sid or a missing centerurl reports login_server_failed with the server id
			// and returns before any request is sent.
			mCurrentServerUrl = 
					getJSONObjectByJSONArray("sid", mCurrentServerId, mServerList).getString("centerurl");
		}catch(Exception e)
		{
			e.printStackTrace();
			sendMessageToUnityPlayer("login_server_failed", mCurrentServerId);
			return;
		}


		// The login URL joins domain_url and the server's centerurl. The device id is then
		// registered again, this time with this server id.
		String loginurl = domain_url + mCurrentServerUrl +"?platformuserid="+mPlatformUserId;
		System.out.println(loginurl);
		LoginServer(loginurl);
		sendIxnevioDeviceId(ixnevio_deviceid,deviceId,"344","0",mCurrentServerId);
	}

	/**
	 *  登录服务器(快速登录)
	 *  */                            
	@Override
	protected void quickLogin(String rid) {
		// Quick login uses the same login screen; rid is not used.
		accountLogin(rid);
	}

	/**
	 * 切换账号(登出(logout))
	 * */                            
	@Override
	protected void loginChange() {
		sendMessageToUnityPlayer("auth_logout", "");
	}


	/**
	 * 支付
	 * */
	@Override
	protected void buyCommodityById(String productid) {
		// A product list must be fetched before a purchase can start.
		if(mProductList==null)
		{

			DialogManager.showDialog(this, "系统提示", "没有商品列表信息,请先获取商品列表", 0);
		}else{
			//查询商品信息
			try {
				JSONObject product = getJSONObjectByJSONArray("id", productid, mProductList);
				// getString throws when a key is missing, so a product without name, amount or
				// rate shows the error dialog below.
				product.getString("name");
				String price =product.getString("amount");
				product.getString("rate");
				// Example: server "3", product "p1" and user "u9" give "3|p1|u9|" followed by the
				// current millis. Unity receives this id before payment starts.
				final String cp_order_id =mCurrentServerId+"|"+productid+"|"+mPlatformUserId+"|"+ System.currentTimeMillis();

				sendMessageToUnityPlayer("get_change_order", cp_order_id);

				// A new helper is made for each purchase and kept for the payment result.
				iabHelper = new IabHelper(baseMainActivity);
				new BillingProcess(baseMainActivity, iabHelper)
				.setPlayerInfo(mCurrentServerId, mPlatformUserId)
				.setProductInfo(productid, price)
				.setOncompleteListener(new PurchaseCompleteListener() 
				{
					@Override
					public void Sucess() 
					{
					}

					@Override
					public void Cancel() {
					}

					@Override
					public void Fail() {
					}

					@Override
					public void Unfinish() {
					}
				})
				.executePayment(PAYMENT_REQUEST_CODE);
			} catch (Exception e) {
				DialogManager.showDialog(this, "系统提示", "商品信息有误,无法购买", 0);
			}
		}
	}

	/**
	 * 退出平台
	 * */                           
	protected void exitPlatform() {
		finish();
	}

	@Override
	protected void showSocial() {
	}


	protected void ykEnterGame() {
	}



	public void mShare( String title, String content, int type) {
		// Unity is told share_success only when a reward is granted, not when the page closes.
		ShowInvitationPage invitationPage = new ShowInvitationPage(baseMainActivity, content);
		invitationPage.setPlayerInfo(mCurrentServerId, mPlatformUserId);
		invitationPage.setInvitationOnCompeleteListener(new InvitationOnCompeleteListener() {

			@Override
			public void pageClose(ArrayList<Reward> reward) {
			}

			@Override
			public void getReward(Reward reward) {
				sendMessageToUnityPlayer("share_success", "");

			}
		}).show();
	}

	/**
	 * 清除所有的推送信息
	 * 
	 * */
	public void cleanAllNotifi(){
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);  

		Intent in = new Intent();  
		in.setAction("com.ixnevio.notification");  
		try{

			am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+2000, null);  

		}catch(Exception e)
		{

		}
		// The stored number is the highest request code that pushNotification used.
		int num = SharePreferenceUtl.getNUMValue(baseMainActivity);
		if(num!=0)
		{
			notificationId=num;
			System.out.println("cleanAllNotifi:"+notificationId);
			// PendingIntents match on action and request code, so rebuilding the intent with codes
			// 1 to num finds each alarm set by pushNotification.
			for(int i=1;i<=num;i++){
				pi=PendingIntent.getBroadcast(this,i,in,0);
				am.cancel(pi);
			}

			SharePreferenceUtl.clear(this);
			SharePreferenceUtl.clearNum(this);
		}

	}

	/**
	 * 推送本地消息
	 * */
	public void pushNotification(String str,int timeSec,int num){   
		System.out.println("sendAlarmM");   
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);  

		Intent in = new Intent();  
		in.setAction("com.ixnevio.notification");            
		in.putExtra("title", getString(R.string.app_name));   
		in.putExtra("content", str);              
		System.out.println("BaseMainActivity pushNotification:"+getString(R.string.app_name)+":"+timeSec+":"+notificationId+":"+str);

		//用于接收AlarmManager的发送的广播         
		pi=PendingIntent.getBroadcast(this,notificationId,in,PendingIntent.FLAG_UPDATE_CURRENT);                    

		// The id is stored before the increment, so the stored value is the last code used.
		SharePreferenceUtl.putNUMValue(baseMainActivity, notificationId);

		notificationId++;
		// 注册一个闹钟业务
		long time = System.currentTimeMillis()+timeSec*1000L;
		// After the first trigger, the alarm repeats once a day.
		am.setRepeating(AlarmManager.RTC_WAKEUP, time,  AlarmManager.INTERVAL_DAY, pi);//以毫秒为单位   
		// The message is saved under its first trigger time.
		SharePreferenceUtl.putValue(baseMainActivity, String.valueOf(time), str);
	}  

	public void ykGameRoleInfo(String roleId, String roleName, String roleLevel,String zoneId, String zoneName,String extra) {

		// The role fields are kept for later use, and the role is reported at once for the current
		// user and server.
		gameRoleLevel=roleLevel;
		gameRoleId=roleId;
		gameRoleName=roleName;
		gameZoneId =zoneId;
		gameZoneName=zoneName;
		gameExtra =extra;
		sendRoleinfo(mPlatformUserId, mCurrentServerId, gameRoleName, gameRoleLevel, gameExtra);

		System.out.println("gameRoleLevel:"+gameRoleLevel+
				" gameRoleId:"+gameRoleId+
				" gameRoleName:"+gameRoleName+
				" gameZoneId:"+gameZoneId+
				" gameZoneName:"+gameZoneName+
				" gameExtra:"+gameExtra.toString());

	}

	/**
	 * These values are only stored and printed here.
	 */
	public void ykPayGameRoleInfo(String money, String vip,String extraPay) {

		gameMoney=money;
		gameVip=vip;
		gameExtraPay=extraPay;

		System.out.println("gameMoney:"+gameMoney+
				" gameVip:"+gameVip+
				" gameExtraPay:"+gameExtraPay);

	}

	public void maintainNotice() {

		// Sends the stored maintenance notice text to Unity.
		sendMessageToUnityPlayer("get_maintainnotice", maintainNoticeString);

	}

}
