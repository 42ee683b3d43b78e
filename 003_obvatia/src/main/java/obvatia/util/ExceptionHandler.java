/*
 * Central error routing for the client. Every handle method logs at error level with the user
 * message, or an empty one. handle and handleWithDialog also open a DlgError unless the
 * environment is headless. handle and handleWithLogOnly finish by rethrowing the exception when it
 * is a RuntimeException that ProxyAppServer.reconnectable accepts, so those calls can end by
 * throwing.
 */
package obvatia.util;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

/**
 * The client's error handler: every exception goes to the log; handle and handleWithDialog
 * also show it to the user in a DlgError (not without a display). A lost connection to the
 * server (ProxyAppServer.reconnectable) is thrown on, so that the caller can reconnect.
 */
public final class ExceptionHandler {

  private static final Logger log = Logger.getLogger(ExceptionHandler.class);

  private ExceptionHandler() {
  }

  public static void addToLog(String message) {
    log.info(message);
  }

  public static void handle(Throwable exc) {
    handle(exc, null, true);
  }

  public static void handle(Throwable exc, String userMessage) {
    handle(exc, userMessage, true);
  }

  public static void handle(Throwable exc, String userMessage, boolean showDialog) {
    // A null user message is logged as an empty string, with the exception's stack trace attached.
    log.error(userMessage != null ? userMessage : "", exc);
    if (showDialog)
      showDialog(null, exc, userMessage);
    // Comes after the dialog; on the event thread the modal dialog has already been closed by the
    // time this rethrows.
    rethrowReconnectable(exc);
  }

  public static void handleWithLogOnly(Throwable exc, String userMessage) {
    log.error(userMessage != null ? userMessage : "", exc);
    rethrowReconnectable(exc);
  }

  public static void handleWithDialog(Throwable exc) {
    handleWithDialog(exc, null, null);
  }

  public static void handleWithDialog(Throwable exc, String userMessage) {
    handleWithDialog(exc, userMessage, null);
  }

  /**
   * Never rethrows, unlike handle and handleWithLogOnly.
   */
  public static void handleWithDialog(Throwable exc, String userMessage, Frame parent) {
    log.error(userMessage != null ? userMessage : "", exc);
    showDialog(parent, exc, userMessage);
  }

  private static void rethrowReconnectable(Throwable exc) {
    // Only RuntimeExceptions qualify, so a checked exception is never rethrown from here.
    if (exc instanceof RuntimeException && ProxyAppServer.reconnectable((Exception) exc))
      throw (RuntimeException) exc;
  }

  private static void showDialog(Frame parent, Throwable exc, String userMessage) {
    if (GraphicsEnvironment.isHeadless())
      return;
    String user = userMessage != null ? userMessage : "";
    String details;
    // For this server exception, the message joins the user text on a new line and its original
    // message becomes the details.
    if (exc instanceof ServerArchipelException) {
      user += "\n" + exc.getMessage();
      details = ((ServerArchipelException) exc).getOriginalMessage();
    } else {
      // Falls back to toString when the message is null, so the details are never empty text for
      // such an exception.
      details = exc.getMessage() != null ? exc.getMessage() : exc.toString();
    }
    Frame owner = parent;
    if (owner == null) {
      // Without a given parent, the last showing Frame in Window.getWindows order becomes the
      // owner, or none if nothing is showing.
      for (Window w : Window.getWindows())
        if (w instanceof Frame && w.isShowing())
          owner = (Frame) w;
    }
    final Frame dlgOwner = owner;
    final String dlgUser = user;
    final String dlgDetails = details;
    Runnable show = () -> new DlgError(dlgOwner, dlgUser, dlgDetails);
    // Built at once on the event thread; from any other thread it is queued, so the caller does
    // not block on the modal dialog.
    if (SwingUtilities.isEventDispatchThread())
      show.run();
    else
      SwingUtilities.invokeLater(show);
  }
}
