/*
 * Declares the FORMPRINTCONFIGURATION delegate by giving the workstation-child base class the
 * table name and the constructor it uses for rows.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.FormPrintConfiguration;

import org.springframework.stereotype.Repository;

/**
 * The form print configurations of the workstations (table FORMPRINTCONFIGURATION), the children of a workstation.
 */
@Repository
public class PDFormPrintConfiguration extends PDWorkstationChild<FormPrintConfiguration> {

	public PDFormPrintConfiguration() {
		super("FORMPRINTCONFIGURATION", FormPrintConfiguration::new);
	}
}
