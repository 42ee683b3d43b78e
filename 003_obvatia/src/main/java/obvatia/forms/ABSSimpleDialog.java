/*
 * A modal dialog with a single Close button at the bottom right. The button and the window's close
 * box both go through actionClose, which asks actionsBeforeClosing, empties the content pane
 * through actionDestroy and disposes. The button exists only after jbInit has run.
 */
package obvatia.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;

/**
 * A dialog that only shows something and closes: the subclass adds its content in jbInit (after
 * super.jbInit()). The Close button and closing the window run actionClose.
 */
public abstract class ABSSimpleDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  protected JABSButton btnClose;

  public ABSSimpleDialog(Frame owner) {
    super(owner, true);
    // The close box is handled only by the listener below, so a subclass whose
    // actionsBeforeClosing answers false keeps the dialog open.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        actionClose();
      }
    });
  }

  /** Puts the Close button on the dialog. */
  public void jbInit() throws Exception {
    btnClose = new JABSCancelButton();
    btnClose.addActionListener(e -> actionClose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(btnClose);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  public void setTitleDialog(String title) {
    setTitle(title);
  }

  public void centerDialog() {
    setLocationRelativeTo(getOwner());
  }

  /** Whether the dialog may close now. */
  public boolean actionsBeforeClosing() {
    return true;
  }

  /** Releases what the dialog holds; called when it closes. */
  public void actionDestroy() {
    // Once emptied, the dialog shows nothing if it is made visible again; its content would have
    // to be rebuilt through jbInit.
    getContentPane().removeAll();
  }

  /** Closes the dialog when actionsBeforeClosing allows it; true when it closed. */
  public boolean actionClose() {
    if (!actionsBeforeClosing())
      return false;
    // Release comes only after actionsBeforeClosing has agreed and before dispose, so a refused
    // close keeps the content intact.
    actionDestroy();
    dispose();
    return true;
  }
}
