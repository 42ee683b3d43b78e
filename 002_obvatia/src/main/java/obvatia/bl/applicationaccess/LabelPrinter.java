package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class LabelPrinter extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public LabelPrinter() {
	}

	public LabelPrinter(long id) {
		setID(id);
	}
}
