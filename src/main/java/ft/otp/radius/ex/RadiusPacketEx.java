/*
 * Models one packet in an OTP extension of RADIUS: a packet type code, a one-byte identifier, an
 * optional authenticator and a set of attributes keyed by attribute type. Constructors check the
 * type range and load attributes through setAttributes, which runs each entry through the
 * overridable validateAttribute hook before storing it. Ids come from a static counter shared by
 * every instance and guarded by its own lock. The attribute map is guarded by synchronizing on the
 * map itself, and getAttributeBytes concatenates the attribute encodings without the 20-byte
 * header, so the caller builds that header.
 */
package ft.otp.radius.ex;

import ft.otp.radius.ex.exception.InvalidParameterException;
import ft.otp.radius.ex.exception.RadiusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* A class representing Radius packets.
*/
public class RadiusPacketEx
{

	/**
	 * Whole-packet size limits in bytes; the minimum equals the header length, so a packet with no
	 * attributes is exactly 20 bytes.
	 */
	public static final int MIN_PACKET_LENGTH = 20;
    public static final int MAX_PACKET_LENGTH = 4096;
	/**
	 * Size of the code, identifier, length and authenticator that precede the attributes;
	 * getAttributeBytes returns only what follows these 20 bytes.
	 */
	public static final short RADIUS_HEADER_LENGTH = 20;
	public static final String EMPTYSTRING = "";
		
	/**
	 * Type codes come in triples: a request code n, its success reply n+1 and its failure reply
	 * n+2, e.g. OTP_SYNC_REQUEST 4 is answered by 5 or 6.
	 */
	public static final int OTP_AUTH_REQUEST = 1;
	public static final int OTP_AUTH_SUCC = 2;
	public static final int OTP_AUTH_REJECT = 3;
	public static final int OTP_SYNC_REQUEST = 4;
	public static final int OTP_SYNC_SUCC = 5;
	public static final int OTP_SYNC_FAILED = 6;
	public static final int OTP_SETPIN_REQUEST = 7;
	public static final int OTP_SETPIN_SUCC = 8;
	public static final int OTP_SETPIN_FAILED = 9;
	public static final int OTP_ISFIRST_REQUEST = 10;
	public static final int OTP_ISFIRST_SUCC = 11;
	public static final int OTP_ISFIRST_FAILED = 12;
	public static final int OTP_ERRSTAT_NEW_REQUEST = 13;
	public static final int OTP_ERRSTAT_NEW_SUCC = 14;
	public static final int OTP_ERRSTAT_NEW_FAILED = 15;
	public static final int OTP_TKBIND_REQUEST = 16;
	public static final int OTP_TKBIND_SUCC = 17;
	public static final int OTP_TKBIND_FAILED = 18;
	public static final int OTP_OFFLINE_REQUEST = 19;
	public static final int OTP_OFFLINE_SUCC = 20;
	public static final int OTP_OFFLINE_FAILED = 21;

	/**
	 * The triple pattern continues unbroken from 22 to 57, regardless of whether a request is
	 * suffixed REQUEST or REQ.
	 */
	public static final int OTP_TKQUERY_REQUEST = 22;
	public static final int OTP_TKQUERY_SUCC = 23;
	public static final int OTP_TKQUERY_FAILED = 24;
	public static final int OTP_TKUNBIND_REQ = 25;
	public static final int OTP_TKUNBIND_SUCC = 26;
	public static final int OTP_TKUNBIND_FAILED = 27;
	public static final int OTP_TKLOCK_REQUEST = 28;
	public static final int OTP_TKLOCK_SUCC = 29;
	public static final int OTP_TKLOCK_FAILED = 30;
	public static final int OTP_TKUNLOCK_REQ = 31;
	public static final int OTP_TKUNLOCK_SUCC = 32;
	public static final int OTP_TKUNLOCK_FAILED = 33;
	public static final int OTP_LOGINUNLCK_REQ = 34;
	public static final int OTP_LOGINUNLCK_SUCC = 35;
	public static final int OTP_LOGINUNLCK_FAILED = 36;
	public static final int OTP_LOGIN_LOCKED_REQ = 37;
	public static final int OTP_LOGIN_LOCKED_SUCC = 38;
	public static final int OTP_LOGIN_LOCKED_FAILED = 39;
	public static final int OTP_TOKEN_ENABLE_REQ = 40;
	public static final int OTP_TOKEN_ENABLE_SUCC = 41;
	public static final int OTP_TOKEN_ENABLE_FAILED = 42;
	public static final int OTP_TOKEN_DISABLE_REQ = 43;
	public static final int OTP_TOKEN_DISABLE_SUCC = 44;
	public static final int OTP_TOKEN_DISABLE_FAILED = 45;
	public static final int OTP_GENOTP_REQUEST = 46;
	public static final int OTP_GENOTP_SUCC = 47;
	public static final int OTP_GENOTP_FAILED = 48;
	public static final int OTP_BINDSMS_REQ = 49;
	public static final int OTP_BINDSMS_SUCC = 50;
	public static final int OTP_BINDSMS_FAILED = 51;
	public static final int OTP_GETSERSTATUS_REQ = 52;
	public static final int OTP_GETSERSTATUS_SUCC = 53;
	public static final int OTP_GETSERSTATUS_FAILED = 54;
	public static final int OTP_SENDOTP_REQUEST = 55;
	public static final int OTP_SENDOTP_SUCC = 56;
	public static final int OTP_SENDOTP_FAILED = 57;	
	
	/**
	 * Numbering jumps from 57 to 70, so codes 58 to 69 have no constant in this class.
	 */
	public static final int OTP_GET_AGENT_CONF_REQ = 70;
	public static final int OTP_GET_AGENT_CONF_SUCC = 71;
	public static final int OTP_GET_AGENT_CONF_FAILED = 72;
	public static final int OTP_TOKEN_INVALIDATE_REQ = 73;
	public static final int OTP_TOKEN_INVALIDATE_SUCC = 74;
	public static final int OTP_TOKEN_INVALIDATE_FAILED = 75;	
	public static final int OTP_REPLACE_TOKEN_REQUEST = 76;
	public static final int OTP_REPLACE_TOKEN_SUCC = 77;
	public static final int OTP_REPLACE_TOKEN_FAILED = 78;
	public static final int OTP_GRACE_PERIOD_REQUEST = 79;
	public static final int OTP_GRACE_PERIOD_SUCC = 80;
	public static final int OTP_GRACE_PERIOD_FAILED = 81;
	
	public static final int OTP_GET_BIND_TOKEN_REQ = 82;
	public static final int OTP_GET_BIND_TOKEN_SUCC = 83;
	public static final int OTP_GET_BIND_TOKEN_FAILED = 84;
	
	public static final int OTP_TDC_OFFLINE_REQ = 85;
	public static final int OTP_TDC_OFFLINE_SUCC = 86;
	public static final int OTP_TDC_OFFLINE_FAILED = 87;
	
	public static final int OTP_GEN_AC_REQ = 88;
	public static final int OTP_GEN_AC_SUCC = 89;
	public static final int OTP_GEN_AC_FAILED = 90;
	
	public static final int OTP_ONLINE_DIST_REQ = 91;
	public static final int OTP_ONLINE_DIST_SUCC = 92;
	public static final int OTP_ONLINE_DIST_FAILED = 93;

	public static final int OTP_BIND_NO_USER_REQ    = 94;
	public static final int OTP_BIND_NO_USER_SUCC   = 95;
	public static final int OTP_BIND_NO_USER_FAILED = 96;
	
	/**
	 * This triple is numbered 109 to 111, yet it appears before the 100 to 105 block, so source
	 * order does not follow numeric order.
	 */
	public static final int OTP_UNBIND_NO_USER_REQ    = 109;
	public static final int OTP_UNBIND_NO_USER_SUCC   = 110;
	public static final int OTP_UNBIND_NO_USER_FAILED = 111;
	
	/**
	 * Request codes 100 and 103 carry no REQ suffix, but their replies still sit at +1 and +2.
	 */
	public static final int OTP_PUSH_LOGON	        = 100;	
    public static final int OTP_PUSH_LOGON_SUCC     = 101;
    public static final int OTP_PUSH_LOGON_FAILED   = 102;
	public static final int OTP_SOFT_DIST	        = 103;	
    public static final int OTP_SOFT_DIST_SUCC     = 104;
    public static final int OTP_SOFT_DIST_FAILED   = 105;	

	public static final int OTP_SESSBEGIN_REQ 		= 130;
	public static final int OTP_SESSBEGIN_SUCC 		= 131;
	public static final int OTP_SESSBEGIN_FAILED 	= 132;
	public static final int OTP_SESSEND_REQ 		= 133;
	public static final int OTP_SESSEND_SUCC 		= 134;
	public static final int OTP_SESSEND_FAILED 		= 135;
	
	public static final int OTP_SIGN_REQ 			= 136;
	public static final int OTP_SIGN_SUCC 			= 137;
	public static final int OTP_SIGN_FAILED 		= 138;
	
	
	/**
	 * These two triples name their replies ACK and REJ, in the same +1 and +2 positions as SUCC
	 * and FAILED elsewhere.
	 */
	public static final int OTP_VERIFY_REQ 			= 139;
	public static final int OTP_VERIFY_ACK 			= 140;
	public static final int OTP_VERIFY_REJ 			= 141;
	
	public static final int OTP_CHALLENGE_REQ 		= 142;
	public static final int OTP_CHALLENGE_ACK 		= 143;
	public static final int OTP_CHALLENGE_REJ 		= 144;
	
	
	public static final int OTP_RESAUTH_REQ			= 145;
	public static final int OTP_RESAUTH_SUCC		= 146;
	public static final int OTP_RESAUTH_FAILED		= 147;	

	public static final int OTP_PASSINFO_REQ	    = 148;
	public static final int OTP_PASSINFO_SUCC		= 149;
	public static final int OTP_PASSINFO_FAILED		= 150;

	public static final int OTP_VERIFYPIN_REQ       = 151;
	public static final int OTP_VERIFYPIN_SUCC      = 152;
	public static final int OTP_VERIFYPIN_FAILED    = 153;
	
	public static final int OTP_SESAUTH_REQ         = 154;
	public static final int OTP_SESAUTH_SUCC        = 155;
	public static final int OTP_SESAUTH_REJ         = 156;

	public static final int OTP_SESSYNC_REQ         = 157;
	public static final int OTP_SESSYNC_SUCC        = 158;
	public static final int OTP_SESSYNC_FAILED      = 159;
	
	public static final int OTP_UPDATE_KEY_REQ      = 160;
	public static final int OTP_UPDATE_KEY_SUCC     = 161;
	public static final int OTP_UPDATE_KEY_FAILED   = 162;  
	
	public static final int OTP_GEN_PUK1_REQ      = 163;
	public static final int OTP_GEN_PUK1_SUCC     = 164;
	public static final int OTP_GEN_PUK1_FAILED   = 165;
	public static final int OTP_GEN_PUK2_REQ      = 166;
	public static final int OTP_GEN_PUK2_SUCC     = 167;
	public static final int OTP_GEN_PUK2_FAILED   = 168;

	public static final int OTP_GEN_ONLINE_AC_REQ      = 175;
	public static final int OTP_GEN_ONLINE_AC_SUCC     = 176;
	public static final int OTP_GEN_ONLINE_AC_FAILED   = 177;

	public static final int OTP_BIND_MOBILE_REQ = 181;
	public static final int OTP_BIND_MOBILE_SUCC = 182;
	public static final int OTP_BIND_MOBILE_FAILED = 183;
	public static final int OTP_BIND_SOFT_REQ = 184;
	public static final int OTP_BIND_SOFT_SUCC = 185;
	public static final int OTP_BIND_SOFT_FAILED = 186;
	
	public static final int OTP_SESSYNC_CR_REQ		= 187;
	public static final int OTP_SESSYNC_CR_SUCC		= 188;	
	public static final int OTP_SESSYNC_CR_FAILED	= 189;	
	
	public static final int OTP_SESAUTH_THIRD_REQ 		= 190;
	public static final int OTP_SESAUTH_THIRD_SUCC 		= 191;
	public static final int OTP_SESAUTH_THIRD_FAILED 	= 192;
	
	public static final int OTP_IMPORT_TOKEN_REQ    = 193;
	public static final int OTP_IMPORT_TOKEN_SUCC   = 194;
	public static final int OTP_IMPORT_TOKEN_FAILED = 195;
	public static final int OTP_LIST_TOKEN_REQ      = 196;
	public static final int OTP_LIST_TOKEN_SUCC     = 197;
	public static final int OTP_LIST_TOKEN_FAILED   = 198;
	public static final int OTP_LIST_USER_REQ      	= 199;
	public static final int OTP_LIST_USER_SUCC     	= 200;
	public static final int OTP_LIST_USER_FAILED   	= 201;
	public static final int OTP_GET_USERINFO_REQ   	= 202;
	public static final int OTP_GET_USERINFO_SUCC  	= 203;
	public static final int OTP_GET_USERINFO_FAILED = 204;
	public static final int OTP_EDIT_USERINFO_REQ   = 205;
	public static final int OTP_EDIT_USERINFO_SUCC  = 206;
	public static final int OTP_EDIT_USERINFO_FAILED= 207;
	public static final int OTP_ADD_USER_REQ	    = 208;
	public static final int OTP_ADD_USER_SUCC	    = 209;
	public static final int OTP_ADD_USER_FAILED	    = 210;
	public static final int OTP_IMPORT_USER_REQ	    = 211;
	public static final int OTP_IMPORT_USER_SUCC    = 212;
	public static final int OTP_IMPORT_USER_FAILED  = 213;
	public static final int OTP_DELETE_USER_REQ     = 214;
	public static final int OTP_DELETE_USER_SUCC    = 215;
	public static final int OTP_DELETE_USER_FAILED  = 216;
	
	/**
	 * Largest code that fits one unsigned byte; the main constructor's check accepts up to 256,
	 * and the no-argument constructor uses 255.
	 */
	public static final int OTP_MAX_REQ_CODE = 255;

    //------------------------------------------------------------------------
    // Member Variables

    /**
     * Lock for synchronizing packet id generation.
     */
    private static Object nextPacketIdLock = new Object();

    /**
     * Packet identifier for the next packet to be sent.
     */
    private static byte nextPacketId = 0;

    // my packetType
    private int packetType = 0;

    // my packetIdentifier
    private byte packetIdentifier = 0;

	// my authenticator
	private byte[] packetAuthenticator = null;

    // map of my attributes with their type as key
    private Map attributes;

    //------------------------------------------------------------------------
    // Constructors

    /**
     * Creates a RadiusPacket without attributes.
     */
    public RadiusPacketEx() throws InvalidParameterException
    {
        // Defaults the type to 255 and, like the other auto-id constructors, draws an id from the
        // shared counter.
        this(255, getAndIncrementPacketIdentifier(), new ArrayList());
    }

    /**
     * Creates a RadiusPacket with packet type <code>type</code>, an
     * autogenerated packet id and no attributes.
     */
    public RadiusPacketEx(int type) throws InvalidParameterException
    {
        // Java evaluates the id argument before the main constructor's range check runs, so a
        // rejected type still advances the counter.
        this(type, getAndIncrementPacketIdentifier(), new ArrayList());
    }

    /**
     * Creates a RadiusPacket with packet type <code>type</code>, packet id
     * <code>packetIdentifier</code> and no attributes.
     */
    public RadiusPacketEx(int type, byte packetIdentifier) throws InvalidParameterException
    {
        // Keeps the caller's id exactly, and the static counter is not touched.
        this(type, packetIdentifier, new ArrayList());
    }

    /**
     * Creates a RadiusPacket with packet type <code>type</code>, an
     * autogenerated packet id and attributes <code>attributes</code>.
     */
    public RadiusPacketEx(int type, List attributes) throws InvalidParameterException
    {
        // The list's entries are checked one by one by setAttributes inside the main constructor.
        this(type, getAndIncrementPacketIdentifier(), attributes);
    }

    /**
     * Creates a RadiusPacket with packet type <code>type</code>, packet id
     * <code>packetIdentifier</code> and attributes <code>attributes</code>.
     */
    public RadiusPacketEx(int type, byte packetIdentifier, List attributes) throws InvalidParameterException
    {
        // Accepts 1 to 256 inclusive; 0 and negative values are rejected before any field is set.
        if (type < 1 || type > 256) 
            throw new InvalidParameterException("Type was out of bounds");
        
        if (null == attributes) 
            throw new InvalidParameterException("Attribute List was null");

        this.packetType = type;
        this.packetIdentifier = packetIdentifier;
        // The map must exist before setAttributes writes into it. Because entries are keyed by
        // type, two list entries of the same type leave only the later one stored.
        this.attributes = new HashMap();
        setAttributes(attributes);
    }

    //------------------------------------------------------------------------
    // Initialization

    /**
     * Sets the passed in <code>RadiusAttribute</code> as an attribute of this
     * packet.
     *
     * @param radiusAttribute  The <code>RadiusAttribute</code> to set.
     * @throws InvalidParameterException if the passed in
     * <code>radiusAttribute</code> is <code>null</code>.
     */
    public void setAttribute(RadiusAttributeEx radiusAttribute)
        throws InvalidParameterException
    {
        // The null check runs before validateAttribute, so subclasses that override the hook never
        // receive null.
        if (null == radiusAttribute) 
            throw new InvalidParameterException("radiusAttribute was null");
        
        validateAttribute(radiusAttribute);
        synchronized(attributes) {
          // put replaces any attribute already stored under the same type, so a packet holds at
          // most one attribute per type.
          attributes.put(radiusAttribute.getType(),radiusAttribute);
        }
    }

    /**
     * Sets the attributes of this packet.
     *
     * @param attributes a <code>List</code> of
     * <code>RadiusAttribute</code> objects to be used as the attributes.
     * @throws InvalidParameterException if the passed in
     * <code>List</code> is <code>null</code> or if the
     * <code>List</code> contains an entry that doesn't implement
     * <code>RadiusAttribute</code> or if any entry is not valid according to
     * <code>validateAttribute(RadiusAttributeEx attribute)</code>.
     */
    public void setAttributes(List attributes) throws InvalidParameterException
    {
        if (null == attributes) 
            throw new InvalidParameterException("Attribute List was null");

        // Entries are applied one at a time; if a later entry fails its cast or validation, the
        // earlier entries remain stored in the map.
        Iterator i = attributes.iterator();
        while (i.hasNext())
        {
            RadiusAttributeEx attribute;
            try
            {
                // The cast is inside the try so that a foreign object in the raw List surfaces as
                // InvalidParameterException. An InvalidParameterException thrown by
                // validateAttribute passes through uncaught.
                attribute = (RadiusAttributeEx) i.next();
                validateAttribute(attribute);
            }
            catch (ClassCastException e)
            {
                throw new InvalidParameterException("Attribute List contained an entry that was not a net.sourceforge.jradiusclient.RadiusAttribute");
            }
            // The lock is taken per entry, so another thread may observe the map with only part of
            // the list applied.
            synchronized(this.attributes) {
              this.attributes.put(attribute.getType(),attribute);
            }
         }
    }

    /**
     * Validates the passed in <code>RadiusAttribute</code>.
     *
     * @param attribute The <code>RadiusAttribute</code> to validate.
     * @throws InvalidParameterException if <code>attribute</code> is invalid for some reason.
     */
    protected void validateAttribute(RadiusAttributeEx attribute) throws InvalidParameterException
    {
    }

    /**
     * Gets the <code>RadiusAttribute</code> with type <code>type</code>.
     *
     * @param attributeType The type of the desired <code>RadiusAttribute</code>.
     * @return The <code>RadiusAttribute</code> with type <code>type</code>.
     * @throws InvalidParameterException if <code>type</code> is out of bounds.
     * @throws RadiusException if no <code>RadiusAttribute</code> is found for the given attributeType.
     */
    public RadiusAttributeEx getAttribute(int attributeType) throws InvalidParameterException, RadiusException {
        // Accepts 0 to 256. An in-range type with nothing stored produces RadiusException, so this
        // method never returns null.
        if (attributeType < 0 || attributeType > 256) 
            throw new InvalidParameterException("attributeType is out of bounds");
        
        RadiusAttributeEx result = null;
        synchronized(attributes) {
          // Reads under the same monitor the writers use, so a concurrent setAttribute cannot
          // alter the HashMap in the middle of the lookup.
          result = (RadiusAttributeEx)attributes.get(attributeType);
        }
        if (null == result)
        {
            throw new RadiusException("No attribute found for type " + attributeType);
        }
        return result;
    }

    /**
     * Gets the attributes of this packet.
     *
     * @return the attributes of this packet.
     */
    public Collection getAttributes()
    {
        // Returns the HashMap's live values view rather than a copy, so later setAttribute calls
        // show through it. The map's lock is not taken here.
        return attributes.values();
    }

    //------------------------------------------------------------------------
    // Getters and Setters

    /**
     * Gets this packet's packet type.
     */
    public int getPacketType()
    {
        return this.packetType;
    }

    /**
     * Gets this packet's packet identifier.
     */
    public byte getPacketIdentifier()
    {
        // The byte is signed, so ids above 127 come back negative; masking with 0xFF gives the 0
        // to 255 value.
        return this.packetIdentifier;
    }

    /**
     * Gets the bytes of the attributes for this packet.  This does not include
     * the code, packet identifier, length, or authenticator.
     */
    protected final byte[] getAttributeBytes() throws RadiusException
    {
        // The buffer grows as needed; an empty attribute map yields an empty array.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		byte[] bts = null;
		synchronized(attributes) {
			// Attributes are written in HashMap iteration order, not insertion order; types set as
			// 5 then 1 may be emitted in either order.
			Iterator i = attributes.values().iterator();
			while (i.hasNext())
			{
				try
				{
					buffer.write(((RadiusAttributeEx)i.next()).getBytes());
				}
				catch (IOException e)
				{
					// OutputStream.write(byte[]) declares IOException even for an in-memory
					// buffer; it is rewrapped so callers handle only RadiusException.
					throw new RadiusException("Error writing bytes to ByteArrayOutputStream!!!");
				}
			}
			// The array is taken while still holding the lock, so the bytes match exactly the set
			// of attributes that was iterated.
			bts = buffer.toByteArray();
		}
		return bts;
    }

    /**
     * Gets a packet identifier by getting the current one then incrementing it
     * for the next request. This method is thread safe.
     */
    private static byte getAndIncrementPacketIdentifier()
    {
        byte packetIdentifier;
        // A single static lock serializes id assignment across all instances and threads, so no
        // two concurrent callers receive the same value from one increment.
        synchronized(nextPacketIdLock)
        {
            packetIdentifier = nextPacketId;
            // Byte arithmetic wraps: a counter at 127 returns 127 and becomes -128. After 256
            // calls the ids start repeating.
            nextPacketId++;
        }
        return packetIdentifier;
    }

	public void setPacketType(int packetType)
	{
		// Unlike the constructors, this setter does no range check and stores any int.
		this.packetType = packetType;
	}

	public byte[] getPacketAuthenticator()
	{
		// Returns the stored array itself, which is null until setPacketAuthenticator is called.
		return packetAuthenticator;
	}
	
	public void setPacketAuthenticator(byte[] bts)
	{
		// Stores the caller's array reference without copying it, so later writes to that array
		// change this packet's authenticator.
		packetAuthenticator = bts;
	}

}
