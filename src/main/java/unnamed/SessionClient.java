/*
 * Keeps one shared client link to a server. connect starts a ConnectTask thread, which opens a
 * NetSocket, starts the QueueWorker and a ReadLoop thread, and writes a -27 key request. ReadLoop
 * decodes framed messages: it handles key setup (-27) and session sync (-127) itself and passes
 * every other message to listener. QueueWorker writes queued messages only once encryption is on
 * and writing is enabled. A ticker thread started by the constructor keeps calling
 * checkConnection, which spots a silent link and reconnects; a reconnect sends back sessionId and
 * both message counts so that kept messages the server missed can be written again. These threads
 * share the public fields, and only writeMessage is synchronized.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SessionClient extends KeyFilter
{
    /**
     * Does nothing while a link is running or still being opened. host and port are stored so that
     * checkConnection can later reconnect to the same address.
     */
    public void connect(final String host, final int port) {
        System.out.println("connect to " + host + " port " + port);
        if (!this.running && !this.connecting) {
            System.out.println("connecting");
            this.connectThread = new Thread(new ConnectTask(this, host, port));
            this.connectThread.start();
            this.host = host;
            this.port = port;
        }
    }
    
    /**
     * Each retry raises retryCount. Once it reaches 4, checkConnection gives up resuming and
     * starts a fresh session instead.
     */
    private void retryConnect(final String host, final int port) {
        this.retryCount++;
        connect(host, port);
    }
    
    /**
     * Key setup (-27), sync (-127) and type -102 stay out of sentCount, receivedCount and
     * sentMessages. The counts compared during a resume therefore cover only ordinary messages.
     */
    public static boolean isControlCommand(final PacketBuffer packet) {
        return packet.packetType == -27 || packet.packetType == -127 || packet.packetType == -102;
    }
    
    private static final class ReadLoop implements Runnable
    {
        public final SessionClient owner;
        
        ReadLoop(final SessionClient owner) {
            this.owner = owner;
        }
        
        /**
         * Reads until running is cleared or a read throws, for example at end of stream. A throw
         * leaves the outer try quietly and falls through to the cleanup below.
         */
        public final void run() {
            try {
                while (this.owner.running) {
                    final PacketBuffer packet = this.readMessage();
                    if (packet == null) {
                        break;
                    }
                    // A failing handler is only printed, and the loop goes on to the next message.
                    try {
                        if (packet.packetType == -27) {
                            this.handleKeySetup(packet);
                            continue;
                        }
                        if (packet.packetType == -127) {
                            this.handleSync(packet);
                            continue;
                        }
                        // Only messages handed to the listener refresh lastReceivedTime, the clock
                        // checkConnection uses to judge the link idle; key and sync replies do
                        // not.
                        this.owner.listener.handleMessage(packet);
                        final SessionClient owner = this.owner;
                        final long now = System.currentTimeMillis();
                        owner.lastReceivedTime = now;
                        owner.lastCheckTime = now;
                        this.owner.idleSeconds = 0;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception ex) {}
            // the loop of a link closed meanwhile leaves the link opened since alone
            if (this.owner.running && this.owner.readThread == Thread.currentThread()) {
                if (this.owner.listener != null) {
                    // lastWriteTime is set only when a link opens. A link lost more than 500 ms
                    // after opening reports onDisconnect and restarts the 5 s reconnect timer; one
                    // lost sooner reports onConnectFail. Both listener calls happen only while
                    // serverSynced is false.
                    if (System.currentTimeMillis() - this.owner.lastWriteTime > 500L) {
                        if (!this.owner.serverSynced) {
                            this.owner.listener.onDisconnect();
                        }
                        final SessionClient owner = this.owner;
                        final long timerStart = System.currentTimeMillis();
                        owner.timerNow = timerStart;
                        owner.timerStart = timerStart;
                        this.owner.elapsedSeconds = 0;
                    }
                    else if (!this.owner.serverSynced) {
                        this.owner.listener.onConnectFail();
                    }
                    // Clearing reconnecting lets checkConnection start the next attempt.
                    this.owner.reconnecting = false;
                }
                if (this.owner.connection != null) {
                    this.owner.resetConnection();
                }
            }
        }
        
        // 0: session refused, 1: session resumed (resend what the server missed), 2: counters reset
        private void handleSync(final PacketBuffer pkt) {
            try {
                // Result 0: the server refused the resume. serverSynced clears, the listener is
                // told using the same 500 ms rule as the read loop, and the link is closed.
                final byte result = pkt.dataIn.readByte();
                System.out.println(new StringBuffer("dong bo du lieu r= ").append(result).toString());
                if (result == 0) {
                    this.owner.serverSynced = false;
                    if (System.currentTimeMillis() - this.owner.lastWriteTime > 500L) {
                        this.owner.listener.onDisconnect();
                    }
                    else {
                        this.owner.listener.onConnectFail();
                    }
                    this.owner.disconnect();
                }
                if (result == 1) {
                    int i;
                    PacketBuffer saved;
                    for (i = 0; i < this.owner.sentMessages.size(); ++i) {
                        saved = (PacketBuffer)this.owner.sentMessages.elementAt(i);
                        System.out.println(new StringBuffer("mss luu lai = ").append(saved.packetType).toString());
                    }
                    this.owner.serverSynced = true;
                    final int serverReceived = pkt.dataIn.readInt();
                    int serverSent = pkt.dataIn.readInt();
                    
                    System.out.println(new StringBuffer(" 1 ..... sv nhan duoc ").append(serverReceived).append(" server tra ve ").append(serverSent).toString());
                    System.out.println(new StringBuffer(" 2 ..... client send len ").append(this.owner.sentCount).append(" client nhan duoc ").append(this.owner.receivedCount).toString());
                    // Example: with sentCount 10, serverReceived 7 and 5 kept messages, the index
                    // is 5 - (10 - 7) = 2, so the last 3 kept messages are written again. If more
                    // were lost than are kept, the index clamps to 0 and every kept message is
                    // resent.
                    if (serverReceived != this.owner.sentCount) {
                        i = this.owner.sentMessages.size() - (this.owner.sentCount - serverReceived);
                        if (i < 0) {
                            i = 0;
                        }
                        System.out.println(new StringBuffer("index= ").append(i).toString());
                        this.owner.resendMessages(i);
                    }
                }
                if (result == 2) {
                    // Result 2: the resume is finished, so the counters and the kept list start
                    // from zero and the queue worker may write again.
                    this.owner.writeEnabled = true;
                    this.owner.receivedCount = 0;
                    this.owner.sentCount = 0;
                    this.owner.sentMessages.removeAllElements();
                }
                System.out.println(new StringBuffer("reconnect ok=").append(this.owner.serverSynced).toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Frame with a 4-byte big-endian length after the type byte. It is counted as 5 header
         * bytes plus the bytes of body actually read.
         */
        private PacketBuffer readPacket(final byte packetType) throws Exception {
            int bodyLen = this.owner.input.readInt();
            byte[] data = this.readBody(bodyLen);
            this.owner.bytesReceived += (5 + data.length);
            final PacketBuffer packet = new PacketBuffer(packetType, data);
            if (!isControlCommand(packet)) this.owner.receivedCount++;
            return packet;
        }
        
        // the buffer grows with the bytes that actually arrive instead of the announced length
        private byte[] readBody(final int bodyLen) throws IOException {
            if (bodyLen < 0) {
                throw new IOException("invalid packet length " + bodyLen);
            }
            // The buffer starts at no more than 8192 bytes and doubles each time it fills, capped
            // at bodyLen; the long math keeps the doubling from overflowing. Example: bodyLen
            // 20000 grows 8192, then 16384, then 20000.
            byte[] data = new byte[Math.min(bodyLen, 8192)];
            int totalRead = 0;
            while (totalRead < bodyLen) {
                if (totalRead == data.length) {
                    final byte[] grown = new byte[(int)Math.min(bodyLen, 2L * data.length)];
                    System.arraycopy(data, 0, grown, 0, totalRead);
                    data = grown;
                }
                final int rd = this.owner.input.read(data, totalRead, data.length - totalRead);
                // End of stream stops the read early. The body is then trimmed to what arrived, so
                // the caller may get fewer bytes than announced.
                if (rd == -1) {
                    break;
                }
                if (rd > 0) {
                    totalRead += rd;
                }
            }
            if (totalRead < data.length) {
                final byte[] read = new byte[totalRead];
                System.arraycopy(data, 0, read, 0, totalRead);
                data = read;
            }
            return data;
        }
        
        private PacketBuffer readMessage() throws Exception {
            // The type byte is decrypted first, because it decides between the 4-byte and the
            // 2-byte length frame.
            byte packetType = this.owner.input.readByte();
            if (this.owner.encrypted) {
                packetType = this.owner.decryptReadByte(packetType);
            }
            if (KeyFilter.hasIntLength(packetType)) {
                return readPacket(packetType);
            }

            int bodyLen;
            // The two length bytes and then every body byte are decrypted in stream order.
            // readKeyPos thus advances once per byte, in the same order that writeMessage advances
            // writeKeyPos.
            if (this.owner.encrypted) {
                final byte high = this.owner.input.readByte();
                final byte low = this.owner.input.readByte();
                // The high byte comes first: decrypted bytes 0x01 and 0x2C give a length of 300.
                bodyLen = (this.owner.decryptReadByte(high) & 0xFF) << 8 | (this.owner.decryptReadByte(low) & 0xFF);
            }
            else {
                bodyLen = this.owner.input.readUnsignedShort();
            }
            byte[] data = new byte[bodyLen];
            int rd = 0, totalRead = 0;
            // Stops at end of stream, leaving any unfilled tail of data as zeros.
            while (rd != -1 && totalRead < bodyLen) {
                rd = this.owner.input.read(data, totalRead, bodyLen - totalRead);
                if (rd > 0) {
                    totalRead += rd;
                    this.owner.bytesReceived += (5 + totalRead);
                }
            }

            if (this.owner.encrypted) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = this.owner.decryptReadByte(data[i]);
                }
            }

            final PacketBuffer packet = new PacketBuffer(packetType, data);
            if (!isControlCommand(packet)) this.owner.receivedCount++;
            return packet;
        }
        
        private void handleKeySetup(final PacketBuffer pkt) throws IOException {
            // A keySize of 0 leaves encryption off. Otherwise the key bytes follow, then a UTF
            // session id.
            final byte keySize = pkt.dataIn.readByte();
            System.out.println(new StringBuffer("keysize= ").append(keySize).toString());
            if (keySize != 0) {
                this.owner.key = new byte[keySize];
                int i = 0;
                while (i < keySize) {
                    this.owner.key[i] = pkt.dataIn.readByte();
                    i++;
                }
                // each key byte is chained with the previous one by XOR
                i = 0;
                // Example: raw key {1, 2, 4} becomes {1, 3, 7}.
                while (i < this.owner.key.length - 1) {
                    this.owner.key[i + 1] ^= this.owner.key[i];
                    i++;
                }
                // From here on readMessage decrypts every message, and the QueueWorker may start
                // writing.
                this.owner.encrypted = true;
                final String sessionId = pkt.dataIn.readUTF();
                // On a reconnect the old id is kept, because it is the one sent back to resume.
                if (!this.owner.reconnecting) {
                    this.owner.sessionId = sessionId;
                }
            }
            // When reconnecting, the resume request (-127, type 0) goes out at once, whether or
            // not a key arrived.
            if (this.owner.reconnecting) {
                this.owner.sendSyncRequest((byte)0);
            }
        }
    }

    private static final class ConnectTask implements Runnable
    {
        private final String host;
        public int port;
        public final SessionClient owner;
        
        ConnectTask(final SessionClient owner, final String host, final int port) {
            this.owner = owner;
            this.host = host;
            this.port = port;
        }
        
        /**
         * cancelled is cleared and the 20 s watcher starts before the socket opens. running is set
         * first so that the queue worker and read loop started in openConnection do not exit at
         * once.
         */
        public final void run() {
            SessionClient.cancelled = false;
            new Thread(new CancelWatcher(this)).start();
            this.owner.connecting = true;
            // Priority 1 is Thread.MIN_PRIORITY.
            Thread.currentThread().setPriority(1);
            this.owner.running = true;
            try {
                this.openConnection(this.host, this.port);
                this.owner.listener.onConnectOk();
                // Until this first success, neverConnected keeps checkConnection from doing
                // anything.
                this.owner.neverConnected = false;
                this.owner.retryCount = 0;
            }
            catch (Exception cause) {
                cause.printStackTrace();
                try {
                    Thread.sleep(500L);
                }
                catch (InterruptedException ignored) {}
                // When the watcher has already cancelled the attempt, it has done the cleanup, so
                // nothing more happens here.
                if (!SessionClient.cancelled) {
                    if (this.owner.listener != null) {
                        this.owner.disconnect();
                        // The failure is reported only when the session cannot be resumed.
                        if (!this.owner.serverSynced || !this.owner.reconnectable) {
                            this.owner.listener.onConnectFail();
                        }
                    }
                    return;
                }
            }
        }
        
        /**
         * Order matters. The streams open first, then the writer and reader threads start, then
         * the -27 request is written directly. It bypasses the queue because QueueWorker holds
         * messages until the reply turns encryption on. The request carries 255 on a first
         * connection and 0 when reconnecting.
         */
        private void openConnection(final String host, final int port) throws Exception {
            this.owner.connection = new NetSocket(host, port);
            this.owner.output = this.owner.connection.openOutput();
            this.owner.input = this.owner.connection.openInput();
            new Thread(this.owner.queueWorker).start();
            this.owner.readThread = new Thread(new ReadLoop(this.owner));
            this.owner.readThread.start();
            this.owner.lastWriteTime = System.currentTimeMillis();
            final PacketBuffer packet = new PacketBuffer((byte)(-27));
            if (!this.owner.reconnecting) {
                packet.dataOut.writeByte(255);
            }
            else {
                packet.dataOut.writeByte(0);
            }
            this.owner.writeMessage(packet);
            // connecting clears only after the request is written, so the watcher still treats a
            // link that hangs before this point as failed.
            this.owner.connecting = false;
        }
    }

    // gives up the connection attempt if it is still connecting after 20 seconds
    private static final class CancelWatcher implements Runnable
    {
        private final ConnectTask task;
        
        CancelWatcher(final ConnectTask task) {
            this.task = task;
        }
        
        public final void run() {
            try {
                Thread.sleep(20000L);
            }
            catch (InterruptedException ignored) {}
            final SessionClient owner = this.task.owner;
            // Closing the socket makes a blocked open or read fail. cancelled then tells
            // ConnectTask that the failure was already handled.
            if (owner.connecting) {
                try {
                    owner.connection.close();
                }
                catch (Exception ignored) {}
                SessionClient.cancelled = true;
                owner.connecting = false;
                owner.running = false;
                if (!owner.serverSynced || !owner.reconnectable) {
                    owner.listener.onConnectFail();
                }
                final long now = System.currentTimeMillis();
                owner.timerNow = now;
                owner.timerStart = now;
                owner.reconnecting = false;
                System.out.println(new StringBuffer("is cancel= ").append(SessionClient.cancelled).toString());
            }
        }
    }

    private final class QueueWorker implements Runnable
    {
        private final Vector messages;
        
        {
            this.messages = new Vector();
        }
        
        public final void addMessage(final PacketBuffer packet) {
            this.messages.addElement(packet);
        }
        
        public final void run() {
            // Polls every 10 ms while running. Queued messages wait until a key has arrived and
            // writing is enabled, which holds them back during a resume until sync result 2 or
            // clearSession.
            while (SessionClient.this.running) {
                try {
                    if (SessionClient.this.encrypted && SessionClient.this.writeEnabled) {
                        while (this.messages.size() > 0) {
                            final PacketBuffer packet = (PacketBuffer) this.messages.elementAt(0);
                            messages.removeElementAt(0);
                            writeMessage(packet);
                            // The server reports its own receive count during a resume, and that
                            // count is compared with sentCount.
                            if (!isControlCommand(packet)) {
                                sentCount += 1;
                                // keeps the last 200 messages written for resending after a reconnect
                                if (sentMessages.size() >= 200) {
                                    sentMessages.removeElementAt(0);
                                }
                                sentMessages.addElement(packet);
                            }
                        }
                    }
                    Thread.sleep(10L);
                    continue;
                }
                catch (InterruptedException e) {
                    // ignore
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static SessionClient instance;
    private NetSocket connection;
    private final QueueWorker queueWorker;
    public void disconnect()
    {
        System.out.println("\u0110\u00f3ng socket");
        resetConnection();
    }

    public static SessionClient getInstance()
    {
        return instance;
    }

    public boolean encrypted;

    /**
     * After key setup, each key byte is XORed with the one before it.
     */
    public byte[] key;

    /**
     * Each byte is XORed with the next key byte, and the position wraps at key.length; with a
     * 3-byte key the positions run 0, 1, 2, 0 and so on. key must be set before this is called.
     */
    private byte encryptWriteByte(byte value)
    {
        value = (byte)(key[writeKeyPos++] & 255 ^ value & 255);
        if(writeKeyPos >= key.length)
        {
            writeKeyPos = (byte)(writeKeyPos % key.length);
        }
        return value;
    }

    /**
     * Mirrors encryptWriteByte but keeps its own position, so reading and writing advance
     * independently. resetConnection sets both positions back to 0.
     */
    private byte decryptReadByte(byte value)
    {
        value = (byte)(key[readKeyPos++] & 255 ^ value & 255);
        if(readKeyPos >= key.length)
        {
            readKeyPos = (byte)(readKeyPos % key.length);
        }
        return value;
    }

    private byte readKeyPos;
    private byte writeKeyPos;
    public boolean running;
    public Thread readThread;
    public GameHandler listener;
    public DataInputStream input;
    public boolean connecting;
    public static boolean cancelled = false;
    public Thread connectThread;
    public String host;
    public int port;
    public int retryCount;
    public long lastWriteTime;

    /**
     * Messages already written and counted, kept in order, oldest first, for resendMessages.
     */
    public Vector sentMessages;
    public boolean reconnectable;
    public boolean neverConnected;
    public int receivedCount;
    public int sentCount;
    public boolean writeEnabled;
    /**
     * While true, lost links report no onDisconnect or onConnectFail.
     */
    public boolean serverSynced;
    /**
     * True while a resume attempt is under way. It makes the next key setup keep the old sessionId
     * and send the resume request.
     */
    public boolean reconnecting;
    public String sessionId;
    /**
     * idleSeconds and lastReceivedTime measure silence; timerStart, timerNow and elapsedSeconds
     * time the 5 s wait before a reconnect.
     */
    public int idleSeconds;
    public long lastReceivedTime;
    public long lastCheckTime;
    public long timerStart;
    public long timerNow;
    public int elapsedSeconds;
    private DataOutputStream output;
    public int bytesSent;
    public int bytesReceived;
    public static boolean tickerRunning;

    /**
     * A frame is the type byte, a 2-byte big-endian length, then the body. With encryption on,
     * those bytes pass through encryptWriteByte in that order. The method is synchronized so that
     * frames and the write key position from the queue worker, resends and sync requests do not
     * interleave. IOExceptions are printed and not rethrown, so callers never see a failed write.
     */
    private synchronized void writeMessage(PacketBuffer packet) throws IOException
    {
                byte data[] = packet.toByteArray();
                try
                {
                    if (encrypted)
                    {
                        output.writeByte(encryptWriteByte(packet.packetType));
                    } else
                    {
                        output.writeByte(packet.packetType);
                    }
                    if (data != null)
                    {
                        int bodyLen = data.length;
                        if (encrypted)
                        {
                            output.writeByte(encryptWriteByte((byte)(bodyLen >> 8)));
                            output.writeByte(encryptWriteByte((byte)(bodyLen & 0xFF)));
                        } else
                        {
                            output.writeShort(bodyLen);
                        }
                        if (encrypted)
                        {
                            for (int i = 0; i < data.length; i++)
                            {
                                data[i] = encryptWriteByte(data[i]);
                            }
                        }
                        output.write(data);
                        bytesSent += 5 + data.length;
                    } else
                    {
                        output.writeShort(0);
                        bytesSent += 5;
                    }
                    output.flush();
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
    }

    public void sendSyncRequest(byte type)
    {
        System.out.println("sendSession");
        // With no session id there is nothing to resume, so the queue worker is simply let
        // through.
        if(sessionId == null)
        {
            writeEnabled = true;
            encrypted = true;
            return;
        }
        try
        {
            PacketBuffer packet = new PacketBuffer((byte)-127);
            packet.dataOut.write(type);
            // Type 0 carries the id, then sentCount, then receivedCount. handleSync reads the -127
            // reply.
            if(type == 0)
            {
                packet.dataOut.writeUTF(sessionId);
                packet.dataOut.writeInt(sentCount);
                packet.dataOut.writeInt(receivedCount);
                writeMessage(packet);
            }
            System.out.println(new StringBuffer("gui len server da send= ").append(receivedCount).append(" da nhan = ").append(sentCount).toString());
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    // marks the link stale after 15 s without data; when disconnected, retries once 5 s have passed
    public void checkConnection()
    {
        try
        {
            // Does nothing until a first connection has succeeded.
            if(neverConnected)
            {
                return;
            }
            if(running && !connecting)
            {
                lastCheckTime = System.currentTimeMillis();
                // Example: 16 000 ms since the last message gives idleSeconds 16, which is over
                // 15. Writes stop, and the listener is told using the same 500 ms rule as the read
                // loop.
                idleSeconds = (int)(lastCheckTime - lastReceivedTime) / 1000;
                if(idleSeconds > 15)
                {
                    writeEnabled = false;
                    if(listener != null)
                    {
                        if(System.currentTimeMillis() - lastWriteTime > 500L)
                        {
                            if(!serverSynced)
                            {
                                listener.onDisconnect();
                            }
                            timerStart = timerNow = System.currentTimeMillis();
                            elapsedSeconds = 0;
                        } else
                        if(!serverSynced)
                        {
                            listener.onConnectFail();
                        }
                    }
                }
                return;
            } else
            if(connecting)
            {
                return;
            }
            // While there is no link, the idle clock is kept current so that a new link does not
            // start out idle.
            lastCheckTime = lastReceivedTime = System.currentTimeMillis();
            // An attempt already in progress is not started twice.
            if(reconnecting)
            {
                return;
            }
            timerNow = System.currentTimeMillis();
            elapsedSeconds = (int)(timerNow - timerStart) / 1000;
            if(elapsedSeconds >= 5)
            {
                reconnecting = true;
                elapsedSeconds = 0;
                writeEnabled = false;
                // After 4 retries, or with no session id, a resume is not possible. The session
                // state is cleared and a fresh connect is made; otherwise retryConnect tries to
                // resume with the stored id.
                if(retryCount >= 4 || sessionId == null)
                {
                    disconnect();
                    writeEnabled = true;
                    sessionId = null;
                    reconnectable = false;
                    reconnecting = false;
                    connect(host, port);
                    return;
                }
                if(running)
                {
                    return;
                }
                retryConnect(host, port);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Closes the socket and streams and clears running, which ends the QueueWorker and ReadLoop
     * loops. The key and both key positions reset so that the next key setup starts at position 0.
     * The counts, sentMessages and sessionId are kept for a resume, and both timers restart.
     */
    private void resetConnection()
    {
        System.out.println(new StringBuffer("mat ket noi da gui len tong cong ").append(sentCount).append(" nhan ve tong cong ").append(receivedCount).toString());
        readKeyPos = 0;
        writeKeyPos = 0;
        timerStart = (timerNow = System.currentTimeMillis());
        lastCheckTime = (lastReceivedTime = System.currentTimeMillis());
        try
        {
            encrypted = false;
            key = null;
            reconnecting = false;
            running = false;
            connecting = false;
            if(connection != null)
            {
                connection.close();
                connection = null;
            }
            if(output != null)
            {
                output.close();
                output = null;
            }
            if(input != null)
            {
                input.close();
                input = null;
            }
            readThread = null;
            System.gc();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

        // a new session: no id to resume, and counts and kept messages start afresh, as after a
        // finished resume (-127 [2]); what is queued goes out at once
        public void clearSession()
        {
            sessionId = null;
            reconnecting = false;
            writeEnabled = true;
            receivedCount = 0;
            sentCount = 0;
            sentMessages.removeAllElements();
        }

    // the queue worker sends it, and keeps it once written for resending after a reconnect
    public void queueMessage(PacketBuffer packet)
    {
        queueWorker.addMessage(packet);
    }

    public void resendMessages(int from)
    {
        try
        {
            // Kept messages are written again in order, from index from onward, without being
            // counted again. sendSyncRequest is then called with type 2, and the kept list is
            // emptied even if a write failed.
            for(int j = from; j < sentMessages.size(); j++)
            {
                PacketBuffer packet = (PacketBuffer)sentMessages.elementAt(j);
                writeMessage(packet);
                System.out.println(new StringBuffer("gui lai message ").append(packet.packetType).toString());
            }

            sendSyncRequest((byte)2);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        sentMessages.removeAllElements();
    }

    static 
    {
        // The single shared instance. Its constructor starts the ticker thread as soon as the
        // class loads.
        SessionClient.instance = new SessionClient();
    }

    public SessionClient()
    {
        encrypted = false;
        key = null;
        sentMessages = new Vector();
        // neverConnected keeps checkConnection idle until a first success. serverSynced starting
        // true suppresses lost-link callbacks. The QueueWorker is built here but only started by
        // openConnection.
        neverConnected = true;
        writeEnabled = true;
        serverSynced = true;
        lastReceivedTime = System.currentTimeMillis();
        lastCheckTime = System.currentTimeMillis();
        timerStart = System.currentTimeMillis();
        timerNow = System.currentTimeMillis();
        idleSeconds = 0;
        queueWorker = new QueueWorker();
        bytesSent = 0;
        bytesReceived = 0;
        // runs checkConnection roughly every 40 ms
        new Thread(new Runnable() {
            public final void run()
            {
                try
                {
                    Thread.sleep(100L);
                }
                catch(Exception ignored) { }
                // Clearing this static flag ends the loop at the next tick.
                SessionClient.tickerRunning = true;
                do
                {
                    if(!SessionClient.tickerRunning)
                    {
                        break;
                    }
                    long start = System.currentTimeMillis();
                    checkConnection();
                    long elapsed = System.currentTimeMillis() - start;
                    try
                    {
                        // Example: if checkConnection took 15 ms, the thread sleeps 25 ms, and it
                        // sleeps the full 25 ms again if woken early. A tick of 40 ms or more
                        // sleeps only 1 ms.
                        if(elapsed < 40L)
                        {
                            do
                            {
                                long sleepStart = System.currentTimeMillis();
                                Thread.sleep(40L - elapsed);
                                if(System.currentTimeMillis() - sleepStart >= 40L - elapsed)
                                {
                                    break;
                                }
                            } while(true);
                        } else
                        {
                            Thread.sleep(1L);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                } while(true);
            }
        }
).start();
    }

}
