/*
 * Pairs an address text field with a mail button without being a component itself;
 * setComponentsOnPanel places both together on a grid panel that the caller supplies. Every edit
 * of the field re-evaluates whether the button is enabled. Pressing the button hands a mailto URI
 * built from the trimmed text to the desktop's mail program.
 */
package obvatia.forms;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ExceptionHandler;

/**
 * An e-mail address field with a button that opens the mail program on that address.
 */
public class GenericEmailAddressPanel {

  private final JABSStringTextField txtEmailAddress = new JABSStringTextField();
  private final JButton btnOpenEmailClient = new JButton(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/email.gif"));

  public GenericEmailAddressPanel() {
    btnOpenEmailClient.addActionListener(e -> actionOpenEmailClient());
    // Fires on every insertion, removal or attribute change, so the button follows the field as
    // the user types or as setEmailAddress replaces the text.
    txtEmailAddress.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        enableBtnOpenEmailClient();
      }

      public void removeUpdate(DocumentEvent e) {
        enableBtnOpenEmailClient();
      }

      public void changedUpdate(DocumentEvent e) {
        enableBtnOpenEmailClient();
      }
    });
    // Starts with the button off, since the field is empty at construction.
    enableBtnOpenEmailClient();
  }

  public JABSStringTextField getTxtEmailAddress() {
    return txtEmailAddress;
  }

  public String getEmailAddress() {
    return txtEmailAddress.getText();
  }

  public void setEmailAddress(String emailAddress) {
    txtEmailAddress.setText(emailAddress);
  }

  /** The button works when there is an address and this desktop can open a mail program. */
  public void enableBtnOpenEmailClient() {
    String address = txtEmailAddress.getText();
    // Whitespace-only text counts as empty, so "  " disables the button. isDesktopSupported is
    // checked first because getDesktop throws when the platform has no desktop support.
    btnOpenEmailClient.setEnabled(address != null && address.trim().length() > 0 && Desktop.isDesktopSupported()
        && Desktop.getDesktop().isSupported(Desktop.Action.MAIL));
  }

  /** Puts the field and its button on the panel at row, col, over width columns. */
  public void setComponentsOnPanel(ABSGridBagPanel panel, int row, int col, int width, int fill) {
    // A 2-pixel horizontal gap separates the field from the button; the button keeps its preferred
    // width on the east side and the field takes the rest.
    JPanel fieldAndButton = new JPanel(new BorderLayout(2, 0));
    fieldAndButton.add(txtEmailAddress, BorderLayout.CENTER);
    fieldAndButton.add(btnOpenEmailClient, BorderLayout.EAST);
    panel.addFilledComponent(fieldAndButton, row, col, width, 1, fill);
  }

  private void actionOpenEmailClient() {
    try {
      // The three-argument URI constructor quotes characters that are illegal in a URI, so a space
      // in the address becomes %20 instead of causing a failure.
      Desktop.getDesktop().mail(new URI("mailto", txtEmailAddress.getText().trim(), null));
    } catch (Exception ex) {
      // Any failure, such as no mail program being registered, is reported in a dialog together
      // with the address that was tried.
      ExceptionHandler.handleWithDialog(ex, txtEmailAddress.getText());
    }
  }
}
