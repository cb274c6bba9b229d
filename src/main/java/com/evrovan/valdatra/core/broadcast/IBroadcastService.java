package com.evrovan.valdatra.core.broadcast;

import android.content.Intent;

public interface IBroadcastService {
	void sendBroadcast(Intent intent);
}
