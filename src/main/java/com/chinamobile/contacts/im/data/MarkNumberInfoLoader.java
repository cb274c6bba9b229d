/*
 * Looks up mark information for call-log numbers through the HMT SDK and collects the results in a
 * static map shared by the whole process. The caller passes numbers in with changeCallerData
 * before loading starts. onStartLoading then queries each number on Main.mExecutor and delivers
 * the map through deliverResult. onStopLoading sets a flag that the worker checks before each
 * number, so a stop ends the pass early and delivers nothing. updateLocal is separate: when the
 * network is up, it asks the SDK on a new thread to update if it needs to.
 */
package com.chinamobile.contacts.im.data;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.bean.CallerInfoQuery;
import com.chinamobile.contacts.im.bean.MarkNumberInfo;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.evrovan.hmt.sdk.manager.HMTNumber;
import com.evrovan.hmt.sdk.manager.HmtSdkManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MarkNumberInfoLoader extends Loader<HashMap<?, ?>>
{
    private static MarkNumberInfoLoader mNumberInfoLoader;

    /**
     * Guards creation of the single instance in getInstance.
     */
    private static Object mLock = new Object();

    /**
     * Results for every number checked so far, keyed by the number string. The map persists across
     * loads and is exposed through getMarkNumberCache.
     */
    private static HashMap<String, MarkNumberInfo> mNumberData = new HashMap<String, MarkNumberInfo>();

    private Context         mContext;

    private HmtSdkManager   mHtmInstance;

    private ArrayList<CallerInfoQuery> mCalllogsData;

    private boolean         mHasDataChange;

    private boolean         mStopLoading;

    private MarkNumberInfoLoader(Context context)
    {
        super(context);
        mContext = context;
        // Initializes the SDK only if it has not been set up already.
        mHtmInstance = HmtSdkManager.getInstance();
        if(!mHtmInstance.isInit())
            mHtmInstance.init(mContext);
    }

    public static void init()
    {
        if (mNumberInfoLoader == null)
        {
            mNumberInfoLoader = new MarkNumberInfoLoader(App.getAppContext());
        }
    }

    public static MarkNumberInfoLoader getInstance()
    {
        synchronized (mLock)
        {
            if (mNumberInfoLoader == null)
            {
                init();
            }
            return mNumberInfoLoader;
        }
    }

    public static HashMap<String, MarkNumberInfo> getMarkNumberCache()
    {
        return mNumberData;
    }

    /**
     * Must be called before loading starts. Without data, onStartLoading does nothing.
     */
    public void changeCallerData(ArrayList<?> data)
    {
        mCalllogsData = (ArrayList<CallerInfoQuery>)data;
    }

    @Override
    protected void onForceLoad()
    {
        super.onForceLoad();
    }

    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();
        // Loads only with a network connection and a non-empty number list. Otherwise no result is
        // delivered for this start.
        if (ApplicationUtils.isNetworkAvailable(mContext) && mCalllogsData != null && !mCalllogsData.isEmpty())
        {
            mStopLoading = false;
            
            Main.mExecutor.execute(new Runnable()
            {
                
                @Override
                public void run()
                {
                    for (CallerInfoQuery ciq : mCalllogsData)
                    {
                        // Checked before each number, so a stop leaves the rest of the list
                        // unchecked and skips the final deliverResult.
                        if(mStopLoading)return;
                        if (ciq != null && !TextUtils.isEmpty(ciq.getNumber()))
                        {
                            checkNumberMark(ciq.getNumber());
                        }
                    }
                    deliverResult(mNumberData, true);
                }
            });

        }
    }

    /**
     * Numbers shorter than 3 characters are skipped. An entry is stored only when the SDK returns
     * a result and the number is not already in the map, so the first result for a number is kept.
     */
    protected void checkNumberMark(String number){
        try
        {
            if (number.length() >= 3) {
                LogUtils.i("long", "checkNumberMark number " + number);
                MarkNumberInfo info = new MarkNumberInfo();
                HMTNumber hmtNumber = mHtmInstance.checkNumberFromNet(number);
                if (hmtNumber != null) {
                    info.setHMTNumber(hmtNumber);
                    if (!mNumberData.containsKey(number)) {
                        mNumberData.put(number, info);
                        LogUtils.i("long", "put number " + number + " info = " + info);
                    }
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            LogUtils.i("long", "Exception e" + e);
            // On an SDK error, the results gathered so far are delivered at once. The caller's
            // loop then moves on to the next number.
            deliverResult(mNumberData, true);
        }
    }

    @Override
    protected void onStopLoading()
    {
        super.onStopLoading();
        mStopLoading = true;
    }

    public static void updateLocal()
    {
        if (ApplicationUtils.isNetworkAvailable(App.getAppContext()))
        {
            try
            {
                if (!HmtSdkManager.getInstance().isInit())
                    HmtSdkManager.getInstance().init(App.getAppContext());
                new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        try
                        {
                            if (HmtSdkManager.getInstance().isNeedUpdate())
                                HmtSdkManager.getInstance().startUpdate();

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).start();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
