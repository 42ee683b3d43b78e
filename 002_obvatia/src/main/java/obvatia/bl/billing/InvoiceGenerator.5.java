package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TooManySqitemincirculationLinesToProcessException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection its own instance, so the per-run state fields are not
 * shared between injections.
 */
@Service
@Scope(value = "prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent
{

	/**
	 * Read by the unfinalized-invoice check.
	 */
	protected InvoiceHeader	firstInvoiceCreated;

	/**
	 * Decides the invoicing period for one customer, checks everything that must hold before
	 * invoicing, and then calls processCustomer once per activity group. It returns the invoices
	 * from processCustomer. It returns null when the customer is skipped; most of those paths also
	 * count the customer in noOfNotInvoicedCustomers. In per-activity mode (hasInvoicePerActivity)
	 * many skip paths return the empty or partial list instead. Cancellation is rolled back and
	 * rethrown. Any other failure is rolled back and logged, and the current list is returned so
	 * the job can go on with the next customer.
	 */
	protected ArrayList checkInfoAndProcessCustomer
							
							(final ProxyCallbackProgressListener proxyPL,
												Customer customer, final BusinessUnit invoiceBU,
												Date cutOffDate, final Date fromDate, final Date toDate,
												final Date invoiceDate, final Cluster cluster,
												final InvoiceFrequency invoiceFrequency,
												Date fromDateInAdvance, final Date toDateInAdvanceGeneral,
												final ScheduledProcessLogFile logProcessing,
												final ScheduledProcessLogFile logMissingPrices,
												final ScheduledProcessLogFile logNotProcessedNotes,
												final boolean onlySales, boolean pwbCustomers,
												final int pwbSelection, final boolean pwbClients, final long minClientNo,
												final long maxClientNo, final boolean allClients,
												final boolean simulationJob,
												final ArrayList customerActivities,
												final Boolean isEndOfYearInvoicing,
												final boolean usePrevSQ,
												final boolean settingStoreTestInvoiceJob,
												final boolean generateRevenueInvoices,
												final boolean isCalledFromCreateCorrectionInvoice,
												final boolean closeActivitiesForPeriod,
												final ScheduledProcessLogFile logNotInvoicedActivities,
												final ScheduledProcessLogFile logNotClosedBatches,
												final RouteControl rc,
												final RouteStop routeStop, final Stop stop,
												final ScheduledProcessLogFile logFinalization,
												final InvoiceFinalization invoiceFinalization,
												final boolean formInAdvanceToInArrear,
												final boolean customerChanged,
												final ScheduledProcessLogFile logNotInvoicedCustomers)
																throws ServerArchipelException,
																ProcessCancelledException {
		ArrayList invoices = new ArrayList(); // invoices created for the customer
		
		try {
			// The invoice number sequence of the current BU and the session stay locked until the
			// finally block.
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();
			
			// The field is reset for each customer because the same instance handles several
			// customers.
			doNotProcessInArrearPeriod = false;
			// Lock the customer so that no one modifies during invoice
			// generation
			pdCustomer.lockAndGetUpdateInfo(customer);
			
			if (customer.getStates() != null) {
				pdStates.loadInfo(customer.getStates());
			}
			if (customer.getCityTaxAuthority() != null) {
				pdCityCounty.load(customer.getCityTaxAuthority());
			}
			if (customer.getCountyTaxAuthority() != null) {
				pdCityCounty.load(customer.getCountyTaxAuthority());
			}
			
			Date toDateInAdvance = toDateInAdvanceGeneral;
			boolean onlyGenerateCorectionInv = false;
			// 1 when a cut off date is given, 4 otherwise
			int invoiceType = onlyGenerateCorectionInv ? 6 : cutOffDate != null ? 1 : 4;
			
			Date endDate = null; // end of period for which invoice is
			// executed
			int endYearCorrections = 0;
			int endWeekCorrections = 0;
			
			Date endDateCorrections = null;
			
			Date startDate = null; // start of period for which invoice is
			// executed
			int startYearCorrections = 0;
			int startWeekCorrections = 0;
			
			Date startDateCorrections = null;
			
			// Per-activity invoicing needs both the module flag and the customer's split setting.
			final boolean isInvoicedPerActivity = hasInvoicePerActivity
																					&& customer.isSplitInvoicesPerActivity();
			
			String activitiesCode;
			Iterator itm;
			
			showMessage(proxyPL, logProcessing,
									"Process customer: " + customer.getNumber());
			if (customer.getSplitInvoices() == 2 && pwbCustomers) {
				showMessage(proxyPL, logProcessing,
										", invoice will be splitted on cost center");
			} else
				if (customer.getSplitInvoices() == 4 && pwbCustomers) {
					showMessage(proxyPL, logProcessing,
											", invoice will be splitted on cost center group");
				}
			
			if (customer.isSplitInvoicesPerActivity()) {
				showMessage(proxyPL, logProcessing, // NOI18N
										", invoice will be splitted on activity"); // NOI18N
			}
			
			// With invoice currencies the total is rounded with the customer currency's method.
			if (hasInvoiceCurrency) {
				pdCurrency.load(customer.getCurrency());
				roundTotalAmntInvoice = customer.getCurrency()
																				.getRoundingMethod();
			}
			
			try {
				// Garbage collection is optional, and its failures are only logged so they never
				// stop invoicing.
				if (runGarbageCollector) {
					ABSUtil.runGC();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
			
			boolean invoiceCustomer = true;
			
			ArrayList helperDates = new ArrayList(); // Dates for weeks of
			// entire period
			int noOfDeliveries = 0;
			ArrayList visitDates =
															null; // Delivery dates in entire period
			ArrayList custActivitiesWithoutInvoicePerActivity =
																													 null;
			
			// When element 1 of customerActivities is itself a list, that list holds the
			// activities. Otherwise the whole list is used.
			if (customerActivities != null &&
									customerActivities.size() > 1
									&& customerActivities.get(1) instanceof ArrayList) {
				custActivitiesWithoutInvoicePerActivity =
																								(ArrayList) customerActivities.get(1);
			} else {
				custActivitiesWithoutInvoicePerActivity =
																								customerActivities;
			}
			
			ArrayList activityGroups =
																															new ArrayList();
			// A null activity list still gives one empty group when invoiceType is 4, so the given
			// period is invoiced. With invoiceType 1 it leaves no group, and the customer is
			// logged as not invoiced.
			if (custActivitiesWithoutInvoicePerActivity != null) {
				activityGroups.add(custActivitiesWithoutInvoicePerActivity);
				
				if (isInvoicedPerActivity) {
					startDate = null;
					// Per-activity mode replaces the single group with one group per
					// createActivityGroups result.
					activityGroups =
													createActivityGroups(proxyPL, logProcessing,
																							 custActivitiesWithoutInvoicePerActivity);
				}
			} else
				if (invoiceType == 4) {
					activityGroups.add(new ArrayList());
				}
			
			if (activityGroups.size() == 0) {
				showMessage(proxyPL, logProcessing,
										"No Activity groups for customer : " + customer.getNumber());
				addToLog(logNotInvoicedCustomers,
									customer.getNumber() + ";" + customer.getName() + ";" +
											pdCustomer.getLastInvoiceDate(customer.getID()) + ";" +
											"No Activity groups for customer", 3);
				noOfNotInvoicedCustomers++;
				return null; // no activities selected, no invoice
				// generated
			}
			
			Currency plantCountryCurrency;
			ArrayList exchangeRateValues;
			// Both exchange rates must exist on the invoice date before any group is processed:
			// customer currency to plant currency, and customer currency to invoice currency. A
			// missing rate skips the customer.
			if (hasInvoiceCurrency) {
				plantCountryCurrency =
												pdCurrency.getPlantCurrencyByBU(session.getCurrentBusinessUnit()
																															 .getID());
				if (!plantCountryCurrency.equals(customer.getCurrency())) {
					exchangeRateValues =
											pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(customer.getCurrency()
																																													.getID(),
																																									plantCountryCurrency.getID(),
																																									invoiceDate);
					if (exchangeRateValues.isEmpty()) {
						showErrorMessage(proxyPL, logProcessing,
															"No exchangeRate for plantCountryCurrency");
						addToLog(logNotInvoicedCustomers,
											 customer.getNumber() + ";" + customer.getName() + ";" +
													 pdCustomer.getLastInvoiceDate(customer.getID()) +
													 ";" + "No exchangeRate for currency", 3);
						noOfNotInvoicedCustomers++;
						return null;
					}
				}
				//check exchangeRate for invoiceCurrency only when customer invoiceCurrency is not null
				if (customer.getInvoiceCurrency() != null &&
									!customer.getInvoiceCurrency()
													 .equals(customer.getCurrency())) {
					exchangeRateValues =
											pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(customer.getCurrency()
																																													.getID(),
																																									customer.getInvoiceCurrency()
																																													.getID(),
																																									invoiceDate);
					if (exchangeRateValues.isEmpty()) {
						showErrorMessage(proxyPL, logProcessing,
															"No exchangeRate for currency : " +
																		customer.getInvoiceCurrency()
																						.getCode());
						addToLog(logNotInvoicedCustomers,
											 customer.getNumber() + ";" + customer.getName() + ";" +
													 pdCustomer.getLastInvoiceDate(customer.getID()) +
													 ";" + "No exchangeRate for currency", 3);
						noOfNotInvoicedCustomers++;
						return null; // no exchangerate defined
						// no invoice generated
					}
				}
			}
			
			// Each activity group is checked and invoiced separately. invoices holds the result of
			// the latest processCustomer call.
			Iterator itGroup = activityGroups.iterator();
			while (itGroup.hasNext()) {
				ArrayList custActivities = (ArrayList) itGroup.next();
				if (invoiceType == 1) { // has cutOffDate
					showMessage(proxyPL, logProcessing,
											"Process Activities for customer : " + customer.getNumber());
					
					if (customerActivities != null && customerActivities.size() > 1) {
						customerActivities.add(1, custActivities);
					}
					
					
					if (custActivities == null) {
						custActivities =
										 pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(),
																																			 invoiceBU.getID(),
																																			 null, -1, -1);
					}
					
					// get previous generated invoice
					previousIH =
										 pdInvoiceHeader.getPreviousGeneratedInvoice(customer.getID(),
																																 -1, null, false,
																																 checkInvoicedBU ? invoiceBU.getID() :
																																							 -1,
																																 isInvoicedPerActivity ?
																																												custActivities :
																																												null,
																																 true);
					
					// Processing BUs are collected per activity afresh for each group.
					allProcessingBUPerActivity = new Hashtable();
					/*
					 * Check Cut Off date. There should not be any Activity whose cut off date is not the same as
					 * cutoffdate customer
					 */
					defaultBUisProcessBU = false;
					if (custActivities != null) {
						// check cut off dates:
						final Iterator it = custActivities.iterator();
						CustomerActivities custActivity;
						activitiesCode = ""; // activities with cutOffDate earlier than
						// the one from the current invoice
						Date activityCutOffDate = null; // cutOffDate for activities with cutOffDate
						// earlier than the one from the current invoice
						while (it.hasNext()) {
							custActivity = (CustomerActivities) it.next();
							showMessage(proxyPL, logProcessing,
													"Activitiea are separated on invoices : " +
															custActivity.isSeparateInvoice());
							// Only activities with a cut-off take part. A correction run allows an
							// activity cut-off equal to the invoice cut-off (strict >). A normal
							// run treats equal as already invoiced (>=).
							if (custActivity.getCutOffDate() != null // consider only the activities with cutOffDate
									&& (isCalledFromCreateCorrectionInvoice
													? ABSUtil.compareSQLDates(custActivity.getCutOffDate(),
																										cutOffDate) > 0
													: ABSUtil.compareSQLDates(custActivity.getCutOffDate(),
																										cutOffDate) >= 0)) {
								// And the activity has greater
								// cutOffDate than invoice cutOffDate
								if ((previousIH != null &&
										previousIH.getNextPeriodStartDate() == null ||
										previousIH == null) && fromDateInAdvance != null) {
									// Case: Previous invoice
									// is InArrear and invoicing
									// In Advance and In Arrear
									// in same job
									cutOffDate =
														 ABSUtil.getDatePlusDays(custActivity.getCutOffDate(),
																										 1);
									startDate = cutOffDate;
									doNotProcessInArrearPeriod = true;
									
								} else
									if (!generateRevenueInvoices &&
											isInvoicedPerActivity &&
											fromDateInAdvance == null) // add an activity to the list
									{
										if (custActivity.getCutOffDate() != null &&
												ABSUtil.compareSQLDates(custActivity.getCutOffDate(),
																								cutOffDate) >= 0) {
											activitiesCode = activitiesCode +
																					(activitiesCode.equals("") ? "" : ", ") +
																					custActivity.getActivity()
																											.getCode();
											if (activityCutOffDate == null) {
												activityCutOffDate =
																					 custActivity.getCutOffDate();
											}
										}
										
									} else // The activities should all have
										// the same cutOffDate as the
										// one
										// from the invoice
										// unless we invoice in
										// advance.
										if ((!hasInvoicePerActivity ||
													ABSUtil.compareSQLDates(custActivity.getCutOffDate(),
																									cutOffDate) != 0 ||
													fromDateInAdvance == null) &&
												!formInAdvanceToInArrear) {
											showErrorMessage(proxyPL, logProcessing,
																				res.getString("msgCustomerInvTill") +
																						" " +
																						custActivity.getCutOffDate() +
																						"; " +
																						res.getString("msgNoInvGen"));
											addToLog(logNotInvoicedCustomers,
																customer.getNumber() + ";" +
																		customer.getName() + ";" +
																		pdCustomer.getLastInvoiceDate(customer.getID()) +
																		";" +
																		res.getString("msgCustomerInvTill") +
																		" " +
																		custActivity.getCutOffDate(), 3);
											noOfNotInvoicedCustomers++;
											return null;
											
										}
							}
							
							ArrayList allProcessingBU = null;
							if (!allProcessingBUPerActivity.containsKey(custActivity.getActivity())) {
								allProcessingBU = new ArrayList();
							} else {
								allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(custActivity.getActivity());
							}
							allProcessingBU.add(custActivity.getProcessBusinessUnit());
							// Set once any activity is processed by the customer's default BU.
							if (!defaultBUisProcessBU &&
									custActivity.getProcessBusinessUnit().getID() == customer.getDefaultBU().getID()) {
								defaultBUisProcessBU = true;
							}
							
							allProcessingBUPerActivity.put(custActivity.getActivity(), allProcessingBU);
						} // end while
						// Per-activity mode returns the empty list so the run can continue.
						// Otherwise null is returned.
						if (!activitiesCode.equals("")) {
							showErrorMessage(proxyPL, logProcessing,
																res.getString("msgActivitiesInvoicedTill1") +
																		" " + activitiesCode + " " +
																		res.getString("msgActivitiesInvoicedTill2") +
																		" " + customer.getNumber() + " " +
																		res.getString("msgActivitiesInvoicedTill3") +
																		" " + activityCutOffDate + " " +
																		res.getString("msgActivitiesInvoicedTill4"));
							
							if (hasInvoicePerActivity) {
								return invoices;
							} else {
								return null;
							}
						}
						
					}
					
					// The start comes from the activities' minimum invoiced-till date. Invoiced
					// till day D gives a start of D+1. A correction run whose cut-off equals that
					// minimum restarts at D itself.
					if (startDate == null) {
						final Date minDate =
																calculateMinInvoicedTillDate(custActivities);
						// No invoiced-till date means the customer is new, and the period starts
						// at the customer's active date.
						if (minDate == null) { // new customer
							startDate = customer.getDateActive();
							ABSUtil.getDatePlusDays(startDate, -1);
							if (custActivities != null) {
								final Iterator it = custActivities.iterator();
								CustomerActivities custActivity;
								while (it.hasNext()) {
									custActivity = (CustomerActivities) it.next();
									// A new customer's activity without a cut-off stops the whole
									// customer outside per-activity mode. In per-activity mode
									// only the first such activity is reported and processing
									// continues.
									if (custActivity.getCutOffDate() == null) {
										showErrorMessage(proxyPL, logProcessing,
																			res.getString("Customer") + " " +
																					customer.getNumber() + ":" +
																					" " +
																					res.getString("msgActivity") +
																					" " +
																					custActivity.getActivity()
																											.getCode() +
																					" " +
																					res.getString("msgNoCutOffDate"));
										if (!hasInvoicePerActivity) {
											addToLog(logNotInvoicedCustomers,
																customer.getNumber() + ";" +
																		customer.getName() + ";" +
																		pdCustomer.getLastInvoiceDate(customer.getID()) +
																		";" +
																		"No cut off date defined", 3);
											noOfNotInvoicedCustomers++;
											return null;
										}
										break;
									}
								}
								
							}
						} else // existing customer
						{
							showDebugMessage(proxyPL, logProcessing, 1,
															res.getString("Customer") + " " +
																	customer.getNumber() + ":" +
																	" " +
																	"Min Invoiced Till Date from Customer Activities" +
																	minDate);
							
							if (isCalledFromCreateCorrectionInvoice &&
									ABSUtil.compareSQLDates(cutOffDate, minDate) == 0) {
								startDate = minDate;
								
							} else {
								startDate = ABSUtil.getDatePlusDays(minDate, 1);
							}
						}
					}
					
					// && binds tighter than ||. The cut-off is used as the end when the
					// invoiceInactiveCustomer setting is neither 1 nor 2, when invoiceType is 4,
					// or when the customer becomes inactive on or after the cut-off. Otherwise the
					// period ends at the inactive date.
					if (invoiceInactiveCustomer != 2 &&
							invoiceInactiveCustomer != 1 ||
							invoiceType == 4 ||
							ABSUtil.compareSQLDates(customer.getDateInactive(),
																			cutOffDate) >= 0) {
						// With the in-arrear period skipped, endDate is the day before the moved
						// cut-off, so it falls one day before startDate. Example: start D+1 gives
						// end D. Later steps use startDate in place of endDate for that reason.
						if (doNotProcessInArrearPeriod) {
							endDate = ABSUtil.getDatePlusDays(cutOffDate, -1);
							
						} else if (fromDateInAdvance != null &&
									 !hasInvoicePerActivity) {
							// In-advance invoicing outside per-activity mode ends the in-arrear
							// period the day before the advance starts. It is clamped to startDate
							// so it never falls earlier. Example: advance from day A gives end
							//
							final Date cutOffDateInadvance =
																			 ABSUtil.getDatePlusDays(fromDateInAdvance,
																															 -1);
							
							endDate =
															ABSUtil.compareSQLDates(cutOffDateInadvance,
																											startDate) <
																			0 ? startDate : // nothing to
																											// process in
																											// arrear
																											// period
																			cutOffDateInadvance;
						} else {
							// The in-arrear period ends at the cut-off. It is clamped to
							// startDate, so a cut-off before the start yields a period of a single
							// day.
							endDate =
															ABSUtil.compareSQLDates(cutOffDate,
																											startDate) < 0 ?
										startDate : cutOffDate;
						}
					} else {
						// customer is inactive => endDate must be set to end date
						endDate = customer.getDateInactive();
					}
					
					showMessage(proxyPL, logProcessing,
											res.getString("Invoice_Period_") + startDate + " / " +
													endDate);
					
					// the cut off date is earlier than the invoiced till date of at least one activity,
					// so no correct invoice can be created for the selected cut off date
					if (isInvoicedPerActivity &&
							ABSUtil
										 .compareSQLDates(startDate, endDate) > 0) {
						showErrorMessage(proxyPL, logProcessing,
															res.getString("Customer") + " " +
																	customer.getNumber() + ":" +
																	" " + " is invoiced till " +
																	ABSUtil.getDatePlusDays(startDate,
																													-1) +
																	", but selected cut off date is " +
																	endDate + ": No invoice created! ");
						if (hasInvoicePerActivity) {
							return invoices;
						} else {
							addToLog(logNotInvoicedCustomers,
												customer.getNumber() + ";" + customer.getName() + ";" +
														pdCustomer.getLastInvoiceDate(customer.getID()) +
														";" + "Wrong cut off date", 3);
							noOfNotInvoicedCustomers++;
							return null;
						}
					}
					
					if (hasTextileControlling &&
							isInvoiceLineTypeDefined(31) &&
							pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(customer.getID(), startDate,
																																				endDate)) {
						// The budget flag is set on the customer object and read by the split
						// check below.
						customer.setCustomerBudgetDef(true);
					}
					
					// Splitting on cost center or cost center group cannot be combined with an
					// active customer budget.
					if (customer.getSplitInvoices() != 0 && pwbCustomers) {
						if (customer.isCustomerBudgetDef()) {
							showErrorMessage(proxyPL, logProcessing,
																"Customer is splitted on cost center and it has at least 1 active customer " +
																		"budget defined. " + res.getString("msgNoInvGen"));
							return null;
						}
					}
					
					// Correction runs skip this check. Existing invoices are matched on the
					// invoice BU only when checkInvoicedBU is set, and on the group's activities
					// only in per-activity mode.
					if (!isCalledFromCreateCorrectionInvoice) {
						/*
						 * check if an invoice already exists if yes an error should be generated to the user
						 */
						long existingInvoiceHeaderNr = 0;
						if (isInvoicedPerActivity) {
							existingInvoiceHeaderNr =
																			pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),
																																						 checkInvoicedBU ?
																																															invoiceBU.getID() :
																																															-1,
																																						 startDate,
																																						 doNotProcessInArrearPeriod ?
																																																				startDate :
																																																				endDate,
																																						 custActivities);
						} else {
							existingInvoiceHeaderNr =
																			pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),
																																						 checkInvoicedBU ?
																																															invoiceBU.getID() :
																																															-1,
																																						 startDate,
																																						 doNotProcessInArrearPeriod ?
																																																				startDate :
																																																				endDate,
																																						 null);
						}
						
						// A value above -1 is the number of the invoice already generated for the
						// period.
						if (existingInvoiceHeaderNr > -1) {
							final String msgGenInv =
																		 res.getString("Customer") + " " +
																				 customer.getNumber() + ", " +
																				 res.getString("no_invoice_created") +
																				 ", " +
																				 res.getString("invoice_already") +
																				 ": " +
																				 existingInvoiceHeaderNr;
							showWarningMessage(proxyPL, logProcessing, msgGenInv);
							invoiceCustomer = false;
							// With pwbClients the customer is not skipped here. invoiceCustomer =
							// false is carried to the processCustomer call below.
							if (!pwbClients) {
								if (hasInvoicePerActivity) {
									return invoices;
								} else {
									addToLog(logNotInvoicedCustomers,
														customer.getNumber() + ";" + customer.getName() +
																";" +
																pdCustomer.getLastInvoiceDate(customer.getID()) +
																";" +
																res.getString("invoice_already"), 3);
									noOfNotInvoicedCustomers++;
									return null;
								}
							}
						}
					}
					
					/*
					 * if an invoice exists which is not finalized for same Customer and Invoice type an error
					 * should be generated
					 */
					final SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("customer", 1,
												customer.getID(), 9);
					sc.addCondition("status", 1,
												statusInvoice.getID(), 9);
					sc.addCondition("invoiceType", 2,
												Long.valueOf(2L),
												9);
					sc.addCondition("invoiceBusinessUnit",
												1, invoiceBU.getID(),
												9);
					
					// In per-activity mode only unfinalized invoices of the same frequency block.
					if (isInvoicedPerActivity) {
						sc.addCondition("invoiceFrequency",
													1,
													invoiceFrequency.getID(),
													9);
					}
					
					final boolean existNotFinalizedInvoice =
																								 pdInvoiceHeader.existsInvoice(sc);
					
					// An unfinalized invoice of the same customer, status and invoice BU blocks
					// invoicing only while firstInvoiceCreated is null.
					if (existNotFinalizedInvoice &&
							firstInvoiceCreated == null) {
						/* Do not generate invoice if a non-finalized invoice exists */
						
						showErrorMessage(proxyPL, logProcessing,
															res.getString("msgNotFinalizedInvoices") +
																	" " + res.getString("msgNoInvGenPerCust"));
						
						if (hasInvoicePerActivity) {
							return invoices;
						} else {
							addToLog(logNotInvoicedCustomers,
												customer.getNumber() + ";" + customer.getName() + ";" +
														pdCustomer.getLastInvoiceDate(customer.getID()) +
														";" + res.getString("msgNotFinalizedInvoices"), 3);
							noOfNotInvoicedCustomers++;
							return null;
						}
					}
					
					// A credited restore invoice with unsettled credit stops invoicing unless
					// pwbClients is set.
					if (invoiceCustomer &&
							pdInvoiceHeader.existsCreditedRestoreInvWithUnsettledCredit(customer.getID(),
																																					checkInvoicedBU ?
																																														 invoiceBU.getID() :
																																														 -1)) {
						/* Show message if a restore invoice with credit on account already exists */
						
						showMessage(proxyPL, logProcessing,
												res.getString("msgNoInvForCust") + " " +
														customer.getNumber() + " ! \n" +
														res.getString("msgTheCreditInv"));
						invoiceCustomer = false;
						if (!pwbClients) {
							if (hasInvoicePerActivity) {
								return invoices;
							} else {
								addToLog(logNotInvoicedCustomers,
													customer.getNumber() + ";" + customer.getName() + ";" +
															pdCustomer.getLastInvoiceDate(customer.getID()) +
															";" + res.getString("msgTheCreditInv"), 3);
								noOfNotInvoicedCustomers++;
								return null;
							}
						}
					}
					
					/*
					 * Creates weeks contained by period
					 */
					if (forCompanyLLG) {
						helperDates =
											ABSUtil.getWeekDayOccurrencesInInterval(startDate, endDate,
																															7);
					} else {
						
						helperDates =
											ABSUtil.calculateAllEndOfWeekDates(startDate, endDate);
					}
					
					/*
					 * fill visitDates with TourStop for activities with MondayTime equals FridayTime (LLG scenario) or
					 * with delivery dates in the interval endOfWeek - NextEndOfWeek -1 day
					 */
					visitDates =
											calculateDeliveries(proxyPL, logProcessing, customer,
																					startDate, endDate);
					// A null delivery list counts as zero deliveries.
					noOfDeliveries =
														 visitDates == null ? 0 : visitDates.size();
					showDebugMessage(proxyPL, logProcessing, 1, // NOI18N
													"Number Of Weeks=" + helperDates.size()); // NOI18N
					showDebugMessage(proxyPL, logProcessing, 1, // NOI18N
													"Number Of Deliveries=" + // NOI18N
															noOfDeliveries);
				} else { // no cut off date: use the given period
					// Without a cut-off the given period is used directly, and the checks of the
					// cut-off branch do not run.
					startDate = fromDate;
					endDate = toDate;
				}
				
				// Advance lines are generated only when an advance start is given.
				boolean generateInAdvanceLines =
																			 fromDateInAdvance != null;
				if (invoiceCustomer && fromDateInAdvance != null) {
					// check if invoice still valid
					
					if (ABSUtil
									 .compareSQLDates(customer.getDateInactive(),
																		fromDateInAdvance) <= 0) {
						showWarningMessage(proxyPL, logProcessing,
															res.getString("msgDageInactiveOfCust") + " (" +
																	customer.getDateInactive() + ") " +
																	res.getString("msgDateInactive2") + ". " +
																	res.getString("msgDateInactive3"));
						
						generateInAdvanceLines = false; //don't generate in advance lines
					} else if (ABSUtil
											.compareSQLDates(customer.getDateInactive(),
																			 toDateInAdvance) < 0) { // customer inactive within advance
						// period
						showWarningMessage(proxyPL, logProcessing,
															res.getString("msgDageInactiveOfCust") + " (" +
																	customer.getDateInactive() + ") " +
																	res.getString("msgInTheInv") + ". " +
																	res.getString("msgNoRentInAdv"));
						// A customer becoming inactive inside the advance period is invoiced in
						// advance only up to the inactive date.
						toDateInAdvance = customer.getDateInactive();
					}
					
					// With the correction module, an advance invoice already covering the selected
					// advance period disables advance lines instead of stopping the customer.
					if (hasModuleCorrectionsInvoicesInAdvance) {
						InvoiceHeader invoiceHeaderInAdvance =
											pdInvoiceHeader.getGeneratedInvoiceInAdvance(customer.getID(),
																																	 checkInvoicedBU ?
																																										invoiceBU.getID() :
																																										-1,
																																	 fromDateInAdvance,
																																	 toDateInAdvanceGeneral,
																																	 isInvoicedPerActivity ?
																																													 custActivities :
																																													 null);
						
						if (invoiceHeaderInAdvance != null) {
							showErrorMessage(proxyPL, logProcessing,
																res.getString("msgSelectedAdvPer") + " " +
																		fromDateInAdvance + " - " +
																		toDateInAdvanceGeneral + " " +
																		res.getString("msgOverlapsWithAdvPer") +
																		" " +
																		invoiceHeaderInAdvance.getNextPeriodStartDate() +
																		" - " +
																		invoiceHeaderInAdvance.getNextPeriodEndDate() +
																		" " +
																		res.getString("msgOfTheInvNr") +
																		invoiceHeaderInAdvance.getInvoiceNumber() +
																		" / " +
																		invoiceHeaderInAdvance.getInvoiceDate() +
																		".");
							generateInAdvanceLines = false; //don't generate in advance lines
						}
					}
					
					// The week range ends at the last end-of-week before endDate, so a partial
					// trailing week is left out. When the in-arrear period is skipped, endDate is
					// used as is.
					final Date lastDateFromWeekBeforeEndDate =
																					 doNotProcessInArrearPeriod ?
																												endDate :
																												ABSUtil.getPrevEndOfWeekBeforeDate(endDate);
					
					int endYear =
													ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
					int endWeek =
													ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
					final int startYear =
													ABSUtil.getYearNumberOfWeek(startDate);
					final int startWeek =
													ABSUtil.getWeekNumber(startDate);
					
					/* period crossing the year boundary: use the start year and week as the end */
					if (startYear > endYear && endWeek > 50) {
						endYear = startYear;
						endWeek = startWeek;
					}
					
					/*
					 * check if already exits a SQSystem weekly run on wearer- level in the selected period => otherwise
					 * no invoice can be created
					 */
					if (!pdSQSetInCirculation.existInfoOnWearerLevel(customer.getID(), startYear,
																													 startWeek, endYear, endWeek)) {
						final String msgGenInv =
																	 res.getString("Customer") + " " +
																			 customer.getNumber() + ", " +
																			 res.getString("no_invoice_created") +
																			 ", " +
																			 res.getString("noSQSetRunOnWearerLevel");
						showErrorMessage(proxyPL, logProcessing, msgGenInv);
						invoiceCustomer = false;
						if (!pwbClients) {
							if (hasInvoicePerActivity) {
								return invoices;
							} else {
								addToLog(logNotInvoicedCustomers,
													customer.getNumber() + ";" + customer.getName() + ";" +
															pdCustomer.getLastInvoiceDate(customer.getID()) +
															";" + res.getString("noSQSetRunOnWearerLevel"), 3);
								noOfNotInvoicedCustomers++;
								return null;
							}
						}
					}
					
					/*
					 * check if item runs on wearer level exist in the selected period; if not log message and
					 * do not invoice customer
					 */
					
					if (invoiceCustomer && !pdSQItemInCirculation
																								 .existInfoOnWearerLevel(customer.getID(),
																																				 startYear, startWeek,
																																				 endYear, endWeek)) {
						
						final String msgGenInv =
																	 res.getString("Customer") + " " +
																			 customer.getNumber() + ", " +
																			 res.getString("no_invoice_created") +
																			 ", " +
																			 res.getString("noSQItemRunOnWearerLevel");
						showErrorMessage(proxyPL, logProcessing, msgGenInv);
						invoiceCustomer = false;
						if (!pwbClients) {
							if (hasInvoicePerActivity) {
								return invoices;
							} else {
								addToLog(logNotInvoicedCustomers,
													customer.getNumber() + ";" + customer.getName() + ";" +
															pdCustomer.getLastInvoiceDate(customer.getID()) +
															";" + res.getString("noSQItemRunOnWearerLevel"), 3);
								noOfNotInvoicedCustomers++;
								return null;
							}
						}
					}
					
					/* ignore a previous invoice whose in advance period ends before the start date */
					if (previousIH != null) {
						if (ABSUtil.compareSQLDates(previousIH.getNextPeriodEndDate(),
																				startDate) < 0) {
							previousIH = null;
						}
					}
					
					if (invoiceCustomer) {
						if (previousIH != null &&
										previousIH.getNextPeriodEndDate() == null) {
							showDebugMessage(proxyPL, logProcessing, 3,
															"Previous invoice found : ID = " +
																	previousIH.getID() +
																	" and it is an InArrear invoice.");
						} else if (previousIH != null &&
											 // If there is a previous invoice "In Advance"
											 previousIH.getNextPeriodEndDate() != null) {
							
							// All advance invoices overlapping the previous invoice's advance
							// period are collected for correction.
							previousIHsInAdvanceToCorrect =
																			pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(),
																																										checkInvoicedBU ?
																																																			 invoiceBU.getID() :
																																																			 -1,
																																										previousIH.getNextPeriodStartDate(),
																																										previousIH.getNextPeriodEndDate(),
																																										isInvoicedPerActivity ?
																																																						custActivities :
																																																						null);
							
							if (previousIHsInAdvanceToCorrect != null &&
									previousIHsInAdvanceToCorrect.size() >= 0) {
								String msg = "Invoices in advance that will be corrected: ";
								
								StringBuilder builder =
																				new StringBuilder();
								ABSUtil.concatenateStringsToStringBuilder(builder,
																													msg);
								InvoiceHeader ih;
								itm =
										 previousIHsInAdvanceToCorrect.iterator();
								while (itm.hasNext()) {
									ih = (InvoiceHeader) itm.next();
									ABSUtil.concatenateStringsToStringBuilder(builder,
																														"" +
																																ih.getInvoiceNumber(),
																														"/",
																														"" +
																																ih.getInvoiceDate(),
																														", ");
								}
								
								msg = builder.toString();
								showDebugMessage(proxyPL, logProcessing, 6, msg);
							}
						} else {
							showDebugMessage(proxyPL, logProcessing, 3,
															"NO Previous invoice found!");
						}
						
						if (previousIH != null &&
								previousIH.getNextPeriodEndDate() != null) {
							
							// Without the correction module, a new advance period must start after
							// the previous advance end.
							if (!hasModuleCorrectionsInvoicesInAdvance &&
											ABSUtil.compareSQLDates(fromDateInAdvance,
																							previousIH.getNextPeriodEndDate()) <=
													0) {
								showErrorMessage(proxyPL, logProcessing,
																	res.getString("msgNoInvGen") + " " +
																			customer.getNumber() + ", " +
																			res.getString("msgRentInAdvStillB") +
																			" " +
																			previousIH.getNextPeriodEndDate());
								invoiceCustomer = false;
								if (!pwbClients) {
									if (hasInvoicePerActivity) {
										return invoices;
									} else {
										addToLog(logNotInvoicedCustomers,
															customer.getNumber() + ";" +
																	customer.getName() + ";" +
																	pdCustomer.getLastInvoiceDate(customer.getID()) +
																	";" +
																	res.getString("msgRentInAdvStillB") +
																	" " +
																	previousIH.getNextPeriodEndDate(), 3);
										noOfNotInvoicedCustomers++;
										return null;
									}
								}
							}
							
							// With hasBM2Excess, the previous advance period must match the
							// current period exactly. Any difference at either end stops the
							// customer, even for pwbClients.
							if (hasBM2Excess &&
									(ABSUtil
													.compareSQLDates(previousIH.getNextPeriodStartDate(),
																					 startDate) != 0 ||
											ABSUtil.compareSQLDates(previousIH.getNextPeriodEndDate(),
																							endDate) != 0)) {
								showErrorMessage(proxyPL, logProcessing,
																	res.getString("msgNoInvGen") + " " +
																			customer.getNumber() + ", " +
																			"There is a gap between the in-advance period of the " +
																			"previous invoice and the standard correction period of the current invoice"); //NOI18N
								invoiceCustomer = false;
								if (hasInvoicePerActivity) {
									return invoices;
								} else {
									addToLog(logNotInvoicedCustomers,
														customer.getNumber() + ";" +
																customer.getName() + ";" +
																pdCustomer.getLastInvoiceDate(customer.getID()) +
																";" + "There is a gap between the " +
																"in-advance period of the previous invoice and the standard correction period " +
																"of the current invoice", 3); //NOI18N
									noOfNotInvoicedCustomers++;
									return null;
								}
							}
							
							// With the correction module, corrections run from the current start
							// to the in-arrear end. When no advance lines are generated, they run
							// up to the general advance end instead.
							if (hasModuleCorrectionsInvoicesInAdvance) {
								
								startYearCorrections = startYear;
								startWeekCorrections = startWeek;
								startDateCorrections = startDate;
								if (generateInAdvanceLines) {
									endYearCorrections = endYear;
									endWeekCorrections = endWeek;
									endDateCorrections =
																		 lastDateFromWeekBeforeEndDate;
								} else {
									endDateCorrections =
																		 toDateInAdvanceGeneral;
									endYearCorrections =
																			ABSUtil.getYearNumberOfWeek(toDateInAdvanceGeneral);
									endWeekCorrections =
																			 ABSUtil.getWeekNumber(toDateInAdvanceGeneral);
								}
							} else
								if (invoiceCustomer) { // process previous invoice with all cases
									
									startDateCorrections =
																			 previousIH.getNextPeriodStartDate();
									endDateCorrections =
																		 previousIH.getNextPeriodEndDate();
									final Date lastDateFromWeekBeforeNextPeriodEndDate
																												 =
																												 ABSUtil.getPrevEndOfWeekBeforeDate(previousIH.getNextPeriodEndDate());
									startYearCorrections =
																				 ABSUtil.getYearNumberOfWeek(previousIH.getNextPeriodStartDate());
									startWeekCorrections =
																	 ABSUtil.getWeekNumber(previousIH.getNextPeriodStartDate());
									endYearCorrections =
																			ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeNextPeriodEndDate);
									endWeekCorrections =
																	 ABSUtil.getWeekNumber(lastDateFromWeekBeforeNextPeriodEndDate);
									if (startYearCorrections >
											endYearCorrections && endWeekCorrections > 50) {
										endYearCorrections =
																			 startYearCorrections;
										endWeekCorrections =
																			 startWeekCorrections;
									}
								}
						} else {
							// Case: Previous invoice not found or It's an InArrear invoice
							startYearCorrections = startYear;
							startWeekCorrections = startWeek;
							endYearCorrections = endYear;
							endWeekCorrections =
																	 doNotProcessInArrearPeriod ?
																								endWeek - 1 :
																								endWeek;
							startDateCorrections = startDate;
							endDateCorrections = lastDateFromWeekBeforeEndDate;
							
						}
						
						// An advance start on or before the cut-off would overlap the in-arrear
						// period. It moves to the cut-off when in-arrear is skipped, otherwise to
						// the day after endDate. Example: endDate D gives advance from D+1.
						if (cutOffDate != null &&
								ABSUtil
											 .compareSQLDates(fromDateInAdvance,
																				cutOffDate) <= 0) {
							fromDateInAdvance =
																doNotProcessInArrearPeriod ? cutOffDate :
																													 ABSUtil.getDatePlusDays(endDate,
																																									 1);
							
							showWarningMessage(proxyPL, logProcessing,
																 "In advance period changed : " +
																		 fromDateInAdvance + " / " +
																		 toDateInAdvance);
						}
						
					}
				}
				// pwbClients still runs processCustomer after a failed check. pwbCustomers is then
				// forced to false because invoiceCustomer is false.
				if (invoiceCustomer || pwbClients) {
					pwbCustomers = invoiceCustomer && pwbCustomers;
					invoices =
									 processCustomer(proxyPL, customer, invoiceBU, invoiceDate, cluster,
																	 fromDateInAdvance, toDateInAdvance,
																	 generateInAdvanceLines, startDate, endDate,
																	 invoiceType, helperDates, visitDates,
																	 noOfDeliveries, customerActivities,
																	 logProcessing, logMissingPrices,
																	 logNotProcessedNotes, false,
																	 onlySales, startYearCorrections,
																	 startWeekCorrections, endYearCorrections,
																	 endWeekCorrections, startDateCorrections,
																	 endDateCorrections, pwbCustomers, pwbSelection,
																	 pwbClients, minClientNo, maxClientNo,
																	 allClients, simulationJob, invoiceFrequency,
																	 isEndOfYearInvoicing, usePrevSQ,
																	 settingStoreTestInvoiceJob,
																	 generateRevenueInvoices, null, closeActivitiesForPeriod,
																	 logNotInvoicedActivities, rc, routeStop, stop,
																	 logFinalization, invoiceFinalization);
					
					// An empty or null result counts the customer as not invoiced.
					if (invoices == null || invoices.size() == 0) {
						addToLog(logNotInvoicedCustomers,
											customer.getNumber() + ";" + customer.getName() + ";" +
													pdCustomer.getLastInvoiceDate(customer.getID()), 3);
						noOfNotInvoicedCustomers++;
					}
					checkNotProcessedNotes(logNotProcessedNotes, logNotClosedBatches, customer,
																 invoiceBU, startDate, endDate, pwbCustomers,
																 pwbClients, false, customerChanged);
				} else {
					return null;
				}
			}
			
			return invoices;
			
		} catch (final ProcessCancelledException pce) {
			// Process was cancelled.
			Transaction.rollback();
			throw pce;
		} catch (final TooManySqitemincirculationLinesToProcessException tmsltpEx) {
			// Too many SQ item lines skips only this customer. The work is rolled back and the
			// customer logged.
			Transaction.rollback();
			showErrorMessage(proxyPL, logProcessing,
												tmsltpEx.getOriginalMessage() + "; " +
														res.getString("msgNoInvGen"));
			try {
				addToLog(logNotInvoicedCustomers,
									customer.getNumber() + ";" + customer.getName() + ";" +
											pdCustomer.getLastInvoiceDate(customer.getID()) + ";" +
											tmsltpEx.getOriginalMessage(), 3);
			} catch (final IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
																							 res.getString("Cannot_write_to"));
			}
			noOfNotInvoicedCustomers++;
			
			// continue process from the next customer
			return invoices;
		} catch (final ServerArchipelException ex) {
			// Other failures roll back this customer's work, and the invoices list is returned so
			// the job continues.
			Transaction.rollback();
			showMessage(proxyPL, logProcessing,
									res.getString("Customer") + " " + customer.getNumber() + ", " +
											res.getString("ERROR_") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			
			return invoices;
			
		} catch (final Exception ex) {
			Transaction.rollback();
			showMessage(proxyPL, logProcessing,
									res.getString("Customer") + " " + customer.getNumber() + ", " +
											res.getString("ERROR_") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			
			return invoices;
			
		} finally {
			// Releases the sequence and session locks taken at the start on every exit, including
			// the early returns.
			PlantService
									.unlockBUSequence(session.getCurrentBusinessUnit(),
																		"SEQ_INVOICE");
			session.unlock();
			
		}
	}
	
}
