/*
 * Shows a phone number as a contact name when one is known, using the contact and number-parser
 * services that are fetched when the class loads.
 */
package com.evrovan.valdatra.framework.avatar;

import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;

public final class AvatarUtil {

    public static final String INTENT_ACTION_AUTH_RECEIVER = "auth.AuthActivity.AuthReceiver";
    public static final String INTENT_EXTRA_AUTH_RECEIVER_RESULT = "AuthReceiverResult";
    public static final int AUTH_STATUS_SUCCESS = 1;
    public static final int AUTH_STATUS_ERROR_NET_ERROR = 2;

    /**
     * Both services are looked up once, at class load. ValdatraSystem must be initialised before
     * AvatarUtil is first touched.
     */
    private static final IContactService CONTACT_SVC = ValdatraSystem.getCurrent().getService(IContactService.class);
    private static final IPhoneNumberParser PARSER_SVC = ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class);


    /**
     * The parser normalises the number before the lookup, but when the name is null or empty the
     * original unparsed input is returned; for example, an unknown number comes back exactly as it
     * was passed.
     */
    public static String getContactNameOrNumber(String number) {
        String contactName = CONTACT_SVC.getName(PARSER_SVC.parse(number));
        return !TextUtils.isEmpty(contactName) ? contactName : number;
    }
}
