/*
 * A persistent survey type with no fields beyond the id it inherits from PersistentObject.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SurveyType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public SurveyType(long id) {
		super(id);
	}

	public SurveyType() {
	}

}
