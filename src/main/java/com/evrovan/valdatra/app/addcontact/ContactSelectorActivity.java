/*
 * Lists every contact name from ContactService's name-to-number map and returns the tapped name to
 * the caller. The name is carried in the result intent's action string rather than in an extra,
 * and the activity closes after a single tap.
 */
package com.evrovan.valdatra.app.addcontact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.util.ContactService;

import java.util.ArrayList;

public class ContactSelectorActivity extends BaseActivity implements OnItemClickListener {
	
	private ListView contactSelectorList;
	private ContactHintAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valdatra_contact_selector_layout);
		contactSelectorList = (ListView)findViewById(R.id.contact_selector_list);
		adapter = new ContactHintAdapter(this, R.layout.valdatra_add_contact_hint_item);
		ArrayList<String> list = new ArrayList<String>();
        // Only the map's keys are listed and they are not sorted, so names appear in the map's
        // iteration order.
        for(String str : ContactService.getContactService().getAllContactsName2Number().keySet()){
        	list.add(str);
        }
        adapter.setList(list);
        contactSelectorList.setAdapter(adapter);
        
        contactSelectorList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String contact = adapter.getItem(position);
		
		Intent returnIntent = new Intent();
		// A caller must read the chosen name with getAction() on the returned intent, not from an
		// extra.
		returnIntent.setAction(contact);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
}
