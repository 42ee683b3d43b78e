package obvatia.forms.garment;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.JABSTable;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * The colours of an emblem line's embroidery (code and description), on the embroidery tab of the
 * emblem screen; the screen writes its rows back onto the line.
 */
public class EmbroideryColorTable extends JPanel {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel tableModel = new POCodeMLDescriptionTableModel(true);
	private long customerID;

	public EmbroideryColorTable(JEmblem emblemForm) {
		super(new BorderLayout());
		DefaultTableColumnModel columns = new DefaultTableColumnModel();
		columns.addColumn(new TableColumn(0, 100));
		columns.addColumn(new TableColumn(1, 250));
		add(new JScrollPane(new JABSTable(tableModel, columns)), BorderLayout.CENTER);
	}

	/** The customer whose emblem line this is. */
	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	/** Shows the colours of the line (none for null). */
	public void populate(ArrayList embroideryColors) {
		tableModel.populate(embroideryColors == null ? new ArrayList() : new ArrayList(embroideryColors));
	}

	public POCodeMLDescriptionTableModel getTableModel() {
		return tableModel;
	}
}
