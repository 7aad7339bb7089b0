package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DecimalFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Results in ranking order: place, name, the score of each round counted so far (discarded
 * scores in parentheses), penalty with its rounds, total, percent of the best, and the pilot's
 * class, country, club and info.
 */
public class TotalScoresPane extends AbstractMeldeDexEditorPanel {
	/** Columns before the rounds: place and name. */
	private static final int FIRST_ROUND_COLUMN = 2;
	private static final String[] TAIL_COLUMNS = { Competitor.PENALTY, "Total", "%",
			Competitor.CLASS, Competitor.COUNTRY, Competitor.CLUB, Competitor.INFO };
	/**
	 * Widths pair with TAIL_COLUMNS by index. With auto-resize off, the wide last column fills the
	 * rest of the row.
	 */
	private static final int[] TAIL_WIDTHS = { 100, 60, 60, 60, 80, 100, 2000 };

	public TotalScoresPane(Competition competition) {
		this.competition = competition;
		tableModel = new TotalScoresTableModel();
		table = new JTable(tableModel);
		// Keeps the set widths and lets the table grow wider than the view, reached by the
		// always-shown horizontal bar.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		configurePanel();

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		setLayout(new GridBagLayout());
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(3, 3, 3, 3), 0, 0));

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Called only for its column check, so a tab shown after times were typed shows
				// the current rounds.
				getTable();
			}
		});
	}

	/**
	 * Times typed in Round Scores change the number of rounds counted without a structure change,
	 * so the columns are rebuilt when they no longer match the model.
	 */
	@Override
	public JTable getTable() {
		if (table.getColumnCount() != tableModel.getColumnCount())
			tableModel.fireTableStructureChanged();
		return table;
	}

	/**
	 * The print takes 3/5 of each column's preferred width, so a round column of 50 still holds
	 * "(1000)".
	 */
	private void configurePanel() {
		// The round columns are what is left after place, name and the tail. For example, 12
		// columns give 12 - 2 - 7 = 3 rounds.
		int roundCount = tableModel.getColumnCount() - FIRST_ROUND_COLUMN - TAIL_COLUMNS.length;
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(1).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setMinWidth(100);
		for (int i = 0; i < roundCount; i++)
			table.getColumnModel().getColumn(FIRST_ROUND_COLUMN + i).setPreferredWidth(50);
		for (int i = 0; i < TAIL_COLUMNS.length; i++)
			table.getColumnModel().getColumn(FIRST_ROUND_COLUMN + roundCount + i)
					.setPreferredWidth(TAIL_WIDTHS[i]);
	}

	private class TotalScoresTableModel extends AbstractTableModel {
		@Override
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
			// Rebuilt columns come back at default widths, so the widths are set again after every
			// structure change.
			configurePanel();
		}

		/**
		 * The ranking is worked out first, as it also counts the rounds done.
		 */
		private int getRoundCount() {
			// With no competitors there is no position 0 to ask for.
			if (competition.getCompetitorCount() == 0)
				return 0;
			competition.getCompetitorAtPosition(0);
			return competition.getDoneRoundCount();
		}

		@Override
		public int getColumnCount() {
			return FIRST_ROUND_COLUMN + getRoundCount() + TAIL_COLUMNS.length;
		}

		@Override
		public int getRowCount() {
			return competition.getCompetitorCount();
		}

		@Override
		public String getColumnName(int col) {
			int roundCount = getRoundCount();
			if (col == 0)
				return "Place";
			if (col == 1)
				return Competitor.FULL_NAME;
			if (col < FIRST_ROUND_COLUMN + roundCount)
				return "" + (col - FIRST_ROUND_COLUMN + 1);
			return TAIL_COLUMNS[col - FIRST_ROUND_COLUMN - roundCount];
		}

		@Override
		public Object getValueAt(int row, int col) {
			Competitor comp = competition.getCompetitorAtPosition(row);
			// Read after the ranking call above, in the same order as getRoundCount.
			int roundCount = competition.getDoneRoundCount();
			if (col == 0)
				return "" + (row + 1);
			if (col == 1)
				return comp.getFullName();
			if (col < FIRST_ROUND_COLUMN + roundCount) {
				int round = col - FIRST_ROUND_COLUMN;
				String score = "" + competition.getTaskScore(round, comp.getGroup(round),
						comp.getTaskTotalTime(round));
				// A discarded round is still shown, for example as "(850)".
				return comp.isDiscardRound(round) ? "(" + score + ")" : score;
			}
			switch (col - FIRST_ROUND_COLUMN - roundCount) {
			case 0:
				// No penalty shows as blank. Otherwise the value is followed by getPenaltyRounds()
				// in parentheses.
				return comp.getPenalty() == 0 ? ""
						: comp.getPenalty() + " (" + comp.getPenaltyRounds() + ")";
			case 1:
				return "" + comp.getTotalScore();
			case 2:
				// DecimalFormat follows the default locale, so 97.5 shows as "97.50", or "97,50"
				// where the locale writes a decimal comma.
				return new DecimalFormat("0.00").format(comp.getPercent());
			case 3:
				return comp.getCompetitorClass();
			case 4:
				return comp.getCountry();
			case 5:
				return comp.getClub();
			// Index 6 and anything beyond fall through to Info, the last tail column.
			default:
				return comp.getInfo();
			}
		}
	}
}
