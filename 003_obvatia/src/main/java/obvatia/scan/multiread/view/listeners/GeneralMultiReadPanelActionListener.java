/*
 * Implementers read getOperation on the event to tell which action the user took.
 */
package obvatia.scan.multiread.view.listeners;

import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;

/** Told when the user acted on a scanning panel. */
public interface GeneralMultiReadPanelActionListener {
	void generalPanelActionPerformed(GeneralMultiReadPanelActionEvent event);
}
