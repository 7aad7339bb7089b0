/*
 * Checks the main window as a whole: its tabs at start, saving and opening .f3k files, the prompts
 * that New and Exit show about unsaved changes, the competition name field, and the help and about
 * windows. Menus are driven through the GuiTest helpers, with file choosers answered by files in a
 * temporary folder and message boxes answered by options. Results are read from the window title,
 * the competition and the pane tables.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MeldeDexTest extends GuiTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsWithSixTabs() {
		JTabbedPane tabs = find(app.getContentPane(), JTabbedPane.class, null);
		assertEquals("MeldeDex", app.getTitle());
		assertEquals(6, tabs.getTabCount());
		assertEquals("Total Scores", tabs.getTitleAt(5));
		// An empty competition still shows 50 rows in the pilot list.
		assertEquals(50, pane("registrationPane").getTableModel().getRowCount());
	}

	@Test
	public void saveAsAddsExtensionAndOpenAndStartReadIt() throws Exception {
		addPilot("Ann", "Lee", "35");
		// The chooser gets "cup" with no extension, and the file is expected to be saved as
		// cup.f3k, with the title naming it.
		List<String> seen = dialogs(() -> menu("File", "Save As..."), new File(folder.getRoot(), "cup"));
		File saved = new File(folder.getRoot(), "cup.f3k");
		assertEquals(Arrays.asList("Select file name for saving MeldeDex data"), seen);
		assertTrue(saved.exists());
		assertEquals("MeldeDex: cup.f3k", app.getTitle());
		// A successful save is expected to clear the changed flag.
		assertFalse(app.competition.changesMade());

		onEdt(() -> menu("File", "New"));
		assertEquals(0, app.competition.getCompetitorCount());
		dialogs(() -> menu("File", "Open"), saved);
		assertEquals("Ann Lee", app.competition.getCompetitor(0).getFullName());

		// Starting with a path loads that file, and the empty onEdt after it lets the events
		// queued at start run before the checks.
		onEdt(() -> app = new MeldeDex(saved.getPath()));
		onEdt(() -> { });
		assertEquals("MeldeDex: cup.f3k", app.getTitle());
		assertEquals("Ann Lee", pane("groupsPane").getTableModel().getValueAt(0, 0));
	}

	@Test
	public void saveWritesTheLoadedFileWithoutAsking() throws Exception {
		File file = folder.newFile("cup.f3k");
		// loadedFile is set directly, so Save writes there without opening a chooser.
		app.loadedFile = file;
		addPilot("Ann", "Lee", "");
		assertTrue(noDialogs(() -> menu("File", "Save")).isEmpty());
		onEdt(() -> app.loadFromFile(file));
		assertEquals(1, app.competition.getCompetitorCount());

		// A file whose classes cannot be resolved is reported and not taken as loaded.
		File other = new File(folder.getRoot(), "other.f3k");
		// ISO-8859-1 maps each byte to one char and back, so the replace changes only the class
		// name and leaves every other byte as it was.
		String data = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		Files.write(other.toPath(), data.replace("meldedex.Task", "meldedex.Tosk").getBytes("ISO-8859-1"));
		// The chooser takes the file, and OK then closes the error message, which is the second
		// dialog seen.
		List<String> seen = dialogs(() -> menu("File", "Open"), other, JOptionPane.OK_OPTION);
		assertTrue(seen.get(1).contains("ClassNotFoundException: meldedex.Tosk"));
		// The failed open leaves the previously loaded file and the title in place.
		assertEquals(file, app.loadedFile);
		assertEquals("MeldeDex: cup.f3k", app.getTitle());
	}

	@Test
	public void newAndExitAskBeforeUnsavedChangesAreLost() {
		addPilot("Ann", "Lee", "");
		onEdt(() -> app.competition.setChangesMade(true));
		// Answering NO to the single prompt keeps the pilot, so New does not go ahead.
		assertEquals(1, dialogs(() -> menu("File", "New"), JOptionPane.NO_OPTION).size());
		assertEquals(1, app.competition.getCompetitorCount());

		// Cancelling the save prompt keeps the window displayable.
		List<String> seen = dialogs(() -> menu("File", "Exit"), JOptionPane.CANCEL_OPTION);
		assertTrue(seen.get(0).contains("Save changes before closing?"));
		assertTrue(app.isDisplayable());

		// A save that fails keeps the program open.
		app.loadedFile = folder.getRoot();
		seen = dialogs(() -> menu("File", "Exit"), JOptionPane.YES_OPTION, JOptionPane.OK_OPTION);
		assertTrue(seen.get(1).startsWith("Failed when writing to file"));
		assertTrue(app.isDisplayable());

		// Here YES answers every dialog, and the competition ends empty with the 50 blank rows
		// shown again.
		dialogs(() -> menu("File", "New"), JOptionPane.YES_OPTION);
		assertEquals(0, app.competition.getCompetitorCount());
		assertEquals(50, pane("registrationPane").getTableModel().getRowCount());
	}

	@Test
	public void competitionFieldNamesTheCompetition() {
		JTextField name = field(app, "txtCompName");
		onEdt(() -> {
			// The name is taken on a key release, and the leading and trailing spaces are expected
			// to be trimmed.
			name.setText(" Spring Cup ");
			name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_P, 'p'));
		});
		assertEquals("Spring Cup", app.competition.getCompetitionName());
		assertTrue(app.competition.changesMade());
	}

	@Test
	public void helpAndAboutOpen() {
		// Help returns without blocking, so its window is looked up afterwards by title, while
		// About is modal and is answered inside dialogs.
		onEdt(() -> menu("Help", "Help"));
		JDialog help = null;
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && "MeldeDex: Help".equals(((JDialog) w).getTitle()))
				help = (JDialog) w;
		assertNotNull(help);
		assertEquals(Arrays.asList("About MeldeDex"), dialogs(() -> menu("Help", "About MeldeDex"), 0));
	}
}
