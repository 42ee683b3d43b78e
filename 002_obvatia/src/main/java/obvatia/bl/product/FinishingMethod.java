package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class FinishingMethod extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList allDescriptions;
	private boolean chipped;
	private String code;
	private boolean defActive;
	private int priceFactor;
	private boolean productFinishingMethodDefined;
	private Object strDescription;
	private int washType;

	public FinishingMethod(long p0) {
		super(p0);
	}

	public FinishingMethod() {
	}

	public void addDescription(DescriptionObject p0) {
		throw new UnsupportedOperationException("FinishingMethod.addDescription");
	}

	public ArrayList getAllDescriptions() {
		return allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language p0) {
		throw new UnsupportedOperationException("FinishingMethod.getDescription");
	}

	public int getPriceFactor() {
		return priceFactor;
	}

	public Object getStrDescription() {
		return strDescription;
	}

	public int getWashType() {
		return washType;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isChipped() {
		return chipped;
	}

	public boolean isDefActive() {
		return defActive;
	}

	public boolean isProductFinishingMethodDefined() {
		return productFinishingMethodDefined;
	}

	public void setActive(boolean p0) {
		this.active = p0;
	}

	public void setAllDescriptions(ArrayList p0) {
		this.allDescriptions = p0;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setPriceFactor(int p0) {
		this.priceFactor = p0;
	}

}
