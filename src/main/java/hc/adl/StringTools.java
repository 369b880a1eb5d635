package hc.adl;

public class StringTools {
	/**
	 * Returns s with every occurrence of sSeparator turned into a newline.
	 */
	public static String convertToNL(String s, String sSeparator) {
		return(s.replace(sSeparator, "\n"));
	}
}
