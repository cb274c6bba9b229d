package com.chinamobile.contacts.im.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextAdapterTest {

    @Test
    public void rowInflatesFromResourcesAndHidesIconColumn() {
        Application app = RuntimeEnvironment.getApplication();
        ContextAdapter adapter = new ContextAdapter(app, new String[] {"快递", "诈骗"});
        View row = adapter.getView(1, null, new FrameLayout(app));

        TextView title = (TextView) row.findViewById(R.id.context_menu_title);
        assertEquals("诈骗", title.getText().toString());
        assertEquals(app.getResources().getColor(R.color.black), title.getCurrentTextColor());
        assertEquals(View.GONE, row.findViewById(R.id.icon_layout).getVisibility());
        assertEquals(2, adapter.getCount());
        assertEquals(1L, adapter.getItemId(1));
    }
}
