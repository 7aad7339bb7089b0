/*
 * Shows the competition's pilots in an editable table, one row per competitor followed by 50 blank
 * rows for typing in new pilots. The inner table model reads and writes each Competitor property
 * using the column header as the key. Typing a first or last name into a blank row adds a
 * competitor. The Delete key and clearing a first name both lead to deleteAction. It removes whole
 * pilots, after confirmation, when the selection starts in the number or name columns, and
 * otherwise blanks the selected cells. Column widths are saved in colWidth before a structure
 * change and then reapplied by configurePanel.
 */
package meldedex;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class RegistrationPane extends AbstractMeldeDexEditorPanel {
	/**
	 * Column indexes of the name cells; deleteAction treats any selection starting at or left of
	 * LAST_NAME_COLUMN as a request to remove whole pilots.
	 */
	private static final int FIRST_NAME_COLUMN = 1;
	private static final int LAST_NAME_COLUMN = 2;
	/**
	 * Headers double as the property keys passed to Competitor, and the trailing blank header is a
	 * filler column; all three arrays must stay 13 entries long and in the same order.
	 */
	private String colNames[] = { "", "First Name", "Last Name", "Class",
			"Freq 1", "Freq 2", "Team", "Country", "Club", "Models", "E-mail",
			"Info", "" };
	private int colWidthMin[] = { 20, 100, 100, 40, 40, 40, 40, 80, 80, 120,
			150, 250, 50 };
	/**
	 * Preferred widths, overwritten with the current widths in dataStructureChanged so that
	 * resizing by the user survives a rebuild; the last entry keeps the filler column wide.
	 */
	private int colWidth[] = { 20, 100, 100, 40, 40, 40, 40, 80, 80, 120, 150,
			250, 1500 };

	public RegistrationPane(Competition competition) {
		this.competition = competition;
		tableModel = new RegistrationTableModel();
		// Selecting all text when an editor opens makes typing replace the old cell value instead
		// of appending to it.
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
		// With auto-resize off, the widths from colWidth hold as set and the always-on horizontal
		// scrollbar covers the overflow.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setColumnSelectionAllowed(true);
		configurePanel();

		this.setLayout(new GridBagLayout());
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		super.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(3, 3, 3, 3), 0, 0));
		// Allow pasting from Excel clipboard
		new ExcelAdapter(table);

		table.getInputMap()
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
						"DELETE_ROWS");
		table.getActionMap().put("DELETE_ROWS", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				deleteAction();
			}
		});
	}

	/**
	 * The action covers every row from the first to the last selected index, including unselected
	 * rows between them. For example, a selection of rows 3 to 5 starting in column 1 selects all
	 * columns and asks to remove the pilots numbered 4, 5 and 6.
	 */
	private void deleteAction() {
		int[] rows = table.getSelectedRows();
		if (rows.length == 0)
			return;
		int[] cols = table.getSelectedColumns();

		if (cols[0] <= LAST_NAME_COLUMN) {
			// The selection is widened to whole rows so the user sees exactly which rows the
			// dialog refers to.
			table.setRowSelectionInterval(rows[0], rows[rows.length - 1]);
			table.addColumnSelectionInterval(0, colNames.length - 1);

			StringBuffer msg = new StringBuffer(
					"The following pilots will be removed from the competition:");
			ArrayList<Competitor> deletedPilots = new ArrayList<Competitor>();
			for (int row = rows[0]; row <= rows[rows.length - 1]; row++) {
				// Only rows for which getCompetitor returns a pilot are listed, so blank entry
				// rows inside the range are skipped.
				Competitor pilot = competition.getCompetitor(row);
				if (pilot != null) {
					deletedPilots.add(pilot);
					msg.append("\n     ");
					msg.append(row + 1);
					msg.append(". ");
					msg.append(pilot.getFullName());
				}
			}
			// When there is nothing to remove, the selection and any open editor are dropped. On
			// this path, and on cancel, changes are not flagged.
			if (deletedPilots.size() == 0) {
				table.clearSelection();
				table.removeEditor();
				return;
			}

			int reply = JOptionPane.showConfirmDialog(
					table.getTopLevelAncestor(), msg.toString(),
					"Remove pilots from competition data?",
					JOptionPane.OK_CANCEL_OPTION);
			if (reply == JOptionPane.OK_OPTION) {
				competition.removeCompetitors(deletedPilots);
			} else {
				table.clearSelection();
				table.removeEditor();
				return;
			}

		} else {
			// Cells are blanked through setValueAt, and the table is refreshed once afterwards.
			// Since the first column here is past LAST_NAME_COLUMN, the first-name deletion branch
			// is not reached.
			for (int row = rows[0]; row <= rows[rows.length - 1]; row++) {
				for (int col = cols[0]; col <= cols[cols.length - 1]; col++) {
					table.setValueAt("", row, col);
				}
			}
			tableModel.fireTableDataChanged();
		}
		competition.setChangesMade(true);

	}

	/**
	 * Current widths are captured before the rebuild, except for the filler column, so
	 * configurePanel can restore them afterwards.
	 */
	@Override
	public void dataStructureChanged(Competition competition) {
		for (int i = 0; i < tableModel.getColumnCount() - 1; i++) {
			colWidth[i] = table.getColumnModel().getColumn(i).getWidth();
		}
		super.dataStructureChanged(competition);
		configurePanel();
	}

	/**
	 * This assumes the column model holds one column per entry in colNames.
	 */
	private void configurePanel() {
		for (int i = 0; i < colNames.length; i++) {
			table.getColumnModel().getColumn(i)
					.setPreferredWidth(colWidth[i]);
			table.getColumnModel().getColumn(i).setMinWidth(colWidthMin[i]);
		}
	}

	private class RegistrationTableModel extends AbstractTableModel {
		@Override
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
		}

		@Override
		public int getColumnCount() {
			return colNames.length;
		}

		@Override
		public int getRowCount() {
			// The 50 extra rows are empty slots where new pilots can be typed.
			return competition.getCompetitorCount() + 50;
		}

		@Override
		public String getColumnName(int col) {
			return colNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			// Rows past the last competitor show nothing, not even a number.
			if (col >= colNames.length || row >= competition.getCompetitorCount())
				return null;
			if (col == 0) {
				return row + 1;
			}
			Competitor comp = competition.getCompetitor(row);
			if (comp == null || col < FIRST_NAME_COLUMN || col >= getColumnCount()) {
				return null;
			}
			// Every column from first name onward is looked up by its header text.
			return comp.getProperty(colNames[col]);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return col != 0;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// An empty value on a row with no pilot, as an editor stopped on a blank row hands in,
			// changes nothing.
			if (value.equals("") && row >= competition.getCompetitorCount())
				return;
			// A blank first name runs deleteAction on the current table selection instead of
			// storing the blank.
			if (value.equals("") && col == FIRST_NAME_COLUMN) { // If first name is removed, the row is
										// deleted
				deleteAction();
				return;
			}
			// A row without a pilot only accepts a first or last name, which creates a new
			// competitor; values typed into other columns of such a row are dropped.
			Competitor comp = competition.getCompetitor(row);
			if (comp == null) {
				if (colNames[col].equals(Competitor.FIRST_NAME)) {
					// When addCompetitor returns false, the name is reported as a duplicate and
					// nothing is added.
					if (!competition.addCompetitor(new Competitor(competition, value.toString(), null)))
						JOptionPane.showMessageDialog(RegistrationPane.this,
								"Competitor \"" + value + "\" is already included in the list.",
								"Duplicate Name", JOptionPane.ERROR_MESSAGE);
					else if (table.getSelectedRow() == -1) {
						// When no row is selected, an editor opens on the cell below; if that
						// succeeds, the cell just entered becomes the selection.
						if (table.editCellAt(row + 1, col)) {
							table.changeSelection(row, col, false, false);
						}
					}
				}
				if (colNames[col].equals(Competitor.LAST_NAME)) {
					if (!competition.addCompetitor(new Competitor(competition, null, value.toString())))
						JOptionPane.showMessageDialog(RegistrationPane.this,
								"Competitor \"" + value + "\" is already included in the list.",
								"Duplicate Name", JOptionPane.ERROR_MESSAGE);
					else if (table.getSelectedRow() == -1) {
						if (table.editCellAt(row + 1, col)) {
							table.changeSelection(row, col, false, false);
						}
					}
				}
				return;
			}
			// An existing pilot gets the property set by header, the table is repainted, and the
			// competition is marked as changed.
			comp.setProperty(colNames[col], value.toString());
			fireTableDataChanged();
			competition.setChangesMade(true);
		}
	}
}
