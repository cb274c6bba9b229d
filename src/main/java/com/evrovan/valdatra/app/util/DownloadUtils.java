/*
 * Downloads a URL into memory on a background task run by the given IThreadingService, then writes
 * the bytes to savePath and reports the outcome through a DownLoadListener. doWork only fetches
 * the bytes. onCompletion chooses between timeout, fetch failure, empty content, write failure and
 * success, so a non-null listener gets exactly one callback.
 */
package com.evrovan.valdatra.app.util;

import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.PlainFileReader;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadUtils {
	
	public static void downloadAsync(IThreadingService t,
			final String urlStr, final String savePath, final DownLoadListener lis){
		
		BackgroundTask<byte[]> downLoadTask = new BackgroundTask<byte[]>() {
			
			@Override
			protected byte[] doWork() throws Exception {
			
				URLConnection conn = null;
				InputStream is = null;
				try {
					URL url = new URL(urlStr);
					conn = url.openConnection(); 
					// Only the connect phase is bounded, at 20 seconds; no read timeout is set
					// here.
					conn.setConnectTimeout(20000);
					conn.connect();
					is = conn.getInputStream();
					PlainFileReader pfr = new PlainFileReader();
					return pfr.readBytes(is);
				} catch (SocketTimeoutException e){
					throw new SocketTimeoutException(e.getMessage());
				} catch (Exception ex){
					throw new Exception(ex.getMessage());
				} finally {
					if(is != null){
						try{
							is.close();
						} catch (Exception ex){
							
						}
					}
				}
			}
			
			@Override
			protected void onCompletion(byte[] result, Throwable exception, boolean cancelled) {
				super.onCompletion(result, exception, cancelled);
				if(lis != null){

					// Apart from a timeout, the outcome is judged by the result alone: null maps
					// to ERR_NO_FETCH_FAILED and a zero-length array maps to ERR_NO_EMPTY_CONTENT.
					if(exception instanceof SocketTimeoutException){
						lis.onFailed(DownLoadListener.ERR_NO_TIME_OUT);
					} else {
						if(result == null){
							lis.onFailed(DownLoadListener.ERR_NO_FETCH_FAILED);
						} else if(result.length <= 0){
							lis.onFailed(DownLoadListener.ERR_NO_EMPTY_CONTENT);
						} else {
							boolean writeFileSuc = FileUtil.writeBytes(savePath, result); 
							if(writeFileSuc){
								lis.onSuc(savePath);	
							} else {
								lis.onFailed(DownLoadListener.ERR_NO_SAVE_FILE_FAILED);
							}
						}
					}

				}
			}
		};
		t.runBackgroundTask(downLoadTask);
	}

	public static interface DownLoadListener{
		public static final int ERR_NO_FETCH_FAILED = -1;
		public static final int ERR_NO_TIME_OUT = -2;
		public static final int ERR_NO_SAVE_FILE_FAILED = -3;
		public static final int ERR_NO_SAVE_FILE_PATH_NOT_EXISTS = -4;
		public static final int ERR_NO_EMPTY_CONTENT = -5;
		public void onSuc(String savePath);
		public void onFailed(int errorCode);
	}

}
