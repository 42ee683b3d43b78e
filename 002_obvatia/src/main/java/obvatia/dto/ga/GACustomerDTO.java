/*
 * Serializable class with no fields; it carries no data.
 */
package obvatia.dto.ga;

import java.io.Serializable;

public class GACustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
