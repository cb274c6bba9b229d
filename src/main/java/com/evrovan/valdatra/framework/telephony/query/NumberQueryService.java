/*
 * Resolves a phone number to a displayable identity by trying on-device sources first and then a
 * remote lookup. On-device sources are tried in order: contacts, the user's own marks, official
 * numbers, short-number detection, international numbers and a local library. After that come a
 * cached table and an HTTP query. The asynchronous path runs a QueryAllTask on the threading
 * service. It reports the cached result as progress, then the cloud result as completion, and may
 * start a call-log scan in parallel. A persisted setting makes the next asynchronous query take a
 * contacts-and-cache-only path; the setting is written when a search result is cached and cleared
 * when it is read. Each result carries an int of OR-ed bits recording which sources answered.
 */
package com.evrovan.valdatra.framework.telephony.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.framework.mark.IMarkService;
import com.evrovan.valdatra.framework.mark.MarkItem;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.telephony.CallStateKeeper;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.BrandNumber;
import com.evrovan.valdatra.framework.telephony.number.CacheNumber;
import com.evrovan.valdatra.framework.telephony.number.ContactNumber;
import com.evrovan.valdatra.framework.telephony.number.InternationalNumber;
import com.evrovan.valdatra.framework.telephony.number.NumberBase;
import com.evrovan.valdatra.framework.telephony.number.OfficialNumber;
import com.evrovan.valdatra.framework.telephony.number.QueryNumber;
import com.evrovan.valdatra.framework.telephony.number.SearchNumber;
import com.evrovan.valdatra.framework.telephony.number.ShortNumber;
import com.evrovan.valdatra.framework.telephony.number.ShowCallTimeNumber;
import com.evrovan.valdatra.framework.telephony.number.UnknownNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;
import com.evrovan.valdatra.framework.telephony.query.local.ILocalNumberService;
import com.evrovan.valdatra.framework.telephony.query.local.IPartnerNumberService;

import org.json.JSONObject;

public class NumberQueryService implements INumberQueryService {
    /**
     * Negative error codes passed to INumberQueryListener.onFailed; doFeedback picks between these
     * two by checking the network state at the moment of reporting.
     */
    public static final int ERROR_NET_NOT_AVAILABLE = -1;

    public static final int ERROR_NO_ITEM_HIT = -2;

    /**
     * Setting key whose stored value is CALLING_SOURCE_FROM_SEARCH_PAGE only between
     * addOrUpdateCacheFromSearch and the next queryAllAsyc.
     */
    public static final String KEY_QUERY_FLAG_FROM_SEARCH_PAGE = "key_query_flag";

    public static final int CALLING_SOURCE_NONE = -1;

    public static final int CALLING_SOURCE_FROM_SEARCH_PAGE = 1;

    private INetworkStatusService mNetworkStatusService;
    private HttpService mHttpService;
    private IPhoneNumberParser mPhoneNumberParser;

    private IThreadingService mThreadingService;

    private NetworkTaskInfo mNetworkTaskInfo;
    /**
     * Created in the constructor and also handed to mNumberQueryParser, so cache reads and parsing
     * use the same table.
     */
    private CacheNumberTable mCacheNumberTable;

    private IPartnerNumberService mPartnerNumberService;
    private IOfficialNumberService mOfficialNumberService;
    private ILocalNumberService mLocalNumberService;
    private IMarkService mMarkService;

    private NumberQueryParser mNumberQueryParser;
    private ISettingService mSettingService;

    /**
     * Scans the call log for recent non-outgoing calls from the queried number and reports them
     * wrapped in a ShowCallTimeNumber; QueryAllTask starts it only when the cache had nothing
     * useful.
     */
    private class CallRecordQueryTask extends BackgroundTask<CallRecordItem> {
        private Context context;
        private IPhoneNumberParser parser;
        private PhoneNumber pn;
        private INumberQueryListener lis;
        /**
         * Milliseconds in a day: 24*60*60*1000 = 86,400,000.
         */
        static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;

        public CallRecordQueryTask(Context context, PhoneNumber pn,
                IPhoneNumberParser parser, INumberQueryListener lis) {
            this.context = context;
            this.parser = parser;
            this.pn = pn;
            this.lis = lis;
        }

        @Override
        protected CallRecordItem doWork() throws Exception {
            CallRecordItem item = null;
            int count = 0;
            long during = 0;
            long time = 0;
            // Without a parser, context or normalized number there is nothing to compare against,
            // so the task yields null and onCompletion reports nothing.
            if (parser == null || context == null || pn == null
                    || TextUtils.isEmpty(pn.getNomalizedNumber()))
                return null;
            // Window start is six days back: now minus 518,400,000 ms.
            long afterTIme = System.currentTimeMillis() - 6 * ONE_DAY_TIME;
            // Excludes Calls.TYPE 2 (OUTGOING_TYPE in the Android call log) and anything older
            // than the window.
            String where = String
                    .format(" %s!=%d AND %s>%d ", Calls.TYPE, 2,
                            Calls.DATE, afterTIme);
            ContentResolver resolver = context.getContentResolver();
            // Newest rows first by _ID, capped at 1000 rows, so the first match found is the most
            // recent call.
            Cursor lastRecord = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
                    Calls._ID, Calls.TYPE, Calls.DATE, Calls.DURATION, Calls.NUMBER }, where, null,
                    String.format(" %s desc limit 1000 ", Calls._ID));
            try {
                // The loop also stops once the shared listener is cancelled; QueryAllTask cancels
                // it when the cloud lookup answers.
                while (lastRecord.moveToNext() && !isCancelled() && !isDone()
                        && !lis.isCancelled()) {
                    String rawNumber = lastRecord.getString(lastRecord
                            .getColumnIndex(Calls.NUMBER));
                    if (TextUtils.isEmpty(rawNumber))
                        continue;
                    // Each logged number is parsed with the same parser as the query, so
                    // formatting differences do not prevent a match on the normalized form.
                    PhoneNumber num = parser.parse(rawNumber);
                    if (num == null || TextUtils.isEmpty(num.getNomalizedNumber())
                            || !num.getNomalizedNumber().equals(pn.getNomalizedNumber()))
                        continue;
                    count++;
                    // Only the first, most recent match supplies duration and date; later matches
                    // just raise the count.
                    if (1 == count) {
                        during = lastRecord.getInt(lastRecord.getColumnIndex(Calls.DURATION));
                        time = lastRecord.getLong(lastRecord.getColumnIndex(Calls.DATE));
                        try {
                            // On this brand the call log has an extra rejecttype column; value "2"
                            // skips the type check for this row, though it has already been
                            // counted. Any failure reading that column is ignored.
                            if ("meizu".equalsIgnoreCase(Build.BRAND)) {
                                int rejectType = lastRecord.getColumnIndexOrThrow("rejecttype");
                                String str = lastRecord.getString(rejectType);
                                if (str != null && str.trim().equalsIgnoreCase("2"))
                                    continue;
                            }
                        } catch (Exception e) {
                        }
                        int type = lastRecord.getInt(lastRecord.getColumnIndex(Calls.TYPE));
                        // the most recent matching call is incoming: report it alone
                        if (1 == type)
                            return new CallRecordItem(type, during, time, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != lastRecord) {
                    try {
                        lastRecord.close();
                    } catch (Exception e) {
                    }
                }
            }
            // No incoming call came first, so report every match with type 3 (Calls.MISSED_TYPE)
            // and the newest call's duration and date. Example: three matches whose newest is type
            // 3 give (3, its duration, its date, 3).
            if (count > 0)
                item = new CallRecordItem(3, during, time, count);
            return item;
        }

        @Override
        protected void onCompletion(CallRecordItem result, Throwable exception, boolean cancelled) {
            super.onCompletion(result, exception, cancelled);
            // Stays silent on cancellation, a null result or a cancelled listener, so a cloud
            // answer that arrives first suppresses this report.
            if (!cancelled && result != null && !lis.isCancelled()) {
                lis.onComplete(new ShowCallTimeNumber(pn, result), 0);
            }

        }

    }

    /**
     * Lighter lookup used right after a search result was cached: contacts (no avatar), then the
     * cache, with no network access.
     */
    private class QueryFromSearchPagTask extends BackgroundTask<NumberBase> {
        private PhoneNumber number;
        private INumberQueryListener lis;

        public QueryFromSearchPagTask(PhoneNumber number, INumberQueryListener lis) {
            this.number = number;
            this.lis = lis;
        }

        @Override
        protected NumberBase doWork() throws Exception {
            NumberBase nb = queryContact(number, false);
            if (nb == null) {
                nb = queryCache(number, 0L);
            }
            return nb;
        }

        @Override
        protected void onCompletion(NumberBase result, Throwable exception, boolean cancelled) {
            // Always reports success; with no hit the listener receives a bare NumberBase for the
            // number, and strategy bits 0.
            if (result == null)
                result = new NumberBase(number);
            doFeedback(new Pair<NumberBase, Integer>(result, 0), lis);
            // Dropped after the single report so the task does not keep the listener alive.
            number = null;
            lis = null;
        }
    }

    /**
     * Full asynchronous lookup: local sources, then the cache reported as progress, then the cloud
     * reported as completion. The results reach the listener through doFeedback.
     */
    private class QueryAllTask extends BackgroundTask<Pair<NumberBase, Integer>> {
        private PhoneNumber number;
        private long mFlags;
        private double mLatitude = 0;
        private double mLongitude = 0;
        private INumberQueryListener lis;

        /**
         * Fires a cloud query purely for its side effect. In queryCloud, a self-brand result is
         * passed to fillPicAndAddItem, which refreshes the partner data; nothing is done with the
         * returned pair here.
         */
        private void updateIMGAsync(final PhoneNumber number) {
            if (isNetworkAvailableWhenCall()) {
                mThreadingService.runBackgroundTask(new Runnable() {

                    @Override
                    public void run() {
                        queryCloud(number, false, 0, 0);
                    }
                });
            }
        }

        /**
         * Official numbers whose extra info reads "B:<id>" name a brand; for example "B:42" yields
         * brand ID 42. Returns null when there is no such prefix, the ID is not positive, parsing
         * throws, or the brand is unknown, so the caller falls back to the official number.
         */
        private Pair<NumberBase, Integer> convertToBrandNumberAndUpdateBrandDB(
                OfficialNumber officialNumber, int queryStrategy) {
            Pair<NumberBase, Integer> p = null;
            try {
                String type = officialNumber.getExtraInfo();
                if (TextUtils.isEmpty(type) || !type.startsWith("B:")) {
                    return p;
                }
                int brandID = Integer.parseInt(type.substring(2));

                if (brandID > 0) {
                    BrandNumber brandNumber = mPartnerNumberService.getPartnerById(officialNumber
                            .getPhoneNumber(), brandID, true);
                    if (brandNumber != null) {
                        // Brand found but its logo not loaded: still return it now and refresh in
                        // the background.
                        if (brandNumber.getBrandLogo() == null
                                ) {
                            updateIMGAsync(officialNumber.getPhoneNumber());
                        }
                        p = new Pair<NumberBase, Integer>(brandNumber, queryStrategy);
                    } else {
                        // Brand ID unknown locally: trigger a background cloud query and return
                        // null.
                        updateIMGAsync(officialNumber.getPhoneNumber());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return p;
        }

        public QueryAllTask(PhoneNumber number, long flags, INumberQueryListener lis,
                double latitude, double longitude) {
            this.number = number;
            this.mFlags = flags;
            this.lis = lis;
            this.mLatitude = latitude;
            this.mLongitude = longitude;
        }

        @Override
        protected Pair<NumberBase, Integer> doWork() throws Exception {
            // Accumulates source bits across stages so the final pair reports every source
            // consulted.
            int queryStrategy = 0;
            // Audio marks are ignored here (last argument true), so such a mark does not end the
            // lookup.
            Pair<NumberBase, Integer> p = queryLocalAll(number, mFlags, true);
            if (p != null) {
                queryStrategy |= p.second;
                if (p.first != null) {
                    if (p.first instanceof OfficialNumber) {
                        Pair<NumberBase, Integer> result = convertToBrandNumberAndUpdateBrandDB(
                                (OfficialNumber) p.first, queryStrategy);
                        if (result != null) {
                            return result;
                        }
                    } else if (p.first instanceof BrandNumber) {
                        BrandNumber brandNumber = (BrandNumber) p.first;
                        if (brandNumber.getBrandLogo() == null
                                ) {
                            updateIMGAsync(brandNumber.getPhoneNumber());
                        }
                    }
                    // Any local hit ends the task without touching the cache or network;
                    // onCompletion delivers it.
                    return p;
                }
            }
            boolean needRecord = false;
            NumberBase nb = queryCache(number, mFlags);
            if (nb != null) {
                // An UnknownNumber from the cache counts as a miss for the call-log decision but
                // is still shown as progress; a real hit adds bit 0x400.
                if (!(nb instanceof UnknownNumber)) {
                    queryStrategy |= 0x400;
                } else {
                    needRecord = true;
                }
                // Progress always fires at 30 of 100, even on a cache miss (a bare NumberBase), so
                // the listener gets an interim result before any network wait.
                setProgress(new Pair<NumberBase, Integer>(nb, queryStrategy), 30, 100);
            } else {
                needRecord = true;
                setProgress(new Pair<NumberBase, Integer>(new NumberBase(number), queryStrategy),
                        30, 100);
            }
            CallRecordQueryTask task = null;
            // Flag bit 2 opts in to the call-log scan, which runs on its own background task in
            // parallel with the cloud query.
            if (needRecord && (mFlags & 2L) != 0L
                    ) {
                task = new CallRecordQueryTask(ValdatraSystem.getCurrent()
                        .getAppContext(), number, mPhoneNumberParser, lis);
                mThreadingService.runBackgroundTask(task);
            }
            // Offline: a null result makes doFeedback report ERROR_NET_NOT_AVAILABLE, unless the
            // network has become available by reporting time.
            if (!isNetworkAvailableWhenCall()) {
                return null;
            }
            Pair<NumberBase, Integer> p2 = queryCloud(number, (mFlags & 0x10L) != 0L, mLatitude,
                    mLongitude);
            // A real cloud answer supersedes the call-log summary; cancelling the listener stops
            // that task's loop and its report.
            if (p2 != null && p2.first != null && !(p2.first instanceof UnknownNumber)
                    && task != null) {
                lis.cancel();
            }
            // When the cache had a value and the cloud result is missing or not newer by mtime,
            // return null. The cached value already went out as progress; the null then reaches
            // doFeedback as a failure.
            if (nb != null && (p2 == null || p2.first == null || p2.first.getMtime() <= nb.getMtime())) {
                return null;
            }
            return p2;
        }

        @Override
        protected void onCompletion(Pair<NumberBase, Integer> result, Throwable exception,
                boolean cancelled) {
            // onCompletion runs once with either the final pair or null, after any onProgress
            // call.
            doFeedback(result, lis);
            // set to NULL to avoid memory leaks
            this.number = null;
            this.lis = null;
            Log.i("QueryAllTask", "onCompletion");
        }

        @Override
        protected void onProgress(Pair<NumberBase, Integer> obj, int progress, int max) {
            doFeedback(obj, lis);
            Log.i("QueryAllTask", "onProgress");
        }

    }

    /**
     * Wires the collaborators; the cache table is built here from db and shared with the parser.
     */
    public NumberQueryService(NetworkTaskInfo networkTaskInfo, IThreadingService threadingService,
            IOfficialNumberService officalNumberService, IPhoneNumberParser phoneNumberParser,
            HttpService httpService, ISettingService settingService,
            IPartnerNumberService partnerNumberService, ILocalNumberService localNumberSvc,
            IMarkService markService, INetworkStatusService networkStatusService, DB db) {
        mNetworkStatusService = networkStatusService;
        mNetworkTaskInfo = networkTaskInfo;
        mSettingService = settingService;
        mPartnerNumberService = partnerNumberService;
        mOfficialNumberService = officalNumberService;
        mPhoneNumberParser = phoneNumberParser;
        mHttpService = httpService;
        mCacheNumberTable = new CacheNumberTable(db);
        mLocalNumberService = localNumberSvc;
        mThreadingService = threadingService;
        mMarkService = markService;
        mNumberQueryParser = new NumberQueryParser(mPhoneNumberParser, mCacheNumberTable);
    }

    /**
     * Synchronous lookup: empty input gives null, otherwise the result of the PhoneNumber
     * overload.
     */
    @Override
    public NumberBase queryAll(String rawNumber, long flags) {
        if (TextUtils.isEmpty(rawNumber))
            return null;
        return queryAll(mPhoneNumberParser.parse(rawNumber), flags);

    }

    private NumberBase queryAll(PhoneNumber number, long flags) {
        // Re-parses from the origin number via the String overload, then tries local sources and
        // the cache.
        Pair<NumberBase, Integer> p = queryCacheAndLocal(number.getOriginNumber(), flags);
        NumberBase nb;
        if (p != null && p.first != null) {
            nb = p.first;
        } else {
            // Falls back to a blocking cloud fetch on the calling thread, without location.
            p = queryCloud(number, false, 0, 0);
            nb = p == null || p.first == null ? null : p.first;
        }
        return nb;
    }

    @Override
    public void queryAllAsyc(String rawNumber, long flags, INumberQueryListener lis,
            double latitude, double longitude) {
        // isFromSearchPage clears the flag as it reads it, so only one query after a search takes
        // the lighter path.
        PhoneNumber pn = mPhoneNumberParser.parse(rawNumber);
        if (isFromSearchPage()) {
            queryFromSearchPageAsyc(pn, lis);
        } else
            queryAllAsyc(pn, flags, latitude, longitude, lis);

    }

    private void queryFromSearchPageAsyc(PhoneNumber number, INumberQueryListener lis) {
        mThreadingService.runBackgroundTask(new QueryFromSearchPagTask(number, lis));
    }

    private boolean isNetworkAvailableWhenCall() {
        return mNetworkStatusService.currentNetworkStatus().isNetworkAvailableWhenCall();
    }

    private void queryAllAsyc(PhoneNumber number, long flags, double latitude, double longitude,
            INumberQueryListener lis) {
        mThreadingService.runBackgroundTask(new QueryAllTask(number, flags, lis, latitude,
                longitude));
    }

    /**
     * Read-and-clear: the second call always returns false, whatever the first returned.
     */
    private boolean isFromSearchPage() {
        boolean result = mSettingService.getInt(KEY_QUERY_FLAG_FROM_SEARCH_PAGE,
                CALLING_SOURCE_NONE) == CALLING_SOURCE_FROM_SEARCH_PAGE;
        clearFromSearchQueryFlag();
        return result;
    }

    /**
     * Turns a task result into one listener call. A null pair gives onFailed with a
     * network-dependent code. A pair with a null number gives onFailed with its strategy bits and
     * ERROR_NO_ITEM_HIT. Anything else gives onComplete.
     */
    private void doFeedback(Pair<NumberBase, Integer> callback, INumberQueryListener lis) {
        if (callback == null) {
            int error = (isNetworkAvailableWhenCall()) ? ERROR_NO_ITEM_HIT
                    : ERROR_NET_NOT_AVAILABLE;
            lis.onFailed(null, 0, error);
        } else {
            if (callback.first != null)
                lis.onComplete(callback.first, callback.second);
            else
                lis.onFailed(null, callback.second, ERROR_NO_ITEM_HIT);
        }
    }

    @Override
    public Pair<NumberBase, Integer> queryCacheAndLocal(String rawNumber, long flags) {
        if (TextUtils.isEmpty(rawNumber))
            return null;
        PhoneNumber pn = mPhoneNumberParser.parse(rawNumber);
        return queryCacheAndLocal(pn, flags);
    }

    /**
     * Tries sources in a fixed priority and returns the first hit with the bit of the source that
     * answered. Never returns null, though the number inside may be null. An empty normalized
     * number returns (null, 0) at once.
     */
    private Pair<NumberBase, Integer> queryLocalAll(PhoneNumber number, long flags,
            boolean igoreAudioMark) {
        if (TextUtils.isEmpty(number.getNomalizedNumber())) {
            return new Pair<NumberBase, Integer>(null, 0);
        }
        int queryStrategy = 0;
        NumberBase nb = queryContact(number,
                (1L & flags) != 0);
        if (nb != null) {
            queryStrategy |= 0x40;
            return new Pair<NumberBase, Integer>(nb, queryStrategy);
        }

        UserMarkedNumber userMarkNum = queryUserMarked(number);
        // A mark by the user wins unless it is an audio mark and audio marks are being ignored;
        // then the lookup continues.
        if (userMarkNum != null && (!userMarkNum.isAudio() || !igoreAudioMark)) {
            queryStrategy |= 0x100;
            return new Pair<NumberBase, Integer>(userMarkNum, queryStrategy);
        }
        OfficialNumber on = queryOfficial(number, flags);
        if (on != null) {
            queryStrategy |= 0x80;
            return new Pair<NumberBase, Integer>(on, queryStrategy);
        }

        String nomal = number.getNomalizedNumber();
        // Five- or six-digit numbers not starting with '9' are treated as short numbers: "12345"
        // qualifies, "95555" does not.
        if (!TextUtils.isEmpty(nomal) && (nomal.length() == 5 || nomal.length() == 6)
                && '9' != nomal.charAt(0)) {
            ShortNumber num = new ShortNumber(number);
            queryStrategy |= 0x1000;
            return new Pair<NumberBase, Integer>(num, queryStrategy);
        }

        nb = queryInternalRedirect(number);
        // Only type-4 numbers end the lookup here; type-3 numbers return non-redirect and fall
        // through to the local library.
        if (nb != null && ((InternationalNumber) nb).isRedirect())
            return new Pair<NumberBase, Integer>(nb, queryStrategy);

        return queryLocalIncLib(number, flags);
    }

    /**
     * Always returns a non-null pair whose bits include 0x800, even when the fetch or parse yields
     * nothing.
     */
    private Pair<NumberBase, Integer> queryCloud(PhoneNumber number, boolean useLocation,
            double latitude, double longitude) {
        BrandNumber brandNumber;
        NumberBase nb = null;

        URIBuilder build = new URIBuilder(mNetworkTaskInfo.getHostApi().getHost(),
                mNetworkTaskInfo.getHostApi().getAPI());
        // Sends the normalized number and whether the current call is incoming ("rece") or not
        // ("dial").
        build.addParam("num", number.getNomalizedNumber())
                .addParam("qt",
                        CallStateKeeper.getInst().isCallIn() ? "rece"
                                : "dial");
        if (useLocation) {
            build.addParam("lat", String.valueOf(latitude));
            build.addParam("lon", String.valueOf(longitude));
        }
        // The second argument, 2, is passed straight to the fetch.
        JSONObject result = mHttpService.repeatfetchJsonByGet(build.toURI(), 2);
        Pair<NumberBase, Integer> p = mNumberQueryParser.parseFromNet(result,
                number.getNomalizedNumber(), true, true, true);
        if (p != null) {
            nb = p.first;
        }
        if (nb instanceof BrandNumber) {
            BrandNumber bn = (BrandNumber) nb;
            // Only self-brand results are run through fillPicAndAddItem, which replaces the number
            // with the one it returns.
            if (bn.isSelfBrand()) {
                brandNumber = mPartnerNumberService.fillPicAndAddItem((BrandNumber) nb);
                nb = brandNumber;
            }
        }
        if (nb != null) {
            // Source 2 marks cloud results, as source 1 marks cache results in queryCache.
            nb.setSource(2);
        }
        return new Pair<NumberBase, Integer>(nb, p != null ? p.second | 0x800
                : 0x800);
    }

    public NumberBase queryCloud(String rawNumber) {
        Pair<NumberBase, Integer> p = queryCloud(mPhoneNumberParser.parse(rawNumber), false, 0, 0);
        return p != null ? p.first : null;
    }

    /**
     * Any contact name match counts; a null name means no contact.
     */
    private ContactNumber queryContact(PhoneNumber number, boolean getAvatarIfExists) {
        IContactService svc = ValdatraSystem.getCurrent().getService(IContactService.class);
        String name = svc.getName(number);
        if (name == null)
            return null;
        ContactNumber nb = new ContactNumber(number);
        nb.setName(name);
        if (getAvatarIfExists)
            nb.setAvatar(svc.getContactAvatarByName(name));
        return nb;
    }

    private NumberBase queryInternalRedirect(PhoneNumber number) {
        InternationalNumber nb = null;
        int type = number.getNumberType();
        // Only number types 3 and 4 become InternationalNumber; the tip warns the user about fraud
        // if the call is not from friends or family abroad.
        if (type == 3
                || type == 4) {
            nb = new InternationalNumber(number);
            nb.setCountry(number.getCountryName());
            nb.setRedirect(type == 4);
            nb.setTip("如非国外亲友来电，请谨防诈骗");
        }

        return nb;
    }

    private UserMarkedNumber queryUserMarked(PhoneNumber number) {
        MarkItem userMarked = mMarkService.getSingleItem(number);
        if (userMarked == null)
            return null;
        UserMarkedNumber nb = new UserMarkedNumber(number);
        nb.setTag(userMarked.getTag());
        nb.setMarkBySelf(true);
        // Mark type 1 is recorded as an audio mark, which queryLocalAll may skip.
        nb.setIsAudio(userMarked.getMarkType() == 1);
        return nb;
    }

    private NumberBase queryCache(PhoneNumber number, long flags) {
        // Flag bit 8 makes picture loading synchronous, both in cache parsing and in brand lookup.
        boolean getPicSync = ((8L & flags) != 0);
        NumberBase nb = null;
        CacheNumber cn = queryCacheFromTable(number);
        if (cn != null) {
        	nb = mNumberQueryParser.parseCache(cn, getPicSync, getPicSync);
            if (nb instanceof BrandNumber) {
                BrandNumber bn = (BrandNumber) nb;
                // A cached brand whose logo URL is set but not loaded is looked up again by ID;
                // the logo is copied over only in the synchronous case.
                if (!TextUtils.isEmpty(bn.getBrandLogoURL()) && bn.getBrandLogo() == null
                		) {
                	BrandNumber newBrandNumber = mPartnerNumberService
                    .getPartnerById(bn.getPhoneNumber(), bn.getBrandID(), getPicSync);
                	if(newBrandNumber != null && getPicSync) {
                		bn.setBrandLogo(newBrandNumber.getBrandLogo());
                	}
                }
            }
            if (nb != null) {
                nb.setSource(1);
            }
        }
        return nb;
    }

    @Override
    public NumberBase queryCache(String rawNumber, long flags) {
        return queryCache(mPhoneNumberParser.parse(rawNumber), flags);
    }

    private CacheNumber queryCacheFromTable(PhoneNumber number) {
        return mCacheNumberTable.query(number);
    }

    @Override
    public void addOrUpdateCacheFromSearch(QueryNumber number, long flags) {
        CacheNumber nb = new CacheNumber(number.getPhoneNumber());
        nb.setType(3);
        nb.setJsonStr(NumberQueryParser.genJsonStrFromQueryNumber(number));
        nb.setFlag(2);
        addOrUpdateCache(nb);
        setFromSearchQueryFlag();
    }

    private void setFromSearchQueryFlag() {
        mSettingService.setInt(KEY_QUERY_FLAG_FROM_SEARCH_PAGE, CALLING_SOURCE_FROM_SEARCH_PAGE);
    }

    private void clearFromSearchQueryFlag() {
        mSettingService.setInt(KEY_QUERY_FLAG_FROM_SEARCH_PAGE, CALLING_SOURCE_NONE);
    }

    private void addOrUpdateCache(CacheNumber nb) {
        mCacheNumberTable.insertOrUpdate(nb);
    }

    /**
     * Consults the local library. Its count field chooses the result: above 5000 it is used as a
     * brand ID (a brand, or an UnknownNumber carrying the tag if no brand is found); exactly 1
     * gives a SearchNumber titled with the tag labelled "from search"; any other value returns the
     * library number unchanged, possibly null.
     */
    private Pair<NumberBase, Integer> queryLocalIncLib(PhoneNumber number, long flags) {
        int queryStrategy = 0;
        Pair<UserMarkedNumber, Integer> p = mLocalNumberService.findFromLocal(number);
        UserMarkedNumber localNumber = null;
        if (p != null) {
            localNumber = p.first;
            queryStrategy |= p.second;
        }
        if (localNumber != null) {
            int amount = localNumber.getCount();
            String tag = localNumber.getTag();
            // For example, a count of 6001 is looked up as brand 6001; a count of 5000 does not
            // qualify.
            if (amount > 5000) {
                BrandNumber nb = null;
                nb = mPartnerNumberService.getPartnerById(number, amount,
                        (flags & 8L) != 0);

                if (nb == null) {
                    UnknownNumber unknown = new UnknownNumber(number);
                    unknown.setTag(tag);
                    return new Pair<NumberBase, Integer>(unknown, queryStrategy);
                } else {
                    return new Pair<NumberBase, Integer>(nb, queryStrategy);
                }
            } else if (amount == 1) {
                SearchNumber sn = new SearchNumber(number);
                sn.setTitle(tag);
                sn.setSource("来自搜索");
                return new Pair<NumberBase, Integer>(sn, queryStrategy);
            }
        }
        return new Pair<NumberBase, Integer>(localNumber, queryStrategy);

    }

    private OfficialNumber queryOfficial(PhoneNumber number, long flags) {
        return mOfficialNumberService.query(number);
    }

    @Override
    public OfficialNumber queryOfficial(String rawNumber, long flags) {
        return queryOfficial(mPhoneNumberParser.parse(rawNumber), flags);
    }

    @Override
    public Pair<NumberBase, Integer> queryCacheAndLocal(PhoneNumber pn, long flags) {
        // Local lookup with flags 0 (no avatar) and audio marks counted.
        Pair<NumberBase, Integer> localResult = queryLocalAll(pn, 0, false);
        Pair<NumberBase, Integer> result;
        if (localResult != null && localResult.first != null) {
            result = localResult;
        } else {
            NumberBase cacheNumber = queryCache(pn, flags);
            if (cacheNumber != null) {
                // Cache hit after a local miss keeps the local strategy bits; the cache bit is not
                // added here. queryLocalAll never returns null, so localResult.second is
                // available.
                result = new Pair<NumberBase, Integer>(cacheNumber, localResult.second);
            } else {
                result = null;
            }
        }
        return result;
    }
}
