/*
 * Persistent entity that holds one SizeDefinition reference; the id constructor passes its id to
 * PersistentObject.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SizeDefinitionLink extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setSizeDefinition is called, and the setter keeps the given object itself.
	 */
	private SizeDefinition sizeDefinition;

	public SizeDefinitionLink(long id) {
		super(id);
	}

	public SizeDefinitionLink() {
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}


	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
