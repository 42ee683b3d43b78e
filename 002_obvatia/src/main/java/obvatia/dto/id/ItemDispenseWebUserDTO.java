/*
 * Serializable class with no fields; it carries no data.
 */
package obvatia.dto.id;

import java.io.Serializable;

public class ItemDispenseWebUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
