package com.chinamobile.contacts.im.utils;

import android.content.Context;

import com.chinamobile.contacts.im.bean.VersionInfo;
import com.chinamobile.contacts.im.controller.Event;
import com.chinamobile.contacts.im.controller.PisaController;

/**
 * Update check: fetches the version information from PisaController's version address, parses it
 * into PisaController's VersionInfo and tells PisaController's handler the outcome
 * (Event.UPDATA_WAP_LINK when an update is offered, 111 when this is the latest version).
 */
public class GetInfoThread extends Thread {

    private static final String TAG = "GetInfoThread";

    /**
     * Path of the version information under the version address.
     */
    private static final String VERSION_PATH = "/version";

    private final Context mContext;

    public GetInfoThread(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        PisaController controller = PisaController.getInstance();
        byte[] data = HttpConnect.getInstance().getInfoHttpConnection(
                controller.getStrVerAdd() + VERSION_PATH, false);
        if (data == null) {
            // HttpConnect has put the reason into the controller's content text.
            LogUtils.e(TAG, "version check failed: " + controller.getStrContent());
            return;
        }
        controller.setVersionInfo(new VersionInfo());
        new XMLParser().parseVersion(data);
        MainSP.saveLastDetectTime1Day(mContext, System.currentTimeMillis());

        // Flag "0" offers an update and "1" urges it; anything else means none is offered.
        String flag = controller.getVersionInfo().getStrUpdateFlag();
        if ("0".equals(flag) || "1".equals(flag)) {
            controller.handler.sendEmptyMessage(Event.UPDATA_WAP_LINK);
        } else {
            controller.handler.sendEmptyMessage(111);
        }
    }
}
