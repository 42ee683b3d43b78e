/*
 * Keeps a colour's code, one description text and whether it may be used for emblems. Descriptions
 * arrive as DescriptionObjects, but only their text is kept.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class Color extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean usedForEmblem;
	private String description;

	public Color(long id) {
		super(id);
	}

	public Color() {
	}

	public void addDescription(DescriptionObject descriptionObject) {
		// Drops the language, so each call overwrites the previous text whatever language it came
		// in.
		description = descriptionObject.getDescription();
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language currentLanguage) {
		// Builds a new object on every call from the given language and the one stored text, so
		// every language gets the same text.
		return new DescriptionObject('X', currentLanguage, description);
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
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
