/*
 * Holds a compliancy template that has only an id; CompliancyTemplateLine and Contract refer to
 * it.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CompliancyTemplate extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CompliancyTemplate(long id) {
		super(id);
	}

	public CompliancyTemplate() {
	}

}
