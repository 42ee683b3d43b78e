/*
 * Three separate event checks, each on a fresh component: a radio group built from a model, a date
 * field's button, and a customer search field given an unknown number. The last check needs
 * ScreenServer to capture the shown message and close the windows it opened.
 */
package obvatia.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.forms.ScreenServer;
import obvatia.forms.customer.JABSCustomerSearchField;

/** The radio groups, date fields and search fields as the contract and customer forms use them. */
class ABSFieldEventsTest {

    @Test
    void radioButtonIsFoundByItsOptionValueAndAChangedSelectionReachesTheGroupsPropertyListeners() {
        ABSRBBtnGroupModel model = new ABSRBBtnGroupModel();
        // optionValues and optionText are parallel arrays: value i is shown with text i.
        model.optionValues = new int[] {0, 1, 2};
        model.optionText = new String[] {"all", "none", "selection"};
        ABSRBBtnGroup group = model.createABSRBBtnGroup();
        List<Object> values = new ArrayList<Object>();
        group.addPropertyChangeListener(e -> {
            // Only property changes whose source is the group itself are recorded.
            if (e.getSource() == group) {
                values.add(e.getNewValue());
            }
        });
        group.getRBButton(2).doClick();
        assertEquals(2, group.getSelectedValue());
        group.setSelectedValue(0);
        group.deselectAll();
        // The click gives 2, setSelectedValue(0) gives 0 and deselectAll gives -1, each reported
        // exactly once.
        assertEquals(List.of(2, 0, -1), values);
    }

    @Test
    void committedDateReachesPropertyListeners() {
        JABSDateField field = new JABSDateField();
        List<Object> dates = new ArrayList<Object>();
        field.addPropertyChangeListener("date", e -> dates.add(e.getNewValue()));
        ((JButton) field.getComponent(1)).doClick();
        assertEquals(1, dates.size());
        assertNotNull(field.getSQLDate());
    }

    @Test
    void anUnknownCustomerNumberTypedWithEnterIsReportedOnce() throws Exception {
        ScreenServer.start();
        Set<Window> before = ScreenServer.showing();
        JABSCustomerSearchField field = new JABSCustomerSearchField();
        List<Object> reported = new ArrayList<Object>();
        field.addActionListener(e -> reported.add(field.getPersistentObject()));
        JTextField text = (JTextField) field.getEditor().getEditorComponent();
        // The text and the Enter key are queued on the event thread, so this thread is free to
        // wait in shownMessage for the error.
        SwingUtilities.invokeLater(() -> {
            text.setText("999999");
            text.postActionEvent();
        });
        // The message is the field's not-found text, a space, then the typed number.
        assertEquals(field.getErrorMessageNotFound() + " 999999", ScreenServer.shownMessage());
        ScreenServer.closeOpenedSince(before);
        // Even though the number is unknown, exactly one action event reaches the listener.
        assertEquals(1, reported.size());
    }
}
