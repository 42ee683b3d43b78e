/*
 * Holds a persistent object's code, its descriptions per language and a single-text form of the
 * description. addDescription and getDescription together keep at most one description per
 * language, matched by the language's ID. The list is raw, so it must hold only DescriptionObject
 * entries, because getDescription casts each one.
 */
package obvatia.bl;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.bl.customer.Language;

/**
 * A persistent object with a code and a description per language (products, sizes, product groups,
 * finishing methods...).
 */
public class PersistentObjectDesc extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * May be set to null through setAllDescriptions; addDescription then starts a new list, and
	 * the other methods treat null as empty.
	 */
	private ArrayList allDescriptions = new ArrayList();
	private String strDescription;
	private boolean chipped;

	public PersistentObjectDesc(long id) {
		super(id);
	}

	public PersistentObjectDesc() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	/** Adds the description, replacing the one in the same language. */
	public void addDescription(DescriptionObject description) {
		if (allDescriptions == null)
			allDescriptions = new ArrayList();
		// A description without a language is never looked up, so several such entries can pile
		// up. One in language ID 2 first removes the stored ID-2 entry and is then appended at the
		// end.
		DescriptionObject old = description.getLanguage() == null ? null : getDescription(description.getLanguage());
		if (old != null)
			allDescriptions.remove(old);
		allDescriptions.add(description);
	}

	/** The description in the language, or null. */
	public DescriptionObject getDescription(Language language) {
		if (allDescriptions == null || language == null)
			return null;
		for (Object o : allDescriptions) {
			DescriptionObject d = (DescriptionObject) o;
			if (d.getLanguage() != null && d.getLanguage().getID() == language.getID())
				return d;
		}
		return null;
	}

	public void removeAllDescriptions() {
		if (allDescriptions != null)
			allDescriptions.clear();
	}

	/** The description as one text (as a list or a report shows it). */
	public String getStrDescription() {
		return strDescription;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public boolean isChipped() {
		return chipped;
	}

}
