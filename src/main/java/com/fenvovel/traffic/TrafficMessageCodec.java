/*
 * Converts traffic records between three forms: a server DataBuffer (load), a cache byte array
 * with a 16-byte header (serialize and deserialize), and parsed sensors plus incidents (store).
 * store walks a packed payload in order: base x and y, the point width, the sensor count, the
 * sensor segments, a length-prefixed names table, and then the incidents. skipSegments and
 * skipNames recompute section offsets from the payload start, so store can reach the names and
 * incidents independently of the running position used by readSegment.
 */
package com.fenvovel.traffic;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.traffic.TrafficCache;
import com.fenvovel.framework.traffic.TrafficFactory;
import com.fenvovel.framework.traffic.TrafficRecord;
import com.fenvovel.framework.traffic.TrafficSensor;
import java.util.Vector;

/**
 * Processes messages related to the traffic messages
 * 
 * 
 */
final class TrafficMessageCodec implements TrafficCache {
    private BitOps source;
    private HandlePool sink;
    private ZoomLevels projection;
    private ResourceStore resources;
    private TrafficFactory factory;
    private int[] pointBuffer;

    public TrafficMessageCodec(BitOps source, HandlePool sink, ZoomLevels projection, ResourceStore resources, TrafficFactory factory) {
        pointBuffer = new int[2];
        this.source = source;
        this.sink = sink;
        this.projection = projection;
        this.resources = resources;
        this.factory = factory;
    }

    /**
     * For example, byte -1 becomes 255; length and count bytes therefore range from 0 to 255.
     */
    private static int toUnsigned(byte value) {
        return value < 0 ? value + 256 : value;
    }

    /**
     * Widths 4 and 2 go through BitOps; any other width reads one signed byte, which covers -128
     * to 127.
     */
    private int readValue(byte[] bytes, int offset, int width) {
        if (width == 4) {
            return source.readInt(bytes, offset);
        } else if (width == 2) {
            return source.getShort(bytes, offset);
        } else return (int) bytes[offset];
    }

    /**
     * Reads one segment and returns the index just past it, so store can chain the calls. The
     * segment holds kind, flag, two unread bytes, a name index, a level, a point count, and then x
     * and y pairs.
     */
    private int readSegment(byte[] value, int index, TrafficSensor segment, Vector strings, int width, int xValue, int yValue) {
        segment.setKind(value[index++]);
        segment.setFlag(value[index++]);
        // two bytes that are not read here
        index += 2;
        short i = (short) readValue(value, index, 2);
        index += 2;
        if (i != -1 && i < strings.size()) {
            strings.elementAt(i);
        }
        segment.setLevel((short) readValue(value, index, 2));
        index += 2;
        // The point count is one unsigned byte, so a segment has at most 255 points.
        int length = toUnsigned(value[index++]);
        short[] array1 = sink.allocateMany((byte) 24, length);
        for (int j = 0; j < length; j++) {
            pointBuffer[0] = readValue(value, index, width);
            pointBuffer[1] = readValue(value, index + width, width);
            index += width;
            // Each coordinate is an offset from the record's base: a point (10, -5) with base
            // (1000, 2000) is projected from (1010, 1995).
            int xOffset = projection.minStepFor(readValue(value, index - width, width) + xValue);
            int yOffset = projection.defaultStepFor(readValue(value, index, width) + yValue);
            index += width;
            sink.setSlot(xOffset, yOffset, array1[j]);
        }
        // load receives the handles that hold projected positions; store then receives a fresh
        // handle array of the same length.
        segment.load(array1, sink);
        short[] array2 = sink.allocateMany((byte) 25, length);
        segment.store(array2, sink);
        return index;
    }

    /**
     * Passing true counts the two unread bytes, which matches readSegment's 9-byte segment header
     * (6 + 2 + 1).
     */
    private int skipSegments(byte[] value, boolean bool) {
        int wl = 8;
        byte width = value[wl++];
        int i = 0;
        short count = (short) readValue(value, wl, 2);
        wl += 2;
        while (i < count) {
            wl += 6;
            if (bool) {
                wl += 2;
            }
            int pointCount = toUnsigned(value[wl++]);
            // Multiplication binds before the shift, so 3 points of width 4 skip (3*4)<<1 = 24
            // bytes.
            wl += pointCount * width << 1;
            i++;
        }
        return wl;
    }

    /**
     * Each names entry is a length byte followed by that many bytes, so "A12" takes 4 bytes.
     */
    private int skipNames(byte[] value) {
        int index = skipSegments(value, true);
        short count = (short) readValue(value, index, 2);
        index += 2;
        int i = 0;
        while (i < count) {
            index += toUnsigned(value[index]) + 1;
            i++;
        }
        return index;
    }

    /**
     * If UTF-8 decoding throws, the platform default charset is used instead.
     */
    private static String readString(byte[] value, int length, int index) {
        String str;
        try {
            str = new String(value, index, length, "UTF-8");
        } catch (Throwable designException) {
            str = new String(value, index, length);
        }
        return str;
    }

    /**
     * Loads traffic data from a packet
     * 
     * @param buffer
     *            -- a buffer of traffic data
     * @return a traffic record
     */
    @Override
    public final TrafficRecord load(DataBuffer buffer) {
        // The payload is not parsed here; store must run before the record has any sensors or
        // incidents.
        int version = (int) buffer.readLong(0);
        long messageId = buffer.readLong(1);
        int status = (int) buffer.readLong(2);
        return new TrafficResponse(version, messageId, status, buffer.getBinary());
    }

    /**
     * Parses the data of a traffic record into its sensors and incidents
     * 
     * @param record
     *            -- an individual traffic record
     * @return the same traffic record
     */
    @Override
    public final TrafficRecord store(TrafficRecord record) {
        byte[] bytes = record.getData();
        // Payloads of 3 bytes or fewer come back with no sensors or incidents, so isValid stays
        // false.
        if (bytes != null && bytes.length > 3) {
            int xValue = source.readInt(bytes, 0);
            int yValue = source.readInt(bytes, 4);
            // Here width is the read position, starting at byte 8; w holds the point width.
            int width = 8;
            byte w = bytes[width++];
            int sensorCount = (short) readValue(bytes, width, 2);
            width += 2;
            int position = skipSegments(bytes, true);
            int nameCount = (short) readValue(bytes, position, 2);
            position += 2;
            Vector strings = new Vector(nameCount);
            for (int i = 0; i < nameCount; i++) {
                int length = toUnsigned(bytes[position++]);
                // Names use the default charset, unlike incident texts, which are read through
                // readString.
                strings.addElement(new String(bytes, position, length));
                position += length;
            }
            TrafficSegment[] segments = new TrafficSegment[sensorCount];
            for (int i = 0; i < sensorCount; i++) {
                TrafficSegment segment = new TrafficSegment();
                segments[i] = segment;
                width = readSegment(bytes, width, segment, strings, w, xValue, yValue);
                // Every segment gets the record's getSize value.
                segment.pointCount = record.getSize();
            }
            record.setSensors(segments);
            int index = skipNames(bytes);
            if (index >= 0) {
                // Each incident takes 14 fixed bytes: x, y and start time at 4 bytes each, then
                // weight and type index at 1 byte each. Two length-prefixed strings follow.
                int incidentCount = readValue(bytes, index, 4);
                index += 4;
                com.fenvovel.framework.traffic.TrafficIncident[] incidents = new com.fenvovel.framework.traffic.TrafficIncident[incidentCount];
                for (int i = 0; i < incidentCount; i++) {
                    // The factory must return this package's TrafficIncident, or the cast throws
                    // ClassCastException.
                    TrafficIncident incident = (TrafficIncident) factory.createDefaultRoute(resources);
                    incidents[i] = incident;
                    incident.mapX = readValue(bytes, index, 4);
                    index += 4;
                    incident.mapY = readValue(bytes, index, 4);
                    index += 4;
                    incident.startTime = readValue(bytes, index, 4);
                    index += 4;
                    incident.setWeight(bytes[index++]);
                    // This is a signed byte, so setEndIndex clamps values such as -1 to 0.
                    incident.setEndIndex(bytes[index++]);
                    int offset = toUnsigned(bytes[index++]);
                    incident.description = readString(bytes, offset, index);
                    index += offset;
                    offset = toUnsigned(bytes[index++]);
                    incident.title = readString(bytes, offset, index);
                    index += offset;
                }
                record.setIncidents(incidents);
            }
        }
        return record;
    }

    /**
     * Takes the serialized data and processes it into a traffic record
     * 
     * @param data
     *            -- a byte array of serialized data
     * @return the parsed traffic record
     */
    @Override
    public final Object deserialize(byte[] data) {
        // The header is the reverse of serialize: bytes 0 to 7 hold the message id, 8 to 11 the
        // version, and 12 to 15 the status.
        long messageId = source.readLong(data, 0);
        int version = source.readInt(data, 8);
        int status = source.readInt(data, 12);
        // Data shorter than 16 bytes makes a negative array size and throws.
        byte[] bytes = new byte[data.length - 16];
        System.arraycopy(data, 16, bytes, 0, bytes.length);
        // Unlike load, this parses right away, so cached records come back with sensors and
        // incidents.
        return store(new TrafficResponse(version, messageId, status, bytes));
    }

    /** @see TrafficCache#getKey */
    @Override
    public final String getKey() {
        return null;
    }

    /**
     * Serializes data for storage
     * 
     * @param object
     *            -- data to be serialized
     * @return a byte array of serialized data
     */
    @Override
    public final byte[] serialize(Object object) {
        TrafficRecord rec = (TrafficRecord) object;
        // getData must not be null here.
        byte[] data = new byte[rec.getData().length + 16];
        source.writeBytesAt(data, rec.getMessageId(), 0);
        source.writeBytesAt(data, rec.getVersion(), 8);
        source.writeBytesAt(data, rec.getStatus(), 12);
        // The copy length equals the payload length, because data was sized as the payload plus
        // 16.
        System.arraycopy(rec.getData(), 0, data, 16, data.length - 16);
        return data;
    }
}
