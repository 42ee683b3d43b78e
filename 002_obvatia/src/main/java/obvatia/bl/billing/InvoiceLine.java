/*
 * Holds the data of one line on an invoice: quantities, price and amount with their adjustment
 * counterparts; references to the header, contract purchase order, cost center, tax group and
 * turnover group; and lists of child records such as activities, details, additions and currency
 * amounts. Every field is a plain value read and written through accessors, with no validation and
 * no derived state, so the code that fills a line decides whether it is consistent. Activity,
 * excess-amount and product lines extend it. The static isInvoiceLineProduct sorts numeric line
 * type codes into product lines and various lines.
 */
package obvatia.bl.billing;

import java.util.HashMap;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceLine extends PersistentObject {

	/**
	 * The adjustment fields sit beside amount, billedQty and price and are stored apart from them;
	 * nothing here recomputes one from another, so changing an adjustment leaves the base values
	 * as they were.
	 */
	private double adjustmentAmount;
	private double adjustmentBilledQty;
	private double adjustmentPDAAmount;
	private boolean adjustmentPermitted;
	private double adjustmentPrice;
	private ReasonCode adjustmentReason;
	/**
	 * The child lists start as null, not empty, because no constructor or initializer creates
	 * them; callers must check for null or set a list before iterating.
	 */
	private ArrayList<CostCenterInvoiceLine> allCostCenterInvoiceLines;
	/**
	 * Raw ArrayList: the compiler does not check what is stored, so readers cast each element, and
	 * a wrong element type only fails at that cast.
	 */
	private ArrayList allCostCenterReportLines;
	private ArrayList allCostReportExtraInfoLines;
	private ArrayList<InvoiceLineActivity> allInvoiceLineActivities;
	private ArrayList allInvoiceLineAdditions;
	private ArrayList allInvoiceLineCurrency;
	private ArrayList allInvoiceLineDetails;
	private ArrayList allInvoiceLineVariousCurrency;
	private ArrayList allSpecialCharges;
	private double amount;
	/**
	 * Raw HashMap with no key or value types declared; like the lists, it is null until its
	 * setter, placed at the end of the class, is called.
	 */
	private HashMap amountPerCustomerTurnoverGroupAndBU;
	private double billedQty;
	private String budgetCode;
	private String code;
	private double contractCoefficient;
	private ContractPurchaseOrder contractPO;
	private ContractPurchaseOrderLine contractPOLine;
	private CostCenter costCenter;
	/**
	 * credit and creditedInvoiceLine are set separately; marking a line as credit does not fill
	 * the reference to the line it credits, nor the reverse.
	 */
	private boolean credit;
	private InvoiceLine creditedInvoiceLine;
	private String description;
	private double discountPercentage;
	private boolean extend;
	private boolean generated;
	private long inventoryCategoryID;
	/**
	 * Back reference to the owning header; setting it only assigns this field and does not touch
	 * the header object.
	 */
	private InvoiceHeader invoiceHeader;
	private long invoiceLineSubType;
	/**
	 * The line's own type and its parent's type are separate fields; neither is derived from the
	 * other or from invoiceLineSubType.
	 */
	private InvoiceLineType invoiceLineType;
	private String invoicelineSubTypeDescription;
	private int lineNumber;
	private double originalAmount;
	private InvoiceLineType parentInvoiceLineType;
	private double price;
	private BusinessUnit processingBusinessUnit;
	private String remark;
	private InvoiceLineProduct setNewInvoiceLineProduct;
	private boolean subjectToMinimum;
	private TaxGroup taxGroup;
	private int taxType;
	private long temporarDummyID;
	private TurnoverGroup turnoverGroup;

	public InvoiceLine() {
		// Delegates with the id -1, so every line built without an argument starts with that id.
		this(-1L);
	}

	public InvoiceLine(long id) {
		super(id);
	}

	public double getAdjustmentAmount() {
		return adjustmentAmount;
	}

	public void setAdjustmentAmount(double adjustmentAmount) {
		this.adjustmentAmount = adjustmentAmount;
	}

	public double getAdjustmentBilledQty() {
		return adjustmentBilledQty;
	}

	public void setAdjustmentBilledQty(double adjustmentBilledQty) {
		this.adjustmentBilledQty = adjustmentBilledQty;
	}

	public double getAdjustmentPDAAmount() {
		return adjustmentPDAAmount;
	}

	public void setAdjustmentPDAAmount(double adjustmentPDAAmount) {
		this.adjustmentPDAAmount = adjustmentPDAAmount;
	}

	public boolean isAdjustmentPermitted() {
		return adjustmentPermitted;
	}

	public void setAdjustmentPermitted(boolean adjustmentPermitted) {
		this.adjustmentPermitted = adjustmentPermitted;
	}

	public double getAdjustmentPrice() {
		return adjustmentPrice;
	}

	public void setAdjustmentPrice(double adjustmentPrice) {
		this.adjustmentPrice = adjustmentPrice;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from the result changes
	 * this line's list.
	 */
	public ArrayList<CostCenterInvoiceLine> getAllCostCenterInvoiceLines() {
		return allCostCenterInvoiceLines;
	}

	/**
	 * Keeps the caller's list by reference; later changes the caller makes to that list show up on
	 * this line.
	 */
	public void setAllCostCenterInvoiceLines(ArrayList<CostCenterInvoiceLine> allCostCenterInvoiceLines) {
		this.allCostCenterInvoiceLines = allCostCenterInvoiceLines;
	}

	public ArrayList getAllCostCenterReportLines() {
		return allCostCenterReportLines;
	}

	public void setAllCostCenterReportLines(ArrayList allCostCenterReportLines) {
		this.allCostCenterReportLines = allCostCenterReportLines;
	}

	public ArrayList getAllCostReportExtraInfoLines() {
		return allCostReportExtraInfoLines;
	}

	public void setAllCostReportExtraInfoLines(ArrayList allCostReportExtraInfoLines) {
		this.allCostReportExtraInfoLines = allCostReportExtraInfoLines;
	}

	public ArrayList<InvoiceLineActivity> getAllInvoiceLineActivities() {
		return allInvoiceLineActivities;
	}

	public void setAllInvoiceLineActivities(ArrayList<InvoiceLineActivity> allInvoiceLineActivities) {
		this.allInvoiceLineActivities = allInvoiceLineActivities;
	}

	public ArrayList getAllInvoiceLineAdditions() {
		return allInvoiceLineAdditions;
	}

	public void setAllInvoiceLineAdditions(ArrayList allInvoiceLineAdditions) {
		this.allInvoiceLineAdditions = allInvoiceLineAdditions;
	}

	public ArrayList getAllInvoiceLineCurrency() {
		return allInvoiceLineCurrency;
	}

	public void setAllInvoiceLineCurrency(ArrayList allInvoiceLineCurrency) {
		this.allInvoiceLineCurrency = allInvoiceLineCurrency;
	}

	public ArrayList getAllInvoiceLineDetails() {
		return allInvoiceLineDetails;
	}

	public void setAllInvoiceLineDetails(ArrayList allInvoiceLineDetails) {
		this.allInvoiceLineDetails = allInvoiceLineDetails;
	}

	public ArrayList getAllInvoiceLineVariousCurrency() {
		return allInvoiceLineVariousCurrency;
	}

	public void setAllInvoiceLineVariousCurrency(ArrayList allInvoiceLineVariousCurrency) {
		this.allInvoiceLineVariousCurrency = allInvoiceLineVariousCurrency;
	}

	public ArrayList getAllSpecialCharges() {
		return allSpecialCharges;
	}

	public void setAllSpecialCharges(ArrayList allSpecialCharges) {
		this.allSpecialCharges = allSpecialCharges;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * setAmount never touches originalAmount; the two only agree if both are set.
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Returns the map itself, so edits made through the result change this line's map.
	 */
	public HashMap getAmountPerCustomerTurnoverGroupAndBU() {
		return amountPerCustomerTurnoverGroupAndBU;
	}

	public double getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(double billedQty) {
		this.billedQty = billedQty;
	}

	public String getBudgetCode() {
		return budgetCode;
	}

	public void setBudgetCode(String budgetCode) {
		this.budgetCode = budgetCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContractCoefficient(double contractCoefficient) {
		this.contractCoefficient = contractCoefficient;
	}

	public ContractPurchaseOrder getContractPO() {
		return contractPO;
	}

	public void setContractPO(ContractPurchaseOrder contractPO) {
		this.contractPO = contractPO;
	}

	public ContractPurchaseOrderLine getContractPOLine() {
		return contractPOLine;
	}

	public void setContractPOLine(ContractPurchaseOrderLine contractPOLine) {
		this.contractPOLine = contractPOLine;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public boolean isCredit() {
		return credit;
	}

	/**
	 * Returns null for a line whose credited line was never set.
	 */
	public InvoiceLine getCreditedInvoiceLine() {
		return creditedInvoiceLine;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	/**
	 * Stored without any range check.
	 */
	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public void setInventoryCategoryID(long inventoryCategoryID) {
		this.inventoryCategoryID = inventoryCategoryID;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	/**
	 * The sub type code and invoicelineSubTypeDescription are set independently; changing one does
	 * not update the other.
	 */
	public long getInvoiceLineSubType() {
		return invoiceLineSubType;
	}

	public void setInvoiceLineSubType(long invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public String getInvoicelineSubTypeDescription() {
		return invoicelineSubTypeDescription;
	}

	public void setInvoicelineSubTypeDescription(String invoicelineSubTypeDescription) {
		this.invoicelineSubTypeDescription = invoicelineSubTypeDescription;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Stored as given; nothing here keeps line numbers unique or in sequence within a header.
	 */
	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public double getOriginalAmount() {
		return originalAmount;
	}

	public void setOriginalAmount(double originalAmount) {
		this.originalAmount = originalAmount;
	}

	public InvoiceLineType getParentInvoiceLineType() {
		return parentInvoiceLineType;
	}

	public void setParentInvoiceLineType(InvoiceLineType parentInvoiceLineType) {
		this.parentInvoiceLineType = parentInvoiceLineType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public InvoiceLineProduct getSetNewInvoiceLineProduct() {
		return setNewInvoiceLineProduct;
	}

	public boolean isSubjectToMinimum() {
		return subjectToMinimum;
	}

	public void setSubjectToMinimum(boolean subjectToMinimum) {
		this.subjectToMinimum = subjectToMinimum;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public long getTemporarDummyID() {
		return temporarDummyID;
	}

	/**
	 * Only this field changes; the id held by PersistentObject is left as it was.
	 */
	public void setTemporarDummyID(long temporarDummyID) {
		this.temporarDummyID = temporarDummyID;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public void setCredit(boolean credit) {
		this.credit = credit;
	}

	public void setCreditedInvoiceLine(InvoiceLine creditedInvoiceLine) {
		this.creditedInvoiceLine = creditedInvoiceLine;
	}

	/**
	 * Whether lines of this invoice line type are product lines (a product, size and finishing
	 * method with a quantity and price): the types 1 to 11, 22 and 34, which the generators create
	 * with createProductInvoiceLine. The other types (special charges, taxes, minimum amount,
	 * finance and statement fees ...) are various lines.
	 */
	public static boolean isInvoiceLineProduct(int invoiceLineType) {
		// Example: types 5 and 11 give true, 12 gives false, 22 and 34 give true, and 0 or any
		// negative code gives false. The method is static and takes a raw int code, so it never
		// reads this line's invoiceLineType field.
		return (invoiceLineType >= 1 && invoiceLineType <= 11) || invoiceLineType == 22 || invoiceLineType == 34;
	}

	/** the code of the inventory category the line is charged on */
	private String inventoryCategoryCode;

	/**
	 * Stored separately from inventoryCategoryID; setting one does not update the other.
	 */
	public void setInventoryCategoryCode(String inventoryCategoryCode) {
		this.inventoryCategoryCode = inventoryCategoryCode;
	}

	public void setAmountPerCustomerTurnoverGroupAndBU(HashMap amountPerCustomerTurnoverGroupAndBU) {
		this.amountPerCustomerTurnoverGroupAndBU = amountPerCustomerTurnoverGroupAndBU;
	}
}
