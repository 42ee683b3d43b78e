/*
 * A persisted discount list identified by a code, with a free-text description and an int discount
 * type.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class GeneralDiscountList extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * An int code with no range check here; the no-argument constructor leaves it 0 and both
	 * strings null.
	 */
	private int discountType;

	public GeneralDiscountList(long id) {
		super(id);
	}

	public GeneralDiscountList() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

}
