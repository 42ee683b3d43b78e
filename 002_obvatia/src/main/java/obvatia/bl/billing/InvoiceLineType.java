/*
 * Describes one kind of invoice line as a stored record: its numeric type, tax type, turnover
 * group, flags for special charges, the minimum calculation and the PO check, and its list of
 * subtypes. The class only carries values. The billing code reads the type number to pick out
 * lines, as InvoiceManualMaintenance does for 16, 17 and 18.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class InvoiceLineType extends PersistentObjectDesc {

	private boolean defineSpecialCharge;
	private boolean defineTurnoverGroup;
	private String factoryDescription;
	private boolean includeInMinimumCalc;
	private boolean includePOCheck;
	private ArrayList specialCharges;
	/**
	 * Subtypes of this line type. Each InvoiceLineSubType keeps its own link back to a line type,
	 * and nothing here sets or checks that link.
	 */
	private ArrayList<InvoiceLineSubType> subType;
	private int taxType;
	private TurnoverGroup turnoverGroup;
	/**
	 * The number the billing code compares against, for example getType() == 18 when it looks for
	 * tax lines.
	 */
	private int type;

	public InvoiceLineType() {
		this(-1L);
	}

	public InvoiceLineType(long id) {
		super(id);
	}

	public boolean isDefineSpecialCharge() {
		return defineSpecialCharge;
	}

	public boolean isDefineTurnoverGroup() {
		return defineTurnoverGroup;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public boolean isIncludeInMinimumCalc() {
		return includeInMinimumCalc;
	}

	public boolean isIncludePOCheck() {
		return includePOCheck;
	}

	public ArrayList getSpecialCharges() {
		return specialCharges;
	}

	public void setSpecialCharges(ArrayList specialCharges) {
		this.specialCharges = specialCharges;
	}

	public ArrayList<InvoiceLineSubType> getSubType() {
		return subType;
	}

	public void setSubType(ArrayList<InvoiceLineSubType> subType) {
		this.subType = subType;
	}

	public int getTaxType() {
		return taxType;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public void setDefineSpecialCharge(boolean defineSpecialCharge) {
		this.defineSpecialCharge = defineSpecialCharge;
	}

	public void setDefineTurnoverGroup(boolean defineTurnoverGroup) {
		this.defineTurnoverGroup = defineTurnoverGroup;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public void setIncludeInMinimumCalc(boolean includeInMinimumCalc) {
		this.includeInMinimumCalc = includeInMinimumCalc;
	}
}
