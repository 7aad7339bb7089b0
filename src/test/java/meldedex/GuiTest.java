/*
 * Gives each test a fresh MeldeDex window, built on the event thread, and disposes all windows
 * afterwards. onEdt runs an action directly when already on the event thread and otherwise waits
 * for it to run there. dialogs adds a background thread that, every 50 ms, answers each modal
 * dialog that is showing, so a modal call made inside the action can return. The other helpers
 * reach menu items, private fields, panes, pilots and table columns.
 */
package meldedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;

/**
 * Starts a MeldeDex window for each test and answers the modal dialogs it shows.
 */
public abstract class GuiTest {
	protected MeldeDex app;

	interface Action {
		void run() throws Exception;
	}

	@Before
	public void startApp() {
		onEdt(() -> app = new MeldeDex(null));
	}

	@After
	public void closeWindows() {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	static void onEdt(Action action) {
		try {
			// invokeAndWait throws when called from the event thread itself, so that case runs the
			// action inline.
			if (SwingUtilities.isEventDispatchThread())
				action.run();
			else
				SwingUtilities.invokeAndWait(() -> onEdt(action));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Runtime exceptions pass through unchanged, while checked ones, including
			// InvocationTargetException from invokeAndWait, are wrapped.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the action on the event thread and answers each modal dialog it shows with the next
	 * answer (the last one repeats): an option for a JOptionPane, a File for a file chooser, any
	 * value to close another dialog. Returns the messages or titles of the dialogs.
	 */
	static List<String> dialogs(Action action, Object... answers) {
		List<String> seen = new ArrayList<String>();
		AtomicBoolean done = new AtomicBoolean();
		Thread answerer = new Thread(() -> {
			while (!done.get()) {
				try {
					// A modal dialog blocks onEdt below but keeps pumping events, so this
					// invokeAndWait still runs while the dialog is open.
					Thread.sleep(50);
					SwingUtilities.invokeAndWait(() -> {
						// Once done is set, this pass looks at no windows, so nothing that opens
						// after the action is answered.
						for (Window w : done.get() ? new Window[0] : Window.getWindows())
							if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
								answer((JDialog) w, seen, answers[Math.min(seen.size(), answers.length - 1)]);
					});
				} catch (Exception e) {
					// An interrupt, or any failure while answering, ends the thread without
					// reporting it.
					return;
				}
			}
		});
		answerer.start();
		try {
			onEdt(action);
		} finally {
			// done is set in finally so the thread stops even when the action throws, and join
			// waits for the thread's last pass.
			done.set(true);
			try {
				answerer.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return seen;
	}

	static List<String> noDialogs(Action action) {
		// CANCEL only answers dialogs that should not appear, and callers check that the returned
		// list is empty.
		return dialogs(action, JOptionPane.CANCEL_OPTION);
	}

	private static void answer(JDialog dialog, List<String> seen, Object answer) {
		JOptionPane pane = find(dialog, JOptionPane.class, null);
		JFileChooser chooser = find(dialog, JFileChooser.class, null);
		if (pane != null) {
			seen.add(String.valueOf(pane.getMessage()));
			pane.setValue(answer);
		} else if (chooser != null) {
			seen.add(chooser.getDialogTitle());
			// For a file chooser, the answer must be a File.
			chooser.setSelectedFile((File) answer);
			chooser.approveSelection();
		} else {
			seen.add(dialog.getTitle());
			dialog.dispose();
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container parent, Class<T> type, String text) {
		// A JMenu keeps its items in a popup, so getMenuComponents is used in place of
		// getComponents.
		for (Component c : parent instanceof JMenu ? ((JMenu) parent).getMenuComponents()
				: parent.getComponents()) {
			// The search is depth first and returns the first match. When text is given, the type
			// must be a button type for the cast to hold.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return (T) c;
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks the menu entry at the given path, such as "Print", "Start List". */
	void menu(String... path) {
		// Each path element is searched for inside the item found for the one before, starting
		// from the menu bar.
		Container parent = app.getJMenuBar();
		for (String text : path)
			parent = find(parent, JMenuItem.class, text);
		((JMenuItem) parent).doClick();
	}

	@SuppressWarnings("unchecked")
	<T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	AbstractMeldeDexEditorPanel pane(String name) {
		return field(app, name);
	}

	Competitor addPilot(String first, String last, String freq) {
		Competitor pilot = new Competitor(app.competition, first, last);
		pilot.setProperty(Competitor.FREQ1, freq);
		onEdt(() -> app.competition.addCompetitor(pilot));
		return pilot;
	}

	static List<String> column(TableModel model, int col) {
		List<String> values = new ArrayList<String>();
		for (int row = 0; row < model.getRowCount(); row++)
			values.add(String.valueOf(model.getValueAt(row, col)));
		return values;
	}
}
