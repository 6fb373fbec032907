/*
 * Stand-in for the game's server (not the real one): an outgoing message, a type byte and a body
 * written big-endian with DataOutputStream, the way the client's GameHandler reads it.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Msg {
    final byte type;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    Msg(int type) {
        this.type = (byte) type;
    }

    Msg b(int v) {
        try { out.writeByte(v); } catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }

    Msg s(int v) {
        try { out.writeShort(v); } catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }

    Msg i(int v) {
        try { out.writeInt(v); } catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }

    Msg z(boolean v) {
        return b(v ? 1 : 0);
    }

    Msg u(String v) {
        try { out.writeUTF(v == null ? "" : v); } catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }

    Msg raw(byte[] v) {
        try { out.write(v); } catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }

    /** An int length, then the bytes (the client's readByteArray). */
    Msg arr(byte[] v) {
        return i(v.length).raw(v);
    }

    byte[] body() {
        return bytes.toByteArray();
    }

    /** The ids the client reads with a 4-byte length and no XOR past the type byte (KeyFilter). */
    static boolean wide(byte t) {
        return t == -90 || t == -120 || t == -31 || t == -41 || t == -60 || t == -92;
    }

    /** -27, -127 and -102 are not counted for resuming (SessionClient.isControlCommand). */
    static boolean control(byte t) {
        return t == -27 || t == -127 || t == -102;
    }
}
