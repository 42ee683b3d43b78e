/*
 * A flag set on a unique item, with a date and a free value. The three-value constructor leaves
 * the ID to PersistentObject's no-argument constructor.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

import java.io.Serializable;
import java.sql.Date;

public class UniqueItemFlag extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date dateValue;
	private Flag flag;
	/**
	 * Any object; this class puts no limit on its type.
	 */
	private Object objectValue;

	public UniqueItemFlag() {
	}

	public UniqueItemFlag(long id) {
		super(id);
	}

	public UniqueItemFlag(Flag flag, Date dateValue, Object objectValue) {
		this.flag = flag;
		this.dateValue = dateValue;
		this.objectValue = objectValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public Flag getFlag() {
		return flag;
	}
}
