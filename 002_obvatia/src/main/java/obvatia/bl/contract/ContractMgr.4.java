package obvatia.bl.contract;

import obvatia.bl.AmountPerDay;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDSeason;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

	private transient IPDStandardDelivery pdStandardDelivery;
	private transient IPDStandardDeliveryLine pdStandardDeliveryLine;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDDepartment pdDepartment;
	private transient IPDCustomer pdCustomer;
	private transient IPDStockCountSchedule pdStockCountSchedule;
	private transient IPDSeason pdSeason;
	private transient IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	@AbsTransactional(doCommit = true)
	public void copyProductListPerDistributionPoint(final CallbackObject pl,
			final long fromConsumptionPointID,
			final long toConsumptionPointID, final boolean copyDeliveryStandards,
			final boolean copyNormStockLevels, final boolean copyRentalQuantities, boolean copyTemporaryStops)
					throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = null;

		proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, "Consumption Point Logistics", "Copy consumption point logistics", getSession());
		proxyPL.startProcess();
		
		try {

			DistributionPoint fromDip = new DistributionPoint(
					fromConsumptionPointID);
			DistributionPoint toDip = new DistributionPoint(
					toConsumptionPointID);
			// ---
			// Load Data
			// ---
			pdDistributionPoint.loadInfo(fromDip);
			pdDistributionPoint.loadInfo(toDip);
			pdDepartment.loadInfo(fromDip.getDepartment());
			pdDepartment.loadInfo(toDip.getDepartment());
			boolean sameDepartment = fromDip.getDepartment().getID() == toDip
					.getDepartment().getID();
			pdCustomer.loadInfo(fromDip.getDepartment().getCustomer());
			Customer customer = fromDip.getDepartment().getCustomer();
			boolean usageStandards = customer.getStandardQtyDefinition() == 2;

			StandardDelivery fromSD = (StandardDelivery) pdStandardDelivery
					.getDeliveryStandard(fromDip.getID(), (byte) 1);
			StandardDelivery toSD = (StandardDelivery) pdStandardDelivery
					.getDeliveryStandard(toDip.getID(), (byte) 1);

			// ---
			// Load the information for all possible SDL's
			// ---
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine
					.loadAll(fromSD.getID());
			// The source lines are sorted by count sequence, so new sequence numbers follow the
			// source order.
			contractService.sortbyPlpdCountSequence(standardDeliveryLines);

			ArrayList<StandardDeliveryLine> standardDeliveryLinesTo = pdStandardDeliveryLine
					.loadAll(toSD.getID());

			// The empty check comes after both loads. An empty source returns with a message, and
			// the finally block still ends the progress listener.
			if (standardDeliveryLines == null || standardDeliveryLines.size() == 0) {
				proxyPL.setMessage("No lines found !");
				return;
			}

			// ---
			// Copy all product which are active today.
			// ---

			proxyPL.setNoOfUnitsBar(standardDeliveryLines.size());
			Iterator<StandardDeliveryLine> it = standardDeliveryLines
					.iterator();
			while (it.hasNext()) {

				proxyPL.incrementBar();
				StandardDeliveryLine sdl = it.next();

				ProductListPerDistributionPoint oldPLPDP = sdl
						.getProductListPerDistrPoint();

				// allow to copy if product is still active
				if (ABSUtil.compareSQLDates(sdl.getDateActive(), today) <= 0
						&& ABSUtil.compareSQLDates(sdl.getDateInactive(), today) >= 0) {

					// Check if the product, sizenr and finishing method exist.
					Iterator<StandardDeliveryLine> itx = standardDeliveryLinesTo
							.iterator();
					boolean Found = false;

					while (itx.hasNext()) {
						StandardDeliveryLine sdlTo = itx.next();
						long productID1 = sdl.getProductListPerDistrPoint()
								.getProduct().getID();
						long productID2 = sdlTo.getProductListPerDistrPoint()
								.getProduct().getID();
						long sizeID1 = sdl.getProductListPerDistrPoint()
								.getSizeDefinition().getID();
						long sizeID2 = sdlTo.getProductListPerDistrPoint()
								.getSizeDefinition().getID();
						long fmID1 = sdl.getProductListPerDistrPoint()
								.getFinishingMethod().getID();
						long fmID2 = sdlTo.getProductListPerDistrPoint()
								.getFinishingMethod().getID();
						// A line counts as a duplicate when the destination already has one with
						// the same product, size and finishing method. The source line is then
						// skipped and only a message is shown.
						if (productID1 == productID2 && sizeID1 == sizeID2
								&& fmID1 == fmID2) {
							Found = true;
							proxyPL.setMessage(getResourceBundle().getString("msgNotCopiedDuplicateFound") + " "
									+ sdl.getProductListPerDistrPoint()
											.getProduct().getCode() + " / "
									+ sdl.getProductListPerDistrPoint()
											.getSizeDefinition().getCode() + " / "
									+ sdl.getProductListPerDistrPoint()
											.getFinishingMethod().getCode() + ".");
							break;
						}
					}
					if (!Found) {
						try {
							// The source line object is reused for the copy. It is re-pointed at
							// the destination standard delivery and restarted today before it is
							// created as a new record.
							sdl.setStandardDelivery(toSD);
							sdl.setDateActive(today);
							// ---
							// Copy normal delivery amounts (only the ones on
							// the days that the destination cp is served)
							// ---
							if (!copyDeliveryStandards) {
								sdl.setAllAmounts(null);
							} else {
								// Amounts are kept as they are when both points share a department
								// or the customer defines standard quantities as 2. Otherwise only
								// the days on which the destination department delivers are kept.
								if (sameDepartment || usageStandards) {
									// do nothing

								} else {
									// remove the amount per day which are not
									// used by the delivery department. New list
									// for this sdl
									ArrayList<AmountPerDay> amounts = sdl
											.getAllAmounts();
									if (amounts != null) {
										ArrayList<AmountPerDay> newAmounts = new ArrayList<AmountPerDay>();
										Iterator<AmountPerDay> it1 = amounts
												.iterator();
										while (it1.hasNext()) {
											AmountPerDay am = (AmountPerDay) it1
													.next();

											if (toDip.getDepartment()
													.isDeliveredOn(
															am.getDayNumber()))
												newAmounts.add(am);

										}
										sdl.setAllAmounts(newAmounts);
									}
								}
							}

							// ---
							// Set PLPD
							// ---
							sdl.getProductListPerDistrPoint().setDistributionPoint(toDip);
							sdl.getProductListPerDistrPoint().setDelQtyPrevYear(0);
							sdl.getProductListPerDistrPoint().setPrevYear(0);
							sdl.getProductListPerDistrPoint().setPlannedDelQtyCurrentYear(0);
							// The count sequence is read from the database on each pass. Each
							// created record therefore lands after the ones added earlier in this
							// loop: with a current maximum of 7, the first copy gets 8 and the
							// next one 9. The cast to short keeps only the low 16 bits of a larger
							// value.
							sdl.getProductListPerDistrPoint().setCountSequence((short) (pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(toDip.getID()) + 1));
							if (!copyNormStockLevels) {
								sdl.getProductListPerDistrPoint().setAllAmounts(null);
							}

							// The create must run before the rental and line steps below, because
							// they need the destination record's ID.
							try {
								sdl.getProductListPerDistrPoint()
										.setID(pdProductListPerDistributionPoint.create(sdl
														.getProductListPerDistrPoint()));
							} catch (obvatia.exceptions.UniqueConstrainedException ex) {
								// When the destination point already has a record for the same
								// product, size and finishing method, the existing record is
								// reused by its ID. The line then points at a bare object holding
								// only that ID, not at the copied settings.
								sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(pdProductListPerDistributionPoint
														.getPLPDPID(toDip
																.getID(), sdl
																.getProductListPerDistrPoint()
																.getProduct()
																.getID(),
																sdl.getProductListPerDistrPoint()
																		.getSizeDefinition()
																		.getID(),
																sdl.getProductListPerDistrPoint()
																		.getFinishingMethod()
																		.getID())));
							}
							// ---
							// Copy Rental Quantities
							// ---
							if (copyRentalQuantities) {
								// Rental adjustments are loaded by the ID of the destination
								// product-list record, which the create or the unique-constraint
								// fallback above has just set. One summed adjustment is written
								// only when that record already carries adjustments; a newly
								// created record has none.
								ArrayList rentalQuantities = pdRentalQuantityAdjustment.loadAll(sdl.getProductListPerDistrPoint().getID());
								if (rentalQuantities != null && rentalQuantities.size() > 0) {
									RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
									rqa.setProductListPerDistributionPoint(sdl.getProductListPerDistrPoint());
									rqa.setAdjustmentDate(new java.sql.Date(System.currentTimeMillis()));
									rqa.setRemark(getResourceBundle().getString("msgCopyfrom_another"));
									
									
									int amount = 0;
									Iterator it1 = rentalQuantities.iterator();
									while (it1.hasNext()) {
										RentalQuantityAdjustment po = (RentalQuantityAdjustment) it1.next();

										// The reason code is taken from the first adjustment that
										// has one. The quantities of all adjustments are summed
										// into one new adjustment dated today.
										if (rqa.getReasonCode() == null)
											rqa.setReasonCode(po.getReasonCode());
												
										amount += po.getQuantity();
									}
									rqa.setQuantity(amount);
									pdRentalQuantityAdjustment.create(rqa);
									
								}
							}
							// ---
							// Copy Temporary delivery
							// ---
							if (copyTemporaryStops) {
								ArrayList temporaryDeliveryStops = sdl.getTemporaryDeliveryStops();
								ArrayList tempDeliveryStops = new ArrayList();
								if (temporaryDeliveryStops != null) {
									Iterator it2 = temporaryDeliveryStops.iterator();
									while (it2.hasNext()) {
										IPOChild tds = (IPOChild) it2.next();
										// Flag 'I' on each temporary stop marks it to be inserted
										// with the new line rather than kept as an existing
										// record.
										tds.setDbFlag('I');

										tempDeliveryStops.add(tds);

									}
								}

								sdl.setTemporaryDeliveryStops(tempDeliveryStops);
							}

							// ---
							// Create the record.
							// ---
							pdStandardDeliveryLine.create(sdl);
							proxyPL.setMessage("Create Product " + oldPLPDP.getProduct().getCode());

						} catch (Exception ex) {
							proxyPL.setMessage("Fail to add Product " + oldPLPDP.getProduct().getCode()+ " " + ex.getMessage());
							ExceptionHandlerServer.handleWithLogOnly(ex, "Copy Standard Deliveries");

						}
					}
				}

			}

		} catch (ServerArchipelException | ProcessCancelledException ex) {			
			proxyPL.setMessage(ex.getMessage());
			ExceptionHandlerServer.handle(ex);
			return;

		} finally {
			proxyPL.endProcess(getSession());
		}

	}

	/**
	 * If the destination cp already has standard delivery lines (swap or rental), 
	 * the method won't copy the lines. It means that if we want to use the method, the destination cp
	 * must not have any standard delivery lines (ex. if we create a new sdl) 
	 * 
	 * @param pl
	 * @param destinationConsumptionPointID
	 * @param customerID
	 * @param includeDEEProducts
	 * @throws ServerArchipelException
	 */
	public void copyFromProductListPerCustomer(CallbackObject pl,
			long destinationConsumptionPointID, long customerID,
			boolean includeDEEProducts) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		String errorMessage = "";

		String msg_prod = "";
		String msg_OK = "OK";
		String msg_NotOK = "Not OK";
		boolean createrecord = false;
		int noCopiedProducts = 0;

		try {
			proxyPL = new ProxyCallbackProgressListener(pl);
			proxyPL.startProcess();

			// ---
			// Obtain the data
			// ---
			errorMessage = getResourceBundle().getString("msgFailed_to_find_source");
			long toDepartmentID = HelperService.getIDByCode(
					"DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID",
					Long.valueOf(destinationConsumptionPointID));
			errorMessage = getResourceBundle().getString("msgFailed_to_find5");
			// if this consumption point department belongs to customers
			// with stock count schedule
			ArrayList<Department> stockCountScheduleDep = pdStockCountSchedule
					.getAllDeptForCustomer(customerID);
			boolean isDepartmentStockSchedule = false;
			// A destination department with a stock count schedule gets ordering method 1 on new
			// records; any other department gets 2.
			if (stockCountScheduleDep.contains(new Department(toDepartmentID))) {
				isDepartmentStockSchedule = true;
			}
			errorMessage = getResourceBundle().getString("msgFailed_to_find6");			
			// Only active products should be copied.
			// Get the plpc
			ArrayList<ProductListPerCustomer> products = pdProductListPerCustomer
					.getCollection(null, customerID, true, false, false, false);
			// Without any product list for the customer the method throws. This is a
			// RuntimeException, so it is not caught by the handler below, but the finally block
			// still runs.
			if (products == null || products.isEmpty()) {
				throw new RuntimeException(getResourceBundle().getString("msgNoPLPC"));
			}
			// Sort by product code
			products = contractService.sortByProductCodes(products);

			// Get delivery scheme
			ArrayList<CustomerDeliverySchemePerWeek> delSchemes = pdCustomerDeliveryScheme
					.loadAllInfo(customerID);
			CustomerDeliverySchemePerWeek cds = null;
			// A missing delivery scheme is not fatal. cds stays null, and products that need a
			// fixed delivery are later reported as Not OK.
			if (delSchemes == null || delSchemes.size() == 0) {
				proxyPL.setMessage(getResourceBundle().getString("msgNoDelScheme"));
			} else {
				cds = delSchemes.get(0);
			}

			errorMessage = getResourceBundle().getString("msgFailed_to_find7");
			long toCPStdDelivID = pdStandardDelivery
					.getDeliveryStandardForDistributionPoint(
							destinationConsumptionPointID);

			// ---
			// For each product that is active (= no enddate).
			// Create a standard lines for the new
			// ---
			proxyPL.setNoOfUnitsBar(products.size());
			String msg = ABSUtil.rightPad(getResourceBundle().getString("msgProductCode"), 12, ' ') + " " +
						 ABSUtil.rightPad(getResourceBundle().getString("msgSizeCode"), 9, ' ') + " "  +
						 ABSUtil.rightPad(getResourceBundle().getString("msgFinMethod"), 10, ' ') + " " +
						 ABSUtil.rightPad(getResourceBundle().getString("msgCopy"), 9, ' ') + " " +
						 ABSUtil.rightPad(getResourceBundle().getString("msgRemark"), 10, ' ') + " ";
						

			proxyPL.setMessage(msg);
			proxyPL.setMessage(ABSUtil.rightPad("", 75, '-'));
			for (ProductListPerCustomer plpc : products) {
				proxyPL.incrementBar();
				
				msg_prod = ABSUtil.rightPad(plpc.getProduct().getCode(), 12, ' ') + " " +
						   ABSUtil.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " " + 
						   ABSUtil.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " ";				
				
				// do not copy "*" size
				if (plpc.getSizeDefinition().getCode().equals("*")) {
					msg = msg_prod; 
					msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgSize*"), 10, ' ');
					proxyPL.setMessage(msg);
					continue;
				}
				try {

					ProductListPerDistributionPoint newPlpd = new ProductListPerDistributionPoint();
					newPlpd.setDistributionPoint(new DistributionPoint(
							destinationConsumptionPointID));
					newPlpd.setCountSequence((short) (pdProductListPerDistributionPoint
							.getMaxSequenceForDistributionPoint(destinationConsumptionPointID) + 1));
					newPlpd.setProduct(plpc.getProduct());
					newPlpd.setSizeDefinition(plpc.getSizeDefinition());
					newPlpd.setFinishingMethod(plpc.getFinishingMethod());
					newPlpd.setOrderingMethod((byte) (isDepartmentStockSchedule ? 1
							: 2));
					newPlpd.setHolydayUsageFactor(100);
					newPlpd.setDelQtyPrevYear(0);
					newPlpd.setPrevYear(0);
					newPlpd.setPlannedDelQtyCurrentYear(0);
					errorMessage = getResourceBundle().getString("msgFailed_to_create");

					// if is delayed even exchanged and the parameter
					// includeDEEProducts is false, not create
					if (!includeDEEProducts && plpc.getDelayedEvenExchange() != 0) {
						msg = msg_prod; 
						msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"), 10, ' ');
						proxyPL.setMessage(msg);
						continue;
					}

					try {
						newPlpd.setID(pdProductListPerDistributionPoint
								.create(newPlpd));
						createrecord = true;
					} catch (obvatia.exceptions.UniqueConstrainedException ex) {
						msg = msg_prod; 
						newPlpd.setID(pdProductListPerDistributionPoint
								.getPLPDPID(destinationConsumptionPointID,
										newPlpd.getProduct().getID(), newPlpd
												.getSizeDefinition().getID(),
										newPlpd.getFinishingMethod().getID()));
					}

					// Get the season, if exists a line for every season
					if (plpc.getSeasonType() != null) {
						ArrayList<Season> seasons = pdSeason.loadAll(plpc
								.getSeasonType().getID());

						if(seasons!=null){
							StringBuilder sb = new StringBuilder(msg);
							for (Season season : seasons) {
								StandardDeliveryLine sdh = new StandardDeliveryLine();
								sdh.setStandardDelivery(new StandardDelivery(
										toCPStdDelivID));
								sdh.setProductListPerDistrPoint(newPlpd);
								sdh.setDateActive(new java.sql.Date(System
										.currentTimeMillis()));
								sdh.setDateInactive(plpc.getDateInactive());
								sdh.setProductListPerCustomerID(plpc.getID());
								// Make a line for every season.
								sdh.setSeason(season);

								// Fixed delivery = delivery scheme must exist
								if (includeDEEProducts
										|| plpc.getDelayedEvenExchange() == 0) {
									sdh.setDeliveryScheme(cds);
								}

								// Check if delivery scheme exists
								errorMessage = getResourceBundle().getString("msgFailed_to_create4");
								// Because of the check just above, this condition is always true
								// here, so the else branch is not reached.
								if (includeDEEProducts
										|| plpc.getDelayedEvenExchange() == 0
										|| sdh.getDeliveryScheme() != null) {
									// check if the line already exists!
									// if true, do not create
									boolean sdlExists = pdStandardDeliveryLine
											.existsLinesForProductListDistributionPoint(newPlpd
													.getID());
									// The existence check is done per product-list record and not
									// per season. Once the first season's line is created, later
									// seasons of the same product find it and are skipped with
									// "already exists". The continue moves on to the next season.
									if (sdlExists) {
										sb.append(ABSUtil.rightPad(msg_NotOK, 9, ' ') +
												" "	+ ABSUtil.rightPad(getResourceBundle().getString("msgAlreadyExist"), 10, ' '));
										proxyPL.setMessage(String.valueOf(sb));
										continue;
									}

									pdStandardDeliveryLine.create(sdh);
									createrecord = true;

								} else {
									sb = new StringBuilder(msg_prod);
									sb.append(ABSUtil.rightPad(msg_NotOK, 9, ' ') +
											  " " + ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"), 10, ' '));
									proxyPL.setMessage(String.valueOf(sb));
									createrecord = false;
									break;
								}
							}
							msg = String.valueOf(sb);
						}
						
					} else {
						StandardDeliveryLine sdh = new StandardDeliveryLine();
						sdh.setStandardDelivery(new StandardDelivery(
								toCPStdDelivID));
						sdh.setProductListPerDistrPoint(newPlpd);
						sdh.setDateActive(new java.sql.Date(System
								.currentTimeMillis()));
						sdh.setDateInactive(plpc.getDateInactive());
						sdh.setProductListPerCustomerID(plpc.getID());

						// Fixed delivery = delivery scheme must exist
						if (includeDEEProducts
								|| plpc.getDelayedEvenExchange() == 0) {
							sdh.setDeliveryScheme(cds);
						}

						// Check if delivery scheme exists
						errorMessage = getResourceBundle().getString("msgFailed_to_create4");
						if (!includeDEEProducts
								&& plpc.getDelayedEvenExchange() != 0
								&& sdh.getDeliveryScheme() == null) {
							msg = msg_prod; 
							msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') + " " + ABSUtil.rightPad(getResourceBundle().getString("msgNoFixedDelivery"), 10, ' ');
							proxyPL.setMessage(msg);
							createrecord = false;
							
						} else {
							// check if the line already exists!
							// if true, do not create
							boolean sdlExists = pdStandardDeliveryLine
									.existsLinesForProductListDistributionPoint(newPlpd
											.getID());
							if (sdlExists) {
								msg += ABSUtil.rightPad(msg_NotOK, 9, ' ') +
									   " " + ABSUtil.rightPad(getResourceBundle().getString("msgAlreadyExist"), 10, ' ');
								proxyPL.setMessage(msg);
								continue;
							}
							
							pdStandardDeliveryLine.create(sdh);
							createrecord = true;
							
						}
					}
					// The OK line and the count are produced only when a record or line was
					// created for this product. The flag is then reset for the next product.
					if (createrecord) {
						proxyPL.setMessage(msg_prod + " " + ABSUtil.rightPad(msg_OK, 9, ' '));
						createrecord = false;
						noCopiedProducts++;
					}

				} catch (Exception ex) {					
					proxyPL.setMessage(getResourceBundle().getString("msgFailProduct") + plpc.getProduct().getCode() + " " + ex.getMessage());
					ExceptionHandlerServer.handleWithLogOnly(ex, "Copy Standard Deliveries");
				}
			}

			// Commit is called explicitly once after all products, so lines that were created are
			// kept even when single products failed.
			Transaction.commit();

		} catch (ServerArchipelException | ProcessCancelledException ex) {			
			proxyPL.setMessage(errorMessage);
			return;

		} finally {
			// The total is reported from the finally block, so it also appears after an early
			// return.
			proxyPL.setMessage(getResourceBundle().getString("msgTotalProductsCopied") + " " + noCopiedProducts);
			proxyPL.endProcess(getSession());
		}

	}
	
	@Override
	public long getPLPCFinishingMethod(long customerID, long productID, long sizeID) throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCFinishingMethod(customerID, productID,
				sizeID);
	}

	@Override
	public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		return pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, productID, sizeID, finishingMethodID);
	}	

}
