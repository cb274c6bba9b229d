/*
 * Shows a list dialog for marking a phone number. With the number constructor, picking an item
 * uploads that mark name through HmtSdkManager on Main.mExecutor; with the adapter constructor,
 * clicks go to the caller's listener when one is set. A delete button, shown when the local record
 * for the number has type 3, cancels the mark in the same way. Background results come back as
 * toasts through mHandler, and each success also saves the mark with MarkNumberSP and sends a
 * succeed_or_cancel_mark broadcast. Item clicks and both buttons dismiss the dialog right away,
 * before any request finishes.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.adapter.ContextAdapter;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.BaseDialog;
import com.chinamobile.contacts.im.utils.BaseToast;
import com.chinamobile.contacts.im.utils.MarkNumberSP;
import com.huawei.pisa.activity.R;
import com.evrovan.hmt.sdk.manager.HmtSdkManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class MarkNumberDialog extends BaseDialog implements AdapterView.OnItemClickListener{
    
    private String mNumber;
    private HmtSdkManager mHmtManager;
    /**
     * Holds the mark names from R.array.mark_type; an item's position indexes this array, and the
     * same name is both uploaded and saved.
     */
    private String[] mMarkType;
    /**
     * Holds the names used to build analytics event ids; it is read only when its length equals
     * that of mMarkType.
     */
    private String[] mMarkTypeForUM;
    private Context mContext;
    private ListView mListview;
    private BaseAdapter mAdapter;
    private AdapterView.OnItemClickListener mListener;
    private String mTitle;
    private Button delBtn;
    private Button negativeBtn;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private Object mLock;
    
	/**
	 * Builds the built-in mark list; mListener stays null, so item clicks upload marks for number.
	 */
	public MarkNumberDialog(Context context, String number) {
		super(context);
		mHmtManager = HmtSdkManager.getInstance();
		mContext = context;
		mNumber = number;
		mMarkType = context.getResources().getStringArray(R.array.mark_type);
		mMarkTypeForUM = context.getResources().getStringArray(R.array.mark_type_forum);
		mAdapter = new ContextAdapter(context, mMarkType);
		initView();
	}
    
    /**
     * Uses the caller's adapter and listener. mHmtManager and mNumber stay null, so initView never
     * shows the delete button.
     */
    public MarkNumberDialog(Context context, BaseAdapter adapter,
            AdapterView.OnItemClickListener listener, String title) {
        super(context);
        mTitle = title;
        mListener = listener;
        mAdapter = adapter;
        initView();
    }
    
    /**
     * Runs from both constructors; field initializers such as mHandler have already run by then,
     * so the click handlers below can use it.
     */
    private void initView() {
    	setContentView(R.layout.mark_number_dialog);
        delBtn = (Button) findViewById(R.id.dialog_btn_del);
        negativeBtn = (Button) findViewById(R.id.dialog_btn_negative);
        mListview = (ListView) findViewById(R.id.datalist);
        tvTitle = (TextView) findViewById(R.id.title);
        if (mTitle != null) {
            tvTitle.setText(mTitle);
        }
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);
        
        if (mHmtManager != null) {
            // Any exception from the local lookup is printed, and the delete button keeps its
            // layout visibility.
            try {
            	// the delete button is offered only for numbers of type 3
            	if (mHmtManager.checkNumberFromLocal(mNumber) != null && mHmtManager.checkNumberFromLocal(mNumber).getType() == 3) {
            		delBtn.setVisibility(View.VISIBLE);
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        delBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The network is checked at click time; when offline, only a toast is shown. The
                // dismiss below runs in both cases, without waiting for the background work.
                if (ApplicationUtils.isNetworkAvailable(mContext)) {
					Main.mExecutor.execute(new Runnable() {

						@Override
						public void run() {
							try {
								// Reads the mark to cancel from the local record again; if that
								// record is now null, the call throws and message 0 shows a
								// failure toast.
								boolean state = mHmtManager.cancelMark(mNumber,
										mHmtManager.checkNumberFromLocal(
												mNumber).getMarkContent());
								// The toast below is posted to mHandler, since a Toast needs a
								// thread with a Looper.
								if (state) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											BaseToast.makeText(mContext, "删除成功", 1000).show();
										}
									});
									// Runs on the executor thread after the success toast is
									// posted: the stored mark for number is set to null and the
									// succeed_or_cancel_mark broadcast is sent.
									MarkNumberSP.saveMark(mContext, mNumber, null);
									Intent intent = new Intent(
											"succeed_or_cancel_mark");
									mContext.sendBroadcast(intent);
								} else {
									mHandler.sendEmptyMessage(3);
								}
							} catch (Exception e) {
								mHandler.sendEmptyMessage(0);
							}
						}
					});
				}else {
                    BaseToast.makeText(mContext, "请连接网络后重试", 1000).show();
                }
				
                dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "popupwindows_cancel_click");
                dismiss();
            }
        });
    }
    

    
    /**
     * Built with the no-argument constructor during field initialization, so it is bound to the
     * Looper of the thread that creates the dialog. Codes 0 and 3 report a failed delete (an
     * exception or a false result), codes 1 and 4 a failed mark (an exception or a false result),
     * and other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BaseToast.makeText(mContext, "删除失败，请连接网络后重试", 1000).show();
                    break;
                case 1:
                    BaseToast.makeText(mContext, "标记失败，网络连接超时", 1000).show();
                    break;
                case 3:
                    BaseToast.makeText(mContext, "删除失败，请连接网络后重试", 1000).show();
                    break;
                case 4:
                    BaseToast.makeText(mContext, "标记失败，请连接网络后重试", 1000).show();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public ListView getListView() {
        return mListview;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (mListener != null) {
            mListener.onItemClick(parent, view, position, id);
        } else {
            if (mMarkTypeForUM != null && mMarkTypeForUM.length == mMarkType.length) {
                // Builds the event id around mMarkTypeForUM[position]; the length check keeps
                // position within this array when the adapter shows mMarkType.
                MobclickAgent.onEvent(mContext, "popupwindows_+"+mMarkTypeForUM[position]+"_mark_click");
            }
			if (ApplicationUtils.isNetworkAvailable(mContext)) {
				Main.mExecutor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							// Uses the singleton directly rather than mHmtManager; a false result
							// posts code 4 and an exception posts code 1.
							boolean state = HmtSdkManager.getInstance()
									.uploadMark(mNumber,
											mMarkType[position]);
							if (state) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										BaseToast.makeText(mContext, "标记成功", 1000).show();
									}
								});
								MarkNumberSP.saveMark(mContext, mNumber, mMarkType[position]);
								Intent intent = new Intent("succeed_or_cancel_mark");
								mContext.sendBroadcast(intent);
							} else {
								mHandler.sendEmptyMessage(4);
							}
						} catch (Exception e) {
							mHandler.sendEmptyMessage(1);
						}
					}
				});

			} else {
				BaseToast.makeText(mContext, "请连接网络后重试", 1000)
						.show();
			}
        }
        dismiss();
    }

    /**
     * tvTitle is found in initView during construction, so a call after construction updates the
     * shown title at once.
     */
    public void setDialogTitle(String title) {
        mTitle = title;
        if (tvTitle != null) {
            tvTitle.setText(mTitle);
        }
        
    }

    class MarkNumberTask extends AsyncTask<Void, Void, String> {
        private Set<Long> items;

        public MarkNumberTask(Set<Long> items) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            synchronized (mLock) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * The cancel button's starting visibility comes from the layout, and this method can only make
     * it visible.
     */
    public void showNegativeBtn() {
        negativeBtn.setVisibility(View.VISIBLE);
    }
}
