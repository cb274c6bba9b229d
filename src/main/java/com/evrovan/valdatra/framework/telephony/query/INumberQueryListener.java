/*
 * Base class for query callbacks: subclasses implement the completion and failure methods, and
 * callers can check a cancel flag.
 */
package com.evrovan.valdatra.framework.telephony.query;

import com.evrovan.valdatra.framework.telephony.number.NumberBase;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 查询结果回调的监听器接口，用来接收完成和失败的消息
 *
 */
public abstract class INumberQueryListener {

	/**
	 * Atomic, so a cancel from one thread is seen by isCancelled on another; nothing resets it
	 * once set.
	 */
	private AtomicBoolean mIsCancelled = new AtomicBoolean(false);
	
	public boolean isCancelled() {
		return mIsCancelled.get();
	}
	
	public void cancel() {
		mIsCancelled.set(true);
	}
	
	/**
	 * 查询完成的回调方法
	 *
	 * @param bean 详情
	 * @param extraInfo
	 */
	public abstract void onComplete(NumberBase bean, int extraInfo);
	
	/**
	 * 查询失败的回调方法
	 *
	 * @param errcode
	 */
	public abstract void onFailed(NumberBase numberBase, int errcode, int extrainfo);
}
