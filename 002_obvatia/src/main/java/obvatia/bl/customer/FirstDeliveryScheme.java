/*
 * A persisted first delivery scheme that holds only a code next to the id it keeps through
 * PersistentObject; the id constructor hands that id up.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class FirstDeliveryScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public FirstDeliveryScheme(long id) {
		super(id);
	}

	public FirstDeliveryScheme() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
