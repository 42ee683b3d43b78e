package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism
{
	private ScheduledProcessLogFile logProcessing = null;




	/** Creates the prep charge and emblem invoice lines for a single wearer employment.
	Amounts and quantities are summed per process business unit; with detailed grouping
	the emblem lines are also split per emblem type and price. Returns the last invoice
	line number used. */
	private int createEmblemLines (ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader,
		WearerEmployment wEmployment, Date endFreeDate, ArrayList emblemLines, ArrayList issueLines,
		ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException
	{
		InvoiceLine invLine;
		Iterator it;
		boolean bOK = false;

		double globalPrice = 0, price = 0, amount;
		int billQty;
		boolean detailed, priceNull, excludeBudgetProtection;
		IssueHistory ih;
		EmblemHistory eh;
		BusinessUnit processBU;
		ProductListPerCustomer plpc;
		IPOPrice poPrice;
		GenericPrice gp;
		EmblemTemplateLine etl;
		Hashtable billedQtyForProcessBU, amountForProcessBU;

		if (wEmployment == null)
			showDebugMessage (proxyPL, logProcessing, 2, "Wearer=null");
		else
			showDebugMessage (proxyPL, logProcessing, 2, "Wearer="+wEmployment.getWearer().getWearerNumber()+", employment="+wEmployment.getSequenceNumber());

		// issue lines
		billQty = 0;
		amount = 0;
		// Detailed grouping applies to emblem specifications 1 and 3. It creates separate prep
		// charge lines and splits emblem lines by emblem type and price. Any other value uses
		// simple grouping, with one line per process business unit.
		detailed = customer.getEmblemSpecification() == 3 || customer.getEmblemSpecification() == 1;
		priceNull = false;
		processBU = null;
		excludeBudgetProtection = hasBudgetProtection && customer.getCustomerBudgetProtection()!=null && customer.getCustomerBudgetProtection().isGarmentSetup();
		billedQtyForProcessBU = new Hashtable();
		amountForProcessBU = new Hashtable();

		it = issueLines.iterator();
		while (it.hasNext())
		{
			ih = (IssueHistory)it.next();
			// Matches a line to this employment by ID. When both are null, this call picks up the
			// lines that have no wearer employment.
			bOK = (ih.getWearerEmployment()==null && wEmployment==null) || (ih.getWearerEmployment()!=null && wEmployment!=null && ih.getWearerEmployment().getID()==wEmployment.getID());
			if (!bOK) continue;
			// In detailed mode a line is written each time the process business unit changes. This
			// assumes the issue lines arrive grouped by unit.
			if (processBU==null)
				processBU = ih.getProcessBusinessUnit();
			else if (detailed && processBU.getID() != ih.getProcessBusinessUnit().getID()) // detailed grouping, but new processBU encountered
			{
				// must create invoice line from the billQty and amount sums calculated previously for this bu
				if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0) // but there is really an amount...
				{
					invLine = createProductInvoiceLine (proxyPL,invoiceLineTypes[12],
						invoiceHeader, wEmployment, "PREP CHARGE",
						getInvLineDescription (invoiceLineTypes[12],customer.getLanguage()),
						0, price, 0, 0, billQty, 0, true, null, null, null, 0, false,
						processBU.getID()); // send process bu
					// The line sums lines that may have different prices, so it carries no unit
					// price. It shows -999 only to flag that some price was missing.
					invLine.setPrice(priceNull?-999: 0);
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					if (customer.getEmblemSpecification()==1 || customer.getEmblemSpecification()==2)
						invLine.setParentInvoiceLineType (invoiceLineTypes[1]);			
					addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
					// The counter is incremented before it is assigned, so numbering continues
					// after the lastLineNumber passed in. The returned value is the last number
					// used.
					lastLineNumber ++;
					invLine.setLineNumber(lastLineNumber);
					invLine.setInvoiceLineSubType(9);
					invLine.setCode("PREP CHARGE");
					invoiceHeader.getInvoiceLines().add(invLine);
				}
				
				billQty = 0;
				amount = 0;
				if (price != -999)
					price = 0; // reset for following processBU
				processBU = ih.getProcessBusinessUnit();
			}

			// prep charge price valid at the invoice end date
			poPrice = pdCustomerPrepCharge.getActualPrice (
				invoiceHeader.getCustomer().getID(),invoiceHeader.getEndDate(),
				ih.getReasonCode()==null ? -1 : ih.getReasonCode().getID());
			// -999 is the marker for "no price found". It is stored on the history and checked
			// everywhere below, so it must never be a real price.
			price = poPrice==null ? -999: poPrice.getPrice();
			// This stays true for the whole call once any issue line lacks a price. It makes every
			// prep charge line created afterwards show price -999.
			if (price == -999) priceNull = true;
			ih.setPrepCharge(price); // might be -999

			// check if should have this object as 'Excluded from Invoice, by Budget Prot.'
			if (excludeBudgetProtection)
			{
				plpc = pdProductListPerCustomer.getProductListPerCustomer (
					invoiceHeader.getInvoiceDate(),
					customer.getID(),
					ih.getProduct().getID(),
					ih.getSizeDefinition().getID(),
					-1, -1, false, true);
				if (ih.getDistributionPoint() != null && ih.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && // budget protection setup at DPoint level
				plpc.getPlpcBudgetProtection()!=null && plpc.getPlpcBudgetProtection().isGarmentSetup()) // budget protection setup at Product level
					ih.setIssueStatus(3); // exclude from invoice
			}




			// A missing price contributes 0 to the amount. Otherwise the amount is rounded, for
			// example price 2.50 and quantity 3 give 7.50 at 2 decimals.
			ih.setAmount(price==-999 ? 0 : ABSUtil.round(price*ih.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			// recalculate status
			if (ih.getIssueStatus()==1 || ih.getIssueStatus()==2)
			{
				if (price == -999)
					ih.setPrepCharge(0); // reset
			}
			else if (!ih.getReasonCode().isAllowPrepCharges() && ih.getIssueStatus()==0)
				ih.setIssueStatus(3);
			else if (ABSUtil.compareSQLDates (ih.getAssignDate(), endFreeDate) < 0)
					ih.setIssueStatus(4);
			else if (price == -999)
				ih.setIssueStatus(5);
			// price was missing before but is present now: reset the status
			else if (ih.getIssueStatus() == 5)
				ih.setIssueStatus(0);

			showDebugMessage (proxyPL, logProcessing, 3, "Issue History ID="+ih.getID()+", QTY="+ih.getQuantity()+
				", Price="+price+
				", ReasonCodeID="+(ih.getReasonCode()==null ? -999 : ih.getReasonCode().getID())+
				", STATUS="+ih.getIssueStatus()+
				", ASSIGNDATE="+ih.getAssignDate());

			// Only status 0 lines are summed. Sums are kept per process business unit, so a unit
			// that appears again later keeps accumulating.
			if (ih.getIssueStatus()==0) // still to be invoiced
			{
				// In simple grouping these totals are never written out here. The emblem loop
				// below keeps adding to the same tables, so the resulting EMBLEM line per unit
				// includes the prep charges. For example, issue amount 5 plus emblem amount 3
				// gives one line of 8.
				if (billedQtyForProcessBU.get(processBU.getID()) != null)
				{
					billQty = ((Integer)billedQtyForProcessBU.get(processBU.getID())).intValue();
					amount = ((Double)amountForProcessBU.get(processBU.getID())).doubleValue();
				}
				else
				{
					billQty = 0;
					amount = 0;
				}
				amount += ih.getAmount();
				billQty += ih.getQuantity();
				billedQtyForProcessBU.put(processBU.getID(), new Integer(billQty));
				amountForProcessBU.put (processBU.getID(),new Double(amount));
			}
		}

		// The loop only writes a unit's line when the next unit starts, so the last unit is
		// written here.
		if (detailed) // if detailed grouping, must handle last processBU anyway, since it wasn't handled above
		{
			if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0) // but there is really an amount...
			{
				invLine = createProductInvoiceLine (proxyPL,invoiceLineTypes[12],
					invoiceHeader, wEmployment, "PREP CHARGE",
					getInvLineDescription (invoiceLineTypes[12],customer.getLanguage()),
					0, price, 0, 0, billQty, 0, true, null, null, null, 0, false,
					processBU.getID()); // send process bu
				invLine.setPrice(priceNull?-999: 0);
				invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				if (customer.getEmblemSpecification()==1 || customer.getEmblemSpecification()==2)
					invLine.setParentInvoiceLineType (invoiceLineTypes[1]);			
				addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
				lastLineNumber ++;
				invLine.setLineNumber(lastLineNumber);
				invLine.setInvoiceLineSubType(9);
				invLine.setCode("PREP CHARGE");
				invoiceHeader.getInvoiceLines().add(invLine);
			}

			billQty = 0;
			amount = 0;
			if (price != -999)
				price = 0; // reset
		}

		
		// emblem line
		it = emblemLines.iterator();
		// Indexed directly by emblem type 1..3, and index 0 is left null. Any other emblem type
		// value fails on lookup.
		Hashtable[] prices = new Hashtable[4]; // 3 emblem price categories
		Hashtable[] billedQtyForProcessBU_detail = new Hashtable[4];
		Hashtable[] amountForProcessBU_detail = new Hashtable[4];
		for (int i=1; i<4; i++)
		{
			prices[i] = new Hashtable();
			billedQtyForProcessBU_detail[i] = new Hashtable();
			amountForProcessBU_detail[i] = new Hashtable();
		}

		while (it.hasNext())
		{
			eh = (EmblemHistory)it.next();
			bOK = (eh.getWearerEmployment()==null && wEmployment==null) || (eh.getWearerEmployment()!=null && wEmployment!=null && eh.getWearerEmployment().getID()==wEmployment.getID());
			if (!bOK) continue;
			long processBU_ID = eh.getBusinessUnit().getID();
			showDebugMessage (proxyPL, logProcessing, 4,"type "+eh.getEmblemType()+" status "+eh.getStatus());



			boolean excludeBP = false;
			if (excludeBudgetProtection) // excluded if budget protection is set up at both DPoint and product level
			{
				plpc = pdProductListPerCustomer.getProductListPerCustomer (
					invoiceHeader.getInvoiceDate(),
					customer.getID(),
					eh.getProduct().getID(),
					eh.getSizeDefinition()!=null ? eh.getSizeDefinition().getID() : -1,
					-1, -1, false);
				if (eh.getDistributionPoint() != null && eh.getDistributionPoint().getDistribPointBgProtection()!=null && eh.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && // budget protection setup at DPoint level
				plpc != null && plpc.getPlpcBudgetProtection()!=null && plpc.getPlpcBudgetProtection().isGarmentSetup()) // budget protection setup at Product level
					excludeBP = true; // exclude from invoice
			}


			if (eh.getEmblemProduct()!= null && eh.getSizeDefinition() != null)	// product is present
			{
				// A temporary template line carrying the emblem product and size, so that the
				// price is looked up by product rather than by the stored template line. An ID of
				// -1 is used when there is no template line.
				etl = new EmblemTemplateLine (eh.getEmblemTemplateLine()==null ? -1 : eh.getEmblemTemplateLine().getID()); // may be Empty, but not null
				etl.setEmblemTemplate(new EmblemTemplate());
				etl.getEmblemTemplate().setCustomer(customer);
				etl.setProduct(new Product(eh.getEmblemProduct().getID()));
				etl.setSizeDefinition(eh.getSizeDefinition());
				gp = pdPrices.findPrice(7,etl,invoiceHeader.getInvoiceDate());
				showDebugMessage (proxyPL, logProcessing, 4,"general price for "+eh.getEmblemProduct().getID()+
					" size "+eh.getSizeDefinition().getID()+" is "+gp);
				eh.setEmblemCharge (gp==null ? -999 : gp.getPrice());
			}
			else if (eh.getEmblemTemplateLine()!=null)
			{
				// price valid at the invoice date
				eh.getEmblemTemplateLine().setEmblemTemplate (new EmblemTemplate());
				eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer (customer);
				gp = pdPrices.findPrice (7,
					eh.getEmblemTemplateLine(),invoiceHeader.getInvoiceDate());
				eh.setEmblemCharge (gp==null ? -999 : gp.getPrice());
			}
			else
			{
				showWarningMessage (proxyPL, logProcessing, "\t\tCustomer "+
						customer.getNumber()+": Emblem History line that is nether product nor emblem template !");
				// Lines with neither a product and size nor a template line are skipped entirely.
				// They are not counted in any sum.
				continue;
			}

			// Grouped by charge, with the Double used as the key. All unpriced lines share the
			// -999 group.
			ArrayList al = (ArrayList)prices[eh.getEmblemType()].get(eh.getEmblemCharge());
			if (al == null)
			{
				al = new ArrayList();
				prices[eh.getEmblemType()].put(eh.getEmblemCharge(), al); // make only one entry per price, but contain all lines having this price (for detailed grouping)
			}
			// Once set, this price stays -999 for the rest of the call. It is passed to the
			// simple-grouping emblem lines.
			if (eh.getEmblemCharge()==-999) price=-999; // this header has at least one emblem line without price
			// Only status 0 lines enter the price groups. Detailed emblem lines are built solely
			// from these groups, so lines with any other status never reach a detailed line.
			if (eh.getStatus()==0) al.add(eh); // only lines still to be invoiced

			// recalculate amount from the current price
			if (eh.getEmblemCharge()==-999)
			{
				eh.setAmount(0);
				// Makes every simple-grouping emblem line created in this call show price -999.
				globalPrice = -999;
			}
			else
				eh.setAmount(ABSUtil.round(eh.getEmblemCharge()*eh.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			// Budget protection zeroes quantity and amount on the history itself, not only in the
			// sums. The line is then billed as zero.
			if (excludeBP)
			{
				eh.setQuantity(0);
				eh.setAmount(0);
			}



			// In detailed mode these sums are only used for their set of process business unit
			// keys. The quantities and amounts written come from re-summing the price groups
			// below.
			if (detailed)
			{
				if (billedQtyForProcessBU_detail[eh.getEmblemType()].get(processBU_ID) != null)
				{
					billQty = ((Integer)billedQtyForProcessBU_detail[eh.getEmblemType()].get(processBU_ID)).intValue();
					amount = ((Double)amountForProcessBU_detail[eh.getEmblemType()].get(processBU_ID)).doubleValue();
				}
				else
				{
					billQty = 0;
					amount = 0;
				}
				billQty += (excludeBP ? 0 : eh.getQuantity());
				amount += (excludeBP ? 0 : eh.getAmount());
				billedQtyForProcessBU_detail[eh.getEmblemType()].put(processBU_ID, new Integer(billQty));
				amountForProcessBU_detail[eh.getEmblemType()].put(processBU_ID, new Double(amount));
			}
			else // simple grouping
			{
				if (billedQtyForProcessBU.get(processBU_ID) != null)
				{
					billQty = ((Integer)billedQtyForProcessBU.get(processBU_ID)).intValue();
					amount = ((Double)amountForProcessBU.get(processBU_ID)).doubleValue();
				}
				else
				{
					billQty = 0;
					amount = 0;
				}
				billQty += (excludeBP ? 0 : eh.getQuantity());
				amount += (excludeBP ? 0 : eh.getAmount());
				billedQtyForProcessBU.put(processBU_ID, new Integer(billQty));
				amountForProcessBU.put(processBU_ID, new Double(amount));
			}
		}

		if (detailed) // must make lines on eval Hashtables
		{
			Enumeration enumIter, enumProcessBU;
			Double price1;
			ArrayList lines;
			Iterator itLines;
			String description = null;
			for (int i=1; i<4; i++)
			{
				enumIter = prices[i].keys();
				while (enumIter.hasMoreElements())
				{
					price1 = (Double)enumIter.nextElement();
					lines = (ArrayList)prices[i].get(price1);
					description = null;
					// The description depends on emblem type: 1 is company, 2 is name, 3 is other.
					if (i == 3)
						description = "Other Emblems";
					else if (i == 1)
						description = "Company Emblems";
					else if (i == 2)
						description = "Name Emblems";
					// further, for this price, make lines for each process bu (eval billedQty...) - detailed grouping
					enumProcessBU = billedQtyForProcessBU_detail[i].keys();
					while (enumProcessBU.hasMoreElements())
					{
						// Keys were stored by autoboxing a long, so they come back as Long.
						long processBU_ID = ((Long)enumProcessBU.nextElement()).longValue();
						// get all lines having this price and processBU, sum up qtys and amounts
						itLines = lines.iterator();
						billQty = 0;
						amount = 0;
						while (itLines.hasNext())
						{
							eh = (EmblemHistory)itLines.next();
							if (eh.getBusinessUnit().getID()==processBU_ID)
							{
								billQty += eh.getQuantity();
								amount += eh.getAmount();
							}
						}
						if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0) // but there is really an amount...
						{
							invLine = createProductInvoiceLine (proxyPL,invoiceLineTypes[12],
								invoiceHeader, wEmployment, "EMBLEM", description,
								0, price1.doubleValue(), 0, 0, billQty, 0, true, null, null, null, 0,
								false, processBU_ID); // send process bu
							invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							lastLineNumber ++;
							invLine.setLineNumber(lastLineNumber);
							if (customer.getEmblemSpecification()==1 || customer.getEmblemSpecification()==2)
								invLine.setParentInvoiceLineType (invoiceLineTypes[1]);
							// Specification 2 bills emblems as prep charges, with subtype 9 and
							// the PREP CHARGE code. Other specifications use subtype 10.
							if (customer.getEmblemSpecification()==2)
							{
								invLine.setInvoiceLineSubType(9);
								invLine.setCode("PREP CHARGE");
							}
							else
								invLine.setInvoiceLineSubType(10);
							addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
							invoiceHeader.getInvoiceLines().add(invLine);
						}
					}
				}
			}
		}
		else // simple grouping: one line per process bu
		{
			Enumeration enumProcessBU = billedQtyForProcessBU.keys();
			while (enumProcessBU.hasMoreElements())
			{
				long processBU_ID = ((Long)enumProcessBU.nextElement()).longValue();
				// Every key in one table is also put into the other, so both gets return non-null.
				billQty = ((Integer)billedQtyForProcessBU.get(processBU_ID)).intValue();
				amount = ((Double)amountForProcessBU.get(processBU_ID)).doubleValue();
				if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0) // but there is really an amount...
				{
					invLine = createProductInvoiceLine (proxyPL,invoiceLineTypes[12],
						invoiceHeader, wEmployment, "EMBLEM",
						getInvLineDescription (invoiceLineTypes[12],customer.getLanguage()),
						0, price, 0, 0, billQty, 0, true, null, null, null, 0,
						false, processBU_ID); // send process bu
					invLine.setPrice(globalPrice);
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					lastLineNumber ++;
					invLine.setLineNumber(lastLineNumber);
					if (customer.getEmblemSpecification()==1 || customer.getEmblemSpecification()==2)
						invLine.setParentInvoiceLineType (invoiceLineTypes[1]);
					if (customer.getEmblemSpecification()==2)
					{
						invLine.setInvoiceLineSubType(9);
						invLine.setCode("PREP CHARGE");
					}
					else
						invLine.setInvoiceLineSubType(10);
					addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
					invoiceHeader.getInvoiceLines().add(invLine);
				}
			}
		}





		return lastLineNumber;
	}

}
