/*
 * Builds the stock charge lines of line type 23 from the SQSTOCKCHARGE rows of the customer
 * generator. It picks one tax group and one price for the whole invoice, groups the rows by
 * process business unit, and makes one line per unit with the summed quantity. It then adds
 * default cost center records for each row's year and week. Direct and periodical generation run
 * the same code, and at the end the row list is stored in the processed invoice entities.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.customer.IPDCustomerStockChargePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the stock charge lines (line type 23) from the customer's SQSTOCKCHARGE collection: one
 * line per process business unit for the quantity of its garments held in stock, at the
 * customer's stock charge price of the invoice date (0 when there is none, with a warning), with a
 * cost center record per year and week of the charges.
 */
@Service
@Scope("prototype")
public class InvoiceLineStockCharge extends AbstractInvoiceLineGenerator {

	/**
	 * Data access for the customer's stock charge price; it must be set before periodical
	 * generation runs.
	 */
	IPDCustomerStockChargePrice pdCustomerStockChargePrice;

	InvoiceLineStockCharge() {
		super(23, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Direct invoices get exactly the same stock charge lines as periodical ones.
		doGeneratePeriodicalLines(invoiceHeader);
	}

	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(23))
			return;
		ArrayList stockChargeLines = custInvGen.getInitialCollection(CustomerCollection.SQSTOCKCHARGE);
		if (stockChargeLines == null || stockChargeLines.isEmpty())
			return;
		custInvGen.write_debugMessage(2, "CREATE STOCK CHARGE LINES ");

		Customer customer = invoiceHeader.getCustomer();
		InvoiceLineType stockChargeType = invoiceEntities.getInvoiceLineTypes().get(23);
		// A tax group of line type 23 and subtype 0 for the customer's country wins over the
		// standard one.
		TaxGroup taxGroup = null;
		// The table is keyed "type*subtype"; a missing table or key falls back to the utility
		// bean's tax group, asked with 4 and line type 23.
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
		if (taxGroupPerInvoiceLineSubtype != null)
			taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get("23*0");
		if (taxGroup == null)
			taxGroup = iL_UtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 4, 23L);

		double price = 0;
		// Without a price for the invoice date the lines are still made, at price 0 and amount 0,
		// after a warning.
		IPOPrice stockChargePrice = pdCustomerStockChargePrice.getActualPrice(customer.getID(), invoiceHeader.getInvoiceDate());
		if (stockChargePrice == null)
			custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Customer stock charge price not found. ");
		else
			price = stockChargePrice.getPrice();

		// The rows (year, week, process business unit, quantity) per process business unit.
		LinkedHashMap<Long, ArrayList<Object[]>> rowsPerProcessBU = new LinkedHashMap<Long, ArrayList<Object[]>>();
		for (Object line : stockChargeLines) {
			// Each row is read as year (Integer), week (Integer), process business unit ID (Long)
			// and quantity (Double); other types fail the casts and a null quantity fails the
			// unboxing.
			Object[] row = (Object[]) line;
			Long processBU_ID = (Long) row[2];
			ArrayList<Object[]> rows = rowsPerProcessBU.get(processBU_ID);
			if (rows == null) {
				rows = new ArrayList<Object[]>();
				rowsPerProcessBU.put(processBU_ID, rows);
			}
			rows.add(row);
		}

		CostCenter defaultCostCenter = invoiceEntities.getDefaultCostCenter(customer.getID());
		String description = getInvLineDescription(stockChargeType, customer.getLanguage(), invoiceEntities.getPlantLanguage());
		// The map's insertion order makes the lines follow the first appearance of each unit in
		// the rows.
		for (Long processBU_ID : rowsPerProcessBU.keySet()) {
			double billQty = 0;
			for (Object[] row : rowsPerProcessBU.get(processBU_ID))
				billQty += (Double) row[3];
			custInvGen.write_debugMessage(3, "Price=" + price + ", QTY=" + billQty);
			InvoiceLineVarious invLine = createVariousInvoiceLine(stockChargeType, invoiceHeader, "", description, billQty, 0D, 0.0,
					ABSUtil.round(price * billQty, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price, processBU_ID.longValue(), "", 0D, 0D, 0, 0D);
			invLine.setTaxGroup(taxGroup);
			invLine.setAdjustmentPermitted(true);
			// One call per row, so two rows of the same year and week both create records for that
			// week.
			for (Object[] row : rowsPerProcessBU.get(processBU_ID))
				createDefaultCostCenterRecords(invLine, defaultCostCenter, (Integer) row[0], (Integer) row[1]);
		}
		// The charges invoiced, so the run marks them invoiced with the invoice.
		invoiceEntities.getProcessedInvoiceEntities().setSqStockChargeLines(stockChargeLines);
	}
}
