/*
 * Shows a message at the top, a label with a combo box of tablespaces in the middle, and OK and
 * Cancel below. OK stores the chosen item's text and Cancel stores null, and both close the
 * dialog. The caller then reads getTablespace, which stays null if the window is closed without
 * either button.
 */
package obvatia.dal.session;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The dialog in which the administrator picks a tablespace from the list; getTablespace is null when the
 * dialog was cancelled.
 */
class TablespaceChooser extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel message = new JLabel();
	private final JLabel label = new JLabel();
	private final JComboBox<Object> tablespaces;
	private String tablespace;

	TablespaceChooser(JFrame owner, ArrayList data) {
		super(owner, "Tablespace");
		// The combo box shows each element of data through its toString, in list order.
		tablespaces = new JComboBox<Object>(data.toArray());
		JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
		choice.add(label);
		choice.add(tablespaces);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// An empty list has no selection, so OK then also yields null.
			tablespace = tablespaces.getSelectedItem() != null ? tablespaces.getSelectedItem().toString() : null;
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> {
			tablespace = null;
			dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		message.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(message, BorderLayout.NORTH);
		getContentPane().add(choice, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	void setLabelMessage(String text) {
		label.setText(text);
		// Repacks so the dialog grows to fit the new text; setMessage does the same.
		pack();
	}

	void setMessage(String text) {
		message.setText(text);
		pack();
	}

	String getTablespace() {
		return tablespace;
	}
}
