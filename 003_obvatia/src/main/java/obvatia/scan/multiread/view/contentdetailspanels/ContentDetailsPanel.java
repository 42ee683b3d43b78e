/*
 * An empty JPanel base type; subclasses such as StackCheckContentDetailsPanel add the labels.
 */
package obvatia.scan.multiread.view.contentdetailspanels;

import javax.swing.JPanel;

/** The details of the item selected in the batch contents table of a scanning screen. */
public class ContentDetailsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
}
