/*
 * Decides whether the user takes part in the experience plan. The remote option counts as true
 * when it is absent or equals "1". That value serves as the fallback when reading the user switch
 * setting.
 */
package com.evrovan.valdatra.app.sys;

import com.evrovan.valdatra.app.util.Setting;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.remote.IRemoteCommandService;

/**
 * 用户体验提升计划 -- 控制
 */
public final class UEPlan {
	/* 用户设置开关 */
	public static final String USER_PLAN_SWITCH = "setting_user_plan_v4";

	/* 远程设置开关 */
	public static final String USER_PLAN_REMOTE_OPTION = "user_plan_remote_option";

	private IRemoteCommandService mRemoteSvc;

	/**
	 * Eager singleton whose constructor fetches the remote command service, so ValdatraSystem must
	 * be ready when the class loads.
	 */
	private static UEPlan INST = new UEPlan();

	private UEPlan() {
		mRemoteSvc = ValdatraSystem.getCurrent()
				.getService(IRemoteCommandService.class);
	}

	public static UEPlan getInst() {
		return INST;
	}

	public boolean isAttending() {
		boolean remoteV = mRemoteSvc.getCommand(USER_PLAN_REMOTE_OPTION, "1")
				.equals("1");
		return Setting.getInst().getBoolean(USER_PLAN_SWITCH, remoteV);
	}
}
