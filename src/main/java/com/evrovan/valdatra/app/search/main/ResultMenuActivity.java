/*
 * Presents a two-item menu titled with a search result's name, read with its number from the
 * search_result_name and search_result_number extras. Choosing an item either adds the name and
 * number as a contact, or copies the number to the clipboard and shows a toast. Any choice
 * finishes the menu.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.AddContactService;
import com.evrovan.valdatra.app.ui.SlgMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ValdatraToast;

public class ResultMenuActivity extends SlgMenuActivity {

	private String name;
	private String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra("search_result_name");
		number = getIntent().getStringExtra("search_result_number");
		setTitle(name);
		setTitleSize(18f);
		setTitleSingleLine(true);
		addMenuItem(getResources().getString(R.string.search_result_add_contact), R.string.search_result_add_contact, false);
		addMenuItem(getResources().getString(R.string.search_result_copy_number), R.string.search_result_copy_number, false);
		showAnim();
	}

	@Override
	protected void onItemClick(Object id) {
		// Item ids are the string resource ids given to addMenuItem, so each choice is matched by
		// the same id that supplies its label.
		if (((Integer)id).intValue() == R.string.search_result_add_contact) {
			addContact();
		} else if (((Integer)id).intValue() == R.string.search_result_copy_number) {
			copyNumber();
		}
		finish();
	}
	
	private void addContact() {
		AddContactService.getInst().addContact(this, number, name);
	}
	
	private void copyNumber() {
		ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cbm.setText(number);
		ValdatraToast.getInstance().show("已复制号码到剪切板");
	}

}
