/*
 * Shows a short message with one OK button in a modeless dialog centred on its owner. getMessage
 * returns the text given at construction.
 */
package obvatia.forms.delivery;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A message that the user accepts with OK. It does not block: the scanning screens close it
 * themselves when the next scan comes.
 */
public class AcceptMessageDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel lblMessage;

	public AcceptMessageDialog(Frame owner, String title, String message) {
		// false makes the dialog modeless, so showing it does not block the caller.
		super(owner, title, false);
		lblMessage = new JLabel(message);
		lblMessage.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(btnOk);
		getContentPane().add(lblMessage, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// OK is the default button, so Enter also closes the message.
		getRootPane().setDefaultButton(btnOk);
		pack();
		// Placed after pack so the centring uses the dialog's final size.
		setLocationRelativeTo(owner);
	}

	/**
	 * Nothing here changes the label, so this is always the message passed to the constructor.
	 */
	public String getMessage() {
		return lblMessage.getText();
	}
}
