package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class InvoiceLineSubType extends PersistentObject {

	private ArrayList allDescriptions;
	private String code;
	private long subtype;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;

	public InvoiceLineSubType() {
		this(-1L);
	}

	public InvoiceLineSubType(long id) {
		super(id);
	}

	public ArrayList getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public long getSubtype() {
		return subtype;
	}

	public void setSubtype(long subtype) {
		this.subtype = subtype;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}


}
