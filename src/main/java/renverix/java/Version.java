/*
 * Builds version strings from four static counters. getStatus turns the status code into a word,
 * and getVersion and headlessGetVersion join major, minor, that word and release, with only the
 * first prefixed by header. whatsNew puts the unprefixed form at the top of a fixed change list.
 */
package renverix.java;

public class Version {
	
	//Software status: alpha=0; beta=1; release candidate=2; stable=3;
	
	//version variables
	private static int major = 1;
	private static int minor = 0;
	private static int status = 0;
	private static int release = 5;
	
	
	public static String header = "RenveRix: ";
	
	public static String getStatus() {
	 
		switch (status) {
		case 0:
			return "alpha";
		case 1:
			return "beta";
		case 2:
			return "release candidate";
		case 3:
			return "stable";
		}
	
	// A status outside 0 to 3 falls through to an empty word, so major 1, minor 0, release 5 would
	// give "1.05".
	return "";
	}
	
	public static String whatsNew() {
		String txt = "What's new in version " + headlessGetVersion() +":\n" 
				  + "- Bug fixes...\n"
				  + "- Support for new RenveRix file format\n"
				  + "- Data Compression in new RenveRix file format\n"
				  + "- Radiality Improvements\n"
				  + "- Radiality Stream to disk enforced\n"
				  + "- Dedicated Rendering engine\n"
				  + "- Upgrade to newest aparapi engine\n"
				  + "- Unstable SOFI rendering\n";
		
		return txt;
	}
	
	public static String getVersion() {
		// E.g. major 1, minor 0, status 0, release 5 gives "RenveRix: 1.0alpha5", with no separator
		// around the status word.
		return header + major + "." + minor + getStatus() + release;
	}
	
	public static String headlessGetVersion() {
		return major + "." + minor + getStatus() + release;
	}
}
