package meldedex;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/* Contains the group assignment grid and the controls for group management */
public class GroupsPane extends AbstractMeldeDexEditorPanel {

	private JLabel lbl;
	private JTextField txtNumGroups;
	private JCheckBox chkUseLetters;
	private JButton btnGenerateGroups;
	private JCheckBox chkUseTeamProtection = new JCheckBox(
			"Use team protection when generating groups");

	private Random randomGenerator = new Random();

	public GroupsPane(Competition competition) {
		super();
		this.competition = competition;

		lbl = new JLabel("Number of groups:");
		txtNumGroups = new JTextField();
		txtNumGroups.setMinimumSize(new Dimension(30, 20));
		txtNumGroups.setPreferredSize(new Dimension(30, 20));

		btnGenerateGroups = new JButton("Generate random groups");
		btnGenerateGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generateNewGroups();
			}
		});
		txtNumGroups.setText("" + competition.getMaxGroupCount());

		chkUseLetters = new JCheckBox("Use letters for group names (A,B,C,...)");
		chkUseLetters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useLettersForGroupNamesChanged();
			}
		});

		tableModel = new GroupsTableModel();

		// The editor text is selected on entry so that typing replaces the old group value.
		table = new JTable(tableModel) {
			// Overridden to ensure that text contents of new edit cells are
			// always selected.
			public Component prepareEditor(TableCellEditor editor, int row,
					int column) {
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof JTextComponent) {
					((JTextComponent) c).selectAll();
				}
				return c;
			}
		};
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		configurePanel();

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scrollPane);

		new ExcelAdapter(table); // Add copy-paste capability

		// The layout is set after the scroll pane was first added. The grid-bag add below places
		// the same pane again with constraints.
		setLayout(new GridBagLayout());
		super.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 5, 5, 5), 0, 0));
		super.add(txtNumGroups, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 0, 5, 5), 0, 0));
		super.add(btnGenerateGroups, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 10, 5, 5), 0, 0));
		super.add(chkUseTeamProtection, new GridBagConstraints(3, 0, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 5, 5, 5), 0, 0));
		super.add(chkUseLetters, new GridBagConstraints(4, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 5, 5, 5), 0, 0));
		super.add(scrollPane, new GridBagConstraints(0, 1, 5, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,
						3, 3, 3), 0, 0));
	}

	private void useLettersForGroupNamesChanged() {
		competition.setUseLetterGroupNames(chkUseLetters.isSelected());
		tableModel.fireTableDataChanged();
		competition.setChangesMade(true);
	}

	private void generateNewGroups() {
		int numGroups = -1;
		try {
			numGroups = Integer.parseInt(txtNumGroups.getText());
		} catch (NumberFormatException ex) {
			numGroups = -1;
		}

		// The upper limit of 10 matches the ten group letters.
		if (numGroups < 1 || numGroups > Competition.MAX_NUM_GROUPS) {
			JOptionPane
					.showMessageDialog(
							this,
							"Invalid entry for the number of groups: \""
									+ txtNumGroups.getText()
									+ "\"\nEnter an integer in the range 1...10",
									"Invalid Entry",
							JOptionPane.ERROR_MESSAGE);
			txtNumGroups.setText("" + competition.getMaxGroupCount());
			return;
		}

		int reply = JOptionPane.OK_OPTION;
		// Entering 1 asks to clear groups, even if none were set before.
		if (numGroups == 1) {
			reply = JOptionPane
					.showConfirmDialog(
							this,
							"Entering \"1\" for number of groups resets all group assignments.\nDo you want to clear all groups?",
							"Clear all goup assignments?",
							JOptionPane.YES_NO_OPTION);
		} else if (competition.getMaxGroupCount() > 1) {
			int minGroupCount = calcMinGroupCount();
			if (numGroups < minGroupCount) {
				JOptionPane
						.showMessageDialog(
								this,
								"Specified number of groups is not sufficient\n"
										+ "due to the frequency conflicts and/or team sizes.\n"
										+ "Minimum number of groups is "
										+ minGroupCount + ".\n ",
								"Insufficient number of groups specified",
								JOptionPane.ERROR_MESSAGE);
				txtNumGroups.setText("" + competition.getMaxGroupCount());
				return;
			}
			
			reply = JOptionPane
					.showConfirmDialog(
							this,
							"Generating new groups will overwrite all existing group assignments.\n"
									+ "Do you want to generate new random groups?",
							"Generate new group assignments?",
							JOptionPane.YES_NO_OPTION);
		}

		// Any answer other than YES restores the field to the current group count.
		if (reply != JOptionPane.OK_OPTION) {
			txtNumGroups.setText("" + competition.getMaxGroupCount());
			return;
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			generateGroups(numGroups);
		} catch (Throwable t) {
			JOptionPane
					.showMessageDialog(
							this,
							"INTERNAL ERROR WHEN GENERATING GROUPS: \n\""
									+ t.getLocalizedMessage()
									+ "\"\n\n"
									+ "Please report this error to support@scorekeeper.example \n"
									+ "and include your MeldeDex data file and \na description of steps leading to this error.",
							"Internal Error", JOptionPane.ERROR_MESSAGE);
			t.printStackTrace();
		} finally {
			setCursor(Cursor.getDefaultCursor());
			// The data is marked changed even after an error, because generation may have partly
			// applied before failing.
			competition.setChangesMade(true);
		}
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	private class GroupsTableModel extends AbstractTableModel {
		/**
		 * Rebuilding the structure recreates the table columns and drops their widths, so the
		 * panel is configured again.
		 */
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
			configurePanel();
		}

		public int getColumnCount() {
			// Column 0 holds the name, columns 1..rounds hold the rounds, and the last column is
			// empty filler.
			return competition.getNumberOfRounds() + 2;
		}

		public int getRowCount() {
			return competition.getCompetitorCount();
		}

		public String getColumnName(int col) {
			if (col == 0) {
				return "Name";
			} else if (col <= competition.getNumberOfRounds()) {
				return "" + col;
			} else {
				return "";
			}
		}

		public Object getValueAt(int row, int col) {
			Competitor comp = competition.getCompetitor(row);

			if (col == 0) {
				return comp.getFullName();
			} else if (col <= competition.getNumberOfRounds()) {
				int groupNumber = competition.getCompetitor(row).getGroup(
						col - 1);
				if (chkUseLetters.isSelected()) {
					if (groupNumber > Competition.groupLetters.size()) {
						return "";
					} else {
						return Competition.groupLetters.get(groupNumber - 1);
					}
				} else
					return "" + groupNumber;
			} else {
				return "";
			}
		}

		public boolean isCellEditable(int row, int col) {
			if (col > 0 && col <= competition.getNumberOfRounds())
				return true;

			return false;
		}

		public void setValueAt(Object value, int row, int col) {
			int groupNumber = -1;
			// In letter mode only A–J are accepted. A digit such as "3" is rejected here before it
			// is parsed as a number.
			if (chkUseLetters.isSelected()) {
				groupNumber = Competition.groupLetters.indexOf(value.toString()
						.toUpperCase()) + 1;
				if (groupNumber <= 0) {
					JOptionPane
							.showMessageDialog(
									GroupsPane.this,
									"Invalid entry for group name: \""
											+ value
											+ "\"\n"
											+ "Please enter one of A,B,C,D,E,F,G,H,I,J",
											"Invalid entry",
									JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			// This is reached in number mode, or in letter mode with a valid letter. In letter
			// mode the parse fails and the letter is looked up again below.
			try {
				groupNumber = Integer.parseInt(value.toString());
			} catch (NumberFormatException ex) {
				// Try to interpret as a letter. If it's successful assume
				// the user wants to see letters and switch the check box.
				if (Competition.groupLetters.indexOf(value.toString()
						.toUpperCase()) >= 0) {
					// Typing a valid letter in number mode switches the competition to letters as
					// a side effect.
					chkUseLetters.setSelected(true);
					useLettersForGroupNamesChanged();
					groupNumber = Competition.groupLetters.indexOf(value
							.toString().toUpperCase()) + 1;
				} else {
					groupNumber = -1;
				}
			}

			// Valid groups are 1 to 10, matching the ten letters A–J.
			if (groupNumber < 1 || groupNumber > Competition.MAX_NUM_GROUPS) {
				JOptionPane.showMessageDialog(GroupsPane.this,
						"Invalid entry for group number: \"" + value
								+ "\"\n"
								+ "Please enter one of 1,2,3,4,5,6,7,8,9,10",
								"Invalid entry", JOptionPane.ERROR_MESSAGE);
			} else {
				competition.getCompetitor(row).setGroup(col - 1, groupNumber);
				fireTableDataChanged();
				// A manual edit can change the highest group in use, so the count field is
				// refreshed from the competition.
				txtNumGroups
						.setText("" + competition.getMaxGroupCount());
				competition.setChangesMade(true);
			}
		}
	}

	private void configurePanel() {
		// This assumes the table already has rounds+2 columns. It runs after the model is set and
		// again on every structure or data change.
		table.getColumnModel().getColumn(0).setMinWidth(200);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);

		for (int i = 1; i <= competition.getNumberOfRounds(); i++) {
			table.getColumnModel().getColumn(i).setMinWidth(40);
			table.getColumnModel().getColumn(i).setPreferredWidth(40);
		}

		// Absorb all spare space
		table.getColumnModel()
				.getColumn(competition.getNumberOfRounds() + 1)
				.setPreferredWidth(2000);

		// With no competitors, the group controls are disabled.
		boolean enabled = competition.getCompetitorCount() > 0;
		lbl.setEnabled(enabled);
		txtNumGroups.setEnabled(enabled);
		btnGenerateGroups.setEnabled(enabled);
		chkUseLetters.setEnabled(enabled);
		chkUseLetters.setSelected(competition.useLetterGroupNames());

		txtNumGroups.setText(competition.getMaxGroupCount() + "");
		
		chkUseTeamProtection.setEnabled(haveTeamConflicts() && enabled);
		// The team-protection box is cleared whenever no two competitors share a non-blank team,
		// so a stale selection cannot affect scoring.
		if (!haveTeamConflicts()) chkUseTeamProtection.setSelected(false);
	}

	public void dataChanged() {
		super.dataChanged();
		configurePanel();
	}

	// Randomly swaps group assignments between competitors within a round.
	// Low swap counts are much more probable than high ones.
	// For randomize, forces it to make 1000 swaps, so the data gets randomized.
	
	private void mutateGroupings(int compCount, int roundCount,  int [][] groups, boolean randomize) {
		// Perform (on average) one swap regardless of data size
		// The swap count is (1.3*r)^8 + 1 for r in [0,1). Any r below about 0.77 gives one swap,
		// and r near 1 gives 1.3^8 ≈ 8.16, so at most 9 swaps. Small counts are therefore far more
		// likely.
		double mutateAmount = randomGenerator.nextDouble();
		mutateAmount *= 1.3;
		mutateAmount *= mutateAmount;
		mutateAmount *= mutateAmount;
		mutateAmount *= mutateAmount;

		int swapCount = (int) (mutateAmount) + 1;
		
		if (randomize) {
			// Do a serious randomization
			swapCount = 1000;
		}
		
		for (int x = 0; x < swapCount; x++) {
			// Do a swap. 
			// First select a random competitor and a round, then
			// swap that guy with his competitors starting at the random position.
			int swapIndex = (int)(randomGenerator.nextDouble() * compCount);
			int roundIndex = (int)(randomGenerator.nextDouble() * roundCount);
			int prevGroup = groups[swapIndex][roundIndex];
			// Find someone with a different group, starting at the random comp
			int newGroup = 1;
			int newComp = 0;
			// This scans the other competitors in a wrapping order from swapIndex+1, so every
			// competitor is tried once. If all of them share prevGroup, the defaults stay in
			// place: the picked competitor gets group 1 and competitor 0 gets prevGroup.
			for (int cs=1; cs<compCount; cs++) {
				int tComp = (swapIndex+cs) % compCount;
				int tGroup = groups[tComp][roundIndex];
				if (tGroup != prevGroup) {
					newGroup = tGroup;
					newComp = tComp;
					break;
				}
			}
			
			// The two writes exchange the groups of two competitors in the same round, so the
			// group sizes per round stay unchanged.
			groups[swapIndex][roundIndex] = newGroup;
			groups[newComp][roundIndex] = prevGroup;
		}		
	}
	
	// Get the minimum required number of groups to accommodate the
	// frequency and team conflicts.
	private int calcMinGroupCount() {
		int compCount = competition.getCompetitorCount();
		int minGroupCount = 1;
		for (int c=0; c<compCount-1; c++) {
			String frequency = competition.getCompetitor(c).getProperty(Competitor.FREQ1);
			String team = competition.getCompetitor(c).getProperty(Competitor.TEAM);
			// When team protection is off, the team is blanked so that only frequency clashes
			// raise the minimum.
			if (!chkUseTeamProtection.isSelected()) {
				team = "";
			}
			
			int freqCount = 1;
			int teamCount = 1;
			
			for (int c2=c+1; c2<compCount; c2++) {
				// Because of the else-if, a competitor who matches on frequency is not counted
				// toward the team total. The minimum is the largest clique size found from any
				// competitor forward. For example, three pilots on one frequency need at least 3
				// groups.
				if (!frequency.equals("") && !frequency.startsWith("2.4") && !frequency.startsWith("2,4") && frequency.equals(competition.getCompetitor(c2).getProperty(Competitor.FREQ1))) {
					freqCount++;
				} else if (!team.equals("") && team.equals(competition.getCompetitor(c2).getProperty(Competitor.TEAM))) {
					teamCount++;
				}
			}
			
			if (freqCount > minGroupCount) minGroupCount = freqCount;
			if (teamCount > minGroupCount) minGroupCount = teamCount;
		}
		
		return minGroupCount;
	}
	
	// Checks for team conflicts and returns true if they exist.
	private boolean haveTeamConflicts() {
		int compCount = competition.getCompetitorCount();
		for (int c=0; c<compCount-1; c++) {
			String team = competition.getCompetitor(c).getProperty(Competitor.TEAM);
			if (team == null || team.trim().equals("")) continue;
			
			for (int c2=c+1; c2<compCount; c2++) {
				if (team.equals(competition.getCompetitor(c2).getProperty(Competitor.TEAM))) {
					return true;
				}
			}
		}
		return false;
	}
	
	// Function to calculate the score for the set of groups.
	private int calcGroupingScore(int compCount, int roundCount, int [][] groups) {
		// Each pair (i < j) counts 1 for every round they share a group. Another 100 is added if
		// they share a non-2.4 frequency, and another 100 if team protection is on and they share
		// a team. Squaring favours spreading meetings out. Two meetings score 4 against 1+1 for
		// two pairs meeting once each. Three shared rounds with a frequency clash give 303² =
		// 91809.
		int [][] conflicts = new int[compCount][compCount];
		
		// Clear the conflicts
		for (int compIx=0; compIx<compCount-1; compIx++) {
			for (int c2=compIx+1; c2<compCount; c2++) {
				conflicts[compIx][c2] = 0;
			}
		}
		
		// Calculate the conflicts
		for (int roundIx=0; roundIx<roundCount; roundIx++) {
			for (int compIx=0; compIx<compCount-1; compIx++) {
				int group = groups[compIx][roundIx];
				String frequency = competition.getCompetitor(compIx).getProperty(Competitor.FREQ1);
				String team = competition.getCompetitor(compIx).getProperty(Competitor.TEAM);
				if (!chkUseTeamProtection.isSelected()) {
					team = "";
				}
							
				// Find competitors in the same group.
				for (int comp2Ix=compIx+1; comp2Ix<compCount; comp2Ix++) {
					if (groups[comp2Ix][roundIx] == group) {
						// Frequencies starting with "2.4" or "2,4" never count as clashes, in
						// either decimal notation, so such competitors may share a group.
						if (!frequency.equals("") && !frequency.startsWith("2.4") && !frequency.startsWith("2,4") && frequency.equals(competition.getCompetitor(comp2Ix).getProperty(Competitor.FREQ1))) {
							conflicts[compIx][comp2Ix] += 100;
						}
						if (!team.equals("") && team.equals(competition.getCompetitor(comp2Ix).getProperty(Competitor.TEAM))) {
							conflicts[compIx][comp2Ix] += 100;
						}
						conflicts[compIx][comp2Ix] ++;
					}
				}
			}
		}
		
		// Calculate and return the total score
		// Score is the sum of square of the conflict for the competitor pair.
		int total = 0;
		for (int compIx=0; compIx<compCount-1; compIx++) {
			for (int c2=compIx+1; c2<compCount; c2++) {
				int score = conflicts[compIx][c2];
				total += score*score;
			}
		}
		
		return total;
	}
	
	public void generateGroups(int groupCount) {
		int compCount = competition.getCompetitorCount();
		// With no competitors, nothing is generated and no change event fires.
		if (compCount < 1)
			return;
		
		int roundCount = competition.getNumberOfRounds();
				
		// One group needs no search. Everyone is put in group 1 for every round.
		if (groupCount == 1) {
			for (int c=0; c<compCount; c++) {
				for (int r=0; r<roundCount; r++) {
					competition.getCompetitor(c).setGroup(r, 1);
				}
			}
			competition.fireChangeEvent();
			return;
		}
		
		int minGroupCount = calcMinGroupCount();
		// A count below the conflict minimum is raised silently here, because generateGroups is
		// public and can be called without the dialog checks.
		if (groupCount < minGroupCount) groupCount = minGroupCount;

		int [][] totalBestGroups = new int[compCount][roundCount];
		
		int [][] currentGroups = new int[compCount][roundCount];
		int [][] mutateGroups = new int[compCount][roundCount];
		
		// Start by putting everyone into a group in some methodical
		// fashion. We start by assigning group 1 to the last competitor
		// and so forth.
		for (int c=0; c<compCount; c++) {
			for (int r=0; r<roundCount; r++) {
				// The starting layout rotates through the groups. With 3 groups, the last
				// competitor gets 1, 2, 3, 1... across rounds, and the one before it gets 2, 3, 1,
				// 2... Every group starts with a nearly equal size.
				currentGroups[compCount-c-1][r] = (c+r) % groupCount + 1;
			}
		}

		// Randomize the assignments
		for (int i=0; i<10; i++) {
			// The 10 passes of 1000 forced swaps shuffle the layout while keeping each round's
			// group sizes.
			mutateGroupings(compCount, roundCount, currentGroups, true);
		}

		// Store the first round assignments in case nothing better is found.
		for (int c=0; c<compCount; c++) {
			for (int r=0; r<roundCount; r++) {
				totalBestGroups[c][r] = currentGroups[c][r];
			}
		}

		// Evaluate it
		int totalLowestScore = calcGroupingScore(compCount, roundCount, currentGroups);
		
		int convergenceCounter = 0;
		for (int evocount = 0; evocount < 100; evocount ++) {
			int lowestScore = calcGroupingScore(compCount, roundCount, currentGroups);
			int mutateCountSinceImprovement = 0;
			
			boolean done = false;
			while (!done) {
				// Copy the existing groupings into mutable array
				for (int c=0; c<compCount; c++) {
					for (int r=0; r<roundCount; r++) {
						mutateGroups[c][r] = currentGroups[c][r];
					}
				}
				mutateGroupings(compCount, roundCount, mutateGroups, false);
				int mutateScore = calcGroupingScore(compCount, roundCount, mutateGroups);
				
				// If we turned out not worse, make it the base
				if (mutateScore <= lowestScore) {
					// Copy into current
					for (int c=0; c<compCount; c++) {
						for (int r=0; r<roundCount; r++) {
							currentGroups[c][r] = mutateGroups[c][r];
						}
					}				
				}

				if (mutateScore < lowestScore) {
					// Record it as the low score, reset counter
					lowestScore = mutateScore;
					mutateCountSinceImprovement = 0;
				} else {
					// No improvement
					mutateCountSinceImprovement ++;
					// The inner search ends after 101 mutations in a row without a strict
					// improvement.
					if (mutateCountSinceImprovement > 100) {
						// No sense to continue just doing mutations
						// without improvement to base scores.
						done = true;
					}
				}
			}
			
			// If we did no worse than the best groupings so far, save
			if (lowestScore <= totalLowestScore) {
				for (int c=0; c<compCount; c++) {
					for (int r=0; r<roundCount; r++) {
						totalBestGroups[c][r] = currentGroups[c][r];
					}
				}				
			}

			if (lowestScore < totalLowestScore) {
				totalLowestScore = lowestScore;
				convergenceCounter = 0;
			} else {
				convergenceCounter ++;
				// If couldn't find better for a few tries, quit
				if (convergenceCounter > 5) {
					break;
				}
			}			
		}	
				
		for (int c=0; c<compCount; c++) {
			for (int r=0; r<roundCount; r++) {
				competition.getCompetitor(c).setGroup(r, totalBestGroups[c][r]);
			}
		}
				
		competition.fireChangeEvent();
	}
}
