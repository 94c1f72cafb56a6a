/*
 * Builds, sends and checks RADIUS-style one-time-password requests over UDP using a shared secret.
 * authenticate is the entry point: it has encryptPacket stamp a request authenticator on the
 * request and hide its password, PIN and next-OTP values, then composeRadiusPacket frames it as a
 * datagram and the socket helper sends it with retries. checkRadiusPacket verifies the reply's
 * response authenticator against the request authenticator, parses its attributes and decodes any
 * password attribute. Every hash runs through one shared MD5 digest and the secret fixed at
 * construction, so each helper resets the digest first and calls on one instance must not overlap.
 */
package ft.otp.radius.ex;

import ft.otp.network.IOTPSocket;
import ft.otp.radius.ex.exception.InvalidParameterException;
import ft.otp.radius.ex.exception.RadiusException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The shared secret is fixed once per instance, because its setter is private and only the
 * constructor calls it.
 */
public class RadiusClient {

    /**
     * After construction this holds a non-empty secret, since setSharedSecret rejects null and "".
     */
    private String sharedSecret = "";
    private MessageDigest md5MessageDigest;

    /**
     * Not the MD5 output size, which is 16 bytes: it is the total input length that encodePassword
     * pads the authenticator and secret up to before hashing.
     */
    private static final int MD5_LEN = 48;

    /**
     * Creates a new RADIUS client using the plain text passed in as the shared secret
     *
     * @param sharedSecret
     *            The shared secret between this client and the intended RADIUS
     *            server
     * @throws RadiusException
     *             if MD5 MessageDigest cannot be found
     * @throws InvalidParameterException
     *             if sharedSecret is null or empty
     */
    public RadiusClient(String sharedSecret) throws RadiusException,
            InvalidParameterException {
        // The secret is validated before the digest lookup, so a null or empty secret fails with
        // InvalidParameterException even when MD5 is available.
        setSharedSecret(sharedSecret);
        try {
            md5MessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            throw new RadiusException(nsaex.getMessage());
        }
    }


    /**
     * Sends the RADIUS request packet to the configured RADIUS server and
     * returns the server's response packet
     *
     * @param accessRequest
     *            The RADIUS request packet to be encrypted, validated and sent
     * @return RadiusPacket The RADIUS server's response, or null if no
     *         response was received
     * @throws RadiusException
     *             Malformed RADIUS packet
     * @throws InvalidParameterException
     *             If accessRequest is null
     * @throws IOException
     *             Error sending/receiving socket
     */
    public RadiusPacketEx authenticate(RadiusPacketEx accessRequest, IOTPSocket socketHelper, int retries)
            throws RadiusException, InvalidParameterException, IOException {
        if (null == accessRequest) {
            throw new InvalidParameterException(
                    "accessRequest parameter cannot be null");
        }
        
        // Type and identifier are read before encryption; encryptPacket returns the same object,
        // so these values still match the request that is sent.
        byte packetType = (byte) accessRequest.getPacketType();
        byte packetIdentifier = accessRequest.getPacketIdentifier();
        byte[] key = accessRequest.getPacketAuthenticator();
        // A request that already carries an authenticator is sent as is, which avoids encrypting
        // its secret attributes a second time.
        if (key == null) {
          accessRequest = encryptPacket(accessRequest);
          key = accessRequest.getPacketAuthenticator();
        }
        // Attribute bytes are taken after encryption, so the length and the datagram carry the
        // encrypted values.
        byte[] attributeBytes = accessRequest.getAttributeBytes();
        short packetLength = (short) (RadiusPacketEx.RADIUS_HEADER_LENGTH + attributeBytes.length);

        int port = socketHelper.getConfig().getAuthenticationPort();
        // Sync requests go to the synchronization port; every other type uses the authentication
        // port.
        if (accessRequest.getPacketType() == RadiusPacketEx.OTP_SYNC_REQUEST) {
          port = socketHelper.getConfig().getSynchronizationPort();
        }
        
        DatagramPacket dpkt = this.composeRadiusPacket(port,
        		socketHelper.getConfig().getAuthHostname(), packetType, packetIdentifier, packetLength, key, attributeBytes);
        
        DatagramPacket responsePacket = null;
        // Each pass sends the same datagram and waits for one reply; with retries 3 there are at
        // most three sends, and with zero or less nothing is sent and null is returned.
        for (int i = 0; i < retries; i++) {
          responsePacket = socketHelper.sendAndRecevieMessge(dpkt);
          if(null != responsePacket){
            break;
          }
        }
        if (null == responsePacket) {
          return null;
        }
        
        // The request authenticator is passed on because the response authenticator is computed
        // over it and the reply's password is decoded with it.
        RadiusPacketEx response = checkRadiusPacket(responsePacket, packetIdentifier, key);
        // Clearing the authenticator and attributes means a reused request object gets a fresh
        // authenticator on its next call, but the caller must add its attributes again.
        accessRequest.setPacketAuthenticator(null);
        accessRequest.getAttributes().clear();
        
        return response;
    }

    /**
     * Takes a RADIUS request packet, generates and adds the packet authenticator
     * then encrypts the User-Password, PIN and next OTP fields if they exist.
     * Fields that do not exist are not added
     *
     * @param accessRequest
     *            plain text access-request packet to be encrypted
     * @return Radius The encrypted RadiusPacket
     * @throws RadiusException
     *             the packet authenticator cannot be generated
     * @throws InvalidParameterException
     *             If accessRequest is null
     */
    public RadiusPacketEx encryptPacket(RadiusPacketEx accessRequest)
            throws RadiusException, InvalidParameterException {
        if (null == accessRequest) {
            throw new InvalidParameterException(
                    "accessRequest parameter cannot be null");
        }

        // An existing authenticator marks the packet as already encrypted, so it is returned
        // untouched.
        if (accessRequest.getPacketAuthenticator() != null) { 
          return accessRequest;
        }
        
        // The authenticator is stored first, because the password keystream below is derived from
        // it.
        byte[] key = makeRFC2865RequestAuthenticator();
        accessRequest.setPacketAuthenticator(key);

        try {
            // A RadiusException from the lookup is ignored, so this field is left as it is and the
            // PIN and next-OTP steps still run.
            byte[] password = accessRequest.getAttribute(RadiusAttributeValuesEx.OTP_USER_PASSWORD)
                    .getValue();
            if (null != password && password.length > 0) {
                byte[] encryptedPassword = encodePassword(password, key);
                accessRequest.setAttribute(new RadiusAttributeEx(
                        RadiusAttributeValuesEx.OTP_USER_PASSWORD,
                        encryptedPassword));
            }
        } catch (RadiusException e) {
            ;
        }
        
        try {
          byte[] password = accessRequest.getAttribute(RadiusAttributeValuesEx.OTP_USER_PIN)
                  .getValue();
          if (null != password && password.length > 0) {
              byte[] encryptedPassword = encodePassword(password, key);
              accessRequest.setAttribute(new RadiusAttributeEx(
              	RadiusAttributeValuesEx.OTP_USER_PIN,
                      encryptedPassword));
          }
        } catch (RadiusException e) {
        }
        try {
          byte[] password = accessRequest.getAttribute(RadiusAttributeValuesEx.OTP_NEXT_OTP)
                  .getValue();
          if (null != password && password.length > 0) {
              byte[] encryptedPassword = encodePassword(password, key);
              accessRequest.setAttribute(new RadiusAttributeEx(
              	RadiusAttributeValuesEx.OTP_NEXT_OTP,
                      encryptedPassword));
          }
        } catch (RadiusException e) {
        }

        return accessRequest;
    }

    /**
     * Takes a user password and an authenticator code and encrypts the password.
     *
     * @param password
     *            The password to be encrypted
     * @param authenticator
     *            The authenticator set for this RADIUS request packet
     */
    private byte[] encodePassword(byte[] password, byte[] authenticator) {
        byte[] encryptedPassword = new byte[password.length];
        // Example: a 16-byte authenticator and a 10-character secret give 22 zero bytes, so the
        // digest input totals 48; if the two together exceed 48, the negative size makes the array
        // allocation throw NegativeArraySizeException.
        int padLength = MD5_LEN - authenticator.length - sharedSecret.length();
        md5MessageDigest.reset();

        byte[] padding = new byte[padLength];
        for (int i = 0; i < padding.length; i++) {
            padding[i] = 0x00;
        }

        // first the authenticator, then the shared secret
        md5MessageDigest.update(authenticator);
        md5MessageDigest.update(sharedSecret.getBytes());
        md5MessageDigest.update(padding); // add padding to 48 bytes
        // The digest is 16 bytes, and it is the only keystream for the whole value.
        byte[] cipher = md5MessageDigest.digest();

        // every password byte is XORed with the digest, repeated every 16 bytes
        for (int i = 0; i < password.length; i++) {
            // Index 17 uses cipher[1], so bytes 16 apart share a key byte; because XOR undoes
            // itself, the same call also decodes a value encoded with the same authenticator.
            encryptedPassword[i] = (byte) (password[i] ^ cipher[i % 0x10]);
        }
        return encryptedPassword;
    }

    /**
     * Produces a 16-byte request authenticator as the MD5 of the secret followed by 16 random
     * bytes, so it changes with every request.
     */
    private byte[] makeRFC2865RequestAuthenticator() {
        byte[] authenticator = new byte[16];
        SecureRandom rand = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            authenticator[i] = (byte) rand.nextInt();
        }

        md5MessageDigest.reset();

        md5MessageDigest.update(this.sharedSecret.getBytes());
        md5MessageDigest.update(authenticator);
        byte[] key = md5MessageDigest.digest();
        return key;
    }

    /**
     * Computes MD5 over code, identifier, two-byte big-endian length, request authenticator,
     * attributes and secret, which checkRadiusPacket compares with the reply.
     */
    private byte[] makeRFC2865ResponseAuthenticator(byte code, byte id,
            short length, byte[] requestAuthenticator, byte[] attributeBytes) {
        md5MessageDigest.reset();

        md5MessageDigest.update(code);
        md5MessageDigest.update(id);

        // Example: length 300 gives msb 0x01 and lsb 0x2C, the network byte order of the length
        // field.
        byte msb = (byte) (length >> 8);
        md5MessageDigest.update(msb);
        byte lsb = (byte) (length & 0xFF);
        md5MessageDigest.update(lsb);

        md5MessageDigest.update(requestAuthenticator, 0, requestAuthenticator.length);
        md5MessageDigest.update(attributeBytes, 0, attributeBytes.length);
        md5MessageDigest.update(this.sharedSecret.getBytes());

        byte[] key = md5MessageDigest.digest();
        return key;
    }

    /**
     * Same layout as the response authenticator, but with 16 zero bytes in place of a request
     * authenticator.
     */
    @SuppressWarnings("unused")
    private byte[] makeRFC2866RequestAuthenticator(byte code, byte id,
            short length, byte[] attributeBytes) {
        byte[] authenticator = new byte[16];
        for (int i = 0; i < 16; i++) {
            authenticator[i] = 0x00;
        }

        md5MessageDigest.reset();

        md5MessageDigest.update(code);
        md5MessageDigest.update(id);

        byte msb = (byte) (length >> 8);
        md5MessageDigest.update(msb);
        byte lsb = (byte) (length & 0xFF);
        md5MessageDigest.update(lsb);

        md5MessageDigest.update(authenticator, 0, authenticator.length);
        md5MessageDigest.update(attributeBytes, 0, attributeBytes.length);
        md5MessageDigest.update(this.sharedSecret.getBytes());

        byte[] key = md5MessageDigest.digest();
        return key;
    }

    /**
     * Returns the secret as plain text.
     */
    public String getSharedSecret() {
        return this.sharedSecret;
    }

    private void setSharedSecret(String sharedSecret)
            throws InvalidParameterException {
        if (sharedSecret == null) {
            throw new InvalidParameterException(
                    "Shared secret can not be null!");
        }

        if (sharedSecret.equals("")) {
            throw new InvalidParameterException(
                    "Shared secret can not be an empty string!");
        }

        this.sharedSecret = sharedSecret;
    }

    /**
     * Returns null when the declared length is shorter than a header, throws RadiusException on an
     * authenticator mismatch or bad attribute layout, and otherwise returns the parsed reply.
     */
    private RadiusPacketEx checkRadiusPacket(DatagramPacket packet, byte id,
            byte[] authenticator) throws RadiusException {
        ByteArrayInputStream baistream = new ByteArrayInputStream(packet
                .getData());
        DataInputStream stream = new DataInputStream(baistream);
        RadiusPacketEx pkt = null;

        try {
            // Masking gives the unsigned code, 0 to 255.
            int packetType = stream.readByte() & 0x000000FF;
            byte packetIdentifier = stream.readByte();
            // A differing identifier is only printed, and the reply is still checked and parsed.
            if (packetIdentifier != id) {
                System.out.println("The RADIUS Server returned the wrong Identifier.");
            }
            // The mask is undone by the short cast: a declared length of 0x8000 becomes negative
            // and takes the early null return below.
            short packetLength = (short) (stream.readShort() & 0x0000FFFF); // 2,
                                                                            // u_short
            byte[] responseAuth = new byte[16];
            stream.readFully(responseAuth);
            if (packetLength < RadiusPacketEx.RADIUS_HEADER_LENGTH) {
                return pkt;
            }
            // Attribute bytes are read exactly as far as the declared length, so any extra
            // datagram bytes are not hashed or parsed.
            byte[] responseAttributes = new byte[packetLength - RadiusPacketEx.RADIUS_HEADER_LENGTH];
            stream.readFully(responseAttributes);

            byte[] expectedResponseAuthenticator = makeRFC2865ResponseAuthenticator(
                    (byte) packetType, packetIdentifier, packetLength,
                    authenticator, responseAttributes);

            // validate response packet
            if (responseAuth.length != 16
                    || expectedResponseAuthenticator.length != 16) {
                throw new RadiusException("Authenticator length is incorrect.");
            }

            // Any differing byte rejects the reply before attributes are parsed, so a reply signed
            // with another secret or request authenticator never reaches the caller.
            for (int i = 0; i < responseAuth.length; i++) {
                if (responseAuth[i] != expectedResponseAuthenticator[i]) {
                    throw new RadiusException(
                            "Authenticators do not match, response packet not validated!");

                }
            }

            pkt = new RadiusPacketEx(packetType, packetIdentifier);
            int responseAttributesLength = responseAttributes.length;
            if (responseAttributesLength > 0) {
                DataInputStream attrStream = new DataInputStream(
                        new ByteArrayInputStream(responseAttributes));
                int type = 0;
                int length = 0;
                // Each attribute is a type byte, a length byte that counts those two bytes, and
                // length minus 2 value bytes; i advances by the full length.
                for (int i = 0; i < responseAttributesLength;) {
                    type = attrStream.readByte() & 0x00FF;
                    length = (attrStream.readByte() & 0x00FF);
                    // the user info attribute takes up the rest of the packet
                    if(type == RadiusAttributeValuesEx.OTP_USER_INFO){
                      // The user-info attribute's own length byte is overridden, so it takes every
                      // remaining byte and ends the loop.
                      length = responseAttributesLength - i;
                    }
                    // A length under 2 would give a negative value size, and one past the
                    // remaining bytes would read beyond the attributes, so both abort.
                    if (length < 2 || length > responseAttributesLength - i) {
                        throw new RadiusException(
                                "Invalid response attributes sent back from server.");
                    }
                    byte[] value = new byte[length - 2];
                    attrStream.read(value, 0, length - 2);
                    pkt.setAttribute(new RadiusAttributeEx(type, value));
                    i += length;
                }
                attrStream.close();
            }
            

          // A password in the reply is decoded with the same keystream as the request, because
          // encodePassword reverses its own XOR.
          try {
            byte[] password = pkt.getAttribute(RadiusAttributeValuesEx.OTP_USER_PASSWORD)
                    .getValue();
            
            if (password.length > 0) {
              byte[] encryptedPassword = encodePassword(password, authenticator);
              pkt.setAttribute(new RadiusAttributeEx(
              	RadiusAttributeValuesEx.OTP_USER_PASSWORD,
                      encryptedPassword));

            }
          } catch (RadiusException e) {
            ;
          }

            
        } catch (IOException ioex) {
            // Read failures, such as a datagram shorter than the declared length, surface as
            // RadiusException.
            throw new RadiusException(ioex.getMessage());
        } catch (InvalidParameterException ipx) {
            // Attribute construction errors are reported as a malformed reply.
            throw new RadiusException(
                    "Invalid response attributes sent back from server.");
        } finally {
            // Close failures on these in-memory streams are ignored, so they do not hide the
            // result or an earlier exception.
            try {
                stream.close();
                baistream.close();
            } catch (IOException ex) {
                ;
            }
        }

        return pkt;
    }

    /**
     * Writes the header as code, identifier and two-byte length, then the authenticator and the
     * attributes, into one datagram addressed to host and port.
     */
    private DatagramPacket composeRadiusPacket(int port, InetAddress host,
            byte packetType, byte packetIdentifier, short packetLength, byte[] authenticator,
            byte[] attributeBytes) throws RadiusException {
        ByteArrayOutputStream bostream = new ByteArrayOutputStream();
        DataOutputStream dostream = new DataOutputStream(bostream);
        DatagramPacket dpkt = null;
        try {
            dostream.writeByte(packetType);
            dostream.writeByte(packetIdentifier);

            dostream.writeShort(packetLength);
            // Only the first 16 authenticator bytes are written; a shorter array makes write throw
            // IndexOutOfBoundsException.
            dostream.write(authenticator, 0, 16);
            dostream.write(attributeBytes, 0, attributeBytes.length);

            dpkt = new DatagramPacket(new byte[packetLength], packetLength);
            dpkt.setPort(port);
            dpkt.setAddress(host);
            dpkt.setLength(packetLength);
            // setData replaces the placeholder buffer and resets the length to the bytes written,
            // which equals packetLength when that was computed as header plus attribute bytes.
            dpkt.setData(bostream.toByteArray());

            dostream.close();
            bostream.close();
        } catch (IOException ex) {
            throw new RadiusException(ex.getMessage());
        }

        return dpkt;
    }
}
