/*
 * Lets the user choose a subset of a list. The field keeps every item in items and the chosen ones
 * in selectedItems, and shows a summary in a read-only text field. The "..." button opens a
 * JOptionPane holding a multi-selection JList built from the same items in the same order, so list
 * index i always means items.get(i). Every setter replaces the lists with fresh copies and then
 * calls refreshText, so the summary always follows the selection.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A field for choosing several items of a list: it shows how many (or which one) are chosen, and
 * its button opens the list, where the user selects the items. At first every item is chosen.
 */
public class JABSMultiSelectField<T> extends JPanel {

    private final Component owner;
    private final String title;
    private final JABSRedisplayField textField = new JABSRedisplayField();
    private final JButton button = new JButton("...");
    /**
     * The items the user chooses from, in the order the list shows them; the field owns this copy.
     */
    private ArrayList<T> items = new ArrayList<T>();
    /**
     * Always a subset of items, kept in items' order by setSelectedItems and actionChoose;
     * setInitialCollection starts it as a copy of all of them.
     */
    private ArrayList<T> selectedItems = new ArrayList<T>();

    public JABSMultiSelectField(Component owner, String title) {
        super(new BorderLayout());
        this.owner = owner;
        this.title = title;
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(e -> actionChoose());
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /** The text of an item in the list. */
    protected String getItemText(T item) {
        return item == null ? "" : item.toString();
    }

    /** The items to choose from; all of them are chosen. */
    public void setInitialCollection(Collection<T> collection) {
        // The collection is copied, so later changes to the caller's collection do not reach the
        // field; null gives an empty list.
        items = collection == null ? new ArrayList<T>() : new ArrayList<T>(collection);
        selectedItems = new ArrayList<T>(items);
        refreshText();
    }

    /** Nothing is chosen. */
    public void clearSelectedItems() {
        // The items stay; with none chosen the summary becomes "0 / n".
        selectedItems = new ArrayList<T>();
        refreshText();
    }

    /** No items to choose from. */
    public void clearField() {
        items = new ArrayList<T>();
        selectedItems = new ArrayList<T>();
        // Unlike the other setters, this leaves the text empty instead of showing "0 / 0".
        textField.setText("");
    }

    public ArrayList<T> getSelectedItems() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<T>(selectedItems);
    }

    public void setSelectedItems(Collection<T> selected) {
        // Keeps only the given values that are also in items, in items' order, matched with
        // contains (equals); unknown values are dropped, and null selects nothing.
        selectedItems = new ArrayList<T>();
        for (T item : items) {
            if (selected != null && selected.contains(item)) {
                selectedItems.add(item);
            }
        }
        refreshText();
    }

    private void refreshText() {
        // Exactly one chosen item shows its text; any other count shows "chosen / total", e.g. 3
        // of 5 items chosen gives "3 / 5" and none gives "0 / 5".
        if (selectedItems.size() == 1) {
            textField.setText(getItemText(selectedItems.get(0)));
        } else {
            textField.setText(selectedItems.size() + " / " + items.size());
        }
    }

    /** Shows the list; the items the user leaves selected are the chosen ones. */
    public void actionChoose() {
        // The list rows are built in items' order, so a row index maps straight back to items.
        DefaultListModel<String> listModel = new DefaultListModel<String>();
        for (T item : items) {
            listModel.addElement(getItemText(item));
        }
        JList<String> list = new JList<String>(listModel);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Preselects the rows of the current choice; with equal duplicates in items, contains
        // marks all of them.
        for (int i = 0; i < items.size(); i++) {
            if (selectedItems.contains(items.get(i))) {
                list.addSelectionInterval(i, i);
            }
        }
        // Uses the owner as the dialog parent when it is a window, otherwise the window that holds
        // this field.
        Window window = owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(this);
        int answer = JOptionPane.showConfirmDialog(window, new JScrollPane(list), title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        // Cancel or closing the dialog leaves the previous choice unchanged.
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        ArrayList<T> chosen = new ArrayList<T>();
        // Selected indices come back in ascending order, so the new choice keeps items' order.
        for (int i : list.getSelectedIndices()) {
            chosen.add(items.get(i));
        }
        selectedItems = chosen;
        refreshText();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the field also disables the button, so the list cannot be opened.
        button.setEnabled(enabled);
    }
}
