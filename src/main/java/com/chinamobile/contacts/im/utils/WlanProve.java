package com.chinamobile.contacts.im.utils;

import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.controller.PisaController;
import com.chinamobile.contacts.im.data.ConstValue;
import com.chinamobile.contacts.im.data.SaveToken;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WlanProve implements Runnable {
	private SaveToken saveToken = null;
	private Context context = null;
	private String[] tokenInfo = null;
	private String random = null;
	private HttpURLConnection http = null;

	private BroadcastReceiver SmsSuccessReceiver = null;

	int smsRetryTime = 0;

	HttpParams httpParams = null;
	HttpClient httpClient = null;

	public WlanProve(Context context) {
		this.context = context;
		this.saveToken = new SaveToken(context);
		ConstValue.Device_IMSI = SystemInfo.getInstance(context).getIMSI();
		ConstValue.Device_IMEI = SystemInfo.getInstance(context).getIMEI();
		this.smsRetryTime = 0;

		new Thread(this).start();
	}

	public void run() {
		try {
			if (!TextUtils.isEmpty(ConstValue.Device_IMSI)) {
				if (isWLanConnection()) {
					if (!compareSaveToken()) { // no token
						random = getRandom();
						sendSms();
					} else {
						if (!ConstValue.isRegetToken) {
							backWelcomeA(1);
						} else {
							// 重新获取系统token
							Message m = new Message();
							m.what = 37;
							PisaController.getInstance().handler.sendMessage(m);
						}
					}
				} else {// no wlan
					backWelcomeA(3);
				}
			} else {
				backWelcomeA(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发短信获取token
	 */

	private synchronized void sendSms() {

		try {
			smsRetryTime++;
			if (smsRetryTime > 1) { // 发送短信不成功
				backWelcomeA(3);
			} else {
				String smsContent = new StringBuilder()
						.append("IMSI:")
						.append(ConstValue.Device_IMSI)
						.append((char) 1)
						.append("Random:")
						.append(random)
						.append((char) 1)
						.append("Request_type:")
						.append("createtoken").toString();

				sendSms(Base64.encode(smsContent.getBytes()));
			}
		} catch (Exception e) {
			backWelcomeA(3);
			e.printStackTrace();
		}

	}

	/**
	 * 通知欢迎页处理结果
	 */
	private void backWelcomeA(int code) {
		Message m = new Message();
		m.what = code;
		Main.mICloudInit.handler.sendMessage(m);

	}

	/**
	 * 比较本地token
	 */
	private boolean compareSaveToken() {
		boolean compareToken = false;
		if (!ConstValue.isRegetToken) {
			tokenInfo = saveToken.readInfo();
			if (tokenInfo != null
					&& tokenInfo[1].equals(ConstValue.Device_IMSI)
					&& !TextUtils.isEmpty(tokenInfo[2])) {
				ConstValue.userTokenInfo = tokenInfo[2];
				compareToken = true;
			}
		}

		return compareToken;

	}

	/**
	 * 发送短信
	 */

	@SuppressWarnings("deprecation")
	private void sendSms(final String smsContent) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					new Intent("SMS_SEND_TOKEN"), 0);

			SmsSuccessReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					if (getResultCode() == Activity.RESULT_OK) { // 短信发送成功

						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								timer.cancel();
								// 注销掉
								unregister();
								ConstValue.userTokenInfo = getToken("http://" + NetworkTaskInfoManager.host("203.0.113.1:58181") + "/token");

								if (!TextUtils.isEmpty(ConstValue.userTokenInfo)) {
									ConstValue.userToken = ConstValue.userTokenInfo
											.split("\u0001")[0];
									ConstValue.usersecretKey = ConstValue.userTokenInfo
											.split("\u0001")[1];

									// 保存用户token
									saveToken.addUserInfo(
											ConstValue.Device_IMEI,
											ConstValue.Device_IMSI,
											ConstValue.userTokenInfo);

									if (!ConstValue.isRegetToken) {
										backWelcomeA(1);
									} else {
										Message m = new Message();
										m.what = 37;
										PisaController.getInstance().handler.sendMessage(m);
									}
								} else {
									sendSms();
								}
							}
						}, 5000);
					} else {
						unregister();
						sendSms();
					}

				}

			};
			context.registerReceiver(SmsSuccessReceiver, new IntentFilter(
					"SMS_SEND_TOKEN"));

			smsManager.sendTextMessage(ConstValue.ProveUrl, null, smsContent,
					pi, null);

		} catch (Exception e) {
			unregister();
			e.printStackTrace();
		}
	}

	/**
	 * 注销广播
	 */
	private void unregister() {
		if (null != SmsSuccessReceiver) {
			context.unregisterReceiver(SmsSuccessReceiver);
			SmsSuccessReceiver = null;
		}
	}

	/**
	 * 生成6位数随机数
	 */

	private String getRandom() {
		int array[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };// 声明0—9的数组
		Random rand = new SecureRandom();
		int index = 0;
		for (int i = 10; i > 1; i--) {
			index = rand.nextInt(i);// 在一定范围中生成随机数
			int tmp = array[index];// 用temp将当前这次生成的随机数存放起来
			array[index] = array[i - 1];// 每生成一个随机数后，就将这个随机数所对应的位置置为最后一位
			array[i - 1] = tmp;// 再将这次生成的随机数放入末尾了
		}

		int result = 0;
		for (int i = 0; i < 6; i++) {
			result = result * 10 + array[i];
		}

		return result < 100000 ? "0" + result : "" + result;

	}

	/**
	 * Http传输相关数据设置
	 */

	private HttpParams getHttpParams() {
		HttpParams params = null;
		try {

			params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			HttpConnectionParams.setSoTimeout(params, ConstValue.HTTP_TIMEOUT);
			HttpClientParams.setRedirecting(params, true);
		} catch (Exception e) {

		}
		return params;
	}

	/**
	 * 获取token
	 */

	private String getToken(String urlStr) {

		HttpGet httpGet = null;
		int retryTime = 3;
		String token = null;
		Header[] head = null;
		for (int i = 0; i < retryTime; i++) {
		try {

			httpGet = new HttpGet(urlStr);
			httpParams = getHttpParams();
			httpGet.addHeader("imsi", "" + ConstValue.Device_IMSI);
			httpGet.addHeader("random", random);
			httpGet.addHeader("secretKey", ConstValue.usersecretKey);
			httpGet.addHeader("x-up-bear-type", "WLAN");
			httpGet.addHeader("client_type", "mobile");
			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpGet);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				ConstValue.HTTP_CODE = httpResponse.getStatusLine()
						.getStatusCode();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (ConstValue.HTTP_CODE == 200) {

				head = httpResponse.getAllHeaders();
				for (int j = 0; j < head.length; j++) {
					if (head[j].getName().equalsIgnoreCase("token")) {
						token = head[j].getValue();
					}
				}

				byte[] decodeInfo = Base64.decode(token);
				token = null;
				token = new String(decodeInfo);

				if (token != null && token.length() > 0) {
					ConstValue.userTokenInfo = token;
					ConstValue.userToken = ConstValue.userTokenInfo
							.split("\u0001")[0];
					ConstValue.usersecretKey = ConstValue.userTokenInfo
							.split("\u0001")[1];
					return token;
				} else {
					continue;
				}

			} else {
				continue;
			}

		} catch (Exception e) {
			e.printStackTrace();
			continue;
		} finally {

			if (null != httpGet) {
				httpGet.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}

	}
	return token;
	}
	/*
	 * 判断是否为WLAN
	 * 
	 * @return true : WLAN 连接；false WLAN 未连接
	 * 
	 * */
	private boolean isWLanConnection() {
		boolean connctionStatus = false;
		HttpGet httpGet = null;
		int retryTime = 3;
		for(int i=0; i<retryTime; i++) {

		try {
			String sUrl = "http://" + NetworkTaskInfoManager.host("203.0.113.1:58181") + "/connect.html";
			httpGet = new HttpGet(sUrl);
			httpParams = getHttpParams();
			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpGet);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				ConstValue.HTTP_CODE = httpResponse.getStatusLine()
						.getStatusCode();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (httpResponse != null && ConstValue.HTTP_CODE == 200) {
				connctionStatus = true;
				return connctionStatus;
			} else {
				connctionStatus = false;
				continue;
			}

		} catch (Exception e) {
			e.printStackTrace();
			connctionStatus = false;
			continue;
		} finally {
			if (null != httpGet) {
				httpGet.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}

	}
	return connctionStatus;
	}
}
