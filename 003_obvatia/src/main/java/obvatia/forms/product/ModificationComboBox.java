/*
 * Combo box of the modifications in one group of a product, read by loading the whole product from
 * the server and taking that group's list. The second refresh adds a stored modification that the
 * group lacks, so a saved choice stays visible. Colouring depends on needsColoring, which the
 * caller sets. It is applied by two calls in order: backgroundColorForTextEditor colours the
 * editor, then setColoredStandard copies the editor's colour onto the combo.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.Product;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.UIManager;

/**
 * The modifications of one modification group (1 to 3) of a product. A stored modification that
 * is no longer in the group is added to the list and, when it needs colouring, shown highlighted.
 */
public class ModificationComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;
	private boolean needsColoring;

	private ModificationComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
		// The combo is editable so that it has an editor component whose background can be
		// coloured; making that editor unfocusable keeps typing out of it.
		setEditable(true);
		getEditor().getEditorComponent().setFocusable(false);
	}

	public static ModificationComboBox createComboBox() {
		return new ModificationComboBox(new POCodeMLDescriptionTableModel(true));
	}

	/** The modifications of the product's group with this number. */
	public void refreshFromProduct(long productID, int groupNumber) {
		try {
			Product product = (Product) ProxyAppServer.getInstance().getProductMgr().getProduct(productID);
			// groupNumber is narrowed to a short; a missing product or group gives an empty list.
			ModificationGroup group = product != null ? product.getModificationGroup((short) groupNumber) : null;
			ArrayList modifications = group != null ? group.getModifications() : null;
			// The group's list is copied, so adding a stored modification never changes the
			// group's own list.
			model.setDataArray(modifications != null ? new ArrayList(modifications) : new ArrayList());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** As refreshFromProduct, with the stored modification added when the group does not hold it. */
	public void refreshFromProduct(long productID, int groupNumber, Object storedModification) {
		refreshFromProduct(productID, groupNumber);
		// A negative row means the model does not hold that ID; e.g. a stored modification missing
		// from the group is added to the rows.
		if (storedModification != null && model.getRowForID(((PersistentObject) storedModification).getID()) < 0) {
			try {
				model.addObject(storedModification);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

	/** Whether the shown modification is inactive or outside the product's group. */
	public void setNeedsColoring(boolean needsColoring) {
		this.needsColoring = needsColoring;
	}

	/** The editor shows the colour for an inactive modification, or its normal colour. */
	public void backgroundColorForTextEditor() {
		getEditor().getEditorComponent().setBackground(needsColoring ? ABSSettings.COLOR_INACTIVE : UIManager.getColor("TextField.background"));
	}

	/** The combo shows the colour of its editor. */
	public void setColoredStandard() {
		Color editorColor = getEditor().getEditorComponent().getBackground();
		// Must run after backgroundColorForTextEditor, because it reads the editor's current
		// colour.
		setBackground(needsColoring ? editorColor : UIManager.getColor("ComboBox.background"));
	}
}
