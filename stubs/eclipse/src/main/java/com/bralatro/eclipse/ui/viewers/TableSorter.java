// Stand-in for the maker's table sorter (com.bralatro.eclipse.ui.viewers), written from its callers.
package com.bralatro.eclipse.ui.viewers;

import com.bralatro.eclipse.core.util.StringUtils;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts table rows by the label text of one column, ascending (direction 1) or descending (-1).
 */
public class TableSorter extends ViewerSorter {

	protected int _column;
	protected int _direction = 1;

	/** Sorts by column 0. */
	public TableSorter() {
		this(0);
	}

	public TableSorter(int column) {
		_column = column;
	}

	public int getColumn() {
		return _column;
	}

	/** 1 ascending, -1 descending. */
	public int getDirection() {
		return _direction;
	}

	/**
	 * Sorts by the column: the current sort column reverses its direction, another column starts
	 * ascending.
	 */
	public void setColumn(int column) {
		if (column == _column) {
			_direction = -_direction;
		} else {
			_column = column;
			_direction = 1;
		}
	}

	/**
	 * Compares the column texts of the viewer's ITableLabelProvider, ignoring case (null as ""),
	 * times the direction.
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		ITableLabelProvider lp = (ITableLabelProvider) ((StructuredViewer) viewer).getLabelProvider();
		String t1 = StringUtils.nonNull(lp.getColumnText(e1, _column));
		String t2 = StringUtils.nonNull(lp.getColumnText(e2, _column));
		return t1.compareToIgnoreCase(t2) * _direction;
	}
}
