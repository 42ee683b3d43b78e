/*
 * Declares the three calls that an in-scan panel must answer for the make-unique panel to work
 * with it: batch mode, the current garment batch, and a field refresh after an item is made
 * unique.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.GarmentBatch;

import javax.swing.JPanel;

/**
 * An in-scan form that can hold the make-unique panel of customer-owned items (JMakeUniqueCustomerOwnedItems):
 * the panel reads the form's batch mode (2 is garment batch sorting) and current garment batch, and tells the
 * form to refresh its fields after each item that it makes unique.
 */
public abstract class InScanForm extends JPanel {

	private static final long serialVersionUID = 1L;

	public abstract int getBatchMode();

	public abstract GarmentBatch getCurrentGarmentBatch();

	public abstract void updateFieldsAfterScanCOG();
}
