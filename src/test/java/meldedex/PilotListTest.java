/*
 * Checks editing in the pilot list table of registrationPane. Typed names create pilots and other
 * columns set their properties, while an empty value on a blank row adds nothing and a duplicate
 * name is refused. Delete clears a cell, or removes whole pilots after a confirmation. Ctrl+V and
 * Ctrl+C move tab-separated blocks through the system clipboard. key dispatches key presses
 * straight to the table, so the table's own key bindings handle them.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.Test;

public class PilotListTest extends GuiTest {
	private JTable table() {
		return pane("registrationPane").getTable();
	}

	private void key(int code, int modifiers) {
		// A KEY_PRESSED event with CHAR_UNDEFINED matches key-code bindings such as Delete and
		// Ctrl+V.
		onEdt(() -> table().dispatchEvent(new KeyEvent(table(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void typedNamesAddPilotsAndColumnsEditThem() {
		assertTrue(noDialogs(() -> {
			// Column 1 holds first names and column 2 last names, and a last name alone in row 1
			// is expected to add a second pilot.
			table().setValueAt("Ann", 0, 1);
			table().setValueAt("Lee", 0, 2);
			table().setValueAt("Kim", 1, 2);
			table().setValueAt("35", 1, 4);
			table().setValueAt("Club A", 1, 8);
		}).isEmpty());
		assertEquals(2, app.competition.getCompetitorCount());
		assertEquals("Ann Lee", app.competition.getCompetitor(0).getFullName());
		assertEquals("35", app.competition.getCompetitor(1).getProperty(Competitor.FREQ1));
		assertEquals("Club A", table().getValueAt(1, 8));
		// Column 0 shows the row's number as an Integer, which is 2 for the second pilot.
		assertEquals(2, table().getValueAt(1, 0));
	}

	@Test
	public void emptyValueFromTheEditorOnTheNextBlankRowChangesNothing() {
		assertTrue(noDialogs(() -> {
			table().setValueAt("Ann", 0, 1);
			// Row 1 is the next blank row, and an empty string there, like the one an editor
			// commits when left empty, must not create a pilot.
			table().setValueAt("", 1, 1);
			table().setValueAt("", 1, 2);
		}).isEmpty());
		assertEquals(1, app.competition.getCompetitorCount());
		assertEquals("Ann", app.competition.getCompetitor(0).getFullName());
	}

	@Test
	public void duplicateNameIsRefused() {
		addPilot("Ann", null, "");
		// The refusal is a message box answered with OK, and the count stays at one.
		List<String> seen = dialogs(() -> table().setValueAt("Ann", 1, 1), JOptionPane.OK_OPTION);
		assertEquals(Arrays.asList("Competitor \"Ann\" is already included in the list."), seen);
		assertEquals(1, app.competition.getCompetitorCount());
	}

	@Test
	public void deleteKeyRemovesSelectedPilotsOrClearsCells() {
		addPilot("Ann", "Lee", "35");
		addPilot("Bob", "Kim", "40");
		addPilot("Cid", "Roe", "45");
		// A single cell outside the name columns is selected, so Delete clears just that
		// frequency.
		onEdt(() -> table().changeSelection(0, 4, false, false));
		key(KeyEvent.VK_DELETE, 0);
		assertEquals("", app.competition.getCompetitor(0).getProperty(Competitor.FREQ1));

		onEdt(() -> {
			table().changeSelection(0, 1, false, false);
			// Extending the name column selection over rows 0 and 1 makes Delete ask to remove
			// both pilots, listing them by number and name, and CANCEL keeps all three.
			table().changeSelection(1, 1, false, true);
		});
		List<String> seen = dialogs(() -> key(KeyEvent.VK_DELETE, 0), JOptionPane.CANCEL_OPTION);
		assertEquals(3, app.competition.getCompetitorCount());
		assertTrue(seen.get(0).contains("1. Ann Lee") && seen.get(0).contains("2. Bob Kim"));

		onEdt(() -> {
			table().changeSelection(0, 1, false, false);
			table().changeSelection(1, 1, false, true);
		});
		// OK confirms the removal, leaving only Cid.
		dialogs(() -> key(KeyEvent.VK_DELETE, 0), JOptionPane.OK_OPTION);
		assertEquals(1, app.competition.getCompetitorCount());
		assertEquals("Cid Roe", app.competition.getCompetitor(0).getFullName());
	}

	@Test
	public void pastedBlockLandsInThePilotListAndCopyGivesItBack() throws Exception {
		onEdt(() -> {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					new StringSelection("Ann\tLee\r\nBob\tKim\n"), null);
			// Pasting starts at the selected cell, row 0 column 1, so first and last names land in
			// columns 1 and 2.
			table().changeSelection(0, 1, false, false);
		});
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertEquals(2, app.competition.getCompetitorCount());
		assertEquals("Bob Kim", app.competition.getCompetitor(1).getFullName());

		onEdt(() -> {
			table().changeSelection(0, 1, false, false);
			table().changeSelection(1, 2, false, true);
		});
		key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		// Copy puts a tab between cells and a line end after every row, including the last.
		assertEquals("Ann\tLee\nBob\tKim\n", Toolkit.getDefaultToolkit().getSystemClipboard()
				.getData(DataFlavor.stringFlavor));
	}
}
