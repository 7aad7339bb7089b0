/*
 * Checks group editing in groupsPane and the start list built from the groups. generate types a
 * group count into the pane's text field and clicks its generate button inside dialogs, then
 * returns the messages shown. This lets the tests check both the prompt wording and the group each
 * Competitor holds for each round. The tests expect pilots on the same frequency and team mates to
 * be kept in different groups. They also expect counts outside 1 to 10, or below the minimum the
 * frequency clashes need, to be refused. Groups can be typed as letters or numbers, and the start
 * list places each group in its own column.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.Test;

public class FlightMatrixTest extends GuiTest {
	/**
	 * The answer goes to every dialog that opens: YES_OPTION confirms an overwrite, and OK_OPTION
	 * closes an error message.
	 */
	private List<String> generate(String groups, Object answer) {
		JTextField count = field(pane("groupsPane"), "txtNumGroups");
		JButton button = field(pane("groupsPane"), "btnGenerateGroups");
		return dialogs(() -> {
			count.setText(groups);
			button.doClick();
		}, answer);
	}

	@Test
	public void randomGroupsKeepFrequencyAndTeamMatesApart() {
		// Ann and Bob share frequency 35 and Cid and Dan share 2.4, while Eve and Fay are put on
		// one team below.
		Competitor[] p = { addPilot("Ann", null, "35"), addPilot("Bob", null, "35"),
				addPilot("Cid", null, "2.4"), addPilot("Dan", null, "2.4"), addPilot("Eve", null, ""),
				addPilot("Fay", null, "") };
		p[4].setProperty(Competitor.TEAM, "T");
		p[5].setProperty(Competitor.TEAM, "T");
		// The change event lets the pane react to the new team values, and the team check box is
		// expected to be enabled afterwards.
		onEdt(() -> app.competition.fireChangeEvent());
		JCheckBox teams = field(pane("groupsPane"), "chkUseTeamProtection");
		assertTrue(teams.isEnabled());
		onEdt(() -> teams.setSelected(true));

		// The first generation, made before any groups exist, asks nothing, while each later one
		// is expected to ask before overwriting.
		assertTrue(generate("2", JOptionPane.YES_OPTION).isEmpty());
		for (int run = 0; run < 3; run++) {
			if (run > 0)
				assertTrue(generate("2", JOptionPane.YES_OPTION).get(0).contains("overwrite"));
			assertEquals(2, app.competition.getMaxGroupCount());
			// Groups are stored per round, so the clash checks run over every round for each of
			// the three generations.
			for (int r = 0; r < app.competition.getNumberOfRounds(); r++) {
				assertNotEquals(p[0].getGroup(r), p[1].getGroup(r));
				assertNotEquals(p[4].getGroup(r), p[5].getGroup(r));
			}
		}
		// The six pilots in two groups are expected to split three and three.
		assertEquals(3, new CompetitorGroup(app.competition, 1, 0).getCompetitorCount());

		assertTrue(generate("1", JOptionPane.YES_OPTION).get(0).contains("resets all group"));
		assertEquals(1, app.competition.getMaxGroupCount());
		// Eleven is above the allowed range, so only an error message appears, and OK closes it.
		assertTrue(generate("11", JOptionPane.OK_OPTION).get(0).contains("range 1...10"));
	}

	@Test
	public void tooFewGroupsForTheFrequencyClashesAreRefused() {
		addPilot("Ann", null, "35");
		addPilot("Bob", null, "35");
		addPilot("Cid", null, "35");
		// Three pilots on one frequency need three groups, so a later request for two is refused
		// and the three groups stay.
		generate("3", JOptionPane.YES_OPTION);
		List<String> seen = generate("2", JOptionPane.OK_OPTION);
		assertTrue(seen.get(0).contains("Minimum number of groups is 3."));
		assertEquals(3, app.competition.getMaxGroupCount());
	}

	@Test
	public void groupsAreTypedAsLettersOrNumbersAndShownEitherWay() {
		Competitor ann = addPilot("Ann", null, "");
		JTable table = pane("groupsPane").getTable();
		JCheckBox letters = field(pane("groupsPane"), "chkUseLetters");
		// Table column 1 is the first round. Typing lower-case "b" stores group 2 and shows "B",
		// and the group count field follows the highest group used.
		assertTrue(noDialogs(() -> table.setValueAt("b", 0, 1)).isEmpty());
		assertEquals(2, ann.getGroup(0));
		assertEquals("B", table.getValueAt(0, 1));
		assertEquals("2", ((JTextField) field(pane("groupsPane"), "txtNumGroups")).getText());
		// While letters are on, a digit is rejected and the message lists the allowed letters.
		assertTrue(dialogs(() -> table.setValueAt("3", 0, 1), JOptionPane.OK_OPTION).get(0)
				.contains("Please enter one of A,B,C,D,E,F,G,H,I,J"));

		// With letters off, the same group shows as the number "2". A letter is still accepted
		// when typed, and typing one turns the letter setting back on, as the last assertion
		// expects.
		onEdt(() -> letters.doClick());
		assertEquals("2", table.getValueAt(0, 1));
		onEdt(() -> table.setValueAt("10", 0, 2));
		assertEquals(10, ann.getGroup(1));
		assertTrue(dialogs(() -> table.setValueAt("11", 0, 1), JOptionPane.OK_OPTION).get(0)
				.contains("Please enter one of 1,2,3,4,5,6,7,8,9,10"));
		onEdt(() -> table.setValueAt("c", 0, 3));
		assertEquals(3, ann.getGroup(2));
		assertTrue(letters.isSelected());
	}

	@Test
	public void startListShowsThePilotsOfEachRoundAndGroup() {
		Competitor ann = addPilot("Ann", null, "");
		addPilot("Bob", null, "").setGroup(0, 2);
		addPilot("Cid", null, "");
		// Fired so the start list reflects the pilots just added.
		onEdt(() -> app.competition.fireChangeEvent());
		TableModel list = pane("startListPane").getTableModel();
		// Each round has a heading row, then a group heading in each group's column, the group's
		// pilots and a blank row. Group A is in column 0 and group B in column 1, so round 2
		// starts at row 5 and Ann appears again at row 7.
		assertEquals(Arrays.asList("Round 1 - " + app.competition.getRoundTask(0).getDescription(),
				"_______ Group \"A\" _______", "Ann", "Cid", ""), column(list, 0).subList(0, 5));
		assertEquals(Arrays.asList("", "_______ Group \"B\" _______", "Bob", "", ""),
				column(list, 1).subList(0, 5));
		assertEquals("Round 2 - " + app.competition.getRoundTask(1).getDescription(),
				list.getValueAt(5, 0));
		assertEquals(ann.getFullName(), list.getValueAt(7, 0));
	}
}
