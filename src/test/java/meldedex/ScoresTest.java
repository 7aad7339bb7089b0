/*
 * Exercises the times and total panes through their table models: text typed into cells is parsed
 * into stored task times, each time is scored against the best of its group, penalties and window
 * overruns raise dialogs, and totals rank pilots with a discarded round. Each test adds pilots
 * first, changes cells or competitor data on the event thread, then reads back both Competitor
 * values and cell text. Row 0 of the times table is the group header, so pilots start at row 1.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.Test;

public class ScoresTest extends GuiTest {
	private JTable times() {
		return pane("timesPane").getTable();
	}

	@Test
	public void timesAreParsedCutAndScoredAgainstTheBestOfTheGroup() {
		Competitor ann = addPilot("Ann", null, "");
		Competitor bob = addPilot("Bob", null, "");
		Competitor cid = addPilot("Cid", null, "");
		assertTrue(noDialogs(() -> {
			// Seconds, m:ss and m.ss all parse: "2:30" is 150 and "4.10" is 250.
			times().setValueAt("200", 1, 1);
			times().setValueAt("2:30", 2, 1);
			times().setValueAt("4.10", 3, 1);
		}).isEmpty());
		assertEquals(Arrays.asList(200, 150, 250), Arrays.asList(ann.getTaskTime(0, 0),
				bob.getTaskTime(0, 0), cid.getTaskTime(0, 0)));
		// Scores are 1000 times own time over the group best of 250: 200 gives 800, 150 gives 600.
		assertEquals(Arrays.asList("###########", "800", "600", "1000"), column(times().getModel(), 3));

		// 7:00 is cut to 300, which becomes the new best, so Ann's 200 scores 1000*200/300 = 666,
		// truncated.
		onEdt(() -> times().setValueAt("7:00", 3, 1));
		assertEquals(300, cid.getTaskTime(0, 0));
		assertEquals("666", times().getValueAt(1, 3));
		assertEquals("Invalid entry: \"1:x\"",
				dialogs(() -> times().setValueAt("1:x", 1, 1), JOptionPane.OK_OPTION).get(0));
		// An empty cell stores -1 and leaves the score cell blank.
		onEdt(() -> times().setValueAt("", 1, 1));
		assertEquals(-1, ann.getTaskTime(0, 0));
		assertEquals("", times().getValueAt(1, 3));
		onEdt(() -> app.competition.setUseLetterGroupNames(false));
		assertEquals("##########  Group 1  ##########", times().getValueAt(0, 0));
	}

	private void selectRound(int round) {
		// The spinner holds the one-based round number.
		JSpinner spinner = field(pane("timesPane"), "roundSelectSpinner");
		onEdt(() -> spinner.setValue(round));
	}

	@Test
	public void penaltiesComeInHundredsAndWarnAboveThreeHundred() {
		Competitor ann = addPilot("Ann", null, "");
		// A non-multiple of 100 is refused and the penalty stays 0.
		assertTrue(dialogs(() -> times().setValueAt("150", 1, 4), JOptionPane.OK_OPTION).get(0)
				.contains("multiple of 100"));
		assertEquals(0, ann.getPenalty());
		onEdt(() -> times().setValueAt("200", 1, 4));
		selectRound(2);
		// Round 2 has seven columns, so its penalty column is 5.
		assertEquals(7, times().getColumnCount());
		assertTrue(dialogs(() -> times().setValueAt("200", 1, 5), JOptionPane.OK_OPTION).get(0)
				.contains("exceeds the F3K maximum"));
		// The second 200 pushes the total to 400, which warns but is still kept; penalized rounds
		// are listed one-based.
		assertEquals(400, ann.getPenalty());
		assertEquals("1,2", ann.getPenaltyRounds());
	}

	@Test
	public void ladderTimesMeetTheirTargetAndWindowOverrunsWarn() {
		Competitor ann = addPilot("Ann", null, "");
		selectRound(4);
		onEdt(() -> times().setValueAt("40", 1, 2));
		onEdt(() -> times().setValueAt("0", 1, 3));
		// In round 4 the entered 40 is stored as 45, while 0 stays 0 and shows as "0".
		assertEquals(45, ann.getTaskTime(3, 1));
		assertEquals(0, ann.getTaskTime(3, 2));
		assertEquals("0", times().getValueAt(1, 3));
		selectRound(7);
		// Five 2:00 flights total 600, equal to the window, giving exactly one warning.
		assertEquals(Arrays.asList("WARNING! Total time for \"Ann\" equals or exceeds the window time of 600 seconds!"),
				dialogs(() -> {
					for (int flight = 1; flight <= 5; flight++)
						times().setValueAt("2:00", 1, flight);
				}, JOptionPane.OK_OPTION));
		assertEquals(600, ann.getTaskTotalTime(6));
	}

	@Test
	public void speedTaskScoresTheShortestTimeBest() {
		Competitor ann = addPilot("Ann", null, "");
		Competitor bob = addPilot("Bob", null, "");
		// The last pool task is the speed task, scored with the shortest time best.
		onEdt(() -> app.competition.setRoundTask(0, Task.taskPool.get(Task.taskPool.size() - 1)));
		onEdt(() -> times().setValueAt("20.005", 1, 1));
		onEdt(() -> times().setValueAt("40", 2, 1));
		// Speed times are held in hundredths: 20.005 becomes 2001 and shows as 20.01.
		assertEquals(2001, ann.getTaskTime(0, 0));
		assertEquals("20.01", times().getValueAt(1, 1));
		assertEquals(1000, app.competition.getTaskScore(0, 1, ann.getTaskTotalTime(0)));
		// With integer division, 99999/4000 = 24 and 99999/2001 = 49, so Bob gets 1000*24/49 =
		// 489.
		assertEquals(1000 * (99999 / 4000) / (99999 / 2001), app.competition.getTaskScore(0, 1, bob.getTaskTotalTime(0)));
	}

	@Test
	public void totalScoresRankPilotsAndShowDiscardsAndPenalties() {
		Competitor bob = addPilot("Bob", null, "");
		Competitor ann = addPilot("Ann", null, "");
		int[][] times = { { 50, 100, 100, 100, 25 }, { 100, 100, 100, 100, 50 } };
		onEdt(() -> {
			for (int r = 0; r < 5; r++) {
				bob.setTaskTime(r, 0, times[0][r]);
				ann.setTaskTime(r, 0, times[1][r]);
			}
			// Round index 1 appears in the table as "100 (2)", i.e. round 2.
			bob.setPenalty(1, 100);
			app.competition.setResultDirty();
		});
		JTable total = pane("totalPane").getTable();
		assertEquals(14, total.getColumnCount());
		// Ann scores 1000 every round and one is discarded in parentheses, so 4000. Bob scores
		// 500, 1000, 1000, 1000, 500; dropping a 500 and the 100 penalty gives 3400, or 85.00
		// percent of the best total.
		assertEquals(Arrays.asList("1", "Ann", "1000", "1000", "1000", "1000", "(1000)", "", "4000",
				"100.00", "", "", "", ""), row(total, 0));
		assertEquals(Arrays.asList("2", "Bob", "500", "1000", "1000", "1000", "(500)", "100 (2)",
				"3400", "85.00"), row(total, 1).subList(0, 10));
		assertEquals("5", total.getColumnName(6));
		assertEquals(Competitor.INFO, total.getColumnName(13));
	}

	@Test
	public void equalTotalsAreRankedByDiscardedScoresThenStartNumber() {
		// Ann and Dan both total 4000, but Dan's discarded round is 1000 against Ann's 500, so Dan
		// ranks first. Bob and Cid tie on 1000 with nothing to discard and stay in start-number
		// order.
		Competitor ann = addPilot("Ann", null, "");
		Competitor bob = addPilot("Bob", null, "");
		Competitor cid = addPilot("Cid", null, "");
		Competitor dan = addPilot("Dan", null, "");
		onEdt(() -> {
			for (int r = 0; r < 4; r++) {
				ann.setTaskTime(r, 0, 100);
				dan.setTaskTime(r, 0, 100);
			}
			ann.setTaskTime(4, 0, 10);
			dan.setTaskTime(4, 0, 20);
			bob.setTaskTime(0, 0, 100);
			cid.setTaskTime(0, 0, 100);
			app.competition.setResultDirty();
		});
		assertEquals(Arrays.asList("Dan", "Ann", "Bob", "Cid"), column(pane("totalPane").getTableModel(), 1));
		assertEquals(1, app.competition.getDiscardCount());
	}

	/**
	 * Casts every cell to String, so a non-String cell throws ClassCastException.
	 */
	private static java.util.List<String> row(JTable table, int row) {
		java.util.List<String> values = new java.util.ArrayList<String>();
		for (int col = 0; col < table.getColumnCount(); col++)
			values.add((String) table.getValueAt(row, col));
		return values;
	}
}
