/*
 * Draws every cell with one shared panel that wraps a single label. The cell value's text, or an
 * empty string for null, becomes both the label text and its tooltip, so a value cut off by a
 * narrow column can still be read. The same instance serves every cell, so each call resets the
 * text and colours.
 */
package obvatia.forms.delivery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A grid cell drawn as a panel whose first component is a label holding the cell's value, in the
 * grid's colours for a plain or a selected row.
 */
public class MultiLineHeaderRenderer extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final JLabel lblCellLine = new JLabel();

	public MultiLineHeaderRenderer() {
		super(new BorderLayout());
		add(lblCellLine, BorderLayout.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String text = value == null ? "" : value.toString();
		lblCellLine.setText(text);
		lblCellLine.setToolTipText(text);
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		lblCellLine.setForeground(getForeground());
		return this;
	}

	/** The label takes the colour of the cell. */
	public void setForeground(Color color) {
		super.setForeground(color);
		// Field initialisers run after the super constructor, so lblCellLine is still null when
		// the JPanel constructor installs look-and-feel colours through this override.
		if (lblCellLine != null) {
			lblCellLine.setForeground(color);
		}
	}
}
