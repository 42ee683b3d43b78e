/*
 * A persisted language with a code and a flag saying whether descriptions are translated for it.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Language extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * false with the no-argument constructor until set.
	 */
	private boolean translateDescription;

	public Language(long id) {
		super(id);
	}

	public Language() {
	}

	public String getCode() {
		return code;
	}

	public boolean isTranslateDescription() {
		return translateDescription;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setTranslateDescription(boolean translateDescription) {
		this.translateDescription = translateDescription;
	}

}
