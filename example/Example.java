/*
 * Builds a sample check_valve command with a hex reply, passes it and a sample hex report frame to
 * ValveResolver, and prints each result.
 */
import com.yd.entity.Command;
import com.yd.resolver.ValveResolver;

public class Example {

	public static void main(String[] args) throws Exception {
		ValveResolver resolver = new ValveResolver();
		Command command = new Command();
		command.setName("check_valve");
		command.setResponse("010301013188");
		System.out.println(resolver.resolve(command));
		// The report goes to resolveUpData as a bare hex string, not wrapped in a Command.
		System.out.println(resolver.resolveUpData("68261F0A030C1F173B000003E800002710000C1E080001F40080"));
	}

}
