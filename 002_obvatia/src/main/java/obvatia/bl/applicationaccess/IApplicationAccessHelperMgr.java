package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.exceptions.ServerArchipelException;

/**
 * The application-access helper calls of the client: what a workstation has defined.
 */
public interface IApplicationAccessHelperMgr {

	/** Whether the workstation has any printer of its own defined. */
	boolean isAnyPrinterDefinedPerWorkStation(long workstationID) throws ServerArchipelException;

	/** Puts the label of each unique item, of the type and layout, on the print queue of the label printer, which prints it. */
	void printUniqueItemLabels(ArrayList uniqueItems, int labelType, long labelPrinterID, long labelLayoutID, int quantity, boolean freeOfCharge) throws ServerArchipelException;

	/** The label printers of the server. */
	ArrayList getAllLabelPrinters() throws ServerArchipelException;
}
