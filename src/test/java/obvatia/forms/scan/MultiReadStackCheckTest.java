package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import obvatia.comm.DeviceServer;
import obvatia.scan.multiread.TagPilotGateway;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;

import org.junit.jupiter.api.Test;

/**
 * The stack check with a conveyor belt as the menu opens it, on the workstation that the client logged in on, with the workstation's
 * stack-check settings from the server. The stack passes the workstation's TCP reader (a TagPilot gateway played on
 * 127.0.0.1) between the sensor going high and low; a stack that the server finds correct opens valve A (output 1)
 * after its delay, for its pulse time.
 */
class MultiReadStackCheckTest {

	@Test
	void aCorrectStackOpensItsValveWhenTheSensorGoesLow() throws Exception {
		try (TagPilotGateway gateway = new TagPilotGateway()) {
			DeviceServer.start("stackcheck", gateway.onWS1(),
					"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, PRODUCT_ID) values (1, 'E2003333', 1, 7)",
					"update STACKCHECKPROPERTIES set GRIDREFRESHRATEMILLISECONDS = 200, OUTPUTATRIGGER = 1, OUTPUTADELAYSTART = 1, OUTPUTADELAY = 300, "
							+ "OUTPUTAPULSEHIGHTIME = 500 where WORKSTATION_ID = 1");
			MultiReadMenuDialog[] dialog = new MultiReadMenuDialog[1];
			SwingUtilities.invokeLater(() -> dialog[0] = new MultiReadMenuDialog.StackCheck(null));
			assertTrue(gateway.accept(true).startsWith("login|"));
			long opened = System.currentTimeMillis() + 5000;
			while (dialog[0] == null && System.currentTimeMillis() < opened)
				Thread.sleep(50);
			ContinuousStackCheckReadingMultiReadPanel panel = (ContinuousStackCheckReadingMultiReadPanel) dialog[0].multiReadPanel;

			gateway.send("inputChange|1|high");
			assertEquals("startRFID", gateway.awaitLine("startRFID"));
			gateway.send("readTAG|E2003333");
			long end = System.currentTimeMillis() + 10000;
			while (panel.getNoOfItemsInMainPanel() != 1) {
				assertTrue(System.currentTimeMillis() < end, "the stack was not validated");
				Thread.sleep(50);
			}
			gateway.send("inputChange|1|low");
			assertEquals("setIO|IO1|high", gateway.awaitLine("setIO|IO1|high"));
			assertEquals("setIO|IO1|low", gateway.awaitLine("setIO|IO1|low"));
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}
}
