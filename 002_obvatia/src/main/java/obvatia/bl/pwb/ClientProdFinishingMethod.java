/*
 * Persistent entity with no fields of its own; its id constructor sets the id through the
 * inherited setter.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientProdFinishingMethod extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientProdFinishingMethod() {
	}

	public ClientProdFinishingMethod(long id) {
		setID(id);
	}
}
