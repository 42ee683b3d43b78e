package obvatia.ts.stockroomshipping;

import javax.swing.JPanel;

/**
 * The touch-screen stockroom shipping screen: the scan listeners show their waits and messages
 * on it.
 */
public class ScreenStockroomShipping extends JPanel {
	private static final long serialVersionUID = 1L;
}
