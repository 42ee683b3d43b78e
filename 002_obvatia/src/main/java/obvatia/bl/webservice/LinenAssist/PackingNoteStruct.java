/*
 * Declares a serializable type with no fields or methods, so its instances carry no data.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class PackingNoteStruct implements Serializable {

	private static final long serialVersionUID = 1L;
}
