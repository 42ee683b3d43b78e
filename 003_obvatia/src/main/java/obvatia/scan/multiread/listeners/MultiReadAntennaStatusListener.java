package obvatia.scan.multiread.listeners;

/** Told when the antenna display must change. */
public interface MultiReadAntennaStatusListener {
	void antennaStatusChanged(obvatia.scan.multiread.events.AntennaStateEvent antennaStatus);
}
