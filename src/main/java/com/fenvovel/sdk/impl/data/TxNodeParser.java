/*
 * Decodes a binary stream of nested TxNode records that may arrive in chunks. reset() must run
 * first: it clears the buffer and format and pushes the root ParseState, which parse() peeks
 * without checking. Each parse() call appends its chunk to one growing buffer and continues the
 * node on top of the stack; a field is read only once all its bytes are present, otherwise the
 * call returns and the state keeps the step and offset to resume from. Child nodes get their own
 * ParseState on the stack, and finished nodes go to the sink, children before their parent.
 */
package com.fenvovel.sdk.impl.data;

import com.fenvovel.app.android.BeepEndTask;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.BufferSink;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Stack;

public final class TxNodeParser {
    /**
     * Every byte received since reset(); offsets in each ParseState point into it.
     */
    private byte[] buffer;
    /**
     * Count of valid bytes at the start of buffer, which may be longer.
     */
    private int bufferLength;
    private BitOps dataBuilder = BeepEndTask.getDataSource();
    /**
     * -1 until the stream header has been read, then 55 or 551.
     */
    private int format;
    /**
     * ParseStates from the root down to the node being parsed; the top is where parsing resumes.
     */
    private Stack stack = new Stack();

    /**
     * Must precede the first parse() of each stream; the root state starts at offset 0.
     */
    public final synchronized void reset(int counter) {
        this.format = -1;
        this.buffer = null;
        this.bufferLength = 0;
        this.stack.clear();
        ParseState rootState = new ParseState();
        rootState.position = 0;
        this.stack.push(rootState);
    }

    // Incremental parser: each ParseState remembers how far its node got, so parsing resumes when more data arrives.
    public final synchronized void parse(byte[] data, BufferSink sink, DataBuffer response, int depth) {
        try {
            ParseState top = (ParseState) this.stack.peek();
            if (data != null) {
                if (this.buffer == null) {
                    // The first chunk sizes the buffer at twice its own length.
                    this.buffer = new byte[data.length << 1];
                }
                if (this.buffer.length < this.bufferLength + data.length) {
                    // Grows to twice the needed length and copies the old bytes: 15 bytes held in
                    // 20 plus a 10-byte chunk give a 50-byte buffer.
                    byte[] tmp = new byte[(this.bufferLength + data.length) << 1];
                    System.arraycopy(this.buffer, 0, tmp, 0, this.buffer.length);
                    this.buffer = tmp;
                }
                System.arraycopy(data, 0, this.buffer, this.bufferLength, data.length);
                this.bufferLength += data.length;
            }
            // Step at entry: each block below runs only if it was unfinished when this call began,
            // while top.step advances as each block completes, reaching 9 when the node is done.
            int step = top.step;
            // readVarLong advances pos[0] itself, which is why the position is a one-element array.
            int[] pos = {top.position};
            if (this.format == -1) {
                // The whole four-byte header must be present before anything else is read.
                if (pos[0] + 4 > this.bufferLength) {
                    return;
                }
                // The stream header selects the format version
                int magic = this.dataBuilder.readInt(this.buffer, pos[0]);
                if (magic == 983276848) {
                    this.format = 55;
                } else if (magic == 983276849) {
                    this.format = 551;
                } else {
                    throw new Throwable("unsupported TxNode stream");
                }
                int[] iArr = pos;
                iArr[0] = iArr[0] + 4;
                top.position = pos[0];
            }
            if (step <= 0) {
                // A fresh state gets its node here and the node is tagged with the stream format.
                top.node = new TxNode();
                top.node.format = this.format;
                top.step++;
            }
            TxNode node = top.node;
            // Invalid counts and sizes throw IllegalStateException, which the matching catch
            // passes on to the caller without marking the failing field done.
            try {
                if (step < 2) {
                    // Format 55 stores the value count as one unsigned byte, format 551 as a
                    // variable-length number.
                    if (this.format == 55) {
                        if (pos[0] + 1 > this.bufferLength) {
                            return;
                        }
                        node.valueCount = (short) (this.buffer[pos[0]] & 0xFF);
                        pos[0] = pos[0] + 1;
                    } else if (this.format == 551) {
                        // varLength is checked before every varint read, so a number split across
                        // chunks is never read halfway.
                        if (pos[0] + this.dataBuilder.varLength(this.buffer, pos[0]) > this.bufferLength) {
                            return;
                        }
                        node.valueCount = (short) this.dataBuilder.readVarLong(this.buffer, pos);
                    }
                    top.step++;
                    top.position = pos[0];
                }
                if (step < 3) {
                    if (pos[0] + this.dataBuilder.varLength(this.buffer, pos[0]) > this.bufferLength) {
                        return;
                    }
                    // The cast to short wraps large values: 40000 becomes -25536, which the check
                    // below rejects when there are values.
                    node.dataSize = (short) this.dataBuilder.readVarLong(this.buffer, pos);
                    top.step++;
                    top.position = pos[0];
                }
                if (step < 4) {
                    // With no values, dataSize is not used as a length and no data bytes are read.
                    if (node.valueCount > 0) {
                        if (node.dataSize < 0) {
                            throw new IllegalStateException("invalid TxNode data size");
                        }
                        if (node.dataSize > this.bufferLength - pos[0]) {
                            // Waits until the whole data block is buffered; the step is not
                            // advanced.
                            return;
                        }
                        node.data = new byte[node.dataSize];
                        System.arraycopy(this.buffer, pos[0], node.data, 0, node.dataSize);
                        pos[0] = pos[0] + node.dataSize;
                    }
                    top.step++;
                    top.position = pos[0];
                }
                if (step < 5) {
                    if (pos[0] + this.dataBuilder.varLength(this.buffer, pos[0]) > this.bufferLength) {
                        return;
                    }
                    node.messageCount = (short) this.dataBuilder.readVarLong(this.buffer, pos);
                    if (node.messageCount < 0) {
                        throw new IllegalStateException("invalid TxNode message count");
                    }
                    // Allocated once here; resumed calls skip this block and keep the messages
                    // already copied.
                    node.messages = new byte[node.messageCount][];
                    top.step++;
                    top.position = pos[0];
                }
                if (step < 6) {
                    // Starts at arrayIndex, so messages copied in an earlier call are not read
                    // again.
                    for (int i = top.arrayIndex; i < node.messageCount; i++) {
                        if (pos[0] + this.dataBuilder.varLength(this.buffer, pos[0]) > this.bufferLength) {
                            return;
                        }
                        int messageSize = (int) this.dataBuilder.readVarLong(this.buffer, pos);
                        // A size of -1 marks an absent message; its slot stays null.
                        if (messageSize != -1) {
                            if (messageSize < 0) {
                                throw new IllegalStateException("invalid TxNode message size");
                            }
                            if (messageSize > this.bufferLength - pos[0]) {
                                // top.position still points before the size, so the size is read
                                // again on the next call.
                                return;
                            }
                            node.messages[i] = new byte[messageSize];
                            System.arraycopy(this.buffer, pos[0], node.messages[i], 0, messageSize);
                            pos[0] = pos[0] + messageSize;
                        }
                        top.arrayIndex++;
                        top.position = pos[0];
                    }
                    top.step++;
                    top.position = pos[0];
                }
                if (step < 7) {
                    if (pos[0] + this.dataBuilder.varLength(this.buffer, pos[0]) > this.bufferLength) {
                        return;
                    }
                    node.childCount = (short) this.dataBuilder.readVarLong(this.buffer, pos);
                    if (node.childCount < 0) {
                        throw new IllegalStateException("invalid TxNode child count");
                    }
                    // Only its length is used below, to size the children array.
                    node.childBytes = new byte[node.childCount][];
                    top.step++;
                    top.position = pos[0];
                }
                if (step < 8) {
                    // Starts at childIndex, so children already attached are skipped on resume.
                    for (int i2 = top.childIndex; i2 < node.childCount; i2++) {
                        if (pos[0] + this.dataBuilder.varLength(this.buffer, pos[0]) > this.bufferLength) {
                            return;
                        }
                        int childByteCount = (int) this.dataBuilder.readVarLong(this.buffer, pos);
                        // A count of zero or less leaves the child slot null; the count is never
                        // used to skip bytes, since the child's end comes from parsing it.
                        if (childByteCount > 0) {
                            ParseState child = new ParseState();
                            child.depth = top.depth + 1;
                            child.position = pos[0];
                            this.stack.push(child);
                            // The recursive call parses the child from the shared buffer; its
                            // non-zero depth keeps it out of the resume block at the end.
                            parse(null, sink, node, depth + 1);
                            // Child incomplete: wait for more data
                            if (child.step != 9) {
                                return;
                            }
                            if (node.children == null) {
                                // Created only when the first non-empty child finishes.
                                node.children = new TxNode[node.childBytes.length];
                            }
                            node.children[i2] = child.node;
                            this.stack.pop();
                            // Parsing of the parent continues right after the child's last byte.
                            pos[0] = child.position;
                        }
                        top.childIndex++;
                        top.position = pos[0];
                    }
                    top.step++;
                    top.position = pos[0];
                }
                if (step < 9) {
                    if (pos[0] + this.dataBuilder.varLength(this.buffer, pos[0]) > this.bufferLength) {
                        return;
                    }
                    int binarySize = (int) this.dataBuilder.readVarLong(this.buffer, pos);
                    if (binarySize > 0) {
                        if (binarySize > this.bufferLength - pos[0]) {
                            return;
                        }
                        node.binary = new byte[binarySize];
                        System.arraycopy(this.buffer, pos[0], node.binary, 0, binarySize);
                        pos[0] = pos[0] + binarySize;
                    }
                    if (sink != null) {
                        // Reported with the state's nesting depth as soon as the node is complete,
                        // so children reach the sink before their parent.
                        sink.accept(top.depth, node);
                    }
                    top.step++;
                    top.position = pos[0];
                }
                // A resumed nested node finished: continue with its parent
                if (depth == 0 && depth < this.stack.size() - 1) {
                    this.stack.pop();
                    ParseState outerState = (ParseState) this.stack.peek();
                    TxNode outerNode = outerState.node;
                    if (outerNode.children == null) {
                        outerNode.children = new TxNode[outerNode.childBytes.length];
                    }
                    // Fills the parent's slot at childIndex, the child whose parsing was
                    // interrupted.
                    outerNode.children[outerState.childIndex] = node;
                    outerState.childIndex++;
                    outerState.position = pos[0];
                    // Re-enters at depth 0 so the parent, now on top, resumes from its saved step
                    // and position; this can repeat up several levels.
                    parse(null, sink, node, depth);
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable th) {
            // Rethrows the original Throwable, the header error included, without wrapping it.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast is erased at run time, so any Throwable, checked or not, is thrown as is; the
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
