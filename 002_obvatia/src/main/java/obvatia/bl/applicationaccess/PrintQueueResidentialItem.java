package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class PrintQueueResidentialItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PrintQueueResidentialItem() {
	}

	public PrintQueueResidentialItem(long id) {
		setID(id);
	}
}
