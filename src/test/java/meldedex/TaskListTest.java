/*
 * Tests the tasks pane: the rounds field accepts 1 to 50, reports anything else in a dialog and
 * keeps the old value; the task column is edited through a combo box listing Task.taskPool; and
 * cutting rounds below the round selected in the times pane moves the selection to the last round.
 * enterRounds types into the field and fires its action, returning the dialog messages raised.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class TaskListTest extends GuiTest {
	private List<String> enterRounds(String text) {
		JTextField rounds = field(pane("tasksPane"), "txtNumRounds");
		return dialogs(() -> {
			rounds.setText(text);
			// Fires the field's action as Enter would, which runs the validation.
			rounds.postActionEvent();
		}, JOptionPane.OK_OPTION);
	}

	@Test
	public void numberOfRoundsAcceptsOneToFifty() {
		assertTrue(enterRounds("12").isEmpty());
		assertEquals(12, app.competition.getNumberOfRounds());
		assertEquals(12, pane("tasksPane").getTableModel().getRowCount());
		// Added rounds repeat the existing task: round 9 gets round 1's task.
		assertEquals(app.competition.getRoundTask(0), app.competition.getRoundTask(8));

		for (String bad : new String[] { "0", "51", "x" })
			assertEquals("Invalid value entered for number of rounds: \"" + bad + "\"",
					enterRounds(bad).get(0));
		assertEquals(12, app.competition.getNumberOfRounds());
		// After each rejection the field text returns to the last valid count.
		assertEquals("12", ((JTextField) field(pane("tasksPane"), "txtNumRounds")).getText());
	}

	@Test
	public void taskIsChosenFromTheDropDown() {
		JTable table = pane("tasksPane").getTable();
		JComboBox<?> combo = (JComboBox<?>) ((DefaultCellEditor) table.getColumnModel().getColumn(1)
				.getCellEditor()).getComponent();
		assertEquals(Task.taskPool.size(), combo.getItemCount());
		// The last combo entry is the speed task, displayed as "F3B Speed".
		Task speed = (Task) combo.getItemAt(combo.getItemCount() - 1);
		onEdt(() -> table.setValueAt(speed, 2, 1));
		assertEquals(speed, app.competition.getRoundTask(2));
		assertEquals("F3B Speed", table.getValueAt(2, 1));
	}

	@Test
	public void fewerRoundsThanTheSelectedRoundShowsTheLastRound() {
		addPilot("Ann", null, "");
		addPilot("Bob", null, "");
		JSpinner spinner = field(pane("timesPane"), "roundSelectSpinner");
		onEdt(() -> spinner.setValue(7));
		assertTrue(enterRounds("5").isEmpty());
		// With 5 rounds, the selected round 7 falls back to index 4, shown as 5 in the spinner;
		// the times table then has the round's flight count plus five columns, with T-1 as the
		// first flight column.
		assertEquals(4, app.competition.getSelectedRoundIndex());
		assertEquals(5, spinner.getValue());
		assertEquals(app.competition.getRoundTask(4).getNumFlights() + 5,
				pane("timesPane").getTable().getColumnCount());
		assertEquals("T-1", pane("timesPane").getTableModel().getColumnName(1));
	}
}
