/*
 * Holds one packet: a type byte plus either an in-memory output stream for building a body or an
 * input stream over received bytes. The constructor used decides which pair exists, and the
 * no-argument one leaves all streams null. readByteArray decodes a length-prefixed byte array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketBuffer {

    public byte packetType;
    private ByteArrayOutputStream byteOut = null;
    public DataOutputStream dataOut = null;
    public ByteArrayInputStream byteIn = null;
    public DataInputStream dataIn = null;

    public PacketBuffer() {
    }

    /**
     * Write mode. toByteArray works only on buffers built this way, because byteOut is null
     * otherwise.
     */
    public PacketBuffer(byte packetType) {
        this.packetType = packetType;
        this.byteOut = new ByteArrayOutputStream();
        this.dataOut = new DataOutputStream(this.byteOut);
    }

    /**
     * Read mode over the given bytes; dataIn is the stream to read the body from.
     */
    public PacketBuffer(byte packetType, byte[] data) {
        this.packetType = packetType ;
        this.byteIn = new ByteArrayInputStream(data);
        this.dataIn = new DataInputStream(this.byteIn);
    }

    /**
     * Reads an int length, then that many bytes. The length is checked against available() before
     * allocation, so a negative or oversized prefix fails early. Any exception is printed and null
     * is returned. Example: a prefix of 5 with 3 bytes left yields null.
     */
    public static byte[] readByteArray(DataInputStream dataInputStream) {
        try {
            int length = dataInputStream.readInt();
            if (length < 0 || length > dataInputStream.available()) {
                throw new IOException(new StringBuffer("byte array length out of range: ").append(length).toString());
            }
            byte[] data = new byte[length];
            dataInputStream.read(data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final byte[] toByteArray() {
        return this.byteOut.toByteArray();
    }

    /**
     * Closes whichever streams exist and ignores IOException.
     */
    public final void closeStreams() {
        try {
            if (this.dataIn != null) {
                this.dataIn.close();
            }
            if (this.dataOut == null) {
                return;
            }
            this.dataOut.close();
        } catch (IOException e) {
        }
    }

}
