/*
 * Keeps recent search strings, newest first, at most ten when added through addNewRecord. They are
 * stored as a UTF-8 file of CRLF-terminated lines under the app data root and loaded once in the
 * constructor. Each row is a ClearHistoryView, plus one extra final row that offers clearing.
 * addNewRecord moves or inserts a record at the front, rewrites the file and refreshes the list;
 * clearHistory empties the list and deletes the file.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    /**
     * The path is computed once, when the class loads, from the system's data root directory.
     */
    private static final String SEARCH_HISTORY_FILE = Path.appendedString(ValdatraSystem.getCurrent()
            .getDataRootDirectory(), "search_history");
    private ArrayList<String> mList = null;

    public HistoryAdapter(Context context) {
        mList = loadHistory();
    }

    @Override
    public int getCount() {
        // The extra row is the clear action, so an empty history still yields one row.
        return mList.size() + 1;
    }

    @Override
    public String getItem(int position) {
        // The clear row's position, equal to the list size, returns null.
        if (mList != null && position < mList.size()) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            view = new ClearHistoryView(parent.getContext());
        }
        // The row past the last entry shows the clear label instead of a title.
        if (position == mList.size()) {
            ((ClearHistoryView) view).showClear();
        } else {
            String history = getItem(position);
            // A reused view is updated only when the entry is non-empty.
            if (!TextUtils.isEmpty(history)) {
                ((ClearHistoryView) view).hideClear();
                ((ClearHistoryView) view).setTitle(history);
            }
        }
        return view;
    }

    /**
     * Replaces the list without saving it to the file or notifying the view.
     */
    public void setList(ArrayList<String> list) {
        mList = list;
    }

    /**
     * Example: "a" already in a list of 10 is removed first, leaving 9, then reinserted at index
     * 0. A new record in a full list drops index 9 instead. Either way the size stays 10.
     */
    public void addNewRecord(String record) {
        unifi(record);
        if (mList.size() == 10) {
            mList.remove(9);
        }
        mList.add(0, record);
        recordNewHistory();
        notifyDataSetChanged();
    }

    private void unifi(String record) {
        // remove(Object) drops the first equal string, which keeps entries unique as long as
        // records only arrive through addNewRecord.
        mList.remove(record);
    }

    public boolean hasHistory() {
        return !(mList.size() == 0);
    }

    /**
     * Does not call notifyDataSetChanged itself, so the caller has to refresh the list.
     */
    public void clearHistory() {
        mList.clear();
        clearHistoryFile();
    }

    private void recordNewHistory() {
        StringBuilder sb = new StringBuilder();
        // The whole list is rewritten each time, so the file always mirrors the in-memory order.
        for (String s : mList) {
            sb.append(s);
            sb.append("\r\n");
        }
        FileUtil.writeUTF8String(SEARCH_HISTORY_FILE, sb.toString());
    }

    private ArrayList<String> loadHistory() {
        ArrayList<String> list = new ArrayList<String>();
        if (FileUtil.isFileExist(SEARCH_HISTORY_FILE)) {
            String values = FileUtil.readUTF8String(SEARCH_HISTORY_FILE);
            if (!TextUtils.isEmpty(values)) {
                // Blank pieces are skipped, so stray empty lines in the file never become rows.
                String[] arrays = values.split("\r\n");
                for (String s : arrays) {
                    if (!TextUtils.isEmpty(s)) {
                        list.add(s);
                    }
                }
                return list;
            }
        }
        return list;
    }

    private void clearHistoryFile() {
        if (FileUtil.isFileExist(SEARCH_HISTORY_FILE)) {
            FileUtil.deleteFile(SEARCH_HISTORY_FILE);
        }
    }
}
