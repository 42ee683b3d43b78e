package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.Main;

/**
 * The database tool, started on the server's settings, lists the conversion scripts of this server's
 * version that wait in its folder; without the database's command-line tool none of them runs, and each
 * stays in the folder.
 */
class UpdateDBToolTest {

	@BeforeAll
	static void startContext() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:dbtool;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
	}

	@Test
	void theScriptsOfThisVersionAreListedAndStayWhenTheyCannotRun() throws Exception {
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

		tool.executeScripts(null, scripts, null, false);
		for (File script : scripts) {
			assertTrue(script.exists(), script + " stays to be run");
		}
	}
}
