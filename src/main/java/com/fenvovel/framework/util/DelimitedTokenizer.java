package com.fenvovel.framework.util;

/**
 * Class: DelimitedTokenizer<br>
 * <p/>
 * This class is a replacement for StringTokenizer that enables us to specify our
 * own parsing delimiter (such as a comma (","), a period (".") or an asterisk ("*")).
 */
public final class DelimitedTokenizer {

    // ***************************************************************************************************************
    // PUBLIC PART (INTERFACE)
    // ***************************************************************************************************************

    public DelimitedTokenizer(String stringToTokenize, String delimitingString)
    {
        // The delimiter is matched as a whole string, not as a set of characters.
        this.input = stringToTokenize;
        this.delimiter    = delimitingString;
        this.position    = 0;
    }

    /**
     * position is -1 once the last token has been returned. Reaching the end right after a
     * delimiter also stops, so "a,b," yields "a" and "b" with no trailing empty token, and empty
     * input yields nothing.
     */
    public final boolean hasNext() {
        if(position == -1 || position == input.length())
            return false;

        return true;
    }


    public final String nextToken() {
        if (!hasNext())
            return null;

        if( position == input.length() ) {
            position = -1;
            return "";
        }

        int foundOffset = input.indexOf(delimiter, position);

        if( -1 == foundOffset ) {
            String returnValue = input.substring(position);
            position = -1;
            return returnValue;
        }
        else {
            String returnValue = input.substring(position, foundOffset);
            // Consecutive delimiters, or a leading one, yield empty tokens.
            position = foundOffset + delimiter.length();
            return returnValue;
        }
    }


    // ***************************************************************************************************************
    // PRIVATE PART (IMPLEMENTATION)
    // ***************************************************************************************************************

    // The string we are parsing
    private String input = null;

    // The string representing the token (delimiter)
    private String delimiter = null;

    // The current parsing index
    private int position = -1;

    private boolean exhausted = false;


    public final boolean hasMoreTokens() {
        return hasNext();
    }
}
