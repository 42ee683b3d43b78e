/*
 * Combo box of fabrics that starts empty; refreshForEmblem replaces its rows with the Fabric
 * objects the garment manager returns for USEDFOREMBLEM equal to "Y". A failed server call goes to
 * the exception handler and leaves the rows as they were.
 */
package obvatia.forms.product;

import obvatia.bl.product.Fabric;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the fabrics: code and description.
 */
public class FabricComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private FabricComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	/** An empty combo box; refreshForEmblem fills it. */
	public static FabricComboBox createComboBox() {
		return new FabricComboBox();
	}

	/** Fills the list with the fabrics that emblems are made of. */
	public void refreshForEmblem() {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("USEDFOREMBLEM", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			// Fabric.class tells the generic query which type of object to read.
			setDataArray(ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Fabric.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
