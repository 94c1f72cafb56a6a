/*
 * Holds fixed build metadata as constants and serves it through static getters, which
 * getVersionInfo joins into a four-line report that main prints to standard output.
 */
package ft.otp.version;

/**
 * FT OTP AGENT VERSION
 * 
 */
public class Version {

    private final static String VERSION = "4.5-56415";
    private final static String SVN_PATH = "http://svn.example/svn/es/otpkey/branch/itd/customer_project/116151/enterprise/otp_java/otpagent";
    private final static String BUILT_DATE = "2016-09-09";
    private final static String BUILT_TIME = "13:05:49";
    private final static String BUILT_USER = "Administrator";

    public static String getVersion() {
        return VERSION;
    }

    public static String getBuiltDate() {
        return BUILT_DATE;
    }

    public static String getBuiltTime() {
        return BUILT_TIME;
    }

    public static String getSVN() {
        // The repository path is cut so it starts at the first "/trunk", or failing that at
        // "/branch", and is returned whole otherwise; the check is "> 0", so a marker at index 0
        // counts as not found.
        if (SVN_PATH.indexOf("/trunk") > 0) {
            return SVN_PATH.substring(SVN_PATH.indexOf("/trunk"));

        } else if (SVN_PATH.indexOf("/branch/") > 0) {
            return SVN_PATH.substring(SVN_PATH.indexOf("/branch"));
        } else {
            return SVN_PATH;
        }
    }

    public static String getBuiltUser() {
        return BUILT_USER;
    }

    public static String getBuiltFullTime() {
        // Date and time are joined with a single space.
        return BUILT_DATE + " " + BUILT_TIME;
    }

    public static String getVersionInfo() {

        StringBuilder sbInfo = new StringBuilder();
        sbInfo.append("FT OTP AGENT VERSION : ").append(getVersion()).append("\n");
        sbInfo.append("Built by: ").append(getBuiltUser()).append("\n");
        sbInfo.append("Built at: ").append(getBuiltFullTime()).append("\n");
        // The last line gets no trailing newline, so println supplies the final line break.
        sbInfo.append("SVN Path: ").append(getSVN());
        
        return sbInfo.toString();
    }

    public static void main(String[] args) {
        System.out.println(getVersionInfo());
    }
}
