/*
 * Creates restocking (emblem) invoice lines of type 12 from the out-of-circulation history entries
 * in the customer's RESTOCKINGLINES collection. doGenerateDirectLines returns early when the type
 * is undefined, when the collection is null, or when invoiceEntities says lines must be skipped
 * under the direct invoice handling charges setting. Otherwise it hands the customer's type 12
 * special charges to createRestockingLines. That method prices each entry with the customer's
 * restocking fee for the invoice date and sums the status 0 entries. It writes one line per run of
 * consecutive entries that share a process business unit.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineRestocking extends AbstractInvoiceLineGenerator {

	/**
	 * Source of the customer's restocking fee price; it must be set before createRestockingLines
	 * runs.
	 */
	IPDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;

	InvoiceLineRestocking() {
		super(12, 0);
	}
	
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

		if (!custInvGen.isInvoiceLineTypeDefined(12)) {
			return;
		}

		ArrayList<OutOfCirculationHistory> restockingLines = (ArrayList<OutOfCirculationHistory>) custInvGen.getInitialCollection(CustomerCollection.RESTOCKINGLINES);
		if (restockingLines != null) {
			custInvGen.write_debugMessage(2, "CREATE RESTOCKING(EMBLEM) LINES ");
			if (invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
				custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no linen billing day. No RESTOCKING(EMBLEM) lines will be created!");
				return;
			}
		} else {
			return;
		}
		
		createRestockingLines(invoiceHeader, restockingLines, (ArrayList)invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(12));
	}


	private void createRestockingLines(InvoiceHeader invoiceHeader, ArrayList restockingLines, ArrayList specialCharges) throws ServerArchipelException {

		custInvGen.write_debugMessage(2, "Create restocking lines");

		// Null or empty input creates no lines; the caller already returns on null.
		if(restockingLines==null || restockingLines.size()==0) {
			return;
		}		
		double price = 0D;
		double billQty = 0D;
		double amount = 0D;
		String remark = "";
		BusinessUnit processBU = null;
		// A missing fee price makes every line price -999.0 and every entry amount 0.
		IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
		Customer customer = invoiceHeader.getCustomer();
		InvoiceLine invLine;
		// Budget protection exclusion is considered only when the module is on and the customer's
		// budget protection has garment setup.
		boolean excludeBudgetProtection = settingsAndModules.isModuleBudgetProtection() && customer.getCustomerBudgetProtection() != null && customer.getCustomerBudgetProtection().isGarmentSetup();
		HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceDate());
		for(Iterator it=restockingLines.iterator(); it.hasNext(); ) {

			OutOfCirculationHistory och =(OutOfCirculationHistory)it.next();

			// Entries are grouped by process business unit in the order given. Only consecutive
			// entries with the same unit share a line, so a unit that reappears later gets a line
			// of its own.
			if(processBU==null) {
				processBU =  och.getProcessBusinessUnit();  // initial value
			} else if (processBU.getID() != och.getProcessBusinessUnit().getID()) {
				// The finished group is written only if its billed quantity is non-zero, and only
				// then are the totals reset.
				if (billQty != 0D) {
					price = poPrice == null ? -999.0 : poPrice.getPrice();
					String code = res.getString("RESTOCK");
					String description = res.getString("RESTOCK_DESCR");
					invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(12), invoiceHeader, code, description, ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0D, true, null, null, null, price, (ArrayList<SpecialCharge>)specialCharges, custSpecChargeAmounts, processBU.getID(), 0D, 0D);
					invLine.setBilledQty(billQty);	
					invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
					invLine.setInvoiceLineSubType(12L);
					// start totals for the next process business unit
					amount = 0D;
					billQty = 0D;
				}
				processBU = och.getProcessBusinessUnit(); //new value
			}
			// Every entry's residual value is set to the fee price, including entries that are not
			// billed.
			och.setResidualValue(poPrice == null ? -999.0 : poPrice.getPrice());
			 
			boolean excludeBP = false;
			// An entry is excluded only when its distribution point and its product list entry
			// (looked up by customer, product and size) also have garment setup budget protection.
			if (excludeBudgetProtection) {
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), och.getProduct().getID(), och.getSizeDefinition().getID(), -1L);
				if (och.getDistributionPoint() != null && och.getDistributionPoint().getDistribPointBgProtection() != null && och.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup()) {
					if (plpc != null && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentSetup()) {
						excludeBP = true;
					}
				}
			}
			// Amount is fee times quantity, rounded to the currency's invoice decimals, or 0 when
			// there is no fee or the entry is excluded. With fee 4.50 and quantity 3 it is 13.50.
			och.setAmount(poPrice != null && !excludeBP ? ABSUtil.round(och.getResidualValue() * och.getQuantity(),invoiceHeader.getCurrency().getInvoiceAmountDecimals()) : 0D);
			custInvGen.write_debugMessage(3, "Price=" + och.getResidualValue() + ", QTY=" + och.getQuantity() + ", STATUS=" + och.getStatus());

			// Only status 0 entries add to the line totals, though every entry has its residual
			// value and amount set.
			if(och.getStatus()==0) {
				amount += och.getAmount();
				billQty += och.getQuantity();
			}
		}

		// Writes the last group, which the loop itself never flushes. For example, units A, A, B
		// with quantities 2, 3, 1 at fee 4.50 give a line for A with quantity 5 and amount 22.50,
		// then this final line for B with quantity 1 and amount 4.50.
		if (billQty != 0D) {
			price = poPrice == null ? -999.0 : poPrice.getPrice();
			String code = res.getString("RESTOCK");
			String description = res.getString("RESTOCK_DESCR");
			invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(12), invoiceHeader, code, description, ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0D, true, null, null, null, price, specialCharges, custSpecChargeAmounts, processBU.getID(), 0D, 0D);
			invLine.setBilledQty(billQty);	
			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invLine.setInvoiceLineSubType(12L);
		}
	}
}
