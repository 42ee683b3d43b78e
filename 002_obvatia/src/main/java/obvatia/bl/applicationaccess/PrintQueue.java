package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class PrintQueue extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PrintQueue() {
	}

	public PrintQueue(long id) {
		setID(id);
	}
}
