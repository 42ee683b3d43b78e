/*
 * A serializable class that has a serialVersionUID and nothing else.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class DTOWorkOrderSalesNotesTable implements Serializable {

	private static final long serialVersionUID = 1L;
}
