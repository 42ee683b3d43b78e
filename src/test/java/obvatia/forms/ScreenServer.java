/*
 * Wraps the shared TestServer for the screen tests and adds helpers that find windows and
 * components. The dialog and message box finders poll all windows every 100 ms for up to 20 s from
 * the test thread, while the screen they wait on runs on the event thread. showing and
 * closeOpenedSince let a test take a snapshot of the windows before it starts and dispose of
 * whatever it left open.
 */
package obvatia.forms;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obvatia.TestServer;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSProperties;

/** The screen tests' server: the tests' one server (TestServer) on the screens' database, with the client logged in as ADMIN. */
public final class ScreenServer {

	/**
	 * Only static helpers; no instances.
	 */
	private ScreenServer() {
	}

	public static ABSProperties start() throws Exception {
		// The screens database is named for TestServer, which returns the client properties the
		// tests log in with.
		return TestServer.startOn("screens");
	}

	public static void execute(String... statements) throws Exception {
		TestServer.execute(statements);
	}

	/** Opens the screen as its menu item does (MainFrame.openScreen, with the logged-in group's access); on the event thread. */
	public static Window open(Class<?> screen) throws Exception {
		// Reuses the frame from MainFrame.getInstance when there is one, or else builds a new one;
		// the class's simple name is the title.
		return (MainFrame.getInstance() != null ? MainFrame.getInstance() : new MainFrame()).openScreen(screen, screen.getSimpleName());
	}

	/** The data-entry dialog of this form that a grid opened (modal: it shows while the grid waits for it). */
	public static JDataEntryDialog shownDialog(Class<?> form) throws InterruptedException {
		// Matches a showing data-entry dialog by the class of its presentation object, not of the
		// dialog itself; after 20 s without one it throws.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDataEntryDialog && w.isShowing() && form.isInstance(((JDataEntryDialog) w).getPresentationObject()))
					return (JDataEntryDialog) w;
			}
		}
		throw new IllegalStateException("the dialog did not open");
	}

	/** The message of the message box that shows within 20 s (null when none does); the box is closed. */
	public static Object shownMessage() throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				// A message box is recognised as a showing JDialog whose content pane holds a
				// JOptionPane as its first component.
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					// The box is disposed on the event thread, and the call waits for that before
					// the message is returned.
					SwingUtilities.invokeAndWait(w::dispose);
					return message;
				}
			}
		}
		return null;
	}

	/** The windows that show. */
	public static Set<Window> showing() {
		return Arrays.stream(Window.getWindows()).filter(Window::isShowing).collect(Collectors.toSet());
	}

	/**
	 * Closes the windows that show and did not before (those that a test opened and left open, as when it failed: a
	 * modal one would block the next tests' windows), on the event thread once what the test posted to it has run.
	 */
	public static void closeOpenedSince(Set<Window> before) throws Exception {
		SwingUtilities.invokeAndWait(() -> showing().stream().filter(window -> !before.contains(window)).forEach(Window::dispose));
	}

	/** The field of this type that the label with this text names, within the container. */
	public static <T> T labelled(Container container, String text, Class<T> type) {
		for (Component child : container.getComponents()) {
			// A label matches only by its exact text, and only when the component it is for is of
			// the asked type. The first match depth-first wins, and the result is null when none
			// matches.
			if (child instanceof JLabel && text.equals(((JLabel) child).getText()) && type.isInstance(((JLabel) child).getLabelFor()))
				return type.cast(((JLabel) child).getLabelFor());
			if (child instanceof Container) {
				T field = labelled((Container) child, text, type);
				if (field != null)
					return field;
			}
		}
		return null;
	}

	/** The button with this text within the container. */
	public static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			// Matches on exact text only. Buttons are containers too, so their children are
			// searched as well; the result is null when nothing matches.
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton button = button((Container) child, text);
				if (button != null)
					return button;
			}
		}
		return null;
	}
}
