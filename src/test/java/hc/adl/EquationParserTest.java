/*
 * Exercises EquationParser through JUnit by passing one-line expressions to Parse with a shared
 * locals map and checking the values it returns. JUnit 4 builds a new instance for each test
 * method, so every test starts with a fresh parser and locals map. The cases cover precedence, int
 * and double mixing, comparisons, short-circuit & and |, assignment with :, built-ins, host
 * callbacks, scoped evaluation with ?, newline conversion with ~ and parameter splitting.
 */
package hc.adl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EquationParserTest {
	private EquationParser parser = new EquationParser();
	private Map<String, Object> locals = new HashMap<String, Object>();

	/**
	 * Every expression goes through the same locals map, so assignments stay visible to later
	 * calls and to direct checks on locals.
	 */
	private Object Parse(String s) throws ADLException {
		return(parser.Parse(s, locals));
	}

	@Test
	public void testExpressions() throws ADLException {
		assertEquals(14, Parse("2+3*4"));
		// Expects 6, which is 8-(4-2): unparenthesised subtraction groups to the right, so the
		// usual left-to-right result of 2 needs the parentheses on the next line.
		assertEquals(6, Parse("8-4-2"));
		assertEquals(2, Parse("(8-4)-2"));
		assertEquals(1, Parse("-2+3"));
		// A double on either side gives a double, so 1.5*2 is 3.0, while 7/3 on two ints gives 2.
		assertEquals(3.0, Parse("1.5*2.0"));
		assertEquals(1.5, Parse("1+0.5"));
		assertEquals(3.0, Parse("1.5*2"));
		assertEquals(true, Parse("2>1.5"));
		assertEquals(2, Parse("7/3"));
		assertEquals(true, Parse("3>2"));
		assertEquals(false, Parse("3<2"));
		assertEquals(true, Parse("5=5"));
		// ! means not-equal, so 5!5 is false.
		assertEquals(false, Parse("5!5"));
		locals.put("s", "ab");
		assertEquals("abc", Parse("s+\"c\""));
		assertEquals(true, Parse("s=\"ab\""));
		// An unset name compares unequal to a number instead of failing.
		assertEquals(false, Parse("unset=5"));
		assertEquals(true, Parse("unset!5"));
		assertEquals(false, Parse("5=null"));
	}

	@Test
	public void testAndOrSkipRightSide() throws ADLException {
		// Both right sides would assign a variable, so finding neither x nor y in locals shows
		// that & and | stop once the left side decides.
		assertEquals(false, Parse("false&(x:1)"));
		assertEquals(true, Parse("true|(y:1)"));
		assertFalse(locals.containsKey("x") || locals.containsKey("y"));
		assertEquals(false, Parse("true&false"));
		assertEquals(true, Parse("false|true"));
	}

	@Test
	public void testVariables() throws ADLException {
		parser.SetVariable("g", 1);
		assertEquals(1, parser.GetVariable("g"));
		// : stores the value in locals and also yields it, so (a:5)*2 is 10.
		assertEquals(10, Parse("(a:5)*2"));
		assertEquals(5, locals.get("a"));
		// Assigning null keeps the key with a null value instead of removing it.
		assertNull(Parse("a:null"));
		assertTrue(locals.containsKey("a") && locals.get("a") == null);
		// A local g shadows the global g, which was set to 1.
		locals.put("g", 2);
		assertEquals(2, Parse("g"));
		Map<String, Object> mGlobals = new HashMap<String, Object>();
		parser.SetVariableMap(mGlobals);
		assertEquals(true, mGlobals.get("true"));
		assertEquals(false, mGlobals.get("false"));
		assertTrue(mGlobals.containsKey("null"));
	}

	@Test
	public void testBuiltins() throws ADLException {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// log prints "ScriptLog: " and its argument, then returns 0. Standard output is
			// swapped out to capture this and is restored in finally.
			assertEquals(0, Parse("log(b:7)"));
		} finally {
			System.setOut(old);
		}
		assertEquals("ScriptLog: 7", out.toString().trim());
		assertEquals("cow 2", Parse("format(\"%s %d\", \"cow\", 2)"));
		// deref looks a variable up by its name string, here b, which was assigned 7 inside the
		// log call.
		assertEquals(7, Parse("deref(\"b\")"));
		assertEquals(true, Parse("isnull(nothing)"));
		assertEquals(false, Parse("isnull(b)"));
	}

	@Test
	public void testHostCalls() throws ADLException {
		// A call to an unknown function goes to the callback with the function name and the
		// parameter list, giving "cb f[1]".
		parser.SetCallback((func, params) -> "cb " + func + params);
		assertEquals("cb f[1]", Parse("f(1)"));
		locals.put("obj", (IFunctionCallback)(func, params) -> "local " + func);
		parser.SetVariable("glob", (IFunctionCallback)(func, params) -> "global " + func);
		// A receiver holding an IFunctionCallback gets the method name, whether it is stored in
		// locals or in globals.
		assertEquals("local g", Parse("obj.g(2)"));
		assertEquals("global h", Parse("glob.h()"));
		locals.put("text", "x");
		// A missing receiver, a receiver that isn't a callback, and a chain with two dots all
		// yield null.
		assertNull(Parse("nobody.g(1)"));
		assertNull(Parse("text.g(1)"));
		assertNull(Parse("a.b.c(1)"));
	}

	@Test
	public void testScope() throws ADLException {
		Map<String, Object> scope = new HashMap<String, Object>();
		scope.put("k", 4);
		locals.put("m", scope);
		// The quoted text is evaluated with map m as its scope, so k is 4 and the result is 5. An
		// unset scope still evaluates the text, while a non-map scope returns the text as it
		// stands.
		assertEquals(5, Parse("m?\"k+1\""));
		assertEquals(3, Parse("none?\"1+2\""));
		locals.put("n", 9);
		assertEquals("k+1", Parse("n?\"k+1\""));
	}

	@Test
	public void testNewlinesAndParams() throws ADLException {
		locals.put("s", "x;y;z");
		assertEquals("x\ny\nz", Parse("s~\";\""));
		// Commas split only at the top level, so commas inside parentheses or quotes stay within
		// one item. A trailing comma adds no empty item.
		assertEquals(Arrays.asList("a", "(b,c)", "\"x,y\""), EquationParser.GetParams("a,(b,c),\"x,y\""));
		assertEquals(Arrays.asList("a"), EquationParser.GetParams("a,"));
		assertTrue(EquationParser.GetParams("").isEmpty());
	}

	/**
	 * Unary minus on a string throws instead of returning a value.
	 */
	@Test(expected = RuntimeException.class)
	public void testNegateStringThrows() throws ADLException {
		locals.put("s", "x");
		Parse("-s");
	}
}
