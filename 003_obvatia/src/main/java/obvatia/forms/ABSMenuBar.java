/*
 * A menu bar that also stores one search window reference for other code to set and read; setting
 * it again replaces the previous one, and null means none is kept.
 */
package obvatia.forms;

import javax.swing.JMenuBar;

/**
 * The main window's menu bar. It keeps the search window that was opened from the menu, if any.
 */
public class ABSMenuBar extends JMenuBar {

  private static final long serialVersionUID = 1L;

  private JABSSearchMenuItem searchDlg;

  public JABSSearchMenuItem getSearchDlg() {
    return searchDlg;
  }

  public void setSearchDlg(JABSSearchMenuItem searchDlg) {
    this.searchDlg = searchDlg;
  }
}
