package obvatia.scan.multiread.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import obvatia.comm.DeviceServer;
import obvatia.scan.multiread.MultiReadTagContainerFactory;
import obvatia.scan.multiread.TagPilotGateway;

import org.junit.jupiter.api.Test;

/**
 * The stack check with a conveyor belt, on the workstation that the client logged in on, with the workstation's
 * stack-check settings from the server. The stack passes the workstation's TCP reader (a TagPilot gateway played on
 * 127.0.0.1) between the sensor going high and low; a stack that the server finds correct opens valve A (output 1)
 * after its delay, for its pulse time.
 */
class ContinuousStackCheckReadingMultiReadPanelTest {

	@Test
	void aCorrectStackOpensItsValveWhenTheSensorGoesLow() throws Exception {
		try (TagPilotGateway gateway = new TagPilotGateway()) {
			DeviceServer.start("stackcheck", gateway.onWS1(),
					"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, PRODUCT_ID) values (1, 'E2003333', 1, 7)",
					"insert into STACKCHECKPROPERTIES (STACKCHECKPROPERTIES_ID, WORKSTATION_ID, GRIDREFRESHRATEMILLISECONDS, OUTPUTATRIGGER, "
							+ "OUTPUTADELAYSTART, OUTPUTADELAY, OUTPUTAPULSEHIGHTIME) values (1, 1, 200, 1, 1, 300, 500)");
			int screen = MultiReadTagContainerFactory.STACK_CHECK_SCREEN;
			List<ContinuousStackCheckReadingMultiReadPanel> panels = new ArrayList<ContinuousStackCheckReadingMultiReadPanel>();
			SwingUtilities.invokeAndWait(() -> panels.add(new ContinuousStackCheckReadingMultiReadPanel(screen)));
			ContinuousStackCheckReadingMultiReadPanel panel = panels.get(0);
			Thread opener = new Thread(() -> panel.initializeMultiReadController(screen));
			opener.start();
			assertTrue(gateway.accept(true).startsWith("login|"));
			opener.join(5000);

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
			panel.shutdown();
		}
	}
}
