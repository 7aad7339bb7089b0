/*
 * Editor panel that shows one row per contest round with its task, using a combo box to choose
 * tasks in the task column, plus a text field for the number of rounds. The table model reads and
 * writes directly on the shared Competition: choosing a task stores it for that round and marks
 * results dirty and the competition changed. The rounds field is checked on Enter or focus loss,
 * and values outside 1 to 50 are rejected by restoring the current count. configurePanel needs
 * Task.taskPool to be filled, and it runs again after every table structure change because the
 * rebuilt columns lose their editor and widths.
 */
package meldedex;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class TasksPane extends AbstractMeldeDexEditorPanel {

	//--------------------------------------------------
	//data members
	//--------------------------------------------------
	private JTextField txtNumRounds;

	//--------------------------------------------------
	//constructor
	//--------------------------------------------------
	public TasksPane(Competition _competition) {
		competition = _competition;
		
		// The model must exist before the JTable, which is built from it; configurePanel later
		// works on that table's columns.
		tableModel = new TasksTableModel();

		setLayout(new GridBagLayout());
		
		table = new JTable(tableModel);
		table.setColumnSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		JScrollPane scrollPane = new JScrollPane(table);
		
		add(scrollPane);

		JLabel lbl = new JLabel("Number of contest rounds:");

		txtNumRounds = new JTextField();
		txtNumRounds.setMinimumSize(new Dimension(50, 20));
		txtNumRounds.setPreferredSize(new Dimension(50, 20));
		// Both Enter and focus loss trigger validation; after an invalid entry the text is reset,
		// so the later focus-loss call sees the current count and passes.
		txtNumRounds.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				numberOfRoundsChanged();
			}
		});
		txtNumRounds.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				numberOfRoundsChanged();
			}
			public void focusGained(FocusEvent e) { }
		});
		
		// Must come after txtNumRounds and table exist, since it writes the field and the column
		// model.
		configurePanel();

		super.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 20, 10, 5), 0, 0));

		super.add(txtNumRounds, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		
		super.add(scrollPane,
				new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
	}

	//--------------------------------------------------
	//methods
	//--------------------------------------------------
	@Override
	public AbstractTableModel getTableModel() {
		return tableModel;
	}
	
	public void configurePanel() {
		txtNumRounds.setText(""+competition.getNumberOfRounds());

		int numTasks = Task.taskPool.size();

		// The combo holds Task objects shown through toString (the short name), so the value
		// passed to setValueAt is a Task.
		JComboBox comboBox = new JComboBox();
		for (int i = 0; i < numTasks; i++) {
			comboBox.addItem(Task.taskPool.get(i));
		}

		// Column 1 is the only editable column, see isCellEditable.
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(comboBox));		
		table.getColumnModel().getColumn(0).setPreferredWidth(50);
		table.getColumnModel().getColumn(0).setMinWidth(50);
		table.getColumnModel().getColumn(1).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setMinWidth(200);
		table.getColumnModel().getColumn(2).setPreferredWidth(2000);
		
	}
	
	private void numberOfRoundsChanged() {
		// The -1 default makes unparsable text fail the range check, e.g. "abc" leaves -1 and
		// shows the dialog.
		int val = -1;
		try {
			val = Integer.parseInt(txtNumRounds.getText());
		}
		catch(NumberFormatException ex0) {
		}
		
		// Accepted range is 1 to 50 inclusive; 0 or 51 are rejected.
		if (val < 1 || val > 50) {
			//warn the user
			JOptionPane.showMessageDialog(this,
					"Invalid value entered for number of rounds: \"" + txtNumRounds.getText() + "\"",
					"Invalid entry",
					JOptionPane.ERROR_MESSAGE);
			txtNumRounds.setText(""+competition.getNumberOfRounds());
			return;
		}
		
		competition.setNumberOfRounds(val);
		competition.setChangesMade(true);
	}
	
	//--------------------------------------------------
	//inner classes
	//--------------------------------------------------
	private class TasksTableModel extends AbstractTableModel {

		/**
		 * The base call runs first so the table has rebuilt its columns before configurePanel
		 * reapplies the editor and widths.
		 */
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();

			configurePanel();
		}

		public int getRowCount() {
			return competition.getNumberOfRounds();
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			if (col == 0) return "Round";
			else if (col == 1) return "Task";
			else return "Description";
		}

		public Object getValueAt(int row, int col) {
			// Round numbers are shown 1-based while rows are 0-based.
			if (col == 0) return row+1;
			else if (col == 1) return competition.getRoundTask(row).getName();
			else return competition.getRoundTask(row).getDescription();
		}

		public boolean isCellEditable(int row, int col) {
			if (col == 1) return true; 
			else return false;
		}

		public void setValueAt(Object value, int row, int col) {
			// Only column 1 is editable, so value comes from the combo editor and is a Task.
			competition.setRoundTask(row, (Task)value);			
			competition.setResultDirty();
			competition.setChangesMade(true);
		}
	}

}
