package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;

import java.io.Serializable;

public class SQMaxItemInCirculation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private PersistentObjectDesc finishingMethod;
	private PersistentObjectDesc product;
	private PersistentObjectDesc sizeDefinition;

	public SQMaxItemInCirculation() {
	}

	public SQMaxItemInCirculation(long id) {
		super(id);
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public PersistentObjectDesc getSizeDefinition() {
		return sizeDefinition;
	}
}
