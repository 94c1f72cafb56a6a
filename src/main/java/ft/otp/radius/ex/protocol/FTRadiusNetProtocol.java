package ft.otp.radius.ex.protocol;

import ft.otp.agent.OTPResult;
import ft.otp.radius.ex.RadiusAttributeEx;
import ft.otp.radius.ex.RadiusPacketEx;
import ft.otp.util.alg.AlgHelper;

public class FTRadiusNetProtocol {
    public static OTPResult processResponse(RadiusPacketEx rSR) {
        if (rSR != null) {
            try {
                switch (rSR.getPacketType()) {
                    // 正常
                    case 2:
                    case 5:
                    case 8:
                    case 17:
                    case 26:
                    case 29:
                    case 32:
                    case 35:
                    case 38:
                    case 41:
                    case 44:
                    case 56:
                    case 74:
                    case 77:
                    case 92:
                    case 101:
                    case 110:
                    case 134:
                    case 137:
                    case 146:
                    case 152:
                    case 155:
                    case 158:
                    case 188:
                    case 191:
                    case 206:
                    case 209:
                    case 215:
                        return new OTPResult(0);
                    // 異常
                    case 3:
                    case 6:
                    case 9:
                    case 15:
                    case 18:
                    case 24:
                    case 27:
                    case 30:
                    case 33:
                    case 36:
                    case 39:
                    case 42:
                    case 45:
                    case 48:
                    case 51:
                    case 54:
                    case 57:
                    case 75:
                    case 78:
                    case 84:
                    case 87:
                    case 90:
                    case 93:
                    case 96:
                    case 102:
                    case 105:
                    case 111:
                    case 132:
                    case 135:
                    case 138:
                    case 141:
                    case 144:
                    case 147:
                    case 150:
                    case 153:
                    case 156:
                    case 159:
                    case 162:
                    case 165:
                    case 168:
                    case 189:
                    case 192:
                    case 195:
                    case 198:
                    case 201:
                    case 204:
                    case 207:
                    case 210:
                    case 213:
                    case 216:
                        RadiusAttributeEx attr_=rSR.getAttribute(12);
                        int resultId = AlgHelper.bytesToInt(attr_.getValue());
                        return new OTPResult(reasonToResult(resultId));
                    case 14:
                        RadiusAttributeEx attr12 =rSR.getAttribute(14);
                        if (null != attr12) {
                            int token_id = AlgHelper.bytesToInt(attr12.getValue());
                            return new OTPResult(0, token_id);
                        }else{
                            return new OTPResult(18);
                        }

                    case 23:
                        RadiusAttributeEx attr13=rSR.getAttribute(19);
                        if (null != attr13) {
                            String tokenType = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr13.getValue()));
                            return new OTPResult(0, tokenType);
                        }else{
                            return new OTPResult(18);
                        }

                    case 47:
                        RadiusAttributeEx attr14=rSR.getAttribute(2);
                        String tkKeyAlias = "";
                        if (null != attr14) {
                            tkKeyAlias = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr14.getValue()));
                            return new OTPResult(0, tkKeyAlias);
                        }else{
                            return new OTPResult(18);
                        }

                    case 50:
                    case 95:
                        RadiusAttributeEx attr3=rSR.getAttribute(16);
                        if (null != attr3) {
                            String alias = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr3.getValue()));
                            return new OTPResult(0, alias);
                        }else{
                            return new OTPResult(18);
                        }

                    case 53:
                        RadiusAttributeEx attr15=rSR.getAttribute(25);
                        if (null != attr15) {
                            int bindNum = AlgHelper.bytesToInt(attr15.getValue());
                            return new OTPResult(0, bindNum);
                        }else{
                            return new OTPResult(18);
                        }

                    case 83:
                        RadiusAttributeEx attr = rSR.getAttribute(33);
                        RadiusAttributeEx attr_str = rSR.getAttribute(16);
                        if (null != attr&&null!=attr_str) {
                            int userID = AlgHelper.bytesToInt(attr.getValue());
                            String tokenAlias = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr_str.getValue()));
                            return new OTPResult(0, userID,tokenAlias);
                        }else{
                            return new OTPResult(18);
                        }

                    case 86:
                        RadiusAttributeEx attr2=rSR.getAttribute(35);
                        String tk_alias = "";
                        if (null != attr2) {
                            tk_alias = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr2.getValue()));
                            return new OTPResult(0, tk_alias);
                        }else{
                            return new OTPResult(18);
                        }

                    case 89:
                        RadiusAttributeEx attr4=rSR.getAttribute(2);
                        if (null != attr4) {
                            String userId = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr4.getValue()));
                            return new OTPResult(0, userId);
                        }else{
                            return new OTPResult(18);
                        }

                    case 104:
                        RadiusAttributeEx attr6=rSR.getAttribute(39);
                        if (null != attr6) {
                            AlgHelper.hexToString(AlgHelper.bytes2HexString(attr6.getValue()));
                            byte[]tokenIds = attr6.getValue();
                            return new OTPResult(0, tokenIds);
                        }else{
                            return new OTPResult(18);
                        }

                    case 131:
                        RadiusAttributeEx attr16=rSR.getAttribute(21);
                        if (null != attr16) {
                            byte[] typeArray = attr16.getValue();
                            return new OTPResult(0, typeArray);
                        }else{
                            return new OTPResult(18);
                        }

                    case 140:
                        RadiusAttributeEx attr5=rSR.getAttribute(2);
                        if (attr5 != null) {
                            String userIdst = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr5.getValue()));
                            return new OTPResult(0, userIdst);
                        }else{
                            return new OTPResult(18);
                        }

                    case 143:
                        RadiusAttributeEx attr7=rSR.getAttribute(22);
                        if (attr7 != null) {
                            String resyncType = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr7.getValue()));
                            return new OTPResult(0, resyncType);
                        }else{
                            return new OTPResult(18);
                        }

                    case 149:
                        RadiusAttributeEx attr8 =rSR.getAttribute(23);
                        if (attr8 != null) {
                            byte [] replynums=attr8.getValue();
                            return new OTPResult(0, replynums);
                        }else {
                            return new OTPResult(18);
                        }

                    case 161:
                        RadiusAttributeEx attr9=rSR.getAttribute(2);
                        if (attr9 != null) {
                            String mobileUserId=AlgHelper.hexToString(AlgHelper.bytes2HexString(attr9.getValue()));
                            return new OTPResult(0, mobileUserId);
                        }else{
                            return new OTPResult(18);
                        }

                    case 164:
                        RadiusAttributeEx attr10=rSR.getAttribute(2);
                        if (attr10 != null) {
                            String userid = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr10.getValue()));
                            return new OTPResult(0, userid);
                        }else{
                            return new OTPResult(18);
                        }

                    case 167:
                        RadiusAttributeEx attr11=rSR.getAttribute(2);
                        if (attr11 != null) {
                            String unbindUserId = AlgHelper.hexToString(AlgHelper.bytes2HexString(attr11.getValue()));
                            return new OTPResult(0, unbindUserId);
                        }else{
                            return new OTPResult(18);
                        }

                    case 200:
                    case 203:
                        RadiusAttributeEx attr17=rSR.getAttribute(46);
                        if (null != attr17) {
                            byte[] replyNum = attr17.getValue();
                            return new OTPResult(0, replyNum);
                        }else{
                            return new OTPResult(18);
                        }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new OTPResult(18);
    }

    public static int reasonToResult(int rcode){
        int validate_result = 0;
        switch (rcode){
            case 0:
                validate_result = 0;
                break;
            case 1:
                validate_result = 13;
                break;
            case 2:
                validate_result = 33;
                break;
            case 3:
                validate_result = 14;
                break;
            case 4:
                validate_result = 2;
                break;
            case 5:
                validate_result = 28;
                break;
            case 6:
                validate_result = 80;
                break;
            case 7:
                validate_result = 12;
                break;
            case 8:
                validate_result = 20;
                break;
            case 9:
                validate_result = 22;
                break;
            case 11:
                validate_result = 24;
                break;
            case 12:
                validate_result = 27;
                break;
            case 13:
                validate_result = 127;
                break;
            case 14:
                validate_result = 36;
                break;
            case 15:
                validate_result = 37;
                break;
            case 16:
                validate_result = 50;
                break;
            case 18:
                validate_result = 104;
                break;
            case 19:
                validate_result = 38;
                break;
            case 20:
                validate_result = 52;
                break;
            case 22:
                validate_result = 54;
                break;
            case 23:
                validate_result = 55;
                break;
            case 24:
                validate_result = 56;
                break;
            case 25:
                validate_result = 57;
                break;
            case 26:
                validate_result = 72;
                break;
            case 27:
                validate_result = 73;
                break;
            case 29:
                validate_result = 59;
                break;
            case 30:
                validate_result = 60;
                break;
            case 32:
                validate_result = 62;
                break;
            case 33:
                validate_result = 17;
                break;
            case 34:
                validate_result = 63;
                break;
            case 35:
                validate_result = 64;
                break;
            case 36:
                validate_result = 65;
                break;
            case 37:
                validate_result = 66;
                break;
            case 49:
                validate_result = 25;
                break;
            case 50:
                validate_result = 26;
                break;
            case 51:
                validate_result = 106;
                break;
            case 52:
                validate_result = 105;
                break;
            case 54:
                validate_result = 107;
                break;
            case 55:
                validate_result = 80;
                break;
            case 56:
                validate_result = 95;
                break;
            case 57:
                validate_result = 96;
                break;
            case 58:
                validate_result = 97;
                break;
            case 59:
                validate_result = 98;
                break;
            case 66:
                validate_result = 74;
                break;
            case 67:
                validate_result = 81;
                break;
            case 68:
                validate_result = 82;
                break;
            case 69:
                validate_result = 103;
                break;
            case 71:
                validate_result = 109;
                break;
            case 72:
                validate_result = 110;
                break;
            case 73:
                validate_result = 111;
                break;
            case 74:
                validate_result = 112;
                break;
            case 75:
                validate_result = 113;
                break;
            case 76:
                validate_result = 114;
                break;
            case 77:
                validate_result = 115;
                break;
            case 78:
                validate_result = 116;
                break;
            case 79:
                validate_result = 117;
                break;
            case 80:
                validate_result = 118;
                break;
            case 81:
                validate_result = 119;
                break;
            case 82:
                validate_result = 201;
                break;
            case 83:
                validate_result = 200;
                break;
            case 84:
                validate_result = 44;
                break;
            case 85:
                validate_result = 42;
                break;
            case 86:
                validate_result = 202;
                break;
            case 91:
                validate_result = 91;
                break;
            case 92:
                validate_result = 108;
                break;
            case 100:
                validate_result = 68;
                break;
            case 101:
                validate_result = 69;
                break;
            case 102:
                validate_result = 70;
                break;
            case 103:
                validate_result = 83;
                break;
            case 104:
                validate_result = 84;
                break;
            case 105:
                validate_result = 85;
                break;
            case 106:
                validate_result = 86;
                break;
            case 107:
                validate_result = 87;
                break;
            case 108:
                validate_result = 83;
                break;
            case 109:
                validate_result = 88;
                break;
            case 110:
                validate_result = 89;
                break;
            case 111:
                validate_result = 99;
                break;
            case 112:
                validate_result = 100;
                break;
            case 113:
                validate_result = 101;
                break;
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
            case 123:
                validate_result = 124;
                break;
            case 124:
                validate_result = 125;
                break;
            case 125:
                validate_result = 126;
                break;
            case 500:
                validate_result =102;
                break;
            case 512:
                validate_result =79;
                break;
            case 256:
                validate_result=5;
                break;
            default:
                validate_result = 18;

        }
        return validate_result;
    }
}
