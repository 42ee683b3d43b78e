package obvatia.bl.product;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class Modification extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList allDescriptions;
	private String code;
	private Date dateInactive;
	private boolean movedFromGroup;
	private boolean stockWithStandardSize;
	private boolean useInWebApplication;

	public Modification(long id) {
		super(id);
	}

	public Modification() {
	}

	public void addDescription(DescriptionObject descriptionObject) {
		throw new UnsupportedOperationException("Modification.addDescription");
	}

	public ArrayList getAllDescriptions() {
		return allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public DescriptionObject getDescription(Language currentLanguage) {
		throw new UnsupportedOperationException("Modification.getDescription");
	}

	public boolean isActive() {
		return active;
	}

	public boolean isMovedFromGroup() {
		return movedFromGroup;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public boolean isUseInWebApplication() {
		return useInWebApplication;
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

}
