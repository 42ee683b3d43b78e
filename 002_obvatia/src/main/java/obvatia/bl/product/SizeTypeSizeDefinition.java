/*
 * SizeDefinition subtype that adds no state; both constructors only pass the id on or leave it
 * unset.
 */
package obvatia.bl.product;

import java.io.Serializable;

public class SizeTypeSizeDefinition extends SizeDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public SizeTypeSizeDefinition(long id) {
		super(id);
	}

	public SizeTypeSizeDefinition() {
	}

}
