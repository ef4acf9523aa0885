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

  private AudioRules() {
  }

  static TxNode item() {
    TxNode item = Wire.longs(1, 1);
    item.writeString("rules");
    // 1 distance: ids [number, unit]
    item.append2(rule(1, Wire.longs(34, 0, NUMBERS), Wire.longs(34, 1, 0)));
    // 3 turn: ids [turn type, exit number], nodes [street]
    item.append2(rule(3, Wire.longs(34, 0, 0), Wire.longs(35, 0)));
    // 4 turn ahead: nodes [distance (rule 1), turn (rule 3 or 18)]
    item.append2(rule(4, Wire.longs(35, 0), Wire.longs(35, 1)));
    // 5 tight turns: nodes [this turn, the next]
    item.append2(rule(5, Wire.longs(35, 0), Wire.longs(35, 1)));
    // 6 heading: ids [direction], nodes [street]
    item.append2(rule(6, Wire.longs(34, 0, 0), Wire.longs(35, 0)));
    // 15 incident: ids [incident type, lanes closed], nodes [distance (rule 1), street, cross street]
    item.append2(rule(15, Wire.longs(35, 0), Wire.longs(34, 0, 0), Wire.longs(35, 1), Wire.longs(35, 2)));
    // 18 destination: ids [turn type], nodes [destination name]
    item.append2(rule(18, Wire.longs(34, 0, 0), Wire.longs(35, 0)));
    // 19 speed trap: nodes [distance (rule 1)]
    item.append2(rule(19, Wire.longs(35, 0)));
    return item;
  }

  private static TxNode rule(int id, TxNode... prompts) {
    TxNode c = Wire.node();
    for (TxNode p : prompts) {
      c.append2(p);
    }
    TxNode rule = Wire.node();
    rule.append2(c);
    TxNode entry = Wire.longs(1, id, 0);
    entry.writeBytes(rule.rawBytes());
    return entry;
  }
}
