/*
 * Produces a week-by-week turnover forecast for a business unit by running periodical customer
 * invoice generation in forecast mode for each customer and week, then summing the invoice line
 * amounts per turnover group. initializeFixedData must run first: it checks the settings, opens
 * the logs and builds the shared forecasts list of week headers, and it clears
 * inputPersistentObjects to stop the run. For each week, doGenerate configures a periodical
 * generator and reassigns turnover groups on the generated lines. It then creates the week header
 * if needed, stores one detail per turnover group and adds the amounts to the header total.
 * endOperations reports each week's total and the counts of logged problems.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.TurnoverForecastDetail;
import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.invgen.cust.FinalizeDirectInvoiceEU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverForecastHeader;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates a turnover forecast per week.
 * 
 * - checks the global settings (turnover groups and credit squeeze)
 * - builds the list of forecast weeks
 * - for each customer and forecast week:
 * 		generates invoices by calling CustomerInvoiceGeneratorPeriodical
 * 		updates the turnover group of each invoice line and sums the amounts per turnover group
 * 		creates the TurnoverForecastHeader if necessary
 * 		creates a TurnoverForecastDetail per turnover group and adds its amount to the header total
 */
@Service
@Scope(value="prototype")
public class InvoiceGeneratorTurnoverForecast extends AbstractInvoiceGenerator<Customer>{


	/**
	 * Data-access object used only by checkSettings to look up the business unit's credit squeeze
	 * turnover group.
	 */
	private IPDPlant pdPlant;
	/**
	 * Data-access object for forecast headers and details: it reads and removes existing weeks,
	 * creates headers and details, and stores header totals.
	 */
	private IPDTurnoverForecastHeader pdTurnoverForecastHeader;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDTaxGroup pdTaxGroup;

	public InvoiceGeneratorTurnoverForecast(){

	}


	/**
	 * Weeks to forecast, built once in initializeFixedData and walked for every customer in
	 * doGenerate and again in endOperations. Because each customer reuses the same header objects,
	 * header totals accumulate across all customers.
	 */
	ArrayList<TurnoverForecastHeader> forecasts = null;

	@Override
	protected List<?> collect(Customer po,
			GlobalCollection collection, InvoiceParametersForGlobalUseDTO param)
	throws ServerArchipelException {

		return null;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(Customer obj)throws ServerArchipelException {

	}

	@Override
	protected void initializeFixedData(List<Customer> inputParams,
			InvoiceParametersForGlobalUseDTO param)
	throws ServerArchipelException {

		// With invalid settings the run stops before the customers.
		if(!checkSettings()){
			// Clearing the input list leaves no customers to process, so doGenerate never runs
			// with a null forecasts list.
			inputPersistentObjects = null;
			return;
		}

		initializeLogs(param);

		forecasts = buildForecastsList();
		// With no week left to forecast the run stops before the customers.
		if(forecasts == null)
			inputPersistentObjects = null;
	}

	private void initializeLogs(InvoiceParametersForGlobalUseDTO param) {

		// The dialog code comes from the stored global parameters, while the callback object comes
		// from the param argument.
		String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
		int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		logMissingPrices = initializeInvoiceLogger(param.getCallbackobject(), MISSING_PRICE_FILE_NAME, dialogCode,debugLevel, invoiceLog.getAbsLogProcessJobID());
		logNotProcessedNotes = initializeInvoiceLogger(param.getCallbackobject(), NOT_PROCESSED_FILE_NAME, dialogCode,debugLevel, invoiceLog.getAbsLogProcessJobID());
		logNotClosedBatches = initializeInvoiceLogger(param.getCallbackobject(), NOT_CLOSED_BATCHES_FILE_NAME, dialogCode,debugLevel, invoiceLog.getAbsLogProcessJobID());
		// A failed log initialisation is only printed, and the run goes on with these loggers.
		try {
			logMissingPrices.initLogMissingPrices();
			logNotProcessedNotes.initLogNotProcessedNotes();
			logNotClosedBatches.initLogNotClosedBatches();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	@Override
	public ArrayList doGenerate(Customer po)
	throws ServerArchipelException {

		// The invoice options below are changed on the customer object itself before generation,
		// so these values hold for every forecast week of this customer.
		Customer customer = po;
		customer.setGarmentRentSpecification(4);
		customer.setDirectInvCleanWeights(false);
		customer.setDirectInvSoilWeights(false);
		customer.setDirectInvDeliveries(false);
		customer.setDirectInvSalesNotes(false);
		// Only the first week's messages carry the customer number; later weeks are indented with
		// a tab instead.
		boolean firstWeek = true;

		pdCustomer.loadCustomerInfoForInvoice(customer);
		pdCurrency.load(customer.getCurrency());

		Iterator<TurnoverForecastHeader> itf = forecasts.iterator();
		CustomerInvoiceGeneratorPeriodical cig;
		InvoiceParametersForCustomerDTO custParams;


		ArrayList<InvoiceHeader> generatedInvoices = null;
		FinalizeDirectInvoiceEU finalizeDirect = Main.getBean(FinalizeDirectInvoiceEU.class);
		while(itf.hasNext()){
			TurnoverForecastHeader tfh = itf.next();


			// A generator is fetched and wired to this parent for every week, so each week's
			// invoices come from their own configured run.
			cig = Main.getBean(CustomerInvoiceGeneratorPeriodical.class);
			cig.setParentAbstractInvoiceGenerator(this);
			

			custParams= setParameters(customer, tfh, cig);

			// Turnover group totals for this week only, keyed by strings that
			// updateHashMapTurnoverGroups fills and createTurnoverForcastDetails parses.
			HashMap amountPerTG = new HashMap();
			
			cig.doGenerate(customer, invoiceEntities, custParams);
			generatedInvoices = cig.getGeneratedInvoices();

			// The single finalizer is reused across weeks, so it must be pointed at this week's
			// generator before it aggregates amounts.
			finalizeDirect.setCig(cig);
			String msgPerWeekCust = getMsgPerWeekCust(customer, firstWeek, tfh);
			firstWeek = false;


			//			the amount per turnover group needs to be summed per week

			String msg = msgPerWeekCust;



			// ih is the last invoice header walked, or null when nothing was generated. It
			// supplies the debtor and currency for the details and the currency code for the
			// message.
			InvoiceHeader ih = updateTurnoverGroupForInvoiceLines(
					generatedInvoices, finalizeDirect, 
					amountPerTG, msgPerWeekCust, msg);
			msg = msgPerWeekCust;

			// The header must exist before its details are created, because each detail records
			// the header ID.
			createTurnoverForcastHeader(tfh, msg);

			double totalAmount=0.0;
			// totalAmount sums the detail amounts in invoice currency for this message, while the
			// header's own total accumulates plant-currency amounts.
			totalAmount = createTurnoverForcastDetails(customer, tfh,
					amountPerTG, ih, totalAmount);

			storeTurnoverForcastHeader(tfh, msg, ih, totalAmount);
			// The progress bar advances once per customer week, on top of the steps made while
			// walking invoices.
			if(this.getProxyPL() != null)
				this.getProxyPL().incrementBar();

		}


		return null;
	}

	private String getMsgPerWeekCust(Customer customer, boolean firstWeek,
			TurnoverForecastHeader tfh) {
		// For week 12 this yields "Week 12: " using the resource text. The first week prepends
		// "Customer <number>, ", and every other week prepends a tab.
		String msgPerWeekCust = res.getString("Week") + " " + tfh.getWeek() +":" + " ";

		if(firstWeek)
			msgPerWeekCust = res.getString("Customer") + " " + customer.getNumber() + ", " + " "+ msgPerWeekCust;
 		else
			msgPerWeekCust = "\t" + msgPerWeekCust;
		return msgPerWeekCust;
	}

	private void storeTurnoverForcastHeader(TurnoverForecastHeader tfh,
			String msg, InvoiceHeader ih, double totalAmount)
			throws ServerArchipelException {
		// The header is stored even when no invoice was created, so its accumulated total is
		// saved; the amount message is written only when an invoice header exists.
		this.pdTurnoverForecastHeader.storeInfo(tfh);
		if(ih != null)
			writeMessage(msg + " " + res.getString("amount_") + " " +ABSUtil.round(totalAmount,6)+" " + ih.getCurrency().getCode(), true);
	}

	private double createTurnoverForcastDetails(Customer customer,
			TurnoverForecastHeader tfh, HashMap amountPerTG, InvoiceHeader ih,
			double totalAmount) throws ServerArchipelException {
		//create TurnoverForcastDetails:
		Iterator itt = amountPerTG.keySet().iterator();
		while(itt.hasNext()){
			String tg = (String)itt.next();
			// The part of each key before the first "||" is the turnover group ID, so a key
			// "42||x" gives ID 42. A key without "||" would make substring throw.
			long id = Long.parseLong(tg.substring(0, tg.indexOf("||")));
			double amount = (Double)amountPerTG.get(tg);
			TurnoverForecastDetail tfd = new TurnoverForecastDetail();
			tfd.setTurnoverForecastHeaderID(tfh.getID());
			tfd.setCustomer(customer);
			tfd.setDebtor(ih.getDebtor());
			tfd.setTurnoverGroup(new TurnoverGroup(id));
			tfd.setAmount(ABSUtil.round(amount,ih.getCurrency().getInvoiceAmountDecimals()));
			// The plant-currency value is the amount times the currency's exchange rate, rounded
			// to the invoice decimals: 100.0 at rate 1.1 with 2 decimals gives 110.0.
			tfd.setAmountInPlantCurrency(ABSUtil.round(amount*ih.getCurrency().getExchangeRate(),ih.getCurrency().getInvoiceAmountDecimals()));
			// A detail that already exists is neither created again nor counted, so repeating a
			// customer week does not inflate the totals. A failed create is only printed, yet its
			// amount is still counted.
			if(!this.pdTurnoverForecastHeader.alreadyExists(tfd)){
				try {
					this.pdTurnoverForecastHeader.createTurnoverForecastDetail(tfd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				totalAmount += tfd.getAmount();
				// The header total grows in plant currency and is rounded to 6 decimals after each
				// addition, so it mixes amounts from all customers of this week.
				tfh.setTotalAmount(ABSUtil.round(tfd.getAmountInPlantCurrency() + tfh.getTotalAmount(),6));
			}
		}
		return totalAmount;
	}

	private void createTurnoverForcastHeader(TurnoverForecastHeader tfh,
			String msg) throws ServerArchipelException {
		// An ID of -1 marks a header not yet persisted. If another header for the same week
		// already exists, the unique-constraint clash only writes a message and the run continues.
		if(tfh.getID() == -1){
			try{
				this.pdTurnoverForecastHeader.create(tfh);
			}catch (UniqueConstrainedException uce) {
				//a header for this week already exists
				writeMessage(msg + " " + res.getString("Turnover_forecast2"), true);
			}
		}
	}

	private InvoiceHeader updateTurnoverGroupForInvoiceLines(
			ArrayList<InvoiceHeader> generatedInvoices,
			FinalizeDirectInvoiceEU finalizeDirect, 
			HashMap amountPerTG, 
			String msgPerWeekCust, String msg)
					throws ServerArchipelException {


		// Invoices are walked in order, and the last one reached is returned even when it was
		// skipped for having no lines.
		if(generatedInvoices != null && generatedInvoices.size()>0){
			Iterator itH  = generatedInvoices.iterator();
			InvoiceHeader ih = null;
			while(itH.hasNext()){
				ih = (InvoiceHeader)itH.next();
				if(this.getProxyPL() != null)
					this.getProxyPL().incrementBar();
				// When the invoice belongs to a client, later messages name that client's number
				// instead of only the week and customer.
				if(ih.getInvoiceHeaderClient() != null)
					msg = msgPerWeekCust + " " + res.getString("msgClient") + " " + ih.getInvoiceHeaderClient().getClient().getClientNumber();				
				// An invoice with no line list is reported and skipped, so it adds nothing to the
				// turnover group totals.
				if(ih.getInvoiceLines() == null){
					writeMessage(msg + " " + res.getString("No_data_found_"), true);
					if(this.getProxyPL() != null)
						this.getProxyPL().incrementBar();
					continue;
				}

				
				
				Iterator it = ih.getInvoiceLines().iterator();
				while(it.hasNext()){
					InvoiceLine il = (InvoiceLine)it.next();
					try {
						// Every line is written to the missing-price log before zero-amount lines
						// are dropped, so missing prices are still reported. A write error is only
						// printed.
						logMissingPrices.writeLogMissingPrices(ih, il);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Zero-amount lines are removed through the iterator, which keeps the walk
					// valid and keeps them out of the aggregation.
					if(il.getAmount() == 0)
						it.remove();
					else{
						//updating the turnovergroup
						pdInvoiceLine.updateTurnoverGroupForInvoiceLine(
								il, 
								pdTaxGroup.loadTaxGroupsForCountry(ih.getCustomer().getCountry().getID()),
								"US".equals(getInvoiceSettingAndModulesReader().getTaxDefinition()),
								null,
								ih.getCustomer(), 
								ih.getCurrency(), 
								false, 
								true,
								false);
						// A line left without a turnover group amount is only warned about; it
						// stays on the invoice for the aggregation below.
						if(il.getAmountPerCustomerTurnoverGroupAndBU() == null){
							writeWarningLOG(msg + res.getString("No_Turnovergroup") + " " + res.getString("Type") + " " + il.getInvoiceLineType().getFactoryDescription() + ", " + " " +res.getString("Code") + " "+ il.getCode());
							if(this.getProxyPL() != null)
								this.getProxyPL().incrementBar();

						}
					}
				}


				// If removing zero lines emptied the invoice, it is reported and not aggregated.
				if(ih.getInvoiceLines().size() == 0){
					writeMessage(msg + " " + res.getString("No_data_found_"), true);
					if(this.getProxyPL() != null)
						this.getProxyPL().incrementBar();
					continue;
				}

				// Adds this invoice's line amounts to amountPerTG, so several invoices in one week
				// sum into the same turnover groups.
				finalizeDirect.updateHashMapTurnoverGroups(amountPerTG, ih);

			}
			
			return ih;
		}else{
			writeMessage(msg + " " + res.getString("no_invoice_created"), true);
		
			if(this.getProxyPL() != null)
				this.getProxyPL().incrementBar();
		}
		return null;
	}
	
	
	/**
	 * setting the global and customer parameters for the run
	 */
	private InvoiceParametersForCustomerDTO setParameters(Customer customer,
			TurnoverForecastHeader tfh,
			CustomerInvoiceGeneratorPeriodical cig)
			throws ServerArchipelException {
		//setting the parameters for the customer run
		InvoiceParametersForTurnoverDTO globalParamForcast = ((InvoiceParametersForTurnoverDTO)invoiceParametersForGlobalUseDTO);
		// A fresh periodical parameter set is built for each week, with invoice date, business
		// unit and date range taken from the forecast header and the turnover parameters.
		InvoiceParametersForPeriodicalInvoiceDTO globalParam = new InvoiceParametersForPeriodicalInvoiceDTO();
		 // The global parameters must be an InvoiceParametersForTurnoverDTO, otherwise the cast
		 // above throws.
		 InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		
		custParams.setCustomer(customer);
		custParams.setInvoiceBU(globalParamForcast.getBusinessUnit());
		custParams.setInvoiceType(1);
		
		globalParam.setInvoiceDate(tfh.getDate());
		globalParam.setInvoiceFrequency(new InvoiceFrequency());
		globalParam.setTgForecastGen(true);
		globalParam.setPwbCustomers(true);
		
		globalParam.setPwbClients(true);
		globalParam.setPwbSelection(2);
		globalParam.setAllClients(true);
		globalParam.setInvoiceBU(globalParamForcast.getBusinessUnit());

		//first day of the forecast week
		Date startDate = ABSUtil.getDateFromYearWeekDayClear(tfh.getYear(), tfh.getWeek(), Calendar.getInstance().getFirstDayOfWeek()); 
		// The period is seven days from the locale's first day of the week, so start plus 6 days
		// is the last day of the forecast week.
		Date endDate = ABSUtil.getDatePlusDays(startDate, 6);
		ArrayList helperDates = ABSUtil.calculateAllEndOfWeekDates(startDate, endDate);
		globalParam.setFromDate(startDate);
		globalParam.setToDate(endDate);
		cig.setGlobalParam(globalParam);
		// invoiceEntities is shared state: its helper dates and customer activities are replaced
		// for every customer week before the generator runs.
		invoiceEntities.setHelperDates(helperDates);
		
		// Only activities this customer has invoiced through the forecast business unit are
		// supplied to the generator.
		ArrayList<CustomerActivities> custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(), globalParamForcast.getBusinessUnit().getID());
		invoiceEntities.setCustomerActivities(custActivities);
		return custParams;
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(Customer obj)
	throws ServerArchipelException {

	}

	/**
	 * global checks; the turnover forecast does not work if the turnover group method is not active
	 */
	private boolean checkSettings() throws ServerArchipelException {

		// The forecast needs turnover groups. When credit squeeze goes to AR, the current business
		// unit must also have a credit squeeze turnover group, otherwise the run stops with an
		// error.
		boolean useTurnoverGroup = getInvoiceSettingAndModulesReader().isUseTurnoverGroup();
		boolean creditSqueezeToAR = getInvoiceSettingAndModulesReader().isCreditSqueezeToAR();
		
		if(!useTurnoverGroup){
			writeErrorLOG(res.getString("Turnover_groups_are") + " " +res.getString("No_turnover_forecast"));
			return false;
		}

		if(useTurnoverGroup && creditSqueezeToAR){
			TurnoverGroup tgCreditSqueeze = (TurnoverGroup)this.pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
			if(tgCreditSqueeze == null){
				writeErrorLOG(res.getString("Credit_squeeze"));
				return false;
			}			
		}
		
		return true;	
	}

	private ArrayList<TurnoverForecastHeader> buildForecastsList() throws ServerArchipelException{
		InvoiceParametersForTurnoverDTO globalParam = ((InvoiceParametersForTurnoverDTO)invoiceParametersForGlobalUseDTO);
		BusinessUnit businessUnit = globalParam.getBusinessUnit();
		Date forecastDate = globalParam.getForecastDate();
		
		
		int year = globalParam.getYear();
		int fromWeekNo = globalParam.getFromWeekNo();
		int toWeekNo = globalParam.getToWeekNo();
		// With skip set, weeks that already have headers are kept and only the missing weeks are
		// forecast; without it, existing headers in the range are removed and every week is
		// forecast again.
		boolean skip = globalParam.isSkip();


		ArrayList<TurnoverForecastHeader> forecasts = new ArrayList<TurnoverForecastHeader>();
		Iterator<TurnoverForecastHeader> itt;
		if(skip){
			ArrayList<TurnoverForecastHeader> records = this.pdTurnoverForecastHeader.getCollection(businessUnit, year, fromWeekNo, toWeekNo);
			if(records != null && records.size() > 0){
				TurnoverForecastHeader tfh ;
				
				// When the stored headers number as many as the weeks in the range, nothing is
				// left to forecast, and null stops the run.
				if(records.size() == toWeekNo - fromWeekNo + 1){
					writeWarningLOG(res.getString("All_turnover"));
					return null;					
				}

				StringBuilder weeksStr  = new StringBuilder("");
				int lastWeek =  fromWeekNo - 1;
				itt = records.iterator();

				while(itt.hasNext()){
					tfh = itt.next();

					// Filling the gaps relies on the records coming in ascending week order. For
					// weeks 10 to 14 with stored weeks 11 and 13, the loops add weeks 10, 12 and
					// 14.
					for(int i = lastWeek + 1; i < tfh.getWeek(); i++){
						TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
						tfh1.setInvoiceBU(businessUnit);
						tfh1.setDate(forecastDate);
						tfh1.setYear(year);
						tfh1.setWeek(i);
						tfh1.setTotalAmount(0);
						forecasts.add(tfh1);

					}
					lastWeek = tfh.getWeek();
					weeksStr.append( ", " + " " + tfh.getWeek());
				}

				// Adds the weeks after the last stored one up to toWeekNo inclusive.
				for(int i = lastWeek + 1; i <= toWeekNo; i++){
					TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
					tfh1.setInvoiceBU(businessUnit);
					tfh1.setDate(forecastDate);
					tfh1.setYear(year);
					tfh1.setWeek(i);
					tfh1.setTotalAmount(0);
					forecasts.add(tfh1);
				}

				if(!"".equals(weeksStr.toString())){
					// substring(1) drops the leading comma of the list of weeks that were kept.
					writeWarningLOG(res.getString("For_week_s_") + weeksStr.toString().substring(1) + " " + res.getString("no_turnover_forecast"));
				}
			}else{
				for(int i = fromWeekNo; i <= toWeekNo; i++){
					TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
					tfh1.setInvoiceBU(businessUnit);
					tfh1.setDate(forecastDate);
					tfh1.setYear(year);
					tfh1.setWeek(i);
					tfh1.setTotalAmount(0);
					forecasts.add(tfh1);
				}
			}

		}else{
			// Existing forecasts for the range are removed before rebuilding, so this run replaces
			// them entirely.
			this.pdTurnoverForecastHeader.removeAllTurnoverForecastHeaders(businessUnit,year,fromWeekNo,toWeekNo);

			for(int i = fromWeekNo; i <= toWeekNo; i++){
				TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
				tfh1.setInvoiceBU(businessUnit);
				tfh1.setDate(forecastDate);
				tfh1.setYear(year);
				tfh1.setWeek(i);
				tfh1.setTotalAmount(0);
				forecasts.add(tfh1);
			}

		}

		return forecasts;
	}

	@Override
	protected void endOperations(List<Customer> inputParams)
	throws ServerArchipelException {
		writeMessage(" ", true);
		TurnoverForecastHeader tfh;
		// At this point each header holds the total summed over all processed customers for its
		// week.
		Iterator itf = forecasts.iterator();
		while(itf.hasNext()){
			tfh = (TurnoverForecastHeader)itf.next();
			writeMessage(res.getString("Turnover_forecast1") + " " + tfh.getWeek() + ", " + " "+res.getString("total_amount_") + " " + tfh.getTotalAmount(), true);
		}


		if(noOfMissingPrices > 0 )
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " +  +noOfMissingPrices +  " "+ res.getString("missing_prices_see_") +logMissingPrices.getLogProcessing().getLogFileName() + ">");

		if(noOfNotProcessedNotes > 0 )
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " +  +noOfNotProcessedNotes+ " " + res.getString("not_processed_notes") +logNotProcessedNotes.getLogProcessing().getLogFileName() + ">");

		// Only the not-invoiced-activities and not-closed-batches reports check their logger for
		// null; the other two loggers are always opened in initializeLogs.
		if(this.noOfNotInvoicedActivities > 0  && logNotInvoicedActivities != null)
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " +  +noOfNotInvoicedActivities+ " " + res.getString("not_invoiced_activities") +logNotInvoicedActivities.getLogProcessing().getLogFileName() + ">");

		if(noOfNotClosedBatches > 0 && logNotClosedBatches != null )
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " +  +noOfNotClosedBatches+ " " + res.getString("not_cloased_batches") +logNotClosedBatches.getLogProcessing().getLogFileName() + ">");



	}



}
