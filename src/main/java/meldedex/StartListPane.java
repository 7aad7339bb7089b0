package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class StartListPane extends AbstractMeldeDexEditorPanel {

	//--------------------------------------------------
	//data members
	//--------------------------------------------------
	private static ArrayList<String> groupLetters = new ArrayList <String> (Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J"));

	//--------------------------------------------------
	//constructor
	//--------------------------------------------------
	public StartListPane(Competition _competition) {
		competition = _competition;
		tableModel = new StartListTableModel();
		table = new JTable(tableModel);
		table.setFocusable(false);
		table.setCellSelectionEnabled(false);

		JScrollPane scrollPane = new JScrollPane(table);

		setLayout(new GridBagLayout());

		super.add(scrollPane,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
	}

	//--------------------------------------------------
	//methods
	//--------------------------------------------------
	@Override
	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	//--------------------------------------------------
	//inner classes
	//--------------------------------------------------
	private class StartListTableModel extends AbstractTableModel {

		//--------------------------------------------------
		//data members
		//--------------------------------------------------
		private static final int roundHeaderRows = 1; //number of table rows taken up by the round header
		private static final int groupHeaderRows = 3; //number of table rows taken up by the group header
		
		//--------------------------------------------------
		//methods
		//--------------------------------------------------
		public int getColumnCount() {
			//display the groups in a number of columns
			return 4;
		}

		private int getRowsPerGroup() {
			// Competitors per group uses integer division, so with 10 competitors in 3 groups each
			// group gets 3 rows. Rows for the remainder are not counted, and a max group count of
			// zero throws ArithmeticException.
			int compPerGroup = competition.getCompetitorCount()/competition.getMaxGroupCount();
			return groupHeaderRows+compPerGroup;
		}
		
		private int getRowsPerRound() {
			//# of group rows in a round
			int groupRows = (competition.getMaxGroupCount()-1)/getColumnCount() + 1;
			//# of rows per round
			int compPerGroup = competition.getCompetitorCount()/competition.getMaxGroupCount();
			// Groups are packed 4 per table row, so the group-row count rounds up: 5 groups gives
			// (5-1)/4+1 = 2 group rows. With 12 competitors and 5 groups that is 1 + (3+2)*2 = 11
			// rows per round.
			return roundHeaderRows + (groupHeaderRows+compPerGroup)*groupRows;
		}
		
		public int getRowCount() {
			// The table height is a fixed number of rows per round, sized from the max group
			// count. A round with fewer groups leaves those rows blank.
			return competition.getNumberOfRounds()*getRowsPerRound();
		}

		public String getColumnName(int col) {
			return "";
		}

		public Object getValueAt(int row, int col) {
			//NOTE: the result we return will go into row, col of the table
			//however groups are laid out across the columns as shown below:
			//              group layout in the table:
			//     col =      0   1   2   3
			//  group    +---+---+---+---+
			//  row = 0       1   2   3   4
			//      = 1       5   6   7   8
			//     etc.      etc.
			int rowPerRound = getRowsPerRound();
			
			// Integer division picks the round. With 11 rows per round, table row 25 is round 2
			// (the third round) and row 3 within it.
			int round = row/rowPerRound;
			if (round >= competition.getNumberOfRounds()) return "";
			
			//row relative to the start of the current round
			int rowInRound = row-round*rowPerRound;
			if (rowInRound < 0) return "";
			
			//are we on the header row for the round?
			if (rowInRound == 0) {
				if (col == 0)
					return "Round " + (round+1) + " - " + competition.getRoundTask(round).getDescription();
				else
					return "";
			}
			
			//step back a row. The first row in the round is the header
			rowInRound--;
			
			// Which band of groups this row belongs to, counted after the round header row is
			// removed.
			int groupRow = rowInRound/getRowsPerGroup();
						
			//group number to display
			int group = groupRow*getColumnCount()+col+1;
			// The value is -1 on the first row of a group block, which holds the group header.
			// Rows 0 and up are competitor slots. Rows of the 3-row header other than the first
			// give negative values below -1, so they fall through and stay blank.
			int compInGroup = rowInRound - (groupRow*getRowsPerGroup()) - 1;
			//display the group header if we are at the right place and the group exists
			if (compInGroup == -1 && group <= competition.getGroupCount(round)) {
				if (competition.useLetterGroupNames()) {
					// Letter names only go up to "J". A group number above 10 with letter names on
					// throws IndexOutOfBoundsException.
					String letter = groupLetters.get(group-1);
					return "_______ Group \"" + letter + "\" _______";
				}
				else
					return "______ Group " + group + " ______";
			}
			
			//display competitor information if we are at the right place and the group exists
			if (compInGroup >= 0 && group <= competition.getGroupCount(round)) {
				// A CompetitorGroup is rebuilt for every cell that gets painted. Slots beyond the
				// group's size come back null and are shown blank.
				CompetitorGroup compGroup = new CompetitorGroup(competition, group, round);
				Competitor comp = compGroup.getCompetitor(compInGroup);
				if (comp != null) {
					return comp.getFullName();
				}
			}
			
			//just return an empty string
			return "";
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void setValueAt(Object value, int row, int col) {
		}
	}

}
