/*
 * Edits the flight times and penalties of one selected round. A spinner picks the round, and
 * roundChanged stores its index in the competition and rebuilds the table structure. The model's
 * structure-change override then calls configurePanel to reset the spinner model, the task label
 * and the column widths. Columns are the name, one per flight of the selected task, then Sum,
 * Score, Penalty and a wide filler. Group header rows are mixed in among the competitor rows and
 * are recognised by getCompetitorInRoundScoresTable returning null. Entered times are parsed,
 * clamped to the task's time cuts and stored, with warnings for window-time overruns and penalties
 * above 300.
 */
package meldedex;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class RoundScoresPane extends AbstractMeldeDexEditorPanel {
	private JSpinner roundSelectSpinner;
	private JLabel taskDescription;
	/**
	 * roundChanged uses the scroll pane to move the view back to the top-left corner.
	 */
	JScrollPane scrollPane;

	public RoundScoresPane(Competition competition) {
		this.competition = competition;

		Font font = new Font("serif", Font.BOLD, 18);

		roundSelectSpinner = new JSpinner();
		roundSelectSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				roundChanged();
			}
		});
		JLabel roundSelectLabel = new JLabel("Round:");
		roundSelectLabel.setFont(font);

		taskDescription = new JLabel();
		taskDescription.setFont(font);

		tableModel = new RoundScoresTableModel();
		table = new JTable(tableModel) {
			@Override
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
		scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		// configurePanel needs the spinner, the label and the table to exist already, because it
		// sets their model, text and widths.
		configurePanel();

		// Allow pasting from Excel clipboard
		new ExcelAdapter(table);

		setLayout(new GridBagLayout());
		add(roundSelectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 15, 10, 0), 0, 0));
		add(roundSelectSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 5, 10, 10), 0, 0));
		add(taskDescription, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 15, 10, 10), 0, 0));
		add(scrollPane, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 3, 3, 3), 0, 0));
	}

	@Override
	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	/**
	 * The spinner shows the round 1-based and is bounded by 1 and the number of rounds. For
	 * example, a task with 3 flights gives 8 columns: the name at 200, columns 1 to 6 at 80, and a
	 * 2000-wide filler.
	 */
	private void configurePanel() {
		roundSelectSpinner.setModel(new SpinnerNumberModel(competition
				.getSelectedRoundIndex() + 1, 1, competition
				.getNumberOfRounds(), 1));
		taskDescription.setText(competition.getSelectedTask().getDescription());
		table.getColumnModel().getColumn(0).setMinWidth(200);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		for (int i = 1; i <= tableModel.getColumnCount() - 2; i++) {
			table.getColumnModel().getColumn(i).setMinWidth(80);
			table.getColumnModel().getColumn(i).setPreferredWidth(80);
		}
		table.getColumnModel().getColumn(tableModel.getColumnCount() - 1)
				.setPreferredWidth(2000);
	}

	public void roundChanged() {
		// The spinner value is 1-based, so it is shifted down to the competition's round index.
		int roundNumber = Integer.parseInt(roundSelectSpinner.getValue().toString());
		competition.setSelectedRoundIndex(roundNumber - 1);
		tableModel.fireTableStructureChanged();
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	private class RoundScoresTableModel extends AbstractTableModel {
		@Override
		// Also reconfigures the spinner and column widths for the new round.
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
			configurePanel();
		}

		@Override
		public int getColumnCount() {
			// The extra five columns are the name, Sum, Score, Penalty and the filler.
			return competition.getSelectedTask().getNumFlights() + 5;
		}

		@Override
		public int getRowCount() {  // For each group present, there is a row with group name.
			if (competition.getCompetitorCount() == 0)
				return 0;
			return competition.getCompetitorCount()
					+ competition.getGroupCount(competition.getSelectedRoundIndex());
		}

		@Override
		public String getColumnName(int col) {
			if (col == 0)
				return "Name";
			int nFlights = competition.getSelectedTask().getNumFlights();
			// With 3 flights, for example, columns 1 to 3 read T-1 to T-3, then 4 is Sum, 5 Score,
			// 6 Penalty and 7 blank.
			if (col > nFlights + 3)
				return "";
			if (col == nFlights + 1)
				return "Sum";
			if (col == nFlights + 2)
				return "Score";
			if (col == nFlights + 3)
				return "Penalty";
			// The flight's maximum time cut, when positive, is appended to the header.
			int timeCut = competition.getSelectedTask().getMaxTimeCut(
					col - 1);
			if (timeCut <= 0) {
				return "T-" + col;
			}
			return "T-" + col + " (max " + timeCut + ")";
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (col > competition.getSelectedTask().getNumFlights() + 3)
				return "";
			int nFlights = competition.getSelectedTask().getNumFlights();
			int round = competition.getSelectedRoundIndex();
			// A null competitor means the row is a group header.
			Competitor comp = competition.getCompetitorInRoundScoresTable(round, row);
			boolean isSpeedTask = competition.getSelectedTask().isSpeedTask();
			// Speed-task times are stored in hundredths and shown with two decimals, so 1234 shows
			// as 12.34; other tasks show whole seconds.
			double multiplier = 1.0;
			NumberFormat formatter = new DecimalFormat("#");
			if (isSpeedTask) {
				multiplier = 0.01;
				formatter = new DecimalFormat("##.00");
			}
			if (comp != null) {
				if (col == 0) {
					return comp.getFullName();
				} else if (col < nFlights + 1) { 	// Flights
					int time = comp.getTaskTime(
							competition.getSelectedRoundIndex(), col
									- 1);
					// Negative times mark empty slots and show blank.
					if (time >= 0) {
						return "" + formatter.format(time * multiplier);
					} else {
						return "";
					}
				} else if (col == nFlights + 1) { // Totaltime
					int time = comp.getTaskTotalTime(competition.getSelectedRoundIndex());
					if (time > 0) {
						return "" + formatter.format(time * multiplier);
					} else {
						return "";
					}
				} else if (col == nFlights + 2) { 	// Score
					// The score comes from the competition, based on the pilot's group and total
					// time in this round.
					int score = competition.getTaskScore(round,
							comp.getGroup(round), comp.getTaskTotalTime(round));
					if (score > 0) {
						return "" + score;
					} else {
						return "";
					}
				} else if (col == nFlights + 3) { // Penalty
					int penalty = comp.getPenalty(round);
					if (penalty > 0) {
						return "" + penalty;
					} else {
						return "";
					}
				} else {
					return "";
				}
			} else {
				if (col == 0) {
					// Group numbers start at 1, hence the index groupNumber-1 into the letter
					// list.
					int groupNumber = competition.getGroupInRound(round, row);
					if (competition.useLetterGroupNames()) {
						String letter = Competition.groupLetters.get(groupNumber-1);
						return "#########   Group \"" + letter + "\"  #########";
					} else {
						return "##########  Group " + groupNumber + "  ##########";
					}
				} else
					return "###########";
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			int round = competition.getSelectedRoundIndex();
			Competitor comp = competition.getCompetitorInRoundScoresTable(round, row);
			int nFlights = competition.getSelectedTask().getNumFlights();
			// Only the flight and Penalty cells of competitor rows can be edited; Sum, Score, the
			// filler and group rows cannot.
			if (comp != null && col > 0
					&& ((col < nFlights + 1) || col == nFlights + 3))
				return true;
			else
				return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			int round = competition.getSelectedRoundIndex();
			Competitor comp = competition.getCompetitorInRoundScoresTable(round, row);
			if (comp == null)
				return;

			int maxTimesCount = competition.getSelectedTask().getNumFlights();
			int timeIndex = col - 1;
			// Since timeIndex is col-1, the Penalty column (nFlights+3) appears here as
			// nFlights+2.
			if (timeIndex == maxTimesCount + 2) { 		// "Penalty" field
				// Unparseable input leaves -1, and -1 % 100 is -1, so it gets the same error as a
				// value such as 150.
				int val = -1;
				if (value.equals("")) // If penalty is blank, default to 0
					val = 0;
				else {
					try {
						val = Integer.parseInt(value.toString());
					} catch (NumberFormatException e) {
					}
					if (val % 100 != 0) {
						JOptionPane
								.showMessageDialog(
										RoundScoresPane.this,
										"Invalid value: penalty must be a multiple of 100.",
										"Invalid Entry",
										JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				comp.setPenalty(round, val);
				fireTableDataChanged();
				competition.setResultDirty();
				competition.setChangesMade(true);
				competition.fireChangeEvent();
				// The warning comes after the value is stored, so a penalty above 300 is kept.
				if (comp.getPenalty() > 300) {
					JOptionPane.showMessageDialog(RoundScoresPane.this,
							"Warning! Total penalty for this pilot exceeds the F3K maximum \n"
									+ "of 300 points. The pilot must be disqualified from the contest.",
							"Penalty Above Maximum",
							JOptionPane.WARNING_MESSAGE);
				}
			} else if (timeIndex >= 0 && timeIndex < maxTimesCount) {
				boolean isSpeedTask = competition.getSelectedTask()
						.isSpeedTask();
				// Non-speed input takes whole seconds or minutes and seconds split at '.' or ':'.
				// For example, "45" gives 45, "1:05" gives 65, "1.30" gives 90, and "1.5" gives
				// 65. Speed input "12.34" gives 1234, and blank input stores -1.
				String valString = value.toString().trim();
				int time = 0;
				if (valString.length() > 0) {
					try {
						if (isSpeedTask) {
							time = (int) Math.round(Double.parseDouble(valString) * 100);
						} else {
							int dotPos = valString.indexOf('.');
							if (dotPos == -1)
								dotPos = valString.indexOf(':');
							if (dotPos == -1)
								time = Integer.parseInt(valString); 	// Whole seconds
							else {
								String secString = valString.substring(dotPos + 1);
								String minString = valString.substring(0, dotPos);
								time = Integer.parseInt(minString) * 60 + Integer.parseInt(secString);
							}
						}
					} catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(RoundScoresPane.this,
								"Invalid entry: \"" + value + "\"",
								"Invalid Entry", JOptionPane.ERROR_MESSAGE);
						return;
					}
					int maxTimeCut = competition.getSelectedTask()
							.getMaxTimeCut(timeIndex);
					int minTimeCut = competition.getSelectedTask()
							.getMinTimeCut(timeIndex);
					// With a maximum cut of 90, an entry of 120 becomes 90. The minimum cut only
					// raises positive times, so 0 stays as entered.
					if (maxTimeCut > 0 && time > maxTimeCut) {
						time = maxTimeCut;
					}
					if (time < minTimeCut && time > 0) { 	// Time == 0 for DNF, allow it
						time = minTimeCut;
					}
				} else {
					time = -1;
				}

				comp.setTaskTime(competition.getSelectedRoundIndex(),
						timeIndex, time);
				int windowTime = competition.getSelectedTask().getWindowTime();
				// The window check runs after storing and only warns; the time is kept.
				if (windowTime > 0 && comp.getTaskTotalTime(round) >= windowTime) {
					JOptionPane.showMessageDialog(RoundScoresPane.this,
							"WARNING! Total time for \"" + comp.getFullName()
									+ "\" equals or exceeds the window time of "
									+ windowTime + " seconds!",
							"Invalid Score Card", JOptionPane.ERROR_MESSAGE);
				}
				fireTableDataChanged();
				competition.setChangesMade(true);
			}
		}
	}
}
