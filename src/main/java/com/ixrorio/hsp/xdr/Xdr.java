/*
 * A struct's single code method drives both directions. encode runs it against a byte sink, and
 * decode runs it against a wrapped array. Each primitive call either writes its argument or
 * returns what it reads. Reads advance the buffer position, so fields must be coded in the same
 * order on both sides, or every later field shifts.
 */
package com.ixrorio.hsp.xdr;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * XDR coding (big-endian, 4-byte aligned, strings and lists length-prefixed). One instance either
 * writes or reads, so a struct's code method serves both: each call writes the given value, or
 * returns the value read.
 */
public final class Xdr {
	private final ByteArrayOutputStream mOut;
	private final ByteBuffer mIn;

	private Xdr(ByteArrayOutputStream out, ByteBuffer in) {
		mOut = out;
		mIn = in;
	}

	/**
	 * The struct's fields are only read here; their current values are what gets written.
	 */
	public static byte[] encode(XdrStruct struct) {
		Xdr xdr = new Xdr(new ByteArrayOutputStream(), null);
		struct.code(xdr);
		return xdr.mOut.toByteArray();
	}

	/**
	 * Fills the given struct in place and returns it; too short an array makes ByteBuffer throw
	 * BufferUnderflowException.
	 */
	public static <T extends XdrStruct> T decode(T struct, byte[] data) {
		struct.code(new Xdr(null, ByteBuffer.wrap(data)));
		return struct;
	}

	public int int32(int value) {
		if (mIn != null) {
			return mIn.getInt();
		}
		// Writes the top byte first: 0x01020304 becomes 01 02 03 04. ByteArrayOutputStream.write
		// keeps only the low 8 bits of each shifted value.
		for (int shift = 24; shift >= 0; shift -= 8) {
			mOut.write(value >>> shift);
		}
		return value;
	}

	public long hyper(long value) {
		long high = int32((int) (value >>> 32));
		// The low word is masked so its sign bit cannot spread into the high half; for -1 the
		// words FFFFFFFF and FFFFFFFF rebuild -1.
		return (high << 32) | (int32((int) value) & 0xFFFFFFFFL);
	}

	public boolean bool(boolean value) {
		return int32(value ? 1 : 0) != 0;
	}

	/**
	 * A byte still takes a full 4-byte slot; a read keeps only the low 8 bits.
	 */
	public byte byte8(byte value) {
		return (byte) int32(value);
	}

	public byte[] opaque(byte[] value) {
		int length = int32(value.length);
		// Pads to the next multiple of 4: length 5 gives padding 3, length 8 gives 0. When
		// reading, the length comes from the stream, not from the argument.
		int padding = (4 - length % 4) % 4;
		if (mIn != null) {
			value = new byte[length];
			mIn.get(value);
			// Skips the pad bytes so the next field starts on a 4-byte boundary.
			mIn.position(mIn.position() + padding);
		} else {
			mOut.write(value, 0, length);
			mOut.write(new byte[padding], 0, padding);
		}
		return value;
	}

	public String string(String value) {
		// A null value is written as an empty string; when reading, the argument only stands in
		// for the read value.
		byte[] data = (value == null) ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		return new String(opaque(data), StandardCharsets.UTF_8);
	}

	/**
	 * Bytes as opaque data; read into the given list.
	 */
	public void bytes(List<Byte> value) {
		byte[] data = new byte[value.size()];
		for (int i = 0; i < data.length; ++i) {
			data[i] = value.get(i);
		}
		data = opaque(data);
		// Refills the list with the coded bytes; when writing, these are the same bytes.
		value.clear();
		for (byte b : data) {
			value.add(b);
		}
	}

	/**
	 * A counted list of structs; read into the given list, each item made by the factory.
	 */
	public <T extends XdrStruct> void list(List<T> value, Supplier<T> factory) {
		// When reading, the list is refilled with fresh items from the factory, and the shared
		// loop then fills each item; when writing, the loop writes the items already there.
		int size = int32(value.size());
		if (mIn != null) {
			value.clear();
			for (int i = 0; i < size; ++i) {
				value.add(factory.get());
			}
		}
		for (T item : value) {
			item.code(this);
		}
	}

	/**
	 * A counted list of string pairs; read into the given map.
	 */
	public void map(Map<String, String> value) {
		int size = int32(value.size());
		if (mIn != null) {
			for (int i = 0; i < size; ++i) {
				// Java evaluates arguments left to right, so the key is read before its value; a
				// repeated key keeps the later value.
				value.put(string(null), string(null));
			}
		} else {
			for (Map.Entry<String, String> entry : value.entrySet()) {
				string(entry.getKey());
				string(entry.getValue());
			}
		}
	}
}
