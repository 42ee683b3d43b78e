/*
 * Shows a purchase order in a redisplay field as its number and supplier, and keeps the object it
 * was given for getPersistentObject.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.swing.JABSRedisplayField;

/** Shows the purchase order that a receive or check-in screen works on: its number and supplier. */
public class PurchaseOrderField extends JABSRedisplayField {

	private static final long serialVersionUID = 1L;

	private PersistentObject persistentObject;

	public PersistentObject getPersistentObject() {
		return persistentObject;
	}

	public void setPersistentObject(PersistentObject po) {
		this.persistentObject = po;
		// Any non-null object passed here must be a PurchaseOrderHeader. Null clears both parts,
		// and a missing supplier leaves only the number.
		PurchaseOrderHeader order = (PurchaseOrderHeader) po;
		setText(order == null ? "" : String.valueOf(order.getPurchaseOrderNumber()),
				order == null || order.getSupplier() == null ? "" : order.getSupplier().toString());
	}
}
