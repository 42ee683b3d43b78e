package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class OrderedUsedORPack extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public OrderedUsedORPack() {
	}

	public OrderedUsedORPack(long id) {
		setID(id);
	}
}
