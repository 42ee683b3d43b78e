/*
 * A registration unit with the description fields of PersistentObjectDesc and a count of decimals.
 * The count is a plain int stored unchecked, so it starts at 0 and may be set negative.
 */
package obvatia.bl.product;

import java.io.Serializable;

import obvatia.bl.PersistentObjectDesc;

/** The unit in which a product or weighing category is registered, with its number of decimals. */
public class RegistrationUnit extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private int decimals;

	public RegistrationUnit() {
	}

	public RegistrationUnit(long id) {
		super(id);
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}
}
