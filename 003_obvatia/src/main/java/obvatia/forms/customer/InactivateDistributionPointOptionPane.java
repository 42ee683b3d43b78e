/*
 * Building the object shows a modal yes, no or cancel question at once and passes the answer to
 * JDistributionPoint.setResponse; the object keeps nothing afterwards.
 */
package obvatia.forms.customer;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Asks, when a distribution point with active standard deliveries is made inactive, what to do with
 * them (yes, no or cancel), and hands the answer back to the distribution point form.
 */
class InactivateDistributionPointOptionPane {

	InactivateDistributionPointOptionPane(JDistributionPoint form, Frame owner, String message, String title) {
		int answer = JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Closing the window counts as cancel, so the form only ever receives yes, no or cancel.
		JDistributionPoint.setResponse(form, answer == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : answer);
	}
}
