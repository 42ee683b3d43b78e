/*
 * Described persistent treatment type carrying one flag that marks it as external.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

/** A treatment that items get; an external one is given by subcontractors. */
public class TreatmentType extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so a new treatment type counts as internal until setExternal(true) is
	 * called.
	 */
	private boolean external;

	public TreatmentType(long id) {
		super(id);
	}

	public TreatmentType() {
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}
}
