/*
 * Discovery runs on a background thread that the button starts. For each reader configured for
 * this workstation, discover connects, builds a summary line from the answer or from the error,
 * and collects the answered configuration. Each result is handed back to the event thread, which
 * appends the line and adds a row of frequency and sensitivity fields. The button stays disabled
 * during the run and is enabled again on the event thread after the last reader.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import obvatia.bl.uhf.UhfDeviceCapabilities;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.NewRFIDReader;
import obvatia.forms.uhf.JUhfReaderFrequencySelectionField;
import obvatia.forms.uhf.UhfAntennaSensitivityComboBox;
import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.util.ABSResourceBundle;

/**
 * The discovery of this workstation's UHF readers: each is asked over LLRP for its capabilities and its current
 * configuration (NewRFIDReader), and what it answered is shown, one reader a line; below, each reader that answered
 * with its frequencies and the sensitivity range of its antennas.
 */
public class UhfReaderDiscoveryPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderDiscovery_Res");
	/**
	 * Package-visible. It gets one result line for each configured reader, whether the reader was
	 * reached or not.
	 */
	final JTextArea txtReaders = new JTextArea(12, 90);
	final JButton btnDiscover = new JButton(res.getString("btnDiscover"));
	/**
	 * Three cells for each reader that answered: description, frequencies and sensitivities.
	 */
	final JPanel readerFields = new JPanel(new GridLayout(0, 3));

	public UhfReaderDiscoveryPanel() {
		super(new BorderLayout());
		txtReaders.setEditable(false);
		btnDiscover.addActionListener(e -> {
			// Disabled so a second run cannot start while one is busy. The results of the previous
			// run are cleared first.
			btnDiscover.setEnabled(false);
			txtReaders.setText("");
			readerFields.removeAll();
			// the readers answer over the network: not on the event thread
			new Thread(this::discoverReaders, "UhfReaderDiscovery").start();
		});
		add(new JScrollPane(txtReaders), BorderLayout.CENTER);
		add(readerFields, BorderLayout.NORTH);
		add(btnDiscover, BorderLayout.SOUTH);
	}

	private void discoverReaders() {
		// The readers are asked one after another, so a reader that is slow to answer delays all
		// those after it.
		for (WorkstationUHFReader workstationReader : new ClientConfigurationManager().getUhfReaderConfigurations()) {
			// Filled by discover only when the reader answered. After an error it stays empty and
			// no field row is added.
			List<UhfReaderConfiguration> answered = new ArrayList<UhfReaderConfiguration>();
			String line = discover(workstationReader.getUhfReaderConfiguration(), answered);
			// Swing components are changed only on the event thread. line and answered belong to
			// this iteration, so each queued task shows its own reader.
			SwingUtilities.invokeLater(() -> {
				txtReaders.append(line + "\n");
				for (UhfReaderConfiguration found : answered)
					addReaderFields(workstationReader.getUhfReaderConfiguration().getDescription(), found);
			});
		}
		// Queued after every reader's task, and invokeLater runs tasks in order, so the button
		// returns only after all results are shown.
		SwingUtilities.invokeLater(() -> btnDiscover.setEnabled(true));
	}

	/** The reader's frequencies and the sensitivities its antennas can be set to, shown, not changed. */
	private void addReaderFields(String description, UhfReaderConfiguration found) {
		JUhfReaderFrequencySelectionField frequencies = new JUhfReaderFrequencySelectionField(null);
		frequencies.setSelectedFrequencies(found.getAllUhfReaderFrequency());
		// Disabled: the field only shows what the reader reported.
		frequencies.setEnabled(false);
		UhfAntennaSensitivityComboBox sensitivities = UhfAntennaSensitivityComboBox.createEmptyComboBox();
		UhfDeviceCapabilities capabilities = found.getAdditionalDeviceCapabilities();
		// The sensitivity range comes from the capabilities in the reader's answer.
		sensitivities.refresh(capabilities.getMinRxSensitivity(), capabilities.getMaxRxSensitivity(), capabilities.getRxSensitivityStep());
		readerFields.add(new JLabel(description));
		readerFields.add(frequencies);
		readerFields.add(sensitivities);
		// revalidate lays the grid out again after the new cells were added.
		readerFields.revalidate();
	}

	private String discover(UhfReaderConfiguration configured, List<UhfReaderConfiguration> answered) {
		// A new reader object for each configured reader, stopped in the finally block however the
		// discovery ends.
		NewRFIDReader reader = new NewRFIDReader();
		try {
			UhfReaderConfiguration found = reader.discoveReaderCapabillitiesAndConfiguration(configured.getIpAddress(), configured.getPortNumber(), null);
			answered.add(found);
			// msgDiscovered receives the description, address, port, model number (- when there is
			// no model), region name, antenna count, power range and the counts of frequencies and
			// antenna configurations. The port goes in as a string so that MessageFormat does not
			// group its digits.
			return MessageFormat.format(res.getString("msgDiscovered"), configured.getDescription(), configured.getIpAddress(),
					String.valueOf(configured.getPortNumber()),
					found.getUhfreadermodel() == null ? "-" : String.valueOf(found.getUhfreadermodel().getModelNumber()),
					found.getUhfRegion().getName(), found.getMaxNumberAntennas(), found.getMinPower(), found.getMaxPower(),
					count(found.getAllUhfReaderFrequency()), count(found.getAllUhfAntennaConfiguration()));
		} catch (Exception e) {
			// Any failure becomes a line with the exception text, so one unreachable reader does
			// not stop the loop over the others.
			return MessageFormat.format(res.getString("msgNotReached"), configured.getDescription(), configured.getIpAddress(),
					String.valueOf(configured.getPortNumber()), e.toString());
		} finally {
			try {
				// A failing stop is ignored, so the result line built above is still returned.
				reader.stop();
			} catch (Exception e) {
				// the connection is gone already
			}
		}
	}

	/** A list that the reader's answer did not fill is none. */
	private static int count(List<?> found) {
		// Example: null gives 0, a list of 4 gives 4.
		return found == null ? 0 : found.size();
	}
}
