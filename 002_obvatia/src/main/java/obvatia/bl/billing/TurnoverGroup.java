package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class TurnoverGroup extends PersistentObject {

	private boolean active;
	private ArrayList allDescriptions;
	private String code;
	private boolean defActive;
	private String legacyCode;
	private SalesJournalGroup salesJournalGroup;
	private TaxGroup taxGroup;

	public TurnoverGroup() {
		this(-1L);
	}

	public TurnoverGroup(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefActive() {
		return defActive;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public SalesJournalGroup getSalesJournalGroup() {
		return salesJournalGroup;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}


}
