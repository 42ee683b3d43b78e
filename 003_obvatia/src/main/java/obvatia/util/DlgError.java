/*
 * Builds and shows a modal error window in one call. showDialogError puts the user message in an
 * HTML label, the details in a read-only scrolling area, and an OK button that disposes the
 * window. The full constructor calls it at once, so creating the dialog shows it; the no-argument
 * constructor makes an ownerless dialog to fill later.
 */
package obvatia.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * The error dialog: the message for the user and, below it, the details.
 * Without a display the message goes to the log.
 */
public class DlgError extends JDialog {

  private static final long serialVersionUID = 1L;

  private static final Logger log = Logger.getLogger(DlgError.class);

  public DlgError() {
    super((Frame) null, true);
  }

  public DlgError(Frame parent, String userMessage, String details) {
    super(parent, true);
    showDialogError(parent, userMessage, details);
  }

  public void showDialogError(Frame parent, String userMessage, String details) {
    // Without a display no window can exist, so the message and details are joined into one log
    // line and nothing is built.
    if (GraphicsEnvironment.isHeadless()) {
      log.error(userMessage + (details != null ? " " + details : ""));
      return;
    }
    setTitle(ABSResourceBundle.getBundle("DlgError_Res").getString("title"));
    // Clearing first lets the same instance be filled again without keeping old components.
    getContentPane().removeAll();
    getContentPane().setLayout(new BorderLayout(5, 5));
    // Newlines become br tags, because a JLabel breaks lines only when its text is HTML.
    getContentPane().add(new JLabel("<html>" + String.valueOf(userMessage).replace("\n", "<br>") + "</html>"),
        BorderLayout.NORTH);
    // Null details show as an empty area six rows by fifty columns.
    JTextArea txtDetails = new JTextArea(details != null ? details : "", 6, 50);
    txtDetails.setEditable(false);
    getContentPane().add(new JScrollPane(txtDetails), BorderLayout.CENTER);
    JButton btnOk = new JButton(ABSResourceBundle.getBundle("Buttons_Res").getString("btnOk"));
    btnOk.addActionListener(e -> dispose());
    JPanel buttons = new JPanel();
    buttons.add(btnOk);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
    // The dialog is modal, so this call blocks the calling thread until the window is closed or OK
    // disposes it.
    setVisible(true);
  }
}
