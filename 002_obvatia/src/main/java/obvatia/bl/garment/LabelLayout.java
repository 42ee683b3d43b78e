/*
 * A label layout record with a code and a label type. LabelLayoutPrice points to it as the parent
 * of its prices.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class LabelLayout extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public LabelLayout() {
	}

	public LabelLayout(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	/** The kind of label the layout prints: 1 a code label, 2 a name label. */
	private int labelType;

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
