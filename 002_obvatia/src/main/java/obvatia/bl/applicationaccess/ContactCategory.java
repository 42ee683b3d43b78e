/*
 * Persistent code with descriptions held in a map keyed by language id; getDescription wraps one
 * entry into a DescriptionObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A category of customer contacts (calls), described per language.
 */
public class ContactCategory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private HashMap<Long,String> descriptions;

	public ContactCategory() {
	}

	public ContactCategory(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public HashMap<Long,String> getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(HashMap<Long,String> descriptions) {
		this.descriptions = descriptions;
	}

	/**
	 * The description in the language, or null when it has none.
	 */
	public DescriptionObject getDescription(Language language) {
		// The language id is boxed to Long to match the map's keys; a null map or a null language
		// gives null, just as a missing entry does. With descriptions {3L → "Billing"} and a
		// language of id 3, a new DescriptionObject holding that language and text is built on
		// every call.
		String description = descriptions == null || language == null ? null : descriptions.get(Long.valueOf(language.getID()));
		if (description == null) {
			return null;
		}
		DescriptionObject descriptionObject = new DescriptionObject();
		descriptionObject.setLanguage(language);
		descriptionObject.setDescription(description);
		return descriptionObject;
	}
}
