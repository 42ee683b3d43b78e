/*
 * Shows the progress of a server process in a non-modal window and relays its start and end.
 * showProgress and endProcess may be called off the event thread, so they keep the started and
 * ended flags under the dialog's lock and push every widget change through
 * SwingUtilities.invokeLater. Listeners hear processStarted for the first state that reports a
 * start, and processFinished once. Cancel sets a volatile flag and asks the callback object to
 * cancel, while setFileToSave loads a log file for display and enables Save.
 */
package obvatia.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;

import obvatia.callback.CallbackObject;

/**
 * The window that follows a long process on the server: its current message, its progress bars,
 * its errors and warnings, a Cancel button that asks the process to stop, and (for a log) the
 * lines of a log file with a Save button. The thread that polls the server's copy of the process
 * (CallbackThread) hands each state to showProgress and calls endProcess at its end; the
 * ABSProcessListeners are told when the process starts and ends.
 */
public class JGenerationProgress extends JDialog {

  private static final long serialVersionUID = 1L;

  private final ABSResourceBundle res = ABSResourceBundle.getBundle("GenerationProgress_Res");
  /**
   * When true, endProcess disposes the window instead of leaving it open for Close.
   */
  private final boolean closeWhenFinished;
  /**
   * Zero or less means no limit, both when loading a file and when appending messages.
   */
  private final int maxLines;
  private final ArrayList<ABSProcessListener> listeners = new ArrayList<ABSProcessListener>();
  private final JLabel lblMessage = new JLabel(" ");
  private final JProgressBar barUnits = new JProgressBar();
  private final JProgressBar barSubunits = new JProgressBar();
  private final JTextArea txtLog = new JTextArea();
  private final JButton btnCancel;
  private final JButton btnSave;
  private final JButton btnClose;
  private CallbackObject callbackObject;
  private boolean createFinishedThread;
  /**
   * Each flag goes from false to true once and is only touched inside synchronized blocks, so its
   * listener notification happens a single time.
   */
  private boolean started;
  private boolean ended;
  /**
   * Volatile because the Cancel button writes it on the event thread and the polling thread reads
   * it.
   */
  private volatile boolean cancelRequested;
  /**
   * How many error and warning entries are already in the log area; they are changed only on the
   * event thread.
   */
  private int errorsShown;
  private int warningsShown;
  private File fileToSave;

  public JGenerationProgress(String title, boolean closeWhenFinished, boolean showCancel, boolean showProgressBars) {
    // Short form: no Save button, the second bar shown exactly when the bars are, no line limit,
    // and the log area visible.
    this(title, closeWhenFinished, showCancel, showProgressBars, false, showProgressBars, 0, true);
  }

  /**
   * @param showSave whether the dialog has a Save button for the log file (setFileToSave)
   * @param showSubBar whether the second progress bar shows
   * @param maxLines the most lines the log area keeps (0: no limit)
   * @param showLog whether the log area shows
   */
  public JGenerationProgress(String title, boolean closeWhenFinished, boolean showCancel, boolean showProgressBars,
      boolean showSave, boolean showSubBar, int maxLines, boolean showLog) {
    // Owned by the first showing frame and not modal, so the rest of the client stays usable
    // during the process.
    super(ownerFrame(), title, false);
    this.closeWhenFinished = closeWhenFinished;
    this.maxLines = maxLines;
    // The title-bar close does nothing; the window goes away only through Close, which is enabled
    // at the end, or through closeWhenFinished.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    JPanel north = new JPanel(new GridLayout(0, 1, 2, 2));
    north.add(lblMessage);
    if (showProgressBars) {
      barUnits.setStringPainted(true);
      north.add(barUnits);
      if (showSubBar) {
        barSubunits.setStringPainted(true);
        north.add(barSubunits);
      }
    }
    txtLog.setEditable(false);

    btnCancel = new JButton(res.getString("btnCancel"));
    btnCancel.addActionListener(e -> actionCancel());
    btnSave = new JButton(res.getString("btnSave"));
    // Enabled only once setFileToSave has loaded a file.
    btnSave.setEnabled(false);
    btnSave.addActionListener(e -> actionSave());
    btnClose = new JButton(res.getString("btnClose"));
    // Enabled only by endProcess, so the window cannot be closed while the process runs.
    btnClose.setEnabled(false);
    btnClose.addActionListener(e -> dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    if (showCancel)
      buttons.add(btnCancel);
    if (showSave)
      buttons.add(btnSave);
    // Close is always present, whatever buttons the constructor flags choose.
    buttons.add(btnClose);

    getContentPane().setLayout(new BorderLayout(5, 5));
    getContentPane().add(north, BorderLayout.NORTH);
    if (showLog)
      getContentPane().add(new JScrollPane(txtLog), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  public void addABSProcessListener(ABSProcessListener listener) {
    listeners.add(listener);
  }

  public CallbackObject getCallbackObject() {
    return callbackObject;
  }

  public void setCallbackObject(CallbackObject callbackObject) {
    this.callbackObject = callbackObject;
  }

  /** Whether the listeners hear of the end on a thread of their own (not on the caller's). */
  public void setCreateFinishedThread(boolean createFinishedThread) {
    this.createFinishedThread = createFinishedThread;
  }

  /** Whether the user asked the process to stop; the polling thread passes it on to the server. */
  public boolean isCancelRequested() {
    return cancelRequested;
  }

  /** Shows a state of the process as the server holds it. */
  public void showProgress(final CallbackObject state) {
    boolean startNow;
    synchronized (this) {
      // Example: states with the start flag false, then true, then true fire processStarted only
      // on the second one.
      startNow = state.isProcessStarted() && !started;
      if (startNow)
        started = true;
    }
    // Listeners run on the calling thread, outside the lock, over a copy of the list so that
    // registering another listener meanwhile cannot disturb the loop.
    if (startNow)
      for (ABSProcessListener l : new ArrayList<ABSProcessListener>(listeners))
        l.processStarted();
    SwingUtilities.invokeLater(() -> {
      // A blank message becomes a single space, like the label's starting text.
      lblMessage.setText(state.getMessage() == null || state.getMessage().isEmpty() ? " " : state.getMessage());
      setBar(barUnits, state.getNoOfUnitsBar(), state.getUnitsDone());
      setBar(barSubunits, state.getNoOfSubunitsBar(), state.getSubunitsDone());
      ArrayList<String> errors = state.getErrorMessages();
      // Only entries past those already shown are appended: with 2 errors shown and a state that
      // holds 3, only the third is added.
      for (; errorsShown < errors.size(); errorsShown++)
        appendLine(res.getString("lblError") + " " + errors.get(errorsShown));
      ArrayList<String> warnings = state.getWarningMessages();
      for (; warningsShown < warnings.size(); warningsShown++)
        appendLine(res.getString("lblWarning") + " " + warnings.get(warningsShown));
    });
  }

  /** The process has ended: Close works, the listeners are told, and the window closes if it should. */
  public void endProcess() {
    synchronized (this) {
      // A second call returns here without touching the window or the listeners again.
      if (ended)
        return;
      ended = true;
    }
    SwingUtilities.invokeLater(() -> {
      btnCancel.setEnabled(false);
      btnClose.setEnabled(true);
      // Replaces the last progress message after a cancel.
      if (cancelRequested)
        lblMessage.setText(res.getString("msgCancelled"));
      if (closeWhenFinished)
        dispose();
    });
    Runnable tell = () -> {
      for (ABSProcessListener l : new ArrayList<ABSProcessListener>(listeners))
        l.processFinished();
    };
    // On a separate thread the caller returns at once; otherwise the listeners run before
    // endProcess returns.
    if (createFinishedThread)
      new Thread(tell, "process finished").start();
    else
      tell.run();
  }

  /** The log file of the process: its lines are shown, and Save copies it. */
  public void setFileToSave(File file) throws IOException {
    // Stored before reading, so Save copies this file even if the display was trimmed by maxLines.
    fileToSave = file;
    StringBuilder text = new StringBuilder();
    int lines = 0;
    // The reader is closed on every path; an IOException reaches the caller, and Save then stays
    // disabled.
    try (BufferedReader in = new BufferedReader(new FileReader(file))) {
      // Stops at maxLines lines: with maxLines 2, a 5-line file shows its first 2 lines.
      for (String line = in.readLine(); line != null && (maxLines <= 0 || lines < maxLines); line = in.readLine(), lines++)
        text.append(line).append('\n');
    }
    SwingUtilities.invokeLater(() -> {
      txtLog.setText(text.toString());
      // The caret at 0 scrolls the area to the file's first line.
      txtLog.setCaretPosition(0);
      btnSave.setEnabled(true);
    });
  }

  private void actionCancel() {
    cancelRequested = true;
    // Without a callback object only the flag is set, and the polling thread relays it.
    if (callbackObject != null)
      callbackObject.cancelProcess();
    btnCancel.setEnabled(false);
    lblMessage.setText(res.getString("msgCancelling"));
  }

  private void actionSave() {
    JFileChooser chooser = new JFileChooser();
    // Suggests the log file's own name in the chooser's current folder.
    chooser.setSelectedFile(new File(fileToSave.getName()));
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    try {
      // An existing target is overwritten; a failed copy is reported in a dialog without
      // rethrowing.
      Files.copy(fileToSave.toPath(), chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
    }
  }

  private void appendLine(String line) {
    txtLog.append(line + "\n");
    // The trailing newline makes the line count one more than the text lines: with maxLines 3, the
    // fourth append gives a count of 5, which is over 4, so the oldest line is dropped and 3
    // remain.
    if (maxLines > 0 && txtLog.getLineCount() > maxLines + 1) {
      try {
        txtLog.replaceRange("", 0, txtLog.getLineEndOffset(0));
      } catch (BadLocationException e) {
        ExceptionHandler.handleWithLogOnly(e, "");
      }
    }
  }

  /** The client's showing main window, if any. */
  private static Frame ownerFrame() {
    // Returns the first showing frame; with none, the dialog has no owner.
    for (Window w : Window.getWindows())
      if (w instanceof Frame && w.isShowing())
        return (Frame) w;
    return null;
  }

  private static void setBar(JProgressBar bar, int units, int done) {
    // Negative totals clamp to 0 and done clamps to the total: 10 units with 12 done shows a full
    // bar of 10.
    bar.setMaximum(Math.max(units, 0));
    bar.setValue(Math.min(done, Math.max(units, 0)));
  }
}
