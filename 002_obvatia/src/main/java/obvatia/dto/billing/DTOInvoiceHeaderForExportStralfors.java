/*
 * Serializable type that holds nothing beyond its version ID.
 */
package obvatia.dto.billing;

import java.io.Serializable;

public class DTOInvoiceHeaderForExportStralfors implements Serializable {

	private static final long serialVersionUID = 1L;
}
