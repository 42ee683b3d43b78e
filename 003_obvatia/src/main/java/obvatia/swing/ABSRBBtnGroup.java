/*
 * Builds one radio button per model option, all in one ButtonGroup, and tracks the selected value.
 * Each button's item listener reacts only to selection and calls selectionChanged, which stores
 * the value and fires the property change. setSelectedValue and deselectAll work by selecting a
 * button, so changes made in code fire the same event as clicks.
 */
package obvatia.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The radio buttons of an ABSRBBtnGroupModel, one per option, of which one is selected. getRBButton
 * gives the button of an option value so a form can lay them out itself. A change of the selected
 * option, clicked or set, fires the property "selectedValue" of the group (old and new value, -1 for none).
 */
public class ABSRBBtnGroup extends JPanel {

    private final ABSRBBtnGroupModel model;
    private final JABSRadioButton[] buttons;
    private final ButtonGroup group = new ButtonGroup();
    /** Selected when no option is: a ButtonGroup cannot be emptied otherwise. */
    private final JRadioButton none = new JRadioButton();
    private int selectedValue = -1;

    public ABSRBBtnGroup(ABSRBBtnGroupModel model) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        this.model = model;
        buttons = new JABSRadioButton[model.getOptionCount()];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new JABSRadioButton(model.getOption(i).getText());
            // The action command carries the option's value as text, such as "3", for action
            // listeners added through addActionListener.
            buttons[i].setActionCommand(String.valueOf(model.getOption(i).getValue()));
            group.add(buttons[i]);
            add(buttons[i]);
            final int value = model.getOption(i).getValue();
            // Deselection events are ignored, so one change of choice fires one property change,
            // from the newly selected button.
            buttons[i].addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    selectionChanged(value);
                }
            });
        }
        // The none button is added to the group but not to the panel, so it is never shown.
        group.add(none);
        none.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                selectionChanged(-1);
            }
        });
    }

    private void selectionChanged(int value) {
        int oldValue = selectedValue;
        selectedValue = value;
        // Nothing is fired when the old and new values are equal.
        firePropertyChange("selectedValue", oldValue, value);
    }

    /** The button of the option whose value is n (null when no option has it). */
    public JABSRadioButton getRBButton(int n) {
        for (int i = 0; i < buttons.length; i++) {
            if (model.getOption(i).getValue() == n) {
                return buttons[i];
            }
        }
        return null;
    }

    /** The value of the selected option (-1 when none is selected). */
    public int getSelectedValue() {
        // Reads the buttons, not selectedValue; when values repeat, the first matching button's
        // value is returned.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isSelected()) {
                return model.getOption(i).getValue();
            }
        }
        return -1;
    }

    /** Selects the option with this value; no option is selected when none has it. */
    public void setSelectedValue(int value) {
        for (int i = 0; i < buttons.length; i++) {
            // When values repeat, the first matching button is selected.
            if (model.getOption(i).getValue() == value) {
                buttons[i].setSelected(true);
                return;
            }
        }
        deselectAll();
    }

    public void deselectAll() {
        none.setSelected(true);
    }

    /** The listener hears a click on any of the buttons. */
    public void addActionListener(ActionListener l) {
        for (JABSRadioButton b : buttons) {
            b.addActionListener(l);
        }
    }

    /**
     * The hidden none button is left as it is.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (JABSRadioButton b : buttons) {
            b.setEnabled(enabled);
        }
    }
}
