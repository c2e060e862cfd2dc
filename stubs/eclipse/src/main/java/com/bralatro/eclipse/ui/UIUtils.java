// Stand-in for the maker's SWT helpers (com.bralatro.eclipse.ui), written from their callers.
package com.bralatro.eclipse.ui;

import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.viewers.TableSorterHeaderListener;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Builds groups and table columns.
 */
public class UIUtils {

	/**
	 * A titled group with a GridLayout of the given columns, filling its parent's grid cell.
	 */
	public static Composite createGroup(String title, Composite parent, int columns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(StringUtils.nonNull(title));
		group.setFont(parent.getFont());
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		return group;
	}

	/**
	 * A column at the index with a weighted width; the table's layout must be a TableLayout.
	 */
	public static TableColumn createColumn(Table table, String text, int index, int weight, boolean resizable,
			TableSorterHeaderListener listener) {
		return createColumn(table, text, index, new ColumnWeightData(weight, resizable), listener);
	}

	/**
	 * A column at the index with a fixed width in pixels; the table's layout must be a TableLayout.
	 */
	public static TableColumn createPixelColumn(Table table, String text, int index, int pixels, boolean resizable,
			TableSorterHeaderListener listener) {
		return createColumn(table, text, index, new ColumnPixelData(pixels, resizable), listener);
	}

	private static TableColumn createColumn(Table table, String text, int index, ColumnLayoutData data,
			TableSorterHeaderListener listener) {
		TableColumn column = new TableColumn(table, SWT.NONE, index);
		column.setText(StringUtils.nonNull(text));
		column.setResizable(data.resizable);
		((TableLayout) table.getLayout()).addColumnData(data);
		if (listener != null)
			column.addSelectionListener(listener);
		return column;
	}
}
