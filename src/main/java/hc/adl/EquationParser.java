package hc.adl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

public class EquationParser
{
	protected Map<String, EFunction> mapTable;
	protected Map<String, Object> mVariables = new HashMap<String, Object>();
	protected IFunctionCallback iCallback;
	
	/**
	 * Only true and false are predefined. Any unknown name, null included, already evaluates to
	 * null.
	 */
	public EquationParser() {
		mapTable = new HashMap<String, EFunction>();
		mapTable.put("format", EFunction.Format);
		mapTable.put("log", EFunction.Log);
		mapTable.put("deref", EFunction.Deref);
		mapTable.put("isnull", EFunction.IsNull);
		mVariables.put("true", true);
		mVariables.put("false", false);
	}
	/**
	 *  Replaces the variable map and adds the predefined constants
	 *  true, false and null to it.
	 */
	public void SetVariableMap(Map<String, Object> map) {
		// The given map is used directly and gets constants written into it. It must accept a null
		// value.
		mVariables = map;
		mVariables.put("true", true);
		mVariables.put("false", false);
		mVariables.put("null", null);
	}

	public void SetCallback(IFunctionCallback nCB) {
		iCallback = nCB;
	}

	/**
	 * collect parameters of function calls and return them as a vector.
	 * a parameter ends when it does not have unbalanced brackets, e.g.
	 * "(a,b)" is one parameter.
	 * 
	 * @param s
	 *            comma separated parameter list
	 * @return the single parameters
	 */
	public static Vector<String> GetParams(String s) {
		// Splits at commas that are outside quotes and at bracket depth zero. Pieces are not
		// trimmed. E.g. a,(b,c),"x,y" gives a / (b,c) / "x,y". Empty input gives an empty vector.
		// A trailing comma adds no empty piece.
		Vector<String> sParams = new Vector<String>();

		while(s.length() != 0) {
			boolean bInString = false;
			int iBR = 0;
			boolean bFound = false;
			for(int i = 0; i < s.length(); i++) {
				switch(s.charAt(i)) {
				//
				// manage strings (i.e. everything between 2 " is skipped
				// over)
				//
				case '"':
					bInString = !bInString;
					break;
				case '(':
				case '{':
				case '[':
					iBR++;
					break;
				case ')':
				case ']':
				case '}':
					iBR--;
					break;
				case ',':
					if(!bInString && iBR == 0) {
						sParams.add(s.substring(0, i));
						s = s.substring(i + 1);
						bFound = true;
					}
					break;
				}
				if(bFound)
					break;
			}
			if(!bFound) {
				sParams.add(s);
				s = "";
			}
		}
		
		return(sParams);
	}

	public Object CallFunction(String sFuncName, Map<String, Object> locals, Vector<Object> vParams) {
		// A.f calls f on the object bound to A, looked up in locals first, then in globals. The
		// value must implement IFunctionCallback.
		String [] funcParts = sFuncName.split("\\.");
		IFunctionCallback callback = iCallback;
		if(funcParts.length == 2) {
			// check local scope
			if(locals.containsKey(funcParts[0])) {
				try {
					callback = (IFunctionCallback)locals.get(funcParts[0]);
				}
				catch(ClassCastException ex) {
					System.err.println(ex);
					return(null);
				}
			}
			else {
				// now the global scope
				try {
					callback = (IFunctionCallback)mVariables.get(funcParts[0]);
				}
				catch(ClassCastException ex) {
					System.err.println(ex);
					return(null);
				}
			}
		}
		else if(funcParts.length > 2) {
			System.err.println("Error: currently only single object references allowed.");
			return(null);
		}
		String funcname = funcParts[funcParts.length - 1];
		// is it an in-built function?
		EFunction builtin = mapTable.get(funcname);
		// Built-ins win even when qualified, so obj.log(x) still logs.
		if(builtin != null)
			return(ADLFunctions.CallFunction(this, locals, builtin, vParams));
		// No callback, or an unbound object name, yields null.
		if(callback == null) {
			return(null);
		}
		return(callback.FunctionCallback(funcname, vParams));
	}
	
	/**
	 * Recursively evaluate string s.
	 * 
	 * @param s
	 *            String to evaluate
	 * @return Evaluated String
	 * @throws ADLException
	 */
	public Object Evaluate(String s, Map<String, Object> locals) throws ADLException {
		// An empty expression evaluates to Integer 0.
		if(s.length() == 0)
			return (0);
		
		//
		// subexpression?
		//
		char cAT = s.charAt(0);
		if(cAT == '(') {
			int iPos = s.lastIndexOf(')');
			assert (iPos != -1);
			// Takes everything up to the last ')' in s as the subexpression.
			return (Parse(s.substring(1, iPos),locals));
		} else if(cAT == '"') {
			//
			// a literal ?
			//
			int iPos = s.lastIndexOf('"');
			assert (iPos != -1);
			return (s.substring(1, iPos));
		} else if(cAT >= '0' && cAT <= '9') {
			//
			// a number?
			//
			if(s.indexOf('.') == -1)
				return Integer.parseInt(s.trim());
			return (Double.parseDouble(s.trim()));
		} else {
			int iPos = s.indexOf('(');
			String sFuncName = s;

			if(iPos != -1) {
				sFuncName = s.substring(0, iPos);
				s = s.substring(iPos);
				iPos = s.lastIndexOf(')');
				assert (iPos != -1);
				
				Vector<String> sParams = GetParams(s.substring(1, iPos));
				Iterator<String> iParams = sParams.iterator();
				Vector<Object> vParams = new Vector<Object>();
				
				while(iParams.hasNext()) {
					// Each argument is fully parsed before the call, left to right.
					vParams.add(Parse(iParams.next(),locals));
				}

				return(CallFunction(sFuncName, locals, vParams));
			}
			else {
				//
				// dereference a variable
				//
				String sVarName = sFuncName.trim();
				if(locals.containsKey(sVarName))
					return escape(locals.get(sVarName));
				return escape(mVariables.get(sVarName));
			}
		}
	}

	private Object escape(Object object) {
		// Integers come back as a fresh unboxed copy. Strings go through
		// AutomatCreator.makeString.
		if (object instanceof Integer) return makeInteger(object);
		if (object instanceof String) return AutomatCreator.makeString(object);
		return object;
	}

	private Object makeInteger(Object object) {
		return(((Integer)object).intValue());
	}

	/**
	 * Parse string as a logical combination.
	 * 
	 * This is called recursively from within Evaluate, so that variables
	 * can be set inside brackets using the : operator.
	 * 
	 * @param s
	 *            String to be parsed.
	 * @param locals
	 *            local variables
	 * @return The evaluated String
	 * @throws ADLException
	 */
	public Object Parse(String s,Map<String, Object> locals) throws ADLException {
		boolean bNegate = false;
		s = s.trim();
		int iLen = s.length();
		if(iLen == 0)
			return (0);
		
		// Input starting with a quote skips the operator scan and is evaluated whole.
		if(s.charAt(0) == '"') {
			return (Evaluate(s,locals));
		} else if(s.charAt(0) == '-') {
			// Negation applies only to the left operand: -2+3 is (-2)+3 = 1.
			bNegate = true;
			s = s.substring(1);
			if(--iLen < 1)
			throw new RuntimeException("Error: invalid expression!");
		}
		int i;
		boolean bFound = false;
		int iBrackets = 0;
		// Stops at the first operator outside parentheses. The right side is parsed recursively,
		// so there is no precedence and everything groups to the right: 8-4-2 is 8-(4-2) = 6.
		for(i = 0; i < iLen; i++) {
			char elem = s.charAt(i);
			switch(elem) {
			case '(':
				iBrackets++;
				break;
			case ')':
				iBrackets--;
				break;
			case '=':
			case '?':
			case '|':
			case '&':
			case '!':
			case '<':
			case '>':
			case '~':
			case '-':
			case '+':
			case '*':
			case '/':
			case ':':
				if(iBrackets == 0)
					bFound = true;
				break;
			}
			if(bFound)
				break;
		}
		assert (iBrackets == 0);
		String sLeft = s.substring(0, i).trim();
		Object evalRes;
		// A missing left operand counts as 0.
		if(sLeft.length() == 0)
			evalRes = 0;
		else
			evalRes = Evaluate(sLeft,locals);
		if(bNegate)
			evalRes = Negate(evalRes);
		if(bFound) {
			char operator = s.charAt(i);
			//
			// Special handling for binary bool operators.
			// If the left side is true for a logical or,
			// or false for an and, return true/false
			//
			if(operator == '&' && !(Boolean)evalRes)
				return false;
			else if(operator == '|' && (Boolean)evalRes)
				return true;
			
			String sRight = s.substring(i + 1);
			Object eORight = Parse(sRight,locals);
			//
			// Continue evaluation if right hand side is valid; a null is valid
			// for comparing and binding.
			//
			if(eORight != null || operator == '=' || operator == '!' || operator == ':') {
				// An Integer mixed with a Double is widened to Double.
				if("+-*/<>".indexOf(operator) != -1 && (evalRes instanceof Integer && eORight instanceof Double || evalRes instanceof Double && eORight instanceof Integer)) {
					evalRes = ((Number)evalRes).doubleValue();
					eORight = ((Number)eORight).doubleValue();
				}
				switch(operator) {
				case '=':
					return Objects.equals(evalRes, eORight);
				case '!':
					return !Objects.equals(evalRes, eORight);
				case '|':
					if(!(Boolean)evalRes && !(Boolean)eORight)
						return false;
					else
						return true;
				case '&':
					if((Boolean)evalRes && (Boolean)eORight)
						return true;
					else
						return false;
				case '>':
					Comparable cLeft = (Comparable)evalRes;
					Comparable cRight = (Comparable)eORight;
					if(cLeft.compareTo(cRight) > 0)
						return true;
					else
						return false;
				//
				// arithmetic on other types falls through to the
				// less-than comparison
				//
				case '+':
					if(evalRes.getClass() == Integer.class)
						return((Integer)evalRes)+((Integer)eORight);
					else if(evalRes.getClass() == Double.class)
						return((Double)evalRes)+((Double)eORight);
					else if(evalRes.getClass() == String.class)
						return(((String)evalRes)+((String)eORight));
				case '-':
					if(evalRes.getClass() == Integer.class)
						return((Integer)evalRes)-((Integer)eORight);
					else if(evalRes.getClass() == Double.class)
						return((Double)evalRes)-((Double)eORight);
				case '/':
					if(evalRes.getClass() == Integer.class)
						return((Integer)evalRes)/((Integer)eORight);
					else if(evalRes.getClass() == Double.class)
						return((Double)evalRes)/((Double)eORight);
				case '*':
					if(evalRes.getClass() == Integer.class)
						return((Integer)evalRes)*((Integer)eORight);
					else if(evalRes.getClass() == Double.class)
						return((Double)evalRes)*((Double)eORight);
				case '<':
					cLeft = (Comparable)evalRes;
					cRight = (Comparable)eORight;
					if(cLeft.compareTo(cRight) < 0)
						return true;
					else
						return false;
				case ':':
					// Binds the right value to the left text in locals and returns the bound
					// value, so (a:5) yields 5.
					locals.put(sLeft,eORight);
					return eORight;
				case '~':
					return StringTools.convertToNL((String)evalRes, (String)eORight);
				case '?':
					// The left value serves as the variable scope for the right string.
					return handleQM(evalRes, (String)eORight);
				default:
					System.out.format("Operator %c unknown\n", operator);
				}
			}
		}
		return evalRes;
	}

	private Object handleQM(Object map, String string) {
		// A null scope becomes an empty map. A non-map scope returns the right string unevaluated.
		// A parse error is returned as a value, not thrown.
		if(map == null) map = new HashMap<String, Object>();

		try {
			return Parse(string, (Map<String, Object>)map);
		} catch (ADLException e) {
			return e;
		} catch (ClassCastException cce) {
			return string;
		}
	}

	/**
	 * Only Integer and Double can be negated.
	 */
	protected Object Negate(Object p_value) {
		if(p_value.getClass() == Integer.class)
			return 0 - ((Integer)p_value);
		else if(p_value.getClass() == Double.class)
			return 0 - ((Double)p_value);
		throw new RuntimeException(String.format("Error: can't negate a %s object!\n", p_value.getClass().toString()));
	}

	public void SetVariable(String key, Object value) {
		mVariables.put(key, value);
	}

	public Object GetVariable(String key) {
		return(mVariables.get(key));
	}
}
