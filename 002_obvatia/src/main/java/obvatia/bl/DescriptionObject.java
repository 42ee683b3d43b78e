/*
 * Holds one persisted text in one language. The flag constructor marks whether the owner's save
 * inserts or updates it, and toString gives the bare text, which may be null.
 */
package obvatia.bl;

import java.io.Serializable;

import obvatia.bl.customer.Language;

/**
 * The description of an object in one language; its db flag says whether it is to be inserted ('I')
 * or updated ('U') with its owner.
 */
public class DescriptionObject extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Language language;
	private String description;

	public DescriptionObject() {
	}

	public DescriptionObject(long id) {
		super(id);
	}

	public DescriptionObject(char dbFlag, Language language, String description) {
		// The id stays -1 from PersistentObject's default constructor until the row is stored.
		setDbFlag(dbFlag);
		this.language = language;
		this.description = description;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
