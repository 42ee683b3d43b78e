/*
 * Links an imported invoice line type to an existing contract purchase order. One query finds the
 * order by its contract's code and number, finds the line type by id, and counts how many links of
 * that type the order number already has. A new CONTRACTPOINVOICELINETYPE row is inserted only
 * when there are none. The import row's status is then set through PDImp_ContractPO.setStatus.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.exceptions.ServerArchipelException;

/**
 * The imported invoice line types of contract purchase orders (IMP_CONTRACTPOINVLINETYPE): each names the order by its
 * contract's code and its number; processing it links the invoice line type to the order (CONTRACTPOINVOICELINETYPE)
 * and sets the row's STATUS (PDImp_ContractPO's: PROCESSED, or ERROR where the order or the type is unknown).
 */
@Repository
public class PDImp_ContractPOInvLineType implements IPDImp_ContractPOInvLineType {

	private static final Logger log = Logger.getLogger(PDImp_ContractPOInvLineType.class);

	private transient IPDInvoiceLineType pdInvoiceLineType;

	/** Processes the imported row; returns its new status (ERROR where there is no such row). */
	public int processDirectImp_ContractPOInvLnType(long id, long systemUserID) throws ServerArchipelException {
		// Columns: 0 is the highest order id of that contract code and number, NULL when there is
		// none; 1 is the line type id, NULL through the left join when the type does not exist; 2
		// is the count of existing links, which count(*) never makes NULL.
		ArrayList<Object[]> rows = PersistenceDelegate.queryRows("select (select max(P.CONTRACTPURCHASEORDER_ID) from CONTRACTPURCHASEORDER P, CONTRACT C"
				+ " where C.CONTRACT_ID = P.CONTRACT_ID and C.CODE = I.CONTRACTCODE and P.PURCHASEORDERNUMBER = I.PURCHASEORDERNUMBER),"
				+ " T.INVOICELINETYPE_ID, (select count(*) from CONTRACTPOINVOICELINETYPE L where L.INVOICELINETYPE_ID = T.INVOICELINETYPE_ID"
				+ " and L.CONTRACTPURCHASEORDER_ID in (select P.CONTRACTPURCHASEORDER_ID from CONTRACTPURCHASEORDER P, CONTRACT C"
				+ " where C.CONTRACT_ID = P.CONTRACT_ID and C.CODE = I.CONTRACTCODE and P.PURCHASEORDERNUMBER = I.PURCHASEORDERNUMBER))"
				+ " from IMP_CONTRACTPOINVLINETYPE I left join INVOICELINETYPE T on T.INVOICELINETYPE_ID = I.INVOICELINETYPE_ID"
				+ " where I.IMP_CONTRACTPOINVLINETYPE_ID = ?", id);
		if (rows.isEmpty()) {
			return PDImp_ContractPO.ERROR;
		}
		Object[] row = rows.get(0);
		int status = PDImp_ContractPO.ERROR;
		if (row[0] != null && row[1] != null) {
			// An existing link is not inserted again but still counts as PROCESSED, so processing
			// the same row twice adds no duplicate.
			if (((Number) row[2]).intValue() == 0) {
				InvoiceLineType lineType = new InvoiceLineType(((Number) row[1]).longValue());
				// The 'I' flag marks the type as new, the case the insert statement below serves;
				// the order id from row[0] is passed as the parent.
				lineType.setDbFlag('I');
				ArrayList<InvoiceLineType> lineTypes = new ArrayList<InvoiceLineType>();
				lineTypes.add(lineType);
				pdInvoiceLineType.updateRelatedChildren("insert into CONTRACTPOINVOICELINETYPE (CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID,"
						+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)", "delete from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ?"
						+ " and INVOICELINETYPE_ID = ?", ((Number) row[0]).longValue(), lineTypes);
			}
			status = PDImp_ContractPO.PROCESSED;
		} else {
			log.warn("Imported invoice line type " + id + ": no purchase order or invoice line type of its codes");
		}
		// As in PDImp_ContractPO, the status is written for both outcomes, but not when the import
		// row is missing.
		PDImp_ContractPO.setStatus(pdInvoiceLineType, "IMP_CONTRACTPOINVLINETYPE", id, status, systemUserID);
		return status;
	}

	/** Processes the imported rows of the ids (separated by commas) again, as the session's user. */
	public void reprocessImp_ContractPOInvLineType(String ids) throws ServerArchipelException {
		for (long id : PDImp_ContractPO.ids(ids)) {
			processDirectImp_ContractPOInvLnType(id, AppServer.getCurrentSysUserID());
		}
	}
}
