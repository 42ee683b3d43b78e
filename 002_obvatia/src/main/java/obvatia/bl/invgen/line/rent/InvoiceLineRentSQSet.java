/*
 * Turns the customer's SQSETS status quo collection into rent lines for one product list line and
 * one changes-per-week value. Each qualifying set line adds its sets in circulation to two
 * per-price maps, which belong to the call, via createCCLinesHTBudget. The entry is recorded under
 * the line's cost center and status quo week. createRENTLinesPerPrice emits the maps once at the
 * end, together with the delivered amounts per price. sizeNotInvoicedSeparately keeps a "*" line
 * from billing sizes that have a line of their own.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent of garment sets with changes per week, in arrear (line type 1), as the old mechanism makes
 * it: per week of the customer's status quo of sets (SQSETS) from the start date, the sets in
 * circulation of each cost center with the product list line's number of changes, at the
 * week-end price; one line per price. A "*" line leaves out the sizes with a line of their own.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSQSet extends AbstractInvoiceLineGenerator {

	private InvoiceLineRentUtilityBean ilR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);

	InvoiceLineRentSQSet() {
		super(1, 0);
	}

	public void createRENTInvoiceLinesFromSQSet(InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer dummyPLPC, int changesPerWeek,
			HashMap<?, ?> deliveredAmtIncludingNoChargeCC, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap<?, ?> allActiveRENTPricesPerDate,
			int startYearCorrections, int startWeekCorrections, int endYearCorrections, int endWeekCorrections, ArrayList priceLists,
			ArrayList<SizeDefinition> sizesInvoicedPerCPFM, ProductListPerCustomer plpc, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities)
			throws ServerArchipelException {
		// The set lines come from the customer invoice generator, not from the arguments. A null
		// collection ends the call with no lines.
		ArrayList sqSetLines = custInvGen.getInitialCollection(CustomerCollection.SQSETS);
		if (sqSetLines == null)
			return;
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		for (Object line : sqSetLines) {
			SQSetInCirculation sqSet = (SQSetInCirculation) line;
			// Four filters apply. The changes per week must match exactly. The product, size and
			// finishing method must belong to dummyPLPC. The size must not be invoiced separately.
			// The status quo date itself (not its week end, unlike the SQMax path) must be on or
			// after startDate.
			if (sqSet.getChangesPerWeek() != changesPerWeek
					|| !sqLineBelongsToPLPC(dummyPLPC, sqSet.getProduct(), sqSet.getSizeDefinition(), sqSet.getFinishingMethod())
					|| !sizeNotInvoicedSeparately(dummyPLPC, sqSet.getSizeDefinition(), sizesInvoicedPerCPFM)
					|| ABSUtil.compareSQLDates(sqSet.getStatusQuoHeader().getStatusQuoDate(), startDate) < 0)
				continue;
			double price = ilR_UtilityBean.getPriceAtWeekend(sqSet.getStatusQuoHeader().getStatusQuoDate(), allActiveRENTPricesPerDate, settingsAndModules.isForCompanyLLG());
			// Earlier billing is not subtracted and the quantity is not tested for being positive.
			// Every qualifying line, even one with zero sets, is passed on.
			createCCLinesHTBudget(sqSet.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
					sqSet.getStatusQuoHeader().getYear(), sqSet.getStatusQuoHeader().getWeek(), sqSet.getSetsInCirculation(), price, "");
		}
		createRENTLinesPerPrice(invoiceHeader, dummyPLPC, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, deliveredAmtIncludingNoChargePerPrice);
	}

	/** A "*" line leaves out the sizes that have a line of their own. */
	private boolean sizeNotInvoicedSeparately(ProductListPerCustomer plpc, Object sizeDefinition, ArrayList<SizeDefinition> sizesInvoicedPerCPFM) {
		// plpc.getSizeDefinition() must not be null here. When the size code is not "*", or either
		// the size list or the line's size is missing, every size passes.
		if (!plpc.getSizeDefinition().getCode().equals("*") || sizesInvoicedPerCPFM == null || sizeDefinition == null)
			return true;
		// The size may arrive as a SizeDefinition or as a numeric ID; any other type throws
		// ClassCastException. Example: with size IDs 40 and 42 in sizesInvoicedPerCPFM, a set of
		// size 42 on a "*" line returns false and is skipped.
		long sizeID = sizeDefinition instanceof SizeDefinition ? ((SizeDefinition) sizeDefinition).getID() : ((Number) sizeDefinition).longValue();
		for (SizeDefinition size : sizesInvoicedPerCPFM) {
			if (size.getID() == sizeID)
				return false;
		}
		return true;
	}
}
