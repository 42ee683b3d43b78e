package obvatia.bl.scan;

import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ScanService {

	private IPDProductListPerCustomer pdProductListPerCustomer;

	public String generateIdCode(int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.generateIdCode");
	}

	/**
	 * The end date of an item's full rent at the customer and the residual value scheme its value is written off by:
	 * the end of the customer's rent of the item's product, size and finishing method, null while that rent runs on.
	 * The product-list lines keep no residual value scheme here, so the scheme is null whatever the first issue date.
	 */
	public ArrayList getEndDateFullRent(long customerID, Date firstIssueDate, UniqueItem uniqueItem) throws ServerArchipelException {
		ArrayList endDateAndScheme = new ArrayList();
		endDateAndScheme.add(pdProductListPerCustomer.getEndDateFullRent(uniqueItem.getProduct().getID(),
				uniqueItem.getSizeDefinition() != null ? uniqueItem.getSizeDefinition().getID() : -1L, customerID,
				uniqueItem.getFinishingMethod() != null ? uniqueItem.getFinishingMethod().getID() : -1L, -1));
		endDateAndScheme.add(null);
		return endDateAndScheme;
	}

	public boolean isValidForStockTransfer(long purchaseOrderID, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.isValidForStockTransfer");
	}

	public void loadRepairPointerInfoIntoUniqueItem(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.loadRepairPointerInfoIntoUniqueItem");
	}

	public boolean uniqueItemExists(String text, long id, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.uniqueItemExists");
	}
}
