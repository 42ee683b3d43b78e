/*
 * Declares a serializable type with no fields of its own, so it holds nothing.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class WorkOrderDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
