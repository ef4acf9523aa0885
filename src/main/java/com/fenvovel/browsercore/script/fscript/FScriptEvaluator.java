package com.fenvovel.browsercore.script.fscript;

import com.fenvovel.browsercore.script.ScriptData;
import com.fenvovel.browsercore.script.ScriptHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

/**
 * Evaluates a type 101 cell: each entry names a function of the current page script. It is run on
 * the host, and the results make up the node that replaces the cell. A single node result is the
 * replacement itself; otherwise strings, numbers and nodes are added in order.
 */
public final class FScriptEvaluator {
    private final DataFactory dataFactory;

    public FScriptEvaluator(DataFactory dataFactory) {
        this.dataFactory = dataFactory;
    }

    public DataBuffer evaluate(ScriptData texts, ScriptHost host) {
        DataBuffer out = dataFactory.getBuffer();
        int count = texts.entries == null ? 0 : texts.entries.size();
        for (int i = 0; i < count; i++) {
            String name = (String) texts.entries.elementAt(i);
            Object result = host.runScript(null, name, host.getVariables(), host.getUi(),
                    host.getEnvironment(), host.getContext(), null);
            if (result instanceof DataBuffer) {
                if (count == 1) {
                    return (DataBuffer) result;
                }
                out.appendChild(result);
            } else if (result instanceof String) {
                out.writeString((String) result);
            } else if (result instanceof Long) {
                out.writeLong(((Long) result).longValue());
            }
        }
        return out;
    }
}
