/*
 * A quality test type with the description fields of PersistentObjectDesc and two flags. The class
 * does not keep defaultType unique across types: any number of them may report true.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

/** A type of quality test; the default one is the one that new tests take. */
public class QualityTestType extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean defaultType;

	public QualityTestType(long id) {
		super(id);
	}

	public QualityTestType() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDefaultType() {
		return defaultType;
	}

	public void setDefaultType(boolean defaultType) {
		this.defaultType = defaultType;
	}
}
