/*
 * A small Swing panel that implements both device listener interfaces. One instance per device
 * recolours the address label on connection changes and rewrites the sensor label on sensor
 * changes. The sensor label is created for every device but is visible only on a sensor-controlled
 * screen.
 */
package obvatia.scan.multiread.view;

import obvatia.scan.multiread.devices.ConnectionStatus;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows one device: its address, green while connected and red otherwise, and, for a
 * sensor-controlled screen, the last sensor input.
 */
public class DeviceAddressScanPanel extends JPanel implements DeviceConnectionListener, DeviceSensorStateListener {
	private static final Color CONNECTED = new Color(120, 200, 120);
	private static final Color NOT_CONNECTED = new Color(230, 110, 110);

	private final JLabel lblAddress;
	private final JLabel lblSensor;

	public DeviceAddressScanPanel(String deviceInfo, boolean sensorControlled) {
		setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));
		lblAddress = new JLabel(deviceInfo);
		// A JLabel paints its background only when it is opaque, so the colours below need this.
		lblAddress.setOpaque(true);
		add(lblAddress);
		lblSensor = new JLabel();
		lblSensor.setVisible(sensorControlled);
		add(lblSensor);
	}

	public void connectionStatusChanged(DeviceConnectionStatusEvent event) {
		// Every status other than CONNECTED shows red; the tooltip shows the status as text.
		lblAddress.setBackground(event.getConnectionStatus() == ConnectionStatus.CONNECTED ? CONNECTED : NOT_CONNECTED);
		lblAddress.setToolTipText(String.valueOf(event.getConnectionStatus()));
	}

	public void sensorStateChanged(SensorStateEvent event) {
		// Shows the port value followed by " ON" or " OFF"; the text is updated even while the
		// label is hidden.
		lblSensor.setText(event.getPortBasedOnConfiguration() + (event.isHigh() ? " ON" : " OFF"));
	}
}
