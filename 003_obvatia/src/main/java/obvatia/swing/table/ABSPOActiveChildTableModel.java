/*
 * Adds an only-active filter to the child model: while showOnlyActive is set, isShown hides the
 * children whose isActive answer is not true.
 */
package obvatia.swing.table;

import java.lang.reflect.Method;

/**
 * Child table model that can hide the inactive children (the "only active" check box of the grids).
 */
public abstract class ABSPOActiveChildTableModel extends ABSPOChildTableModel {

    protected boolean showOnlyActive;

    public boolean isShowOnlyActive() {
        return showOnlyActive;
    }

    public void setShowOnlyActive(boolean showOnlyActive) {
        this.showOnlyActive = showOnlyActive;
        // The visible rows are rebuilt at once, so the grid follows the switch.
        updateVisibleRows();
    }

    /** True when the child is active: its isActive() answers true (a child without one counts as active). */
    protected boolean checkAllActive(Object po) {
        try {
            // getMethod finds only public methods. A class with no public isActive counts as
            // active, while a null answer or a call that fails counts as inactive.
            Method m = po.getClass().getMethod("isActive");
            return Boolean.TRUE.equals(m.invoke(po));
        } catch (NoSuchMethodException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean isShown(Object obj) {
        return !showOnlyActive || checkAllActive(obj);
    }
}
