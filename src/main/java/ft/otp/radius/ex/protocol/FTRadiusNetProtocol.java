/*
 * Maps an OTP server's reply packet onto an OTPResult, which callers read as a numeric result code
 * plus an optional payload. processResponse switches on the packet type. Listed success types give
 * code 0. Listed failure types read a reason attribute and pass it to reasonToResult. Other
 * success types each pull one named attribute out as an int, text or raw bytes. Neither method
 * keeps state. Code 18 is the shared fallback for a null reply, a missing payload attribute, an
 * unlisted type, an unmapped reason or any exception thrown while decoding.
 */
package ft.otp.radius.ex.protocol;

import ft.otp.agent.OTPResult;
import ft.otp.radius.ex.RadiusAttributeEx;
import ft.otp.radius.ex.RadiusAttributeValuesEx;
import ft.otp.radius.ex.RadiusPacketEx;
import ft.otp.util.alg.AlgHelper;

/**
 * Holds the two static translation methods and has no fields, so there is no per-instance state to
 * set up before calling them.
 */
public class FTRadiusNetProtocol {
    /**
     * Each branch picks an OTPResult constructor, and that choice fixes the payload's form: none,
     * an int, a String, a byte[], or an int plus a String. So which payload a result carries
     * depends on the reply's packet type. A first argument of 0 means success; any other value
     * comes from reasonToResult or from the fallback 18.
     */
    public static OTPResult processResponse(RadiusPacketEx reply) {
        // A null reply skips the whole switch and reaches the final return, giving result 18.
        if (reply != null) {
            // Everything below runs inside one try, so a runtime failure in attribute lookup or
            // byte decoding is printed and turned into result 18 instead of reaching the caller.
            try {
                // Java requires each case label to be a distinct compile-time constant, so every
                // RadiusPacketEx type named below has its own value; a type that is not listed
                // falls out of the switch to the closing return 18.
                switch (reply.getPacketType()) {
                    // 正常
                    case RadiusPacketEx.OTP_AUTH_SUCC:
                    case RadiusPacketEx.OTP_SYNC_SUCC:
                    case RadiusPacketEx.OTP_SETPIN_SUCC:
                    case RadiusPacketEx.OTP_TKBIND_SUCC:
                    case RadiusPacketEx.OTP_TKUNBIND_SUCC:
                    case RadiusPacketEx.OTP_TKLOCK_SUCC:
                    case RadiusPacketEx.OTP_TKUNLOCK_SUCC:
                    case RadiusPacketEx.OTP_LOGINUNLCK_SUCC:
                    case RadiusPacketEx.OTP_LOGIN_LOCKED_SUCC:
                    case RadiusPacketEx.OTP_TOKEN_ENABLE_SUCC:
                    case RadiusPacketEx.OTP_TOKEN_DISABLE_SUCC:
                    case RadiusPacketEx.OTP_SENDOTP_SUCC:
                    case RadiusPacketEx.OTP_TOKEN_INVALIDATE_SUCC:
                    case RadiusPacketEx.OTP_REPLACE_TOKEN_SUCC:
                    case RadiusPacketEx.OTP_ONLINE_DIST_SUCC:
                    case RadiusPacketEx.OTP_PUSH_LOGON_SUCC:
                    case RadiusPacketEx.OTP_UNBIND_NO_USER_SUCC:
                    case RadiusPacketEx.OTP_SESSEND_SUCC:
                    case RadiusPacketEx.OTP_SIGN_SUCC:
                    case RadiusPacketEx.OTP_RESAUTH_SUCC:
                    case RadiusPacketEx.OTP_VERIFYPIN_SUCC:
                    case RadiusPacketEx.OTP_SESAUTH_SUCC:
                    case RadiusPacketEx.OTP_SESSYNC_SUCC:
                    case RadiusPacketEx.OTP_SESSYNC_CR_SUCC:
                    case RadiusPacketEx.OTP_SESAUTH_THIRD_SUCC:
                    case RadiusPacketEx.OTP_EDIT_USERINFO_SUCC:
                    case RadiusPacketEx.OTP_ADD_USER_SUCC:
                    case RadiusPacketEx.OTP_DELETE_USER_SUCC:
                        // All success labels above share this return: code 0, no payload, and no
                        // attribute of the reply is read.
                        return new OTPResult(0);
                    // 異常
                    case RadiusPacketEx.OTP_AUTH_REJECT:
                    // Every failure type from here down to the shared return takes the same path:
                    // the server's reason comes from the OTP_FAILED_REASON attribute and is
                    // translated, not passed through as is.
                    case RadiusPacketEx.OTP_SYNC_FAILED:
                    case RadiusPacketEx.OTP_SETPIN_FAILED:
                    case RadiusPacketEx.OTP_ERRSTAT_NEW_FAILED:
                    case RadiusPacketEx.OTP_TKBIND_FAILED:
                    case RadiusPacketEx.OTP_TKQUERY_FAILED:
                    case RadiusPacketEx.OTP_TKUNBIND_FAILED:
                    case RadiusPacketEx.OTP_TKLOCK_FAILED:
                    case RadiusPacketEx.OTP_TKUNLOCK_FAILED:
                    case RadiusPacketEx.OTP_LOGINUNLCK_FAILED:
                    case RadiusPacketEx.OTP_LOGIN_LOCKED_FAILED:
                    case RadiusPacketEx.OTP_TOKEN_ENABLE_FAILED:
                    case RadiusPacketEx.OTP_TOKEN_DISABLE_FAILED:
                    case RadiusPacketEx.OTP_GENOTP_FAILED:
                    case RadiusPacketEx.OTP_BINDSMS_FAILED:
                    case RadiusPacketEx.OTP_GETSERSTATUS_FAILED:
                    case RadiusPacketEx.OTP_SENDOTP_FAILED:
                    case RadiusPacketEx.OTP_TOKEN_INVALIDATE_FAILED:
                    case RadiusPacketEx.OTP_REPLACE_TOKEN_FAILED:
                    case RadiusPacketEx.OTP_GET_BIND_TOKEN_FAILED:
                    case RadiusPacketEx.OTP_TDC_OFFLINE_FAILED:
                    case RadiusPacketEx.OTP_GEN_AC_FAILED:
                    case RadiusPacketEx.OTP_ONLINE_DIST_FAILED:
                    case RadiusPacketEx.OTP_BIND_NO_USER_FAILED:
                    case RadiusPacketEx.OTP_PUSH_LOGON_FAILED:
                    case RadiusPacketEx.OTP_SOFT_DIST_FAILED:
                    case RadiusPacketEx.OTP_UNBIND_NO_USER_FAILED:
                    case RadiusPacketEx.OTP_SESSBEGIN_FAILED:
                    case RadiusPacketEx.OTP_SESSEND_FAILED:
                    case RadiusPacketEx.OTP_SIGN_FAILED:
                    case RadiusPacketEx.OTP_VERIFY_REJ:
                    case RadiusPacketEx.OTP_CHALLENGE_REJ:
                    case RadiusPacketEx.OTP_RESAUTH_FAILED:
                    case RadiusPacketEx.OTP_PASSINFO_FAILED:
                    case RadiusPacketEx.OTP_VERIFYPIN_FAILED:
                    case RadiusPacketEx.OTP_SESAUTH_REJ:
                    case RadiusPacketEx.OTP_SESSYNC_FAILED:
                    case RadiusPacketEx.OTP_UPDATE_KEY_FAILED:
                    case RadiusPacketEx.OTP_GEN_PUK1_FAILED:
                    case RadiusPacketEx.OTP_GEN_PUK2_FAILED:
                    case RadiusPacketEx.OTP_SESSYNC_CR_FAILED:
                    case RadiusPacketEx.OTP_SESAUTH_THIRD_FAILED:
                    case RadiusPacketEx.OTP_IMPORT_TOKEN_FAILED:
                    case RadiusPacketEx.OTP_LIST_TOKEN_FAILED:
                    case RadiusPacketEx.OTP_LIST_USER_FAILED:
                    case RadiusPacketEx.OTP_GET_USERINFO_FAILED:
                    case RadiusPacketEx.OTP_EDIT_USERINFO_FAILED:
                    case RadiusPacketEx.OTP_ADD_USER_FAILED:
                    case RadiusPacketEx.OTP_IMPORT_USER_FAILED:
                    case RadiusPacketEx.OTP_DELETE_USER_FAILED:
                        // Unlike the success branches, this lookup has no null check; if
                        // getAttribute returns null, the dereference on the next line throws
                        // NullPointerException, which the catch below turns into result 18.
                        RadiusAttributeEx reasonAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_FAILED_REASON);
                        // The attribute's bytes are read as one int, and that int must equal one
                        // of the case values in reasonToResult to get a specific result.
                        int reason = AlgHelper.bytesToInt(reasonAttr.getValue());
                        // Example: an OTP_AUTH_REJECT whose reason equals OTP_FAILED_NEED_SYNC
                        // maps to 13 and yields OTPResult(13); a reason equal to OTP_FAILED_NO_ERR
                        // yields 0, the same code a success reply gives; a reason with no case
                        // yields 18.
                        return new OTPResult(reasonToResult(reason));
                    // This success type is kept out of the plain-success group because it carries
                    // a count in OTP_AUTH_RETRY, returned as the int payload of OTPResult(0,
                    // retryCount).
                    case RadiusPacketEx.OTP_ERRSTAT_NEW_SUCC:
                        RadiusAttributeEx retryAttr =reply.getAttribute(RadiusAttributeValuesEx.OTP_AUTH_RETRY);
                        // A success packet type alone is not enough: without the retry attribute
                        // the reply yields 18, not 0, and the same rule holds in every
                        // payload-bearing success branch below.
                        if (null != retryAttr) {
                            int retryCount = AlgHelper.bytesToInt(retryAttr.getValue());
                            return new OTPResult(0, retryCount);
                        }else{
                            return new OTPResult(18);
                        }

                    // A token query reply carries its answer in OTP_TOKEN_INFO, and the bytes are
                    // turned into text for the String payload.
                    case RadiusPacketEx.OTP_TKQUERY_SUCC:
                        RadiusAttributeEx tokenInfoAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_TOKEN_INFO);
                        if (null != tokenInfoAttr) {
                            // Text is built by rendering the attribute bytes as a hex string and
                            // passing that to hexToString; every String payload in this method
                            // uses this AlgHelper round trip, so the mapping from bytes to
                            // characters is decided there.
                            String tokenInfo = AlgHelper.hexToString(AlgHelper.bytes2HexString(tokenInfoAttr.getValue()));
                            return new OTPResult(0, tokenInfo);
                        }else{
                            return new OTPResult(18);
                        }

                    // A generated OTP arrives in OTP_USER_PASSWORD, the same attribute read for
                    // OTP_GEN_AC_SUCC, OTP_VERIFY_ACK, OTP_UPDATE_KEY_SUCC and both PUK replies;
                    // only the packet type tells these payloads apart.
                    case RadiusPacketEx.OTP_GENOTP_SUCC:
                        RadiusAttributeEx otpAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_USER_PASSWORD);
                        String otp = "";
                        if (null != otpAttr) {
                            otp = AlgHelper.hexToString(AlgHelper.bytes2HexString(otpAttr.getValue()));
                            return new OTPResult(0, otp);
                        }else{
                            return new OTPResult(18);
                        }

                    // Both bind replies return the token serial from OTP_TOKEN_SN as text; because
                    // the two labels share one branch, the OTPResult alone cannot show which of
                    // them arrived.
                    case RadiusPacketEx.OTP_BINDSMS_SUCC:
                    case RadiusPacketEx.OTP_BIND_NO_USER_SUCC:
                        RadiusAttributeEx tokenSnAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_TOKEN_SN);
                        if (null != tokenSnAttr) {
                            String tokenSn = AlgHelper.hexToString(AlgHelper.bytes2HexString(tokenSnAttr.getValue()));
                            return new OTPResult(0, tokenSn);
                        }else{
                            return new OTPResult(18);
                        }

                    // The server status reply is decoded with bytesToInt and returned as the int
                    // payload, the same constructor shape as the retry count above.
                    case RadiusPacketEx.OTP_GETSERSTATUS_SUCC:
                        RadiusAttributeEx stateAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_SERVER_STATUS);
                        if (null != stateAttr) {
                            int bindNum = AlgHelper.bytesToInt(stateAttr.getValue());
                            return new OTPResult(0, bindNum);
                        }else{
                            return new OTPResult(18);
                        }

                    // This is the only branch that needs two attributes: the count from
                    // OTP_USER_BIND_NUMBER and the serials from OTP_TOKEN_SN.
                    case RadiusPacketEx.OTP_GET_BIND_TOKEN_SUCC:
                        RadiusAttributeEx bindNumberAttr = reply.getAttribute(RadiusAttributeValuesEx.OTP_USER_BIND_NUMBER);
                        RadiusAttributeEx tokenSnsAttr = reply.getAttribute(RadiusAttributeValuesEx.OTP_TOKEN_SN);
                        // If either attribute is missing, the result is 18, even when the other
                        // one is present.
                        if (null != bindNumberAttr&&null!=tokenSnsAttr) {
                            int bindNum = AlgHelper.bytesToInt(bindNumberAttr.getValue());
                            String tokenSns = AlgHelper.hexToString(AlgHelper.bytes2HexString(tokenSnsAttr.getValue()));
                            // The three-argument constructor carries both payloads at once; the
                            // serial text is passed on whole, with no splitting in this method.
                            return new OTPResult(0, bindNum,tokenSns);
                        }else{
                            return new OTPResult(18);
                        }

                    // Offline mobile activation data comes from OTP_MOBILE_ACTIVE_DATA and is
                    // returned as text.
                    case RadiusPacketEx.OTP_TDC_OFFLINE_SUCC:
                        RadiusAttributeEx activeDataAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_MOBILE_ACTIVE_DATA);
                        String activeData = "";
                        if (null != activeDataAttr) {
                            activeData = AlgHelper.hexToString(AlgHelper.bytes2HexString(activeDataAttr.getValue()));
                            return new OTPResult(0, activeData);
                        }else{
                            return new OTPResult(18);
                        }

                    // The activation code reply reads OTP_USER_PASSWORD, like the OTP reply above,
                    // and returns it as text.
                    case RadiusPacketEx.OTP_GEN_AC_SUCC:
                        RadiusAttributeEx acDataAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_USER_PASSWORD);
                        if (null != acDataAttr) {
                            String acData = AlgHelper.hexToString(AlgHelper.bytes2HexString(acDataAttr.getValue()));
                            return new OTPResult(0, acData);
                        }else{
                            return new OTPResult(18);
                        }

                    // Soft distribution data from OTP_SOFT_ENCDATA is returned as raw bytes rather
                    // than text.
                    case RadiusPacketEx.OTP_SOFT_DIST_SUCC:
                        RadiusAttributeEx encDataAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_SOFT_ENCDATA);
                        if (null != encDataAttr) {
                            AlgHelper.hexToString(AlgHelper.bytes2HexString(encDataAttr.getValue()));
                            byte[]encData = encDataAttr.getValue();
                            // The byte[] payload is the value getValue returned, handed on with no
                            // decoding.
                            return new OTPResult(0, encData);
                        }else{
                            return new OTPResult(18);
                        }

                    // A session-begin reply returns the session id from OTP_SESSION_ID as raw
                    // bytes; pass info and user info replies use the same byte[] payload form.
                    case RadiusPacketEx.OTP_SESSBEGIN_SUCC:
                        RadiusAttributeEx sessionIdAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_SESSION_ID);
                        if (null != sessionIdAttr) {
                            byte[] sessionId = sessionIdAttr.getValue();
                            return new OTPResult(0, sessionId);
                        }else{
                            return new OTPResult(18);
                        }

                    // A verify acknowledgement returns the server's response from
                    // OTP_USER_PASSWORD as text; its reject counterpart, OTP_VERIFY_REJ, goes
                    // through the failure group instead.
                    case RadiusPacketEx.OTP_VERIFY_ACK:
                        RadiusAttributeEx responseAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_USER_PASSWORD);
                        if (responseAttr != null) {
                            String response = AlgHelper.hexToString(AlgHelper.bytes2HexString(responseAttr.getValue()));
                            return new OTPResult(0, response);
                        }else{
                            return new OTPResult(18);
                        }

                    // A challenge acknowledgement returns the challenge from OTP_CHALLENGE as
                    // text; OTP_CHALLENGE_REJ goes through the failure group instead.
                    case RadiusPacketEx.OTP_CHALLENGE_ACK:
                        RadiusAttributeEx challengeAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_CHALLENGE);
                        if (challengeAttr != null) {
                            String challenge = AlgHelper.hexToString(AlgHelper.bytes2HexString(challengeAttr.getValue()));
                            return new OTPResult(0, challenge);
                        }else{
                            return new OTPResult(18);
                        }

                    // Pass info from OTP_PASS_INFO is passed on as raw bytes.
                    case RadiusPacketEx.OTP_PASSINFO_SUCC:
                        RadiusAttributeEx passInfoAttr =reply.getAttribute(RadiusAttributeValuesEx.OTP_PASS_INFO);
                        if (passInfoAttr != null) {
                            byte [] passInfo=passInfoAttr.getValue();
                            return new OTPResult(0, passInfo);
                        }else {
                            return new OTPResult(18);
                        }

                    // The updated key is read from OTP_USER_PASSWORD and returned as text.
                    case RadiusPacketEx.OTP_UPDATE_KEY_SUCC:
                        RadiusAttributeEx keyAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_USER_PASSWORD);
                        if (keyAttr != null) {
                            String key=AlgHelper.hexToString(AlgHelper.bytes2HexString(keyAttr.getValue()));
                            return new OTPResult(0, key);
                        }else{
                            return new OTPResult(18);
                        }

                    // The PUK1 branch and the PUK2 branch after it are identical; each reads
                    // OTP_USER_PASSWORD as text, so only the packet type shows which value was
                    // produced.
                    case RadiusPacketEx.OTP_GEN_PUK1_SUCC:
                        RadiusAttributeEx puk1Attr=reply.getAttribute(RadiusAttributeValuesEx.OTP_USER_PASSWORD);
                        if (puk1Attr != null) {
                            String puk1 = AlgHelper.hexToString(AlgHelper.bytes2HexString(puk1Attr.getValue()));
                            return new OTPResult(0, puk1);
                        }else{
                            return new OTPResult(18);
                        }

                    case RadiusPacketEx.OTP_GEN_PUK2_SUCC:
                        RadiusAttributeEx puk2Attr=reply.getAttribute(RadiusAttributeValuesEx.OTP_USER_PASSWORD);
                        if (puk2Attr != null) {
                            String puk2 = AlgHelper.hexToString(AlgHelper.bytes2HexString(puk2Attr.getValue()));
                            return new OTPResult(0, puk2);
                        }else{
                            return new OTPResult(18);
                        }

                    // User list and single user info replies share this branch, and both return
                    // OTP_USER_INFO as raw bytes; any structure inside those bytes is left to the
                    // caller.
                    case RadiusPacketEx.OTP_LIST_USER_SUCC:
                    case RadiusPacketEx.OTP_GET_USERINFO_SUCC:
                        RadiusAttributeEx userInfoAttr=reply.getAttribute(RadiusAttributeValuesEx.OTP_USER_INFO);
                        if (null != userInfoAttr) {
                            byte[] userInfo = userInfoAttr.getValue();
                            return new OTPResult(0, userInfo);
                        }else{
                            return new OTPResult(18);
                        }

                }
            } catch (Exception e) {
                // The exception is only printed; control then leaves the try and reaches the final
                // return, so callers get result 18 and never see the exception.
                e.printStackTrace();
            }
        }
        // Reached on a null reply, on a packet type with no case label, and after a caught
        // exception; every labelled case returns before this point.
        return new OTPResult(18);
    }

    /**
     * Translates the server's reason code into the result code used in OTPResult. It is a pure
     * lookup: the same input always gives the same output. Reasons are matched against
     * RadiusAttributeValuesEx constants and four literal values, and anything else yields 18.
     */
    public static int reasonToResult(int rcode){
        // This initial 0 is always overwritten, because every case and the default assign a value
        // before the switch ends.
        int validate_result = 0;
        switch (rcode){
            // This is the only reason that maps to 0.
            case RadiusAttributeValuesEx.OTP_FAILED_NO_ERR:
                validate_result = 0;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_NEED_SYNC:
                validate_result = 13;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_PIN_NOT_INIT:
                validate_result = 33;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_PIN_INVALID:
                validate_result = 14;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_INFO_INVALID:
                validate_result = 2;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_GET_USER_TOKEN:
                validate_result = 28;
                break;
            // Two different reasons share result 80: this one and OTP_FAILED_USER_TOKEN_NOBIND
            // further down, so result 80 alone does not show which one the server sent.
            case RadiusAttributeValuesEx.OTP_FAILED_GET_USER_TOKEN_BIND:
                validate_result = 80;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_SHAREKEY_INVALID:
                validate_result = 12;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_TOKEN_LOST:
                validate_result = 20;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_OTP_INVALID:
                validate_result = 22;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_INFO_INVALID:
                validate_result = 24;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_NOT_EXIST:
                validate_result = 27;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_EXIST:
                validate_result = 127;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_INACTIVE:
                validate_result = 36;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_DISABLED:
                validate_result = 37;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_AUTH_METHOD_INVALID:
                validate_result = 50;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_CHALLENGE_INVALID:
                validate_result = 104;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_LOGOUT:
                validate_result = 38;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_EXPIRE:
                validate_result = 52;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_LOGIN_TEMP_LOCKED:
                validate_result = 54;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_LOGIN_LONG_LOCKED:
                validate_result = 55;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_STATE_EXCEPTION:
                validate_result = 56;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_PIN_DEATH:
                validate_result = 57;
                break;
            // User-level and token-level login locks map to separate pairs, 54/55 and 72/73, so
            // the result shows whether the user or the token was locked, and whether the lock was
            // temporary or long.
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_LOGIN_TEMP_LOCKED:
                validate_result = 72;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_LOGIN_LONG_LOCKED:
                validate_result = 73;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_ADD_USER:
                validate_result = 59;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_GET_DOMAIN:
                validate_result = 60;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_TOKEN_NOTDOMAIN:
                validate_result = 62;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_SET_USER_PIN:
                validate_result = 17;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_OLD_PIN:
                validate_result = 63;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_OLDPIN_EQ_NEWPIN:
                validate_result = 64;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_TOKEN_NOTORG:
                validate_result = 65;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_REPLACE_TOKEN_FAILED:
                validate_result = 66;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_TOKEN_BINDED:
                validate_result = 25;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_SET_USER_TOKEN:
                validate_result = 26;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_BIND_EXCEED:
                validate_result = 106;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_BIND_EXCEED:
                validate_result = 105;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_SMS_BIND_NOTTOKEN:
                validate_result = 107;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_TOKEN_NOBIND:
                validate_result = 80;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_GEN_OTP_FAILED:
                validate_result = 95;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_NOFIND_SMS_TOKEN:
                validate_result = 96;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_NULL_PHONE:
                validate_result = 97;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_SMS_SEND_FAILED:
                validate_result = 98;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_PWD_LENERR:
                validate_result = 74;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_NOFIND_THIRD_CONF:
                validate_result = 81;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_LDPA_THIRD_AUTH:
                validate_result = 82;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_THIRD_AUTH_FILTER_ERR:
                validate_result = 103;
                break;
            // The push logon reasons map to a consecutive run, 109 through 116, followed by 117 to
            // 119 for the push server and HSM reasons.
            case RadiusAttributeValuesEx.OTP_FAILED_PUSHLOGON_REJECT:
                validate_result = 109;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_PUSHLOGON_TIMEOUT:
                validate_result = 110;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_PUSHLOGON_AUTHFAILED:
                validate_result = 111;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_PUSHLOGON_NOTFINDTOKEN:
                validate_result = 112;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_PUSHLOGON_NOTMOBILETOKEN:
                validate_result = 113;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_PUSHLOGON_TOKENNOTDEVICE:
                validate_result = 114;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_PUSHLOGON_TOKENNOTFOUNDDEVICE:
                validate_result = 115;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_PUSHLOGON_DISABLE:
                validate_result = 116;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_INVALID_PUSHSERVER:
                validate_result = 117;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_HSM_DECODE:
                validate_result = 118;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_HSM_ENCODE:
                validate_result = 119;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_PUSHLOGON_MOBILE_CONN_NOT_EXIST:
                validate_result = 201;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_IOS_CONN_EXCEPTION:
                validate_result = 200;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_SESS_NOTEXIST:
                validate_result = 44;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_SESS_ADD:
                validate_result = 42;
                break;
            case RadiusAttributeValuesEx.OTPR_FAILED_NOT_MOBILETOKEN:
                validate_result = 202;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_USER_BIND_MORE_TOKEN:
                validate_result = 91;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKEN_NOACTIVATE:
                validate_result = 108;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_NOT_AGENTCONF:
                validate_result = 68;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_EMPIN_DEATH:
                validate_result = 69;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_EMPIN_INVALID:
                validate_result = 70;
                break;
            // Result 83 is also produced for OTP_FAILED_TOKENEXT_NULL below, so, like 80, it does
            // not point to one reason.
            case RadiusAttributeValuesEx.OTP_FAILED_GEN_AC_INVALID:
                validate_result = 83;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_GEN_AC_ENABLED:
                validate_result = 84;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_GEN_AC_EXPIRE:
                validate_result = 85;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_GEN_AC_UDID_ERR:
                validate_result = 86;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_GEN_AC_LOCKED:
                validate_result = 87;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_TOKENEXT_NULL:
                validate_result = 83;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_PUK1MODE_NONSUPPORT:
                validate_result = 88;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_PUK2MODE_NONSUPPORT:
                validate_result = 89;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_SERVER_CODE:
                validate_result = 99;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_ACTIVE_CODE:
                validate_result = 100;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_CHALLENGE_LEN_ERR:
                validate_result = 101;
                break;
            // These four reasons are written as bare numbers, and each maps to the next integer:
            // 119 gives 120, and so on up to 122 giving 123. Because case labels must be distinct,
            // no named reason constant in this switch can equal any of 119 through 122.
            case 119:
                validate_result = 120;
                break;
            case 120:
                validate_result = 121;
                break;
            case 121:
                validate_result = 122;
                break;
            case 122:
                validate_result = 123;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_INVALID_TOKEN_TYPE:
                validate_result = 124;
                break;
            case RadiusAttributeValuesEx.OTP_ON_LINE_NO_DISPATCH:
                validate_result = 125;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_REPLAY:
                validate_result = 126;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_OPER_FAILED:
                validate_result =102;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_UNKNOWN_ERR:
                validate_result =79;
                break;
            case RadiusAttributeValuesEx.OTP_FAILED_REQ_INVALID:
                validate_result=5;
                break;
            // Any reason without a case gives 18. No listed reason maps to 18, so 18 from this
            // method always means the reason was not recognised.
            default:
                validate_result = 18;

        }
        // The value returned here becomes the code of the OTPResult built in processResponse's
        // failure branch.
        return validate_result;
    }
}
