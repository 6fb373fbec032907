/*
 * Stand-in for the game's server (not the real one): one client socket. It answers the plain -27
 * key request with a random key, then XORs every byte both ways with the chained key, as the
 * client's SessionClient does: client to server always [type][u16 length][body]; server to
 * client the same, except the KeyFilter ids, whose 4-byte length and body go out raw.
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

final class Conn implements Runnable {
    private static final Random RANDOM = new Random();
    private final Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private byte[] key;
    private int readPos;
    private int writePos;
    private boolean closed;
    Session session;

    Conn(Socket socket) {
        this.socket = socket;
    }

    public void run() {
        try {
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // The client's first message is plain: -27 with 255 (new) or 0 (reconnect).
            byte type = in.readByte();
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            if (type != -27) {
                throw new IOException("expected -27, got " + type);
            }
            byte[] raw = new byte[16];
            RANDOM.nextBytes(raw);
            key = raw.clone();
            for (int i = 0; i < key.length - 1; i++) {
                key[i + 1] ^= key[i];
            }
            synchronized (GameServer.LOCK) {
                // under the lock, so that no keep-alive can go out before this plain reply
                session = GameServer.newSession(this);
                byte[] reply = new Msg(-27).b(raw.length).raw(raw).u(session.id).body();
                synchronized (this) {
                    out.writeByte(-27);
                    out.writeShort(reply.length);
                    out.write(reply);
                    out.flush();
                }
            }
            while (true) {
                type = decode(in.readByte());
                int length = (decode(in.readByte()) & 0xFF) << 8 | (decode(in.readByte()) & 0xFF);
                body = new byte[length];
                in.readFully(body);
                for (int i = 0; i < length; i++) {
                    body[i] = decode(body[i]);
                }
                synchronized (GameServer.LOCK) {
                    GameServer.handle(session, type, body);
                }
            }
        } catch (IOException e) {
            // the client went away
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            close();
            synchronized (GameServer.LOCK) {
                if (session != null && session.conn == this) {
                    session.dropped();
                }
            }
        }
    }

    private byte decode(byte b) {
        b ^= key[readPos++];
        if (readPos >= key.length) {
            readPos = 0;
        }
        return b;
    }

    private byte encode(int b) {
        b ^= key[writePos++];
        if (writePos >= key.length) {
            writePos = 0;
        }
        return (byte) b;
    }

    synchronized void write(Msg m) {
        if (closed || key == null) {
            return;
        }
        byte[] body = m.body();
        try {
            out.writeByte(encode(m.type));
            if (Msg.wide(m.type)) {
                out.writeInt(body.length);
                out.write(body);
            } else {
                if (body.length > 0xFFFF) {
                    throw new IllegalStateException("message " + m.type + " too long: " + body.length);
                }
                out.writeByte(encode(body.length >> 8));
                out.writeByte(encode(body.length));
                for (int i = 0; i < body.length; i++) {
                    body[i] = encode(body[i]);
                }
                out.write(body);
            }
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    synchronized void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
