/*
 * Component exposing a byte value and accepting a text size.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Component;

public interface ByteValueItem extends Component {
   byte getByteValue();

   void setTextSize(int size);
}
