/*
 * Totals the active wearers with a locker function from the SQWEARERS lines per processing
 * business unit. It then makes one locker rent line per unit at the customer's locker rent price,
 * booked on the default cost center for the week of the invoice end date. Unlike most generators
 * here, it takes the customer invoice generator as an argument and reads its collections through
 * it.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the locker rent lines (line type 20), as the old mechanism does: the wearers that were
 * active with a locker function in the weeks of the invoice (the customer's SQWEARERS lines, one a
 * week) at the rent price of the customer's locker management per wearer and week, one line per
 * processing business unit.
 */
@Service
@Scope("prototype")
public class InvoiceLineLockerRent extends AbstractInvoiceLineGenerator {

	InvoiceLineLockerRent() {
		super(20, 0);
	}

	public void doGeneratePeriodicalLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Both line type 20 and a locker management on the customer are required; otherwise no
		// lines are made.
		if (!customerInvoiceGenerator.isInvoiceLineTypeDefined(20) || invoiceHeader.getCustomer().getCustomerLockerManagement() == null)
			return;
		ArrayList sqWearerLines = customerInvoiceGenerator.getInitialCollection(CustomerCollection.SQWEARERS);
		if (sqWearerLines == null || sqWearerLines.isEmpty())
			return;
		customerInvoiceGenerator.write_debugMessage(2, "CREATE LOCKER RENT LINES ");

		// The linked map keeps business units in the order they are first met, so the lines come
		// out in that order.
		LinkedHashMap<Long, Integer> wearerWeeksPerBU = new LinkedHashMap<Long, Integer>();
		for (Object line : sqWearerLines) {
			SQWearer sqWearer = (SQWearer) line;
			// A line with no status quo header, or with no processing unit on it, is counted under
			// the invoice's business unit.
			long processBU_ID = sqWearer.getStatusQuoHeader() != null && sqWearer.getStatusQuoHeader().getProcessBusinessUnit() != null
					? sqWearer.getStatusQuoHeader().getProcessBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID();
			// For example, two lines of unit 7 with 3 and 4 active wearers give 7 wearer-weeks for
			// unit 7.
			wearerWeeksPerBU.merge(processBU_ID, sqWearer.getActiveWearersWithFunction(), Integer::sum);
		}
		double price = invoiceHeader.getCustomer().getCustomerLockerManagement().getRentPrice();
		CostCenter defaultCostCenter = invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
		for (Long processBU_ID : wearerWeeksPerBU.keySet()) {
			int wearerWeeks = wearerWeeksPerBU.get(processBU_ID);
			// The quantity is the wearer-week total and the amount is price times that total; for
			// example, 7 x 1.50 gives 10.50. A unit whose total is 0 still gets a line, with
			// amount 0.
			InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(20), invoiceHeader, "", null,
					wearerWeeks, 0D, 0.0, price * wearerWeeks, price, processBU_ID, "", 0D, 0D, 0, 0D);
			createDefaultCostCenterRecords(invLine, defaultCostCenter, ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()), ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
		}
	}
}
