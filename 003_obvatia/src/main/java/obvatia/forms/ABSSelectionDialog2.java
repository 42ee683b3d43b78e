/*
 * Both ways of closing, Save and Cancel, pass through actionsBeforeClosing before dispose, and the
 * window's close box is routed to actionCancel. A subclass that overrides actionsBeforeClosing to
 * answer false can therefore keep the dialog open by every route. The buttons exist only after
 * jbInit has run.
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
import obvatia.swing.button.JABSSaveButton;

/**
 * A dialog with a Save and a Cancel button at its top; the subclass adds its content in jbInit
 * (after super.jbInit()). Save runs actionSave, Cancel and closing the window run actionCancel;
 * each closes the dialog when it answers true.
 */
public abstract class ABSSelectionDialog2 extends JDialog {

  private static final long serialVersionUID = 1L;

  protected JABSButton btnSave;
  protected JABSButton btnCancel;
  /**
   * Set once actionDestroy has run, so repeated calls of actionsBeforeClosing release only once.
   */
  private boolean released;

  public ABSSelectionDialog2(Frame owner) {
    super(owner, true);
    // The close box does nothing by itself; the listener below sends it through actionCancel, so
    // it can be refused just like the button.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        actionCancel();
      }
    });
  }

  /** Puts the Save and Cancel buttons on the dialog. */
  public void jbInit() throws Exception {
    btnSave = new JABSSaveButton(true);
    btnSave.addActionListener(e -> actionSave());
    btnCancel = new JABSCancelButton(true);
    btnCancel.addActionListener(e -> actionCancel());
    JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    toolBar.add(btnSave);
    toolBar.add(btnCancel);
    getContentPane().setLayout(new BorderLayout());
    // The tool bar takes the north slot, leaving the centre and the other sides of the
    // BorderLayout to the subclass.
    getContentPane().add(toolBar, BorderLayout.NORTH);
  }

  public void setTitleDialog(String title) {
    setTitle(title);
  }

  /** Centres the dialog on its owner (on the screen when it has none). */
  public void centerDialog() {
    setLocationRelativeTo(getOwner());
  }

  /** Saves and closes the dialog; true when it closed. */
  public boolean actionSave() {
    // In this class Save does exactly what Cancel does; any saving belongs in a subclass override
    // that then calls this to close.
    if (!actionsBeforeClosing()) {
      return false;
    }
    dispose();
    return true;
  }

  /** Closes the dialog without saving; true when it closed. */
  protected boolean actionCancel() {
    if (!actionsBeforeClosing()) {
      return false;
    }
    dispose();
    return true;
  }

  /**
   * Runs before the dialog closes: releases what it holds (actionDestroy), once, since a subclass
   * may call it itself before Save or Cancel does; true when it may close.
   */
  public boolean actionsBeforeClosing() {
    if (!released) {
      // Setting the flag before calling actionDestroy keeps a call back into this method from
      // releasing twice.
      released = true;
      actionDestroy();
    }
    return true;
  }

  /** Releases what the dialog holds (the dialogs it opened, its listeners); nothing by default. */
  public void actionDestroy() {
  }
}
