package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class SerialDevice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public SerialDevice() {
	}

	public SerialDevice(long id) {
		setID(id);
	}
}
