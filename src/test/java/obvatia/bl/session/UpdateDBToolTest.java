/*
 * Builds UpdateDBTool instances against the server context started before all tests, each on its
 * own temporary script folder. The tests check script listing, running scripts without the
 * database's command-line tool, keeping the password out of the command lines, the consistency
 * check log, and the missing-scripts check both in-process and as a separate Java process. The
 * rows the tests need are written directly through the transaction manager's data source.
 */
package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;

/**
 * The database tool, started on the server's settings, lists the conversion scripts of this server's
 * version that wait in its folder; without the database's command-line tool none of them runs, and each
 * stays in the folder. Its consistency check runs the active checks whose settings match and writes what
 * each found into its log file. Its check for missing update scripts compares the scripts the database ran
 * (by their number, as the database's script package gives it) with the last one of each version in the folder.
 */
class UpdateDBToolTest {

	@BeforeAll
	static void startContext() throws Exception {
		TestServer.startOn("dbtool");
	}

	@Test
	void theScriptsOfThisVersionAreListedAndStayWhenTheyCannotRun() throws Exception {
		// Only the three names ending in .0 match this version; deleteITables.7 and
		// Script_01.00.01 are left out of the list.
		Path folder = Files.createTempDirectory("sqlscripts");
		for (String name : new String[] { "Plsql_import_packages_1.00.00.0.sql", "deleteITables.0.sql", "EmptyITableDatabaseScript.0.sql",
				"deleteITables.7.sql", "Script_01.00.01.sql" }) {
			Files.write(folder.resolve(name), "select 1 from dual;".getBytes());
		}
		UpdateDBTool tool = new UpdateDBTool("", "sa", "", "", folder.toFile(), "update");

		List<File> scripts = tool.getConversionScriptsToRun();
		List<String> names = new ArrayList<String>();
		for (File script : scripts) {
			names.add(script.getName());
		}
		assertEquals(List.of("deleteITables.0.sql", "EmptyITableDatabaseScript.0.sql", "Plsql_import_packages_1.00.00.0.sql"), names);

		// No database command-line tool is present, so no script runs and none is removed from the
		// folder.
		tool.executeScripts(null, scripts, null, false);
		for (File script : scripts) {
			assertTrue(script.exists(), script + " stays to be run");
		}
	}

	@Test
	void theDatabasePasswordIsNeitherOnTheToolsCommandLineNorInItsCommandFile() throws Exception {
		Path folder = Files.createTempDirectory("sqlscripts");
		File script = Files.write(folder.resolve("Script_01.00.01.sql"), "select 1 from dual;".getBytes()).toFile();
		// Unlike the other tests, this one gives the tool a password, so the command strings and
		// the command file can be searched for it.
		UpdateDBTool tool = new UpdateDBTool("", "sa", "Secret42", "", folder.toFile(), "update");

		assertFalse(tool.executeScriptOracle(script).contains("Secret42"));
		assertFalse(tool.executeScriptMSSql(script).contains("Secret42"));
		assertFalse(Files.readString(folder.resolve("command.file")).contains("Secret42"));
	}

	@Test
	void theConsistencyCheckWritesEachActiveChecksFindingIntoItsLog() throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			// Check 1 expects exactly one row, and a count query always returns one row, so it
			// passes.
			stmt.executeUpdate("insert into DBCONSISTENCYCHECK (DBCONSISTENCYCHECK_ID, DESCRIPTION, SQLSTATEMENT, ERRORMESSAGE, EXACTLYONEROW, ACTIVE) "
					+ "values (1, 'One seed plant', 'select count(*) from PLANT where PLANT_ID = 1', 'The seed plant is missing', 'Y', 'Y')");
			// Check 2 allows no rows, but BUSINESSUNIT has some, so it reports its message.
			stmt.executeUpdate("insert into DBCONSISTENCYCHECK (DBCONSISTENCYCHECK_ID, DESCRIPTION, SQLSTATEMENT, ERRORMESSAGE, EXACTLYONEROW, ACTIVE) "
					+ "values (2, 'Every business unit', 'select BUSINESSUNIT_ID from BUSINESSUNIT', 'Business units found', 'N', 'Y')");
			stmt.executeUpdate("insert into DBCONSISTENCYCHECK (DBCONSISTENCYCHECK_ID, DESCRIPTION, SQLSTATEMENT, ERRORMESSAGE, EXACTLYONEROW, ACTIVE) "
					+ "values (3, 'Only with a setting', 'select PLANT_ID from PLANT', 'Plants found', 'N', 'Y')");
			// Check 3 is tied to NOSUCHSETTING = 'Y', which does not match the settings, so it is
			// skipped and #3 never appears in the log.
			stmt.executeUpdate("insert into DBCHECKONSYSTEMSETTING (DBCHECKONSYSTEMSETTING_ID, DBCONSISTENCYCHECK_ID, NAME, VALUE) "
					+ "values (1, 3, 'NOSUCHSETTING', 'Y')");
		}
		// One second of slack lets a log file whose modification time is stored in whole seconds
		// still count as new.
		long started = System.currentTimeMillis() - 1000;

		boolean ok = new UpdateDBTool("", "sa", "", "", Files.createTempDirectory("sqlscripts").toFile(), "check").checkDatabaseConsistency(null);

		File[] logs = new File(ABSFolders.getInstance().getLogFolder()).listFiles(
				(dir, name) -> name.startsWith("DBConsistencyCheck_") && new File(dir, name).lastModified() >= started);
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		// The result is false because check 2 failed.
		assertFalse(ok);
		assertTrue(log.contains("#1 Check: One seed plant" + System.lineSeparator() + "OK"), log);
		assertTrue(log.contains("#2 Check: Every business unit" + System.lineSeparator() + "Error: Business units found"), log);
		assertFalse(log.contains("#3"), log);
	}

	/** The scripts in the folder are there to run: only a script neither run nor in the folder is missing, and logged. */
	@Test
	void onlyAScriptNeitherRunNorInTheFolderIsMissing() throws Exception {
		Path folder = Files.createTempDirectory("sqlscripts");
		// The database records 901 as run and the folder holds 902 and 903, so the numbering has
		// no gap and the first check passes.
		for (String name : new String[] { "Script_01.00.00.902.sql", "Script_01.00.00.903.sql" }) {
			Files.write(folder.resolve(name), "select 1 from dual;".getBytes());
		}
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			stmt.executeUpdate("insert into SQLSCRIPT (SCRIPTNAME, ISSUCCESSFUL) values ('Script_01.00.00.901.sql', 'Y')");
		}
		UpdateDBTool tool = new UpdateDBTool("", "sa", "", "", folder.toFile(), "missing");
		// The error log's length before the check marks where the new text begins.
		Path log = Path.of(ExceptionHandlerServer.getErrorLog().getCurrentFileName());
		int logged0 = Files.readString(log).length();

		assertTrue(tool.checkMissingScripts(false, List.of(folder.toFile().listFiles())));
		Files.write(folder.resolve("Script_01.00.00.905.sql"), "select 1 from dual;".getBytes());
		// Adding 905 leaves 904 neither run nor in the folder, so the check throws.
		assertThrows(DBToolException.class, () -> tool.checkMissingScripts(false, List.of(folder.toFile().listFiles())));
		String logged = "";
		// The log is polled for up to ten seconds, because the message can be written after the
		// exception is thrown.
		for (long end = System.currentTimeMillis() + 10000; !logged.contains("Script_01.00.00.904.sql is missing.") && System.currentTimeMillis() < end; Thread.sleep(100)) {
			logged = Files.readString(log).substring(logged0);
		}
		assertTrue(logged.contains("Script_01.00.00.904.sql is missing."), logged);
		// 903 and 905 are in the folder, so neither is reported as missing.
		assertFalse(logged.contains("903.sql is missing.") || logged.contains("905.sql is missing."), logged);
	}

	/** The tool started as the README starts it: a badly named script ends the missing-scripts check with its message. */
	@Test
	void aBadlyNamedScriptEndsTheMissingScriptsCheckWithTheToolsMessage() throws Exception {
		Path folder = Files.createTempDirectory("dbtool");
		Path scripts = Files.createDirectory(folder.resolve("sqlscripts"));
		for (String name : new String[] { "Script_01.00.00.902.sql", "Script_01.00.00.9x1.sql" }) {
			Files.write(scripts.resolve(name), "select 1 from dual;".getBytes());
		}
		Files.write(folder.resolve("server.properties"), List.of("db.url=jdbc:h2:mem:dbtool;MODE=Oracle;DB_CLOSE_DELAY=-1", "db.user=sa",
				"server.version=1.0.0.0", "log.folder=logs/"));

		// The same JVM and class path run UpdateDBTool's main with the script folder and the
		// missing mode, and stderr is merged into the output read below.
		Process tool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				UpdateDBTool.class.getName(), scripts.toString(), "missing").directory(folder.toFile()).redirectErrorStream(true).start();
		String output = new String(tool.getInputStream().readAllBytes());

		// The exit code is 0 even though the check ends on the bad name; the output is attached to
		// the assertion message if it fails.
		assertEquals(0, tool.waitFor(), output);
		assertTrue(output.contains(ABSResourceBundle.getBundle("DBTool_Res").getString("msgScriptsMissing")), output);
		// 9x1 cannot be read as a number, and the tool logs this to server.log under the
		// configured log folder.
		assertTrue(Files.readString(folder.resolve("logs/server.log")).contains("Can not convert script Script_01.00.00.9x1.sql to number."));
	}
}
