package com.chinamobile.contacts.im.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments hosted by an ICloudActivity. The hooks do nothing by default.
 */
public class ICloudFragment extends Fragment {

    public void onBackPressed() {
    }

    public void onTabChange() {
    }

    /**
     * Returns true when the fragment handled the menu key.
     */
    public boolean onMenuPressed() {
        return false;
    }
}
