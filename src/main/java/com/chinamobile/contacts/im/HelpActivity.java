/*
 * Help screen that shows a fixed HTML help text containing a clickable link, under an action bar
 * whose back area closes the activity.
 */
package com.chinamobile.contacts.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.huawei.pisa.activity.R;

/**
 * 
 * 功能：帮助 所需xml文件： more_help.xml
 * 
 * 
 */
public class HelpActivity extends ICloudActivity implements View.OnClickListener {
    private Context mContext;
    private IcloudActionBar iActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_help);
        mContext = this;
        initActionBar();
        initView();
    }

    private void initView() {
        TextView tv2 = (TextView) findViewById(R.id.tv2);
        // Html.fromHtml turns the anchor tag into a URL span, with the address itself as the
        // visible label.
        tv2.setText(Html
                .fromHtml("下载通讯录会以网络通讯录为准，合并网络与手机通讯录数据，合并后本地通讯录会和网络通讯录保持一致。如有部分手机联系人不存在于网络通讯录，建议您先上传通讯录，访问<a href='http://pim.contacts.example'>http://pim.contacts.example</a>编辑修改后再下载。"));
        // Without LinkMovementMethod the span would be drawn, but taps on it would not open the
        // link.
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initActionBar() {
        iActionBar = getIcloudActionBar();
        iActionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_BTN);
        iActionBar.setDisplayAsUpTitle("帮助");
        // This activity is the back listener, so its onClick receives back-area taps. Any other
        // view id is ignored there.
        iActionBar.setDisplayAsUpBack(R.drawable.iab_green_back, this);
        iActionBar.setDisplayAsUpTitleBtn("", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iab_back_area:
                finish();
                break;
        }
    }

}
