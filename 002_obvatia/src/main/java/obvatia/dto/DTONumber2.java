/*
 * Serializable type with no fields or methods of its own beyond the version ID.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTONumber2 implements Serializable {

	private static final long serialVersionUID = 1L;
}
