package bytes;

/**
 * Stand-in for the byte-holder base class of Google Play services (not served by any registry):
 * holds a byte array and lets a subclass give the bytes to use when none were handed in.
 */
public abstract class ByteArrayHolder {
    private final byte[] bytes;

    protected ByteArrayHolder(byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] fallbackBytes();

    public byte[] getBytes() {
        return bytes != null ? bytes : fallbackBytes();
    }
}
