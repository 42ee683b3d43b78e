/*
 * Makes a single locker service line. Its quantity is the number of entries in the DELIVERYNOTE
 * collection and its amount is that count times the customer's locker service price. The line sits
 * on the invoice business unit and the default cost center, for the week of the invoice end date.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the locker service line (line type 21), as the old mechanism does: each delivery note of
 * the invoice (the customer's DELIVERYNOTE collection) is a service of the lockers, at the service
 * price of the customer's locker management.
 */
@Service
@Scope("prototype")
public class InvoiceLineLockerService extends AbstractInvoiceLineGenerator {

	InvoiceLineLockerService() {
		super(21, 0);
	}

	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Both line type 21 and a locker management on the customer are required.
		if (!custInvGen.isInvoiceLineTypeDefined(21) || invoiceHeader.getCustomer().getCustomerLockerManagement() == null)
			return;
		ArrayList deliveryNotes = custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		if (deliveryNotes == null || deliveryNotes.isEmpty())
			return;
		custInvGen.write_debugMessage(2, "CREATE LOCKER SERVICE LINES ");
		double price = invoiceHeader.getCustomer().getCustomerLockerManagement().getServicePrice();
		// For example, 5 delivery notes at 2.00 give quantity 5 and amount 10.00. The notes are
		// only counted here and are not marked processed.
		InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(21), invoiceHeader, "", null,
				deliveryNotes.size(), 0D, 0.0, price * deliveryNotes.size(), price, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
		createDefaultCostCenterRecords(invLine, invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID()),
				ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()), ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
	}
}
