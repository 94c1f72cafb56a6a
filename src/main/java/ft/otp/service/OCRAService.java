/*
 * Client side of a session-based OTP and OCRA exchange, in which each operation fills in a
 * RadiusPacketEx request and passes it to the inherited sessionWithServer. sessionInit creates or
 * reuses the inherited sessInfo and opens a session; the byte data in the server's reply becomes
 * the session id. The setters then store a user name, static password and token SN in sessInfo
 * without contacting the server. Each request method copies the session id and whichever stored
 * values it needs into attributes of the shared accessRequest packet, sets a packet type and sends
 * it. Every method that needs a session returns code 39 when there is no session id and 42 when
 * the state is not SESS_EST, so calls must come after sessionInit and before sessionEnd or
 * sessionUnInit. Missing required input returns code 2 before the packet is changed.
 */
package ft.otp.service;

import ft.otp.agent.OTPResult;
import ft.otp.entity.SessionInfo;
import ft.otp.radius.ex.RadiusAttributeEx;
import ft.otp.radius.ex.RadiusAttributeValuesEx;
import ft.otp.radius.ex.RadiusPacketEx;
import ft.otp.radius.ex.exception.InvalidParameterException;
import ft.otp.util.tool.StrTool;

/**
 * Takes sessInfo, sessionWithServer and the OTP_TYPE_AUTH and OTP_TYPE_SYNC arguments from
 * Session2. One instance holds at most one session at a time, in sessInfo.
 */
public class OCRAService extends Session2 {
    /**
     * A single packet object shared by all request methods. Each call sets a new packet type and
     * attributes on this same instance instead of building a new one; only sessionEnd replaces it.
     * Calls change this field and sessInfo without synchronization, so overlapping calls from
     * several threads must not share one instance.
     */
    RadiusPacketEx accessRequest = null;

    public OCRAService() {
        try {
            // If the RadiusPacketEx constructor throws, the exception is only printed and
            // accessRequest stays null.
            accessRequest = new RadiusPacketEx();
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p/>
     * ocra service session operation ( begin session: begin OCRA session <br>
     * initialistion session info object; <br>
     *
     * @return OTPResult
     */
    public OTPResult sessionInit() {
        // An existing SessionInfo is kept rather than replaced, and sessionBegin then decides
        // whether its contents must be cleared.
        if (sessInfo == null) {
            sessInfo = new SessionInfo();
        }
        // The server's result for opening the session is returned unchanged. Code 0 means sessInfo
        // now holds the session id and is in SESS_EST.
        return sessionBegin();
    }

    /**
     * <p/>
     * ocra service session operation ( end session: end OCRA session <br>
     * release session info object; <br>
     *
     * @return OTPResult
     */
    public OTPResult sessionUnInit() {
        // Ends the server session first, while sessInfo still holds the session id. If no session
        // was open, sessionEnd returns 39 or 42, and this method passes that code on after
        // releasing the local data.
        OTPResult tRes = sessionEnd();
        // destroy session info object
        if (sessInfo != null) {
            sessInfo.release();
            sessInfo = null;
        }
        // A failed end result is returned as it is. On success a new OTPResult with code 0 is
        // returned instead of the server's result object, so no data from that reply reaches the
        // caller.
        if (tRes.getResultCode() != 0) {
            return tRes;
        }
        return new OTPResult(0);
    }

    /**
     * Session begin entity
     *
     * @return OTPResult
     */
    private OTPResult sessionBegin() {
        // In the code shown, only sessionInit calls this method, and it sets sessInfo first, so
        // this branch covers direct misuse.
        if (sessInfo == null) {
            return new OTPResult(39);
        }
        // A leftover user, token SN, session id, sign data or pin, or any state other than
        // SESS_INIT, shows that an earlier session used this instance, so everything is cleared
        // before a new session is requested.
        if (sessInfo.getUser() != null || sessInfo.getTokenSn() != null
                || sessInfo.getSessionId() != null
                || sessInfo.getSignData() != null || sessInfo.getPin() != null
                || sessInfo.getState() != SessionInfo.SESS_INIT)
            sessInfo.clear();
        // set the first packet for session
        accessRequest.setPacketType(RadiusPacketEx.OTP_SESSBEGIN_REQ);
        // send to server
        OTPResult tResult = sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        // Only code 0 opens the session. The state becomes SESS_EST, and the reply's byte data is
        // stored as the session id that every later request sends back. On any other code, state
        // and id are not touched here.
        if (tResult.getResultCode() == 0) {
            sessInfo.setState(SessionInfo.SESS_EST);
            sessInfo.setSessionId(tResult.getByteData());
        }

        return tResult;
    }

    /**
     * Close OCRA session(end session) <br>
     * send end oath session message to server
     *
     * @return OTPResult
     */
    public OTPResult sessionEnd() {
        // The same guard starts every session method. For example, a second sessionEnd call
        // returns 42 while the session id is still present, because the first call set the state
        // to SESS_END or SESS_UNKNOWN.
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(
                    42);
        try {
            // A new packet is built for the end request and stays in accessRequest for later
            // calls. If the constructor throws, the assignment does not happen, the old packet is
            // kept and 79 is returned.
            accessRequest = new RadiusPacketEx();
            // set packet type as close request
            accessRequest.setPacketType(RadiusPacketEx.OTP_SESSEND_REQ);
            // The id is read before the clear() call below, because it must still travel with this
            // request.
            byte[] sessionId = sessInfo.getSessionId();
            // set sessionId attribute
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            OTPResult tResult = sessionWithServer(this.accessRequest, OTP_TYPE_AUTH);
            // clear session info
            sessInfo.clear();
            // SESS_END on code 0 and SESS_UNKNOWN otherwise. Both differ from SESS_EST, so every
            // session method returns 39 or 42 until sessionInit runs again.
            if (tResult.getResultCode() == 0) {
                sessInfo.setState(SessionInfo.SESS_END);

            } else {
                sessInfo.setState(SessionInfo.SESS_UNKNOWN);
            }
            return tResult;

        } catch (InvalidParameterException e) {
            // An InvalidParameterException raised while the packet is built or sent is reported as
            // 79. Other exceptions reach the caller.
            e.printStackTrace();
            return new OTPResult(79);
        }

    }

    /**
     * Set user name to session
     *
     * @return OTPResult
     */
    public OTPResult sessionSetUserName(String userName) {
        // Only stores the name locally; it is sent later, when a request method copies it into a
        // packet. The session guard applies here too, and a name rejected by StrTool.strNotNull
        // gives 2.
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        // check session's state
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(
                    42);
        // must have user name
        if (!StrTool.strNotNull(userName))
            return new OTPResult(2);
        // set user name to session
        sessInfo.setUser(userName);
        return new OTPResult(0);
    }

    /**
     * Set static password to session
     *
     * @return OTPResult
     */
    public OTPResult sessionSetPassword(String password) {
        // Stored as the pin. sessionVerifyOCRA and sessionVerifyOtp send it as OTP_USER_PIN when
        // it is set, while sessionVerifyPassword uses its own argument instead.
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(
                    42);
        if (!StrTool.strNotNull(password))
            return new OTPResult(2);
        // set static password to session
        sessInfo.setPin(password);
        return new OTPResult(0);
    }

    /**
     * Set token's SN to session
     *
     * @return OTPResult
     */
    public OTPResult sessionSetTokenSN(String tokenSN) {
        // Most requests accept either a user or a token SN. updateKey requires the token SN, and
        // sessionGetPassInfo sends it only in addition to a user.
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);
        if (!StrTool.strNotNull(tokenSN))
            return new OTPResult(2);
        // set token's SN to session
        sessInfo.setTokenSn(tokenSN);
        return new OTPResult(0);
    }

    /**
     * Server generates challenge to client <br>
     * client call this method to get challenge
     *
     * @return OTPResult
     */
    public OTPResult sessionGenChlg() {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        // check session's state
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        // must have user or token SN
        if (!StrTool.strNotNull(user) && !StrTool.strNotNull(tokenSN))
            return new OTPResult(2);

        // The request carries only the session id plus whichever of user and token SN are set. The
        // returned OTPResult is passed back unchanged, and nothing from it is stored in sessInfo.
        try {
            // set access request packet type
            accessRequest.setPacketType(RadiusPacketEx.OTP_CHALLENGE_REQ);
            byte[] sessionId = sessInfo.getSessionId();
            // set session Id
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);

            // set user attribute
            if (StrTool.strNotNull(user)) {
                // getBytes() encodes with the JVM's default charset, as every string attribute in
                // this class does, so non-ASCII values depend on that setting on both ends.
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set token SN
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Verify OCRA value <br>
     * sends challenge, static password and OCRA value to server
     *
     * @return OTPResult
     */
    public OTPResult sessionVerifyOCRA(String challengeData,
                                       String dynamicPass) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        // Unlike most request methods, this one requires neither a user nor a token SN. Only the
        // dynamic password is mandatory; user, token SN, pin and challenge are each added only
        // when present.
        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        String pin = sessInfo.getPin();
        // must have response value from token, set dynamic as dynamic password,
        // pin as static password
        if (!StrTool.strNotNull(dynamicPass))
            return new OTPResult(2);
        try {
            // set request type
            accessRequest.setPacketType(RadiusPacketEx.OTP_RESAUTH_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            // set user if exist
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set token SN if exist
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set pin if exist
            if (StrTool.strNotNull(pin)) {
                // The stored static password goes in OTP_USER_PIN, and the token's response goes
                // in OTP_USER_PASSWORD below.
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_PIN, pin.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set challenge data if exist
            if (StrTool.strNotNull(challengeData)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_CHALLENGE, challengeData.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set must have dynamic password
            attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_USER_PASSWORD, dynamicPass.getBytes());
            accessRequest.setAttribute(attribute);
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Entity sign operation
     *
     * @return OTPResult
     */
    public OTPResult sessionSign(String data, String paramName) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        // All conditions must hold: data and paramName present, and a user or a token SN. For
        // example, data set with paramName empty returns 2 before anything is sent.
        if (!StrTool.strNotNull(data) || !StrTool.strNotNull(paramName)
                || !(StrTool.strNotNull(user) || StrTool.strNotNull(tokenSN)))
            return new OTPResult(2);
        try {
            // set request type
            accessRequest.setPacketType(RadiusPacketEx.OTP_SIGN_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            // set user if exist
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set token SN if exist
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set data
            attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_USER_PASSWORD, data.getBytes());
            accessRequest.setAttribute(attribute);
            if (StrTool.strNotNull(paramName)) {
                // paramName goes into sessInfo's sign data and is read back for the challenge
                // attribute, so that attribute must be built before emptySignData runs.
                sessInfo.setSignData(paramName);
            }
            attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_CHALLENGE,
                    sessInfo.getSignData().getBytes());
            accessRequest.setAttribute(attribute);
            // The sign data is emptied before sending, whatever the result, so it does not stay in
            // sessInfo after this call.
            sessInfo.emptySignData();
            // send request to server
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            return new OTPResult(79);

        }

    }

    /**
     * Entity sign operation(CVS)
     *
     * @param data challenge data
     *
     * @return OTPResult
     */
    public OTPResult sessionCVS(String data) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        // Data is mandatory, and so is a user or a token SN. Missing either gives 2.
        if (!StrTool.strNotNull(data)
                || !(StrTool.strNotNull(user) || StrTool.strNotNull(tokenSN)))
            return new OTPResult(2);
        try {
            // set request type
            accessRequest.setPacketType(RadiusPacketEx.OTP_VERIFY_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            // set user if exist
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set token SN if exist
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set challenge data
            attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_CHALLENGE, data.getBytes());
            accessRequest.setAttribute(attribute);
            // send to server
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Verify OTP
     *
     * @param dynamicPassword OTP which user should input
     *
     * @return OTPResult
     */
    public OTPResult sessionVerifyOtp(String dynamicPassword) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        String pin = sessInfo.getPin();

        // Unlike sessionVerifyOCRA, this method requires a user or a token SN, and it sends no
        // challenge attribute.
        if (!StrTool.strNotNull(dynamicPassword)
                || !(StrTool.strNotNull(user) || StrTool.strNotNull(tokenSN)))
            return new OTPResult(2);
        try {
            // set request type
            accessRequest.setPacketType(RadiusPacketEx.OTP_SESAUTH_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            // set user if exist
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set token SN if exist
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set static password if exist
            if (StrTool.strNotNull(pin)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_PIN, pin.getBytes());
                accessRequest.setAttribute(attribute);
            }

            attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_USER_PASSWORD,
                    dynamicPassword.getBytes());
            accessRequest.setAttribute(attribute);
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Verify all passwords
     *
     * @param dynamicPassword password user input
     *
     * @return OTPResult
     */
    public OTPResult sessionVerifyAllPassword(String dynamicPassword) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        // Takes the same checks as sessionVerifyOtp, but under OTP_SESAUTH_THIRD_REQ the stored
        // pin is never sent. The whole input goes in OTP_USER_PASSWORD.
        if (!StrTool.strNotNull(dynamicPassword)
                || !(StrTool.strNotNull(user) || StrTool.strNotNull(tokenSN)))
            return new OTPResult(2);
        try {
            // set request type
            accessRequest.setPacketType(RadiusPacketEx.OTP_SESAUTH_THIRD_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            // set user if exist
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set token SN if exist
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }

            attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_USER_PASSWORD,
                    dynamicPassword.getBytes());
            accessRequest.setAttribute(attribute);
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * query password information from server
     *
     * @return OTPResult OTPResult
     */
    public OTPResult sessionGetPassInfo() {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        // A user name is required here; a token SN alone returns 2 and is only sent alongside the
        // user.
        if (!StrTool.strNotNull(user))
            return new OTPResult(2);

        try {
            // set request type
            accessRequest.setPacketType(RadiusPacketEx.OTP_PASSINFO_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);

            // Added without a check, because the check above already guarantees a user.
            attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_USER_NAME,
                    user.getBytes());
            accessRequest.setAttribute(attribute);
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Verify static password
     *
     * @return OTPResult
     */
    public OTPResult sessionVerifyPassword(String staticPassword) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        // Needs a user and the static password argument. The token SN and the pin stored in
        // sessInfo are not sent.
        if (!StrTool.strNotNull(staticPassword) || !StrTool.strNotNull(user))
            return new OTPResult(2);
        try {

            accessRequest.setPacketType(RadiusPacketEx.OTP_VERIFYPIN_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);

            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }

            // The argument, not sessInfo's pin, is sent as OTP_USER_PIN.
            attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_USER_PIN, staticPassword
                    .getBytes());
            accessRequest.setAttribute(attribute);
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * time/event synchronuous
     *
     * @param otp      OTP value
     * @param syncData token encrypted data
     *
     * @return OTPResult
     */
    public OTPResult sessionSyncOTP(String otp, String syncData) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        // The OTP, the sync data and a user or token SN are all required; missing any one gives 2.
        if (!StrTool.strNotNull(otp) || !StrTool.strNotNull(syncData)
                || !(StrTool.strNotNull(user) || StrTool.strNotNull(tokenSN)))
            return new OTPResult(2);
        try {
            // set request type
            accessRequest.setPacketType(RadiusPacketEx.OTP_SESSYNC_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            // set user if exist
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set token SN if exist
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }

            // The current OTP goes in OTP_USER_PASSWORD and syncData goes in OTP_NEXT_OTP.
            attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_USER_PASSWORD,
                    otp.getBytes());
            accessRequest.setAttribute(attribute);

            attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_NEXT_OTP,
                    syncData.getBytes());
            accessRequest.setAttribute(attribute);
            // The two sessionSyncOTP overloads send with OTP_TYPE_SYNC; all other requests in this
            // class use OTP_TYPE_AUTH.
            return sessionWithServer(accessRequest, OTP_TYPE_SYNC);
        } catch (Exception e) {
            // Catches every Exception, so runtime failures while building or sending also return
            // 79 instead of reaching the caller. updateKey and both genPuk methods do the same.
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * time/event synchronous.
     *
     * @param challengeData challenge data
     * @param passData      OTP value
     * @param syncData      token encrypted data
     *
     * @return OTPResult
     */
    public OTPResult sessionSyncOTP(String challengeData, String passData,
                                    String syncData) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        // All three strings are mandatory, plus a user or a token SN.
        if (!StrTool.strNotNull(challengeData) || !StrTool.strNotNull(passData)
                || !StrTool.strNotNull(syncData)
                || !(StrTool.strNotNull(user) || StrTool.strNotNull(tokenSN)))
            return new OTPResult(2);
        try {
            // set request type
            accessRequest.setPacketType(RadiusPacketEx.OTP_SESSYNC_CR_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            // set user if exist
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            // set token SN if exist
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }

            attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_CHALLENGE, challengeData
                    .getBytes());
            accessRequest.setAttribute(attribute);

            attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_USER_PASSWORD,
                    passData.getBytes());
            accessRequest.setAttribute(attribute);

            attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_NEXT_OTP,
                    syncData.getBytes());
            accessRequest.setAttribute(attribute);
            return sessionWithServer(accessRequest, OTP_TYPE_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Update key
     *
     * @param insertData new key data
     *
     * @return OTPResult
     */
    public OTPResult updateKey(String insertData) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String tokenSN = sessInfo.getTokenSn();
        // Only the token SN is checked and sent; a stored user name is ignored by this request.
        if (!StrTool.strNotNull(tokenSN))
            return new OTPResult(2);
        try {
            accessRequest.setPacketType(RadiusPacketEx.OTP_UPDATE_KEY_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);

            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }

            // insertData is optional. When it is null or empty, OTP_CHALLENGE is left out and the
            // request carries only the session id and the token SN.
            if (StrTool.strNotNull(insertData)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_CHALLENGE, insertData
                        .getBytes());
                accessRequest.setAttribute(attribute);
            }
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (Exception e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Request PUK1
     *
     * @param insertData optional data
     *
     * @return OTPResult
     */
    public OTPResult genPuk1(String insertData) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        // Identical to genPuk2 except for the packet type OTP_GEN_PUK1_REQ. A user or a token SN
        // is needed, and insertData is optional.
        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        if (!StrTool.strNotNull(user) && !StrTool.strNotNull(tokenSN))
            return new OTPResult(2);
        try {
            accessRequest
                    .setPacketType(RadiusPacketEx.OTP_GEN_PUK1_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }

            // Optional data goes in OTP_CHALLENGE only when present.
            if (StrTool.strNotNull(insertData)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_CHALLENGE, insertData
                        .getBytes());
                accessRequest.setAttribute(attribute);
            }
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (Exception e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Request PUK2
     *
     * @param insertData optional data
     *
     * @return OTPResult
     */
    public OTPResult genPuk2(String insertData) {
        if (null == sessInfo || null == sessInfo.getSessionId())
            return new OTPResult(39);
        if (sessInfo.getState() != SessionInfo.SESS_EST)
            return new OTPResult(42);

        String user = sessInfo.getUser();
        String tokenSN = sessInfo.getTokenSn();
        if (!StrTool.strNotNull(user) && !StrTool.strNotNull(tokenSN))
            return new OTPResult(2);
        try {
            // Only the packet type differs from genPuk1; the checks and attributes are the same.
            accessRequest
                    .setPacketType(RadiusPacketEx.OTP_GEN_PUK2_REQ);
            // set session Id
            byte[] sessionId = sessInfo.getSessionId();
            RadiusAttributeEx attribute = new RadiusAttributeEx(
                    RadiusAttributeValuesEx.OTP_SESSION_ID, sessionId);
            accessRequest.setAttribute(attribute);
            if (StrTool.strNotNull(user)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_NAME, user.getBytes());
                accessRequest.setAttribute(attribute);
            }
            if (StrTool.strNotNull(tokenSN)) {
                attribute = new RadiusAttributeEx(RadiusAttributeValuesEx.OTP_TOKEN_SN,
                        tokenSN.getBytes());
                accessRequest.setAttribute(attribute);
            }

            if (StrTool.strNotNull(insertData)) {
                attribute = new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_CHALLENGE, insertData
                        .getBytes());
                accessRequest.setAttribute(attribute);
            }
            return sessionWithServer(accessRequest, OTP_TYPE_AUTH);
        } catch (Exception e) {
            e.printStackTrace();
            return new OTPResult(79);
        }
    }

    /**
     * Package-private. Writes the id straight into sessInfo with no checks, so calling it while
     * sessInfo is null throws NullPointerException. The state is not changed, so the other methods
     * still return 42 unless it is already SESS_EST.
     */
    void setSessionId(byte[] sessionId) {
        this.sessInfo.setSessionId(sessionId);
    }

}
