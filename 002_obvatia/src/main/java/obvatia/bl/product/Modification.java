/*
 * Holds a modification's code, state flags, inactive date and descriptions per language.
 * addDescription keeps at most one description per language; setAllDescriptions does not enforce
 * this.
 */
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
	/**
	 * A raw list of DescriptionObjects, null until the first add or set. setAllDescriptions stores
	 * the caller's list itself, so both sides share it.
	 */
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

	/** Adds the description, replacing the one in the same language. */
	public void addDescription(DescriptionObject descriptionObject) {
		// The list is created on the first add, so getAllDescriptions returns null before that.
		if (allDescriptions == null)
			allDescriptions = new ArrayList();
		// Looked up by language ID. With a null language nothing matches, so descriptions without
		// a language pile up.
		DescriptionObject old = getDescription(descriptionObject.getLanguage());
		if (old != null)
			allDescriptions.remove(old);
		// Appends at the end, so replacing a language reorders the list: [EN, FR] plus a new EN
		// becomes [FR, EN].
		allDescriptions.add(descriptionObject);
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

	/** The description in the language, or null. */
	public DescriptionObject getDescription(Language currentLanguage) {
		if (allDescriptions == null || currentLanguage == null)
			return null;
		for (Object o : allDescriptions) {
			// Every element is cast, so a list set from outside that holds other types throws
			// ClassCastException here.
			DescriptionObject d = (DescriptionObject) o;
			// Matches on ID rather than object identity, so a separately loaded Language with the
			// same ID still matches.
			if (d.getLanguage() != null && d.getLanguage().getID() == currentLanguage.getID())
				return d;
		}
		return null;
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

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

	public boolean isUseInWebApplication() {
		return useInWebApplication;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setUseInWebApplication(boolean useInWebApplication) {
		this.useInWebApplication = useInWebApplication;
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

}
