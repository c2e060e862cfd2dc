/*
 * Builds a read-only panel that shows a task's effort history. A sortable four-column table of
 * history items sits above a comment area in a vertical sash, and a total-hours field sits below
 * both. The task passed to the constructor is read only inside construct. construct must run
 * before any selection event, because it creates the widgets that updateCommentField writes to.
 * The panel registers itself as the table's selection listener, so each selection change copies
 * the selected item's comment into the comment area. The inner label provider and sorter switch on
 * the same column constants to decide what each column shows and how it sorts.
 */
package com.bralatro.common.ui.workflow.dialogs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.util.Formatter;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.eclipse.ui.viewers.TableSorter;
import com.bralatro.eclipse.ui.viewers.TableSorterHeaderListener;
import com.bralatro.jump.jdm.service.client.AdaptationEffortHistoryDTO;
import com.bralatro.jump.jdm.service.client.AdaptationEffortHistoryItemDTO;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class TaskEffortPanel implements ISelectionChangedListener {

    /*-------------------------------------------------------------------------*
     * Static Attributes 
     *-------------------------------------------------------------------------*/
    private static final int COLUMN_DATE = 0;
    /**
     * Like COLUMN_DATE, these indexes are shared by construct, getColumnText and compare, and must
     * match the order in which the columns are created.
     */
    private static final int COLUMN_STATUS = 1;
    private static final int COLUMN_USER = 2;
    private static final int COLUMN_EFFORT = 3;

    /*-------------------------------------------------------------------------*
     * Resources
     *-------------------------------------------------------------------------*/
    private TableViewer _table;
    private Text _totalHoursField;
    private Text _commentField;

    /**
     * Only construct reads it, to fetch the effort history once when the widgets are built.
     */
    protected AdaptationTaskDTO _task;

    public TaskEffortPanel(AdaptationTaskDTO task) {
        this._task = task;
    }
    
    
    /**
     * Returns a one-column composite that holds the sash (table over comment) and the
     * right-aligned totals row, and fills the table from the task's effort history.
     */
    public Composite construct(Composite parent) {
        Composite masterPanel = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.numColumns = 1;
        masterPanel.setLayout(gl);
        
        // The sash's children are laid out in creation order, so the table is the upper pane and
        // the comment field the lower. setWeights is called only after both exist, giving them 70
        // and 30 parts.
        SashForm sashPanel = new SashForm(masterPanel, SWT.VERTICAL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        sashPanel.setLayoutData(gd);

        // MULTI lets several rows be selected, but the comment area shows text only when exactly
        // one row is selected.
        _table = new TableViewer(sashPanel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        _table.setLabelProvider(new EffortLabelProvider());
        _table.setContentProvider(new EffortContentProvider());
        _table.setSorter(new EffortTableSorter());

        Table table = _table.getTable();
        TableLayout tableLayout = new TableLayout();
        table.setLayout(tableLayout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(parent.getFont());

        gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 560;
        gd.horizontalSpan = 1;
        table.setLayoutData(gd);

    
        // The same header listener, bound to _table, is passed to every column. EffortTableSorter
        // reads the chosen column and direction through getColumn and getDirection.
        TableSorterHeaderListener headerListener = new TableSorterHeaderListener(_table);
        UIUtils.createColumn(table, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.column.date"), COLUMN_DATE, 25, true, headerListener);
        UIUtils.createColumn(table, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.column.status"), COLUMN_STATUS, 25, true, headerListener);
        UIUtils.createColumn(table, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.column.user"), COLUMN_USER, 25, true, headerListener);
        UIUtils.createColumn(table, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.column.effort"), COLUMN_EFFORT, 25, true, headerListener);

        // This is registered before the input and initial selection are set further down, so the
        // setSelection call there fills the comment field straight away.
        _table.addSelectionChangedListener(this);

        // The history may be null. In that case the total field stays blank and the table gets no
        // input.
        AdaptationEffortHistoryDTO history = _task.getEffortHistory();

        Composite totalPanel = new Composite(masterPanel, SWT.NONE);
        gl = new GridLayout(2, false);
        totalPanel.setLayout(gl);
        totalPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    
        Label l = new Label(totalPanel, SWT.NONE);
        l.setText(UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.totalHours"));
        
        _totalHoursField = new Text(totalPanel, SWT.RIGHT);
        _totalHoursField.setEditable(false);
        
        if (history != null) {
            _totalHoursField.setText(Formatter.formatHours(history.getTotalHours()));
        }
        
        // It must exist before the initial selection below fires selectionChanged, which writes
        // into this field.
        _commentField = new Text(sashPanel, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        _commentField.setEditable(false);
        sashPanel.setWeights(new int[] {70, 30});
        
        AdaptationEffortHistoryItemDTO[] items = history == null ? null : history.getEffortHistoryElement();

        if (history != null) {
            _table.setInput(items);

            if (items.length > 0) {
                // items[0] is the first array element, not necessarily the first row shown,
                // because the sorter reorders the displayed rows.
                _table.setSelection(new StructuredSelection(items[0]));
            }
        }

        return masterPanel;
    }

    
    /**
     * Shows the comment of the single selected item, after passing it through StringUtils.empty.
     * An empty selection or a selection of two or more rows clears the field.
     */
    private void updateCommentField() {
        IStructuredSelection sel = (IStructuredSelection)_table.getSelection();

        if (sel != null && sel.size() == 1) {
            _commentField.setText(StringUtils.empty(((AdaptationEffortHistoryItemDTO)sel.getFirstElement()).getComment()));
        } else {
            _commentField.setText("");
        }
    }

    
    /**
     * Produces text for each cell of a history item and never an image.
     */
    private class EffortLabelProvider extends LabelProvider implements ITableLabelProvider {
       
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
           return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            // Any column index other than the four constants yields an empty string.
            String text = "";
            AdaptationEffortHistoryItemDTO item = (AdaptationEffortHistoryItemDTO)element;

            if (columnIndex == COLUMN_DATE) {
                text = Formatter.formatDate(item.getDate());
            } else if (columnIndex == COLUMN_STATUS) {
                text = item.getStatus();
            } else if (columnIndex == COLUMN_USER) {
                text = Formatter.formatUser(item.getUser(), false);
            } else if (columnIndex == COLUMN_EFFORT) {
                text = Formatter.formatHours(item.getHours());
            }

            return StringUtils.nonNull(text);
        }
    }

    
    /**
     * Date and effort columns compare the DTO values directly, multiplied by getDirection();
     * status and user fall back to the base comparison. For example, with direction -1 and hours
     * 2.0 versus 5.0, Float.compare gives -1, times -1 gives 1, so the 5.0 row comes first.
     */
    private class EffortTableSorter extends TableSorter {

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            int column = getColumn();

            if (column == COLUMN_DATE) {
                Date d1 = ((AdaptationEffortHistoryItemDTO)e1).getDate();
                Date d2 = ((AdaptationEffortHistoryItemDTO)e2).getDate();

                // Two missing dates are equal; a missing date on the first row places it before
                // the other row when the direction is positive, and after it when reversed.
                if (d1 == null) return (d2 == null) ? 0 : -1 * getDirection();
                if (d2 == null) return getDirection();
            
                return d1.compareTo(d2) * getDirection();
            } else if (column == COLUMN_EFFORT) {
                float effort1 = ((AdaptationEffortHistoryItemDTO)e1).getHours();
                float effort2 = ((AdaptationEffortHistoryItemDTO)e2).getHours();

                return Float.compare(effort1, effort2) * getDirection();
            }

            return super.compare(viewer, e1, e2);
        }
    }

    /**
     * Treats the viewer input as the history item array itself and returns it as the row elements;
     * a null input returns null.
     */
    private class EffortContentProvider implements IStructuredContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement != null) {
                return (AdaptationEffortHistoryItemDTO[])inputElement; 
            } else {
                return null;
            }
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    
    }

    /**
     * Fired for selection changes in the effort table, including the initial selection made in
     * construct.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateCommentField();
    }
}
