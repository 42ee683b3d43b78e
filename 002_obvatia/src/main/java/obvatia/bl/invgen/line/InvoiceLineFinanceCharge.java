/*
 * Creates finance charge invoice lines of type 13, but only on invoices that already have other
 * lines and when the debtor's billing info has finance charge put-on 1 and a positive number of
 * days. There are two paths. Direct generation uses outstanding charges read from pdFinanceCharge,
 * resolves a tax group once and, unless the invoice is a sample, marks and stores each charge.
 * Periodical generation uses the customer's FINANCECHARGES collection, books each charge on the
 * default cost center and passes the whole list to the processed invoice entities. Each line's
 * amount is amountDue × percentage / 100.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the finance charge invoice lines from the customer's outstanding finance charges.
 * Lines are only created when the invoice already has other invoice lines.
 */
@Service
@Scope("prototype")
public class InvoiceLineFinanceCharge extends AbstractInvoiceLineGenerator {

	IPDCustomer pdCustomer;
	/**
	 * Reads the customer's outstanding finance charges and stores each processed charge.
	 */
	IPDFinanceCharge pdFinanceCharge;

	/**
	 * 13 matches the finance charge invoice line type key used throughout.
	 */
	InvoiceLineFinanceCharge() {
		super(13, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		// Finance charges are only added when the customer is billed for garments or for linen on
		// the invoice date.
		if (customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) || customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
			addFinanceChargeLines(customer, invoiceHeader, custInvGen.getParam().isSampleInvoice());
		}
	}

	public void addFinanceChargeLines(Customer customer, InvoiceHeader invoiceHeader, boolean sampleInvoice) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(13)) {
			return;
		}

		// No finance charge lines without other invoice lines
		if (invoiceHeader.getInvoiceLines()==null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return ;
		}


		// Billing settings come from the debtor rather than from the customer.
		CustomerBillingInfo cbi = invoiceHeader.getDebtor().getCustomerBillingInfo();
		if (cbi.getFinanceChargePutOn() == 1 && cbi.getFinanceChargeDays() > 0) {


			// Outstanding finance charges of the customer
			ArrayList financeCharges = pdFinanceCharge.getOutstandingFinanceChargesForCustomer(customer.getID(), false);
			if (financeCharges == null || financeCharges.isEmpty()) {
				return;
			}

			Iterator it = financeCharges.iterator();

			// Looked up by the customer's country. The fixed key "13*0" is tried first, and
			// iL_UtilityBean.getTaxGroup is the fallback when the table is empty or has no entry
			// for it.
			Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());

			TaxGroup taxGroup = null;
			if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
				String key = "13*0";
				taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
			}
			if (taxGroup == null) {
				taxGroup = iL_UtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 4, 13L);
			}

			while (it.hasNext()) {
				FinanceCharge fc = (FinanceCharge) it.next();
				// Example: an amount due of 200 at 1.5 percent gives 3.0, rounded to the
				// currency's invoice decimals for the line amount.
				double amount = fc.getAmountDue() * fc.getPercentage()/100.0;

				InvoiceLineVarious invoiceLine = createVariousInvoiceLine(	invoiceEntities.getInvoiceLineTypes().get(
																						Integer.valueOf(13)), 
																			invoiceHeader, 
																			null,
																			getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(Integer.valueOf(13)),
																								invoiceHeader.getCustomer().getLanguage(), 
																								null), 
																			ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 
																			fc.getPercentage(), 
																			true, 
																			taxGroup, 
																			fc.getCutOffDate(), // StartDate=CutOffDate,
																			null, 
																			0, 
																			null,
																			null,
																			session.getCurrentBusinessUnit().getID(),
																			amount,
																			amount);
				// Keeps the base amount the percentage was applied to.
				invoiceLine.setOverAmount(fc.getAmountDue());
				// Only lines with a positive amount get the next line number.
				if (invoiceLine.getAmount() > 0) {
					invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				}
				// Sample invoices neither stamp nor store the charge.
				if (!sampleInvoice) {
					fc.setDateProcessed(invoiceHeader.getInvoiceDate());
					pdFinanceCharge.store(fc);
				}
			}
		}
	}

	/**
	 * Checks the line type through custInvGen instead of this generator's own
	 * isInvoiceLineTypeDefined.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(13)) {
			return;
		}

		custInvGen.write_debugMessage(1, "Create FINANCE Invoice Lines");
		// get all the finance charges
		ArrayList<FinanceCharge> financeCharges = (ArrayList<FinanceCharge>) custInvGen.getInitialCollection(CustomerCollection.FINANCECHARGES);
		if (financeCharges.isEmpty()) {
			return;
		}
		// No finance charge lines without other invoice lines
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) {
			return;
		}

		CustomerBillingInfo cbi = invoiceHeader.getDebtor().getCustomerBillingInfo();
		if (cbi.getFinanceChargePutOn() == 1 && cbi.getFinanceChargeDays() > 0) {
			// Both process beans are fetched fresh on each call instead of using inherited fields.
			CostCenterReportProcess ccrp  = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil  = Main.getBean(CostCenterInvoiceLineProcess.class);

			// Every charge in this path is booked on the customer's default cost center.
			CostCenter defaultCostCenter = custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());

			for (FinanceCharge fc : financeCharges) {
				double amount = fc.getAmountDue() * fc.getPercentage()/100.0;

				// Process the calculated costcenter reports and lines.
				ArrayList costCenterReportLines = new ArrayList();
				ArrayList costCenterInvoiceLines = new ArrayList();

				// The base amount is recorded once, with the invoice end date, and then processed
				// with the factor percentage / 100. With 200 at 1.5 percent, the cost-center value
				// is 3.0 at two decimals more than the invoice amount.
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, invoiceHeader.getEndDate(), fc.getAmountDue());
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, fc.getAmountDue());

				ccrp.processCostCenterReport(costCenterReportLines, fc.getPercentage()/100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
				ccil.processCostCenterInvoice(costCenterInvoiceLines, fc.getPercentage()/100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
				InvoiceLineVarious invoiceLine = createVariousInvoiceLine(	custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(
																						Integer.valueOf(13)), 
																		invoiceHeader, 
																		"",
																		getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(13)),
												 							invoiceHeader.getCustomer().getLanguage(), 
												 							custInvGen.getInvoiceEntities().getPlantLanguage()), 
												 				0, 
												 				fc.getAmountDue(), 
												 				fc.getPercentage(), 
																ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 
																0, 
																invoiceHeader.getInvoiceBusinessUnit().getID(),
																"",0,0,0,0);
				// Links the single-entry cost-center lists to the line.
				invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
				invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

				// Stamps the charge in memory only; nothing is stored in this loop.
				fc.setDateProcessed(invoiceHeader.getInvoiceDate());
			}
			// The whole list is handed over, including charges that produced zero-amount lines.
			invoiceEntities.getProcessedInvoiceEntities().setFinanceCharges(financeCharges);
		}
	}

}
