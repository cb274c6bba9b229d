/*
 * Lets the user save a phone number, received through intent extras, either as a new device
 * contact or as an extra phone row on an existing contact. Typing at least two characters in the
 * name box runs a background lookup in a name-to-number map, and when the typed name exists it
 * offers one "name:number" hint. Choosing that hint asks for confirmation and then appends the
 * number to that contact. The OK button inserts a fresh raw contact with the name and number in
 * one batch, while the update button opens the system phone picker and appends the number to the
 * picked contact. The number field is read once in onCreate and is the value written by both the
 * insert and the update path.
 */
package com.evrovan.valdatra.app.addcontact;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.ValdatraDialog;
import com.evrovan.valdatra.app.ui.dialog.ValdatraToast;
import com.evrovan.valdatra.app.ui.dialog.onDialogClick;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.framework.telephony.IContactService;

import java.util.ArrayList;
import java.util.Map;

public class AddContactActivity extends BaseActivity implements OnClickListener, TextWatcher,
                OnItemClickListener, onDialogClick, OnTouchListener {

        /**
         * Request code for the system phone picker; onActivityResult acts only on a RESULT_OK
         * result that carries this code.
         */
        private static final int PICK_A_CONTACT_FOR_ADD = 101;
        private TextView btnOk;
        private TextView btnCancel;
        private LinearLayout btnUpdateExist;
        private ImageView imgUpdateExist;
        private TextView tvUpdateExist;
        private AutoCompleteTextView edit;
        /**
         * Number being saved, read once from the add_contact_number extra and passed to
         * addToNewContact and updateContact alike.
         */
        private String number;
        /**
         * Name from the intent; it only prefills the edit box, and the OK path reads the box, not
         * this field.
         */
        private String name;
        private ContactHintAdapter adapter;//返回下拉列表的adapter
        /**
         * Filled on the first lookup in FindContactTask and reused after that, never reloaded for
         * the life of the activity.
         */
        private Map<String, String> nameMap = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // With adjust-resize the window shrinks when the soft keyboard appears instead of
                // being panned.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Window features must be requested before setContentView, otherwise Android
                // throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.valdatra_add_contact_layout);
                btnOk = (TextView) findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(this);

                btnCancel = (TextView) findViewById(R.id.btn_cancel);
                btnCancel.setOnClickListener(this);

                btnUpdateExist = (LinearLayout) findViewById(R.id.btn_update_exist);
                btnUpdateExist.setClickable(true);
                btnUpdateExist.setOnClickListener(this);
                // The touch listener only swaps the icon and text color; it returns false, so the
                // click listener still gets the tap.
                btnUpdateExist.setOnTouchListener(this);

                tvUpdateExist = (TextView) findViewById(R.id.tv_update_exist);
                imgUpdateExist = (ImageView) findViewById(R.id.img_update_exist);

                adapter = new ContactHintAdapter(this, R.layout.valdatra_add_contact_hint_item);
                edit = (AutoCompleteTextView) findViewById(R.id.edit);
                // afterTextChanged starts the hint lookup and onTextChanged strips the ":number"
                // part when a hint is chosen.
                edit.addTextChangedListener(this);
                edit.setOnItemClickListener(this);
                edit.setAdapter(adapter);
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.requestFocus();

                number = getIntent().getStringExtra("add_contact_number");
                name = getIntent().getStringExtra("add_contact_name");

                // Prefilling fires afterTextChanged because the watcher is already attached, so a
                // known name gets its hint at once; the cursor is put at the end of the text.
                if (!TextUtils.isEmpty(name)) {
                        edit.setText(name);
                        edit.setSelection(name.length());
                }
        }

        @Override
        protected void onPause() {
                // Hide the keyboard before the activity leaves the foreground.
                hideInputMethod();
                super.onPause();
        }

        /**
         * Looks up the typed name off the UI thread and yields "name:number" only on an exact
         * match that is still the box's current text, so a result from an older keystroke is
         * dropped.
         */
        private class FindContactTask extends BackgroundTask<String> {

                private String contact;

                public FindContactTask(String contact) {
                        this.contact = contact;
                }

                @Override
                protected String doWork() throws Exception {
                        // The first lookup loads the whole name-to-number map from the contact
                        // service; later lookups use the cached map.
                        if (nameMap == null) {
                                nameMap = ValdatraSystem.getCurrent().getService(IContactService.class).getAllContactsName2Number();
                        }
                        // Exact key lookup: "An" does not match "Ann", so the hint appears only
                        // once the whole name is typed.
                        final String number = nameMap.get(contact);
                        if (!TextUtils.isEmpty(number) && contact.equals(edit.getText().toString().trim())) {
                                // Example: the map holds "Ann" -> "5551234" and the box reads
                                // "Ann", giving "Ann:5551234".
                                return String.format("%s:%s", contact, number);
                        } else {
                                return null;
                        }
                }

                @Override
                protected void onCompletion(String result, Throwable exception, boolean cancelled) {
                        // A cancelled task or a null result leaves the adapter untouched.
                        if (!cancelled && !TextUtils.isEmpty(result)) {
                                adapter.setList(result);
                                adapter.notifyDataSetChanged();
                        }
                }
        }

        @Override
        public void afterTextChanged(Editable s) {
                String contact = s.toString().trim();
                // Trimmed text must have two or more characters; typing just "A" starts no lookup.
                if (!TextUtils.isEmpty(contact) && contact.length() >= 2) {
                        // Each qualifying keystroke starts its own task; the equality check in
                        // doWork discards results for text that has since changed.
                        ThreadingService.getInst().runBackgroundTask(new FindContactTask(contact));
                }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s + "";
                // Choosing a hint writes the whole hint into the box, so only the part before the
                // first colon is kept, e.g. "Ann:5551234" becomes "Ann". The setText re-enters
                // this watcher, but the new text has no colon, so it stops there.
                if (str.contains(":")) {
                        edit.setText(str.split(":")[0]);
                }
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_ok:
                        try {
                                // Shadows the field: the saved name is whatever is in the box now,
                                // not the intent extra.
                                String name = edit.getText().toString().trim();
                                if (TextUtils.isEmpty(name)) {
                                        ValdatraToast.getInstance().show("联系人不能为空");
                                        return;
                                }
                                // Always inserts a new contact, even if one with this name already
                                // exists; appending to an existing contact is the update path.
                                addToNewContact(name, number);
                                ValdatraToast.getInstance().show("添加成功");
                                finish();
                        }
                        catch (RemoteException e) {
                                e.printStackTrace();
                                ValdatraToast.getInstance().show("添加失败");
                        }
                        catch (OperationApplicationException e) {
                                e.printStackTrace();
                                ValdatraToast.getInstance().show("添加失败");
                        }
                        // Only a successful insert closes the activity. A failed batch keeps it
                        // open with the entered name.
                        break;
                case R.id.btn_update_exist:
                        startContactChooser();
                        break;
                case R.id.btn_cancel:
                        finish();
                        break;
                }
        }

        private void startContactChooser() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                // Picking from Phone.CONTENT_URI returns the URI of one phone data row, which
                // onActivityResult queries for its display name and number.
                intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, PICK_A_CONTACT_FOR_ADD);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Stays empty when the picker is cancelled or finds no row, and an empty name
                // skips the update below.
                String name = "";
                String oldNumber = "";
                boolean success = false;
                if (resultCode == RESULT_OK && requestCode == PICK_A_CONTACT_FOR_ADD) {
                        Cursor c = null;
                        try {
                                Uri contactData = data.getData();
                                c = getContentResolver().query(contactData, null, null, null, null);
                                if (c != null && c.moveToFirst()) {
                                        name = c.getString(c
                                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        oldNumber = c.getString(c
                                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        if (!TextUtils.isEmpty(oldNumber)) {
                                                // Spaces are removed so the suffix test in
                                                // updateContact sees "555 1234" as "5551234"; other
                                                // separators are kept.
                                                oldNumber = oldNumber.replaceAll(" ", "");
                                        }
                                }
                        }
                        finally {
                                // Runs even when reading the columns throws, so the cursor is
                                // closed on every path.
                                if (c != null && !c.isClosed()) {
                                        c.close();
                                }
                        }
                }
                if (!TextUtils.isEmpty(name)) {
                        // Passes false; updateToContact sets success only after updateContact
                        // returns normally.
                        updateToContact(name, oldNumber, success);
                }
        }

        /**
         * On success it shows a toast with the contact name and closes the activity; on either
         * exception it only logs, no toast is shown, and the activity stays open.
         */
        private void updateToContact(String name, String oldNumber, boolean success) {
                try {
                        updateContact(name, oldNumber, number);
                        success = true;
                }
                catch (RemoteException e) {
                        e.printStackTrace();
                }
                catch (OperationApplicationException e) {
                        e.printStackTrace();
                }
                if (success) {
                        ValdatraToast.getInstance().show(String.format("已加入'%s'", name));
                        finish();
                }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hint items are the "name:number" strings built in FindContactTask.
                String contact = adapter.getItem(position);
                if (!TextUtils.isEmpty(contact)) {
                        String[] s = contact.split(":");
                        // Nothing is written here; the dialog's onOk performs the update.
                        showUpdateDialog(s[0], s[1]);
                }
        }

        /**
         * Applies three inserts as one batch: a raw contact with null account type and name, then
         * a mobile phone row and a name row that both back-reference it.
         */
        private void addToNewContact(String name, String number) throws RemoteException,
                        OperationApplicationException {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                // This is index 0, and each back-reference resolves to the id produced by the
                // operation at that position, so the raw-contact insert must stay first in ops.
                int rawContactInsertIndex = ops.size();
                ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                                .withValue(RawContacts.ACCOUNT_TYPE, null)
                                .withValue(RawContacts.ACCOUNT_NAME, null).build());

                // Phone number
                ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                                rawContactInsertIndex)
                                .withValue(
                                                ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Phone.TYPE_MOBILE)
                                .build());

                // Name
                ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                                rawContactInsertIndex)
                                .withValue(
                                                ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                                name).build());

                // RemoteException and OperationApplicationException propagate to onClick, which
                // shows the failure toast and keeps the activity open.
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }

        /**
         * Adds newNumber as a mobile phone row to the first raw contact whose display name equals
         * name exactly and whose number matches oldNumber by suffix. Example: "+8613800000000"
         * matches a stored "13800000000". With no match nothing is written and an
         * OperationApplicationException is thrown, so the caller does not report success.
         */
        private void updateContact(String name, String oldNumber, String newNumber)
                        throws RemoteException, OperationApplicationException {
                String selection = Phone.DISPLAY_NAME + "=?";
                String[] projection = new String[] { ContactsContract.Data.RAW_CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.NUMBER };

                // Data rows are selected by exact display name, fetching only the raw contact id
                // and the number.
                Cursor rawContactsReferenceCursor = getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI, projection, selection, new String[] { name }, null);
                boolean added = false;
                if (rawContactsReferenceCursor != null) {
                        try {
                                while (rawContactsReferenceCursor.moveToNext()) {
                                        String number = rawContactsReferenceCursor
                                                        .getString(rawContactsReferenceCursor.getColumnIndexOrThrow(Phone.NUMBER));
                                        if (!TextUtils.isEmpty(number)) {
                                                number = number.replaceAll(" ", "");
                                        }
                                        // The suffix test runs in both directions, so oldNumber
                                        // "5551234" matches a stored "+15551234" and a stored
                                        // "5551234" matches an oldNumber "+15551234".
                                        if (number != null
                                                        && (oldNumber.endsWith(number) || number
                                                                        .endsWith(oldNumber))) {
                                                // Only the first matching row is used; the new
                                                // number goes onto that row's raw contact.
                                                int id = rawContactsReferenceCursor
                                                                .getInt(rawContactsReferenceCursor
                                                                                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID));

                                                ContentValues values = new ContentValues();
                                                values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, id);
                                                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                                                values.put(Phone.NUMBER, newNumber);
                                                values.put(Phone.TYPE, Phone.TYPE_MOBILE);

                                                // A single insert rather than a batch; after it the
                                                // loop stops and the finally block closes the
                                                // cursor.
                                                getContentResolver().insert(
                                                                ContactsContract.Data.CONTENT_URI, values);
                                                added = true;
                                                break;
                                        }
                                }
                        }
                        finally {
                                if (rawContactsReferenceCursor != null
                                                && !rawContactsReferenceCursor.isClosed()) {
                                        rawContactsReferenceCursor.close();
                                }
                        }
                }
                if (!added) {
                        throw new OperationApplicationException("No matching contact row");
                }
        }

        /**
         * Asks whether to add the number to the named contact and stores the chosen contact in Obj
         * as "name:oldNumber" so that onOk can recover it.
         */
        private void showUpdateDialog(String name, String oldNumber) {
                ValdatraDialog sdDialog = new ValdatraDialog(this, this, "", String.format("是否将号码'%s'加入到联系人'%s'中",
                                number, name), "确定", "取消", true);
                sdDialog.Obj = name + ":" + oldNumber;
                sdDialog.show();
        }

        @Override
        public void onOk(Object obj) {
                // Splits the Obj string set in showUpdateDialog back into the name and the old
                // number.
                String[] s = ((String) obj).split(":");
                updateToContact(s[0], s[1], false);
        }

        @Override
        public void onCancel(Object obj) {
        }

        /**
         * Gives the update button a pressed look: the hover icon and one text color on press, then
         * the normal icon and color on release, outside or cancel.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                        imgUpdateExist.setImageResource(R.drawable.valdatra_add_hover);
                        tvUpdateExist.setTextColor(Color.parseColor("#2D7800"));
                        break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                        imgUpdateExist.setImageResource(R.drawable.valdatra_add);
                        tvUpdateExist.setTextColor(Color.parseColor("#505050"));
                        break;
                }
                // Returning false leaves the event unconsumed, so onClick still fires for the same
                // tap.
                return false;
        }

        private void hideInputMethod() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the edit box's window token, so the keyboard is hidden for this activity's
                // window.
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
}
