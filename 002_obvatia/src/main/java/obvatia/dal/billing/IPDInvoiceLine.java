/*
 * Declares the data-access contract for invoice lines by extending IPersistenceDelegate typed to
 * InvoiceLine. It adds lookups, sums, creates and updates, keyed mostly by invoice header id,
 * invoice line id, customer id or a SelectionCriteria. Side records such as cost center lines and
 * reports, additions, extra info, currency rows, client rents and activities are written against
 * an id the caller already holds; only createInvoiceLineDetail takes the line object itself. Every
 * method declares ServerArchipelException. Apart from getCostCenterInvoiceLines and the per-year
 * getBilledAmountRentGenerated, list results come back as raw ArrayList or HashMap, so callers
 * must cast each element to the type they expect.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binding the generic parameter to InvoiceLine types whatever IPersistenceDelegate declares to
 * InvoiceLine. Every method below is extra to that base contract.
 */
public interface IPDInvoiceLine extends IPersistenceDelegate<InvoiceLine> {
	/**
	 * The lookup is narrowed by header, line type and line subtype together. A caller that numbers
	 * a new line must pass the same type and subtype that line will carry, or the value comes from
	 * a different group.
	 */
	public int getMaxLineNumber(long invoiceHeaderId,int lineType,int lineSubType) throws ServerArchipelException;
	public InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineId)throws ServerArchipelException;
	/**
	 * Which lines count is decided wholly by the criteria passed in. The total is a double, so it
	 * carries binary floating-point rounding; compare it with a tolerance, not with ==.
	 */
	public double getSumOfInvoiceLineAmounts(SelectionCriteria selectionCriteria)throws ServerArchipelException;
	/**
	 * Only the line id and the new value are passed, so the line must already exist with a known
	 * id.
	 */
	public void updateAmount(long invoiceLineId,double amount)throws ServerArchipelException;
	/**
	 * The three overloads that share this name keep the InvoiceLineVarious and SpecialCharge pair.
	 * Each longer one appends one argument to the one before it: first an int status id, then a
	 * GenericSpecialChargePrice.
	 */
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious tempIllDTO, SpecialCharge specialCharge) throws ServerArchipelException;
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious spcTempInvLine,SpecialCharge specialCharge, int serviceLevelLocationStatusId) throws ServerArchipelException;
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious spcTempInvLine,SpecialCharge specialCharge, int serviceLevelLocationStatusId,
			GenericSpecialChargePrice genericSpecialChargePrice) throws ServerArchipelException;
	/**
	 * The lookup goes by charge code within one header. The result type matches the first argument
	 * of the update overloads above, so a found line can be handed straight to them.
	 */
	public InvoiceLineVarious getSpecialChargeInvoiceLine(String specialChargeCode, long invoiceHeaderId)throws ServerArchipelException;
	public ArrayList getSoilCountInvLines(long invoiceHeaderId)throws ServerArchipelException;
	/**
	 * The two overloads differ only in scope: one takes a single line id, the other a
	 * SelectionCriteria built by the caller.
	 */
	public double getSumOfAmountsOrAdjustments(long specialChargeInvLineId)throws ServerArchipelException;
	public double getSumOfAmountsOrAdjustments(SelectionCriteria critInvLineAdjustment)throws ServerArchipelException;
	/**
	 * The second argument, invHeaderFkT, is typed InvoiceLine, so callers pass a line object here,
	 * not a header or an id.
	 */
	public boolean shouldAddMinInvAmountLine(double amount, InvoiceLine invHeaderFkT, boolean isGlobalMin)throws ServerArchipelException;
	/**
	 * This method and the next both take only the header id and return a double. They cannot be
	 * told apart by signature, so check the name when choosing one.
	 */
	public double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderId)throws ServerArchipelException;
	public double getSumOfInvoiceLineMinusAdjustments(long invoiceHeaderId)throws ServerArchipelException;
	/**
	 * The getCollection overloads take positional booleans. The five-boolean form inserts
	 * calculateWearers before noSpecialRates. So getCollection(sc, true, false, true, true) sets
	 * noSpecialRates, while getCollection(sc, true, false, true, true, false) sets
	 * calculateWearers and clears noSpecialRates. Both calls compile.
	 */
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage)throws ServerArchipelException;
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage,boolean includeInactive, boolean activeContractsOnly)throws ServerArchipelException;
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage,boolean includeInactive, boolean activeContractsOnly, boolean noSpecialRates)throws ServerArchipelException;
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage,boolean includeInactive, boolean activeContractsOnly, boolean calculateWearers, boolean noSpecialRates)throws ServerArchipelException;
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage,boolean includeInactive, boolean activeContractsOnly, boolean calculateWearers, boolean noSpecialRates, boolean specRatesOnly)throws ServerArchipelException;
	
	/**
	 * The first argument is the id of the owning line. The list elements are untyped, so a wrong
	 * element type surfaces only in the implementation, not at compile time.
	 */
	public void createCostCenterInvoiceLines(long invoiceLineID,ArrayList costCenterInvoiceLines)throws ServerArchipelException;
	public void createCostCenterReport(long invoiceLineID, ArrayList costCenterReports) throws ServerArchipelException;
	public void createInvoiceLineAddition(long invoiceLineID, ArrayList additions) throws ServerArchipelException;
	public ArrayList getCostCenterReports(long invoiceHeaderId)throws ServerArchipelException;
	public ArrayList getInvoiceLinesAddition(long invoiceLineID)throws ServerArchipelException;
	public ArrayList getCostCenterReportLines(long invoiceLineID)throws ServerArchipelException;
	/**
	 * The header-only overload covers every line of the header. The two-argument overload narrows
	 * it to one line; both ids are long, so swapping them still compiles.
	 */
	public void deleteCostCenterInfo(long invoiceHeaderId)throws ServerArchipelException;
	public void deleteCostCenterInfo(long invoiceHeaderId, long invoiceLineId) throws ServerArchipelException;
	public CostCenter getCostCenter(long invoiceLineId) throws ServerArchipelException;
	/**
	 * This returns a long where the special-charge updates return nothing. The second overload
	 * adds a parent line id passed as an int, not a long.
	 */
	public long updateAmountForTaxInvoiceLine(InvoiceLineVarious tempIllDTO,int taxSpecIdentifier, String changedValue) throws ServerArchipelException;
	public long updateAmountForTaxInvoiceLine(InvoiceLineVarious tempIllDTO,int taxSpecIdentifier, String changedValue, int parentInvoiceLineId) throws ServerArchipelException;
	/**
	 * The two trailing ints are both subtypes, one for the line and one for its adjustment. Being
	 * the same type, they are easy to swap.
	 */
	public ArrayList processPossibleLossInvoiceLine(long invoiceHeaderId,Date billingDate, int invoiceLineSubType, int invoiceLineSubTypeForAdjustment, boolean shouldBeChecked) throws ServerArchipelException;
	/**
	 * customerId, wearerInventoryId, articleId and invHeaderId are adjacent longs, and
	 * inPupilsPrice and failure are adjacent booleans. A call with arguments in the wrong order
	 * compiles silently, so pass them in declaration order.
	 */
	public ArrayList processLossInvoiceLine(long invoiceLineId,long customerId, long wearerInventoryId,long articleId, long invHeaderId, Date dueDate, double amount, long invoiceCount, int billingInterval, String code,
			int installTypeId,boolean inPupilsPrice, boolean failure, long wearId) throws ServerArchipelException;
	/**
	 * There are eight overloads of this name. Each adds exactly one trailing argument to the
	 * previous one, in this order: isAdditionalPriceRule, invoiceLinePercentagesNL,
	 * turnoverGroupsBE, turnoverGroupDE, invoiceLinePercentagesBE, turnoverGroupsCH,
	 * invoiceLinePercentagesCH. The NL percentages are an ArrayList, while the BE and CH ones are
	 * a HashMap.
	 */
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, 
			Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent) throws ServerArchipelException;
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, 
			Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule) throws ServerArchipelException;
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, 
			Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL) throws ServerArchipelException;
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, 
			Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE) throws ServerArchipelException;
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, 
			Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE, TurnoverGroup[] turnoverGroupDE) throws ServerArchipelException;
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, 
			Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE, TurnoverGroup[] turnoverGroupDE, HashMap invoiceLinePercentagesBE) throws ServerArchipelException;
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, 
			Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE, TurnoverGroup[] turnoverGroupDE, HashMap invoiceLinePercentagesBE, TurnoverGroup[] turnoverGroupsCH) throws ServerArchipelException;
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, 
			Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE, TurnoverGroup[] turnoverGroupDE, HashMap invoiceLinePercentagesBE, TurnoverGroup[] turnoverGroupsCH, HashMap invoiceLinePercentagesCH) throws ServerArchipelException;
	/**
	 * Unlike the update overloads, this takes no percentage list or group arrays, only the line,
	 * the customer, the currency and two flags.
	 */
	public void fillCustomerTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, Customer customerTurnoverGroup, Currency currencyEuro, boolean discountPercent, boolean makeTurnoversZeroIfDependentPriceWasUsed) throws ServerArchipelException;
	/**
	 * Header, contract, cost center and customer are four adjacent long ids after an int type.
	 * Their order must match exactly.
	 */
	public ArrayList getInvoiceLineCodeAndDescription(int invLineType, long invoiceHeaderId,long contractId, long costCenterId,long customerId) throws ServerArchipelException;
	/**
	 * Both overloads share the customer, product, size definition and finishing method ids in that
	 * order. One totals a date range into an int; the other takes a year and returns a typed map
	 * of Integer to Integer.
	 */
	public int getBilledAmountRentGenerated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,Date fromBillingDate, Date toBillingDate, boolean onlyNotExtended) throws ServerArchipelException;
	public HashMap<Integer, Integer> getBilledAmountRentGenerated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int year) throws ServerArchipelException;
	public ArrayList getSpecChargeCodes(long invoiceHeaderId)throws ServerArchipelException;
	public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineID) throws ServerArchipelException;
	public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderId)throws ServerArchipelException;
	/**
	 * This getCollection has three parameters, so it never clashes with the two-argument
	 * getLanguage form. Its booleans are onlyMovedIN and forPreBillingReport, not the flags of the
	 * other overloads.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyMovedIN,boolean forPreBillingReport) throws ServerArchipelException;
	/**
	 * These export lookups take the whole InvoiceHeader rather than its id. The residual line id
	 * expected two methods below can be taken from the InvoiceLineProduct the next method returns.
	 */
	public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader ivhdrFromServer) throws ServerArchipelException;
	public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader ivhdrFromServer) throws ServerArchipelException;
	public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader ivhdrFromServer, long residualInvoiceLineId)throws ServerArchipelException;
	/**
	 * The tax percentage is looked up over a billing date range passed as java.sql.Date. A
	 * java.util.Date must be converted before the call.
	 */
	public double getTaxPercForEDIFaktSeeburger(long invoiceHeaderId, Date billingDateFrom, Date billingDateTo) throws ServerArchipelException;
	public ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader ivhdrFromServer) throws ServerArchipelException;
	/**
	 * Tax amounts are split by location type and country code. The US variant takes two tax region
	 * ids instead of a country code, and the EU variant takes only the country code.
	 */
	public double getAmountForTax(long invoiceHeaderId, int locationType,String countryCode) throws ServerArchipelException;
	public double getAmountForStatesForTaxUS(long invoiceHeaderId, int locationType, long taxRegionIdNY,long taxRegionIdCT) throws ServerArchipelException;
	public double getAmountForStatesForTaxEU(long invoiceHeaderId, String countryCode) throws ServerArchipelException;
	/**
	 * This returns a double, while getDeliveredQtyForSoilTicketLine further down takes the same id
	 * and returns an int. Pick the one whose type the caller needs.
	 */
	public double getDeliveryQtyForSoilTicketLine(long soilTicketLineId) throws ServerArchipelException;
	/**
	 * The invoice line number is passed here as a String, although getMaxLineNumber yields an int,
	 * so callers convert it first.
	 */
	public boolean hasUnSettledInvoiceLine(String invoiceLineNumber) throws ServerArchipelException;
	public double getOverAmountForInvAmtDependentSpecialCharge(long customerId, String perchandiseClassCodes) throws ServerArchipelException;
	/**
	 * This and the next method take the header id first, then the cost center id. Each returns a
	 * single object rather than a list.
	 */
	public CostCenterInvoiceLine getCostCenterInvoiceLine(long invHeaderId, long costCenterId)throws ServerArchipelException;
	public CostCenterReport getCostCenterReportLine(long invHeaderId, long costCenterId)throws ServerArchipelException;
	/**
	 * The three-argument overload drops the location type and line type filters of the
	 * five-argument one.
	 */
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId,String countryCode, long costCenterId, int locationType, int invLineType)throws ServerArchipelException;
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId,String countryCode, long costCenterId)throws ServerArchipelException;
	public ArrayList getLinesToRecordLostCustomer(long invoiceHeaderId)throws ServerArchipelException;
	/**
	 * The normal and additions lookups key on the header id, while the two consolidated lookups
	 * key on custnumId. Those three take a Language, and the additions lookup does not.
	 */
	public ArrayList getLinesRotaformExport_NormalInvoice(long invoiceHeaderId, Language language) throws ServerArchipelException;
	public ArrayList getLinesRotaformExport_Additions(long invoiceHeaderId) throws ServerArchipelException;
	public ArrayList getLinesRotaformExport_ConsInvoice(long custnumId, Language language) throws ServerArchipelException;
	public ArrayList getLinesRotaformExport_ConsInvoiceLayout3(long custnumId, Language language) throws ServerArchipelException;
	/**
	 * These three export lookups all take only the header id and differ in which lines they
	 * return.
	 */
	public ArrayList getAllLinesForConsolidatedVolvoExport(long invoiceHeaderId)throws ServerArchipelException;
	public ArrayList getAllLinesForVolvoExport(long invoiceHeaderId)throws ServerArchipelException;
	public ArrayList getAllTaxLinesForVolvoExport(long invoiceHeaderId)throws ServerArchipelException;
	public long getInvoiceLineForLossCharge(long wearerInventoryId)throws ServerArchipelException;
	public ArrayList getInvoiceLinesCorrection(InvoiceHeader invoiceHeaderFromServer) throws ServerArchipelException;
	/**
	 * The two overloads differ only by the trailing debug flag. Customer and old header id are
	 * adjacent longs.
	 */
	public ArrayList getAllInvoiceLinesForStralforsExport(long customerId, long invHeaderIdOld, boolean oldAddress, int invLineType, Language language,boolean getLossChargesOnlyFromSeparateLine,boolean debug) throws ServerArchipelException;
	public ArrayList getAllInvoiceLinesForStralforsExport(long customerId, long invHeaderIdOld, boolean oldAddress, int invLineType, Language language,boolean getLossChargesOnlyFromSeparateLine) throws ServerArchipelException;
	public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long custNumId, long invoiceHeaderId, Language language)throws ServerArchipelException;
	public ArrayList getCummulatedInvoiceLineInfo(long customerID,Date dateTo) throws ServerArchipelException;
	public ArrayList getCollectionSimple(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * The second overload adds a parent line id passed as an int, as the tax update above does.
	 */
	public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious spcTempInvLine, double value) throws ServerArchipelException;
	public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious spcTempInvLine, double value, int parentLineId)throws ServerArchipelException;
	/**
	 * This is the only create method here that takes the persisted line object rather than an id.
	 * The object should already be saved so it can be linked.
	 */
	public void createInvoiceLineDetail(InvoiceLine persObj, ArrayList invLinesDetail) throws ServerArchipelException;
	public double getTotalInvoiceAmount(long invHeaderId)throws ServerArchipelException;
	/**
	 * The dates come first, then the same four ids in the same order as
	 * getBilledAmountRentGenerated.
	 */
	public boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date startDate, Date endDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)throws ServerArchipelException;
	public CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader ihdr)throws ServerArchipelException;
	public void updateCostCenterInvLines(long invHeaderId,long costCenterId)throws ServerArchipelException;
	public String getInvoiceLineSubTypeDescription(long invLineId)throws ServerArchipelException;
	/**
	 * Both arguments are long line ids: the line that is credited first, then the crediting line.
	 * Swapping them compiles.
	 */
	public void updateCreditInvoiceLine(long invoiceLineId, long creditInvoiceLineID)throws ServerArchipelException;
	public InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineId) throws ServerArchipelException;
	public boolean isInvoiceLineCredited(long invoiceLineId) throws ServerArchipelException;
	public void createCostReportExtraInfo(long invoiceLineID,ArrayList extraInfoLines)throws ServerArchipelException;
	public ArrayList getCostReportExtraInfoLines(long invoiceLineID)throws ServerArchipelException;
	public ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria sc) throws ServerArchipelException;
	public ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * The user id is applied to every DTO in the list passed.
	 */
	public void updateInvoiceLineExcessAmount(ArrayList selVilExcDTOs, long ilExcUserId)throws ServerArchipelException;
	public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long invHeaderIdCreditedFk)throws ServerArchipelException;
	public ArrayList getWearerInventoriesToCreditLossChargeLine(long wearerInventoryId, long articleId, long customerId)throws ServerArchipelException;
	/**
	 * Client rents and activities are attached to a header id, not a line id.
	 */
	public void createInvoiceLineClientRents(long invoiceHeaderId, ArrayList invoiceLineClientRents) throws ServerArchipelException;
	public void createInvoiceLineActivitiesPerProcBU(long invoiceHeaderId, ArrayList invoiceLineActivitiesPerProcBUs)throws ServerArchipelException;
	public int getDeliveredQtyForSoilTicketLine(long soilTicketLineId)throws ServerArchipelException;
	public void removeAllInvoiceLineAdjustments(long invHeaderId)throws ServerArchipelException;
	/**
	 * Working unit, contract, customer and cost center are four adjacent longs, followed by an int
	 * type.
	 */
	public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long workingUnitId, long contractId, 
			long customerId, long costCenterId, int type)throws ServerArchipelException;
	/**
	 * This takes the same four ids as the rent overload, with an extra int subtype before the date
	 * range.
	 */
	public int getBilledAmountReplacementGenerated(long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, int invoiceLineSubType, Date fromBillingDate, Date toBillingDate, boolean onlyNotExtended)throws ServerArchipelException;
	public Date getLastInvoicedBillingDateForPLPC(long customerId,long productID, long sizeDefinitionID, long finishingMethodID)throws ServerArchipelException;
	public boolean existsInvoiceLineForContractPOCustomer(long contractPOId, long customerId)throws ServerArchipelException;
	public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderId)throws ServerArchipelException;
	public boolean existsInvoiceLineWithoutContractPO(long customerId,long contractId)throws ServerArchipelException;
	public boolean hasSpecialChargeLinePercForLoss(long contractId)throws ServerArchipelException;
	public long getWearerInventoryIdForInvoiceLine(long invoiceLineId)throws ServerArchipelException;
	/**
	 * These two methods take a persistent object id, so the owning line must be saved before the
	 * currency rows are written.
	 */
	public void createInvoiceLineCurrency(long persistentObjId, ArrayList invoiceLineCurrency) throws ServerArchipelException;
	public void createInvoiceLineVariousCurrency(long persistentObjId, ArrayList invoiceLineVariousCurrency) throws ServerArchipelException;
	public boolean existsReplacementInvoicedForCustomer(long customerId) throws ServerArchipelException;
	/**
	 * This takes the new header id, the one holding the credit lines, not the original header.
	 */
	public void removeCreditInvoiceLineIDFromOriginalLines(long invHeaderIdNew)throws ServerArchipelException;

	/**
	 * The rent lines (invoice line type 1) of the customer's invoices whose period ends after the
	 * cut-off date, each with its invoice header's start and end date, for the correction of a
	 * changed cut-off date.
	 */
	public ArrayList getRentLinesBilledAfterCutOff(long customerID, Date cutOffDate) throws ServerArchipelException;
}
