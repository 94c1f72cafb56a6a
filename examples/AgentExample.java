import ft.otp.agent.OTPAgent;
import ft.otp.service.OTPService;

/**
 * The short program a caller writes: load the agent config file (ACF), verify a user's password or
 * one-time code, and print the result code with its message.
 * 
 * <pre>
 * java -cp target/classes:target/test-classes AgentExample [ACF [USER [CODE]]]
 * </pre>
 */
public class AgentExample {

	public static void main(String[] args) {
		String acf = args.length > 0 ? args[0] : "agent.acf";
		String user = args.length > 1 ? args[1] : "alice";
		String code = args.length > 2 ? args[2] : "755224";

		OTPAgent agent = new OTPAgent();
		int result = agent.setConfig(acf);
		if (result == 0) {
			result = agent.auth(user, code);
		}
		System.out.println("result " + result + ": " + new OTPService().getErrMsg(String.valueOf(result)));
	}
}
