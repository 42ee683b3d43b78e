/*
 * A combo box of quality grades. createComboBox builds it empty with the not-null and highlight
 * options set, and the grades load only when refreshOnlyForNewAndUsed is called.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/** The quality grades of stock (code). */
public class QualityGradeComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * The same model passed to super, kept so the data can be reloaded directly.
	 */
	private final POCodeMLDescriptionTableModel model;

	private QualityGradeComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/** With notNull a grade must be chosen; with highlightInactive a grade no longer offered is highlighted. */
	public static QualityGradeComboBox createComboBox(boolean notNull, boolean highlightInactive) {
		QualityGradeComboBox cmb = new QualityGradeComboBox(new POCodeMLDescriptionTableModel(true));
		cmb.setNotNull(notNull);
		cmb.setHighlightUnavailableObject(highlightInactive);
		return cmb;
	}

	/** Every grade (by code): the grades of new garments and of used ones. */
	public void refreshOnlyForNewAndUsed() {
		try {
			ArrayList grades = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, QualityGrade.class);
			// A null result becomes an empty list, so the box is emptied rather than left with old
			// grades. After an error the old list stays.
			model.setDataArray(grades != null ? grades : new ArrayList());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
