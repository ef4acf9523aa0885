package com.fenvovel.audio.rule;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;

/**
 * The app host under the name the prompt builder (TurnAudioBuilder) calls it by, as TurnPromptRule
 * reaches it through BaseApplication.getInstance(): load() hands back the running host, whose rule
 * factory and data factory the prompt paths use.
 */
public final class AudioRuleLoader
{
   private AudioRuleLoader()
   {
   }

   public static AudioHost load()
   {
      return BaseApplication.getInstance();
   }
}
