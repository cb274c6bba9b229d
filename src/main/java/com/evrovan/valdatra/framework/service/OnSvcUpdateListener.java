package com.evrovan.valdatra.framework.service;

import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

/**
 * Installs downloaded data; true on success.
 */
public interface OnSvcUpdateListener {
	boolean onUpdate(SvcUpdateContext ctx);
}
