package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope ("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent
{

	// methode qui cree les lignes de factures avec le MaxInv a partir de factures en retard sur statusquo
	// A partir de la ligne de Status Quo
	private void createRENTInArrearInvoiceLinesFromSQItem_MaxInv(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, Date startDate,
			ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList sqLines, Hashtable deliveredAmtIncludingNoChargePerPrice, Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException
	{
		double discount = plpc.getCurrentDiscountValue (2);

		Hashtable costCenterReportLinesPerPrice = new Hashtable ();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable ();

		// Start and max limits are compared as (year, week) pairs against the status quo header.
		int startYear = ABSUtil.getYearNumberOfWeek (startDate);
		int startWeek = ABSUtil.getWeekNumber (startDate);

		showDebugMessage (proxyPL, logProcessing, 3, "process SQItemInCirculation: start date=" + startDate + ", start year=" + startYear + ", start week=" + startWeek);

		// retrieve year and week of the week before Invoice EndDate
		Date lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate (invoiceHeader.getEndDate ());
		int maxYear = ABSUtil.getYearNumberOfWeek (lastDateFromWeekBeforeEndDate);
		int maxWeek = ABSUtil.getWeekNumber (lastDateFromWeekBeforeEndDate);

		boolean useBudget = false;
		// The budget applies only with textile controlling, budget usage 2, and a definition that
		// is used for invoicing and whose dates include the invoice end date.
		if (this.hasTextileControlling && (plpc.getBudgetUsage () == 2) && plpc.getCustomerBudegetDef () != null)
		{
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef ();
			// has to be a current budget for the InvoiceEnddate
			if (ABSUtil.compareSQLDates (budget.getStartDate (), invoiceHeader.getEndDate ()) <= 0 && ABSUtil.compareSQLDates (budget.getEndDate (), invoiceHeader.getEndDate ()) >= 0 && budget.isUsedForInvoicing ())
				useBudget = true;
		}

		double coef = invoiceHeader.getCustomer ().getContractCoefficient ();

		Iterator it = sqLines.iterator ();
		while (it.hasNext ())
		{
			SQItemInCirculation sqItemInCirculation = (SQItemInCirculation) it.next ();

			boolean dateOk = true;
			// For frequencies 115 and 112 and monthly prices, only the status quo of the week
			// before the invoice end date counts; otherwise every week from the start week onward
			// counts, with no upper bound.
			if ((invoiceHeader.getInvoiceFrequency ().getID () == 115L || invoiceHeader.getInvoiceFrequency ().getID () == 112L)
							|| isMonthlyPrice1 (invoiceHeader.getInvoiceFrequency ().getID ()))
				dateOk = (maxYear == sqItemInCirculation.getStatusQuoHeader ().getYear ()) && (maxWeek == sqItemInCirculation.getStatusQuoHeader ().getWeek ());
			else
				dateOk = (startYear < sqItemInCirculation.getStatusQuoHeader ().getYear ()) || ((startYear == sqItemInCirculation.getStatusQuoHeader ().getYear ()) && (startWeek <= sqItemInCirculation
								.getStatusQuoHeader ().getWeek ()));

			// A null employment accepts the status quo lines of every wearer.
			boolean wearerOk = wEmp == null || (wEmp.getID () == sqItemInCirculation.getWearerEmployment ().getID ());

			String budgetCode = "";
			if (useBudget)
			{
				if (sqItemInCirculation.isNoDepartmentBudget ())
				{
					// when "No Department Budget" is checked we must put ""
					budgetCode = "";
				}
				else budgetCode = plpc.getCustomerBudegetDef ().getCode ();

			}
			// On skippe le budget pour tous les customerDP qui sont a "non" dans l'onglet Budget du PLPC
			if (!"".equals (budgetCode))
			{
				// A distribution point listed as having no budget clears the budget code.
				ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget ();
				if (list != null)
					for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list)
					{
						if (sqItemInCirculation.getDistributionPoint ().equals (plpcDistribPointNoBudget.getDistributionPoint ()))
						{
							budgetCode = "";
							break;
						}
					}
			}

			if (plpc.getSeasonType () != null)
			{
				ArrayList seasons = plpc.getSeasonType ().getAllSeasons ();
				Iterator seasonIt = null;
				if (seasons != null) seasonIt = seasons.iterator ();

				// Process the seasons
				boolean weekInSeason = false;
				// Only the first season is tested; with no seasons, or a null list, the line is
				// rejected.
				if (seasonIt != null && seasonIt.hasNext ())
				{
					Season season = (Season) seasonIt.next ();
					weekInSeason = season.containsWeek (sqItemInCirculation.getStatusQuoHeader ().getWeek ());
				}

				if (!weekInSeason) dateOk = false;
			}

			if (dateOk && wearerOk)
			{
				// A size code "*" on the PLPC matches every size.
				if ((plpc.getProduct ().getID () == sqItemInCirculation.getProduct ().getID ()) && ((plpc.getSizeDefinition ().getID () == sqItemInCirculation.getSizeDefinition ().getID ()) || plpc
								.getSizeDefinition ().getCode ().equals ("*")) && (plpc.getFinishingMethod ().getID () == sqItemInCirculation.getFinishingMethod ().getID ()))
				{
					showDebugMessage (proxyPL, logProcessing, 6, "SqItemInCircID=" + sqItemInCirculation.getID () + ", MAXINV=" + sqItemInCirculation.getMaxInv () + ", TOTALCIRCINV=" + sqItemInCirculation
									.getTotalCircInv () + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader ().getYear () + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader ().getWeek ());

					if (sqItemInCirculation.getTotalCircInv () > 0)
					{
						// le prix est defini au dimanche debut de semaine du sqItemInCirculation
						Double dPrice = getPriceAtWeekend (sqItemInCirculation.getStatusQuoHeader ().getStatusQuoDate (), allActiveRENTPricesPerDate);

						// si c'est monthly price -> on transforme le prix Annuel en mensuel
						if (invoiceHeader.getInvoiceFrequency ().getID () == 112L)
						{
							GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice (2);
							// The coefficient replaces the customer's contract coefficient for
							// this and all later status quo lines, and the last value is what gets
							// stored on the invoice lines.
							if (rentPriceFromPLPC instanceof CustomerRentPrice) coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient ();
							dPrice = transformInMonthlyPrice (dPrice, invoiceHeader, coef);
						}

						ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get (dPrice);
						createCCLinesHTBudget (sqItemInCirculation.getDistributionPoint ().getCostCenter (), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, sqItemInCirculation
										.getStatusQuoHeader ().getYear (), sqItemInCirculation.getStatusQuoHeader ().getWeek (), sqItemInCirculation.getMaxInv (), dPrice, budgetCode);
					}

					// Removal is from the caller's list, so a matched line is not seen again by
					// later calls on that list; it is removed even when TotalCircInv is not
					// positive and no line is built.
					it.remove ();
				}
			}
		}

		// les sqLines ont ete effaces pour ameliorer la memoire
		// Car cet objet peut etre vraiment grand
		// On itere maintenant sur notre structure intermediaire
		if (costCenterReportLinesPerPrice == null || costCenterReportLinesPerPrice.size () == 0) return;

		ArrayList costCenterReportLines = null;
		ArrayList costCenterInvoiceLines = null;
		double price;
		Iterator itC = costCenterReportLinesPerPrice.keySet ().iterator ();
		while (itC.hasNext ())
		{
			KeyStructure key = (KeyStructure) itC.next ();
			price = key.getPrice ();

			costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get (key);
			costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get (key);

			int deliveredAmtIncludingNoCharge = getDeliveredAmtIncludingNoChargefromHTHT (key.getPrice (), deliveredAmtIncludingNoChargePerPrice);

			// Reset per price key because the NET branch zeroes it.
			double discount1 = discount;
			if (isNETPRICEONINVOICE)
			{
				// A price of -999 gets neither the net price conversion nor a Fill Deliv amount,
				// so notRoundedAmount stays 0.
				if (price != -999)
				{
					price = getNETPrice (price, discount1, invoiceHeader.getCustomer ().getCurrency ().getDecimals ());
					// The discount is already inside the net price; leaving it would apply it
					// twice.
					discount1 = 0;
				}
			}

			// Work two decimals finer than the invoice amounts, e.g. 4 decimals when amounts show
			// 2.
			double quantity = processCostCenterReport (costCenterReportLines, price, discount1, invoiceHeader.getCurrency ().getInvoiceAmountDecimals () + 2, plpc.getFinishingMethod ().getPriceFactor ());

			double notRoundedAmount = 0;
			if (price != -999)
				notRoundedAmount = processCostCenterInvoiceFillDelQty (costCenterInvoiceLines, price, discount1, invoiceHeader.getCurrency ().getInvoiceAmountDecimals () + 2, deliveredAmtIncludingNoChargePerPrice,
								plpc.getFinishingMethod ().getPriceFactor ());

			InvoiceLineProduct invLine = createProductInvoiceLine (proxyPL, logProcessing, this.invoiceLineTypes[1], invoiceHeader, plpc.getProduct (), plpc.getSizeDefinition (),
							plpc.getFinishingMethod (), plpc.getCustomCode (), plpc.getCustomDescription (), plpc.getBillingMethod (), plpc.getSoilCountMethod (), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0,
							notRoundedAmount, plpc.getProcessBU_ID (), 0, key.getBudget (), plpc);

			invLine.setAllCostCenterReportLines (costCenterReportLines);

			// Only frequency 112 converted prices to monthly, so only it records the coefficient.
			if (invoiceHeader.getInvoiceFrequency ().getID () == 112L) invLine.setContractCoefficient (coef);

			// lignes Fill deliv, si facture en retard, il faudrait prendre date a date le cout pour gerer le changment de prix au cours du temps
			invLine.setAllCostCenterInvoiceLines (costCenterInvoiceLines);
		}

		// cleanup memory
		costCenterReportLinesPerPrice.clear ();
		costCenterInvoiceLinesPerPrice.clear ();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
	}
}
