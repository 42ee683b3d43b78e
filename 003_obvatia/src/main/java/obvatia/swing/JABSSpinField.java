/*
 * A spinner of whole numbers that starts at 0 with the full int range and a step of 1. Values
 * given to setIntValue are clamped to the current bounds, and the field always counts as filled.
 */
package obvatia.swing;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A whole-number spinner with bounds and a step.
 */
public class JABSSpinField extends JSpinner implements ABSDataEntryField {

    private final SpinnerNumberModel numberModel;
    private boolean notNull;

    public JABSSpinField() {
        super(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
        numberModel = (SpinnerNumberModel) getModel();
    }

    public int getIntValue() {
        return ((Number) getValue()).intValue();
    }

    public void setIntValue(int value) {
        // The value is clamped to the bounds: with bounds 1 to 10, 15 becomes 10 and -3 becomes 1.
        int v = Math.max(getMinValue(), Math.min(getMaxValue(), value));
        setValue(Integer.valueOf(v));
    }

    public void setMinMaxValues(int min, int max) {
        numberModel.setMinimum(Integer.valueOf(min));
        numberModel.setMaximum(Integer.valueOf(max));
        // The current value is clamped again to the new bounds, so 50 becomes 20 after
        // setMinMaxValues(0, 20).
        setIntValue(getIntValue());
    }

    public int getMinValue() {
        return ((Number) numberModel.getMinimum()).intValue();
    }

    public int getMaxValue() {
        return ((Number) numberModel.getMaximum()).intValue();
    }

    public void setSpinStep(int step) {
        numberModel.setStepSize(Integer.valueOf(step));
    }

    public String getText() {
        return String.valueOf(getIntValue());
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public boolean isFilled() {
        // A spinner always holds a number, so it is never empty.
        return true;
    }
}
