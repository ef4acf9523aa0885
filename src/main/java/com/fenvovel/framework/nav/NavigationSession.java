package com.fenvovel.framework.nav;

import com.fenvovel.framework.audio.rule.AudioRuleProvider;
import com.fenvovel.framework.data.DataProvider;
import com.fenvovel.framework.preference.PreferenceProvider;

/**
 * A navigation session: the audio, data and preference providers it runs with.
 */
public class NavigationSession {
    protected final AudioRuleProvider audio;
    protected final DataProvider data;
    protected final PreferenceProvider preferences;

    public NavigationSession(AudioRuleProvider audio, DataProvider data, PreferenceProvider preferences) {
        this.audio = audio;
        this.data = data;
        this.preferences = preferences;
    }
}
