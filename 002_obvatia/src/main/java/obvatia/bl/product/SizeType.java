/*
 * Persistent, described size type with an int usage type and a raw list of SizeDefinition objects.
 * getSizeDefinitions returns that list either whole or without its star-coded entries.
 */
package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class SizeType extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private int usageType;
	/**
	 * Raw list whose elements must be SizeDefinition instances, because the filter in
	 * getSizeDefinitions casts each one.
	 */
	private ArrayList sizeDefinitions;

	public SizeType(long id) {
		super(id);
	}

	public SizeType() {
	}

	/** The size definitions of the size type (SizeTypeSizeDefinition); withoutStarSize, those not coded "*"; null when it has none set. */
	public ArrayList getSizeDefinitions(boolean withoutStarSize) {
		// If there is no list or no filtering is asked for, the method returns the stored list
		// itself, so callers that change it change this object.
		if (sizeDefinitions == null || !withoutStarSize)
			return sizeDefinitions;
		// Filtering always builds a new list, so the stored list is left untouched.
		ArrayList withoutStar = new ArrayList();
		for (Object sizeDefinition : sizeDefinitions) {
			// Calling equals on the literal keeps entries whose code is null. For example, codes
			// S, *, M give a new list of S and M.
			if (!"*".equals(((SizeDefinition) sizeDefinition).getCode()))
				withoutStar.add(sizeDefinition);
		}
		return withoutStar;
	}

	public void setSizeDefinitions(ArrayList sizeDefinitions) {
		this.sizeDefinitions = sizeDefinitions;
	}

	public int getUsageType() {
		return usageType;
	}

	public void setUsageType(int usageType) {
		this.usageType = usageType;
	}

}
