/*
 * Shows the options of an ABSRBBtnGroupModel in a combo box. The model items are the MyOption
 * objects themselves, and a visible flag per option index decides which of them are in the model.
 * Any change of visibility rebuilds the model and keeps the selection only while the selected
 * option is still listed. Options are looked up by their value, so getSelectedOption and
 * setSelectedOption work in values, not indices.
 */
package obvatia.swing;

import javax.swing.DefaultComboBoxModel;

import java.util.Arrays;

/**
 * A combo box of the options of an ABSRBBtnGroupModel: each item is a MyOption (value and text);
 * options can be hidden and shown again.
 */
public class JABSOptionsComboBox extends JABSComboBox {

    private final ABSRBBtnGroupModel optionsModel;
    /**
     * One flag per option index of optionsModel; all options start visible.
     */
    private final boolean[] visible;

    public JABSOptionsComboBox(ABSRBBtnGroupModel optionsModel) {
        super();
        this.optionsModel = optionsModel;
        this.visible = new boolean[optionsModel.getOptionCount()];
        Arrays.fill(visible, true);
        rebuild();
    }

    private void rebuild() {
        // Remembers the selection so it survives the rebuild when that option stays visible;
        // otherwise nothing is selected afterwards.
        Object selected = getSelectedItem();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (int i = 0; i < visible.length; i++) {
            if (visible[i]) {
                model.addElement(optionsModel.getOption(i));
            }
        }
        setModel(model);
        // getIndexOf matches with equals, so the same MyOption object is found again in the new
        // model.
        if (selected != null && model.getIndexOf(selected) >= 0) {
            setSelectedItem(selected);
        } else {
            setSelectedIndex(-1);
        }
    }

    /** The value of the selected option (0 when none is selected). */
    public int getSelectedOption() {
        Object o = getSelectedItem();
        return o instanceof ABSRBBtnGroupModel.MyOption ? ((ABSRBBtnGroupModel.MyOption) o).getValue() : 0;
    }

    /** Selects the option with this value (nothing when no visible option has it). */
    public void setSelectedOption(int value) {
        for (int i = 0; i < getItemCount(); i++) {
            // Every item is a MyOption, because rebuild fills the model only with
            // optionsModel.getOption results.
            if (((ABSRBBtnGroupModel.MyOption) getItemAt(i)).getValue() == value) {
                setSelectedIndex(i);
                return;
            }
        }
        setSelectedIndex(-1);
    }

    /** Hides or shows the option with this value. */
    public void setOptionVisible(int value, boolean show) {
        for (int i = 0; i < visible.length; i++) {
            // Only the first option with that value whose flag differs is changed; when nothing
            // changes, the model is not rebuilt.
            if (optionsModel.getOption(i).getValue() == value && visible[i] != show) {
                visible[i] = show;
                rebuild();
                return;
            }
        }
    }
}
