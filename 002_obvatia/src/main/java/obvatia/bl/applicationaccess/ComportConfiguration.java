package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ComportConfiguration extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ComportConfiguration() {
	}

	public ComportConfiguration(long id) {
		setID(id);
	}
}
