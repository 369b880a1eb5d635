/*
 * Handles script calls that are not built-ins, given the function name and already evaluated
 * parameters.
 */
package hc.adl;

import java.util.Vector;

public interface IFunctionCallback {
	public Object FunctionCallback(String func, Vector<Object> params);
}
