/*
 * Turns counted stock and customer orders into stock records: rental quantity adjustments, on-site
 * inventory adjustments and delivery variations. processCustomerInventoryCountTrans walks counted
 * lines and writes records according to each line's action code and two caller flags. It then
 * advances the line's action code, stores the line and reschedules the customer's survey.
 * processInternetOrdersWithTrans loads unprocessed internet orders, marks older delivery
 * variations of each distribution point processed, then creates or updates one delivery variation
 * per order line for a date from calculateDeliveryDate. processWebOrders builds delivery
 * variations from web order lines and can print a fixed-width summary; the short overloads only
 * fill default arguments before delegating.
 */
package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.SurveyScore;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerInventoryCount;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDSurveyScore;
import obvatia.dal.customer.IPDSurveyTypeQuestion;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDOrderDeadLine;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWebOrder;
import obvatia.dal.product.IPDWebOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.io.PrintWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.stereotype.Service;

/**
 * Spring-managed service; every persistence step in the class goes through the pd data-access
 * fields below, which are dereferenced without null checks and so must be set before any method
 * runs.
 */
@Service
public class StockCountingService extends GenericService {
	/**
	 * Used by the inventory-count method to fill a product list line before its distribution
	 * point, product, size and finishing method are read, and by setDelVarFromInternetOrderLine to
	 * look up the norm stock amount.
	 */
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDInternetOrder pdInternetOrder;
	/**
	 * Central store for delivery variations: read for pending future adjustments, created, stored,
	 * and reloaded when a uniqueness clash occurs.
	 */
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDWEBUser pdWEBUser;
	private IPDCustomer pdCustomer;
	private IPDCustomerInventoryCount pdCustomerInventoryCount;
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	private IPDQualityGrade pdQualityGrade;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDCustomerSurveyType pdCustomerSurveyType;
	private IPDSurveyTypeQuestion pdSurveyTypeQuestion;
	private IPDSurveyScore pdSurveyScore;
	private IPDReasonCode pdReasonCode;
	/**
	 * Supplies per-distribution-point delivery day determination and the automatic and manual
	 * delivery date lookups used by calculateDeliveryDate.
	 */
	private IPDStockCountScheduleDist pdStockCountScheduleDist;
	private IPDWebOrder pdWebOrder;
	private IPDWebOrderLine pdWebOrderLine;
	private IPDOrderDeadLine pdOrderDeadLine;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	/**
	 * Processes counted lines inside one progress session; only ServerArchipelException is caught
	 * and passed to the handler, and the progress listener is always ended in the finally block. A
	 * line is processed when its action is 2, 4 or 9 and isAction2 is set, or when its action is
	 * 3, 4 or 8 and isAction3 is set. Any other line only advances the progress bar.
	 */
	public void processCustomerInventoryCountTrans(CallbackObject pl,
			long customerId, ArrayList lines, boolean isAction2,
			boolean isAction3, ReasonCode circRC, ReasonCode realRC,
			String reference, String dialogCode, LALogFile logFile)
			throws ServerArchipelException {

		// Stays null when no callback is passed; every progress call below is guarded on it.
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		// Same list object as the caller's, not a copy, so processed flags and action codes set on
		// its elements are visible to the caller afterwards.
		ArrayList cicToProcess = lines;
		// Takes the count date of the first processed line and is later written onto the survey
		// type; it stays null when no line qualifies.
		Date countDate = null;
		// Amount of the delivery variation created in the action-2 branch for the current line;
		// the action-3 branch subtracts it so that quantity is not booked twice. It is reset to 0
		// for each line.
		int dvAmountAlreadyIn = 0;
		try {

			if (pl != null)
				proxyPL = new ProxyCallbackProgressListenerWithLogger(pl,
						dialogCode, "ProcessCustomerInventory", getSession(),
						true);

			if (logFile != null)
				logFile.write("Process Customer Inventory");

			// The bar is sized to every line in the list, including lines that are skipped,
			// because incrementBar runs once per line at the end of each iteration.
			if (proxyPL != null) {
				proxyPL.startProcess();
				proxyPL.setNoOfUnitsBar(cicToProcess.size());
			}

			Iterator it = cicToProcess.iterator();
			while (it.hasNext()) {

				CustomerInventoryCount cic = (CustomerInventoryCount) it.next();
				dvAmountAlreadyIn = 0;
				// Example: action 4 with only isAction2 set qualifies, while action 8 with only
				// isAction2 set does not, because 8 is only in the action-3 set.
				if (((cic.getAction() == 2
						|| cic.getAction() == 4 || cic
						.getAction() == 9) && isAction2)
						|| ((cic.getAction() == 3
								|| cic.getAction() == 4 || cic
								.getAction() == 8) && isAction3)) {

					// Each branch re-checks its own action set because the outer test passes if
					// either set matches; with both flags set, action 9 runs only this branch and
					// action 8 only the later one.
					if (isAction2)
						if((cic.getAction() == 2
								|| cic.getAction() == 4 || cic
								.getAction() == 9)) {

							// nominalQty sums the quantities of the circulating-inventory
							// adjustments for this product, size and finishing method at the
							// distribution point as of the count date.
							long nominalQty = 0;
							// Filling the product list line first is what makes its distribution
							// point, product, size and finishing method IDs available to the two
							// queries that follow.
							pdProductListPerDistributionPoint.loadInfo(cic
									.getProductListPerDistributionPoint());

							ArrayList rqaNominal = pdRentalQuantityAdjustment
									.getCircInventoryPerProductDip(
											cic.getProductListPerDistributionPoint()
													.getDistributionPoint()
													.getID(),
											cic.getProductListPerDistributionPoint()
													.getProduct().getID(),
											cic.getProductListPerDistributionPoint()
													.getSizeDefinition()
													.getID(),
											cic.getProductListPerDistributionPoint()
													.getFinishingMethod()
													.getID(), cic.getCountDate(),
											1);

							Iterator itCirc = rqaNominal.iterator();
							while (itCirc.hasNext()) {
								nominalQty = nominalQty
										+ ((RentalQuantityAdjustment) itCirc
												.next()).getQuantity();
							}

							// Pending future delivery variations for the same key are summed into
							// deliveryVarQty, so the check below weighs circulating stock together
							// with what is already scheduled.
							ArrayList deliveryVars = pdDeliveryVariations
									.getFutureAdjustments(
											cic.getProductListPerDistributionPoint()
													.getDistributionPoint()
													.getID(),
											cic.getProductListPerDistributionPoint()
													.getProduct().getID(),
											cic.getProductListPerDistributionPoint()
													.getSizeDefinition()
													.getID(),
											cic.getProductListPerDistributionPoint()
													.getFinishingMethod()
													.getID(),
											1);

							int deliveryVarQty = 0;
							Iterator itDV = deliveryVars.iterator();
							while (itDV.hasNext()) {
								deliveryVarQty += ((DeliveryVariations) itDV
										.next()).getAmount();
							}

							// If circulating stock plus pending variations plus the requested
							// adjustment stays non-negative, the whole adjustment is booked as a
							// rental quantity adjustment. Example: nominal 10, variations 2,
							// adjustment -5 gives 7, so an adjustment of -5 is written. An
							// adjustment of -15 gives -3, so the else branch runs.
							if ((nominalQty + deliveryVarQty + cic
									.getAdjustmentCPL()) >= 0) { // Now the CPL
																	// adjustment
																	// will be
																	// done to
																	// the
																	// CPL
								RentalQuantityAdjustment rqa = new RentalQuantityAdjustment(
										-1);
								rqa.setProductListPerDistributionPoint(cic
										.getProductListPerDistributionPoint());
								rqa.setAdjustmentDate(cic.getCountDate());
								// The adjustment is converted to int through its decimal text, so
								// the value must fit in an int for parseInt to succeed.
								rqa.setQuantity(Integer.parseInt(cic
										.getAdjustmentCPL() + ""));
								rqa.setReasonCode(circRC);
								rqa.setRemark(reference);
								rqa.setSampleItem(true);
								rqa.setOrigin(0);
								rqa.setQualityGrade(pdQualityGrade
										.getQualityGradeForHighPriority(true,
												false));

								// getUnique returns the ID of an existing adjustment for this
								// record, or a negative value; when one exists, the new quantity
								// is added onto it instead of creating a second row.
								long rqaId = pdRentalQuantityAdjustment
										.getUnique(rqa);

								if (rqaId < 0)
									pdRentalQuantityAdjustment.create(rqa);
								else {
									rqa.setID(rqaId);

									pdRentalQuantityAdjustment.load(rqa);
									// Adds onto the loaded quantity, so several counts booked for
									// the same record accumulate; the remark is replaced with the
									// latest reference.
									rqa.setQuantity(rqa.getQuantity()
											+ Integer.parseInt(cic
													.getAdjustmentCPL() + ""));
									rqa.setRemark(reference);
									pdRentalQuantityAdjustment.store(rqa);
								}
							} else // Additional adjustment onto CPL
							{
								// If there is already sth in the CPL first
								// adjust it to 0
								// Then create the delivery var
								RentalQuantityAdjustment rqa = new RentalQuantityAdjustment(
										-1);
								// This adjustment cancels the combined circulating and pending
								// quantity, bringing that total to zero before the remaining
								// shortfall is moved into a delivery variation.
								rqa.setProductListPerDistributionPoint(cic
										.getProductListPerDistributionPoint());
								rqa.setAdjustmentDate(cic.getCountDate());
								// Example continued: nominal 10 and variations 2 give a quantity
								// of -12.
								rqa.setQuantity(0 - Integer.parseInt(nominalQty
										+ deliveryVarQty + ""));
								rqa.setReasonCode(circRC);
								rqa.setRemark(reference);
								rqa.setSampleItem(true);
								rqa.setOrigin(0);
								rqa.setQualityGrade(pdQualityGrade
										.getQualityGradeForHighPriority(true,
												false));

								long rqaId = pdRentalQuantityAdjustment
										.getUnique(rqa);

								if (rqaId < 0) {
									// A new record is written only when circulating stock is
									// non-zero; with nominal 0 the shortfall goes entirely into
									// the delivery variation below.
									if (nominalQty != 0)
										pdRentalQuantityAdjustment.create(rqa);
								} else {
									rqa.setID(rqaId);
									pdRentalQuantityAdjustment.load(rqa);
									// An existing record is reduced by the same combined total
									// instead.
									rqa.setQuantity(rqa.getQuantity()
											- Integer.parseInt(nominalQty
													+ deliveryVarQty + ""));
									rqa.setRemark(reference);
									pdRentalQuantityAdjustment.store(rqa);
								}

								// now create a deliveryvar
								SelectionCriteria sc = new SelectionCriteria();
								// Selects reason codes with inventoryTrigger 11 and
								// excludeExcessCharge true; the first match becomes the reason of
								// the new delivery variation.
								sc.addCondition(
										"inventoryTrigger",
										SelectionCriteria.EQUAL,
										11,
										SelectionCriteria.AND);
								sc.addCondition(
										"excludeExcessCharge",
										SelectionCriteria.EQUAL,
										true,
										SelectionCriteria.AND);

								ReasonCode rcSoilCont = null;
								ArrayList rcList = pdReasonCode.getCollection(
										sc);
								// When no code matches, the reason stays null and updateRentQty
								// ends up false.
								if (rcList != null && rcList.size() > 0) {
									rcSoilCont = (ReasonCode) rcList.get(0);
								}

								DeliveryVariations dv = new DeliveryVariations(
										-1);
								dv.setDistributionPoint(cic
										.getDistributionPoint());
								dv.setProduct(cic.getProduct());
								dv.setSizeDefinition(cic.getSizeDefinition());
								dv.setFinishingMethod(cic.getFinishingMethod());
								// The amount is the negated shortfall, which is positive here
								// because the sum was negative. Example continued: -(10 + 2 - 15)
								// gives 3.
								dv.setAmount(Integer
										.parseInt(-(nominalQty + deliveryVarQty + cic
												.getAdjustmentCPL()) + ""));
								dv.setDeliveryDate(ABSUtil.getABSMaxDate());
								dv.setOrigin(3);
								dv.setProcessed(false);
								dv.setReference(reference);

								dv.setReasonCode(rcSoilCont);

								dv.setAdjustmentReason(realRC);

								// updateRentQty is set only for inventory triggers 1, 2 or 3 on
								// the selected code.
								if ((rcSoilCont != null && (rcSoilCont
										.getInventoryTrigger() == 1
										|| rcSoilCont.getInventoryTrigger() == 2 || rcSoilCont
										.getInventoryTrigger() == 3)))
									dv.setUpdateRentQty(true);
								else
									dv.setUpdateRentQty(false);

								pdDeliveryVariations.create(dv);

								dvAmountAlreadyIn = dv.getAmount(); // to be
																	// taken
																	// into
																	// account
																	// when
																	// adjusting
																	// the
																	// inventory
							}

							// Only one on-site inventory adjustment is kept per product list line
							// and count date; if one already exists it is left unchanged and the
							// new difference is not written.
							OnSiteInventoryAdjustment osia = null;
							osia = pdOnSiteInventoryAdjustment
									.getOnSiteInventoryLinePerPLPDP(cic
											.getProductListPerDistributionPoint()
											.getID(), cic.getCountDate());

							if (osia == null)
							{
								osia = new OnSiteInventoryAdjustment(-1);
								osia.setProductListPerDistribPoint(cic
										.getProductListPerDistributionPoint());
								osia.setOrigin(7);
								osia.setInventoryDate(cic.getCountDate());
								osia.setReference(reference);
								osia.setQuantity(Integer.parseInt(cic
										.getDifference() + ""));
								pdOnSiteInventoryAdjustment.create(osia);
							}
						}

					// For action 4 with both flags set, this branch runs after the action-2 branch
					// for the same line and relies on dvAmountAlreadyIn from it.
					if (isAction3)
						if((cic.getAction() == 3
								|| cic.getAction() == 4 || cic
								.getAction() == 8)) {

							DeliveryVariations dv = new DeliveryVariations(-1);
							dv.setDistributionPoint(cic.getDistributionPoint());
							dv.setProduct(cic.getProduct());
							dv.setSizeDefinition(cic.getSizeDefinition());
							dv.setFinishingMethod(cic.getFinishingMethod());
							// Example: an adjustment of 5 with 3 already booked above gives a
							// variation of 2; when the action-2 branch did not run, the full
							// adjustment is used.
							dv.setAmount(Integer.parseInt(cic
									.getAdjustmentDV()
									- dvAmountAlreadyIn + ""));
							// Non-negative amounts get the maximum date from
							// ABSUtil.getABSMaxDate, while negative amounts are dated on the count
							// date.
							dv.setDeliveryDate(dv.getAmount() >= 0 ? ABSUtil
									.getABSMaxDate() : cic.getCountDate());
							dv.setOrigin(2);
							dv.setProcessed(false);
							dv.setReference(reference);
							dv.setReasonCode(realRC);
							dv.setAdjustmentReason(null);

							// Same updateRentQty rule as above, applied to the real-inventory
							// reason code.
							if ((realRC != null && (realRC
									.getInventoryTrigger() == 1
									|| realRC.getInventoryTrigger() == 2 || realRC
									.getInventoryTrigger() == 3)))
								dv.setUpdateRentQty(true);
							else
								dv.setUpdateRentQty(false);

							pdDeliveryVariations.create(dv);
						}

					// set the processed flag in cic to true
					if (countDate == null)
						countDate = cic.getCountDate();

					// The processed flag and new action code are set after both branches, so the
					// branch tests above still see the original action.
					cic.setProcessed(true);

					// Transitions: 4 becomes 8 with only isAction2, 7 with both flags and 9 with
					// only isAction3; 2 becomes 5, 3 becomes 6, and 8 or 9 becomes 7. A line left
					// at 8 or 9 is picked up by a later run with the other flag.
					if (cic.getAction() == 4) {
						if (isAction2) {
							if (!isAction3)
								cic.setAction(8);
							else
								cic.setAction(7);
						} else
							cic.setAction(9);
					}

					else if (cic.getAction() == 2)
						cic.setAction(5);

					else if (cic.getAction() == 3)
						cic.setAction(6);

					else if (cic.getAction() == 9
							|| cic.getAction() == 8)
						cic.setAction(7);

					// Stores the line with its new processed flag and action code.
					pdCustomerInventoryCount.store(cic);

					// The action text uses getActionInCombo, not the action code just changed,
					// together with the two flags to choose one of three descriptions.
					String message = "Department: "
							+ cic.getDistributionPoint().getDepartment()
									.getNumber()
							+ ", "
							+ "Consumption_Point: "
							+ cic.getDistributionPoint()
									.getDistributionPointNumber()
							+ ", "
							+ "Product: "
							+ cic.getProduct().getCode()
							+ ", "
							+ "Size: "
							+ cic.getSizeDefinition().getCode()
							+ ", "
							+ "Count Date: "
							+ ABSUtil.getDefaultDateFormat().format(
									cic.getCountDate())
							+ ", "
							+ "Action: "
							+ ((cic.getActionInCombo() == 2 || (cic
									.getActionInCombo() == 4 && !isAction3)) ? "Adjusted Circulating Inventory"
									: ((cic.getActionInCombo() == 3 || (cic
											.getActionInCombo() == 4 && !isAction2)) ? "Adjusted Real Inventory"
											: "Adjusted Both inventories"));

					if (proxyPL != null)
						proxyPL.setMessage(message);
					if (logFile != null)
						logFile.write(message);
				}

				if (proxyPL != null)
					proxyPL.incrementBar();
			}

			// Runs once after the loop; the next survey date is countDate plus 7 times the survey
			// interval in days. Example: an interval of 2 gives 14 days later. countDate is null
			// when no line was processed.
			CustomerSurveyType csvt = pdCustomerSurveyType
					.getCustomerSurveyTypeForSurveyType(customerId, null, null,
							true, true);
			if (csvt != null) {
				csvt.setLastSurveyDate(countDate);
				csvt.setNextSurveyDate(ABSUtil.getDatePlusDays(countDate, 7
						* csvt.getSurveyInterval()));
				pdCustomerSurveyType.store(csvt);
				// When a stock-take question exists for the survey type, a score of 1 is recorded
				// against the customer, dated on the count date.
				SurveyTypeQuestion svtq = pdSurveyTypeQuestion
						.getSurveyTypeQuestionForStockTake(csvt.getSurveyType()
								.getID(), 1);

				if (svtq != null) { // not mandatory
					SurveyScore svs = new SurveyScore(-1);
					svs.setSurveyDate(countDate); // same as countDate
					svs.setCustomer(new Customer(customerId));
					svs.setSurveyTypeQuestion(svtq);
					svs.setScore(1);
					// The contact person is the full name of the session's system user.
					svs.setRandomSurveyContactPerson(getSession()
							.getSysUserProfile().getFullName());
					svs.setRemark(reference);
					pdSurveyScore.create(svs);

				}
			}
		}
		catch (ServerArchipelException ex) {
			// Only ServerArchipelException reaches this handler; the error is shown on the
			// progress listener and log file before being passed on.
			if (proxyPL != null)
				proxyPL.setErrorMessage(ex.getMessage());
			if (logFile != null)
				logFile.write(ex.getMessage());

			ExceptionHandlerServer.handle(ex, "", "", proxyPL == null, true,
					getSession(), null);
		} finally {
			// Ends the progress session whether processing succeeded or failed.
			if (proxyPL != null)
				proxyPL.endProcess(getSession());
		}
		return;
	}

	/**
	 * Imports stock counts from mobile devices based on settings of the
	 * EasyMobidik interface
	 * 
	 * @param plantprocess
	 * @throws Exception
	 */
	public void importStockCountsFromEasyMobiDik(PlantProcess plantprocess)
			throws Exception {
		// The bean is fetched through Main.getBean on every call, and the whole import is done by
		// it.
		EasyMobiDikImportExport easyMobiDik = Main
				.getBean(EasyMobiDikImportExport.class);
		easyMobiDik.importStockCountsFromEasyMobiDik(plantprocess);
	}

	/**
	 * 
	 * Method for generating the internet orders for the given dates
	 * @param dates: list of dates
	 * @param customerID
	 * @param stockCountScheduleID
	 * @param languageID1
	 * @param languageID2
	 * @param webUserID
	 * @throws ServerArchipelException
	 */
	public void generateInternetOrders(ArrayList<Date> dates, long customerID,
			long stockCountScheduleID, long languageID1, long languageID2,
			long webUserID) throws ServerArchipelException {

		// Uses -1 for both department bounds.
		generateInternetOrders(dates, customerID, stockCountScheduleID,
				languageID1, languageID2, webUserID, -1, -1);
	}
	
	public void generateInternetOrders(ArrayList<Date> dates, long customerID,
			long stockCountScheduleID, long languageID1, long languageID2,
			long webUserID, long fromDepartmentNo, long toDepartmentNo)
			throws ServerArchipelException {

		// Uses -1 as the report run ID.
		generateInternetOrders(dates, customerID, stockCountScheduleID,
				languageID1, languageID2, webUserID, fromDepartmentNo,
				toDepartmentNo, -1);
	}
	
	public void generateInternetOrders(ArrayList<Date> dates, long customerID,
			long stockCountScheduleID, long languageID1, long languageID2,
			long webUserID, long fromDepartmentNo, long toDepartmentNo,
			long reportRunID) throws ServerArchipelException {

		// Generation is done entirely in the data-access layer; this service only forwards the
		// arguments.
		pdInternetOrder.generateInternetOrders(dates, customerID,
				stockCountScheduleID, languageID1, languageID2, webUserID,
				fromDepartmentNo, toDepartmentNo, reportRunID);
	}

	/**
	 * Generates internet orders for the single date given in ldate, then reads them back, so the
	 * returned list includes what was just generated.
	 */
	public ArrayList getAllInternetOrders(long ldate, long customerID,
			long stockCountScheduleID, long languageID1, long languageID2,
			long webUserID) throws ServerArchipelException {

		Date date = ABSUtil.fromLongToDate(ldate);
		try {
			ArrayList internetOrders = null;
			ArrayList<Date> dates = new ArrayList<Date>();
			dates.add(date);
			generateInternetOrders(dates, customerID, stockCountScheduleID,
					languageID1, languageID2, webUserID);
			// A schedule ID of -1 selects by customer and web user; any other value selects by the
			// stock count schedule.
			if (stockCountScheduleID == -1)
				internetOrders = pdInternetOrder.getCollection(date, customerID, webUserID);
			else
				internetOrders = pdInternetOrder.getCollectionForSCS(date,
						stockCountScheduleID, webUserID);
			return internetOrders;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		// Reached only when the handler returns instead of throwing.
		return null;
	}

	/**
	 * Method which creates delivery variations based on internet orders for a
	 * given customer
	 * 
	 * @param pl
	 * @param customerID
	 * @param reference
	 * @param webUserID
	 * @param deleteFirst
	 * @param dialogCode
	 * @param logFile
	 * @throws ServerArchipelException
	 */
	public ArrayList<InternetOrder> processInternetOrdersWithTrans(CallbackObject pl, long customerID,
			String reference, long webUserID, boolean deleteFirst,
			String dialogCode, LALogFile logFile) throws ServerArchipelException {
		// Passes null as the order list, so the orders are loaded from the database.
		return processInternetOrdersWithTrans(pl, customerID, reference, webUserID, deleteFirst, 
				dialogCode, logFile, null);
	}

	public ArrayList<InternetOrder> processInternetOrdersWithTrans(CallbackObject pl, long customerID,
			String reference, long webUserID, boolean deleteFirst,
			String dialogCode, LALogFile logFile, ArrayList notProcessedOrders) throws ServerArchipelException {
		// Passes a null date on to the next overload.
		return processInternetOrdersWithTrans(pl, customerID, reference, webUserID, deleteFirst, 
				dialogCode, logFile, notProcessedOrders, null);
	}
	
	/**
	 * Sets the variation amount from one order line and writes the line's min stock back onto it.
	 * Type 1 lines add the norm stock minus the counted quantity to the old amount. Other lines
	 * add the quantity, or replace the amount when it is fixed. With loadDelVar false, the old
	 * amount is whatever the unsaved object holds.
	 */
	public void setDelVarFromInternetOrderLine(DeliveryVariations delVar,
			InternetOrder iorder, InternetOrderLine ioLine, boolean loadDelVar) throws ServerArchipelException {
		try{// Fill the info of the delivery variation
			if (loadDelVar)
				pdDeliveryVariations.load(delVar);
			
			int amountOld = delVar.getAmount();
			if (ioLine.getType() == 1) { // Calc item
				// The norm stock amount is looked up for the weekday of the order date and stored
				// on the line, so callers see it afterwards.
				ioLine.setMinStock(pdProductListPerDistributionPoint
								.getNormStockAmount(
										iorder.getDistributionPoint().getID(),
										ioLine.getProduct().getID(), ioLine
												.getSizeDefinition().getID(),
										ioLine.getFinishingMethod().getID(),
										ABSUtil.getABSDayOfWeek(iorder.getDate())));
				
				// A status of -1 zeroes the amount regardless of its old value. Example for an
				// active line: old 0, min stock 20, counted 14 gives 6.
				if (ioLine.getStatus() == -1)
					delVar.setAmount(0);
				else
					delVar.setAmount(amountOld
							+ ioLine.getMinStock()
							- ioLine.getQuantity());
			} else// Add amounts!
			{ 
				if (ioLine.getStatus() == -1)
					delVar.setAmount(0);
				else {
					// Example: quantity 5 with a fixed amount gives 5; without it, an old amount
					// of 3 gives 8.
					if (ioLine.isFixedAmount())
						delVar.setAmount(ioLine
								.getQuantity());
					else
						delVar.setAmount(amountOld
								+ ioLine.getQuantity());
				}
				ioLine.setMinStock(0);
			}
			// The fixed-amount flag follows the order line for every line type.
			delVar.setFixedAmount(ioLine.isFixedAmount());
		} catch (Exception e) {
			// Failures here go to the handler rather than to the caller's per-line error handling.
			ExceptionHandlerServer.handle(e);
		}
	}
	
	public ArrayList<InternetOrder> processInternetOrdersWithTrans(CallbackObject pl, long customerID,
			String reference, long webUserID, boolean deleteFirst, String dialogCode, LALogFile logFile, ArrayList notProcessedOrders, Date date) throws ServerArchipelException {
		// Passes androidLA as false, so errors without a log file are rethrown.
		return processInternetOrdersWithTrans(pl, customerID, reference, webUserID, deleteFirst, dialogCode, logFile, notProcessedOrders, date, false);
	}
	
		/**
		 * Error policy: with a log file, errors are logged and processing continues; without one,
		 * they are rethrown unless androidLA is set, in which case they are logged or skipped.
		 * Each order is reloaded, locked and given a delivery date. Existing variations of its
		 * distribution point are marked processed, then each line is turned into a variation and
		 * the order is stored with status 3.
		 */
		public ArrayList<InternetOrder> processInternetOrdersWithTrans(CallbackObject pl, long customerID,
			String reference, long webUserID, boolean deleteFirst, String dialogCode, LALogFile logFile, ArrayList notProcessedOrders, Date date, boolean androidLA) throws ServerArchipelException {

		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		int deliveryDayDetermination;	
		Date deliveryDateVar;
		// Defaults to true, and the catch also sets true, so a failing settings lookup behaves
		// like an enabled setting.
		boolean ssReplenishDelCanBeToday = true;
		try{
			ssReplenishDelCanBeToday = AppServer.getBooleanSettingValue("REPLENISHDELCANBETODAY");
		}catch(Exception e){
			ssReplenishDelCanBeToday = true;
			ExceptionHandlerServer.addToLog("Error when retrieving system setting REPLENISHDELCANBETODAY");
		}
		ArrayList<InternetOrder> ordersToProcess = null;
		try 
		{				
			// When the caller supplies the orders, the web-user check, the deletion and the
			// empty-list check are all skipped.
			if (notProcessedOrders == null)
			{
				// A web user without departments for this customer falls back to -1, the same
				// value used when no web user is given.
				if(webUserID != -1){
					ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
					if (result == null || result.isEmpty())// there are not departments defined for this web user
						webUserID = -1;
				}
				
				// The obsolete data is committed before the unprocessed orders are read.
				if (deleteFirst) {
					pdInternetOrder.deleteObsoleteData(customerID);
					Transaction.commit();
				}

				ordersToProcess = pdInternetOrder.getNotProcessedForCustomer(
						customerID, webUserID, false, date);
				// With no orders, the processed orders are written into the log file when it
				// carries an order list; NoDataFoundException is then thrown unless androidLA is
				// set, and it is handled by the outer catch.
				if (ordersToProcess == null || ordersToProcess.isEmpty()) {
					if (logFile != null && logFile.getOrderList() != null && !logFile.getOrderList().isEmpty())
						pdInternetOrder.getProcessedOrdersForCustomer(customerID, logFile);
					if (!androidLA)
						throw new NoDataFoundException(getResourceBundle()
								.getString("msgNo_internet_orders"),
								getResourceBundle().getString(
										"msgNo_internet_orders"));
				}
			} 
			else
				ordersToProcess = notProcessedOrders;
			
			// Loaded only for its allocation method, which decides the origin filter below.
			Customer customer = new Customer(customerID);
			pdCustomer.loadInfo(customer);
			
			if (pl != null)
				proxyPL = new ProxyCallbackProgressListenerWithLogger(pl,
						dialogCode, "ProcessInternetOrders", getSession(), true);
			
			if(logFile != null) {
				logFile.write("Process Internet Orders");
			}
			if(proxyPL != null) {
				proxyPL.startProcess();
				proxyPL.setNoOfUnitsBar(ordersToProcess.size());
			}
			
			Iterator<InternetOrder> it = ordersToProcess.iterator();
			while (it.hasNext()) //parse the internet orders
			{			
				InternetOrder iorder = it.next();
				// Reloads the order; status 3 is what this method sets when it finishes an order,
				// so those orders are skipped.
				pdInternetOrder.load(iorder);
				if (iorder.getStatus() == 3)
					continue;
				// Locks the order before any of its variations change.
				pdInternetOrder.lockAndGetUpdateInfo(iorder);

				// When REPLENISHDELCANBETODAY is off and the order is dated today, delivery is
				// moved to the same weekday one week later; otherwise the date comes from
				// calculateDeliveryDate.
				deliveryDayDetermination = pdStockCountScheduleDist
						.getDeliveryDayDetermination(customerID, ABSUtil
								.getABSDayOfWeek(iorder.getDate()), iorder
								.getDistributionPoint().getID());
				// Find the delivery date
				if (!ssReplenishDelCanBeToday && ABSUtil.compareSQLDates(iorder.getDate(), ABSUtil.getTruncSysdate()) == 0)
					deliveryDateVar = ABSUtil.getDatePlusDays(iorder.getDate(), 7);
				else
					deliveryDateVar = calculateDeliveryDate(logFile, customerID, iorder, deliveryDayDetermination, iorder.getDate());
				
				// Counts order lines turned into variations; it is used only in the progress and
				// log messages.
				int noOfDelVars = 0;
								
				// Now mark the delivery variations of this distribution point as processed
				SelectionCriteria sc = new SelectionCriteria();
				// Every variation of the distribution point is marked processed except those of
				// origin 1, 3, 6 or 7.
				sc.addCondition("distributionpoint_id", SelectionCriteria.EQUAL, iorder.getDistributionPoint().getID(), SelectionCriteria.AND);
				sc.addCondition("origin", SelectionCriteria.NOT_EQUAL, 1, SelectionCriteria.AND);
				sc.addCondition("origin", SelectionCriteria.NOT_EQUAL, 3, SelectionCriteria.AND);
				sc.addCondition("origin", SelectionCriteria.NOT_EQUAL, 6, SelectionCriteria.AND);
				sc.addCondition("origin", SelectionCriteria.NOT_EQUAL, 7, SelectionCriteria.AND);
				// Allocation method 2 additionally keeps origin 2 variations unprocessed.
				if (customer.getAllocationMethod() == 2)
					sc.addCondition("origin", SelectionCriteria.NOT_EQUAL, 2, SelectionCriteria.AND);
				ArrayList<DeliveryVariations> delVars = pdDeliveryVariations.getCollection(sc);
				if (delVars != null && !delVars.isEmpty()){
					Iterator<DeliveryVariations> itdelVars = delVars.iterator();
					while (itdelVars.hasNext()){
						DeliveryVariations delVar = itdelVars.next();
						// Store failures do not stop the order. Without a log file, the variation
						// goes to the delivery note accumulator, or to the server log in Android
						// mode, and the loop continues.
						delVar.setProcessed(true);
						try{
							pdDeliveryVariations.store(delVar);
						}catch (Exception ex){
							if (logFile == null) {
								if (!androidLA) {
									DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
									dnp.initialize(false, null);
									if (dnp.accumulateDeliveryVariation(delVar, ex) == false)
										ExceptionHandlerServer.handle(ex);
									continue;
								} else {
									ExceptionHandlerServer.addToLog("Delivery Variation is not OK saved processed " + ex.getMessage());
									continue;
								}
							} else 
								logFile.write(ex, "Delivery Variation is not OK saved processed");
						}
					}
				}

				// Orders without lines still get status 3 below.
				if (iorder.getInternetOrderLines() != null
						&& !iorder.getInternetOrderLines().isEmpty()) {

					/* Now treat the delivery variations of this internet order */
					Iterator<InternetOrderLine> itOrderLines = iorder.getInternetOrderLines().iterator();
					InternetOrderLine ioLine = null;
					
					// Read once per order; 0, also used when the lookup fails, turns splitting of
					// large variations off.
					int spreadLargeStockcountDV = 0;
					try{
						spreadLargeStockcountDV = AppServer.getIntSettingValue("SPREADLARGESTOCKCOUNTDV");
					}catch(Exception e){
						spreadLargeStockcountDV = 0;
						ExceptionHandlerServer.addToLog("Error when retrieving system setting SPREADLARGESTOCKCOUNTDV");
					}	
					
					while (itOrderLines.hasNext()) {
						ioLine = itOrderLines.next();
						
						// A null entry is skipped and not counted.
						if(ioLine == null)// there is no internetOrderLine - so go to next one
							continue;
							
						DeliveryVariations delVar = null;
						// Search or create the corresponding delivery variation
						int originLine;
						// Type 1 lines become origin 2 variations and all others origin 6; origin
						// is part of the lookup key below.
						if (ioLine.getType() == 1)
							originLine = 2;
						else
							originLine = 6;
						
						// First select the corresponding delivery variations
						ArrayList arrayDelVar = null;
						// Looks for an existing variation with the same distribution point,
						// product, size, finishing method, delivery date and origin. If the lookup
						// fails, the error is handled and arrayDelVar stays null, so a new
						// variation is created.
						try {
							arrayDelVar = pdDeliveryVariations
									.getDeliveryVariationsQtyForCompleteSettlement(
											iorder.getDistributionPoint().getID(), 
											ioLine.getProduct().getID(), 
											ioLine.getSizeDefinition().getID(), 
											ioLine.getFinishingMethod().getID(), 
											deliveryDateVar,
											originLine, false);
						} catch (Exception ex) {
							if(logFile != null)
								logFile.write(ex, "Error when GetDeliveryVariationsQtyForCompleteSettlement");
							ExceptionHandlerServer.handle(ex, "", "", proxyPL == null,
									true, getSession(), null);
						}

						if (arrayDelVar != null && !arrayDelVar.isEmpty()) { // a delivery variation already exists, modify it
							
							// The lookup returns IDs, and only the first is used.
							long delVarID = (Long) arrayDelVar.get(0);
							delVar = new DeliveryVariations(delVarID);
							
							// Loading first makes the line's quantity accumulate on the stored
							// amount.
							setDelVarFromInternetOrderLine(delVar, iorder, ioLine, true);
							delVar.setReference(reference);
										
							if (ioLine.getType() == 1) {
								delVar.setStockCountQty(ioLine.getQuantity());
								// A missing norm stock amount is stored as 0.
								delVar.setNormStockLevel(ioLine.getNormStockAmount() != null ? ioLine.getNormStockAmount().intValue() : 0);
								delVar.setStockCountDate(iorder.getDate());
							} else {
								delVar.setStockCountQty(0);
								delVar.setNormStockLevel(0);
								delVar.setStockCountDate(null);
							}
							
							try {
								pdDeliveryVariations.store(delVar);

							} catch (Exception ex) {
								if (logFile == null) {
									if (!androidLA) {
										// Rethrown to the outer catch, which ends processing of
										// all remaining orders.
										throw ex;
									} else {
										ExceptionHandlerServer.addToLog(ex.getMessage());
									}
								} else {
									logFile.write(ex, "Delivery Variation is not OK saved for InternetOrder ID = " + iorder.getID() + " and internet order line id= " + ioLine.getID() + "amount is not saved = " + ioLine.getQuantity());
								}
							}
						} else //create new delivery variation
						{
							try {	
								// Now create the delivery variation
		
								delVar = new DeliveryVariations();
								// A new variation; because it is not loaded,
								// setDelVarFromInternetOrderLine computes from the fresh object's
								// amount.
								delVar.setDistributionPoint(iorder.getDistributionPoint());
								delVar.setProduct(ioLine.getProduct());
								delVar.setSizeDefinition(ioLine.getSizeDefinition());
								delVar.setFinishingMethod(ioLine.getFinishingMethod());
								delVar.setOrigin(originLine);
								delVar.setDeliveryDate(deliveryDateVar);
								
								setDelVarFromInternetOrderLine(delVar, iorder, ioLine, false); 
								
								delVar.setAdjustmentReason(null);
								delVar.setCauseNote(null);
								delVar.setPackingNote(null);
								delVar.setProcessed(false);
								delVar.setReference(reference);
								delVar.setUpdateRentQty(false);
								
								if (ioLine.getType() == 1) {
									delVar.setStockCountQty(ioLine.getQuantity());
									delVar.setNormStockLevel(ioLine.getNormStockAmount() != null ? ioLine.getNormStockAmount().intValue() : 0);
									delVar.setStockCountDate(iorder.getDate());
								} else {
									delVar.setStockCountQty(0);
									delVar.setNormStockLevel(0);
									delVar.setStockCountDate(null);
								}
		
								if(logFile != null)
									logFile.write("\t\tCreate Delivery Variation for Department: "
											+ iorder.getDistributionPoint().getDepartment().getNumber()
											+ " Product " + delVar.getProduct().getCode()
											+ " Size " + delVar.getSizeDefinition().getCode()
											+ " Finishing Method " + delVar.getFinishingMethod().getCode() 
											+ "||" + delVar.getSoilCountSubType() + ", " + delVar.getNetQty() + ", " + delVar.getOrigin() + ", "
											+ " Del Var id = " + delVar.getID() + " qty = " + delVar.getAmount());
								
								//spread large del var over 2 times when this system setting is set
								if(spreadLargeStockcountDV > 0 && ioLine.getType() == 1){
									// Splitting is considered only for type 1 lines and only when
									// the customer has more than one delivery day.
									ArrayList<Day> delDays = pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID);
									if(delDays.size() > 1){// only split on multiple delivery days
										int standardAmount = pdStandardDelivery.getStandardDeliveryAmountForIOL(iorder.getDistributionPoint().getID(), 
												ABSUtil.getABSDayOfWeek(deliveryDateVar), ioLine);
										int delVarAmountToBeSplit = delVar.getAmount();
										// The threshold is the setting as a percentage of the
										// standard delivery amount. Example: setting 150 and
										// standard 10 give 15, so an amount of 21 is split into 10
										// on this date and 11 on the next delivery date.
										if ( delVar.getAmount() > ((spreadLargeStockcountDV * standardAmount) / 100))																			{
											delVar.setAmount(delVar.getAmount() / 2);
											// The copy keeps every other field and is created
											// before the primary, and the order line records it as
											// its secondary variation.
											DeliveryVariations delVar1 = (DeliveryVariations)delVar.makeCopy();
											delVar1.setAmount(delVarAmountToBeSplit - delVar.getAmount());
											
											DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
											// The next delivery date is searched from the day
											// after the primary date, for the order's department
											// and the product's type of merchandise.
											Date nextDeliveryDate = deliverySchemeProcedures
													.getNextDeliveryDate(ABSUtil
															.getDatePlusDays(deliveryDateVar, 1), 
															customerID, iorder
																	.getDistributionPoint()
																	.getDepartment().getID(),
															ioLine.getProduct()
																	.getTypeOfMerchandise(),
															false);
											delVar1.setDeliveryDate(nextDeliveryDate);
											pdDeliveryVariations.create(delVar1);
											ioLine.setSecondaryDeliveryVar(delVar1);
										}
									}
								}
								
								// Creates the primary variation with the reduced amount when
								// splitting happened.
								pdDeliveryVariations.create(delVar);	
							} catch(UniqueConstrainedException uex) //the delivery variation may already exist
							{
								if(logFile != null)
									logFile.write("UniqueConstrainedException");
								ArrayList al = pdDeliveryVariations
									.getDeliveryVariationsQtyForCompleteSettlement(
											delVar.getDistributionPoint().getID(), 
											delVar.getProduct().getID(), 
											delVar.getSizeDefinition().getID(), 
											delVar.getFinishingMethod().getID(), 
											delVar.getDeliveryDate(), 
											delVar.getOrigin(), 
											delVar.isUpdateRentQty());
								if (al != null && !al.isEmpty()){
									delVar = new DeliveryVariations(((Long)al.get(0)).longValue());
									setDelVarFromInternetOrderLine(delVar, iorder, ioLine, true);
									delVar.setReference(reference);
									// Timestamp and system user are set explicitly on this update
									// path.
									delVar.setTimestamp(new Timestamp(System.currentTimeMillis()));
									delVar.setSystemUserID(AppServer.getCurrentSysUserID());
								
									delVar.setAdjustmentReason(null);
									delVar.setCauseNote(null);
									delVar.setPackingNote(null);
									delVar.setProcessed(false);
									delVar.setReference(reference);
									delVar.setUpdateRentQty(false);
								
									if (ioLine.getType() == 1) {
										delVar.setStockCountQty(ioLine.getQuantity());
										delVar.setNormStockLevel(ioLine.getNormStockAmount() != null ? ioLine.getNormStockAmount().intValue() : 0);
										delVar.setStockCountDate(iorder.getDate());
									} else {
										delVar.setStockCountQty(0);
										delVar.setNormStockLevel(0);
										delVar.setStockCountDate(null);
									}
									
									if(logFile != null)
									logFile.write("\t\tUpdate Delivery Variation for Department: "
											+ iorder.getDistributionPoint().getDepartment().getNumber()
											+ " Product " + delVar.getProduct().getCode()
											+ " Size " + delVar.getSizeDefinition().getCode()
											+ " Finishing Method " + delVar.getFinishingMethod().getCode() 
											+ "||" + delVar.getSoilCountSubType() + ", " + delVar.getNetQty() + ", " + delVar.getOrigin() + ", "
											+ " Del Var id = " + delVar.getID() + " qty = " + delVar.getAmount());
									
									// Uses storeInfo to write the merged variation.
									pdDeliveryVariations.storeInfo(delVar);
								}
							}catch (Exception e){
								// On a deadlock, creation is retried up to 5 times, 1 second
								// apart; if every attempt fails, the error is rethrown or logged
								// under the same log file and Android rules.
								if(e instanceof SQLException){
									if (((SQLException)e).getErrorCode() == ExceptionHandlerServer.DEADLOCK_DETECTED){
										boolean createOK = false;
										int times = 0;
										while(times < 5 && !createOK) {
											try{
												Thread.sleep(1000);
											}catch(Exception ex) {}
											times++;
											try{
												pdDeliveryVariations.create(delVar);
												createOK = true;
											}catch(Exception ex) {}
										}
										if(!createOK) {
											if (logFile == null) {
												if (!androidLA)
													throw e;
											} else {
												logFile.write(e, "Delivery Variation is not created for IO ID = " + iorder.getID() + " and internet order line id= " + ioLine.getID() + 
														" amount is not saved = " + ioLine.getQuantity());
											}
										}
									}else{
										// Other SQL errors follow the same rule without retrying;
										// with androidLA and no log file, the line is skipped
										// without a log entry.
										if (logFile == null) {
											if (!androidLA)
												throw e;
										} else {
											logFile.write(e, "Delivery Variation is not created for IO ID = " + iorder.getID() + " and internet order line id= " + ioLine.getID() + 
													" amount is not saved = " + ioLine.getQuantity());
										}
									}
								}else if (logFile == null) {
									if (!androidLA)
										throw e;
								} else {
									logFile.write(e, "Delivery Variation is not created for IO ID = " + iorder.getID() + " and internet order line id= " + ioLine.getID() + 
											" amount is not saved = " + ioLine.getQuantity());
								}
							}
						}
						
						// Links the order line to its variation's ID and counts it for the
						// messages.
						ioLine.setDeliveryVariationID(delVar.getID());
						noOfDelVars++;
					}
				}
				
				// Status 3 marks the order as handled, so later runs skip it.
				iorder.setStatus(3);
				iorder.setConfirmationTimestamp(new Timestamp(System
						.currentTimeMillis()));
				try {
					pdInternetOrder.store(iorder);
				} catch (Exception exx) {
					if(exx instanceof SQLException) {
						// A deadlock on the order store is retried up to 5 times with a 1
						// millisecond sleep before falling back to rethrowing or logging.
						if (((SQLException)exx).getErrorCode() == ExceptionHandlerServer.DEADLOCK_DETECTED) {
							boolean storeOK = false;
							int times = 0;
							while(times < 5 && !storeOK) {
								try{
									Thread.sleep(1);
								}catch(Exception e) {}
								times++;
								try{
									pdInternetOrder.store(iorder);
									storeOK = true;
								}catch(Exception e) {}
							}
							if(!storeOK) {
								if (logFile == null) {
									if (!androidLA)
										throw exx;
								} else {
									logFile.write(exx, "InternetOrder is not updated, internetOrder with ID = " + iorder.getID());
								}
							}
						} else {
							if (logFile == null) {
								if (!androidLA)
									throw exx;
							} else {
								logFile.write(exx, "InternetOrder is not updated, internetOrder with ID = " + iorder.getID());
							}
						}
					}else{
						if (logFile == null) {
							if (!androidLA)
								throw exx;
						} else {
							logFile.write(exx, "InternetOrder is not updated, internetOrder with ID = " + iorder.getID());
						}
					}
				}
				// One progress message per order, with its department, consumption point, date and
				// number of variations.
				if (proxyPL != null)
					proxyPL.setMessage(getResourceBundle().getString("Department") + " "
							+ iorder.getDistributionPoint().getDepartment()
									.getNumber()
							+ ", "
							+ getResourceBundle().getString("Consumption_Point")
							+ " "
							+ iorder.getDistributionPoint()
									.getDistributionPointNumber()
							+ ", "
							+ getResourceBundle().getString("Date")
							+ " "
							+ ABSUtil.getDefaultDateFormat().format(
									iorder.getDate()) + ", " + noOfDelVars
							+ " " + getResourceBundle().getString("Delivery_Variations"));
				if(logFile != null)
					logFile.write(getResourceBundle().getString("Department") + " "
							+ iorder.getDistributionPoint().getDepartment().getNumber()
							+ ", "
							+ getResourceBundle().getString("Consumption_Point")
							+ " "
							+ iorder.getDistributionPoint().getDistributionPointNumber()
							+ ", "
							+ getResourceBundle().getString("Date")
							+ " "
							+ ABSUtil.getDefaultDateFormat().format(
									iorder.getDate()) + ", " + noOfDelVars
							+ " " + getResourceBundle().getString("Delivery_Variations"));
				
				if (proxyPL != null)
					proxyPL.incrementBar();
			}
			// Returns the same list that was processed, including orders skipped because they were
			// already at status 3.
			return ordersToProcess;
		} catch (Exception ex) {
			// Any exception that reaches this point stops the remaining orders and is passed to
			// the handler; null is then returned.
			if(proxyPL != null)
				proxyPL.setErrorMessage(ex.getMessage());
			if(logFile != null)
				logFile.write(ex.getMessage());
			
			ExceptionHandlerServer.handle(ex, "", "", proxyPL == null, true, getSession(), null);
		} finally{
			if(proxyPL != null)
				proxyPL.endProcess(getSession());
		}
		return null;
	}

	/**
	 * Determination 0 uses the automatic lookup and falls back to the manual one if it fails; any
	 * other value uses the manual lookup directly.
	 */
	private Date calculateDeliveryDate(LALogFile logFile, long customerID,
			InternetOrder iorder, int deliveryDayDetermination, Date orderDate) throws ServerArchipelException {
		
		Date deliveryDateVar;
		if(deliveryDayDetermination == 0) {
			try {
				deliveryDateVar = pdStockCountScheduleDist.getDeliveryVarAutomaticalDetermination(
						customerID, 1, 
						orderDate, 
						iorder.getDistributionPoint().getDepartment().getID(),
						iorder.getDistributionPoint().getID());
			} catch (Exception e) {
				// The failure is only logged, and the manual date is then used so processing can
				// go on.
				if(logFile != null)
					logFile.write(e, e.getMessage());
				else
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				deliveryDateVar = pdStockCountScheduleDist.getDeliveryDateVarManualDetermination(
						iorder.getDistributionPoint(),
						orderDate);
			}
		} else { // MANUAL
			deliveryDateVar = pdStockCountScheduleDist.getDeliveryDateVarManualDetermination(
					iorder.getDistributionPoint(),
					orderDate);
		}
		return deliveryDateVar;
	}
	
	/**
	 * Imports stock counts from HHT devices based on settings of the HHT
	 * interface
	 * @param plantprocess
	 * @throws Exception
	 */
	public void importCountsFromHHt(PlantProcess plantprocess) throws Exception {
		// The whole HHT import is done by the bean fetched through Main.getBean.
		HHTImportExport hhtImportExport = Main.getBean(HHTImportExport.class);
		hhtImportExport.importCountsFromHHt(plantprocess);
		return;
	}
	
	
	/**
	 * Method which processes ordersToProcess
	 * 
	 * @param customerID
	 * @param webUserID
	 * @param ordersToProcess
	 */
	public void processWebOrders(long customerID, long webUserID,
			ArrayList<WebOrder> ordersToProcess)
			throws ServerArchipelException {
		// Creates delivery variations and writes no summary, because both the writer and the
		// language are null.
		processWebOrders(customerID, webUserID, ordersToProcess, true, null, null);
	}

	/**
	 * Each order is reloaded and skipped when its deadline has passed. Active lines become origin
	 * 6 delivery variations when requested, and the order is stored with status 1. With a writer
	 * and a language, a fixed-width summary of the lines is printed.
	 */
	public void processWebOrders(long customerID, long webUserID,
			ArrayList<WebOrder> ordersToProcess, boolean createDeliveryVariations, PrintWriter logpw, Language language)
			throws ServerArchipelException {
		
		ABSResourceBundle res = null;
		if(language != null){
			// The locale takes the first two characters of the language code lowercased and the
			// rest from index 3 uppercased; a code shorter than four characters makes substring
			// throw.
			Locale locale = new Locale(language.getCode().substring(0,2).toLowerCase(), language.getCode().substring(3).toUpperCase());
			res = ABSResourceBundle.getBundle("WebApplicationResources_Res", locale);
		}
		// Read without a fallback, unlike the grace-time setting below.
		boolean ssAddORSToExistingPN = AppServer.getBooleanSettingValue("ADDORSTOEXISTINGPN");

		Customer customer = new Customer(customerID);
		pdCustomer.loadInfo(customer);
		
		// The grace time defaults to 0 when the setting cannot be read.
		int orderAppGraceTimeSetting = 0;
		try{
			orderAppGraceTimeSetting = AppServer.getIntSettingValue("ORDERAPPGRACETIME");
		}catch(Exception e){
			orderAppGraceTimeSetting = 0;
			ExceptionHandlerServer.addToLog("Error when retrieving system setting ORDERAPPGRACETIME");
		}
		// parse the web orders
		Iterator<WebOrder> it = ordersToProcess.iterator();
		while (it.hasNext()) {
			boolean insertHeaderForLog = true;
			WebOrder webOrder = it.next();
			// Lines are fetched by order ID when the loaded order carries none.
			pdWebOrder.load(webOrder);
			if(webOrder.getWebOrderLines() == null || webOrder.getWebOrderLines().size() == 0){
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("WEBORDER_ID", SelectionCriteria.EQUAL, webOrder.getID(), SelectionCriteria.AND);
				webOrder.setWebOrderLines(pdWebOrderLine.getCollection(sc));
			}			
			// Skip the order when its deadline has passed
			Date today = new Date(System.currentTimeMillis());
			// Checked against today, the web user's plant and the grace time; orders past their
			// deadline are skipped and keep their status.
			boolean cheackDeadLine = pdOrderDeadLine.checkDeadLine(webOrder.getDeliveryDate(), today, pdWEBUser.getWEBUserPlantID(webUserID), orderAppGraceTimeSetting);
			if(!cheackDeadLine)
				continue;
			
			int noOfDelVars = 0;
			
			// Now treat the orderlines of this web order
			if (webOrder.getWebOrderLines() != null
					&& webOrder.getWebOrderLines().size() > 0) {
				Iterator webOrderLines = webOrder.getWebOrderLines().iterator();
				while (webOrderLines.hasNext()) {
					WebOrderLine webOrderLine = (WebOrderLine) webOrderLines
							.next();
					// Lines with status -1 are neither turned into variations nor printed.
					if (webOrderLine.getStatus() == -1)
						continue;
					DeliveryVariations delVar = null;

					if (createDeliveryVariations) {
						try {
							delVar = new DeliveryVariations();
							delVar.setProduct(webOrderLine.getProduct());
							delVar.setPackingNote(null);
							delVar.setCauseNote(null);
							delVar.setDeliveryDate(webOrder.getDeliveryDate());
							delVar.setOrigin(6);
							delVar.setAmount(webOrderLine.getQuantityOrdered());
							delVar.setFinishingMethod(webOrderLine.getFinishingMethod());
							// The amount is fixed only when the order's overrule flag is Y, in
							// either case.
							delVar.setFixedAmount(webOrder.getOverruleDelStd().equalsIgnoreCase("Y"));
							delVar.setDistributionPoint(webOrderLine
									.getDistributionPoint());
							delVar.setSizeDefinition(webOrderLine.getSizeDefinition());
							delVar.setReference(webOrder.getCustomerReference());
							delVar.setSystemUserID(getSession().getSysUserProfile().getID());	
							delVar.setProcessed(false);
							delVar.setTimestamp(new Timestamp(System.currentTimeMillis()));
							delVar.setUpdateRentQty(false);
							delVar.setAdjustmentReason(null);
							delVar.setEndDate(null);
							delVar.setSoilCountSubType(0);
							delVar.setDeliveryScheme(null);
							delVar.setWebOrderLine(webOrderLine);
							if(ssAddORSToExistingPN) // add to existing PN instead of creating new one
								delVar.setAddToExistingPN(true);
							
							// getUnique supplies the ID of a matching variation; a positive ID
							// makes the object be stored under that ID, otherwise it is created.
							long idDelV = pdDeliveryVariations.getUnique(delVar);
							delVar.setID(idDelV);
							if (idDelV > 0) {
								delVar.setAmount(delVar.getAmount() + webOrderLine.getQuantityOrdered());
								pdDeliveryVariations.store(delVar);
							}
							else {
								pdDeliveryVariations.create(delVar);
							}
							noOfDelVars++;
							
						} catch (Exception e) {
							// A failing line is handled here and not counted, so the order may
							// still reach status 1 through its other lines.
							ExceptionHandlerServer.handle(e);
						}
					}
					
					// The line's distribution point is replaced by one loaded with its department,
					// which the summary needs, even when no summary is printed.
					DistributionPoint distributionPoint = new DistributionPoint(webOrderLine.getDistributionPoint().getID());
					pdDistributionPoint.loadDepartmentInfo(distributionPoint);
					webOrderLine.setDistributionPoint(distributionPoint);		// replace the distribution point with a distribution point including department					
				
					if(logpw != null && res != null){
						// The header is printed once per order, just before its first printed
						// line.
						if(insertHeaderForLog){
							insertHeaderForLog = false;
							
							//Print the first line
							logpw.println(res.getString("orscanning.mail.customer") + ABSUtil.LeftPad(String.valueOf(customer.getNumber()), 35 - res.getString("orscanning.mail.customer").length(), ' ') + "   " + customer.getName());
							logpw.println(res.getString("orscanning.mail.department") + ABSUtil.LeftPad(String.valueOf(webOrderLine.getDistributionPoint().getDepartment().getNumber()), 35 - res.getString("orscanning.mail.department").length(), ' ') + "   " + webOrderLine.getDistributionPoint().getDepartment().getDescription());
							logpw.println(res.getString("orscanning.mail.consumptionpoint") + ABSUtil.LeftPad(String.valueOf(webOrderLine.getDistributionPoint().getDistributionPointNumber()), 35 - res.getString("orscanning.mail.consumptionpoint").length(), ' ') + "   " + webOrderLine.getDistributionPoint().getDescription());
							logpw.println(res.getString("orscanning.mail.ordernumber") + ABSUtil.LeftPad(String.valueOf(webOrder.getWebOrderNumber()), 35 - res.getString("orscanning.mail.ordernumber").length(), ' ') + "   " + res.getString("orscanning.mail.deliverydate") + " " + webOrder.getDeliveryDate());
							logpw.println();
							
							//Print the header line
							logpw.println(ABSUtil.RightPad(res.getString("orscanning.mail.product"), 60 - res.getString("orscanning.mail.product").length(), ' ') + 
									ABSUtil.RightPad(res.getString("orscanning.mail.size"), 25 - res.getString("orscanning.mail.size").length(), ' ') + 
									ABSUtil.RightPad(res.getString("orscanning.mail.finmethod"), 25 - res.getString("orscanning.mail.finmethod").length(), ' ') + 
									ABSUtil.RightPad(res.getString("orscanning.mail.dip"), 60 - res.getString("orscanning.mail.dip").length(), ' ') + 
									res.getString("column.orscanning.quantity"));
							logpw.println(ABSUtil.LeftPad("", 152, '-'));
						}
						
						// Load the information of the orderline to be shown in the mail
						pdProduct.loadInfo(webOrderLine.getProduct());
						pdSizeDefinition.loadInfo(webOrderLine.getSizeDefinition());
						pdFinishingMethod.loadInfo(webOrderLine.getFinishingMethod());
						
						
						// Translate the info of the orderline
						String prodCode = webOrderLine.getProduct().getCode();
						// Uses the description in the chosen language, falling back to the product
						// code, and an empty string when neither is available.
						String prodDesc = (webOrderLine.getProduct().getDescription(language) != null ? webOrderLine.getProduct().getDescription(language).getDescription() : webOrderLine.getProduct().getCode());
						if(prodDesc == null)
							prodDesc = "";
						String product = prodCode + "  " + prodDesc;
						String sizeDesc = webOrderLine.getSizeDefinition().getCode();
						String fmDesc = webOrderLine.getFinishingMethod().getCode();
						String dipDesc = webOrderLine.getDistributionPoint().getDescription();
						
						
						// Write the orderline in the mail
						logpw.println(ABSUtil.RightPad(product, 60 - res.getString("orscanning.mail.product").length(), ' ') + 
								ABSUtil.RightPad(sizeDesc, 25 - res.getString("orscanning.mail.size").length(), ' ') + 
								ABSUtil.RightPad(fmDesc, 25 - res.getString("orscanning.mail.finmethod").length(), ' ') + 
								ABSUtil.RightPad(dipDesc, 60 - res.getString("orscanning.mail.dip").length(), ' ') + 
								String.valueOf(webOrderLine.getQuantityOrdered()));
					}
				}
			}
			// Status 1 is set when at least one variation was created, or always when creation is
			// turned off; the web user and session user are recorded on the order.
			if (webOrder.getWebOrderLines() != null && (noOfDelVars != 0 || !createDeliveryVariations)) {
				webOrder.setStatus(1);
				webOrder.setWebUser(new WEBUser(webUserID));
				webOrder.setSystemUserID(getSession().getSysUserProfile()
						.getID());
				pdWebOrder.storeInfo(webOrder);
			}
		}
		return;
	}
	
	/**
	 * Method which generates mails for sending future delivery quantities
	 * 
	 * @param internetOrders
	 * @throws ServerArchipelException
	 */
	public void emailFutureDeliveryQty(ArrayList<InternetOrder> internetOrders) throws ServerArchipelException {
		try {
			// One email call per order's distribution point, so a point shared by several orders
			// is called repeatedly; the first failure ends the loop and goes to the handler.
			for(InternetOrder io:internetOrders){
				pdInternetOrder.emailFutureDeliveryQty(io.getDistributionPoint().getID());
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/*
	 * Method for inserting and updating the internet orders of pending order requests
	 *  @param - plantID
	 *  @param - mobileDeviceCode
	 *  @param - orderDate
	 */
	public void updateOrdersPendingRequest(long plantID, String mobileDeviceCode, Date orderDate) throws ServerArchipelException{
		// insert
		pdStockCountSchedule.updateOrdersPendingRequestInsertInternetOrders(plantID, mobileDeviceCode, orderDate);
		// update
		pdStockCountSchedule.updateOrdersPendingRequestUpdateInternetOrders(plantID, mobileDeviceCode, orderDate);
	}
}
