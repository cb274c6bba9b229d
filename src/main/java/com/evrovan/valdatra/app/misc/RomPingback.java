package com.evrovan.valdatra.app.misc;

import android.os.Build;

import com.evrovan.valdatra.framework.pingback.IPingbackContentProducer;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the phone's make, model, ROM build and Android version to each pingback.
 */
public class RomPingback implements IPingbackContentProducer {
	@Override
	public Map<String, String> producePingbackContent() {
		Map<String, String> content = new HashMap<String, String>();
		content.put("rom_brand", String.valueOf(Build.BRAND));
		content.put("rom_model", String.valueOf(Build.MODEL));
		content.put("rom_display", String.valueOf(Build.DISPLAY));
		content.put("rom_os", Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
		return content;
	}
}
