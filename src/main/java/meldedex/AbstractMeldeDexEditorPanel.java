package meldedex;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Base of the tabs in the MeldeDex window. Each tab shows the competition in one table; the
 * subclasses set competition, table and tableModel.
 */
public abstract class AbstractMeldeDexEditorPanel extends JPanel {
	protected Competition competition;
	protected JTable table;
	protected AbstractTableModel tableModel;

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * Takes the new or changed competition and rebuilds the table's columns from it.
	 */
	public void dataStructureChanged(Competition competition) {
		this.competition = competition;
		// Columns are rebuilt as well as rows, because the column count can follow the
		// competition. Total Scores has one column per counted round.
		tableModel.fireTableStructureChanged();
	}

	/**
	 * Columns stay as they are; use this when only cell values changed.
	 */
	public void dataChanged() {
		tableModel.fireTableDataChanged();
	}
}
