/*
 * Maps table PRINTERPERWORKSTATION onto PrinterPerWorkstation objects through the shared
 * workstation-child SQL. It has no columns beyond the id, workstation, user and timestamp.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrinterPerWorkstation;

import org.springframework.stereotype.Repository;

/**
 * The printers of the workstations (table PRINTERPERWORKSTATION), the children of a workstation.
 */
@Repository
public class PDPrinterPerWorkstation extends PDWorkstationChild<PrinterPerWorkstation> {

	public PDPrinterPerWorkstation() {
		super("PRINTERPERWORKSTATION", PrinterPerWorkstation::new);
	}
}
