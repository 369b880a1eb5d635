package hc.adlrunner;

import hc.adl.EquationParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a script, one expression a line, with ADLSQL bound to the global name sql.
 * The script is the file named by the first argument, or standard input when there is none.
 */
public class ADLRunner {
	public static void main(String[] args) throws Exception {
		EquationParser parser = new EquationParser();
		parser.SetVariable("sql", new ADLSQL());
		BufferedReader reader = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in));
		// One locals map for all lines, so a:5 on one line is seen by the next.
		Map<String, Object> locals = new HashMap<String, Object>();
		String sLine;
		while((sLine = reader.readLine()) != null)
			parser.Parse(sLine, locals);
		reader.close();
	}
}
