/*
 * Runs the command-line runner on a script file and drives ADLSQL through a parser to check how
 * its SQL calls report failure.
 */
package hc.adlrunner;

import static org.junit.Assert.*;

import hc.adl.EquationParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ADLRunnerTest {
	@Test
	public void testRunsExampleScript() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// example.adl is resolved against the working directory. Carriage returns are stripped
			// so that platform line endings don't affect the comparison.
			ADLRunner.main(new String[] { "example.adl" });
		} finally {
			System.setOut(old);
		}
		assertEquals("ScriptLog: 42\nScriptLog: cow milk 2\n2\ngoat\n", out.toString().replace("\r", ""));
	}

	@Test
	public void testSQLErrors() throws Exception {
		EquationParser parser = new EquationParser();
		parser.SetVariable("sql", new ADLSQL());
		Map<String, Object> locals = new HashMap<String, Object>();
		// A failed connection or statement comes back as an SQLException value instead of being
		// thrown, while a successful open returns true. An unknown sql method does throw
		// IllegalArgumentException.
		assertTrue(parser.Parse("sql.open(\"jdbc:nosuch:x\")", locals) instanceof SQLException);
		assertEquals(true, parser.Parse("sql.open(\"jdbc:h2:mem:errors\")", locals));
		assertTrue(parser.Parse("sql.exec(\"NOT SQL\")", locals) instanceof SQLException);
		try {
			parser.Parse("sql.nosuch()", locals);
			fail();
		} catch(IllegalArgumentException e) {
		}
	}
}
