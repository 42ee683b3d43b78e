package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import obvatia.TestServer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.comm.DeviceServer;
import obvatia.comm.ImpinjReaderStandIn;
import obvatia.forms.uhf.JUhfReaderFrequencySelectionField;
import obvatia.forms.uhf.UhfAntennaSensitivityComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.llrp.ltk.generated.enumerations.C1G2DRValue;
import org.llrp.ltk.generated.enumerations.C1G2ForwardLinkModulation;
import org.llrp.ltk.generated.enumerations.C1G2MValue;
import org.llrp.ltk.generated.enumerations.C1G2SpectralMaskIndicator;
import org.llrp.ltk.generated.enumerations.CommunicationsStandard;
import org.llrp.ltk.generated.parameters.C1G2UHFRFModeTable;
import org.llrp.ltk.generated.parameters.C1G2UHFRFModeTableEntry;
import org.llrp.ltk.generated.parameters.FixedFrequencyTable;
import org.llrp.ltk.generated.parameters.FrequencyHopTable;
import org.llrp.ltk.generated.parameters.FrequencyInformation;
import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.RegulatoryCapabilities;
import org.llrp.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.llrp.ltk.generated.parameters.UHFBandCapabilities;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedIntegerArray;
import org.llrp.ltk.types.UnsignedShort;
import org.junit.jupiter.api.Test;

/**
 * The multi-read scanning screens as the main window's menu opens them, on the workstation that the client logged in
 * on: its Impinj reader (configured on the server, played on 127.0.0.1) reports two tags once the scan is started, and
 * the server validates them against the unique items: the known one is approved, the other rejected with its reason.
 * A screen closed takes its tags with it, so the next screen reads them anew. The inscan's assign and the shipment's
 * print process what was validated.
 */
class MultiReadMenuDialogTest {

	/**
	 * Runs the callable on the event thread and hands its result back to the calling thread; the
	 * list carries the value out because a local captured by the lambda must stay effectively
	 * final. It must not be called on the event thread itself, where invokeAndWait throws an
	 * Error.
	 */
	private static <T> T onEdt(Callable<T> c) throws Exception {
		List<T> out = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				out.add(c.call());
			} catch (Exception e) {
				// A checked exception from the callable cannot leave the Runnable, so it is
				// wrapped; invokeAndWait then rethrows it to the caller inside an
				// InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		// The list holds exactly one element here, because invokeAndWait returns normally only
		// after the lambda has run to its end.
		return out.get(0);
	}

	/** The first component in the container that passes the test. */
	private static Component find(Container container, Predicate<Component> test) {
		// The search is depth-first in component order: a container is searched through before its
		// next sibling is tested, so the first match in that order wins, and null comes back when
		// nothing matches.
		for (Component c : container.getComponents()) {
			if (test.test(c)) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@BeforeAll
	static void reader() throws Exception {
		List<String> rows = new ArrayList<String>();
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE) values (9704, 'P9704')");
		rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, PRODUCT_ID) values (1, 'E20034120000000000000001', 1, 9704)");
		for (String sql : DeviceServer.impinjReaderOnWS1(0)) {
			rows.add(sql);
		}
		DeviceServer.start("multireadmenu", rows.toArray(new String[0]));
	}

	/**
	 * Opens the menu's screen on the reader stand-in that reports the known tag and an unknown one, starts the scan
	 * where the screen waits for it, and waits until the server has validated both; returns the approved count and the
	 * rejection reasons.
	 */
	private static Object[] validate(Callable<MultiReadMenuDialog> screen, boolean start) throws Exception {
		// Delegates with an action that does nothing, so the screen is disposed right after the
		// counts are taken.
		return validate(screen, start, dialog -> {
		});
	}

	/** What a test does on the screen once its tags were validated. */
	private interface ScreenAction {
		/**
		 * Declared instead of using Consumer so that an action may throw checked exceptions, such
		 * as those from invokeAndWait.
		 */
		void run(MultiReadMenuDialog dialog) throws Exception;
	}

	/** As validate, then does the action on the screen before it is closed. */
	private static Object[] validate(Callable<MultiReadMenuDialog> screen, boolean start, ScreenAction then) throws Exception {
		try (ImpinjReaderStandIn reader = new ImpinjReaderStandIn("E20034120000000000000001", "E20034120000000000000002")) {
			DeviceServer.start("multireadmenu", "update UHFREADERCONFIGURATION set PORTNUMBER = " + reader.port + " where UHFREADERCONFIGURATION_ID = 1");
			MultiReadMenuDialog dialog = onEdt(screen);
			// The button is matched on the start of its label, so a label that continues after the
			// resource text still matches.
			String startScan = dialog.res.getString("btnStartScan");
			SwingUtilities.invokeAndWait(() -> {
				// Showing the screen and clicking start happen in one event-thread task. Screens
				// that begin reading without the button pass start as false.
				dialog.setVisible(true);
				if (start)
					((AbstractButton) find(dialog, c -> c instanceof AbstractButton && ((AbstractButton) c).getText().startsWith(startScan))).doClick();
			});
			MultiReadBatchContentsTable approved = (MultiReadBatchContentsTable) dialog.multiReadPanel.getBatchContentsTable();
			MultiReadExceptionReasonIssueInfoTable rejected = (MultiReadExceptionReasonIssueInfoTable) find(dialog,
					c -> c instanceof MultiReadExceptionReasonIssueInfoTable);
			long end = System.currentTimeMillis() + 15000;
			while (onEdt(() -> approved.getNoOfApprovedItems() + rejected.getNoOfRejectedItems()) < 2) {
				assertTrue(System.currentTimeMillis() < end, "the tags were not validated");
				Thread.sleep(100);
			}
			List<Object> reasons = new ArrayList<Object>();
			// The row count is read again on each pass through onEdt; the reason of each rejected
			// row is taken from column 0.
			for (int row = 0; row < onEdt(rejected.getTableModel()::getRowCount); row++)
				reasons.add(rejected.getTableModel().getValueAt(row, 0));
			// The count is cast to long so that it boxes to a Long. assertArrayEquals compares
			// elements with equals, and an Integer 1 would not equal the tests' 1L.
			Object[] result = { (long) onEdt(() -> approved.getNoOfApprovedItems()), reasons };
			// The result is built before the action runs, so the action's own effects on the
			// tables do not change the counts that are returned.
			then.run(dialog);
			// Per the class comment, disposing the screen drops its tags, so the next validate
			// reads them anew.
			SwingUtilities.invokeAndWait(dialog::dispose);
			return result;
		}
	}

	/** The discovery screen after it discovered the reader that answers with the frequencies, a transmit power of 30 and one mode. */
	private static UhfReaderDiscoveryPanel discover(ImpinjReaderStandIn reader, FrequencyInformation information) throws Exception {
		// Builds the band capabilities that the discovery reports: the caller's frequency
		// information, a single transmit power entry of index 1 and value 30 (hence "transmit
		// power 30 to 30" in the expected summaries), and one mode table holding mode 0.
		UHFBandCapabilities band = new UHFBandCapabilities();
		band.setFrequencyInformation(information);
		TransmitPowerLevelTableEntry power = new TransmitPowerLevelTableEntry();
		power.setIndex(new UnsignedShort(1));
		power.setTransmitPowerValue(new SignedShort(30));
		band.addToTransmitPowerLevelTableEntryList(power);
		C1G2UHFRFModeTableEntry mode = new C1G2UHFRFModeTableEntry();
		mode.setModeIdentifier(new UnsignedInteger(0));
		mode.setDRValue(new C1G2DRValue(0));
		mode.setEPCHAGTCConformance(new Bit(false));
		mode.setMValue(new C1G2MValue(0));
		mode.setForwardLinkModulation(new C1G2ForwardLinkModulation(0));
		mode.setSpectralMaskIndicator(new C1G2SpectralMaskIndicator(0));
		mode.setBDRValue(new UnsignedInteger(640000));
		mode.setPIEValue(new UnsignedInteger(1500));
		mode.setMinTariValue(new UnsignedInteger(6250));
		mode.setMaxTariValue(new UnsignedInteger(6250));
		mode.setStepTariValue(new UnsignedInteger(0));
		C1G2UHFRFModeTable modes = new C1G2UHFRFModeTable();
		modes.addToC1G2UHFRFModeTableEntryList(mode);
		band.addToAirProtocolUHFRFModeTableList(modes);
		reader.regulatory = new RegulatoryCapabilities();
		reader.regulatory.setCountryCode(new UnsignedShort(0));
		reader.regulatory.setCommunicationsStandard(new CommunicationsStandard(0));
		reader.regulatory.setUHFBandCapabilities(band);
		// The panel is built and its button clicked on the event thread; the polling below runs on
		// the test thread.
		UhfReaderDiscoveryPanel discovery = onEdt(UhfReaderDiscoveryPanel::new);
		SwingUtilities.invokeAndWait(discovery.btnDiscover::doClick);
		long end = System.currentTimeMillis() + 15000;
		// The loop waits while the discover button stays disabled, checking every 100 ms for at
		// most 15 seconds, and treats the button being enabled again as discovery having finished.
		while (onEdt(() -> !discovery.btnDiscover.isEnabled())) {
			assertTrue(System.currentTimeMillis() < end, "the reader was not discovered");
			Thread.sleep(100);
		}
		return discovery;
	}

	@Test
	void theInscanValidatesTheTagsReadOnceTheScanIsStarted() throws Exception {
		// Expects the known code approved, 1L, and the unknown one rejected with the reason
		// IDCodeUnknown.
		assertArrayEquals(new Object[] { 1L, List.of("IDCodeUnknown") }, validate(() -> new MultiReadMenuDialog.Inscan(null), true));
	}

	/** The inscan's assign processes what was validated: the approved item gets its scan at the workstation, the unknown code none. */
	@Test
	void theInscansAssignRecordsAScanOfTheApprovedItem() throws Exception {
		// Counts are compared before and after instead of against a fixed number, because other
		// tests in this class also scan item 1 in.
		String scans = "select count(*) from SCAN where UNIQUEITEM_ID = 1";
		int before = Integer.parseInt(TestServer.value(scans));
		validate(() -> new MultiReadMenuDialog.Inscan(null), true, dialog -> {
			// The assign button is the one whose label starts with the btnStopReceiveF10 resource
			// text; it is clicked while the screen still holds the validated tags.
			String assign = dialog.res.getString("btnStopReceiveF10");
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(dialog, c -> c instanceof AbstractButton && ((AbstractButton) c).getText().startsWith(assign))).doClick());
		});
		assertEquals(before + 1, Integer.parseInt(TestServer.value(scans)));
		// Ordering by SCAN_ID descending puts the scan just made first, and its station must be
		// the logged-in workstation WS1.
		assertEquals("WS1", TestServer.value("select SCANSTATION from SCAN where UNIQUEITEM_ID = 1 order by SCAN_ID desc"));
	}

	/**
	 * The continuous inscan processes what it validates: the approved item gets its scan, the product totals count it
	 * under its product and the scan history lists its code.
	 */
	@Test
	void theContinuousInscanScansInWhatItReadsAndTotalsItPerProduct() throws Exception {
		String scans = "select count(*) from SCAN where UNIQUEITEM_ID = 1";
		int before = Integer.parseInt(TestServer.value(scans));
		List<Object> rows = new ArrayList<Object>();
		// start is false: the continuous inscan reads without the start button being clicked.
		assertArrayEquals(new Object[] { 1L, List.of("IDCodeUnknown") }, validate(() -> new MultiReadMenuDialog.ContinuousInscan(null), false, dialog -> {
			// The totals table is found by its own type, while the history is the panel's batch
			// contents table.
			MultiReadBatchContentsTable totals = (MultiReadBatchContentsTable) find(dialog, c -> c instanceof MultiReadInscanBatchContinuousContentsTable);
			MultiReadBatchContentsTable history = (MultiReadBatchContentsTable) dialog.multiReadPanel.getBatchContentsTable();
			// The rows are read inside the action, before the screen is disposed, and in one
			// event-thread task so that all five values come from the same state.
			SwingUtilities.invokeAndWait(() -> rows.addAll(List.of(totals.getTableModel().getRowCount(), totals.getTableModel().getValueAt(0, 0),
					totals.getTableModel().getValueAt(0, 1), history.getTableModel().getValueAt(0, 0), history.getTableModel().getValueAt(0, 1))));
		}));
		// Expects one totals row with product P9704 counted once, and a first history row with the
		// known code and its product.
		assertEquals(List.of(1, "P9704", 1, "E20034120000000000000001", "P9704"), rows);
		assertEquals(before + 1, Integer.parseInt(TestServer.value(scans)));
	}

	/**
	 * The shipment's F8 (print or process the notes) processes what was validated: the item is scanned out onto a
	 * packing note of its customer and distribution point, on the line of its product, and that note opens in the
	 * adjustments of the delivered quantities, which show the line's product. Read again, the shipped item is refused.
	 */
	@Test
	void theShipmentsPrintScansTheItemOutOntoItsCustomersPackingNote() throws Exception {
		try (ImpinjReaderStandIn reader = new ImpinjReaderStandIn("E20034120000000000000001")) {
			// Giving the item customer 9702 and distribution point 9703 lets the assertions below
			// tie the new packing note to them.
			DeviceServer.start("multireadmenu", "update UHFREADERCONFIGURATION set PORTNUMBER = " + reader.port + " where UHFREADERCONFIGURATION_ID = 1",
					"update UNIQUEITEM set CUSTOMER_ID = 9702, DISTRIBUTIONPOINT_ID = 9703 where UNIQUEITEM_ID = 1");
			MultiReadMenuDialog dialog = onEdt(() -> new MultiReadMenuDialog.Shipment(null));
			SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
			String printNotes = dialog.res.getString("btnPrintNotes");
			// The button is matched on a label that contains the resource text anywhere. Its
			// becoming enabled is taken as the tag having been validated.
			AbstractButton print = onEdt(() -> (AbstractButton) find(dialog, c -> c instanceof AbstractButton && ((AbstractButton) c).getText().contains(printNotes)));
			long end = System.currentTimeMillis() + 15000;
			while (!onEdt(print::isEnabled)) {
				assertTrue(System.currentTimeMillis() < end, "the tag was not validated");
				Thread.sleep(100);
			}
			// invokeLater lets the test thread go on at once, so it can find and close the
			// adjustments window that the click opens, even if the click's handler does not return
			// while that window is open.
			SwingUtilities.invokeLater(print::doClick);
			Window adjustments = null;
			// This wait shares the deadline of the wait above, so both waits together get 15
			// seconds.
			while (adjustments == null) {
				assertTrue(System.currentTimeMillis() < end, "the adjustments did not open");
				Thread.sleep(100);
				adjustments = onEdt(() -> Arrays.stream(Window.getWindows())
						.filter(w -> w instanceof MultiReadShipmentAdjustmentsDialog && w.isShowing()).findFirst().orElse(null));
			}
			// The notes are taken here, and the container is cleared before the assertions so that
			// a failing assertion does not leave notes in the shared instance for later tests.
			List<PackingNote> notes = PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes();
			// Gives the lambda below an effectively final reference to the window.
			Window shown = adjustments;
			// The adjustments grid shows the line's product code in column 1 of its first row.
			assertEquals("P9704", onEdt(() -> ((MultiReadShipmentAdjustmentsTable) find(shown, c -> c instanceof MultiReadShipmentAdjustmentsTable)).getTableModel().getValueAt(0, 1)));
			SwingUtilities.invokeAndWait(adjustments::dispose);
			SwingUtilities.invokeAndWait(dialog::dispose);
			PackingNotesInBulkForMultiReadScanContainer.getInstance().clearPackingNotes();
			assertEquals(1, notes.size());
			assertEquals(9702L, notes.get(0).getCustomer().getID());
			assertEquals(9703L, notes.get(0).getDistributionPoint().getID());
			PackingNoteLine line = (PackingNoteLine) notes.get(0).getAllPackingNoteLines().get(0);
			assertEquals(9704L, line.getProduct().getID());
			assertEquals(1, line.getDeliveredAmount());
			// One DELIVERYSCAN row must link item 1 to both the new note and its line.
			assertEquals("1", TestServer.value("select count(*) from DELIVERYSCAN where UNIQUEITEM_ID = 1 and PACKINGNOTE_ID = " + notes.get(0).getID()
					+ " and PACKINGNOTELINE_ID = " + line.getID()));
		}
		assertArrayEquals(new Object[] { 0L, List.of("IDCodeUnknown", "ItemAlreadyShipped") }, validate(() -> new MultiReadMenuDialog.Shipment(null), false));
	}

	@Test
	void theReaderDiscoveryShowsWhatTheWorkstationsReaderAnswers() throws Exception {
		try (ImpinjReaderStandIn reader = new ImpinjReaderStandIn()) {
			DeviceServer.start("multireadmenu", "update UHFREADERCONFIGURATION set PORTNUMBER = " + reader.port + " where UHFREADERCONFIGURATION_ID = 1");
			// the reader receives from 0 to 20 in steps of 10, on two fixed frequencies
			for (int index = 2; index <= 3; index++) {
				ReceiveSensitivityTableEntry rx = new ReceiveSensitivityTableEntry();
				rx.setIndex(new UnsignedShort(index));
				rx.setReceiveSensitivityValue(new SignedShort(10 * (index - 1)));
				reader.capabilities.addToReceiveSensitivityTableEntryList(rx);
			}
			// Two fixed frequencies with hopping off, which the summary reports as "2
			// frequencies".
			UnsignedIntegerArray frequencies = new UnsignedIntegerArray();
			frequencies.add(new UnsignedInteger(865700));
			frequencies.add(new UnsignedInteger(866300));
			FixedFrequencyTable fixed = new FixedFrequencyTable();
			fixed.setFrequency(frequencies);
			FrequencyInformation information = new FrequencyInformation();
			information.setHopping(new Bit(false));
			information.setFixedFrequencyTable(fixed);
			UhfReaderDiscoveryPanel discovery = discover(reader, information);
			assertEquals("Impinj (127.0.0.1:" + reader.port + "): model 2001002, region Unspecified, 4 antennas, transmit power 30 to 30, 2 frequencies, 0 antennas configured\n",
					onEdt(discovery.txtReaders::getText));
			// below, the reader's frequencies and the sensitivities of its antennas
			JUhfReaderFrequencySelectionField frequencyField = onEdt(() -> (JUhfReaderFrequencySelectionField) find(discovery.readerFields, c -> c instanceof JUhfReaderFrequencySelectionField));
			// Both frequencies come back selected, in the order given, so the first is 865700.
			assertEquals(2, frequencyField.getSelectedFrequencies().size());
			assertEquals(865700, frequencyField.getSelectedFrequencies().get(0).getFrequency());
			UhfAntennaSensitivityComboBox sensitivities = onEdt(() -> (UhfAntennaSensitivityComboBox) find(discovery.readerFields, c -> c instanceof UhfAntennaSensitivityComboBox));
			// The antenna sensitivities are read on the event thread and must be exactly 0, 10 and
			// 20.
			assertEquals(Arrays.asList(0, 10, 20), onEdt(sensitivities::getDataArray));
		}
	}

	/** A reader whose first frequency hop table lists no frequencies is discovered all the same, with the frequencies of its other table. */
	@Test
	void theReaderDiscoveryTakesAHopTableWithoutFrequencies() throws Exception {
		try (ImpinjReaderStandIn reader = new ImpinjReaderStandIn()) {
			DeviceServer.start("multireadmenu", "update UHFREADERCONFIGURATION set PORTNUMBER = " + reader.port + " where UHFREADERCONFIGURATION_ID = 1");
			// Hopping is on, with table 1 holding no frequencies and table 2 holding only 902750.
			// The summary must count that single frequency, and the field must select it.
			FrequencyInformation information = new FrequencyInformation();
			information.setHopping(new Bit(true));
			for (int table = 1; table <= 2; table++) {
				UnsignedIntegerArray frequencies = new UnsignedIntegerArray();
				if (table == 2)
					frequencies.add(new UnsignedInteger(902750));
				FrequencyHopTable hopTable = new FrequencyHopTable();
				hopTable.setHopTableID(new UnsignedByte(table));
				hopTable.setFrequency(frequencies);
				information.addToFrequencyHopTableList(hopTable);
			}
			UhfReaderDiscoveryPanel discovery = discover(reader, information);
			assertEquals("Impinj (127.0.0.1:" + reader.port + "): model 2001002, region Unspecified, 4 antennas, transmit power 30 to 30, 1 frequencies, 0 antennas configured\n",
					onEdt(discovery.txtReaders::getText));
			JUhfReaderFrequencySelectionField frequencyField = onEdt(() -> (JUhfReaderFrequencySelectionField) find(discovery.readerFields, c -> c instanceof JUhfReaderFrequencySelectionField));
			assertEquals(902750, frequencyField.getSelectedFrequencies().get(0).getFrequency());
		}
	}
}
