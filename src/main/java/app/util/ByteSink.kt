package app.util

/** Destination of ranged byte writes. */
fun interface ByteSink {
    /**
     * Takes len bytes of bytes starting at index off.
     */
    fun write(bytes: ByteArray, off: Int, len: Int)
}
