/*
 * Checked exception carrying an error message; EquationParser's Evaluate and Parse declare it.
 */
package hc.adl;

public class ADLException extends Exception {
	static final long serialVersionUID = 0;

	public ADLException(String error) {
		super(error);
	}
}
