/*
 * Parses a text route record into a LazyRouteSegment that holds a list of RouteInfo nodes and
 * their overall bounding box. parseRoute reads the bytes in chunks through a reader from the given
 * factory, and splitRecords cuts each chunk at ';' separators. Records before a '*' marker become
 * name strings through addString, and records after it become nodes through parseNode, which looks
 * names up by index in those strings. Bytes after the last separator in a chunk are moved to the
 * front of the buffer for the next read. A failure, a short read, or a final buffer with no ';' at
 * all yields null.
 */
package com.fenvovel.route;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public final class RouteParser {
    private static char recordSeparator = ';';
    private static char fieldSeparator = '^';
    private static char coordinateSeparator = '@';
    private static char pointSeparator = '#';
    private static char sectionMarker = '*';
    private static String emptyString = "";
    private static char stringTerminator = '\\';

    RouteParser() {
    }

    /**
     * Returns the length of the unparsed tail after the last ';'. booAn means the marker has been
     * seen and booTS that it lies in this chunk, so strings are collected up to it and nodes after
     * it; booFN marks the last chunk, where a tail with no closing ';' is still parsed as a node.
     */
    private static int splitRecords(byte[] data, int outerEndIndex, Vector nodes, Vector vectorSub,
                                    boolean booAn, boolean booTS, boolean booFN, int[] strArray) {
        int offset = 0;
        int innerStart;

        if (booAn) {
            if (booTS) {
                boolean booMark = false;

                for (int cursor = 0; cursor < outerEndIndex; ++cursor) {
                    if (data[cursor] == sectionMarker) {
                        booMark = true;
                        // Text between the previous record and the marker is kept as one more
                        // string, but only when it is not empty.
                        if (offset != cursor) {
                            innerStart = cursor - offset;
                            addString(data, offset, cursor, vectorSub);
                        }

                        offset = cursor + 1;
                    } else if (data[cursor] == recordSeparator) {
                        if (!booMark) {
                            addString(data, offset, cursor, vectorSub);
                        } else {
                            nodes.addElement(parseNode(data, offset, cursor - offset, vectorSub, strArray));
                        }

                        offset = cursor + 1;
                    }
                }
            } else {
                for (int cursor = 0; cursor < outerEndIndex; ++cursor) {
                    if (data[cursor] == recordSeparator) {
                        nodes.addElement(parseNode(data, offset, cursor - offset, vectorSub, strArray));
                        offset = cursor + 1;
                    }
                }
            }
        } else {
            // Until a marker has appeared, every record is a string.
            for (int cursor = 0; cursor < outerEndIndex; ++cursor) {
                if (data[cursor] == recordSeparator) {
                    addString(data, offset, cursor, vectorSub);
                    offset = cursor + 1;
                }
            }
        }

        // The returned tail length is measured before this parse, so the last chunk still reports
        // its leftover bytes after turning them into a node.
        if (booFN && outerEndIndex - offset > 0) {
            nodes.addElement(parseNode(data, offset, outerEndIndex - offset, vectorSub, strArray));
        }

        return outerEndIndex - offset;
    }

    /**
     * Bytes become chars one at a time, and the text is cut at the first backslash, so Main\x is
     * stored as Main.
     */
    private static void addString(byte[] data, int start, int end, Vector vectorSub) {
        StringBuffer node = new StringBuffer(end - start);

        int index;
        for (index = start; index < end; ++index) {
            node.append((char) data[index]);
        }

        String item = node.toString();
        if (item == null) {
            item = null;
        } else {
            index = item.indexOf(stringTerminator);
            if (index != -1) {
                item = item.substring(0, index);
            }
        }

        vectorSub.addElement(item);
    }

    /**
     * Six '^'-separated fields come first; each holds a value or is empty, a lone '^' that is
     * skipped. Digits are folded in decimal as value * 10 + (byte - 48), with no check that the
     * byte is a digit.
     */
    private static com.fenvovel.framework.route.RouteInfo parseNode(byte[] data, int start, int length, Vector vectorSub,
                                                                  int[] strArray) {
        com.fenvovel.framework.route.RouteInfo item = new com.fenvovel.framework.route.RouteInfo();
        int end = start + length;
        int cursor;
        int value;
        boolean valueNegative;
        int xValue;
        int yValue;
        int baseX;
        int baseY;
        int nodeCount;
        int[] nodes;
        // The total length may start with a minus sign (byte 45).
        if (data[start] != fieldSeparator) {
            valueNegative = data[start] == 45;
            if (valueNegative) {
                ++start;
            }

            for (cursor = start; cursor < end; ++cursor) {
                if (data[cursor] == fieldSeparator) {
                    start = cursor + 1;
                    break;
                }

                item.totalLength = item.totalLength * 10 + (data[cursor] - 48);
            }

            if (valueNegative) {
                item.totalLength = -item.totalLength;
            }
        } else {
            ++start;
        }

        if (data[start] != fieldSeparator) {
            // Ready is true only for the digit 2, and the step of 2 skips that digit and its
            // separator, so this field must be a single character.
            valueNegative = data[start] - 48 == 2;
            item.setReady(valueNegative);
            start += 2;
        } else {
            ++start;
        }

        if (data[start] != fieldSeparator) {
            value = 0;

            for (cursor = start; cursor < end; ++cursor) {
                if (data[cursor] == fieldSeparator) {
                    start = cursor + 1;
                    break;
                }

                value = value * 10 + (data[cursor] - 48);
            }

            item.setCategory((byte) value);
        } else {
            ++start;
        }

        if (data[start] != fieldSeparator) {
            value = 0;

            for (cursor = start; cursor < end; ++cursor) {
                if (data[cursor] == fieldSeparator) {
                    start = cursor + 1;
                    break;
                }

                value = value * 10 + (data[cursor] - 48);
            }

            // Indexes the strings collected before the marker; an index outside them gives the
            // empty string.
            if (value >= 0 && value < vectorSub.size()) {
                item.setName((String) vectorSub.elementAt(value));
            } else {
                item.setName(emptyString);
            }
        } else {
            ++start;
        }

        if (data[start] != fieldSeparator) {
            value = 0;

            for (cursor = start; cursor < end; ++cursor) {
                if (data[cursor] == fieldSeparator) {
                    start = cursor + 1;
                    break;
                }

                value = value * 10 + (data[cursor] - 48);
            }

            // Priority is cut to a signed byte before widening, so 200 becomes -56.
            item.setPriority((int) (byte) value);
        } else {
            ++start;
        }

        if (data[start] != fieldSeparator) {
            value = 0;

            for (cursor = start; cursor < end; ++cursor) {
                if (data[cursor] == fieldSeparator) {
                    start = cursor + 1;
                    break;
                }

                value = value * 10 + (data[cursor] - 48);
            }

            item.setFlags((byte) value);
        } else {
            ++start;
        }

        nodeCount = 0;
        baseX = 0;
        baseY = 0;
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        // points are "x@y#" pairs; the first one is absolute, the others are relative to it
        for (nodes = strArray; start < end; ) {
            valueNegative = data[start] == 45;
            if (valueNegative) {
                ++start;
            }

            xValue = 0;

            for (cursor = start; cursor < end; ++cursor) {
                if (data[cursor] == coordinateSeparator) {
                    start = cursor + 1;
                    break;
                }

                xValue = xValue * 10 + (data[cursor] - 48);
            }

            if (valueNegative) {
                xValue = -xValue;
            }

            valueNegative = data[start] == 45;
            if (valueNegative) {
                ++start;
            }

            yValue = 0;

            for (cursor = start; cursor < end; ++cursor) {
                if (data[cursor] == pointSeparator) {
                    start = cursor + 1;
                    break;
                }

                yValue = yValue * 10 + (data[cursor] - 48);
            }

            // A final pair with no '#' ends the loop at the record end.
            if (cursor == end) {
                start = end;
            }

            if (valueNegative) {
                yValue = -yValue;
            }

            // Later points are offsets from the first point, not from the one before:
            // 10@20#1@-2#3@0# gives (10,20), (11,18) and (13,20).
            if (nodeCount == 0) {
                baseX = xValue;
                baseY = yValue;
            } else {
                xValue += baseX;
                yValue += baseY;
            }

            // When the scratch array is full, a copy twice its size replaces it for this call
            // only; the caller's array keeps its size.
            if (nodeCount >= nodes.length >> 1) {
                int[] grown = new int[nodes.length << 1];
                System.arraycopy(nodes, 0, grown, 0, nodeCount << 1);
                nodes = grown;
            }

            nodes[nodeCount << 1] = xValue;
            nodes[(nodeCount << 1) + 1] = yValue;
            if (xValue < minX) {
                minX = xValue;
            }

            if (xValue > maxX) {
                maxX = xValue;
            }

            if (yValue < minY) {
                minY = yValue;
            }

            if (yValue > maxY) {
                maxY = yValue;
            }

            nodeCount++;
        }

        // Points are copied to an array of exact size so the scratch array can serve the next
        // record; with no points the bounds keep their sentinels.
        int[] points = new int[nodeCount << 1];
        System.arraycopy(nodes, 0, points, 0, nodeCount << 1);
        item.setCoords(points);
        item.setNodeIds(new int[]{minX, minY, maxX, maxY});
        return item;
    }

    public static LazyRouteSegment parseRoute(byte[] data, int length, com.fenvovel.framework.data.DataFactory factory) {
        Vector vectorRouteNode = new Vector(200, 200);
        Vector vectorSub = new Vector(50, 50);
        com.fenvovel.framework.data.ByteSource reader = null;
        ByteArrayInputStream stream = null;

        try {
            stream = new ByteArrayInputStream(data);
            reader = factory.openReader(stream);
            byte[] temp = new byte[4096];
            int[] strArray = new int[1024];
            int offset = 0;
            int consumed = 0;
            boolean bookAn = false;

            while (consumed < length) {
                // Reads into the space after the carried tail and never past length bytes in
                // total.
                int r = reader.read(temp, offset, Math.min(temp.length - offset, length - consumed));
                if (r < 0) {
                    break;
                }

                consumed += r;
                boolean bookTS = false;
                // Only the bytes just read are scanned for the marker; once it is found bookAn
                // stays set for the rest of the input, while bookTS is true only for this chunk.
                if (!bookAn) {
                    for (int cursor = offset; cursor < offset + r; ++cursor) {
                        if (temp[cursor] == sectionMarker) {
                            bookTS = true;
                            bookAn = true;
                            break;
                        }
                    }
                }

                int filled = offset + r;
                boolean lastChunk = consumed >= length;
                offset = splitRecords(temp, filled, vectorRouteNode, vectorSub, bookAn, bookTS, lastChunk, strArray);
                // No ';' in the whole buffer: on the last chunk there is then no complete record
                // and the parse fails; otherwise the buffer doubles so that a longer record fits
                // on the next read.
                if (offset == filled) {
                    if (lastChunk) {
                        return null;
                    }

                    byte[] temp2 = new byte[temp.length << 1];
                    System.arraycopy(temp, 0, temp2, 0, temp.length);
                    temp = temp2;
                }

                // move the unparsed tail to the start of the buffer
                if (offset != 0) {
                    // Overlap does no harm, because each byte is read from an index no lower than
                    // the one it is written to.
                    for (int cursor = 0; cursor < offset; ++cursor) {
                        temp[cursor] = temp[filled - offset + cursor];
                    }
                }
            }

            // A read that reaches end of stream before length bytes leaves consumed short, and the
            // result is null.
            if (consumed != length) {
                return null;
            } else {
                System.currentTimeMillis();
                LazyRouteSegment segment = new LazyRouteSegment();
                segment.subParts = vectorRouteNode;
                int minX = Integer.MAX_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int maxY = Integer.MIN_VALUE;
                int routeSize = segment.subParts.size();

                // The shape is the union of every node's bounds; with no nodes it keeps the
                // MAX/MIN sentinels.
                for (int cursor = 0; cursor < routeSize; ++cursor) {
                    int[] extent = ((com.fenvovel.framework.route.RouteInfo) segment.subParts.elementAt(cursor)).getNodeIds();
                    if (extent[0] < minX) {
                        minX = extent[0];
                    }

                    if (extent[1] < minY) {
                        minY = extent[1];
                    }

                    if (extent[2] > maxX) {
                        maxX = extent[2];
                    }

                    if (extent[3] > maxY) {
                        maxY = extent[3];
                    }
                }

                segment.shape = new int[]{
                        minX, minY, maxX, maxY
                };
                return segment;
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (null != stream) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }

        }
    }
}
