/*
 * Turns one imported purchase-order row into a contract purchase order. A single query resolves
 * the contract by its code and looks up an existing order of the same contract and number. The
 * order is then loaded and overwritten, or newly created, and its id is written back onto the
 * import row. Last, the row's status, user and timestamp are set. setStatus and ids are shared
 * with PDImp_ContractPOInvLineType, which uses the same status values.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.session.AppServer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * The imported purchase orders of contracts (IMP_CONTRACTPO): each names its contract by code and the order by its
 * number; processing it writes the contract's purchase order (a new one, or the one of that number, updated) and sets
 * the row's STATUS (0 until then): PROCESSED, or ERROR where no contract has that code.
 */
@Repository
public class PDImp_ContractPO implements IPDImp_ContractPO {

	/**
	 * These are package-visible so the invoice line type import writes the same status values.
	 */
	static final int PROCESSED = 1;
	static final int ERROR = 2;

	private static final Logger log = Logger.getLogger(PDImp_ContractPO.class);

	private transient IPDContractPurchaseOrder pdContractPurchaseOrder;

	/** Processes the imported row; returns its new status (ERROR where there is no such row). */
	public int processDirectImp_ContractPO(long id, long systemUserID) throws ServerArchipelException {
		// Columns: 0 is the contract id, NULL through the left join when no contract has the code;
		// 1 to 5 are the imported fields; 6 is the highest existing order id of that contract and
		// number, NULL when there is none.
		ArrayList<Object[]> rows = PersistenceDelegate.queryRows("select C.CONTRACT_ID, I.PURCHASEORDERNUMBER, I.DESCRIPTION, I.STARTDATE,"
				+ " I.EXPIRATIONDATE, I.VALUE, (select max(P.CONTRACTPURCHASEORDER_ID) from CONTRACTPURCHASEORDER P where P.CONTRACT_ID = C.CONTRACT_ID"
				+ " and P.PURCHASEORDERNUMBER = I.PURCHASEORDERNUMBER) from IMP_CONTRACTPO I left join CONTRACT C on C.CODE = I.CONTRACTCODE"
				+ " where I.IMP_CONTRACTPO_ID = ?", id);
		// With no import row there is nothing to mark, so ERROR is returned without writing a
		// status.
		if (rows.isEmpty()) {
			return ERROR;
		}
		Object[] row = rows.get(0);
		int status = ERROR;
		if (row[0] != null) {
			// Id 0 marks a new order, which create then writes. An existing order is loaded first,
			// so its other fields survive and only the imported ones below are replaced; a NULL
			// value becomes 0.
			ContractPurchaseOrder order = new ContractPurchaseOrder(row[6] == null ? 0 : ((Number) row[6]).longValue());
			if (row[6] != null) {
				pdContractPurchaseOrder.load(order);
			}
			order.setContract(new Contract(((Number) row[0]).longValue()));
			order.setPurchaseOrderNumber((String) row[1]);
			order.setDescription((String) row[2]);
			order.setStartDate(day(row[3]));
			order.setExpirationDate(day(row[4]));
			order.setValue(row[5] == null ? 0 : ((Number) row[5]).doubleValue());
			if (row[6] == null) {
				pdContractPurchaseOrder.create(order);
			} else {
				pdContractPurchaseOrder.store(order);
			}
			pdContractPurchaseOrder.updateColumn("IMP_CONTRACTPO", "CONTRACTPURCHASEORDER_ID", id, order.getID());
			status = PROCESSED;
		} else {
			log.warn("Imported purchase order " + id + ": no contract of its code");
		}
		// The status is written for both outcomes, so an unknown contract code leaves the row at
		// ERROR with the processing user and time.
		setStatus(pdContractPurchaseOrder, "IMP_CONTRACTPO", id, status, systemUserID);
		return status;
	}

	/** The day of a DATE column's value; null for none. */
	private static Date day(Object value) {
		return value != null ? ABSUtil.getDateClear((java.util.Date) value) : null;
	}

	/** Sets the status of the imported row (<TABLE>_ID), with the user who processed it. */
	static void setStatus(IPersistenceDelegate<?> pd, String table, long id, int status, long systemUserID) throws ServerArchipelException {
		pd.updateColumn(table, "STATUS", id, status);
		pd.updateColumn(table, "SYSTEMUSER_ID", id, systemUserID);
		pd.updateColumn(table, "TIMESTAMP", id, new Timestamp(System.currentTimeMillis()));
	}

	/** The ids (separated by commas) of the imported rows. */
	static ArrayList<Long> ids(String ids) {
		ArrayList<Long> list = new ArrayList<Long>();
		// Pieces are trimmed and empty ones skipped, so "12, ,15" gives 12 and 15. A piece that is
		// not a number throws NumberFormatException.
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(Long.valueOf(id.trim()));
			}
		}
		return list;
	}

	/** Processes the imported rows of the ids (separated by commas) again, as the session's user. */
	public void reprocessImp_ContractPO(String ids) throws ServerArchipelException {
		// Rows are processed in the order given, and an exception stops the rows after it.
		for (long id : ids(ids)) {
			processDirectImp_ContractPO(id, AppServer.getCurrentSysUserID());
		}
	}
}
