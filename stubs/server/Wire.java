package server;

import com.fenvovel.data.CacheFactory;
import com.fenvovel.sdk.impl.data.TxNode;

/**
 * The app's binary node format on the wire: a 4-byte little-endian header (983276848 for format 55,
 * 983276849 for 551) and the node that TxNode.toByteArray writes. The app's own TxNode reads and writes it.
 */
final class Wire {
  private Wire() {
  }

  /** The node in a request body, or null when the body is not a node stream. */
  static TxNode read(byte[] body) {
    if (body == null || body.length < 4) {
      return null;
    }
    int header = CacheFactory.sharedInstance().readInt(body, 0);
    if (header == 983276848) {
      return TxNode.parse(body, 4, 55, null);
    }
    if (header == 983276849) {
      return TxNode.parse(body, 4, 551, null);
    }
    return null;
  }

  static TxNode node() {
    return new TxNode();
  }

  static TxNode child(TxNode parent, int i) {
    return (TxNode) parent.getChild(i);
  }

  /** A reply slice: tag 0, the status, the action name and a message. */
  static TxNode reply(String action, int status, String message) {
    TxNode r = new TxNode();
    r.writeLong(0);
    r.writeLong(status);
    r.writeString(action);
    r.writeString(message == null ? "" : message);
    return r;
  }

  static TxNode longs(long... values) {
    TxNode n = new TxNode();
    for (long v : values) {
      n.writeLong(v);
    }
    return n;
  }

  static int strings(TxNode n) {
    return n.getStringCount();
  }

  static String str(TxNode n, int i) {
    return i < n.getStringCount() ? n.readString(i) : null;
  }

  static long num(TxNode n, int i, long dflt) {
    return i < n.longCount() ? n.readLong(i) : dflt;
  }

  /** A little-endian int, the byte order of the app's BitOps.readInt. */
  static void putInt(byte[] b, int off, int v) {
    b[off] = (byte) v;
    b[off + 1] = (byte) (v >> 8);
    b[off + 2] = (byte) (v >> 16);
    b[off + 3] = (byte) (v >> 24);
  }

  /** The variable-length long of the app's BitOps (writeVarLong / readVarLong). */
  static int putVar(byte[] b, int off, long v) {
    return CacheFactory.sharedInstance().writeVarLong(b, v, off);
  }

  static int varLen(long v) {
    return CacheFactory.sharedInstance().varLongSize(v);
  }
}
