/*
 * Provides options as two parallel arrays that a subclass fills, and builds the radio-button and
 * combo-box views from itself. Every lookup walks the arrays by index.
 */
package obvatia.swing;

/**
 * A list of options, each a value and its text (optionValues[i] is shown as optionText[i]). A
 * subclass fills the two arrays; the options are then shown as radio buttons (createABSRBBtnGroup)
 * or as a combo box (createComboBox).
 */
public class ABSRBBtnGroupModel {

    /** One option: its value and its text. */
    public static class MyOption {
        private final int value;
        private final String text;

        public MyOption(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        /**
         * Two options are equal by value alone, so options with the same value but different text
         * compare equal; hashCode follows the same rule.
         */
        public boolean equals(Object o) {
            return o instanceof MyOption && ((MyOption) o).value == value;
        }

        public int hashCode() {
            return value;
        }

        public String toString() {
            return text;
        }
    }

    /**
     * Both arrays are empty by default, so an unfilled model has no options and its radio group
     * has no buttons.
     */
    protected int[] optionValues = new int[0];
    protected String[] optionText = new String[0];

    public int getOptionCount() {
        return optionValues.length;
    }

    public MyOption getOption(int index) {
        // A new option is built on each call. index must be below the length of both arrays, which
        // must be equal.
        return new MyOption(optionValues[index], optionText[index]);
    }

    /** The text of the option with this value (null when there is none). */
    public String getOptionText(int value) {
        // When a value repeats, the first text is returned.
        for (int i = 0; i < optionValues.length; i++) {
            if (optionValues[i] == value) {
                return optionText[i];
            }
        }
        return null;
    }

    public ABSRBBtnGroup createABSRBBtnGroup() {
        return new ABSRBBtnGroup(this);
    }

    /** The radio buttons of a compliancy-checked field with this name. */
    public ABSCompliancyRBBtnGroup createABSRBBtnGroup(String componentName) {
        return new ABSCompliancyRBBtnGroup(this, componentName);
    }

    public JABSOptionsComboBox createComboBox() {
        return new JABSOptionsComboBox(this);
    }
}
