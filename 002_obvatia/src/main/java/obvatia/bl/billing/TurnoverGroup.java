/*
 * Holds a turnover group with its codes, active flags, sales journal group, tax group and one
 * description per language. Descriptions live in a list of DescriptionObject. getDescription finds
 * the entry for a language by its id. The two-argument setAllDescriptions uses that lookup to
 * update the entry in place, or to append a new one when none is found.
 */
package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class TurnoverGroup extends PersistentObject {

	private boolean active;
	/**
	 * This is a raw list, and every element must be a DescriptionObject, because getDescription
	 * casts each one.
	 */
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

	public ArrayList getAllDescriptions() {
		return allDescriptions;
	}

	/**
	 * Replaces the whole list by reference; the per-language setter then edits this same list.
	 */
	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	/** The description in the language, or null. */
	public DescriptionObject getDescription(Language language) {
		if (allDescriptions == null || language == null)
			return null;
		for (Object o : allDescriptions) {
			DescriptionObject description = (DescriptionObject) o;
			// Languages are matched by id, not by reference, so two Language objects with the same
			// id match. Entries with no language are skipped, and the first match wins.
			if (description.getLanguage() != null && description.getLanguage().getID() == language.getID())
				return description;
		}
		return null;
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



	public void setSalesJournalGroup(SalesJournalGroup salesJournalGroup) {
		this.salesJournalGroup = salesJournalGroup;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	/** Sets the description in the language: the one there is in it gets the text, else one is added. */
	public void setAllDescriptions(Language language, String description) {
		// Example: if an English entry exists, setting English text changes that entry and flags
		// it 'U'. Setting German text when there is no German entry appends a new entry flagged
		// 'I'. A null language always appends, because getDescription returns null for it.
		DescriptionObject descriptionObject = getDescription(language);
		if (descriptionObject != null) {
			descriptionObject.setDescription(description);
			descriptionObject.setDbFlag('U');
		} else {
			if (allDescriptions == null) {
				// The list is created on the first add, so a group with no descriptions yet still
				// accepts one.
				allDescriptions = new ArrayList();
			}
			allDescriptions.add(new DescriptionObject('I', language, description));
		}
	}
}
