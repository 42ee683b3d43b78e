package obvatia.bl.billing;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {

	private IPDInvoiceHeader pdInvoiceHeader;

	private IPDARTransaction pdARTransaction;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDSoilCount pdSoilCount;

	private IPDSoilCountLine pdSoilCountLine;

	private IPDLanguage pdLanguage;

	private IPDInvoiceAppendix pdInvoiceAppendix;

	private IPDBankInstitution pdBankInstitution;

	private IPDPlant pdPlant;

	private IPDContact pdContact;

	private IPDCustomerBillingInfo pdCustomerBillingInfo;

	private IPDStockQuantity pdStockQuantity;

	/**
	 * processWorkOrderToMove
	 * @param woId
	 * @param origin
	 * @param sourceStockroomLocation
	 * @param targetStockroomLocation
	 * @param packingNote
	 * @param destinationDate
	 * @throws ServerArchipelException
	 */
	public void processWorkOrderToMove(long woId, int origin, long sourceStockroomLocation, long targetStockroomLocation,
			boolean packingNote, java.sql.Date destinationDate) throws ServerArchipelException {
		try {
			pdStockQuantity.processWorkOrderToMove(woId, origin, sourceStockroomLocation, targetStockroomLocation,
					packingNote, destinationDate);
		} catch (Exception e) {
			// Exceptions from the move are passed to the server exception handler instead of being
			// declared one by one.
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * checkAppendixToBeReturnedGarments
	 * @param customerNumber
	 * @param languageCode
	 * @param invHeaderId
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId)
			throws ServerArchipelException {
		return pdInvoiceAppendix.checkAppendixToBeReturnedGarments(customerNumber, languageCode, invHeaderId);
	}

	/**
	 * checkAppendixInvoiceAdditions
	 * @param invHeaderID
	 * @param languageCode
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException {
		String companyShortName = AppServer.getInstance().getCompanyShortName();
		// The BNL company uses its own appendix check, which also takes the language code; all
		// others ignore the language.
		if (CustomerCode.BNL.getCode().equalsIgnoreCase(companyShortName)) {
			return pdInvoiceAppendix.checkAppendixInvoiceAdditionsBNL(invHeaderID, languageCode);
		}
		return pdInvoiceAppendix.checkAppendixInvoiceAdditions(invHeaderID);
	}

	/**
	 * getLastCollectedARTransaction
	 * @param customerID
	 * @param isWMU
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException {
		return pdARTransaction.getLastCollectedARTransaction(customerID, isWMU);
	}

	/**
	 * getAdditionalPwbDataForInvoiceAppendix
	 * @param invoiceID
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException {
		return pdInvoiceHeader.getAdditionalPwbDataForInvoiceAppendix(invoiceID);
	}

	/**
	 * createContactForSoilCount
	 * @param bu
	 * @param obj
	 * @param date
	 * @param productCode
	 * @param sizeCode
	 * @param finishingMethodCode
	 * @param quantity
	 * @param isInscan 0=sc   1=inscan
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public Contact createContactForSoilCount(BusinessUnit bu, PersistentObject obj, Date date, String productCode, String sizeCode,
			String finishingMethodCode, int quantity, int isInscan) throws ServerArchipelException {
		Contact call = new Contact();
		// The call number comes from a sequence named per business unit code, so each business
		// unit numbers its contacts separately.
		long callNumber = pdContact.getSequenceNextVal("SEQ_CONTACTMGR_" + bu.getCode());
		call.setCallNumber(callNumber);
		// isInscan selects how obj is read: 0 means a distribution point, so customer and
		// department are both linked; 1 means a customer with no department. Any other value links
		// neither.
		if (isInscan == 0) {
			DistributionPoint dip = (DistributionPoint) obj;
			call.setCustomerLink(new CustomerLink(dip.getDepartment().getCustomer().getID()));
			call.setDepartmentLink(new DepartmentLink(dip.getDepartment().getID()));
		} else if (isInscan == 1) {
			Customer customer = (Customer) obj;
			call.setCustomerLink(new CustomerLink(customer.getID()));
			call.setDepartmentLink(null);
		}
		call.setBusinessUnit(bu);
		call.setContactCategory(bu.getContactCategory());
		call.setCreatedByUser(getSession().getSysUserProfile());
		call.setFollowUpByUser(bu.getFollowUpUser());
		call.setNewDate(new java.sql.Date(System.currentTimeMillis()));
		// Follow-up, in-progress and close dates are set to the maximum dates from ABSUtil, so the
		// contact starts with none of them reached.
		call.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
		call.setInprogressDate(ABSUtil.getABSMaxDate());
		call.setCloseDate(ABSUtil.getABSMaxDate());
		call.setStatus(2);
		call.setContactPersonName(null);
		call.setContactPerson(null);
		call.setFollowUpByUserName(null);
		call.setCreatedByUserName(getSession().getSysUserProfile().getName());
		call.setFollowUpNotes(null);
		call.setAttachment(null);
		call.setShowOnRouteList(false);
		call.setInProgressByUser(null);
		call.setClosedByUser(null);
		call.setPriority(2);

		// set contact notes
		pdPlant.loadInfo(bu.getPlant());
		pdLanguage.loadInfo(bu.getPlant().getLanguage());
		// The plant language code must be at least 5 characters, language in positions 0-1 and
		// country in 3-4, e.g. "nl_BE" gives locale nl/BE.
		String langCode = bu.getPlant().getLanguage().getCode().substring(0, 2).toLowerCase();
		String country = bu.getPlant().getLanguage().getCode().substring(3, 5).toUpperCase();
		ABSResourceBundle myResources = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(langCode, country));
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

		String notes = myResources.getString("contactNotesDate") + " " + df.format(date) + "\n";
		if (isInscan == 0) {
			DistributionPoint dip = (DistributionPoint) obj;
			notes += myResources.getString("contactNotesCustomer") + " "
					+ dip.getDepartment().getCustomer().getNumber() + "\n" + myResources.getString("contactNotesDepartment") + " "
					+ dip.getDepartment().getNumber() + "\n" + myResources.getString("contactNotesConsumptionPoint") + " "
					+ dip.getDistributionPointNumber() + "\n";
		} else if (isInscan == 1) {
			Customer customer = (Customer) obj;
			notes += myResources.getString("contactNotesCustomer") + " " + customer.getNumber() + "\n";
		}

		notes += myResources.getString("contactNotesProduct") + " " + productCode + "\n"
				+ myResources.getString("contactNotesSize") + " " + sizeCode + "\n"
				+ myResources.getString("contactNotesFinishingMethod") + " " + finishingMethodCode + "\n";

		if (isInscan == 0) {
			// A quantity of -999 leaves out the quantity line from the notes.
			notes += (quantity == -999 ? "" : (myResources.getString("contactNotesQuantity") + " " + quantity + "\n"))

					+ (myResources.getString("contactNotesMessageForSoilCount"));
		} else if (isInscan == 1) {
			notes += (myResources.getString("contactNotesMessageForInscan"));
		}

		call.setContactNotes(notes);
		call.setID(pdContact.create(call));

		return call;
	}

	/**
	 * getAllBankInstitutionsForCombo
	 * @param sc
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public ArrayList getAllBankInstitutionsForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return pdBankInstitution.getCollectionForCombo(sc);
	}

	/**
	 * getARAgingDueDate
	 * @param invoiceHeaderID
	 * @return
	 */
	public Date getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException {
		Date dueDate = null;

		try {
			dueDate = pdInvoiceHeader.getPaymentTermsDueDate(invoiceHeaderID);
		} catch (ServerArchipelException e) {
			dueDate = null;
			ExceptionHandlerServer.handle(e);
		}

		return dueDate;
	}

	/**
	 * get the financial amounts (current, 30, 60, 90 and more) of a debtor
	 * @param debtorID
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public ArrayList getFinancialAmounts(long debtorID) throws ServerArchipelException {
		Customer cust = new Customer(debtorID);
		CustomerBillingInfo cbi = null;
		try {
			cbi = new CustomerBillingInfo();
			cbi.setID(debtorID);
			this.pdCustomerBillingInfo.loadInfo(cbi, false);
		} catch (NoDataFoundException e) {
			cbi = null;
		}
		cust.setCustomerBillingInfo(cbi);

		return getFinancialAmounts(cust);
	}

	/**
	 * get the financial amounts (current, 30, 60, 90 and more) of a customer
	 * @param cust
	 * @return
	 */
	public ArrayList getFinancialAmounts(Customer cust) {
		ArrayList arr = new ArrayList(4);
		ARAgingControlDTO arAgingControlDTO = null;
		ArrayList data = new ArrayList();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("open", 1, "null", 9);
			sc.addCondition("not_child_consolid", 1, "null", 9);
			// A null customer filters on customer ID -1.
			long customerId = cust == null ? -1 : cust.getID();
			CustomerBillingInfo cbi = (cust == null ? null : cust.getCustomerBillingInfo());
			if (cbi != null && cbi.getPayByCustomerType() != 0) {
				sc.addCondition("debtorOrPayByCust", 1, Long.valueOf(customerId), 9);
			} else {
				sc.addCondition("customer", 1, Long.valueOf(customerId), 9);
			}
			Date refferenceDate = null;
			// This condition is never added above, so co is always null here and no reference date
			// is used.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("from_date_report_delinquency_letter");
			if ((sc != null) && (co != null)) {
				refferenceDate = ABSUtil.fromLongToDate((Long) co.value);
				sc.removeCondition(co);
			}

			data = getARTransForAragingControl(sc);

			// With no open transactions, every amount is zero from a fresh DTO.
			if (data == null || data.size() == 0) {
				arAgingControlDTO = new ARAgingControlDTO();
			} else {
				// take in consideration the reference date if any was given
				arAgingControlDTO = populateAgeAmounts(data, refferenceDate);
			}

			arr.add(0, Double.valueOf(arAgingControlDTO.getAmountCurrent()));
			arr.add(1, Double.valueOf(arAgingControlDTO.getAmount30()));
			arr.add(2, Double.valueOf(arAgingControlDTO.getAmount60()));
			// The list always has four entries when no exception occurs: current, 30, 60, and 90
			// plus 120 added together into one value.
			arr.add(3, Double.valueOf(arAgingControlDTO.getAmount90() + arAgingControlDTO.getAmount120()));
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error Printing Direct Invoice");
		} finally {
			data = null;
		}

		return arr;
	}

	/**
	 * calculateSoilCountLines
	 * @param soilCount
	 * @param customerID
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public void calculateSoilCountLines(SoilCount soilCount, long customerID) throws ServerArchipelException {
		try {
			// The sort must come before the split: the break-down loop below relies on lines of
			// the same product and finishing method being adjacent, so a change of
			// product/finishing method starts a new group.
			Collections.sort(soilCount.getAllSoilLines(), new MySoilCountLinesComparator());
			ArrayList allSoilCountLines = soilCount.getAllSoilLines();
			ArrayList allLinesSizeBreakDown = new ArrayList();
			Iterator itLines = allSoilCountLines.iterator();
			while (itLines.hasNext()) {
				SoilCountLine scl = (SoilCountLine) itLines.next();
				if (scl.getProduct().isSizeBreakDown()) {
					allLinesSizeBreakDown.add(scl);
					itLines.remove();
				}
			}
			if (allLinesSizeBreakDown.size() > 0) {
				ArrayList newLines = new ArrayList();
				Iterator itLinesSZ = allLinesSizeBreakDown.iterator();
				long productID = -1;
				long fmID = -1;
				while (itLinesSZ.hasNext()) {
					SoilCountLine scl = (SoilCountLine) itLinesSZ.next();
					// Size expansion runs once per product/finishing-method group, on the first
					// line of that group; later lines of the same group skip it.
					if (productID != scl.getProduct().getID() || fmID != scl.getFinishingMethod().getID()) {
						productID = scl.getProduct().getID();
						fmID = scl.getFinishingMethod().getID();
						ArrayList allSizes = pdSoilCount.getSizeRatioLines(soilCount, scl.getProduct().getID());
						Iterator itSize = allSizes.iterator();
						while (itSize.hasNext()) {
							ProductSize ps = (ProductSize) itSize.next();
							Iterator itLinesSZ1 = allLinesSizeBreakDown.iterator();
							boolean sizeFound = false;
							// A size counts as present only when a line with the same product,
							// finishing method and that exact size definition exists; lines
							// without a size definition never match.
							while (itLinesSZ1.hasNext() && !sizeFound) {
								SoilCountLine lineSize = (SoilCountLine) itLinesSZ1.next();
								if (lineSize.getProduct().getID() == scl.getProduct().getID()
										&& lineSize.getFinishingMethod().getID() == scl.getFinishingMethod().getID()
										&& lineSize.getSizeDefinition() != null
										&& ps.getID() == lineSize.getSizeDefinition().getID()) {
									sizeFound = true;
									break;
								}
							}
							if (!sizeFound) {
								// For each size with no line yet, a copy of the group's first line
								// is made and marked 'I' with ID -1 so the store loop below
								// inserts it. Its delayed even exchange is set to -1 so it is
								// looked up from the customer's product list before insert.
								SoilCountLine newLine = (SoilCountLine) scl.makeCopy();
								// These counters are cleared on the source line after the copy is
								// taken, so the copy keeps the original counts while the source
								// line is zeroed.
								scl.setCountKeyPad(0);
								scl.setProcessedSoilCount(0);
								scl.setCountCleanReturn(0);
								scl.setCleanReturn(0);
								scl.setProcessedCleanReturn(0);
								scl.setCountHeavySoil(0);
								scl.setCountHeavySoil(0);
								scl.setProcessedHeavySoil(0);
								newLine.setSizeDefinition(new SizeDefinition(ps.getID()));
								newLine.getSizeDefinition().setCode(ps.getCode());
								newLine.setDelayedEvenExchange(-1);
								newLine.setDbFlag('I');
								newLine.setID(-1);
								newLines.add(newLine);
							}
						}
						// A group head without a size definition is dropped from the break-down
						// lines once its sizes have been generated.
						if (scl.getSizeDefinition() == null) {
							itLinesSZ.remove();
						}
					}
				}
				allLinesSizeBreakDown.addAll(newLines);
				Collections.sort(allLinesSizeBreakDown, new MySoilCountLinesComparator());

				soilCount.setAllSoilLines(allLinesSizeBreakDown);
				if (allLinesSizeBreakDown.size() > 0) {
					// The size ratio lookup only runs when break-down lines remain; the lines
					// without size break-down are appended afterwards, so they come after the
					// sorted break-down lines.
					soilCount = pdSoilCount.getSoilLinesSizeRatio(soilCount, customerID);
				}

				soilCount.getAllSoilLines().addAll(allSoilCountLines);
			}

			// store the newly created lines
			int sumcountKeyPad = 0;
			SoilCountLine prevSCL = null;
			Iterator it = soilCount.getAllSoilLines().iterator();
			while (it.hasNext()) {
				SoilCountLine scl = (SoilCountLine) it.next();
				// Only lines flagged 'I' are written; after writing they are flagged 'X' so a
				// second pass over the same soil count does not insert them again.
				if (scl.getDbFlag() == 'I') {
					if (scl.getDelayedEvenExchange() == -1) {
						int delayedEvenExchange = pdProductListPerCustomer.getDelayedEvenExchangeFromPLCP(customerID, scl.getProduct()
								.getID(), scl.getSizeDefinition().getID(), scl.getFinishingMethod().getID(), false);
						// A lookup result of -1 is stored as 0.
						scl.setDelayedEvenExchange(delayedEvenExchange == -1 ? 0 : delayedEvenExchange);
					}
					try {
						scl.setID(pdSoilCountLine.create(scl));
					} catch (Exception e) {
						int countKeyPad = scl.getCountKeyPad();
						int countHeavySoil = scl.getCountHeavySoil();
						int countCleanReturn = scl.getCountCleanReturn();
						long id = pdSoilCountLine.getUnique(scl);
						scl.setID(id);
						pdSoilCountLine.store(scl);
					}
					scl.setDbFlag('X');
				}
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	// orders by product, finishing method, lines with a counted quantity first, then size
	private static class MySoilCountLinesComparator implements Comparator<SoilCountLine> {
		@Override
		public int compare(SoilCountLine o1, SoilCountLine o2) {
			int qty1;
			int val;
			Product prod1 = o1.getProduct();
			Product prod2 = o2.getProduct();
			val = prod1.getCode().compareTo(prod2.getCode());
			if (val != 0) {
				return val;
			}

			FinishingMethod fm1 = o1.getFinishingMethod();
			FinishingMethod fm2 = o2.getFinishingMethod();
			val = fm1.getCode().compareTo(fm2.getCode());
			if (val != 0) {
				return val;
			}

			qty1 = o1.getCounted();
			int qty2 = o2.getCounted();
			// -999 is treated like 0 here: a line counts as having a quantity only when the value
			// is neither 0 nor -999. Such a line sorts first; if both lines have one, the first
			// argument still wins, so the order between them is not symmetric.
			if (qty1 != 0 && qty1 != -999) {
				return -1;
			}
			if (qty2 != 0 && qty2 != -999) {
				return 1;
			}

			qty1 = o1.getCountKeyPad();
			qty2 = o2.getCountKeyPad();
			if (qty1 != 0 && qty1 != -999) {
				return -1;
			}
			if (qty2 != 0 && qty2 != -999) {
				return 1;
			}

			qty1 = o1.getCountHeavySoil();
			qty2 = o2.getCountHeavySoil();
			if (qty1 != 0 && qty1 != -999) {
				return -1;
			}
			if (qty2 != 0 && qty2 != -999) {
				return 1;
			}

			qty1 = o1.getCountCleanReturn();
			qty2 = o2.getCountCleanReturn();
			if (qty1 != 0 && qty1 != -999) {
				return -1;
			}
			if (qty2 != 0 && qty2 != -999) {
				return 1;
			}

			SizeDefinition sz1 = o1.getSizeDefinition();
			SizeDefinition sz2 = o2.getSizeDefinition();
			// Reached only when neither line has any quantity; both lines need a size definition
			// here, otherwise this throws a NullPointerException.
			return sz1.getCode().compareTo(sz2.getCode());
		}

		/**
		 * Not called by compare.
		 */
		private int compareNumbers(long n1, long n2) {
			if (n1 == n2) {
				return 0;
			} else if (n1 < n2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

}
