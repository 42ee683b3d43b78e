/*
 * Adds no fields to PersistentObject, so an instance is an ID and nothing more.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class RaggedItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public RaggedItem() {
	}

	public RaggedItem(long id) {
		super(id);
	}
}
