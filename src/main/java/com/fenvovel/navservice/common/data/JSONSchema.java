package com.fenvovel.navservice.common.data;

import com.fenvovel.navservice.common.DataUtil;

import org.json.vladp.JsonArray;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A Schema that applies an Array of items to the member of a payload named by its path:
 * "." is the payload itself; an array member (such as "fix") is written element by element.
 */
public class JSONSchema implements Schema {
	private String path;
	private Array items;
	private int maxFixes;

	public JSONSchema(String path, Array items) {
		this(path, items, 1);
	}

	public JSONSchema(String path, Array items, int maxFixes) {
		this.path = path;
		this.items = items;
		this.maxFixes = maxFixes;
	}

	@Override
	public final int getMaxFixes() {
		return maxFixes;
	}

	@Override
	public final void write(DataOutputStream out, RichJSONObject payload) throws IOException {
		Object node = ".".equals(path) ? payload : payload.get(path);
		if (node instanceof JsonArray) {
			Vector elements = ((JsonArray) node).values;
			for (int n = 0; n < elements.size(); n++) {
				if (elements.elementAt(n) instanceof RichJSONObject) {
					items.write(out, (RichJSONObject) elements.elementAt(n));
				}
			}
		} else if (node instanceof RichJSONObject) {
			items.write(out, (RichJSONObject) node);
		}
	}

	/**
	 * An ordered list of schema items: constant bytes, fields of a member object and nested
	 * schemas. A field "name_type" (type byte, short, int or String) writes the field "name" in
	 * that type; other fields are written as packed numbers, or as strings when they hold text.
	 * An Array made with a member name only writes payloads that hold that member.
	 */
	public static class Array implements Schema {
		private String required;
		private Vector items = new Vector();

		public Array() {
			this(null);
		}

		public Array(String required) {
			this.required = required;
		}

		public final Array add(byte constant) {
			items.addElement(new Byte(constant));
			return this;
		}

		public final Array add(String member, String field) {
			return add(member, new String[] {field});
		}

		public final Array add(String member, String[] fields) {
			items.addElement(new Object[] {member, fields});
			return this;
		}

		public final Array add(Schema schema) {
			items.addElement(schema);
			return this;
		}

		@Override
		public final int getMaxFixes() {
			return 1;
		}

		@Override
		public final void write(DataOutputStream out, RichJSONObject payload) throws IOException {
			if (required != null && !payload.has(required)) {
				return;
			}
			for (int n = 0; n < items.size(); n++) {
				Object item = items.elementAt(n);
				if (item instanceof Byte) {
					out.writeByte(((Byte) item).byteValue());
				} else if (item instanceof Schema) {
					((Schema) item).write(out, payload);
				} else {
					Object[] pair = (Object[]) item;
					RichJSONObject member = payload.getObject((String) pair[0]);
					String[] fields = (String[]) pair[1];
					for (int f = 0; f < fields.length; f++) {
						writeField(out, member, fields[f]);
					}
				}
			}
		}

		private static void writeField(DataOutputStream out, RichJSONObject member, String field)
				throws IOException {
			String name = field;
			String type = null;
			int cut = field.lastIndexOf('_');
			if (cut > 0) {
				String suffix = field.substring(cut + 1);
				if ("byte".equals(suffix) || "short".equals(suffix) || "int".equals(suffix)
						|| "String".equals(suffix)) {
					name = field.substring(0, cut);
					type = suffix;
				}
			}
			Object value = member == null ? null : member.get(name);
			if (value == null && member != null) {
				value = member.get(field);
			}
			long number = value instanceof Number ? ((Number) value).longValue() : 0L;
			if ("byte".equals(type)) {
				out.writeByte((int) number);
			} else if ("short".equals(type)) {
				out.writeShort((int) number);
			} else if ("int".equals(type)) {
				out.writeInt((int) number);
			} else if ("String".equals(type) || (value != null && !(value instanceof Number))) {
				out.writeUTF(value == null ? "" : value.toString());
			} else {
				byte[] packed = new byte[9];
				out.write(packed, 0, DataUtil.encode(packed, number, 0));
			}
		}
	}
}
