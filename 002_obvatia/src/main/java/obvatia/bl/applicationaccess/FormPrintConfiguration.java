/*
 * Declares no fields of its own; an instance carries only the id it inherits from
 * PersistentObject.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class FormPrintConfiguration extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public FormPrintConfiguration() {
	}

	public FormPrintConfiguration(long id) {
		setID(id);
	}
}
