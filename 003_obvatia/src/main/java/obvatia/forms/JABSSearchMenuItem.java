/*
 * A modeless dialog with an owner frame and a title; false lets the user keep working in other
 * windows while it shows.
 */
package obvatia.forms;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The search window that the main menu opens; while it shows, scanning fields leave their
 * reading to it.
 */
public class JABSSearchMenuItem extends JDialog {

  private static final long serialVersionUID = 1L;

  public JABSSearchMenuItem(Frame owner, String title) {
    super(owner, title, false);
  }
}
