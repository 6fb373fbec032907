/*
 * Stand-in for the game's server (not the real one): one client's session. It outlives a dropped
 * socket for a while so that the client can resume it with -127, and keeps the counters and the
 * last 200 counted messages that resuming needs (SessionClient.handleSync).
 */
package server;

import java.util.ArrayDeque;

final class Session {
    final String id;
    Conn conn;
    long droppedAt;
    int sent;
    int received;
    private final ArrayDeque<Msg> history = new ArrayDeque<Msg>();

    Account account;
    Board board;
    /** Room size of the last room list shown; the list's "create area" row asks for it. */
    int listSize = 1;
    Board passwordBoard;
    /** Lost a training match and still sits on its result: a start must resend the terrain. */
    boolean lostTraining;

    Session(String id, Conn conn) {
        this.id = id;
        this.conn = conn;
    }

    void send(Msg m) {
        if (!Msg.control(m.type)) {
            sent++;
            history.addLast(m);
            if (history.size() > 200) {
                history.removeFirst();
            }
        }
        Conn c = conn;
        if (c != null) {
            c.write(m);
        }
    }

    void dropped() {
        conn = null;
        droppedAt = System.currentTimeMillis();
    }

    /**
     * -127 [0][sessionId][int clientSent][int clientReceived] on a new socket: answer 1 with our
     * counters, resend what the client missed, then 2, after which both sides count from zero.
     */
    void resume(Conn c, int clientReceived) {
        if (conn != null && conn != c) {
            conn.close();
        }
        conn = c;
        droppedAt = 0;
        c.session = this;
        c.write(new Msg(-127).b(1).i(received).i(sent));
        int missed = sent - clientReceived;
        int skip = history.size() - missed;
        int n = 0;
        for (Msg m : history) {
            if (missed > 0 && n++ >= skip) {
                c.write(m);
            }
        }
        c.write(new Msg(-127).b(2));
        sent = 0;
        received = 0;
        history.clear();
    }

    boolean online() {
        return conn != null;
    }
}
