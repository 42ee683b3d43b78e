/*
 * The constructor assembles everything in a fixed order: the title, both buttons with their
 * listeners, the subclass's initializeMainPanel, then the layout with the panel in the centre and
 * the buttons right-aligned at the bottom, and finally pack and optional centring.
 */
package obvatia.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * A dialog in which the user makes a choice and confirms it: the subclass builds mainPanel in
 * initializeMainPanel and carries the choice out in actionOk; the dialog closes when actionOk
 * answers true. Cancel closes it without doing anything.
 */
public abstract class ABSSelectionDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  protected ABSGridBagPanel mainPanel;
  protected JButton btnOk;
  protected JButton btnCancel;

  public ABSSelectionDialog(Frame owner, boolean modal) {
    this(owner, modal, true, null, true);
  }

  /**
   * @param showCancel whether the dialog has a cancel button
   * @param centerOnOwner whether the dialog opens centred on its owner
   */
  public ABSSelectionDialog(Frame owner, boolean modal, boolean showCancel, String title, boolean centerOnOwner) {
    super(owner, modal);
    if (title != null)
      setTitle(title);
    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");
    btnOk = new JButton(res.getString("btnOk"));
    // When actionOk answers false the dialog stays open, so a subclass can refuse the input and
    // let the user correct it.
    btnOk.addActionListener(e -> {
      if (actionOk())
        dispose();
    });
    btnCancel = new JButton(res.getString("btnCancel"));
    btnCancel.addActionListener(e -> actionCancel());
    // Runs inside the superclass constructor, after the buttons exist, so it may use them, but
    // before any field initializer of the subclass has run. A failure is reported and construction
    // continues, and a null mainPanel leaves only the buttons.
    try {
      initializeMainPanel();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(btnOk);
    if (showCancel)
      buttons.add(btnCancel);
    getContentPane().setLayout(new BorderLayout());
    if (mainPanel != null)
      getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Enter presses OK.
    getRootPane().setDefaultButton(btnOk);
    // Packing before centring lets the centring use the dialog's real size.
    pack();
    if (centerOnOwner)
      setLocationRelativeTo(owner);
  }

  /** Builds mainPanel. */
  public abstract void initializeMainPanel() throws Exception;

  /** Carries out the choice; true when the dialog may close. */
  public abstract boolean actionOk();

  protected boolean actionCancel() {
    dispose();
    return true;
  }
}
