/*
 * A five-row grid: the fixed "tags scanned" title, the count, the virtual-bundle line, the antenna
 * status and the reader status. The running total and the displayed count are kept apart.
 * doForEachScan only increments the field, and the label changes only through
 * setNewValueToTheScannedTagsValueLabel, so callers push the number to show. The status texts are
 * looked up in the MultiReadScan_Res bundle under keys built from enum names.
 */
package obvatia.scan.multiread.view.infopanel;

import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.listeners.DeviceReadingStatusListener;
import obvatia.util.ABSResourceBundle;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The info panel of a scanning screen: how many tags were scanned, how many virtual bundles were
 * added, and what the antenna and the readers are doing.
 */
public class GenericMultiReadInfoPanel extends JPanel implements DeviceReadingStatusListener {

	private static final long serialVersionUID = 1L;

	protected final ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	protected final MultiReadLabelsFont fonts = new MultiReadLabelsFont();
	private final JLabel lblScannedValue = new JLabel("0", SwingConstants.CENTER);
	private final JLabel lblVirtualValue = new JLabel("", SwingConstants.CENTER);
	/**
	 * The initial single space keeps the status rows' height before any status arrives.
	 */
	private final JLabel lblStatus = new JLabel(" ", SwingConstants.CENTER);
	private final JLabel lblReaderStatus = new JLabel(" ", SwingConstants.CENTER);
	/**
	 * Counts the scans since the last reset or clear, starting at 0.
	 */
	private int totalScanned;

	public GenericMultiReadInfoPanel() {
		super(new GridLayout(0, 1));
		setBorder(BorderFactory.createEtchedBorder());
		JLabel lblScanned = new JLabel(res.getString("lblTagsScanned"), SwingConstants.CENTER);
		lblScanned.setFont(fonts.getTagsScannedLabelFont());
		lblScannedValue.setFont(fonts.getTagsScannedValueLabelFont());
		lblVirtualValue.setFont(fonts.getVitualTagsScannedLabelFont());
		lblStatus.setFont(fonts.getLabelFont());
		lblReaderStatus.setFont(fonts.getreaderStatusFont());
		add(lblScanned);
		add(lblScannedValue);
		add(lblVirtualValue);
		add(lblStatus);
		add(lblReaderStatus);
	}

	/** One more tag was scanned. */
	public void doForEachScan() {
		totalScanned++;
	}

	public int getTotalScanned() {
		return totalScanned;
	}

	public void setNewValueToTheScannedTagsValueLabel(int value) {
		lblScannedValue.setText(String.valueOf(value));
	}

	public void showVirtualBundlesValue(int virtualBundles) {
		// Zero or less blanks the line; for example, 3 gives the lblVirtualBundles word followed
		// by " 3".
		lblVirtualValue.setText(virtualBundles > 0 ? res.getString("lblVirtualBundles") + " " + virtualBundles : "");
	}

	public void antennaStatusChanged(AntennaStatus status) {
		// The key is "lblAntenna" plus the constant's name, so every AntennaStatus constant needs
		// a matching bundle entry.
		lblStatus.setText(res.getString("lblAntenna" + status.name()));
	}

	public void displayCustomStatusMessage(AntennaStateEvent event) {
		// Uses the same key rule as antennaStatusChanged, taking the status from the event.
		lblStatus.setText(res.getString("lblAntenna" + event.getAntennaStatus().name()));
	}

	@Override
	public void readingStatusChanged(MultiReadDevice.ReadingStatus status) {
		// The key is "lblReading" plus the ReadingStatus constant's name, so every constant needs
		// an entry.
		lblReaderStatus.setText(res.getString("lblReading" + status.name()));
	}

	/** The count of scanned tags starts again from 0. */
	public void resetCounterForReadItems() {
		// Resets the field and the label together, unlike doForEachScan, which touches only the
		// field.
		totalScanned = 0;
		setNewValueToTheScannedTagsValueLabel(0);
	}

	public void clearPanel() {
		totalScanned = 0;
		setNewValueToTheScannedTagsValueLabel(0);
		// Unlike resetCounterForReadItems, this also blanks the virtual-bundle line, because 0
		// gives an empty text.
		showVirtualBundlesValue(0);
	}
}
