/*
 * Builds a panel for a task's comment history: a sortable date/user table above a read-only text
 * area, split vertically by a sash. construct creates every widget and must run before any other
 * method. It wires label, content and sorter providers, registers the panel as the table's
 * selection listener, and loads the task's history array as input. Each selection change goes
 * through selectionChanged to updateCommentField, which shows the full comment of a single
 * selected entry. The first array entry is selected at construction so a comment is visible
 * immediately.
 */
package com.bralatro.common.ui.workflow.dialogs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.util.Formatter;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.eclipse.ui.viewers.TableSorter;
import com.bralatro.eclipse.ui.viewers.TableSorterHeaderListener;
import com.bralatro.jump.jdm.service.client.AdaptationCommentHistoryDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;

import java.util.Date;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class TaskCommentsPanel
implements ISelectionChangedListener
{
	/**
	 * Column indices used when the columns are created, by the label provider and by the sorter's
	 * date check.
	 */
	protected static final int COLUMN_DATE = 0;
	protected static final int COLUMN_USER = 1;
	
	protected TableViewer _tableViewer;
	protected Table _table;
	protected TableSorterHeaderListener _headerListener;
	protected Text _commentField;
	protected AdaptationTaskDTO _task;
	
	public TaskCommentsPanel(AdaptationTaskDTO task)
	{
		_task = task;
	}

	public Composite construct(Composite parent)
	{
		//Build master panel.
		Composite masterPanel = new Composite(parent, SWT.NONE);
		masterPanel.setLayout(new GridLayout());

	    SashForm sashPanel = new SashForm(masterPanel, SWT.VERTICAL);
	    GridData gd = new GridData(GridData.FILL_BOTH);
	    sashPanel.setLayoutData(gd);
        
        // SWT.MULTI allows several rows to be selected; in that case updateCommentField blanks the
        // comment area.
        _tableViewer = new TableViewer(sashPanel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		_tableViewer.setLabelProvider(new CommentLabelProvider());
		_tableViewer.setContentProvider(new CommentContentProvider());
		_tableViewer.setSorter(new CommentTableSorter());
		
		_table = _tableViewer.getTable();
		TableLayout tableLayout = new TableLayout();
		_table.setLayout(tableLayout);
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);
		_table.setFont(parent.getFont());
		
		//Set up column header click listener.
		_headerListener = new TableSorterHeaderListener(_tableViewer);
		
		UIUtils.createColumn(_table, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.column.date"), COLUMN_DATE, 25, true, _headerListener);
		UIUtils.createColumn(_table, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.column.user"), COLUMN_USER, 25, true, _headerListener);
		
		// Registered before setInput and setSelection, so the initial selection at the end of
		// construct already fills the comment field.
		_tableViewer.addSelectionChangedListener(this);

		_commentField = new Text(sashPanel, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
		_commentField.setEditable(false);
		
		// Gives the table 70% and the comment area 30% of the sash height.
		sashPanel.setWeights(new int[] {70, 30});
		
		AdaptationCommentHistoryDTO[] history = _task.getCommentHistory();
		
		// A null history leaves the viewer without input, so the table stays empty and the comment
		// area blank.
		if (history != null)
		{
			_tableViewer.setInput(history);
			if (history.length > 0)
			{
				// Selects the first array element, which may not be the first row shown once the
				// sorter has ordered the table.
				_tableViewer.setSelection(new StructuredSelection(history[0]));
			}
		}
		
		return masterPanel;
	}
	
	private void updateCommentField()
	{
		IStructuredSelection sel = (IStructuredSelection)_tableViewer.getSelection();
		
		// Only an exactly single selection shows a comment; an empty or multiple selection clears
		// the field.
		if (sel != null && sel.size() == 1)
		{
			_commentField.setText(StringUtils.empty(
				((AdaptationCommentHistoryDTO)sel.getFirstElement()).getComment()
			));
		}
		else
		{
			_commentField.setText("");
		}
	}
	
	//INTERNAL CLASS
	private class CommentLabelProvider extends LabelProvider
	implements ITableLabelProvider
	{
	    public Image getColumnImage(Object element, int columnIndex)
	    {
	    	return null;
	    }
	    
		public String getColumnText(Object element, int columnIndex)
		{
			// Any column index other than date or user yields the empty default.
			String text = "";
			AdaptationCommentHistoryDTO item = (AdaptationCommentHistoryDTO)element;
			
			if (columnIndex == COLUMN_DATE)
			{
				text = Formatter.formatDate(item.getDate());
			}
			else if (columnIndex == COLUMN_USER)
			{
				text = Formatter.formatUser(item.getUser(), false);
			}
			
			return StringUtils.nonNull(text);
		}
	}

	//INTERNAL CLASS
	private class CommentTableSorter extends TableSorter
	{
		@Override
		public int compare(Viewer viewer, Object e1, Object e2)
		{
			// Only the date column gets custom ordering; other columns fall back to
			// TableSorter.compare.
			int column = getColumn();

			if (column == COLUMN_DATE)
			{
				Date d1 = ((AdaptationCommentHistoryDTO)e1).getDate();
				Date d2 = ((AdaptationCommentHistoryDTO)e2).getDate();

				// Null dates are handled before compareTo, which would throw on null. With
				// direction 1, a null d1 returns -1 so it sorts first, and a null d2 alone returns
				// 1.
				if (d1 == null)
				{
					return -1 * getDirection();
				}
				else if (d2 == null)
				{
					return getDirection();
				}
				return d1.compareTo(d2) * getDirection();
			}

			return super.compare(viewer, e1, e2);
		}
	}

	//INTERNAL CLASS
	private class CommentContentProvider
	implements IStructuredContentProvider
	{
		/**
		 * The input is the history array itself, returned as the element list; null input yields
		 * null.
		 */
		public Object[] getElements(Object inputElement)
		{
			if (inputElement != null)
			{
				return (AdaptationCommentHistoryDTO[])inputElement;
			}
			return null;
		}
		
		public void dispose() { }
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
	}

	//IMPLEMENTS: ISelectionChangedListener
	public void selectionChanged(SelectionChangedEvent event)
	{
		updateCommentField();
	}
}
