package server;

import com.fenvovel.sdk.impl.data.TxNode;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Speech results (DSR) for the stream that module/audio/dsr/DsrRecordingStream sends: 33-byte
 * frames of 32 data bytes and a control byte (31 or the count less one for audio, 95 for the
 * metadata blocks, 96 for the trailer that ends the stream). The metadata holds, after 32 zero
 * bytes, the mode and type bytes, then three big-endian-length fields: the address asked about (a
 * stop node), the profile and the handset info. The answer (a 4-byte big-endian length and a node)
 * is computed from the audio: its frames, its length in time, its mean energy, and a place for
 * the words that the audio's energy picks, near the address given.
 */
final class Speech {
  private Speech() {
  }

  private static final String[] WORDS = {"home", "work", "coffee", "gas station", "airport", "parking", "pizza", "hotel",
      "pharmacy", "grocery store", "bank", "museum"};

  /** Reads frames until the trailer (or the end of the stream) and returns them. */
  static byte[] readFrames(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] frame = new byte[33];
    while (true) {
      int got = 0;
      while (got < 33) {
        int n = in.read(frame, got, 33 - got);
        if (n < 0) {
          return out.toByteArray();
        }
        got += n;
      }
      out.write(frame);
      if ((frame[32] & 0xff) == 96) {
        return out.toByteArray();
      }
    }
  }

  /** The length-prefixed answer for a recorded stream. */
  static byte[] answer(byte[] stream) {
    int frames = 0;
    long energy = 0;
    ByteArrayOutputStream meta = new ByteArrayOutputStream();
    for (int off = 0; off + 33 <= stream.length; off += 33) {
      int control = stream[off + 32] & 0xff;
      if (control == 96) {
        break;
      }
      if ((control & 64) != 0) {
        meta.write(stream, off, 32);
        continue;
      }
      frames++;
      int used = Math.min(32, control + 1);
      for (int i = 0; i < used; i++) {
        energy += Math.abs(stream[off + i]);
      }
    }
    int[] near = address(meta.toByteArray());
    int mean = frames == 0 ? 0 : (int) (energy / (frames * 32L));
    String text = frames == 0 ? "" : WORDS[(int) ((energy + frames) % WORDS.length)];
    TxNode root = Wire.node();
    TxNode r = Wire.reply("DSR", frames == 0 ? 4 : 0, text);
    r.writeLong(frames);
    r.writeLong(frames * 20L);
    r.writeLong(mean);
    if (frames > 0) {
      int[] at = Geo.place(text, near[0], near[1]);
      TxNode s = Wire.longs(28, at[0], at[1], 0, 0, 1, 0, 0);
      String[] a = Geo.address(at[0], at[1]);
      s.writeString(text);
      s.writeString(a[0]);
      s.writeString(a[1]);
      s.writeString("");
      s.writeString("");
      s.writeString(a[2]);
      s.writeString(a[3]);
      r.appendChild(s);
    }
    root.appendChild(r);
    byte[] node = root.toByteArray();
    byte[] out = new byte[4 + node.length];
    out[0] = (byte) (node.length >> 24);
    out[1] = (byte) (node.length >> 16);
    out[2] = (byte) (node.length >> 8);
    out[3] = (byte) node.length;
    System.arraycopy(node, 0, out, 4, node.length);
    return out;
  }

  /** The point of the stop node in the metadata, or the default centre. */
  private static int[] address(byte[] meta) {
    int[] dflt = {Geo.DEFAULT_LAT, Geo.DEFAULT_LON};
    if (meta.length < 38) {
      return dflt;
    }
    int len = ((meta[34] & 0xff) << 24) | ((meta[35] & 0xff) << 16) | ((meta[36] & 0xff) << 8) | (meta[37] & 0xff);
    if (len < 4 || 38 + len > meta.length) {
      return dflt;
    }
    byte[] node = new byte[len];
    System.arraycopy(meta, 38, node, 0, len);
    try {
      TxNode stop = Wire.read(node);
      if (stop != null && stop.longCount() > 2 && stop.readLong(0) == 28 && (stop.readLong(1) != 0 || stop.readLong(2) != 0)) {
        return new int[] {(int) stop.readLong(1), (int) stop.readLong(2)};
      }
    }
    catch (RuntimeException e) {
      // not a stop node: the default centre
    }
    return dflt;
  }
}
