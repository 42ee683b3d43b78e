/*
 * Persistent record of one antenna's settings, linked both to its antenna model and to the reader
 * configuration it belongs to. The rxSensitivity and txPower settings are each kept twice, as an
 * index field and a value field (rxSensitivityIndex and rxSensitivity, txPowerIndex and
 * txPowerActual). Each field is set on its own, so nothing here keeps a pair consistent.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** One antenna of a UHF reader configuration. */
public class UhfAntennaConfiguration extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain int with no range check; nothing here stops two antennas of one reader configuration
	 * from having the same number.
	 */
	private int antennaNumber;
	private boolean active;
	private int rxSensitivityIndex;
	private int rxSensitivity;
	private int txPowerIndex;
	private int txPowerActual;
	/**
	 * Stored as given, with no unit or sign check.
	 */
	private int cableLoss;
	private UhfAntennaModel uhfAntennaModel;
	private UhfReaderConfiguration uhfReaderConfiguration;

	public UhfAntennaConfiguration() {
	}

	public UhfAntennaConfiguration(long id) {
		// Sets the id after the no-argument superclass constructor, as UHFTagFilter does.
		setID(id);
	}

	public int getAntennaNumber() {
		return antennaNumber;
	}

	public void setAntennaNumber(int antennaNumber) {
		this.antennaNumber = antennaNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getRxSensitivityIndex() {
		return rxSensitivityIndex;
	}

	public void setRxSensitivityIndex(int rxSensitivityIndex) {
		this.rxSensitivityIndex = rxSensitivityIndex;
	}

	public int getRxSensitivity() {
		return rxSensitivity;
	}

	public void setRxSensitivity(int rxSensitivity) {
		this.rxSensitivity = rxSensitivity;
	}

	public int getTxPowerIndex() {
		return txPowerIndex;
	}

	public void setTxPowerIndex(int txPowerIndex) {
		this.txPowerIndex = txPowerIndex;
	}

	public int getTxPowerActual() {
		return txPowerActual;
	}

	public void setTxPowerActual(int txPowerActual) {
		this.txPowerActual = txPowerActual;
	}

	public int getCableLoss() {
		return cableLoss;
	}

	public void setCableLoss(int cableLoss) {
		this.cableLoss = cableLoss;
	}

	public UhfAntennaModel getUhfAntennaModel() {
		return uhfAntennaModel;
	}

	public void setUhfAntennaModel(UhfAntennaModel uhfAntennaModel) {
		this.uhfAntennaModel = uhfAntennaModel;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

}
