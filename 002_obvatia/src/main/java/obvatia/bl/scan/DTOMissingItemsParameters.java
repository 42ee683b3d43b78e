/*
 * Serializable parameter holder with no fields besides its serialVersionUID.
 */
package obvatia.bl.scan;

import java.io.Serializable;

public class DTOMissingItemsParameters implements Serializable {

	private static final long serialVersionUID = 1L;
}
