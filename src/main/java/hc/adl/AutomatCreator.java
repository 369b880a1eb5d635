package hc.adl;

public class AutomatCreator {
	/**
	 * Returns the text of a String variable as a fresh String.
	 */
	public static String makeString(Object object) {
		return(new String((String)object));
	}
}
