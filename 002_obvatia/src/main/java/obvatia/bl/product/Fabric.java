/*
 * Mirrors Color for materials: it keeps a code, one description text and an emblem flag, and takes
 * DescriptionObjects in and gives them out around that text.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class Fabric extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean usedForEmblem;
	private String description;

	public Fabric(long id) {
		super(id);
	}

	public Fabric() {
	}

	public void addDescription(DescriptionObject dob) {
		// Keeps only the text, so the last description added wins whatever its language.
		description = dob.getDescription();
	}

	public DescriptionObject getDescription(Language currentLanguage) {
		// Returns a new object on each call, carrying the requested language but always the same
		// text.
		return new DescriptionObject('X', currentLanguage, description);
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}


	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}
}
