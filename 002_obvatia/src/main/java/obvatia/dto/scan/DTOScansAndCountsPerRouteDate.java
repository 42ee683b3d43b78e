/*
 * Declares a serializable type with no fields, so its instances carry no data.
 */
package obvatia.dto.scan;

import java.io.Serializable;

public class DTOScansAndCountsPerRouteDate implements Serializable {

	private static final long serialVersionUID = 1L;
}
