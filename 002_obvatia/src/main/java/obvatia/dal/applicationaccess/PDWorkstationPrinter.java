/*
 * Maps the WORKSTATIONPRINTER table to WorkstationPrinter rows through the shared
 * workstation-child persistence, building each row with WorkstationPrinter's constructor.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WorkstationPrinter;

import org.springframework.stereotype.Repository;

/**
 * The label printers of the workstations (table WORKSTATIONPRINTER), the children of a workstation.
 */
@Repository
public class PDWorkstationPrinter extends PDWorkstationChild<WorkstationPrinter> {

	public PDWorkstationPrinter() {
		super("WORKSTATIONPRINTER", WorkstationPrinter::new);
	}
}
