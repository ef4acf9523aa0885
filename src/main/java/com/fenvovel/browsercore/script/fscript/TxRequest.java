package com.fenvovel.browsercore.script.fscript;

import com.fenvovel.framework.data.DataBuffer;

/**
 * A page script's request object (TxRequest.open, onStateChange, setRequestData,
 * setProgressTitle, send). send hands the request to the engine as a page event under a fresh id
 * and registers the state-change handler for that id, so the reply runs it through applyRecord.
 */
public final class TxRequest {
    public String url;
    public String stateChangeHandler;
    public DataBuffer requestData;
    public String progressTitle;
    public String progressMessage;
    private boolean showProgress;
    private final ScriptBase engine;

    TxRequest(ScriptBase engine) {
        this.engine = engine;
    }

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    public void send() {
        int id = engine.nextId();
        engine.setLabel(id, stateChangeHandler);
        engine.onPageEvent(url, id, requestData, showProgress ? progressTitle : null, progressMessage, showProgress);
    }
}
