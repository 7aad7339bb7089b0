package meldedex;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copy and paste between a table and the system clipboard in a spreadsheet's text layout: cells
 * split by tabs, rows by line ends. Ctrl+C copies the selected block; Ctrl+V writes the clipboard
 * from the top-left selected cell through the table's own setValueAt, skipping cells past the
 * table's edge and cells that cannot be edited.
 */
public class ExcelAdapter {
	private JTable table;

	public ExcelAdapter(JTable table) {
		this.table = table;
		// getInputMap() is the map used while the table itself has the focus, so these keys act
		// only then.
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy");
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste");
		table.getActionMap().put("copy", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copy();
			}
		});
		table.getActionMap().put("paste", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});
	}

	private Clipboard getClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	private void copy() {
		StringBuffer text = new StringBuffer();
		// Selected rows and columns are crossed as a rectangle, so a split selection copies every
		// cell where they meet.
		int[] cols = table.getSelectedColumns();
		for (int row : table.getSelectedRows()) {
			for (int i = 0; i < cols.length; i++) {
				Object value = table.getValueAt(row, cols[i]);
				if (i > 0)
					text.append('\t');
				text.append(value == null ? "" : value.toString());
			}
			// Every row, the last one too, ends with a line break. For example, two rows of two
			// cells give "Ann\tLee\nBob\tKim\n".
			text.append('\n');
		}
		StringSelection selection = new StringSelection(text.toString());
		getClipboard().setContents(selection, selection);
	}

	private void paste() {
		int startRow = table.getSelectedRow();
		int startCol = table.getSelectedColumn();
		// With no selected cell there is no anchor cell, so nothing is pasted.
		if (startRow < 0 || startCol < 0)
			return;
		String text;
		try {
			text = (String) getClipboard().getData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException | IOException e) {
			return;
		}
		// Takes both Windows and Unix line ends. split drops trailing empty strings, so a final
		// line break adds no blank row.
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			// The -1 limit keeps empty cells, trailing ones too, so "a\t" writes an empty second
			// cell and later cells keep their columns.
			String[] cells = lines[i].split("\t", -1);
			for (int j = 0; j < cells.length; j++) {
				int row = startRow + i;
				int col = startCol + j;
				if (row < table.getRowCount() && col < table.getColumnCount()
						&& table.isCellEditable(row, col))
					table.setValueAt(cells[j], row, col);
			}
		}
	}
}
