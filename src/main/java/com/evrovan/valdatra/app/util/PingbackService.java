package com.evrovan.valdatra.app.util;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.pingback.IPingbackContentProducer;
import com.evrovan.valdatra.framework.pingback.IPingbackService;

/**
 * Singleton that forwards every call to the IPingbackService registered in ValdatraSystem. That
 * service is resolved once, when INST is built.
 */
public final class PingbackService implements IPingbackService {
	/**
	 * Created eagerly at class load, so ValdatraSystem must be available when this class is first
	 * touched.
	 */
	private static PingbackService INST = new PingbackService();

	private IPingbackService mSvc = ValdatraSystem
			.getCurrent().getService(IPingbackService.class);

	public static IPingbackService getInst() {
		return INST;
	}

	private PingbackService() {
	}

	@Override
	public void increamentPingBackCount(String name) {
		mSvc.increamentPingBackCount(name);
	}

	@Override
	public void addPingBackCount(String name, int count) {
		mSvc.addPingBackCount(name, count);
	}

	@Override
	public void addPingBackContent(String name, String content,
			boolean overwrite) {
		mSvc.addPingBackContent(name, content, overwrite);
	}

	@Override
	public void registerPingbackContentProducer(IPingbackContentProducer producer) {
		mSvc.registerPingbackContentProducer(producer);
	}

	@Override
	public void oneWaySendPingBack(String... args) {
		mSvc.oneWaySendPingBack(args);
	}

	@Override
	public void tryPingbackNow() {
		mSvc.tryPingbackNow();
	}

}
