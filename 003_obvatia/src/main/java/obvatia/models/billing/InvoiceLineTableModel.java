/*
 * Read-only Swing table model that shows invoice lines in 46 fixed columns, with extra wearer,
 * size, finishing and delivery fields when a row is an InvoiceLineProduct. A column index means
 * the same thing in getValueAtColumn, getColumnName, getColumnClass, getColumnProperty and
 * isColumnSuposeToShow, so adding or moving a column means editing every one of these switches
 * together. Which columns are visible depends on the settlement flag given to the constructor and
 * on plant modules asked of the app server: CONTRACTPO when the model is built, and
 * TEXTILECONTROLLING and BUDGETMGMTINVOICING on the first visibility check. The nested
 * InvoiceLineSubTypeRBBtnGroup builds the sub-type options for a radio button group, switching the
 * insurance labels when the EASYCARE module is present.
 */
package obvatia.models.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class InvoiceLineTableModel extends ABSPOChildTableModel {

	/**
	 * Supplies the column headers, the error text for a failed setting read and the tax type
	 * labels.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
	/**
	 * When true, the adjustment columns are shown and the discount and credited-on columns are
	 * hidden; when false, the reverse.
	 */
	boolean isSettlementActive;
	/**
	 * Decimals for the billed quantity of weight-based lines that have no usable registration
	 * unit; it stays 2 when the server setting cannot be read.
	 */
	int noOfDecimalsWeight = 2;
    
    /**
     * Read once in the constructor and never refreshed; it decides whether the contract purchase
     * order columns 40 and 41 are shown.
     */
    private boolean hasContractPO;
    /**
     * This flag and the next are filled lazily by readModules; if either is true, the budget code
     * and original amount columns are shown.
     */
    private boolean hasTextileControlling;
    private boolean hasBUDGETMGMTINVOICING;
    
    /**
     * Guards readModules so the server is asked at most once per model instance.
     */
    private boolean modulesRead = false;
        
    /**
     * Each module lookup has its own try block, so a failure on one still lets the other be read;
     * a failed lookup leaves its flag false, which hides the columns that depend on it.
     */
    private void readModules() {
        
        try {
            this.hasTextileControlling = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "TEXTILECONTROLLING");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        try {
            this.hasBUDGETMGMTINVOICING = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "BUDGETMGMTINVOICING");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        // Set even when a lookup threw, so a failing server is not queried again on every
        // visibility check and the affected columns simply stay hidden.
        modulesRead = true;
    }
    

	public InvoiceLineTableModel(boolean isSettlementActive) {
		super();
		this.isSettlementActive = isSettlementActive;

		// If getIntegerSettingValue throws, the assignment below never runs and this default of 2
		// stays in place.
		noOfDecimalsWeight = 2;
		try {
			noOfDecimalsWeight = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("msgError_getting"));
		} 
		
        // A failed lookup leaves hasContractPO false, which hides columns 40 and 41.
        try {
            hasContractPO = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "CONTRACTPO");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
	}

	/**
	 * Casts every row to InvoiceLine, so any other IPOChild would throw a ClassCastException here;
	 * a column index with no case falls through to the final null.
	 */
	public Object getValueAtColumn(IPOChild poChild, int col) {
		InvoiceLine invoiceline = (InvoiceLine) poChild;
		switch (col) {
			case 0 :
				return Long.valueOf(invoiceline.getLineNumber());
			case 1 :
				// Lines that carry a product show the product's code; other lines, including
				// product lines without a product, show the line's own code.
				return invoiceline instanceof InvoiceLineProduct
					&& ((InvoiceLineProduct) invoiceline).getProduct() != null
					? ((InvoiceLineProduct) invoiceline).getProduct().getCode() : invoiceline.getCode();
			case 2 :
				return invoiceline instanceof InvoiceLineProduct
					&& ((InvoiceLineProduct) invoiceline).getProduct() != null
					? ((InvoiceLineProduct) invoiceline).getProduct().getDescription(ABSSettings.getCurrentLanguage())
					: invoiceline.getDescription();
			case 3 :
				// Decimals are chosen from the line type: types other than 3 and 4 get 0; types 3
				// and 4 use the registration unit's decimals when the weighing category has
				// weighting use 1 and a unit, and otherwise noOfDecimalsWeight. For example, a
				// type 4 line with no weighing category and a setting of 3 shows 3 decimals, and a
				// type 1 line shows 0.
				return new ABSDouble(invoiceline.getBilledQty(), 
						(invoiceline.getInvoiceLineType().getType() != 4 && invoiceline.getInvoiceLineType().getType() != 3) ? 0
								: (invoiceline instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceline).getWeighingCategory() != null && ((InvoiceLineProduct) invoiceline).getWeighingCategory().getWeightingUse() == 1
									&& ((InvoiceLineProduct) invoiceline).getWeighingCategory().getRegistrationUnit() != null)
									? ((InvoiceLineProduct) invoiceline).getWeighingCategory().getRegistrationUnit().getDecimals()
									: noOfDecimalsWeight, false);
			case 4 :
				return Double.valueOf(invoiceline.getPrice());
			case 5 :
				// The amount cell is left empty unless the line is extended or its type is 14.
				return !invoiceline.isExtend() && invoiceline.getInvoiceLineType().getType()!= 14 ? null : Double.valueOf(invoiceline.getAmount());
			case 6 :
				// The int cast truncates a fractional adjustment quantity, so 2.7 is shown as 2.
				return Integer.valueOf((int)invoiceline.getAdjustmentBilledQty());
			case 7 :
				// Shows the adjustment as a difference: with a reason, an adjustment amount of 120
				// and an amount of 100 give 20; without a reason it shows 0.0, and a line that is
				// not extended shows nothing.
				return invoiceline.isExtend() ? Double.valueOf(invoiceline.getAdjustmentReason()==null?0.0:invoiceline.getAdjustmentAmount() - invoiceline.getAmount()) : null;
			case 8 :
				return invoiceline.getAdjustmentReason() == null ? null : invoiceline.getAdjustmentReason().getCode();
			case 9 :
				if (invoiceline.getAdjustmentReason() == null) {
					return Boolean.FALSE;
				} else {
					// The adjustment reason checkbox is ticked only when the reason's inventory
					// trigger equals 5.
					return Boolean.valueOf(invoiceline.getAdjustmentReason().getInventoryTrigger() == 5);
				}
			case 10 :
				return Boolean.valueOf(invoiceline.isExtend());
			case 11 :
				return Double.valueOf(invoiceline.getAdjustmentPrice());
			case 12 :
				return Boolean.valueOf(invoiceline.isSubjectToMinimum());
			case 13 :
				// A line counts as taxable exactly when it has a tax group.
				return Boolean.valueOf(invoiceline.getTaxGroup() != null);
			case 14 :
				return invoiceline.getTaxGroup() == null ? null : invoiceline.getTaxGroup().getCode();
			case 15 :
				return Boolean.valueOf(invoiceline.isAdjustmentPermitted());
			case 16 :
				// The user name is fetched from the app server each time this cell's value is
				// requested.
				return ProxyAppServer.getInstance().getSysUserName(invoiceline.getSystemUserID());
			case 17 :
				return invoiceline.getTimestamp();
			case 18 :
				// Any exception while resolving the type description, for example a missing type,
				// yields an empty cell instead of failing the whole row.
				try {
					return invoiceline.getInvoiceLineType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				} catch (Exception e) {
					return "";
				}
			case 19 :
				// Wearer, size and finishing columns 19 to 24 show an empty string for lines that
				// are not product lines or that lack the related object.
				if (invoiceline instanceof InvoiceLineProduct) {
					WearerEmployment we = ((InvoiceLineProduct) invoiceline).getWearerEmployment();
					if (we != null && we.getWearer() != null)
						return we.getWearer().getWearerNumber();
				}
				return "";
			case 20 :
				if (invoiceline instanceof InvoiceLineProduct) {
					WearerEmployment we = ((InvoiceLineProduct) invoiceline).getWearerEmployment();
					if (we != null && we.getWearer() != null)
						return we.getWearer().getFullName();
				}
				return "";
			case 21 :
				if (invoiceline instanceof InvoiceLineProduct) {
					SizeDefinition sd = ((InvoiceLineProduct) invoiceline).getSizeDefinition();
					if (sd != null)
						return sd.getCode();
				}
				return "";
			case 22 :
				if (invoiceline instanceof InvoiceLineProduct) {
					SizeDefinition sd = ((InvoiceLineProduct) invoiceline).getSizeDefinition();
					if (sd != null)
						return sd.getStrDescription();
				}
				return "";
			case 23 :
				if (invoiceline instanceof InvoiceLineProduct) {
					FinishingMethod fm = ((InvoiceLineProduct) invoiceline).getFinishingMethod();
					if (fm != null)
						return fm.getCode();
				}
				return "";
			case 24 :
				if (invoiceline instanceof InvoiceLineProduct) {
					FinishingMethod fm = ((InvoiceLineProduct) invoiceline).getFinishingMethod();
					if (fm != null)
						return fm.getStrDescription();
				}
				return "";
			case 25 :
				// Total after adjustment: the plain amount when there is no reason, otherwise the
				// adjustment amount. With amount 100 and adjustment amount 120 this shows 120,
				// while column 7 shows 20.
				return invoiceline.isExtend() ? Double.valueOf(invoiceline.getAdjustmentReason()==null?invoiceline.getAmount():invoiceline.getAdjustmentAmount()) : null;
			case 26 : 
				return getTaxTypeDescription(invoiceline.getTaxType());
			case 27 : 
				return invoiceline instanceof InvoiceLineProduct ? 
                        ((InvoiceLineProduct) invoiceline).getInvoiceQtyColumn() : null;
			case 28 :
				return invoiceline.getInvoicelineSubTypeDescription();
			case 29 :
				// Delivered quantity gets 2 decimals for line types 3, 4 and 15 and 0 for all
				// other types; unlike column 3, it does not use the weight decimal setting.
				return invoiceline instanceof InvoiceLineProduct ? 
						new ABSDouble(((InvoiceLineProduct) invoiceline).getDeliveredQty(), 
						(invoiceline.getInvoiceLineType().getType() != 4 && invoiceline.getInvoiceLineType().getType() != 3
									&& invoiceline.getInvoiceLineType().getType() != 15) ? 0
						: 2, false) : null;
			case 30 :
				return invoiceline instanceof InvoiceLineProduct ? 
						new ABSDouble(((InvoiceLineProduct) invoiceline).getAdjustmentDeliveredQty(), 0, false) : null;
			case 31 :
				// The boolean is autoboxed to Boolean to match the declared column class.
				return invoiceline.isCredit();
			case 32 :
				return invoiceline instanceof InvoiceLineProduct ? 
						((InvoiceLineProduct) invoiceline).getPriceFactor() : null;
			case 33 :
				return invoiceline instanceof InvoiceLineProduct ? 
						((InvoiceLineProduct) invoiceline).getDeliverySchemeCode() : null;
			case 34 :
				return invoiceline.getProcessingBusinessUnit() != null ? invoiceline.getProcessingBusinessUnit().getCode() : "";
			case 35 :
				return invoiceline.getBudgetCode();
            case 36 :
                return Double.valueOf(invoiceline.getOriginalAmount());
			case 37 :
				return invoiceline.getProcessingBusinessUnit() != null ? invoiceline.getProcessingBusinessUnit().getDescription() : "";
			case 38 :
				return Double.valueOf(invoiceline.getDiscountPercentage());
			case 39 :
				// Shows the invoice number of the header that owns the credited line, not the
				// line's own number.
				return (invoiceline.getCreditedInvoiceLine() != null) ? Long.valueOf(invoiceline.getCreditedInvoiceLine().getInvoiceHeader().getInvoiceNumber()) : null;
			case 40 :
				return invoiceline.getContractPO() != null ? invoiceline.getContractPO().getPurchaseOrderNumber() : "";
            case 41:
                // Returns the contract line's number, or an empty string when there is no contract
                // line.
                return invoiceline.getContractPOLine() != null ? invoiceline.getContractPOLine().getLineNumber() : "";
            case 42:
                // Laundry product code and description need both a product line and a product;
                // otherwise the cell is null.
                return invoiceline instanceof InvoiceLineProduct
                    && ((InvoiceLineProduct) invoiceline).getProduct() != null
                    ? ((InvoiceLineProduct) invoiceline).getLaundryProductCode()
                    : null;
            case 43:
                return invoiceline instanceof InvoiceLineProduct
                    && ((InvoiceLineProduct) invoiceline).getProduct() != null
                    ? ((InvoiceLineProduct) invoiceline).getLaundryProductDescription()
                    : null;
            case 44:
                return invoiceline.getTurnoverGroup() != null ? invoiceline.getTurnoverGroup().getCode() : "";
            case 45:
                return invoiceline.getTurnoverGroup() != null ? invoiceline.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) : "";
		}

		return null;
	}

	/**
	 * Intentionally empty, because isCellEditable below reports every cell as read-only, so the
	 * table never writes values back.
	 */
	public void setValueAt(Object obj, int row, int col) {
    }

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Columns are indexed 0 to 45; this count must grow along with every column switch in the
	 * class.
	 */
	public int getColumnCount() {
		return 46;
	}

	/**
	 * Checks if a given column should be showed in the table or skipped.
	 *
	 * @param col															The index of the column in the table.
	 * @return																True if the column should be showed, false otherwise.
	 */
	public boolean isColumnSuposeToShow(int col) {
        // The module flags are loaded on the first visibility check rather than in the
        // constructor.
        if(!modulesRead){
            readModules();
        }
		// Settlement columns 6 to 9, 11, 15, 25, 29 and 30 need settlement to be active, 38 and 39
		// need it to be inactive, 35 and 36 need either budget-related module, and 40 and 41 need
		// CONTRACTPO; any other column is always shown.
		switch (col) {
		case 6  : return isSettlementActive;
		case 7  : return isSettlementActive;
		case 8  : return isSettlementActive;
		case 9  : return isSettlementActive;
		case 11 : return isSettlementActive;
		case 15 : return isSettlementActive;
		case 25 : return isSettlementActive;
		case 29 : return isSettlementActive;
		case 30 : return isSettlementActive;
		case 38 : return !isSettlementActive;
		case 39 : return !isSettlementActive;
		case 35 : return hasTextileControlling || hasBUDGETMGMTINVOICING;
		case 36 : return hasTextileControlling || hasBUDGETMGMTINVOICING;
		case 40 : return hasContractPO;
		case 41 : return hasContractPO;
		}
		return true;
	}

	/**
	 * Headers come from the MaintainInvoices_Res bundle; an index with no case gets an empty
	 * header.
	 */
	public String getColumnName(int col) {
		switch (col) {
			case 0 :
				return res.getString("Line_");
			case 1 :
				return res.getString("Code");
			case 2 :
				return res.getString("Description");
			case 3 :
				return res.getString("Quantity");
			case 4 :
				return res.getString("Price");
			case 5 :
				return res.getString("Amount1");
			case 6 :
				return res.getString("Adj_Qty_");
			case 7 :
				return res.getString("Adj_Amount");
			case 8 :
				return res.getString("Reason");
			case 9 :
				return res.getString("Adjustment_Reason");
			case 10 :
				return res.getString("Extend");
			case 11 :
				return res.getString("Adjustment_Price");
			case 12 :
				return res.getString("Subject_To_Minimum");
			case 13 :
				return res.getString("Taxable");
			case 14 :
				return res.getString("Tax_Group_Code");
			case 15 :
				return res.getString("Adjustment_Permitted");
			case 16 :
				return res.getString("System_User1");
			case 17 :
				return res.getString("Timestamp1");
			case 18 :
				return res.getString("Type");
			case 19 :
				return res.getString("Wearer_Number");
			case 20 :
				return res.getString("Wearer_Name");
			case 21 :
				return res.getString("SizeDef");
			case 22 :
				return res.getString("SizeDefDescr");
			case 23 :
				return res.getString("FinMeth");
			case 24 :
				return res.getString("FinMethDescr");
			case 25 :
				return res.getString("TotalAmount");
			case 26 :
				return res.getString("TaxType");
			case 27 :
				return res.getString("InvQtyColumn");
			case 28 :
				return res.getString("lblInvSubType");
			case 29 :
				return res.getString("lblDelivQty");
			case 30 :
				return res.getString("lblAdjDelivQty");
			case 31 :
				return res.getString("lblCredit");
			case 32 :
				return res.getString("lblPriceFactor");
			case 33 :
				return res.getString("lblDeliverySchemeCode");
			case 34 :
				return res.getString("lblBUCode");
			case 35 :
				return res.getString("lblBudgetCode");
            case 36 :
                return res.getString("lblOriginalAmount");
			case 37 :
				return res.getString("lblBUDesc");
			case 38 :
				return res.getString("Discount");
			case 39 :
				return res.getString("lblCreditedOn");
			case 40 :
				return res.getString("colPurchaseOrderNumber");
			case 41 :
				return res.getString("colPurchaseOrderLineNumber");
            case 42:
                return res.getString("colLaundryProductCode");
            case 43:
                return res.getString("colLaundryProductDescription");
            case 44 :
                return res.getString("colTurnoverGroupCode");
            case 45 :
                return res.getString("colTurnoverGroupDescription");
		}
		return "";
	}

	/**
	 * Column 33 has no case of its own and reaches the default branch, which also covers indexes
	 * outside the range.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
			case 0 :
				return Long.class;
			case 1 :
				return String.class;
			case 2 :
				return String.class;
			case 3 :
				return ABSDouble.class;
			case 4 :
				return Double.class;
			case 5 :
				return Double.class;
			case 6 :
				return Integer.class;
			case 7 :
				return Double.class;
			case 8 :
				return String.class;
			case 9 :
				return Boolean.class;
			case 10 :
				return Boolean.class;
			case 11 :
				return Double.class;
			case 12 :
				return Boolean.class;
			case 13 :
				return Boolean.class;
			case 14 :
				return String.class;
			case 15 :
				return Boolean.class;
			case 16 :
				return String.class;
			case 17 :
				return Timestamp.class;
			case 18 :
				return String.class;
			case 19 :
				return Long.class;
			case 20 :
				return String.class;
			case 21 :
				return String.class;
			case 22 :
				return String.class;
			case 23 :
				return String.class;
			case 24 :
				return String.class;
			case 25 :
				return Double.class;
			case 26 :
				return String.class;
			case 27 :
				return Double.class;
			case 28 :
				return String.class;
			case 29 :
				return ABSDouble.class;
			case 30 :
				return ABSDouble.class;
			case 31 :
				return Boolean.class;
			case 32 :
				return Integer.class;
			case 34 :
				return String.class;
			case 35 :
				return String.class;
			case 36 :
				return Double.class;
			case 37 :
				return String.class;
			case 38 :
				return Double.class;
			case 39 :
				return String.class;
			case 40 :
				return String.class;
            case 41 :
                return String.class;
            case 42 :
                return String.class;
            case 43 :
                return String.class;
            case 44 :
                return String.class;
            case 45 :
                return String.class;
			default :
				return String.class;
		}
	}   
	
	/**
	 * Maps a column to a property name of the line, with adjustmentReason.code as a dotted path
	 * into the reason; derived or display-only columns such as 9, 13 and 25 have no case and
	 * return null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 0 :
			return "lineNumber";
		case 1 :
			return "code";
		case 2 :
			return "description";
		case 3 :
			return "billedQty";
		case 4 :
			return "price";
		case 5 :
			return "amount";
		case 6 :
			return "adjustmentBilledQty";
		case 7 :
			return "adjustmentAmount";
		case 8 :
			return "adjustmentReason.code";
		case 10 :
			return "extend";
		case 11 : 
			return "adjustmentPrice";
		case 12 :
			return "subjectToMinimum";
		case 14 :
			return "taxGroup";
		case 15 :
			return "adjustmentPermitted";
		case 38 :
            return "discountPercentage";
		case 44 :
            return "turnoverGroup";
		}
		return null;
	}

	/**
	 * Tax types 1, 2 and 3 give the sales, rent or miscellaneous label followed by a space and the
	 * Tax label, so type 2 becomes the Rent label, a space, then the Tax label; any other value,
	 * including 0, gives the not-applicable label.
	 */
	private String getTaxTypeDescription(int taxType) {
		String description = "";
		if (taxType == 1) {
			description = res.getString("Sales") + " " + res.getString("Tax");
		} else if (taxType == 2) {
			description = res.getString("Rent") + " " + res.getString("Tax");
		} else if (taxType == 3) {
			description = res.getString("Miscellaneous") + " " + res.getString("Tax");
		} else {
			description = res.getString("NotApplicable");
		}
		return description;
	}
	
	/**
	 * Static nested model whose parallel arrays hold one sub-type code in optionValues and its
	 * label at the same index in optionText.
	 */
	public static class InvoiceLineSubTypeRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		private boolean hasEasyCare = false;

		public InvoiceLineSubTypeRBBtnGroup() {
			super();
			try {
				// A failed lookup is only logged, so hasEasyCare stays false and the standard
				// insurance labels are used.
				hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
			}
			// Both arrays have 37 slots, but an index is not always its code: indexes 9 to 27 hold
			// codes 10 to 28, code 9 sits at index 28, and code 0 appears at indexes 0, 29 and 30.
			optionValues = new int[37];
			optionText = new String[37];
			optionValues[0] = 0;
			optionText[0] = " ";
			optionValues[1] = 1;
			optionText[1] = res.getString("lblRentbyWearerItem");
			optionValues[2] = 2;
			optionText[2] = res.getString("lblRentCondensed");
			optionValues[3] = 3;
			optionText[3] = res.getString("lblRentTotalWearer");
			optionValues[4] = 4;
			optionText[4] = res.getString("lblRentProduct");
			optionValues[5] = 5;
			optionText[5] = res.getString("lblRentWearerSummary");
			optionValues[6] = 6;
			optionText[6] = res.getString("lblUnderuse");
			optionValues[7] = 7;
			optionText[7] = res.getString("lblRentadvance");
			optionValues[8] = 8;
			optionText[8] = res.getString("lblAdditionrent");
			optionValues[9] = 10;
			optionText[9] = res.getString("lblEmblemCharges");
			optionValues[10] = 11;
			optionText[10] = res.getString("lblLabelcharge");
			optionValues[11] = 12;
			optionText[11] = res.getString("lblRestockingFee");
			optionValues[12] = 13;
			optionText[12] = res.getString("lblChangesPerWk");
			optionValues[13] = 14;
			optionText[13] = res.getString("lblRentDepoSt");
			optionValues[14] = 15;
			optionText[14] = res.getString("lblWashCOG"); 
			optionValues[15] = 16;
			optionText[15] = res.getString("lblLossCredit");
			optionValues[16] = 17;
			optionText[16] = res.getString("lblSalesNote");
			optionValues[17] = 18;
			optionText[17] = res.getString("lblCreditNote");
			optionValues[18] = 19;
            // Codes 19 to 25 are insurance sub-types whose labels change to their EASYCARE
            // variants when that module is present.
            if(!hasEasyCare) {
            	optionText[18] = res.getString("lblInsRep");
			} else {
				optionText[18] = res.getString("lblInsRepEasyCare");
			}
			optionValues[19] = 20;
            if(!hasEasyCare) {
	            optionText[19] = res.getString("lblInsLoss");
			} else {
				optionText[19] = res.getString("lblInsLossEasyCare");
			}
			optionValues[20] = 21;
			if(!hasEasyCare) {
				optionText[20] = res.getString("lblInsRepLoss");
			} else {
				optionText[20] = res.getString("lblInsRepLossEasyCare");
			}
			optionValues[21] = 22;
            if(!hasEasyCare) {
	            optionText[21] = res.getString("lblInsResVal");
			} else {
				optionText[21] = res.getString("lblInsResValEasyCare");
			}
			optionValues[22] = 23;
            if(!hasEasyCare) {
            	optionText[22] = res.getString("lblInsRelResVal");
			} else {
				optionText[22] = res.getString("lblInsRelResValEasyCare");
			}             
			optionValues[23] = 24;
            if(!hasEasyCare) {
            	optionText[23] = res.getString("lblInsResValLoss");
			} else {
				optionText[23] = res.getString("lblInsResValLoss");
			}
			optionValues[24] = 25;
            if(!hasEasyCare) {
            	optionText[24] = res.getString("lblInsRepLossResVal");
			} else {
				optionText[24] = res.getString("lblInsRepLossResValEasyCare");
			}
			optionValues[25] = 26;
			optionText[25] = res.getString("msgContractChange");
			optionValues[26] = 27;
			optionText[26] = res.getString("msgReplacement");
			optionValues[27] = 28;
			optionText[27] = res.getString("msgOutOfCirculation");
			// Code 9 is placed after code 28 rather than in numeric order, so lookups must use
			// optionValues and not the array position.
			optionValues[28] = 9;
			optionText[28] = res.getString("lblPrepcharge");
			// Indexes 29 and 30 are blank entries with code 0, which lets codes 31 to 36 sit at
			// matching indexes.
			optionValues[29] = 0;
			optionText[29] = " ";
			optionValues[30] = 0;
			optionText[30] = " ";
			optionValues[31] = 31;
            optionText[31] = res.getString("msgResidential_Label_Charge");
            optionValues[32] = 32;
            optionText[32] = res.getString("msgResidential_Label_Free_Of_Charge");
            optionValues[33] = 33;
            optionText[33] = res.getString("msgProduct_List_per_Customer_Inactive");
            optionValues[34] = 34;
            optionText[34] = res.getString("msgWearer_Inventory_Inactive");
            optionValues[35] = 35;
            optionText[35] = res.getString("msgWearer_Inactive");
            // Code 36 uses the same msgReplacement label as code 27, so the two options appear
            // identical in the group.
            optionValues[36] = 36;
            optionText[36] = res.getString("msgReplacement");
 		}
	}
}
