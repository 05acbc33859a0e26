package app.util

import java.io.FileOutputStream
import java.io.OutputStream

/** Output stream that writes either to a [ByteSink] or to a [FileOutputStream], depending on [kind]. */
class ForwardingOutputStream : OutputStream {
    val kind: Int
    val target: Any

    /** Forwards every write to the sink. */
    constructor(sink: ByteSink) {
        kind = SINK
        target = sink
    }

    /** Forwards writes and flushes to the file stream; closing leaves the file stream open. */
    constructor(stream: FileOutputStream) {
        kind = FILE
        target = stream
    }

    private fun noop() {}

    /**
     * The single-byte write on the sink path goes through the ranged write, so the sink only ever
     * receives array writes.
     */
    final override fun write(b: Int) {
        when (kind) {
            SINK -> write(byteArrayOf(b.toByte()), 0, 1)
            else -> (target as FileOutputStream).write(b)
        }
    }

    final override fun write(bytes: ByteArray, off: Int, len: Int) {
        when (kind) {
            // Every sink write, including those from the one-byte and whole-array overloads,
            // reaches the sink here.
            SINK -> (target as ByteSink).write(bytes, off, len)
            else -> (target as FileOutputStream).write(bytes, off, len)
        }
    }

    /** Flushes the file stream; the sink path uses the base implementation. */
    override fun flush() {
        when (kind) {
            FILE -> (target as FileOutputStream).flush()
            else -> super.flush()
        }
    }

    /** Does not close the file stream; the sink path uses the base implementation. */
    override fun close() {
        // The file stream stays open after close, so whoever created it must close it; closing
        // this wrapper twice is harmless on that path.
        when (kind) {
            FILE -> {}
            else -> super.close()
        }
    }

    /**
     * The file stream receives the whole array directly; the sink path goes through the base
     * implementation, which ends in the ranged write.
     */
    override fun write(b: ByteArray) {
        when (kind) {
            FILE -> (target as FileOutputStream).write(b)
            else -> super.write(b)
        }
    }

    /**
     * The kind values select the path in each override; any value other than the sink's falls
     * through to the file stream.
     */
    companion object {
        private const val SINK = 0
        private const val FILE = 1
    }
}
