/*
 * Manages a native helper binary shipped in the app assets. The start path copies it into the data
 * root directory as "supervisor" if it is missing and marks it executable. It then launches the
 * binary with the user serial, its own path, a lock file path, a data directory and the uninstall
 * feedback URL. The kill path scans `ps` output for lines containing that binary path and sends
 * kill -9 to each matching PID. Starting with isUpgrade set runs the kill path first, on the
 * worker thread.
 */
package com.evrovan.valdatra.app.supervisor;

import android.content.Context;
import android.os.Build;

import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class UninstallSupervisor {

	private Context mContext;

	public UninstallSupervisor(Context context) {
		mContext = context;
	}

	/**
	 * Resolves the current user's serial through reflection, calling Process.myUserHandle() and
	 * then the user manager's getSerialNumberForUser. Returns null when the service is absent or
	 * any reflective step throws.
	 */
	private String getUserSerial() {
		String serial = null;
		Object userManager = mContext
				.getSystemService(Context.USER_SERVICE);
		if (userManager == null) {
			return null;
		}

		try {
			// 拿到user对象
			Method myUserHandleMethod = android.os.Process.class.getMethod(
					"myUserHandle", new Class<?>[] {});
			Object myUserHandle = myUserHandleMethod.invoke(
					android.os.Process.class, new Object[] {});

			// 拿到userSerial
			Method getSerialNumberForUser = userManager.getClass().getMethod(
					"getSerialNumberForUser",
					new Class[] { myUserHandle.getClass() });

			long userSerial = (Long) getSerialNumberForUser.invoke(userManager,
					new Object[] { myUserHandle });

			serial = String.valueOf(userSerial);

		} catch (Exception e) {

		}

		return serial;
	}

	/**
	 * 异步拷贝二进制可执行文件到data目录（若不存在），然后启动supervisor进程，
	 * <p>
	 * 参数args:1.user serial,2.supervisor路径,3.lock文件,4.data dir,5.卸载反馈URL
	 * 
	 * @param isUpgrade
	 *            是否是升级之后启动
	 */
	public void startUninstallSupervisorAsync(final boolean isUpgrade) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (isUpgrade) {
					killUninstallSupervisor();
					try {
						// Gives the processes sent kill -9 one second before the binary is checked
						// and relaunched.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				String targetfile = Path.appendedString(
						ValdatraSystem.getCurrent().getDataRootDirectory(),
						"/supervisor");

				try {
					File targetFile = new File(targetfile);
					// Copying happens only when the file is missing; an existing binary is reused
					// as it is.
					if (!targetFile.exists()) {
						InputStream in = null;

						try {
							in = mContext.getAssets().open("supervisor");
							byte[] buffer = FileUtil.readBytes(in);
							if (buffer == null) {
								// A null read ends the thread without launching anything.
								return;
							}
							FileUtil.writeBytes(targetfile, buffer);
							// The written bytes need execute permission before ProcessBuilder can
							// run them; waitFor makes sure the mode is set before continuing.
							Process chmod = Runtime.getRuntime().exec("chmod 755 " + targetfile);
							chmod.waitFor();
							chmod.destroy();
						} catch (Exception e) {
							e.printStackTrace();
							// Any copy or chmod failure aborts the launch.
							return;
						} finally {
							StreamUtil.close(in);
						}
						Thread.sleep(500);
					}
					
					// The literal text "null" is passed when no serial is read, including below
					// API 17, where the user handle APIs do not exist.
					String uid = "null"; 
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						String tmp = getUserSerial();
						if (tmp != null) {
							uid = tmp;
						}
					} 
					
					NetworkTaskInfo info = NetworkTaskInfoManager.getInst().getInfo(NetworkTaskInfoManager.getInst().UninstallFeedback);
			        URIBuilder uriBuilder = new URIBuilder(info.getHostApi());
					
					// The order follows the args list documented above; the binary path appears
					// twice because the first is the command itself.
					ProcessBuilder builder = new ProcessBuilder(targetfile, uid,
							targetfile,
							ValdatraSystem.getCurrent().getDataRootDirectory()
								+ "/lock.file",
							"/data/data/com.sg.valdatra", uriBuilder.toURI().toString());
					// The child is started and not waited on.
					builder.start();

				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		});

		thread.start();
	}

	/**
	 * Runs synchronously on the caller's thread and blocks until ps and every kill have finished.
	 */
	public void killUninstallSupervisor() {
		String targetfile = Path.appendedString(ValdatraSystem.getCurrent()
				.getDataRootDirectory(), "/supervisor");
		try {
			String pid = "";
			Runtime runtime = Runtime.getRuntime();
			Process procRun = runtime.exec("ps");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					procRun.getInputStream()));
			ArrayList<String> processList = null;
			String inline = "";
			processList = new ArrayList<String>();
			try {
				while ((inline = br.readLine()) != null) {
					// Plain substring match, so any ps line mentioning the path is treated as a
					// target.
					if (inline.contains(targetfile)) {
						String tmpStr = new String(inline);
						processList.add(tmpStr);
					}
				}
				procRun.waitFor();
			} finally {
				br.close();
				procRun.destroy();
			}

			if (processList != null && !processList.isEmpty()) {
				for (String tmp : processList) {
					// ps输出的第二列为pid
					StringTokenizer st = new StringTokenizer(tmp);
					// Keeps the second whitespace-separated token; for "u0_a55 1234 ..." pid
					// becomes "1234".
					int i = 0;
					while (st.hasMoreTokens()) {
						i++;
						pid = st.nextToken();
						if (i == 2) {
							break;
						}
					}
					String r = "kill -9 " + pid;
					Process procKill = runtime.exec(r);
					try {
						procKill.waitFor();
					} finally {
						procKill.destroy();
					}
				}
			}
			return;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
