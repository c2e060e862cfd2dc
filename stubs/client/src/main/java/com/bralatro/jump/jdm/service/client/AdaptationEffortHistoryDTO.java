// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import java.io.Serializable;

/**
 * The effort recorded on a task and its total.
 */
public class AdaptationEffortHistoryDTO implements Serializable {

	private float _totalHours;
	private AdaptationEffortHistoryItemDTO[] _effortHistoryElement;

	public float getTotalHours() {
		return _totalHours;
	}

	public void setTotalHours(float totalHours) {
		_totalHours = totalHours;
	}

	public AdaptationEffortHistoryItemDTO[] getEffortHistoryElement() {
		return _effortHistoryElement;
	}

	public void setEffortHistoryElement(AdaptationEffortHistoryItemDTO[] effortHistoryElement) {
		_effortHistoryElement = effortHistoryElement;
	}
}
