package com.cyletra.util;

import java.awt.GridBagConstraints;

/**
 * GridBagConstraints that starts at column 0, row 0 and moves through the grid one cell at a time.
 */
public class GBHelper extends GridBagConstraints {

	public GBHelper() {
		gridx = 0;
		gridy = 0;
	}

	/**
	 * Moves one column to the right.
	 */
	public GBHelper nextCol() {
		gridx++;
		return this;
	}

	/**
	 * Moves to column 0 of the next row.
	 */
	public GBHelper nextRow() {
		gridx = 0;
		gridy++;
		return this;
	}
}
