package hc.adlrunner;

import static org.junit.Assert.*;

import hc.adl.EquationParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ADLRunnerTest {
	@Test
	public void testRunsScriptWithSQL() throws Exception {
		File script = File.createTempFile("test", ".adl");
		script.deleteOnExit();
		FileWriter writer = new FileWriter(script);
		writer.write("a:6*7\nlog(a)\nsql.load(\"org.h2.Driver\")\nsql.open(\"jdbc:h2:mem:runner\")\n"
			+ "sql.exec(\"CREATE TABLE t(id INT, name VARCHAR(9))\")\nsql.exec(\"INSERT INTO t VALUES(1, 'cow')\")\n"
			+ "sql.exec(\"INSERT INTO t VALUES(2, 'goat')\")\nsql.query(\"SELECT id, name FROM t WHERE id = 2\")\nsql.close()\n");
		writer.close();
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			ADLRunner.main(new String[] { script.getPath() });
		} finally {
			System.setOut(old);
		}
		assertEquals("ScriptLog: 42\n2\ngoat\n", out.toString().replace("\r", ""));
	}

	@Test
	public void testSQLErrors() throws Exception {
		EquationParser parser = new EquationParser();
		parser.SetVariable("sql", new ADLSQL());
		Map<String, Object> locals = new HashMap<String, Object>();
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
