// Stand-in for the maker's column header listener (com.bralatro.eclipse.ui.viewers), written from its callers.
package com.bralatro.eclipse.ui.viewers;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Listens to column header clicks: a click sorts the viewer by that column, a click on the current
 * sort column reverses the direction. The viewer's sorter must be a TableSorter.
 */
public class TableSorterHeaderListener extends SelectionAdapter {

	protected TableViewer _viewer;

	public TableSorterHeaderListener(TableViewer viewer) {
		_viewer = viewer;
	}

	public void widgetSelected(SelectionEvent e) {
		TableColumn column = (TableColumn) e.widget;
		Table table = column.getParent();
		TableSorter sorter = (TableSorter) _viewer.getSorter();
		sorter.setColumn(table.indexOf(column));
		table.setSortColumn(column);
		table.setSortDirection((sorter.getDirection() > 0) ? SWT.UP : SWT.DOWN);
		_viewer.refresh();
	}
}
