package com.fenvovel.framework.nav;

import com.fenvovel.framework.audio.rule.AudioRuleProvider;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.preference.PreferenceSource;

/**
 * A navigation session: the audio, data and preference providers it runs with.
 */
public class NavigationSession {
    protected final AudioRuleProvider audio;
    protected final DataFactory data;
    protected final PreferenceSource preferences;

    public NavigationSession(AudioRuleProvider audio, DataFactory data, PreferenceSource preferences) {
        this.audio = audio;
        this.data = data;
        this.preferences = preferences;
    }
}
