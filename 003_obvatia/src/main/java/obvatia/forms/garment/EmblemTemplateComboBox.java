/*
 * Lists a customer's emblem templates in a combo box that uses one model in two ways. The same
 * object is the table model that holds the rows and the ComboBoxModel the box reads. The items are
 * the table rows, while the selected item and list listeners are passed on to the model that
 * JABSComboBox reports once it is constructed. refresh asks the garment manager for the templates
 * of one customer and replaces the rows. Instances come only from the factory, which turns on
 * highlighting of an unavailable selection.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * The emblem templates of a customer (code and description). Its model is also the table model of
 * the list, so a form can hand it a list of templates of its own (setDataArray).
 */
public class EmblemTemplateComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final EmblemTemplateComboModel model;

	private EmblemTemplateComboBox(EmblemTemplateComboModel model) {
		super(model);
		this.model = model;
		// From this point on, every selection and list-listener call on the model goes to this
		// delegate.
		model.selection = super.getModel();
	}

	/** A template that is no longer valid for the line is shown highlighted. */
	public static EmblemTemplateComboBox createComboBoxWithInvalidHightlight() {
		EmblemTemplateComboBox cmb = new EmblemTemplateComboBox(new EmblemTemplateComboModel());
		cmb.setHighlightUnavailableObject(true);
		return cmb;
	}

	/** Fills the list with the emblem templates of this customer. */
	public void refresh(long customerID) {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
			// The rows are replaced only when the query succeeds; on an exception the handler
			// reports it and the previous rows stay.
			model.setDataArray(ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, EmblemTemplate.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** The rows of the list, read by the combo box as its items; the selection is the combo's own. */
	static class EmblemTemplateComboModel extends POCodeMLDescriptionTableModel implements ComboBoxModel {

		private static final long serialVersionUID = 1L;

		private ComboBoxModel selection;

		EmblemTemplateComboModel() {
			super(true);
		}

		public int getSize() {
			// The size is the row count, so combo indices and table row indices are the same.
			return getRowCount();
		}

		public Object getElementAt(int index) {
			return getObjectAt(index);
		}

		public Object getSelectedItem() {
			return selection.getSelectedItem();
		}

		public void setSelectedItem(Object item) {
			selection.setSelectedItem(item);
		}

		public void addListDataListener(ListDataListener listener) {
			selection.addListDataListener(listener);
		}

		public void removeListDataListener(ListDataListener listener) {
			selection.removeListDataListener(listener);
		}
	}
}
