package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvatia.swing.ABSSettings;

import org.junit.jupiter.api.Test;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG;
import org.llrp.ltk.generated.parameters.AISpec;
import org.llrp.ltk.generated.parameters.AntennaConfiguration;
import org.llrp.ltk.generated.parameters.C1G2InventoryCommand;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.generated.parameters.GPOWriteData;
import org.llrp.ltk.types.LLRPMessage;

/**
 * NewRFIDReader with the UHF reader of the workstation that the client logged in on (its configuration as the
 * server loads it with the workstation) against an Impinj reader played by an acceptor made of ltkjava's classes:
 * the Impinj extensions are enabled, the ROSpec with the configured antenna and its Impinj parameters is added and
 * started, tags and GPI events reach the listeners, and an output is set.
 */
class NewRFIDReaderTest {
	@Test
	void impinjReaderGetsROSpecAndReportsTagsAndInputs() throws Exception {
		try (ImpinjReaderStandIn impinjReader = new ImpinjReaderStandIn("E20034120000000000001234")) {
			DeviceServer.start("newrfidreader", DeviceServer.impinjReaderOnWS1(impinjReader.port));
			List<LLRPMessage> received = impinjReader.received;
			NewRFIDReader reader = new NewRFIDReader();
			// Configuration id 1 is the one impinjReaderOnWS1 inserts.
			reader.setWorkstationUHFReader(ABSSettings.getUhfReaderConfiguration(1));
			BlockingQueue<String> tags = new LinkedBlockingQueue<String>();
			BlockingQueue<String> inputs = new LinkedBlockingQueue<String>();
			reader.addBarcodeListener(new ABSBarcodeListener() {
				public void barcodeReceived(MultiReadScanEvent event) {
					tags.add(event.getBarcode());
				}

				public void barcodeReceivedAgain(MultiReadScanEvent event) {
				}
			});
			reader.addABSGpiListener(e -> inputs.add(e.getPort() + "=" + e.isState()));

			reader.run();
			reader.enableAndStartROSpec();
			assertEquals("E20034120000000000001234", tags.poll(5, TimeUnit.SECONDS));
			assertEquals("1=true", inputs.poll(5, TimeUnit.SECONDS));
			reader.setGPOStateOnePort(2, true);
			// received is read only after stop.
			reader.stop();

			assertTrue(received.stream().anyMatch(m -> m instanceof CUSTOM_MESSAGE), "Impinj extensions enabled");
			ADD_ROSPEC add = (ADD_ROSPEC) received.stream().filter(m -> m instanceof ADD_ROSPEC).findFirst().get();
			// The ROSpec must carry ID 123.
			assertEquals(123, add.getROSpec().getROSpecID().intValue());
			AISpec ai = (AISpec) add.getROSpec().getSpecParameterList().get(0);
			// Only the first inventory parameter spec and its first antenna are checked; antenna 1
			// is the single active antenna row.
			AntennaConfiguration antenna = ai.getInventoryParameterSpecList().get(0).getAntennaConfigurationList().get(0);
			assertEquals(1, antenna.getAntennaID().intValue());
			C1G2InventoryCommand cmd = (C1G2InventoryCommand) antenna.getAirProtocolInventoryCommandSettingsList().get(0);
			// search mode (23), fixed frequency list (26), low duty cycle (28)
			List<String> subtypes = new ArrayList<String>();
			for (Custom c : cmd.getCustomList()) {
				subtypes.add(c.getParameterSubtype().toString());
			}
			// Comparing the list's string form makes the order of the custom parameters count.
			assertEquals("[23, 26, 28]", subtypes.toString());
			// The first GPO write found in any SET_READER_CONFIG must be port 2 set true, as
			// setGPOStateOnePort(2, true) asked.
			GPOWriteData gpo = received.stream().filter(m -> m instanceof SET_READER_CONFIG)
					.flatMap(m -> ((SET_READER_CONFIG) m).getGPOWriteDataList().stream()).findFirst().get();
			assertEquals(2, gpo.getGPOPortNumber().intValue());
			assertTrue(gpo.getGPOData().toBoolean());
		}
	}
}
