// Stand-in for the Rong IM SDK (not on Maven Central): the body of a message.
package io.rong.imlib.model;

public abstract class MessageContent {
    /** The body as JSON bytes (UTF-8). */
    public abstract byte[] encode();
}
