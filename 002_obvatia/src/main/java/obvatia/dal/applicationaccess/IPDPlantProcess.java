package obvatia.dal.applicationaccess;

import obvatia.bl.billing.InvoiceJob;
import java.sql.SQLException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PlantProcess}.
 */
public interface IPDPlantProcess extends IPersistenceDelegate<PlantProcess> {

	/**
	 * Stores the run state of the process (status, last run, next scheduled time, the server running it,
	 * its log) as the given system user.
	 */
	void storePlantProcessInfo(PlantProcess plantProcess, long sysUserID) throws ServerArchipelException;

	/**
	 * Whether an active plant process of the given process kind is defined for the plant.
	 */
	boolean isProcessDefinedPerPlant(long processID, long plantID) throws ServerArchipelException;

	/** Exports the plant's invoices to Great Plains (process 107). */
	void processExportInvoicesToGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	/** Imports from Great Plains which customers are on hold (process 109). */
	void processImportCustomersOnHoldFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	/** Imports the cost of the sales items from Great Plains (process 110). */
	void processImportSalesItemCostFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	/** Imports the direct sales items from Great Plains (process 111). */
	void processImportDirectSalesItemFromGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	/** Exports the dispatched sales items to Great Plains (process 112). */
	void processExportDispatchedSalesItemToGP(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	/** Takes the snapshot of the production process buffers (process 136). */
	void processFillProdProcBufferSnapshot(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	/** Whether a status quo process runs for the invoice job (process 75). */
	boolean checkExistSQProcessForInvoiceJob(InvoiceJob invoiceJob, boolean useOldStatusQuo) throws ServerArchipelException;

	/** Fills the size ratios of the plant (process 116). */
	void processFillSizeRatio(long plantID, long plantProcessID) throws SQLException, ServerArchipelException;

	/** Updates the delivery dates of the delivery variations (process 118). */
	void processUpdateDeliveryDate(long plantProcessID) throws SQLException, ServerArchipelException;

	/** Runs the scrutiny of the plant (process 119). */
	void processScrutiny(long plantID, long plantProcessID) throws SQLException, ServerArchipelException;

	/** Adds the open order delivery variations to the existing packing notes (process 122). */
	void processAddORDVToExistingPN(long plantID) throws SQLException, ServerArchipelException;

	/** Completes the cleanroom charges (process 123). */
	void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	/** Determines the slow and fast moving products (process 120). */
	void processDetermineSlowFastMovers(long plantProcessID) throws SQLException, ServerArchipelException;

	/** Fills the weight based delivery history (process 129). */
	void processFillWeightBasedDeliveryHistory(long plantID, long systemUserID, long plantProcessID) throws SQLException, ServerArchipelException;

	/** Imports the PERL stock counts (process 131). */
	void processImportPERLStockCounts(long plantID) throws SQLException, ServerArchipelException;

	/** Checks the delivery efficiency (process 132). */
	void processDeliveryEfficiencyCheck(long plantID) throws SQLException, ServerArchipelException;

	/** Charges to product, weekly (process 133). */
	void processChargeToProductWeekly(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	/** Charges to product, daily (process 134). */
	void processChargeToProductDaily(PlantProcess plantProcess) throws SQLException, ServerArchipelException;
}
