/*
 * Turns one ProductListPerCustomer into a list of grid cells through mapObjectToRow. Flags fixed
 * at construction decide which trailing cells exist. The null-tolerant helpers id and code turn an
 * absent product, size or finishing method into null cells.
 */
package obvatia.bl.customer;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.session.AppServer;
import obvatia.util.ITableRowHelper;

/**
 * The grid row of a line of the customer's product list: its id, the product (id, code, description), size (id,
 * code) and finishing method (id, code), validity, billing method, custom code and description, the type of rent
 * it is charged at (under use with the UNDERUSE module) and its current wash, rent, replacement and sales prices
 * (0 when the prices are not loaded). Then, each only with its module or setting, in the order handed in: the
 * wearer garments budget value (WEARERGARMENTSBUDGET), budget relevance (BUDGETCONTROL), the code of its
 * customer budget definition (TEXTILECONTROLLING or BUDGETMGMTINVOICING), whether washes are charged per change
 * of garment (the COG setting) and the minimum residual value amount (MINRESIDUALVALUEAMOUNT).
 */
public class ProductListPerCustomerTableRowHelper implements ITableRowHelper {

	private AppServer appServer;
	private Language language;
	private int underUseMethod;
	private IContractMgr contractMgr;
	private boolean hasUNDERUSE;
	private boolean hasWEARERGARMENTSBUDGET;
	private boolean hasBUDGETCONTROL;
	private boolean hasCustomerBudget;
	private boolean ssCOGEnabled;
	private boolean hasMINRESIDUALVALUEAMOUNT;

	/**
	 * Leaves every flag false, so its rows hold only the 18 fixed cells.
	 */
	public ProductListPerCustomerTableRowHelper() {
	}

	/**
	 * Only the flags stored in fields below shape the row.
	 */
	public ProductListPerCustomerTableRowHelper(AppServer instance, Language currentLanguage, boolean hasUNDERUSE, boolean hasWEARERGARMENTSBUDGET, boolean hasCENTRALSTOCK, boolean hasBUDGETCONTROL, int underusemethod, boolean hasRELATEDLOANBILLING, boolean hasTEXTILECONTROLLING, boolean hasSELFPAYINGCLIENTS, boolean hasCOMMISSION, IContractMgr iContractMgr, boolean hasBUDGETMGMTINVOICING, boolean hasWEBPORTALBI, boolean ssCOGEnabled, boolean hasMINRESIDUALVALUEAMOUNT, boolean hasCHARGESPECIALSIZE, boolean hasCONTRACTMANAGEMENT) {
		this.appServer = instance;
		this.language = currentLanguage;
		this.underUseMethod = underusemethod;
		this.contractMgr = iContractMgr;
		this.hasUNDERUSE = hasUNDERUSE;
		this.hasWEARERGARMENTSBUDGET = hasWEARERGARMENTSBUDGET;
		this.hasBUDGETCONTROL = hasBUDGETCONTROL;
		// The customer budget code cell appears when either of the two modules is on.
		this.hasCustomerBudget = hasTEXTILECONTROLLING || hasBUDGETMGMTINVOICING;
		this.ssCOGEnabled = ssCOGEnabled;
		this.hasMINRESIDUALVALUEAMOUNT = hasMINRESIDUALVALUEAMOUNT;
	}

	public ArrayList mapObjectToRow(Object obj) {
		// obj must be a ProductListPerCustomer; the cast fails for anything else.
		ProductListPerCustomer plpc = (ProductListPerCustomer) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(plpc.getID()));
		row.add(id(plpc.getProduct()));
		row.add(code(plpc.getProduct()));
		row.add(plpc.getProduct() == null ? null : plpc.getProduct().getDescription());
		row.add(id(plpc.getSizeDefinition()));
		row.add(code(plpc.getSizeDefinition()));
		row.add(id(plpc.getFinishingMethod()));
		row.add(code(plpc.getFinishingMethod()));
		row.add(plpc.getDateActive());
		row.add(plpc.getDateInactive());
		row.add(Integer.valueOf(plpc.getBillingMethod()));
		row.add(plpc.getCustomCode());
		row.add(plpc.getCustomDescription());
		// The rent type depends on whether UNDERUSE is on.
		row.add(Integer.valueOf(plpc.getRentType(hasUNDERUSE)));
		// Price types 1 to 4 fill cells 14 to 17, after the 14 cells of the line's own data, so
		// the fixed part is always 18 cells.
		for (int priceType = 1; priceType <= 4; priceType++) {
			row.add(Double.valueOf(plpc.getCurrentPriceValue(priceType)));
		}
		// Optional cells follow in this order with no gaps. With only BUDGETCONTROL and COG on,
		// budget relevance is cell 18 and the COG flag is cell 19, so the grid's columns must be
		// built from the same flags.
		if (hasWEARERGARMENTSBUDGET) {
			row.add(Integer.valueOf(plpc.getWearerGarmentsBudgetValue()));
		}
		if (hasBUDGETCONTROL) {
			row.add(Boolean.valueOf(plpc.isBudgetRelevant()));
		}
		if (hasCustomerBudget) {
			// A line without a customer budget definition gives a null cell.
			row.add(plpc.getCustomerBudegetDef() == null ? null : plpc.getCustomerBudegetDef().getCode());
		}
		if (ssCOGEnabled) {
			// The setting is handed on to isCOGEnabled too, and it is always true at this point.
			row.add(Boolean.valueOf(plpc.isCOGEnabled(ssCOGEnabled)));
		}
		if (hasMINRESIDUALVALUEAMOUNT) {
			row.add(Boolean.valueOf(plpc.isMinResidualValueAmount()));
		}
		return row;
	}

	private static Long id(PersistentObject po) {
		return po == null ? null : Long.valueOf(po.getID());
	}

	private static String code(PersistentObjectDesc po) {
		return po == null ? null : po.getCode();
	}
}
