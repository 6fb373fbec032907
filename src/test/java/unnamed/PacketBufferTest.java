/*
 * Checks how PacketBuffer.readByteArray reads a big-endian int count followed by that many bytes,
 * and that it returns null when the count cannot be met.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class PacketBufferTest {

    /**
     * Writes the count, then present bytes valued 1 to present, so the stated length and the bytes
     * that follow can disagree.
     */
    private static DataInputStream lengthThenBytes(int length, int present) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(length);
        for (int i = 0; i < present; i++) {
            out.writeByte(i + 1);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void readByteArrayReadsTheCountedBytes() throws IOException {
        // A count of 3 over five bytes yields only the first three; the extra two stay unread.
        assertArrayEquals(new byte[] {1, 2, 3}, PacketBuffer.readByteArray(lengthThenBytes(3, 5)));
    }

    @Test
    public void readByteArrayRefusesALengthOutOfRange() throws IOException {
        // The test expects null for a negative count and for a count of 9 when only four bytes
        // follow.
        assertNull(PacketBuffer.readByteArray(lengthThenBytes(-1, 4)));
        assertNull(PacketBuffer.readByteArray(lengthThenBytes(9, 4)));
    }
}
