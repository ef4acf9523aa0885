package com.fenvovel.app.android.fido;

public final class R$attr {
}
