package com.cyletra.util;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells can be edited only when it is created editable. Null rows give an empty
 * table.
 */
public class MyTableModel extends DefaultTableModel {

	private boolean editable;

	public MyTableModel(Vector<Vector<String>> rows, Vector<String> columnNames, boolean editable) {
		super(rows, columnNames);
		this.editable = editable;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return editable;
	}
}
