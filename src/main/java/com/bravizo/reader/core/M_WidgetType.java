package com.bravizo.reader.core;

/**
 * includes some constants for types of form widget
 */
public enum M_WidgetType
{								
	NONE,		// not a form widget
	TEXT,		// text field (one or more lines)
	LISTBOX,	// list box
	COMBOBOX,	// combo box
	SIGNATURE;	// signature field
}
