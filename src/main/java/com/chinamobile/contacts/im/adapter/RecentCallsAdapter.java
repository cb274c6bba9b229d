/*
 * Displays a call log whose items are CallerInfoQuery objects, together with a map from number to
 * mark data used to annotate the rows. changeDataSource and changeMarkNumberData replace these two
 * sources and notify observers. getView inflates a row through newView, which caches the row's
 * child views in a RecentCallsListItemViews holder set as the tag and registers that holder as the
 * detail button's click listener. bindView then points the holder at a call and runs bind, which
 * fills the name or number, a mark or location/operator line, a relative date and a call-type
 * icon. Dismissing the mark dialog opened from a row notifies the adapter, so every visible row
 * binds again.
 */
package com.chinamobile.contacts.im.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.contacts.im.bean.CallerInfoQuery;
import com.chinamobile.contacts.im.bean.MarkNumberInfo;
import com.chinamobile.contacts.im.jni.Jni;
import com.chinamobile.contacts.im.utils.BaseToast;
import com.chinamobile.contacts.im.utils.ContactsUtils;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.MarkNumberSP;
import com.chinamobile.contacts.im.utils.UsefulPhoneUtils;
import com.chinamobile.contacts.im.view.MarkNumberDialog;
import com.huawei.pisa.activity.R;
import com.evrovan.hmt.sdk.manager.HMTNumber;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RecentCallsAdapter extends BaseAdapter implements OnDismissListener {

    private boolean mDataValid;
    private ArrayList<?> mObjects;
    private HashMap<String, MarkNumberInfo> mMarkNumberData;
    private final Object mLock = new Object();

    private WeakReference<Context> mContext;

    /**
     * These values mark calls without a real number. bind swaps them for localized labels, and
     * onClick refuses to mark a number that shows one of those labels.
     */
    public static final String UNKNOWN_NUMBER = "-1";
    public static final String PRIVATE_NUMBER = "-2";
    public static final String PAYPHONE_NUMBER = "-3";

    /**
     * The bundle is ignored; only the context is kept, and only weakly.
     */
    public RecentCallsAdapter(Bundle bundle, Context context) {
        mContext = new WeakReference<Context>(context);
    }

    public int getCount() {
        return (mDataValid && mObjects != null) ? mObjects.size() : 0;
    }

    public Object getItem(int position) {
        // Returns the raw element; getView treats each one as a CallerInfoQuery.
        return (mDataValid && mObjects != null) ? mObjects.get(position) : null;
    }

    public long getItemId(int position) {
        return (mDataValid && mObjects != null) ? position : 0;
    }

    public void changeDataSource(ArrayList<?> arrayList) {
        synchronized (mLock) {
            if (mObjects != null) {
                mObjects = null;
            }
        }
        mObjects = arrayList;
        mDataValid = mObjects != null ? true : false;
        if (mDataValid) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Unlike changeDataSource, both the swap and the notification run under mLock here. The cast
     * is unchecked, so the map must use the numbers returned by getNumber as keys and
     * MarkNumberInfo as values; a wrong value type fails only when bindCallLogNotes reads it.
     */
    public void changeMarkNumberData(HashMap<?, ?> arrayList) {
        synchronized (mLock) {
            if (mMarkNumberData != null) {
                mMarkNumberData = null;
            }
            mMarkNumberData = (HashMap<String, MarkNumberInfo>) arrayList;
            LogUtils.i("long","mMarkNumberData = "+mMarkNumberData);
            if (mMarkNumberData != null) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount returns 0 while the data is invalid, so this is reached only if a row is
        // requested before any list has been set.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        View v;
        if (convertView == null) {
            v = newView(mContext.get(), parent);
        } else {
            v = convertView;
        }
        if (mObjects != null && mObjects.size() > position) {
            bindView(mContext.get(), v, parent, (CallerInfoQuery) mObjects.get(position));
        }
        return v;
    }

    public View newView(Context context, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.recent_calls_list_item, null, false);
        findAndCacheViews(context, view);
        return view;
    }

    public void bindView(Context context, View view, ViewGroup parent, CallerInfoQuery ciq) {
        final RecentCallsListItemViews views = (RecentCallsListItemViews) view.getTag();
        views.ciq = ciq;
        views.bind(context);
    }

    private void findAndCacheViews(Context context, View view) {
        RecentCallsListItemViews views = new RecentCallsListItemViews();
        views.mActivity = new WeakReference<Context>(context);
        views.line1View = (TextView) view.findViewById(R.id.line1);
        views.countView = (TextView) view.findViewById(R.id.count);
        views.operatorView = (TextView) view.findViewById(R.id.operator);
        views.locView = (TextView) view.findViewById(R.id.loc);
        views.numberView = (TextView) view.findViewById(R.id.number);
        views.dateView = (TextView) view.findViewById(R.id.date);
        views.durationView = (TextView) view.findViewById(R.id.duration);
        views.iconView = (ImageView) view.findViewById(R.id.call_type_icon);
        views.detailView = view.findViewById(R.id.call_detail);
        // The holder is the click listener, so a click acts on whatever call the row was last
        // bound to.
        views.detailView.setOnClickListener(views);
        views.dividerView = view.findViewById(R.id.divider);
        views.mItemLayout = (RelativeLayout) view.findViewById(R.id.listview_rl);
        views.mCheckView = (CheckBox) view.findViewById(android.R.id.checkbox);
        views.mSimTypeView = (TextView) view.findViewById(R.id.sim_type);
        view.setTag(views);
    }

    public final class RecentCallsListItemViews implements OnClickListener {
        private TextView line1View;
        public TextView operatorView;
        public TextView countView;
        private TextView locView;
        private TextView numberView;
        public TextView mSimTypeView;
        /**
         * "MM/dd" is for older dates in the current year, date_format1 for dates in other years,
         * date_format2 gives the time of day, and date_format3 is used only to compare the call's
         * day with today.
         */
        private SimpleDateFormat date_format = new SimpleDateFormat(
                "MM/dd");
        private SimpleDateFormat date_format1 = new SimpleDateFormat(
                "yyyy/MM/dd ");
        private SimpleDateFormat date_format2 = new SimpleDateFormat(
                "HH:mm");
        private SimpleDateFormat date_format3 = new SimpleDateFormat(
        "yyyy/MM/dd");
        private TextView dateView;
        private TextView durationView;
        private ImageView iconView;
        private View detailView;
        private View dividerView;
        private RelativeLayout mItemLayout;
        private CallerInfoQuery ciq;
        public CheckBox mCheckView;
        private String mNumber;
        private WeakReference<Context> mActivity;
        /**
         * Replaced on every bind and used by the mark lookup and by click handling.
         */
        private Context mContext;

        public void bind(Context context) {
            mContext = context;
            if (null == mContext) {
                return;
            }

            mNumber = ciq.getNumber();
            int ntype = ciq.getCallType();
            // A non-null title from the favorites lookup puts the number on the first line and the
            // title on the second.
            String title = UsefulPhoneUtils.getFavoritenameandnumber()
                    .get(mNumber);
            if (title == null) {
                // The substituted labels are what onClick later compares mNumber against.
                if (UNKNOWN_NUMBER.equals(mNumber)) {
                    mNumber = context.getString(R.string.unknown);
                    detailView.setVisibility(View.INVISIBLE);
                } else if (PRIVATE_NUMBER.equals(mNumber)) {
                    mNumber = context.getString(R.string.private_num);
                    detailView.setVisibility(View.INVISIBLE);
                } else if (PAYPHONE_NUMBER.equals(mNumber)) {
                    mNumber = context.getString(R.string.payphone);
                }
                line1View.setText(mNumber);
                // Clears the second line so a recycled row does not keep the previous call's
                // title.
                numberView.setText(null);
            } else {
                line1View.setText(mNumber);
                numberView.setText(title);
            }

            bindCallLogNotes();

            // Both dates are formatted as year/month/day and split on "/" into year, month and
            // day. Example: today is day 10; a call on day 10 shows only its time, a call on day 9
            // of the same month and year shows 昨天 (yesterday) plus the time, a call from another
            // year shows the full date, and any other call shows month/day. A call on the last day
            // of the previous month takes the month/day branch, because only the day numbers
            // within the same month are compared.
            String curSystemDate = date_format3.format(new Date(System.currentTimeMillis()));
            String[] curDate = curSystemDate.split("/");
            String callDate = date_format3.format(new Date(
                    ciq.getDate()));
            String[] callDateSplite = callDate.split("/");
            if (curSystemDate.equals(callDate)) {
                dateView.setText(date_format2.format(new Date(
                        ciq.getDate())));
            } else if(!curDate[0].equals(callDateSplite[0])){
                dateView.setText(date_format1.format(new Date(ciq.getDate())));
            }else if (curDate[0].equals(callDateSplite[0])
                    && curDate[1].equals(callDateSplite[1])
                    && (Integer.parseInt(curDate[2]) == ((Integer.parseInt(callDateSplite[2])) + 1))) {
                dateView.setText("昨天  "
                        + date_format2.format(new Date(ciq.getDate())));
            } else {
                dateView.setText(date_format.format(new Date(
                        ciq.getDate())));
            }
            // Each case sets the icon and the text colors. Call types not listed leave the icon
            // and colors from the call this recycled row showed before.
            switch (ntype) {
                case Calls.MISSED_TYPE: {
                    iconView.setImageResource(R.drawable.ic_call_log_list_missed_call);
                    line1View.setTextColor(context.getResources().getColor(R.color.red_missing_call));
                    countView.setTextColor(context.getResources().getColor(R.color.red_missing_call));
                    LogUtils.i("jjw", "ciq.getDuration():" + ciq.getDuration());
                    durationView.setVisibility(View.GONE);
                }
                    break;
                // intercepted call
                case 105:
                    iconView.setImageResource(R.drawable.ic_call_log_list_incoming_call);
                    line1View.setTextColor(context.getResources().getColor(R.color.red_missing_call));
                    countView.setTextColor(context.getResources().getColor(R.color.red_missing_call));
                    durationView.setText("已拦截");
                    durationView.setVisibility(View.VISIBLE);
                    break;
                case Calls.OUTGOING_TYPE:
                    iconView.setImageResource(R.drawable.ic_call_log_list_outgoing_call);
                    line1View.setTextColor(context.getResources().getColor(R.color.black));
                    countView.setTextColor(context.getResources().getColor(R.color.black));
                    durationView.setVisibility(View.GONE);
                    break;
                case Calls.INCOMING_TYPE:
                case Calls.VOICEMAIL_TYPE:
                case Calls.REJECTED_TYPE:
                    iconView.setImageResource(R.drawable.ic_call_log_list_incoming_call);
                    line1View.setTextColor(context.getResources().getColor(R.color.black));
                    countView.setTextColor(context.getResources().getColor(R.color.black));
                    durationView.setVisibility(View.GONE);
                    break;
            }

            // Both views are reset on every bind, so recycled rows always show the divider and the
            // detail button.
            dividerView.setVisibility(View.VISIBLE);

            detailView.setVisibility(View.VISIBLE);
        }

        private void bindCallLogNotes() {
            // Marks are chosen in priority order: a locally saved mark first, then an entry in
            // mMarkNumberData, and only when neither exists the location and operator lookups. In
            // both mark cases the operator and duration views are hidden.
            String markString = MarkNumberSP.getMark(mContext, ciq.getNumber());
            if (markString != null) {
                locView.setText("已标记为 " + markString);
                locView.setVisibility(View.VISIBLE);
                operatorView.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            } else if (mMarkNumberData != null && mMarkNumberData.get(ciq.getNumber()) != null) {
                MarkNumberInfo markNumberInfo = mMarkNumberData.get(ciq.getNumber());
                // Type 3 shows the mark content. Type 2 prefixes it with the number of people who
                // marked it when the HMT count is above zero. Any other type leaves the previous
                // text in place but still makes the view visible.
                if (markNumberInfo.getMarkType() == 3) {
                    locView.setText("已标记为 " + markNumberInfo.getMarkContent());
                } else if (markNumberInfo.getMarkType() == 2) {
                    HMTNumber hmtNumber = markNumberInfo.getHMTNumber();
                    if (hmtNumber != null && hmtNumber.getMarkNumber() > 0) {
                        locView.setText("被"
                                + hmtNumber.getMarkNumber() + "人标记为" + markNumberInfo.getMarkContent().toString());
                    } else {
                        locView.setText(markNumberInfo.getMarkContent().toString());
                    }
                }

                locView.setVisibility(View.VISIBLE);
                operatorView.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            } else {
                bindLocationView();
                bindOperatorView();
            }
        }

        private void bindOperatorView() {
            String operator = ContactsUtils.queryMobileOperators(ciq.getNumber());
            // An empty result clears and hides the view, so a recycled row never shows the
            // previous call's operator.
            if (!TextUtils.isEmpty(operator)) {
                operatorView.setText(operator);
                operatorView.setVisibility(View.VISIBLE);
            } else {
                operatorView.setText("");
                operatorView.setVisibility(View.GONE);
            }
        }

        private void bindLocationView() {
            // The location comes from a native lookup, and an empty result clears and hides the
            // view, as for the operator.
            String location = Jni.findLoc(ciq.getNumber());

            if (!TextUtils.isEmpty(location)) {
                locView.setText(location);
                locView.setVisibility(View.VISIBLE);
            } else {
                locView.setText("");
                locView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.call_detail:
                    // The analytics event is recorded for every click on the detail button, before
                    // checking whether the number can be marked.
                    MobclickAgent.onEvent(mContext, "snmfcreen_mark_click");
                    // Rows whose number was replaced by one of the three labels in bind get a
                    // toast instead of the mark dialog.
                    if (mContext.getString(R.string.unknown).equals(mNumber)
                            || mContext.getString(R.string.private_num).equals(mNumber)
                            || mContext.getString(R.string.payphone).equals(mNumber)) {
                        BaseToast.makeText(mContext, mNumber + "无法标记", 1000).show();
                    } else {
                        showMarkDialog();
                    }
                    break;
                default:
                    break;
            }
        }

        private void showMarkDialog() {
            MarkNumberDialog dialog = new MarkNumberDialog(mContext, mNumber);
            // The adapter is the dismiss listener, so closing the dialog redraws the list and each
            // row reads its marks again through bindCallLogNotes.
            dialog.setOnDismissListener(RecentCallsAdapter.this);
            dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        notifyDataSetChanged();
    }

}
