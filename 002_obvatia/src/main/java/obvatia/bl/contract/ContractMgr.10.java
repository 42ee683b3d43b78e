package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.contract.IPDCompetitor;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerCostReportPrice;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.garment.IPDFinishingCode;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.ors.IPDTreatmentCheckScheme;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager serving contract, price list, delivery and contact related
 * queries and operations.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {
	
	private transient IPDCompetitor pdCompetitor;

	// PLPC Declaration
	private transient IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;

	private transient IPDStandardDelivery pdStandardDelivery;

	private transient IPDStandardDeliveryLine pdStandardDeliveryLine;

	private transient IPDProductListPerCustomer pdProductListPerCustomer;

	private transient IPDGainLostReason pdGainLostReason;

	private transient IPDDeliveryScheme pdDeliveryScheme;

	private transient IPDResidualValueScheme pdResidualValueScheme;

	private transient IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

	private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

	private transient IPDWearer pdWearer;

	private transient IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;

	private transient IPDGeneralPriceList pdGeneralPriceList;

	private transient IPDPriceListPerCustomer pdPriceListPerCustomer;

	private transient IPDSeasonType pdSeasonType;

	private transient IPDWorkOrderLine pdWorkOrderLine;

	private transient IPDWorkOrder pdWorkOrder;
	
	private transient IPDCustomerActivities pdCustomerActivities;
	
	private transient IPDContractCustomer pdCustomerContracts;

	private transient IPDContract pdContract;

	private transient IPDContractPriceList pdContractPriceList;

	private transient IPDWashingProcess pdWashingProcess;

	private transient IPDFinishingCode pdFinishingCode;

	private transient IPDTreatmentCheckScheme pdTreatmentCheckScheme;

	private transient IPDLabelLayout pdLabelLayout;

	private transient IPDEmailSetting pdEmailSetting;
	
	private transient IPDCustomerCostReportPrice pdCustomerReportPrice;

	/**
	 * @see obvatia.bl.contract.IContractMgr#getFixedInfoForCombosInPLPCScreen
	 */
	public ArrayList getFixedInfoForCombosInPLPCScreen()
			throws ServerArchipelException {
		// The result list always holds nine entries, in a fixed order that callers index by
		// position. In order these are: residual value schemes, season types, washing processes,
		// finishing codes, treatment check schemes, gain reasons, competitors, lost reasons and
		// label layouts. A failed lookup is logged and leaves null in its slot, so the positions
		// never shift.
		ArrayList info = new ArrayList(9);
		SelectionCriteria sc = new SelectionCriteria();
		try {
			// Residual value schemes and competitors are read with no filter.
			info.add(pdResidualValueScheme.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			sc.addCondition("active",
				1, "Y", 9);
			info.add(pdSeasonType.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// The criteria object is shared between lookups, so it must be reset before each new
		// condition or the filters would pile up.
		sc.resetConditions();
		try {
			sc.addCondition("type", 1,
					Integer.valueOf(0),
					9);
			info.add(pdWashingProcess.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("active", 1, "Y",
					9);
			info.add(pdFinishingCode.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("active_YN",
					1, Boolean.valueOf(true),
					9);
			info.add(pdTreatmentCheckScheme.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// gainlost reason for contractcustomer
		sc.resetConditions();
		try {
			sc.addCondition("gainreason",
					1, "Y", 9);
			info.add(pdGainLostReason.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// competitor
		try {
			info.add(pdCompetitor.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// lost reason for contractcustomer
		sc.resetConditions();
		try {
			sc.addCondition("lostreason",
					1, "Y", 9);
			info.add(pdGainLostReason.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// label layouts of label type 5
		sc.resetConditions();
		try {
			sc.addCondition("labelType", 1,
					Integer.valueOf(5),
					9);
			info.add(pdLabelLayout.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		return info;
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getDeliveryStandardForDistributionPoint(long)
	 */
	public long getDeliveryStandardForDistributionPoint(
			long distributionpointID) throws ServerArchipelException {
		return pdStandardDelivery
				.getDeliveryStandardForDistributionPoint(distributionpointID);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#existsNotCompletedWorkOrders(long,
	 *      long, long, long)
	 */
	public boolean existsNotCompletedWorkOrders(long wearerEmploymentID,
			long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		ArrayList list = pdWorkOrder.existsNotCompletedWorkOrders(
				wearerEmploymentID, productID, sizeDefinitionID,
				finishingMethodID);
		// Any row returned counts as an open work order, and an empty list gives false.
		return list.size() > 0;
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#addTempDelStops(
	 *      obvatia.bl.PersistentObject, long,
	 *      long, long, long, long, long, ArrayList)
	 */
	@AbsTransactional(doCommit = true)
	public void addTempDelStops(PersistentObject obj, long customerID,
			long productID, long sizeID, long fmID, long tempDelStopStartDate,
			long tempDelStopEndDate, ArrayList overlappingTempDelStop_ids)
			throws ServerArchipelException {
		// The first element of overlappingTempDelStop_ids must be a Boolean flag, and the rest are
		// the IDs of overlapping stops. The flag is removed in place, so the caller's list is
		// changed.
		TemporaryDeliveryStop tempDelStop = (TemporaryDeliveryStop) obj;
		// With no list given, the method acts as if replacing was chosen: nothing is removed and
		// all matching standard delivery lines get a new stop.
		boolean mustReplaceOverlappingStops = true;
		if (overlappingTempDelStop_ids != null) {
			mustReplaceOverlappingStops = ((Boolean) overlappingTempDelStop_ids
					.get(0)).booleanValue();
			overlappingTempDelStop_ids.remove(0);
			// When replacing, the overlapping stops are deleted first, so the lines they covered
			// are picked up by the query below.
			if (mustReplaceOverlappingStops)
				pdTemporaryDeliveryStop
						.removeOverlappingTempStops(overlappingTempDelStop_ids);
		}
		ArrayList standardDeliveryLines = pdStandardDeliveryLine
				.getStandardDeliveriesLinesWithoutOverlappingTempDelStop(
						customerID, productID, sizeID, fmID,
						ABSUtil.fromLongToDate(tempDelStopStartDate),
						ABSUtil.fromLongToDate(tempDelStopEndDate),
						(mustReplaceOverlappingStops) ? null
								: overlappingTempDelStop_ids);
		// The same stop object is reused for every line. The ID -1 and the 'I' flag are reset
		// before each create so that each pass inserts a new row.
		Iterator it = standardDeliveryLines.iterator();
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
			tempDelStop.setStandardDeliveryLine(sdl);
			tempDelStop.setID(-1);
			tempDelStop.setDbFlag('I');
			pdTemporaryDeliveryStop.create(tempDelStop);
		}
		// When keeping overlapping stops, the existing ones get the new start and end dates
		// instead of being replaced.
		if (!mustReplaceOverlappingStops && overlappingTempDelStop_ids != null
				&& overlappingTempDelStop_ids.size() > 0) { // update existing
															// dates
			pdTemporaryDeliveryStop.updateOverlappingTempDelStops(
					overlappingTempDelStop_ids, ABSUtil
							.fromLongToDate(tempDelStopStartDate), ABSUtil
							.fromLongToDate(tempDelStopEndDate));
		}
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getOverlappingTemporaryDelStops(
	 *      long, long, long, long, long, long)
	 */
	public ArrayList getOverlappingTemporaryDelStops(long customerID,
			long productID, long sizeID, long fmID, long tempDelStopStartDate,
			long tempDelStopEndDate) throws ServerArchipelException {
		return pdTemporaryDeliveryStop.getOverlappingTemporaryDelStops(
				customerID, productID, sizeID, fmID, ABSUtil
						.fromLongToDate(tempDelStopStartDate), ABSUtil
						.fromLongToDate(tempDelStopEndDate));
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getWorkOrderIDsPerPurchaseOrderIDs(
	 *      long)
	 */
	public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID)
			throws ServerArchipelException {
		return pdWorkOrderLine.getWorkOrderIDsPerPurchaseOrderIDs(poID);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#
	 *      existsWorkOrderLine(WearerInventory)
	 */
	public boolean existsWorkOrderLine(WearerInventory wi)
			throws ServerArchipelException {
		return pdWorkOrder.existsWorkOrderLine(wi);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#getWorkOrderIDsForReport(long,
	 *      java.lang.String, ArrayList)
	 */
	public ArrayList getWorkOrderIDsForReport(long stockRoomID,
			String languageCode, ArrayList worders)
			throws ServerArchipelException {
		return pdWorkOrderLine.getWorkOrderIDsForReport(stockRoomID,
				languageCode, worders);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#notAllowedPriceListsDefined(
	 *      SelectionCriteria)
	 */
	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdGeneralPriceList.notAllowedPriceListsDefined(sc);
	}

	/**
	 * 
	 * @see obvatia.bl.contract.IContractMgr#notAllowedPriceListsDefined(
	 *      SelectionCriteria, boolean)
	 */
	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc,
			boolean isForCurrentCustomerOnly) throws ServerArchipelException {
		return pdGeneralPriceList.notAllowedPriceListsDefined(sc,
				isForCurrentCustomerOnly);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#
	 *      getCountSequencePLPDP(long, long, long, long)
	 */
	public int getCountSequencePLPDP(long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		return pdProductListPerDistributionPoint.getSeqPLPDP_PDA(
				distributionPointID, productID, sizeDefinitionID,
				finishingMethodID);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr# getPriceListPerCustomer(
	 *      long , int , long , long)
	 */
	public PriceListPerCustomer getPriceListPerCustomer(long cust_id,
			int priceType, long gpl_id, long dateActive)
			throws ServerArchipelException {
		return pdPriceListPerCustomer.getPriceListPerCustomer(cust_id,
				priceType, gpl_id, ABSUtil.fromLongToDate(dateActive));
	}

	public Contract loadContractForSearchField(String contractCode)
			throws ServerArchipelException {
		return pdContract.loadContractForSearchField(contractCode);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr# getAllWeighingCategoryPerCustomersByBU(
	 *      long, long, long, long, boolean, boolean, boolean)
	 */
	public ArrayList getAllWeighingCategoryPerCustomersByBU(long customer_id,
			long processBU_id, long invoiceBU_id, long internalProcessingBU_ID,
			boolean callFromWeighingTicketTS, boolean checkInternalBU,
			boolean checkInvoiceBU) throws ServerArchipelException {
		return pdWeighingCategoryPerCustomer.getCollectionByBU(customer_id,
				processBU_id, invoiceBU_id, internalProcessingBU_ID,
				callFromWeighingTicketTS, checkInternalBU, checkInvoiceBU);
	}
	
	public ArrayList getCutOffDateAndInvoicingBU(long customerID)throws ServerArchipelException  {
		return pdCustomerActivities.getCutOffDateAndInvoicingBU(customerID);
	}

	public IPOPrice getActualPriceForPLPC(long plpc_ID, long date)
			throws ServerArchipelException {
		return pdCustomerReportPrice.getActualPrice(plpc_ID, ABSUtil.fromLongToDate(date));
	}

	public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException {
		return pdCustomerContracts.hasDifferentMasterAccount(contractID,newCustomerID);
	}
	
	
	/**
	 * Sends one contact-submission mail per contact ID, in list order. Returns the follow-up user
	 * names that have no mail address, each listed once. Contacts for those users are skipped and
	 * the rest of the batch goes on.
	 */
	public ArrayList sendEmail(ArrayList conatctIDs) throws ServerArchipelException {
		Contact contact;
		ArrayList withoutEmail = new ArrayList();
		for (Iterator iterator = conatctIDs.iterator(); iterator.hasNext();) {
			Long contactID = (Long) iterator.next();
			// Each ID must be a Long, or the cast fails. The contact is loaded again on every
			// pass, with no caching.
			contact = (Contact) genericLoad(contactID, Contact.class);
			ABSEmailUtil absEmailUtil = (ABSEmailUtil) Main
					.getBean(ABSEmailUtil.class);
			DTOEmail dtoEmail = absEmailUtil
					.emailSettingValidations(
							getSession(),
							contact.getFollowUpByUser() != null ? contact
									.getFollowUpByUser().getID() : -1L);

			// The setting lookup depends only on the session plant, not on the contact, so it
			// gives the same result on every pass through the loop.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("PLANT_ID", 1,
					Long.valueOf(getSession().getCurrentBusinessUnit()
							.getPlant().getID()), 9);

			sc.addCondition("documentType",
					1, Long.valueOf(8L), // 8-
																// Contact
																// submission
					9);
			ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
			if (alEmailSettings != null && alEmailSettings.size() == 1) {
				EmailSetting emailSetting = (EmailSetting) alEmailSettings
						.get(0);

				MailSender mailSender = dtoEmail.getMailSender();
				mailSender.setSmtpServer(dtoEmail.getSmtpServerName());
				mailSender.setMailPort(dtoEmail.getMailPort());
				mailSender.setUserName(dtoEmail.getMailUserName());
				mailSender.setPassword(dtoEmail.getMailUserPass());

				String status = "";
				// A status outside 1..4 leaves the status text empty in the body.
				switch (contact.getStatus()) {
				case (1):
					status = getResourceBundle().getString("msgContactStatus1");
					break;
				case (2):
					status = getResourceBundle().getString("msgContactStatus2");
					break;
				case (3):
					status = getResourceBundle().getString("msgContactStatus3");
					break;
				case (4):
					status = getResourceBundle().getString("msgContactStatus4");
					break;
				}

				// Category and cause descriptions fall back to an empty string when the object or
				// its description for the current language is null. Follow-up notes fall back the
				// same way. Contact notes have no such fallback, so a null prints as "null".
				String body = ""
						+ getResourceBundle().getString("msgCustomer")
						+ " "
						+ " - " + " "
						+ contact.getCustomerLink().getCustomerNumber() + " "
						+ contact.getCustomerLink().getName() + "\r\n"
						+ getResourceBundle().getString("msgContact")
						+ contact.getCallNumber()
						+ ((contact.getContactCategory() != null && contact
								.getContactCategory().getDescription(
										getSession().getCurrentLanguage()) != null) ? contact
								.getContactCategory()
								.getDescription(getSession().getCurrentLanguage())
								.getDescription()
								: "")
						+ "\r\n"
						+ getResourceBundle().getString("msgCause")
						+ ((contact.getContactCause() != null && contact
								.getContactCause().getDescription(
										getSession().getCurrentLanguage()) != null) ? contact
								.getContactCause()
								.getDescription(getSession().getCurrentLanguage())
								.getDescription()
								: "")
						+ "\r\n"
						+ getResourceBundle().getString("msgStatus")
						+ status
						+ "\r\n"
						+ getResourceBundle().getString("msgReportedby")
						+ contact.getContactPersonName()
						+ "\r\n"
						+ getResourceBundle().getString("msgPriority")
						+ contact.getPriority()
						+ "\r\n"
						+ getResourceBundle().getString("msgFollowUpRequiredBy")
						+ contact.getFollowUpByUserName()
						+ "\r\n"
						+ getResourceBundle().getString("msgContactNotes")
						+ contact.getContactNotes()
						+ "\r\n"
						+ getResourceBundle().getString("msgFollowUpNotes")
						+ (contact.getFollowUpNotes() != null ? contact
								.getFollowUpNotes() : "");


				try {
					String[] to = new String[1];
					to[0] = dtoEmail.getMailTo();
					if (to[0] == null) {
						if (!withoutEmail.contains(contact
								.getFollowUpByUserName()))
							withoutEmail.add(contact.getFollowUpByUserName());
						// This continue skips only this contact, so a missing address never stops
						// the batch and no mail is sent for it.
						continue;
					}

					mailSender
							.sendEmail(
									to,
									null,
									null,
									emailSetting.getFromAccount(),
									getResourceBundle().getString("msgContact")
											+ " "
											+ contact.getCallNumber()
											+ " - "
											+ contact.getCustomerLink()
													.getCustomerNumber()
											+ " "
											+ contact.getCustomerLink()
													.getName()
											+ " "
											+ ((contact.getContactCategory() != null && contact
													.getContactCategory()
													.getDescription(
															getSession()
																	.getCurrentLanguage()) != null) ? contact
													.getContactCategory()
													.getDescription(
															getSession()
																	.getCurrentLanguage())
													.getDescription()
													: ""), body,
									(java.lang.String[]) null);
				} catch (SendEmailException see) {
					// A failed send is passed to the handler and the loop goes on, so one bad mail
					// does not stop the rest. The failing contact is not added to the returned
					// list.
					ExceptionHandlerServer.handle(see);
				}

			} else {
				// Any count other than exactly one matching setting, zero or several, aborts the
				// whole call with this exception. Mails already sent for earlier contacts in the
				// list stay sent.
				throw new ServerArchipelException(getResourceBundle()
						.getString("msgEmail1")
						+ " "
						+ getResourceBundle()
								.getString("msgGenStatementsPlant")
						+ " "
						+ getSession().getCurrentBusinessUnit().getPlant()
								.getCode()
						+ " "
						+ getResourceBundle().getString("msgTypeLog")
						+ " "
						+ getResourceBundle().getString("msgEmail2")
						+ " "
						+ getResourceBundle().getString("msgAddSettings"));
			}

		}
		return withoutEmail;
	}


	/**
	 * @see obvatia.bl.contract.IContractMgr#
	 * 		getHighestFreqDelSchemePerCustomerPLPC(long, long,long,long)
	 */
	public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(
			long customerID, long prodID, long sizeID, long fmID)
			throws ServerArchipelException {
		return pdDeliveryScheme.getHighestFreqDelSchemePerCustomerPLPC(
				customerID, prodID, sizeID, fmID);
	}

	/**
	 * @see obvatia.bl.contract.IContractMgr#
	 * 		updateDeeDeliveryScheme(long, long)
	 */
	@AbsTransactional(doCommit = true)
	public void updateDeeDeliveryScheme(long plpcID, long deliverySchemeID)
			throws ServerArchipelException {
		pdProductListPerCustomer.updateDeeDeliveryScheme(plpcID,
				deliverySchemeID);
	}

	/**
	 * @see IPD#getAllOtherPLPCs(long, SelectionCriteria)
	 */
	public ArrayList getAllOtherPLPCs(long plpcID, SelectionCriteria sc)
			throws ServerArchipelException {
		return pdProductListPerCustomer.getAllOtherPLPCs(plpcID, sc);
	}

	/**
	 * @see IPD#updateChargeExcess(int, ArrayList)
	 */
	@AbsTransactional(doCommit = true)
	public void updateChargeExcess(int chargeExcess, ArrayList plpcIDs)
			throws ServerArchipelException {
		pdProductListPerCustomer.updateChargeExcess(chargeExcess, plpcIDs);
	}

	/**
	 * @see IPD#getPLPCDeliveryHistory(SelectionCriteria)
	 */
	public ArrayList getPLPCDeliveryHistory(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCDeliveryHistory(sc);
	}

	/**
	 * @see IPD#getCollectionForRelatedLoanBilling(SelectionCriteria)
	 */
	public ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdRentalQuantityAdjustment
				.getCollectionForRelatedLoanBilling(sc);
	}

	/**
	 * @see IPD#getCollectionForReportResidualPoolItems(
	 *      SelectionCriteria, long)
	 */
	public ArrayList getCollectionForReportResidualPoolItems(
			SelectionCriteria sc, long customer_ID)
			throws ServerArchipelException {
		return pdResidualValueScheme.getCollectionForReportResidualPoolItems(
				sc, customer_ID);
	}

	/**
	 * @see IPD#updateEndDateOnCustContract(ContractCustomer)
	 */
	@AbsTransactional(doCommit = true)
	public void updateEndDateOnCustContract(ContractCustomer contractCust)
			throws ServerArchipelException {
		pdCustomerContracts.updateEndDateOnCustContract(contractCust);
	}

	/**
	 * @see IPD#disconnectPriceListFromContract( long, long, int )
	 */
	@AbsTransactional(doCommit = true)
	public void disconnectPriceListFromContract(long gpl_ID, long cpl_ID,
			int pricetype) throws ServerArchipelException {

		// Three writes happen in one committed transaction. The contract price list is marked as
		// not agreed, the general price list's usage is set to 0, and then the customer price
		// lists are unlinked for the given price type.
		pdContractPriceList.updateColumn("CONTRACTPRICELIST",
				"AGREED", cpl_ID, "N");
		pdGeneralPriceList.updateColumn("GENERALPRICELIST",
				"USAGE", gpl_ID, 0);
		pdPriceListPerCustomer.disconnectPriceListFromContract(gpl_ID,
				pricetype);
	}

	/**
	 * see IPD#isPriceListInUseByCustomers(long, int)
	 */
	public boolean isPriceListInUseByCustomers(long gpl_id, int priceType)
			throws ServerArchipelException {
		return pdPriceListPerCustomer
				.isPriceListInUseByCustomers(gpl_id, priceType);
	}

	/**
	 * see IPD#deletePriceListFromContractAndGeneralPriceList(long, long)
	 */
	@AbsTransactional(doCommit = true)
	public void deletePriceListFromContractAndGeneralPriceList(long cpl_id,
			long gpl_id) throws ServerArchipelException {

		// The contract price list row is removed before the general price list it points to.
		pdContractPriceList.remove(cpl_id);
		pdGeneralPriceList.remove(gpl_id);
	}

	/**
	 * see IPD#arePricesDefinedForPriceList(long,int)
	 */
	public boolean arePricesDefinedForPriceList(long generalPriceListID,
			int priceType) throws ServerArchipelException {
		// The initial false is always overwritten by the call below.
		boolean arePricesDefinedForPriceList = false;
		arePricesDefinedForPriceList = pdGeneralPriceList
				.arePricesDefinedForPriceList(generalPriceListID, priceType);
		return arePricesDefinedForPriceList;
	}

	/**
	 * 
	 * see IPD#getAllActivePoolProductsPerCustomer(long, long)
	 */
	public ArrayList<Product> getAllActivePoolProductsPerCustomer(
			long customerID, long languageID) throws ServerArchipelException {
		return pdProductListPerCustomer
				.getAllActivePoolProductsPerCustomer(customerID, languageID);
	}

	/*
	 * @see IPD#getDeliveryPointOfEmployment(long, int)
	 */
	public long getDeliveryPointOfEmployment(long wearerID, int seqNr)
			throws ServerArchipelException {
		return pdWearer.getDeliveryPointOfEmployment(wearerID, seqNr);
	}

}
