package hc.adl;

import java.util.Map;
import java.util.Vector;

public class ADLFunctions {
	/**
	 * Dispatches a built-in on evaluated params. A built-in missing from the switch yields null.
	 */
	public static Object CallFunction(EquationParser parser, Map<String, Object> locals, EFunction builtin, Vector<Object> params) {
		switch(builtin) {
		// format(string as format, parameters...) - construct string of format and parameters.
		case Format:
			return Format(params);
		// log(Message) - print message to the console (for debugging)
		case Log:
			return Log(params);
		// deref(variable) - get the value of a variable
		case Deref:
			// Locals shadow parser globals here too. The argument must be a String name.
			return Deref(parser, locals, params);
		// isnull(var) - check var is null
		case IsNull:
			// Needs at least one argument. The result is a Boolean and never throws on a null
			// value.
			return new Boolean(params.get(0) == null);
		default:
			return null;
		}
	}
	
	//
	// returns variable referenced by the function parameter.
	// e.g. deref("a") returns the value of variable "a".
	// NOTE: this only works with variables. If you call this with "global.variable" you'll get the dereference of
	// the variable "global" with "variable" being it's string value!
	//
	private static Object Deref(EquationParser parser, Map<String, Object> locals, Vector<Object> params) {
		if(locals.containsKey((String)params.get(0)))
			return locals.get(params.get(0));
		return parser.GetVariable((String)params.get(0));
	}

	// 
	// useful for debugging: use log to debug how your expressions are evaluated.
	// e.g. log("a="+a);
	//
	private static Object Log(Vector<Object> params) {
		System.out.println("ScriptLog: "+params.get(0).toString());
		// Returns 0 so a log call can still sit inside an expression.
		return(new Integer(0));
	}

	//
	// easy string formatter - use format to combine multiple strings into one, using formatters as described in the
	// java docs.
	// e.g. format("%s %s %d", "cow", "milk", 2);
	//
	private static Object Format(Vector<Object> params)
	{
		// The first param is the format. The rest are passed through as its arguments, in order.
		return(String.format((String)params.get(0), params.subList(1, params.size()).toArray()));
	}
}
