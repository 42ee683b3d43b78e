/*
 * Declares persistence of contract purchase order lines, plus a lookup of one contract purchase
 * order's lines narrowed by selection criteria.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDContractPurchaseOrderLine extends IPersistenceDelegate<ContractPurchaseOrderLine> {

	ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId, SelectionCriteria sc) throws ServerArchipelException;
}
