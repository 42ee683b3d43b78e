package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.IntSupplier;

import javax.swing.SwingUtilities;

import obvatia.TestServer;
import obvatia.comm.DeviceServer;
import obvatia.scan.multiread.TagPilotGateway;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;

import org.junit.jupiter.api.Test;

/**
 * The stack check with a conveyor belt as the menu opens it, on the workstation that the client logged in on, with the workstation's
 * stack-check settings from the server (grid mode: REFRESHUPONREMOVEDITEMS 0). The stack passes the workstation's TCP reader (a TagPilot gateway played on
 * 127.0.0.1) between the sensor going high and low; the stack is judged as a whole when the sensor goes low: a stack
 * with a tag that no item carries opens valve B (output 2, wrong stacks) after its delay, for its pulse time, even
 * when a known tag was read after it, and its known item is not scanned. The grid shows the known item's product by its
 * code. The next stack is judged on the tags read while it passes, those of the wrong stack before among them.
 */
class MultiReadStackCheckTest {

	@Test
	void aStackWithAnUnknownTagOpensTheValveOfWrongStacksWhenTheSensorGoesLow() throws Exception {
		try (TagPilotGateway gateway = new TagPilotGateway()) {
			DeviceServer.start("stackcheck", gateway.onWS1(),
					"insert into PRODUCT (PRODUCT_ID, CODE) values (7, 'SHIRT')",
					"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, PRODUCT_ID) values (1, 'E2003333', 1, 7)",
					"update STACKCHECKPROPERTIES set GRIDREFRESHRATEMILLISECONDS = 200, OUTPUTATRIGGER = 1, OUTPUTADELAYSTART = 1, OUTPUTADELAY = 300, "
							+ "OUTPUTAPULSEHIGHTIME = 500, OUTPUTBTRIGGER = 2, OUTPUTBDELAYSTART = 1, OUTPUTBDELAY = 300, OUTPUTBPULSEHIGHTIME = 500 where WORKSTATION_ID = 1");
			MultiReadMenuDialog[] dialog = new MultiReadMenuDialog[1];
			SwingUtilities.invokeLater(() -> dialog[0] = new MultiReadMenuDialog.StackCheck(null));
			assertTrue(gateway.accept(true).startsWith("login|"));
			long opened = System.currentTimeMillis() + 5000;
			while (dialog[0] == null && System.currentTimeMillis() < opened)
				Thread.sleep(50);
			ContinuousStackCheckReadingMultiReadPanel panel = (ContinuousStackCheckReadingMultiReadPanel) dialog[0].multiReadPanel;

			// the next stack carries the same tags: they count in it as they did in the stack before
			for (int stack = 1; stack <= 2; stack++) {
				gateway.send("inputChange|1|high");
				assertEquals("startRFID", gateway.awaitLine("startRFID"));
				gateway.send("readTAG|E2009999");
				await(panel::getNoOfItemsFromTables, 1);
				gateway.send("readTAG|E2003333");
				await(panel::getNoOfItemsInMainPanel, 1);
				String[] product = new String[1];
				SwingUtilities.invokeAndWait(() -> product[0] = String.valueOf(((MultiReadStackCheckContentsTable) panel.getBatchContentsTable()).getTableModel().getValueAt(0, 1)));
				assertEquals("SHIRT", product[0]);
				gateway.send("inputChange|1|low");
				String line;
				while (!"setIO|IO2|high".equals(line = gateway.readLine()))
					assertNotEquals("setIO|IO1|high", line, "the valve of correct stacks opened in stack " + stack);
				assertEquals("setIO|IO2|low", gateway.awaitLine("setIO|IO2|low"));
			}
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
			assertEquals("0", TestServer.value("select count(*) from SCAN where UNIQUEITEM_ID = 1"));
		}
	}

	private static void await(IntSupplier count, int expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (count.getAsInt() != expected) {
			assertTrue(System.currentTimeMillis() < end, "the stack was not validated");
			Thread.sleep(50);
		}
	}
}
