/*
 * A persistent entity holding a single int, interfaceI, which is stored and read back exactly as
 * set. It is created empty or for a known id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class CustomerGarmentDispenser extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int interfaceI;

	public CustomerGarmentDispenser() {
	}

	public CustomerGarmentDispenser(long id) {
		super(id);
	}

	public int getInterfaceI() {
		return interfaceI;
	}

	public void setInterfaceI(int interfaceI) {
		this.interfaceI = interfaceI;
	}
}
