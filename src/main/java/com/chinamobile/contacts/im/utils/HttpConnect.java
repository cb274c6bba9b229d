package com.chinamobile.contacts.im.utils;

import com.chinamobile.contacts.im.controller.PisaController;
import com.chinamobile.contacts.im.data.ConstValue;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpConnect {
	private static HttpConnect connector = null;
	HttpParams httpParams = null;
	HttpClient httpClient = null;
	byte[] outByte = null;

	private HttpConnect() {

	}

	public static HttpConnect getInstance() {
		if (connector == null)
			connector = new HttpConnect();
		return connector;
	}

	/***
	 * 网络连接参数
	 * 
	 * @return
	 */
	private HttpParams getHttpParams() {
		HttpParams hp = null;
		try {
			hp = new BasicHttpParams();

			ConnManagerParams.setTimeout(hp, 1000);
			HttpConnectionParams.setConnectionTimeout(hp, ConstValue.HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(hp, ConstValue.HTTP_TIMEOUT);
			HttpClientParams.setRedirecting(hp, true);
			switch (ConstValue.CONN_MODE) {
			case ConstValue.CONN_MODE_CMWAP:
				// 设置代理
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				hp.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				break;
			default:
				break;
			}

		} catch (Exception ex) {
		}
		return hp;
	}

	/**
	 * 下载方式获取版本信息
	 * 
	 * @param strUrl
	 * @param isTver
	 * @return
	 */
	public byte[] getInfoHttpConnection(String strUrl, boolean isTver) {

		InputStream in = null;
		HttpGet httpGet = null;

		byte[] infos = null;
		try {
			httpGet = new HttpGet(strUrl);
			httpParams = this.getHttpParams();
			switch (ConstValue.CONN_MODE) {
			case ConstValue.CONN_MODE_CMNET:
				httpGet.addHeader("x-up-calling-line-id",
						ConstValue.PhoneNumber);
				break;
			case ConstValue.CONN_MODE_CMWAP:
				String serverName = getServerName(strUrl);
				httpGet.addHeader("X-Online-Host", serverName);
				break;
			case ConstValue.CONN_MODE_WLAN:
				if (isTver) {
					httpGet.addHeader("x-up-bear-type", "WLAN");
					httpGet.addHeader("Counter", ConstValue.Counter + "");
					httpGet.addHeader("imsi", ConstValue.Device_IMSI);
					String strresult = Base64
							.encode((Base64
									.encode((ConstValue.userTokenInfo)
											.getBytes())
									+ "\u0001" + ConstValue.usersecretKey
									+ "\u0001" + ConstValue.Counter)
									.getBytes());
					httpGet.addHeader("summary", strresult);
				} else {
					httpGet.addHeader("x-up-calling-line-id",
							ConstValue.PhoneNumber);
				}
				break;
			default:
				break;
			}

			httpGet.addHeader("HW_VERSION", "Huawei-1KeyStore");
			httpGet.addHeader("User-Agent", "Huawei-1KeyStore");
			if (!isTver) {
				// 硬件版本号
				httpGet.addHeader("HW_HARDWARE", ConstValue.HW_HARDWARE);
				httpGet.addHeader("HW_SOFTWARE", ConstValue.VERSION_URL
						+ ConstValue.HELP_VERSION_URL);
			}

			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpGet);
			} catch (Exception e1) {
				httpGet.abort();
				PisaController.getInstance().setStrContent(
						"网络异常，操作失败，请重试！");
				ConstValue.ErrorNumber = 803;
				infos = null;
				return infos;
			}
			try {
				ConstValue.HTTP_CODE = response.getStatusLine().getStatusCode();
				if (ConstValue.HTTP_CODE != 200) {
					httpGet.abort();
					PisaController.getInstance().setStrContent(
							"网络错误:" + ConstValue.HTTP_CODE);

					ConstValue.ErrorNumber = 803;
					infos = null;
					return infos;
				}
			} catch (Exception ex) {
				httpGet.abort();
				PisaController.getInstance().setStrContent(
						"网络异常，操作失败，请重试！");
				ConstValue.ErrorNumber = 803;
				infos = null;
				return infos;
			}

			HttpEntity entity = response.getEntity();
			switch (ConstValue.CONN_MODE) {
			case ConstValue.CONN_MODE_CMWAP:
				if (entity != null) {
					infos = EntityUtils.toByteArray(entity);
				}
				return infos;
			default:
				break;
			}

			Header[] allHeader = response.getAllHeaders();
			for (Header head : allHeader) {
				if (head.getName().equals("token-time-out")) {
					String strResult = head.getValue();
					if (strResult != null && strResult.equals("true")) {
						PisaController.getInstance().setStrContent(
								"token失效!    ");

						ConstValue.ErrorNumber = 801;
						infos = null;
						return infos;
					}
				}
				if (head.getName().equals("RESET_TOKEN")) {
					String strResult = head.getValue();
					if (strResult != null && strResult.equals("true")) {
						PisaController.getInstance().setStrContent(
								"token不存在或者出现错误!      ");

						ConstValue.ErrorNumber = 801;
						infos = null;
						return infos;
					}
				}
				if (head.getName().equals("counter")) {

					try {
						ConstValue.Counter = Integer.parseInt(head
								.getValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (entity != null) {
				infos = EntityUtils.toByteArray(entity);
				if (isTver)
					counterAdd();
				return infos;
			} else {
				ConstValue.Counter++;
				ConstValue.ErrorNumber = 802;

				PisaController.getInstance().setStrContent(
						"请求失败!服务器无响应.");

			}
			return infos;
		} catch (Exception e) {
			e.printStackTrace();
			infos = null;
			if (httpGet != null) {
				httpGet.abort();
			}
			PisaController.getInstance().setStrContent(
					"网络异常，操作失败，请重试！");
			ConstValue.ErrorNumber = 803;
		} finally {
			if (httpGet != null) {
				httpGet.abort();
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception e) {
					return infos;
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return infos;
	}

	public byte[] getHttpConnection(String strUrl, byte[] Uploaddata) {
		InputStream in = null;
		byte[] resultBuf = null;
		outByte = Uploaddata;
		try {
			httpParams = this.getHttpParams();
			HttpPost postRequest = new HttpPost(strUrl);
			postRequest.addHeader("HW_VERSION", "Huawei-1KeyStore");
			postRequest.addHeader("User-Agent", "Huawei-1KeyStore");
			switch (ConstValue.CONN_MODE) {
			case ConstValue.CONN_MODE_CMWAP:
				String serverName = getServerName(strUrl);
				postRequest.addHeader("X-Online-Host", serverName);
				break;
			default:
				break;
			}
			postRequest.addHeader("HW_HARDWARE", ConstValue.VERSION_URL
					+ ConstValue.HELP_VERSION_URL + ":"
					+ ConstValue.HW_HARDWARE);

			if (ConstValue.CONN_MODE == ConstValue.CONN_MODE_WLAN) {
				postRequest.addHeader("x-up-bear-type", "WLAN");
				postRequest.addHeader("Counter", ConstValue.Counter + "");
				postRequest.addHeader("imsi", ConstValue.Device_IMSI);
				String strresult = Base64.encode((Base64
						.encode((ConstValue.userTokenInfo).getBytes())
						+ "\u0001"
						+ ConstValue.usersecretKey
						+ "\u0001"
						+ ConstValue.Counter).getBytes());
				postRequest.addHeader("summary", strresult);
			}

			if (PisaController.getInstance().getStrFunc().equals("friend")) {
				postRequest.addHeader("Accept", "application/x-string");
				postRequest.addHeader("Content-type",
						"application/x-string;charset=\"UTF-8\"");
			}
			// 备份同步还原等请求及响应的xml编码方式
			if (PisaController.getInstance().getStrFunc().equals("backUp")
					|| PisaController.getInstance().getStrFunc().equals("fast")
					|| PisaController.getInstance().getStrFunc().equals("renew")) {
				// 中断同步标志
				if (ConstValue.USERStopSync || ConstValue.StopSyncThread) {
					postRequest.addHeader("X-DS-Abort-Sync", "True");
				}
				if (PisaController.getInstance().isBXmlTrans()) {
					postRequest.addHeader("Content-Type",
							"application/vnd.syncml+xml;charaset=\"utf-8\"");
					postRequest
							.addHeader("Accept",
									"application/x-gxml,application/vnd.syncml+xml,*/*");
				} else {
					postRequest.addHeader("Content-Type",
							"application/x-gxml");
					postRequest
							.addHeader("Accept",
									"application/x-gxml,application/vnd.syncml+xml,*/*");
				}

			}
			HttpEntity entity = new ByteArrayEntity(Uploaddata);
			postRequest.setEntity(entity);

			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = null;
			try {
				response = httpClient.execute(postRequest);
			} catch (Exception e1) {

				postRequest.abort();
				PisaController.getInstance().setStrContent(
						"网络异常，操作失败，请重试！");
				ConstValue.ErrorNumber = 803;
				resultBuf = null;
				return resultBuf;
			}
			try {
				ConstValue.HTTP_CODE = response.getStatusLine().getStatusCode();
				if (ConstValue.HTTP_CODE != 200) {
					postRequest.abort();
					PisaController.getInstance().setStrContent(
							"网络错误:" + ConstValue.HTTP_CODE);

					ConstValue.ErrorNumber = 803;
					resultBuf = null;

					return resultBuf;
				}
			} catch (Exception ex) {
				postRequest.abort();
				PisaController.getInstance().setStrContent(
						"网络异常，操作失败，请重试！");
				ConstValue.ErrorNumber = 803;
				resultBuf = null;
				return resultBuf;
			}
			if (ConstValue.CONN_MODE == ConstValue.CONN_MODE_WLAN) {
				Header[] allHeader = response.getAllHeaders();
				for (Header head : allHeader) {
					if (head.getName().equals("token-time-out")) {
						String strResult = head.getValue();

						if (strResult != null && strResult.equals("true")) {

							PisaController.getInstance().setStrContent(
									"token失效!    ");

							ConstValue.ErrorNumber = 801;
							resultBuf = null;

							return resultBuf;
						}
					}
					if (head.getName().equals("RESET_TOKEN")) {
						String strResult = head.getValue();
						if (strResult != null && strResult.equals("true")) {
							PisaController.getInstance().setStrContent(
									"token不存在或者出现错误!      ");

							ConstValue.ErrorNumber = 801;
							resultBuf = null;

							return resultBuf;
						}
					}
				}
			}

			try {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					resultBuf = EntityUtils.toByteArray(httpEntity);
				}
			} catch (Exception ex) {
				resultBuf = null;
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception err) {
				}
			}
		}
		return resultBuf;
	}

	private String getServerName(String strUrl) {
		String serverName = null;
		int iTemp = strUrl.indexOf("/", 8);
		int jTemp = strUrl.indexOf("//");
		if (iTemp != -1)
			serverName = strUrl.substring(jTemp + 2, iTemp);
		else
			serverName = strUrl.substring(jTemp + 2);
		return serverName;
	}

	private void counterAdd() {
		ConstValue.Counter = ConstValue.Counter + 1 > 10000 ? 1
				: ConstValue.Counter + 1;
	}
}
