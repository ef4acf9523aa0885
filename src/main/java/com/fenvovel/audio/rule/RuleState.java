package com.fenvovel.audio.rule;

import com.fenvovel.framework.data.DataBuffer;
import java.util.Vector;

/**
 * State holder used by the audio rules.
 */
public class RuleState {

    public Vector entries;
    public DataBuffer data;
    public int level;
    public boolean enabled;
    public boolean complete;

    RuleState() {
    }

    public RuleState(final RuleStateOwner owner) {
    }

    /**
     * Returns the lowercase hex digit for a value from 0 to 15, or '\0' for any other value.
     * The second argument is not used.
     */
    public static char toHexDigit(final int position, final int base) {
        char result;
        if (position < 16 && position >= 0) {
            if (position < 10) {
                // Adding 48 ('0') maps 0 to 9 onto '0' to '9'.
                result = (char) (position + 48);
            }
            else {
                // Adding 87 ('a' minus 10) maps 10 to 15 onto 'a' to 'f'; for example 11 + 87 =
                // 98, which is 'b'.
                result = (char) (position + 87);
            }
        }
        else {
            result = 0;
        }
        return result;
    }

}
