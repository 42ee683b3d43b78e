/*
 * An editable combo box serves as a code-entry field. Its editor's text field looks up the typed
 * code on Enter or on a permanent focus loss, and the form's setPersistentObject shows the result
 * through setDisplayedCode and setDisplayedDescription, which mark that text as set by the
 * program. Opening the popup or pressing F3 instead builds the search dialog on first use, from
 * the form's hooks in a fixed order, and reuses it afterwards. The dialog reports the choice back
 * through searchDialogClosed. The field shares its grid, model and dialog with JABSSearchDialog
 * through its fields, and fires an action event after each lookup or choice.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumnModel;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * A field in which a record is chosen by its code: the code typed is looked up when the user
 * presses Enter or leaves the field (getPersistentObjectForCode), and the record's code and
 * description are shown. The arrow (or F3) opens the search dialog, in which the user finds the
 * record by other columns. The forms give the lookup, the search dialog, its table model and the
 * server-side search.
 */
public abstract class JABSSearchField extends JComboBox implements ABSDataEntryField {

    /** The editor of the field: the text field in which the code is typed. */
    public class ABSSearchControlEditor implements ComboBoxEditor {
        private final JABSStringTextField textField = new JABSStringTextField();
        /**
         * This holds the text last set by refreshDisplay, which tells the focus listener that the
         * field has not been edited since.
         */
        private String itemSetByProgram;

        public Component getEditorComponent() {
            return textField;
        }

        public void setItem(Object item) {
            // A null item leaves the text as it is, so the combo box clearing its selection does
            // not erase the code shown.
            if (item != null) {
                textField.setText(item.toString());
            }
        }

        public Object getItem() {
            return textField.getText();
        }

        public void selectAll() {
            textField.selectAll();
        }

        public void addActionListener(ActionListener l) {
            textField.addActionListener(l);
        }

        public void removeActionListener(ActionListener l) {
            textField.removeActionListener(l);
        }

        /** The text now shown was set by the program: leaving the field before it is edited does not look it up again. */
        public void setItemFocusLost() {
            itemSetByProgram = textField.getText();
        }

        boolean takeItemSetByProgram() {
            // After setDisplayedCode("C01"), an unchanged "C01" gives true and a typed "C02" gives
            // false. Either way the mark is cleared, so a later focus loss on the same text runs
            // the lookup, which actionCodeEntered ends early when that code is already shown with
            // a record.
            boolean b = textField.getText().equals(itemSetByProgram);
            itemSetByProgram = null;
            return b;
        }
    }

    protected PersistentObject po;
    protected final JABSSearchField searchField = this;
    /**
     * The dialog is created by the first openSearchDialog and kept until actionDestroy without
     * jpoPool. JABSSearchDialog.installGrid also sets it.
     */
    protected JABSSearchDialog dialog;
    /**
     * The grid is shared with the search dialog, which creates a table on tblSearchResultsModel
     * when this is still null.
     */
    protected JABSTable tblSearchResults;
    protected IABSTableModel tblSearchResultsModel;
    protected TableColumnModel tableColumnModel;
    protected ABSTableSorter tableSorter;
    /**
     * This model is refilled by addRowsInListModel each time a dialog is built, and the dialog's
     * column combo uses it directly.
     */
    protected final DefaultComboBoxModel columnSelectionModel = new DefaultComboBoxModel();
    protected Color bgColor = UIManager.getColor("TextField.background");
    protected Color bgColorDisabled = UIManager.getColor("TextField.inactiveBackground");
    protected Color notNullColor = JABSTextField.NOT_NULL_COLOR;
    protected String notNullText = "";

    private final ABSSearchControlEditor absEditor = new ABSSearchControlEditor();
    private String errorMessageNotFound = "";
    private String title = "";
    private String faddingLabelText = "";
    private String innerFaddingLabelText = "";
    /**
     * displayedCode holds the code last shown by the program. It is compared with the typed text
     * to skip a repeated lookup.
     */
    private String displayedCode;
    private String displayedDescription;
    private boolean displayOneColumn;
    private boolean filterForBusinessUnit;
    private boolean asterixAllowed;
    private boolean notNull;
    private SelectionCriteria additionalSelectionCriteria;
    /**
     * This is set when a search leaves its rows on the server. The dialog then fetches them by the
     * container's uuid.
     */
    private DTORemoteDataContainerInfo remoteDataContainer;

    public JABSSearchField() {
        super();
        setEditable(true);
        // With this editor the combo box shows absEditor's text field, and the listeners below are
        // attached to that text field.
        setEditor(absEditor);
        final JABSStringTextField text = (JABSStringTextField) absEditor.getEditorComponent();
        // Enter looks the code up before the combo box hands the key on (to a window's default button).
        text.addActionListener(e -> actionCodeEntered());
        text.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // takeItemSetByProgram is evaluated first, so even a temporary focus loss, which
                // never looks the code up, uses up the program-set mark.
                if (!absEditor.takeItemSetByProgram() && !e.isTemporary()) {
                    actionCodeEntered();
                }
            }
        });
        text.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // F3 opens the dialog, as the arrow does.
                if (e.getKeyCode() == KeyEvent.VK_F3) {
                    openSearchDialog();
                }
            }
        });
        // The arrow opens the search dialog instead of a list.
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // This runs later, after the combo box has finished showing its popup: the empty
                // list is closed and the dialog opens in its place.
                SwingUtilities.invokeLater(() -> {
                    hidePopup();
                    openSearchDialog();
                });
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    // ---------------------------------------------------------------- template methods

    /** The record with this code (null when there is none; the form tells the user). */
    public abstract PersistentObject getPersistentObjectForCode(String code);

    /** Shows this record (setDisplayedCode / setDisplayedDescription) and keeps it in po. */
    public abstract void setPersistentObject(PersistentObject po);

    /** Creates tblSearchResultsModel, the model of the search dialog's grid. */
    public abstract void initTableModel();

    /** Fills columnSelectionModel with the columns the user can search by. */
    public abstract void addRowsInListModel();

    /** The property searched for the column at this index of columnSelectionModel. */
    public abstract String getPropertyNameForListIndex(int index);

    /** Creates the search dialog. */
    public abstract JABSSearchDialog createDialog();

    /** Creates tblSearchResults (and tableColumnModel, tableSorter) for the search dialog. */
    public abstract void installDefaultforDialog();

    /** Runs the search on the server; the result is kept with setRemoteDataContainer, or put in tblSearchResultsModel. */
    public abstract void addRowsInTableModelForCondition(CallbackObject callback, SelectionCriteria sc) throws Exception;

    /** The criteria of the field's filters for a search. */
    public SelectionCriteria createSelectionCriteriaFromFilters() {
        return additionalSelectionCriteria == null ? new SelectionCriteria()
                : (SelectionCriteria) additionalSelectionCriteria.makeCopy();
    }

    /** The dialog was created: it is placed under the field. */
    public void actionsAfterCreatingDlg() {
        dialog.setLocationRelativeTo(this);
    }

    /** Releases the search result kept on the server. */
    protected void destroyDataRemoteContainer() throws Exception {
        // Only the reference is dropped here. actionDestroy logs anything this method throws and
        // goes on.
        remoteDataContainer = null;
    }

    // ---------------------------------------------------------------- behaviour

    /** Looks the typed code up and shows the record found (nothing when the code is unknown). */
    protected void actionCodeEntered() {
        String code = getDisplayedText();
        // A code that is already shown with a record is not looked up again, for example Enter on
        // an unchanged "C01".
        if (displayedCode != null && displayedCode.equals(code) && po != null) {
            return;
        }
        // A null or blank text gives no record, without calling the lookup.
        PersistentObject found = (code == null || code.trim().length() == 0) ? null : getPersistentObjectForCode(code);
        // The not-found handling of JABSExclusiveSearchField runs only for a non-blank code when
        // an error message has been set.
        if (found == null && code != null && code.trim().length() > 0 && errorMessageNotFound.length() > 0
                && this instanceof JABSExclusiveSearchField) {
            ((JABSExclusiveSearchField) this).codeNotFound(code);
        }
        // setPersistentObject gets null as well for an unknown or blank code, and the action event
        // fires after every lookup, found or not.
        setPersistentObject(found);
        fireActionEvent();
    }

    /** The combo box's own handling of an edit: nothing, as the text field's listeners look the code up after Enter and when the focus leaves it edited. */
    public void actionPerformed(ActionEvent e) {
    }

    /** The code typed is no item of the combo box: after Enter the lookup alone fires the field's action event. */
    public void setSelectedItem(Object item) {
        // An item equal to the text shown is dropped, so no selection change of the combo box
        // follows it. Null and any other item go through.
        if (item == null || !item.equals(getDisplayedText())) {
            super.setSelectedItem(item);
        }
    }

    /** Opens the search dialog; the field is usable again when it closes. */
    public void openSearchDialog() {
        // A disabled field opens no dialog.
        if (!isEnabled()) {
            return;
        }
        try {
            if (dialog == null) {
                // These hooks run only when the dialog is built, in this order: the column list is
                // refilled, the table model is made, and then the dialog is created, which builds
                // its grid on that model. Only after that is the dialog placed.
                columnSelectionModel.removeAllElements();
                addRowsInListModel();
                initTableModel();
                dialog = createDialog();
                actionsAfterCreatingDlg();
            }
            // This blocks until the modal dialog is closed.
            dialog.actionOpen();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            // The field is enabled again even when building or opening the dialog failed.
            setEnabled(true);
        }
    }

    /** The record the user chose in the search dialog. */
    public void searchDialogClosed(PersistentObject chosen) {
        // Cancel, or a row whose code finds no record, passes null: the shown record stays and no
        // event fires.
        if (chosen != null) {
            setPersistentObject(chosen);
            fireActionEvent();
        }
        setEnabled(true);
        // Focus goes back to the code text after the dialog.
        getEditor().getEditorComponent().requestFocusInWindow();
    }

    /** A frame to own the search dialog when the field is not in one. */
    protected Frame createDummyFrame() {
        Window w = SwingUtilities.getWindowAncestor(this);
        // The owners are walked upward. For example, a field in a dialog owned by a frame gets
        // that frame. A field with no window, or whose chain has no frame, gets a new JFrame.
        while (w != null && !(w instanceof Frame)) {
            w = w.getOwner();
        }
        return w != null ? (Frame) w : new JFrame();
    }

    /** Puts the prefix before the number and pads it with zeros to the length (e.g. "WO", 8: "WO000123"). */
    public static String addPrefixToNoteNumber(String number, String prefix, int length) {
        String digits = number == null ? "" : number.trim();
        // With no prefix, or a number that already starts with the prefix, the trimmed number is
        // returned without padding.
        if (prefix == null || prefix.length() == 0 || digits.startsWith(prefix)) {
            return digits;
        }
        StringBuilder sb = new StringBuilder(prefix);
        // Zeros fill the gap between prefix plus digits and the length: "WO" and "123" with length
        // 8 need 3 zeros. When they already reach or pass the length, no zeros are added and
        // nothing is cut.
        for (int i = prefix.length() + digits.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    /** Releases the search dialog and the search result. */
    public void actionDestroy() {
        actionDestroy(false);
    }

    /** Releases the search result; the dialog is kept for reuse with jpoPool. */
    public void actionDestroy(boolean jpoPool) {
        try {
            destroyDataRemoteContainer();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // With jpoPool the dialog, its grid and the column list stay for the next opening.
        if (dialog != null && !jpoPool) {
            dialog.dispose();
            // Clearing the reference makes the next openSearchDialog build a new dialog through
            // the hooks.
            dialog = null;
        }
    }

    // ---------------------------------------------------------------- display

    public void setDisplayedCode(String code) {
        displayedCode = code;
        refreshDisplay();
    }

    public void setDisplayedDescription(String description) {
        displayedDescription = description;
        refreshDisplay();
    }

    private void refreshDisplay() {
        JABSStringTextField text = (JABSStringTextField) absEditor.getEditorComponent();
        // The text is set on the text field directly and then marked as set by the program, so the
        // next focus loss does not look the code up.
        text.setText(displayedCode == null ? "" : displayedCode);
        absEditor.setItemFocusLost();
        // The description is shown only as a tooltip, since the text shows the code alone.
        setToolTipText(displayOneColumn || displayedDescription == null || displayedDescription.length() == 0
                ? null : displayedDescription);
    }

    /** The text in the field. */
    public String getDisplayedText() {
        // The text is returned untrimmed, and actionCodeEntered passes it to the lookup as it
        // stands.
        return ((JABSStringTextField) absEditor.getEditorComponent()).getText();
    }

    public PersistentObject getPersistentObject() {
        return po;
    }

    public void setEditorBackgroundColor(Color color) {
        absEditor.getEditorComponent().setBackground(color);
    }

    public void setEditorForegroundColor(Color color) {
        absEditor.getEditorComponent().setForeground(color);
    }

    public void setNoOfChars(int noOfChars) {
        ((JABSStringTextField) absEditor.getEditorComponent()).setNoOfChars(noOfChars);
    }

    /** Whether what is typed is turned into upper case. */
    public void setUppercase(boolean uppercase) {
        ((JABSStringTextField) absEditor.getEditorComponent()).setUppercase(uppercase);
    }

    /** The text in the field (the code typed or shown). */
    public String getText() {
        return getDisplayedText();
    }

    public void setAllowOnlyDigits(boolean allowOnlyDigits) {
        ((JABSStringTextField) absEditor.getEditorComponent()).setAllowOnlyDigits(allowOnlyDigits);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The editor is a separate component, so it is enabled and disabled together with the
        // combo box.
        absEditor.getEditorComponent().setEnabled(enabled);
    }

    // ---------------------------------------------------------------- settings

    public void setErrorMessageNotFound(String message) {
        // Null is kept as an empty message, which turns off the not-found handling in
        // actionCodeEntered.
        errorMessageNotFound = message == null ? "" : message;
    }

    public String getErrorMessageNotFound() {
        return errorMessageNotFound;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setFaddingLabelText(String text) {
        faddingLabelText = text;
    }

    public String getFaddingLabelText() {
        return faddingLabelText;
    }

    /** The caption of the found-records count in the search dialog. */
    public void setInnerFaddingLabelText(String text) {
        innerFaddingLabelText = text;
    }

    public String getInnerFaddingLabelText() {
        return innerFaddingLabelText;
    }

    /** With true only the code is shown (the description not even as tooltip). */
    public void setDisplayOneColumn(boolean displayOneColumn) {
        this.displayOneColumn = displayOneColumn;
    }

    public void setFilterForBusinessUnit(boolean filter) {
        filterForBusinessUnit = filter;
    }

    public boolean isFilterForBusinessUnit() {
        return filterForBusinessUnit;
    }

    /** Whether the code is shown masked with '*'. */
    public boolean isAsterixAllowed() {
        return asterixAllowed;
    }

    public void setAsterixAllowed(boolean asterixAllowed) {
        this.asterixAllowed = asterixAllowed;
    }

    public SelectionCriteria getAdditionalSelectionCriteria() {
        return additionalSelectionCriteria;
    }

    public void setAdditionalSelectionCriteria(SelectionCriteria sc) {
        additionalSelectionCriteria = sc;
    }

    public DTORemoteDataContainerInfo getRemoteDataContainer() {
        return remoteDataContainer;
    }

    public void setRemoteDataContainer(DTORemoteDataContainerInfo remoteDataContainer) {
        this.remoteDataContainer = remoteDataContainer;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
        // The not-null colour is set only while no record is held.
        if (notNull && po == null) {
            setEditorBackgroundColor(notNullColor);
        }
    }

    public boolean isFilled() {
        // Filled means that a record was found or chosen, not that text was typed.
        return po != null;
    }
}
