package server;

import com.fenvovel.sdk.impl.data.TxNode;

/**
 * The audio rules that the stand-in serves with SyncResource (part of the servers' stand-in, not a
 * rebuilt server): an item [1, 1] (SyncResourceServerProxy type 1, a whole new set: AudioCache keeps
 * it in the rule store, store 6) of entries [1, rule id, 0] whose bytes are the rule (RuleFactory.loadRule).
 * A rule is a node of cases as DisplayNameFormatter reads it: a case's longs are the ids it matches
 * (none: any), its children the prompts in order, [33, prompt id], [34, k, base] (prompt base + ids[k])
 * or [35, k] (the k-th prompt node the rule class hands in). Each rule is the one case that says what its
 * class hands in, in order: the turn types (end types, 123-125 at a destination) and directions (43-46)
 * that TurnAudioBuilder computes are prompt ids, as are the distance units (DistancePromptRule 405-411);
 * a number n (a distance) is prompt NUMBERS + n.
 */
final class AudioRules {
  /** The prompt id of the number 0. */
  static final int NUMBERS = 10000;
  /** The version of the clips that clips() gives (the audio set's name, which SyncResource sends back). */
  static final long CLIPS = 1;

  private AudioRules() {
  }

  static TxNode item() {
    TxNode item = Wire.longs(1, 1);
    item.writeString("rules");
    // 1 distance: ids [number, unit]
    item.appendChild(rule(1, Wire.longs(34, 0, NUMBERS), Wire.longs(34, 1, 0)));
    // 3 turn: ids [turn type, exit number], nodes [street]
    item.appendChild(rule(3, Wire.longs(34, 0, 0), Wire.longs(35, 0)));
    // 4 turn ahead: nodes [distance (rule 1), turn (rule 3 or 18)]
    item.appendChild(rule(4, Wire.longs(35, 0), Wire.longs(35, 1)));
    // 5 tight turns: nodes [this turn, the next]
    item.appendChild(rule(5, Wire.longs(35, 0), Wire.longs(35, 1)));
    // 6 heading: ids [direction], nodes [street]
    item.appendChild(rule(6, Wire.longs(34, 0, 0), Wire.longs(35, 0)));
    // 15 incident: ids [incident type, lanes closed], nodes [distance (rule 1), street, cross street]
    item.appendChild(rule(15, Wire.longs(35, 0), Wire.longs(34, 0, 0), Wire.longs(35, 1), Wire.longs(35, 2)));
    // 18 destination: ids [turn type], nodes [destination name]
    item.appendChild(rule(18, Wire.longs(34, 0, 0), Wire.longs(35, 0)));
    // 19 speed trap: nodes [distance (rule 1)]
    item.appendChild(rule(19, Wire.longs(35, 0)));
    return item;
  }

  /**
   * The clips of the prompts that these rules speak, for a device whose clips (the version that its
   * SyncResource request sends as its update time) are not CLIPS, else null: an item [0, 1] named by the
   * version (SyncResourceServerProxy type 0, a whole new set: AudioCache keeps it in the clip store, store 2,
   * that the player reads ids below 65536 from) of entries [0, prompt id, 0] whose bytes are the clip, a short
   * tone (Actions.tone) in place of the recorded word: the turn types and directions (0-46), the destination
   * turns (123-125), the distance units (405-411) and the numbers that DistancePromptRule gives (0-200, then
   * tens to 4990).
   */
  static TxNode clips(long have) {
    if (have == CLIPS) {
      return null;
    }
    TxNode item = Wire.longs(0, 1);
    item.writeString(String.valueOf(CLIPS));
    java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
    for (int id = 0; id <= 46; id++) {
      ids.add(id);
    }
    for (int id : new int[] {123, 124, 125, 405, 406, 407, 408, 409, 410, 411}) {
      ids.add(id);
    }
    for (int n = 0; n <= 4990; n += n < 200 ? 1 : 10) {
      ids.add(NUMBERS + n);
    }
    for (int id : ids) {
      TxNode clip = Wire.longs(0, id, 0);
      clip.writeBytes(Actions.tone(id, 10));
      item.appendChild(clip);
    }
    return item;
  }

  private static TxNode rule(int id, TxNode... prompts) {
    TxNode c = Wire.node();
    for (TxNode p : prompts) {
      c.appendChild(p);
    }
    TxNode rule = Wire.node();
    rule.appendChild(c);
    TxNode entry = Wire.longs(1, id, 0);
    entry.writeBytes(rule.toByteArray());
    return entry;
  }
}
