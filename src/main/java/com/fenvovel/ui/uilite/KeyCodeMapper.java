/*
 * Translates between two integer key-code spaces with a fixed lookup table. scaleX maps each
 * listed large code to a small negative code, and scaleY maps those negative codes back. The two
 * switches are inverses, so scaleY(scaleX(c)) returns c for every listed c.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.uilite.Scaler;

public class KeyCodeMapper implements Scaler {
	@Override
	public final int scaleX(int scaleX) {
		// Codes not in the table pass through unchanged; for example, scaleX(42) returns 42.
		int nativeCode = scaleX;
		switch (scaleX) {
		case 66677701:
			nativeCode = -2;
			break;
		case 66677702:
			nativeCode = -3;
			break;
		case 66677703:
			nativeCode = -4;
			break;
		case 66677704:
			nativeCode = -5;
			break;
		case 66677705:
			nativeCode = -6;
			break;
		case 66677706:
			// The table is not in numeric order: 66677706 and 66677707 map to -19 and -20, while
			// 66677708 maps to -7.
			nativeCode = -19;
			break;
		case 66677707:
			nativeCode = -20;
			break;
		case 66677708:
			nativeCode = -7;
			break;
		case 66677709:
			nativeCode = -8;
			break;
		case 66677740:
			nativeCode = -9;
			break;
		case 66677741:
			nativeCode = -10;
			break;
		case 66677742:
			nativeCode = -11;
			break;
		case 66677743:
			nativeCode = -12;
			break;
		case 66677744:
			nativeCode = -13;
			break;
		case 66677745:
			nativeCode = -14;
			break;
		case 66677746:
			nativeCode = -15;
			break;
		case 66677747:
			nativeCode = -16;
			break;
		case 66677748:
			nativeCode = -17;
			break;
		case 66677749:
			nativeCode = -18;
			break;
		// 66677760 maps to -24, while 66677761 has no entry and so passes through unchanged.
		case 66677760:
			nativeCode = -24;
			break;
		case 66677762:
			nativeCode = -21;
			break;
		case 66677763:
			nativeCode = -22;
			break;
		case 66677764:
			nativeCode = -23;
			break;
		case 66677765:
			nativeCode = -29;
			break;
		case 66677766:
			nativeCode = -30;
			break;
		}
		return nativeCode;
	}

	@Override
	public final int scaleY(int scaleY) {
		// Unlike scaleX, an unlisted input gives -1 rather than itself, so scaleY(-25) and
		// scaleY(42) both return -1.
		int navigeteCode = -1;
		switch (scaleY) {
		case -30:
			// Example round trip: scaleX(66677766) is -30, and scaleY(-30) is 66677766.
			navigeteCode = 66677766;
			break;
		case -29:
			navigeteCode = 66677765;
			break;
		case -24:
			navigeteCode = 66677760;
			break;
		case -23:
			navigeteCode = 66677764;
			break;
		case -22:
			navigeteCode = 66677763;
			break;
		case -21:
			navigeteCode = 66677762;
			break;
		case -20:
			navigeteCode = 66677707;
			break;
		case -19:
			navigeteCode = 66677706;
			break;
		case -18:
			navigeteCode = 66677749;
			break;
		case -17:
			navigeteCode = 66677748;
			break;
		case -16:
			navigeteCode = 66677747;
			break;
		case -15:
			navigeteCode = 66677746;
			break;
		case -14:
			navigeteCode = 66677745;
			break;
		case -13:
			navigeteCode = 66677744;
			break;
		case -12:
			navigeteCode = 66677743;
			break;
		case -11:
			navigeteCode = 66677742;
			break;
		case -10:
			navigeteCode = 66677741;
			break;
		case -9:
			navigeteCode = 66677740;
			break;
		case -8:
			navigeteCode = 66677709;
			break;
		case -7:
			navigeteCode = 66677708;
			break;
		case -6:
			navigeteCode = 66677705;
			break;
		case -5:
			navigeteCode = 66677704;
			break;
		case -4:
			navigeteCode = 66677703;
			break;
		case -3:
			navigeteCode = 66677702;
			break;
		case -2:
			navigeteCode = 66677701;
			break;

		}
		return navigeteCode;
	}

}
