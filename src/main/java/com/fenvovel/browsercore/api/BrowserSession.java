/*
 * Runs an ordered list of CachePolicy steps through an ActionHandler and reports completion to a
 * DataCallback. processSteps walks the steps from index, collects each step's inputs by name and
 * runs it, stopping when a step must wait. onInput then feeds the awaited data back, stores it as
 * a result and resumes. Inputs come from params, history and results, and later steps can read
 * earlier outputs from results.
 */
package com.fenvovel.browsercore.api;

import com.fenvovel.browsercore.api.ui.MenuItem2;
import com.fenvovel.browsercore.framework.CachePolicy;
import com.fenvovel.browsercore.framework.NamedData;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

import java.util.Vector;

public class BrowserSession {
    public int index, mode, delay, state;
    public String url, label, title, subtitle, summary, detail;
    public MenuItem2 view;
    public DataCallback listener;
    public Vector steps, results, history, params;
    public boolean finished;
    public DataFactory context;
    public ActionHandler handler;

    BrowserSession() {
    }

    public BrowserSession(DataFactory context) {
	this.context = context;
	mode = 11;
	finished = false;
	this.index = 0;
    }

    /**
     * A null listener returns 1 and runs nothing. Otherwise earlier results are emptied and
     * processSteps' code is returned.
     */
    public int start(DataCallback listener, Vector params, ActionHandler handler) {
	if (listener == null)
	    return 1;
	this.handler = handler;
	this.listener = listener;
	index = 0;
	this.params = params;
	if (results != null)
	    results.removeAllElements();
	return processSteps();
    }

    public void setState(int state) {
	this.state = state;
    }

    /**
     * For the current step, priority 0 stores the data as that step's result, 2 is forwarded when
     * the step has bit 2, and 4 is always forwarded. Any other case moves on to the next step.
     */
    public void onInput(int priority, DataBuffer data) {
	if (listener == null)
	    return;
	finished = false;
	if (data == null && priority == 0) { // empty data case
	    data = context.getBuffer();
	}

	if (2 == priority && steps != null) {
	    CachePolicy step = (CachePolicy) steps.elementAt(index);
	    if (step != null && (2 & step.priority) != 0) {
		listener.onData(2, data);
		return;
	    }
	} else if (4 == priority) {
	    listener.onData(4, data);
	    return;
	} else if (priority == 0 && steps != null && steps.size() > index) {
	    CachePolicy step = (CachePolicy) steps.elementAt(index);
	    if (step != null) {
		int flag = step.priority;
		NamedData param = new NamedData();
		// An empty result name falls back to the step's uid, so when maxEntries is 7 the data is
		// stored under "7".
		if (((String) step.items.elementAt(0)).length() == 0)
		    param.key = String.valueOf(step.maxEntries);
		else
		    param.key = (String) step.items.elementAt(0);
		param.value = data;
		if (results == null)
		    results = new Vector();
		results.addElement(param);
		// Bit 1 ends the run here: the listener gets an empty buffer and index does not advance.
		if ((1 & flag) != 0) {
		    DataBuffer res = context.getBuffer();
		    listener.onData(0, res);
		    return;
		}
	    }
	}
	index++;

	// A return of 0 means the remaining steps finished or a bit-1 step stopped the run, so
	// completion is signalled.
	if (0 == processSteps()) {
	    DataBuffer res = context.getBuffer();
	    listener.onData(0, res);
	}
    }

    public void setStepChecked(int index, boolean state) {
	if (steps != null)
	    ((CachePolicy) steps.elementAt(index)).enabled = state;
    }

    /**
     * Replaces the first entry whose key matches ignoring case, then appends the new entry at the
     * end.
     */
    public void addHistoryEntry(NamedData entry) {
	if (history == null) {
	    history = new Vector();
	}
	for (int l = 0; l < history.size(); l++) {
	    NamedData history_entry = (NamedData) history.elementAt(l);
	    if (history_entry.key.equalsIgnoreCase(entry.key)) {
		history.removeElement(history_entry);
		break;
	    }
	}
	history.addElement(entry);
    }

    public void addStep(CachePolicy step) {
	if (steps == null)
	    steps = new Vector();
	steps.addElement(step);
    }

    public void setLabel(String label) {
	this.label = label;
    }

    public boolean hasLabel() {
	return (label != null && label.length() != 0);
    }

    public String getLabel() {
	return this.label;
    }

    public void setDelay(int delay) {
	this.delay = delay;
    }

    public void setUrl(String url) {
	this.url = url;
    }

    /**
     * Cancels the step before index by passing its uid to the handler. Does nothing at index 0 or
     * when there are no steps.
     */
    public void cancelStep() {
	if (index == 0 || steps == null || steps.size() <= 0)
	    return;
	CachePolicy step = (CachePolicy) steps.elementAt(index - 1);
	if (step != null && handler != null) {
	    handler.onCancel(step.maxEntries);
	}
    }

    public int getState() {
	return state;
    }

    public int getDelay() {
	return delay;
    }

    public String getUrl() {
	return url.toString();
    }

    public Vector getHistory() {
	return history;
    }

    public void removeHistoryEntry(String key) {
	if (history != null) {
	    for (int l = 0; l < history.size(); l++) {
		NamedData history_entry = (NamedData) history.elementAt(l);
		if (history_entry.key.equals(key)) {
		    history.removeElementAt(l);
		    break;
		}
	    }
	}
    }

    public boolean isFinished() {
	return finished;
    }

    /**
     * Returns 0 when no steps remain or a bit-1 step completes, 2 while an input or action is
     * pending, 3 for handler status 3, and 5 when the handler finishes the session.
     */
    public int processSteps() {
	if (steps != null) {
	    while (index < steps.size()) {
		CachePolicy step = (CachePolicy) steps.elementAt(index);
		if (!step.enabled) {
		    index++; // increment index here as we do continue;
		    continue;
		}
		DataBuffer url = context.getBuffer();
		Vector items = step.items;
		// every item after the first names a value taken from params, history or results
		for (int i = 1; i < items.size(); i++) {
		    String key = (String) items.elementAt(i);
		    boolean found = false;
		    if (params != null) {
			for (int j = 0; j < params.size() && !found; j++) {
			    NamedData entry = (NamedData) params.elementAt(j);
			    if (key != null && entry != null && key.equals(entry.key)) {
				url.appendChild(entry.value);
				found = true;
			    }
			}
		    }
		    if (history != null) {
			for (int j = 0; j < history.size() && !found; j++) {
			    NamedData entry = (NamedData) history.elementAt(j);
			    if (key != null && entry != null && key.equals(entry.key)) {
				url.appendChild(entry.value);
				found = true;
			    }
			}
		    }
		    if (results != null) {
			for (int j = 0; j < results.size() && !found; j++) {
			    NamedData entry = (NamedData) results.elementAt(j);
			    if (key != null && key.equals(entry.key)) {
				url.appendChild(entry.value);
				found = true;
			    }
			}
		    }
		    // For items ["out", "a", "b"], the values of a and b are appended in that order. If b
		    // is in none of the three lists, the walk returns 2 and index stays on this step.
		    if (!found) {
			return 2;
		    }
		}
		DataBuffer prefix = context.getBuffer();
		// maxEntries serves as the action uid and prefix as the url argument. The handler writes
		// its output into the new prefix buffer.
		int status = handler.handleAction(this, step.maxEntries, url, prefix, step.prefix);
		int flag = step.priority;
		switch (status) {
		case 0:
		    if (prefix != null && ((String) items.elementAt(0)).length() != 0) {
			NamedData value = new NamedData();
			value.key = (String) items.elementAt(0);
			value.value = prefix;
			if (results == null)
			    results = new Vector();
			results.addElement(value);
		    }
		    if ((1 & flag) != 0) {
			return 0;
		    }
		    break;
		case 2:
		    // Status 2 pauses only steps that have bit 2. Otherwise the step counts as done.
		    if ((2 & flag) != 0)
			return 2;
		    break;
		case 3:
		    return 3;
		case 5:
		    finished = true;
		    return 5;
		default:
		    return 2;
		}
		index++;
	    }
	    return 0;
	}
	return 0;
    }

    public Vector getResults() {
	return results;
    }

    /**
     * Clears every list and reference, context and handler included, so a context, steps and a
     * listener must be set again before reuse.
     */
    public void reset() {
	label = null;
	view = null;
	title = null;
	subtitle = null;
	summary = null;
	detail = null;
	if (steps != null) {
	    steps.removeAllElements();
	    steps = null;
	}
	url = null;
	listener = null;
	if (results != null) {
	    results.removeAllElements();
	    results = null;
	}
	if (history != null) {
	    history.removeAllElements();
	    history = null;
	}
	if (params != null) {
	    params.removeAllElements();
	    params = null;
	}
	handler = null;
	context = null;
    }
}
