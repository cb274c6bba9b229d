/*
 * Keeps two separate listener collections, one for incoming calls and one for outgoing calls, each
 * ordered by the listener's own priority. Callers register and unregister listeners, and the
 * getters return sorted array snapshots. Every public method is synchronized, so the
 * contains-then-add and contains-then-remove steps of different callers do not interleave.
 */
package com.evrovan.valdatra.framework.telephony.monitor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 保存来电和去电监听器，按优先级从高到低排列
 * 
 */
public class CallEventService implements ICallEventService{
    
	private Comparator<OutCallEventListener> mOutCallComparator = new Comparator<OutCallEventListener>() {
		@Override
		public int compare(OutCallEventListener l, OutCallEventListener r) {
			return doCompare(l.getPriority(), r.getPriority());
		}
	};
	private PriorityBlockingQueue<OutCallEventListener> mOutCallQueue = new PriorityBlockingQueue<OutCallEventListener>(
			10, mOutCallComparator);

    private Comparator<InCallEventListener> mInCallComparator = new Comparator<InCallEventListener>() {
        @Override
        public int compare(InCallEventListener lhs, InCallEventListener rhs) {
            return doCompare(lhs.getPriority(), rhs.getPriority());
        }
    };
	private PriorityBlockingQueue<InCallEventListener> mInCallQueue = new PriorityBlockingQueue<InCallEventListener>(
			10, mInCallComparator);

	/**
	 * Reverses the natural int order so that a larger priority compares as smaller and comes
	 * first; e.g. priorities 5 and 1 give -1, which places 5 ahead.
	 */
	private int doCompare(int left, int right) {
		if (left < right) {
			return 1;
		} else if (left == right) {
			return 0;
		} else {
			return -1;
		}
	}
	
    @Override
    public synchronized void addInCallTrigger(InCallEventListener inCallEventListener) {
        // A listener already present, as judged by equals through contains, is not added a second
        // time.
        if (!mInCallQueue.contains(inCallEventListener)) {
            mInCallQueue.add(inCallEventListener);
        }
    }

    @Override
    public synchronized InCallEventListener[] getInCallTrigger() {
        // The queue's array reflects its internal heap rather than full priority order, so the
        // snapshot is sorted again with the same comparator. Listeners of equal priority keep
        // whatever order the snapshot gave them.
        InCallEventListener[] inCallEventListenerArray = mInCallQueue.toArray(new InCallEventListener[0]);
        Arrays.sort(inCallEventListenerArray, mInCallComparator);
        return inCallEventListenerArray;
    }

    @Override
    public synchronized void removeInCallTrigger(InCallEventListener inCallEventListener) {
        if (mInCallQueue.contains(inCallEventListener)) {
            mInCallQueue.remove(inCallEventListener);
        }
    }

    @Override
    public synchronized void addOutCallTrigger(OutCallEventListener outCallEventListener) {
        if (!mOutCallQueue.contains(outCallEventListener)) {
            mOutCallQueue.add(outCallEventListener);
        }
    }

    @Override
    public synchronized OutCallEventListener[] getOutCallTrigger() {
        OutCallEventListener[] outCallEventListenerArray = mOutCallQueue.toArray(new OutCallEventListener[0]);
        Arrays.sort(outCallEventListenerArray, mOutCallComparator);
        return outCallEventListenerArray;
    }

    @Override
    public synchronized void removeOutCallTrigger(OutCallEventListener outCallEventListener) {
        if (mOutCallQueue.contains(outCallEventListener)) {
            mOutCallQueue.remove(outCallEventListener);
        }
    }

}
