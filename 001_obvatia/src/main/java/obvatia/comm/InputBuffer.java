/*
 * Bytes arrive through add, which grows the array when it is full. remove cuts a leading message
 * plus its terminator off the front, shifts the rest forward, and hands the message back as a
 * buffer of its own. subbuffer copies a tail and leaves this buffer unchanged. Most methods lock
 * on the buffer; getBuffer, getSize, setSize and setBufferFilled do not lock.
 */
package obvatia.comm;

/**
 * A growing byte buffer for the bytes a device sends, cut into messages at their terminators.
 */
public class InputBuffer {
	private byte[] buffer;
	private int size;
	/** Set once a whole message was taken out and the buffer stood empty. */
	private boolean bufferFilled;

	public InputBuffer(int capacity) {
		buffer = new byte[capacity];
	}

	public synchronized void add(byte[] bytes, int length) {
		// Example of growth: capacity 8 holding 6 bytes, adding 5 grows to max(16, 11) = 16. A
		// capacity of 0 still grows, because the size needed is part of the max.
		if (size + length > buffer.length) {
			byte[] bigger = new byte[Math.max(buffer.length * 2, size + length)];
			System.arraycopy(buffer, 0, bigger, 0, size);
			buffer = bigger;
		}
		System.arraycopy(bytes, 0, buffer, size, length);
		size += length;
	}

	public void add(InputBuffer other) {
		add(other.getBuffer(), other.getSize());
	}

	/**
	 * Takes the first pos bytes out as a new buffer and drops the terminatorLength bytes after
	 * them.
	 */
	public synchronized InputBuffer remove(int pos, int terminatorLength) {
		InputBuffer head = new InputBuffer(Math.max(pos, 1));
		head.add(buffer, pos);
		// Clamped to size so the cut never runs past the data, e.g. size 10, pos 8 and terminator
		// length 3 drop all 10 bytes.
		int cut = Math.min(size, pos + terminatorLength);
		// Moves the remaining bytes to index 0, so the next message always starts at the front.
		System.arraycopy(buffer, cut, buffer, 0, size - cut);
		size -= cut;
		return head;
	}

	/** The bytes from position from on, as a new buffer. */
	public synchronized InputBuffer subbuffer(int from) {
		// A start past the end gives an empty buffer instead of failing.
		int start = Math.min(from, size);
		InputBuffer rest = new InputBuffer(Math.max(size - start, 1));
		byte[] bytes = new byte[size - start];
		System.arraycopy(buffer, start, bytes, 0, bytes.length);
		rest.add(bytes, bytes.length);
		return rest;
	}

	public synchronized String getString() {
		// Decodes with the platform's default charset.
		return new String(buffer, 0, size);
	}

	/** Each byte as its value in brackets, the way TCPPort.formatBuffer writes it. */
	public synchronized String formatBuffer() {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < size; i++) {
			// Java bytes are signed, so values above 127 print as negatives, e.g. 0xFF appears as
			// (-1).
			str.append("(").append(buffer[i]).append(")");
		}
		return str.toString();
	}

	public synchronized void reset() {
		size = 0;
		bufferFilled = false;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getSize() {
		return size;
	}

	/** Tells how many bytes of getBuffer() the caller wrote in place. */
	public void setSize(int size) {
		this.size = size;
	}

	public void setBufferFilled(boolean bufferFilled) {
		this.bufferFilled = bufferFilled;
	}
}
