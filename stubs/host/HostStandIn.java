/*
 * Stand-in for the host database program that loads the plug-in. It is not part of the plug-in:
 * it loads the plug-in class and runs its external functions the way the host calls them.
 */
package host;

import com.synonex.fm.FileMakerPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Loads the plug-in class (args[0], default com.synonex.ecomm.AuthnetFM) and reads calls from
 * standard input, one a line: "CCAU-Name argument" (the argument is the rest of the line and may
 * be empty). Prints each result on its own line.
 */
public class HostStandIn
{
	public static void main(String[] args) throws Exception
	{
		String name = args.length > 0 ? args[0] : "com.synonex.ecomm.AuthnetFM";
		FileMakerPlugin plugin = (FileMakerPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() == 0) {
				continue;
			}
			int sp = line.indexOf(' ');
			String function = sp < 0 ? line : line.substring(0, sp);
			String arg = sp < 0 ? "" : line.substring(sp + 1);
			String result;
			try {
				result = plugin.call(function, arg);
			} catch (Exception ex) {
				result = "ERR: " + ex;
			}
			System.out.println(result);
		}
		plugin.unload();
	}
}
