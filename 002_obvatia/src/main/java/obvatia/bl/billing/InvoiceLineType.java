package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class InvoiceLineType extends PersistentObject {

	private ArrayList allDescriptions;
	private boolean defineSpecialCharge;
	private boolean defineTurnoverGroup;
	private String factoryDescription;
	private boolean includeInMinimumCalc;
	private boolean includePOCheck;
	private ArrayList specialCharges;
	private ArrayList<InvoiceLineSubType> subType;
	private int taxType;
	private TurnoverGroup turnoverGroup;
	private int type;

	public InvoiceLineType() {
		this(-1L);
	}

	public InvoiceLineType(long id) {
		super(id);
	}

	/** The description in the language, or null. */
	public DescriptionObject getDescription(Language language) {
		if (allDescriptions == null || language == null)
			return null;
		for (Object o : allDescriptions) {
			DescriptionObject description = (DescriptionObject) o;
			if (description.getLanguage() != null && description.getLanguage().getID() == language.getID())
				return description;
		}
		return null;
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


}
