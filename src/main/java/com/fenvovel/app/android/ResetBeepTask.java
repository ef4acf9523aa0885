package com.fenvovel.app.android;

import com.fenvovel.app.StartupTask;

public final class ResetBeepTask extends StartupTask {
    @Override
    public final void run(final int event) {
        super.run(event);

        started = false;
    }
}
