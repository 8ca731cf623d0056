package com.cyletra.util;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Empty component of a fixed size, used to space buttons.
 */
public class Gap extends JComponent {

	public Gap(int size) {
		Dimension dim = new Dimension(size, size);
		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
	}
}
