/*
 * Stand-in for the game's server (not the real one): a plain Java SE program that speaks the
 * client's wire protocol on loopback, so that the client's jobs after the server screen run.
 * It answers every request from the request and its own in-memory state.
 *
 *   java -cp target/classes server.GameServer [gamePort] [httpPort]      (19150 and 19151)
 *
 * The HTTP port serves the server list at /srvip/; the game port takes the client's socket.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class GameServer {
    /** Every request, timer and drop is handled under this one lock. */
    static final Object LOCK = new Object();
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();
    static final Map<String, Session> SESSIONS = new HashMap<String, Session>();
    static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    static final Map<Integer, Account> ACCOUNTS_BY_ID = new HashMap<Integer, Account>();
    static final Map<String, Account> GUESTS = new HashMap<String, Account>();
    /** How long a dropped session waits to be resumed (-127). */
    private static final long RESUME_MS = 60000;
    private static int nextSession = 1;
    private static int nextAccount = 1001;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int gamePort = args.length > 0 ? Integer.parseInt(args[0]) : 19150;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 19151;
        if (gamePort < 1 || gamePort > 32767) {
            throw new IllegalArgumentException("the client keeps the game port in a short: 1..32767");
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // two entries that reach this server (by address and by name), so the client's server
        // choice has a list to open
        final byte[] list = ("Local:127.0.0.1:" + gamePort + ":0,Local 2:localhost:" + gamePort + ":0").getBytes("UTF-8");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/srvip/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                ex.sendResponseHeaders(200, list.length);
                OutputStream out = ex.getResponseBody();
                out.write(list);
                out.close();
            }
        });
        http.start();
        TIMER.scheduleAtFixedRate(new Runnable() {
            public void run() {
                synchronized (LOCK) {
                    tick();
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
        ServerSocket server = new ServerSocket(gamePort, 50, loopback);
        System.out.println("Stand-in game server on 127.0.0.1:" + gamePort + ", server list at http://127.0.0.1:"
                + httpPort + "/srvip/");
        while (true) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            new Thread(new Conn(socket)).start();
        }
    }

    /** Every 5 s: a -102 keep-alive to each client (it drops the link after 15 s of silence); expire old sessions. */
    private static void tick() {
        long now = System.currentTimeMillis();
        for (Session s : new ArrayList<Session>(SESSIONS.values())) {
            if (s.online()) {
                s.send(new Msg(-102));
            } else if (now - s.droppedAt > RESUME_MS) {
                logout(s);
            }
        }
    }

    static Session newSession(Conn c) {
        Session s = new Session("s" + nextSession++ + "-" + Long.toHexString(System.nanoTime()), c);
        SESSIONS.put(s.id, s);
        return s;
    }

    static Account newAccount(String user, String pass, boolean guest) {
        Account a = new Account(nextAccount++, user, pass, guest);
        if (user == null) {
            a.user = "khach" + a.id;
        }
        ACCOUNTS.put(a.user, a);
        ACCOUNTS_BY_ID.put(a.id, a);
        return a;
    }

    /** The session ends: it leaves its board and its account goes offline. */
    static void logout(Session s) {
        SESSIONS.remove(s.id);
        if (s.board != null) {
            s.board.leave(s);
        }
        if (s.account != null && s.account.session == s) {
            s.account.session = null;
        }
        s.account = null;
    }

    static void handle(Session s, byte type, byte[] body) {
        if (!Msg.control(type)) {
            s.received++;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        try {
            if (!dispatch(s, type, body.length, in)) {
                System.out.println("[server] unknown request " + type + " (" + body.length + " bytes)");
                s.send(new Msg(10).u(""));
            }
        } catch (IOException e) {
            System.out.println("[server] short request " + type + " (" + body.length + " bytes)");
            s.send(new Msg(10).u(""));
        }
    }

    /** Returns false for an id it does not know (or one that needs a login first). */
    private static boolean dispatch(Session s, byte type, int length, DataInputStream in) throws IOException {
        switch (type) {
            case -127: {
                in.readByte();
                Session old = SESSIONS.get(in.readUTF());
                in.readInt();
                int clientReceived = in.readInt();
                if (old == null || old == s) {
                    s.conn.write(new Msg(-127).b(0));
                } else {
                    SESSIONS.remove(s.id);
                    old.resume(s.conn, clientReceived);
                }
                return true;
            }
            case 114:
                s.send(new Msg(-30).b(Data.VERSION).b(Data.VERSION).b(Data.VERSION));
                // the big-image version: at scale 1 the client keeps its own sheets and shows the server screen
                s.send(new Msg(-60).b(0).b(Data.VERSION).u("Big"));
                return true;
            case -38:
                s.send(new Msg(-38).raw(Data.mapTable()));
                return true;
            case -31:
                s.send(new Msg(-31).raw(Data.dataTables()));
                return true;
            case -32:
                s.send(new Msg(-32).raw(Data.itemTable()));
                return true;
            case -41: {
                int id = in.readShort();
                s.send(new Msg(-41).s(id).arr(Data.sprite(id)));
                return true;
            }
            case -40: {
                int id = in.readShort();
                byte[] png = Data.shape(300 + id, 10, 10, true);
                s.send(new Msg(-40).s(id).b(0).s(png.length).raw(png));
                return true;
            }
            case -112: {
                int id = in.readShort();
                s.send(new Msg(-112).s(id).arr(new byte[0]).arr(Data.shape(400 + id, 16, 16, true)));
                return true;
            }
            case 126: {
                int id = in.readShort();
                Data.Land land = Data.LANDS.get(id);
                if (land == null) {
                    return false;
                }
                s.send(new Msg(126).s(id).s(land.png().length).raw(land.png()));
                return true;
            }
            case -58:
                Menu.guest(s, in);
                return true;
            case 1:
                Menu.login(s, in);
                return true;
            case -71:
                Menu.register(s, in);
                return true;
            case -99:
                Menu.character(s, in);
                return true;
            case -92:
                return true; // the holes a client dug: the server digs its own
            case 58:
                return true; // the provider id a client sends on each (re)connect: nothing to answer
            default:
                break;
        }
        if (s.account == null || !s.account.hasCharacter()) {
            return false;
        }
        Board b = s.board;
        switch (type) {
            case 81: Menu.password(s, in); return true;
            case -14: Menu.listPage(s, in); return true;
            case -121:
                s.account.sendLists();
                s.send(new Msg(-121));
                return true;
            case 103: Menu.shop(s); return true;
            case -43: Menu.shopPage(s, in); return true;
            case 72: Menu.buy(s, in); return true;
            case -12: Menu.special(s, in); return true;
            case -44: Menu.moveItem(s, in); return true;
            case -48: Menu.sell(s, in); return true;
            case -65: Menu.inlay(s, in); return true;
            case -66: Menu.combine(s, in); return true;
            case -46: Menu.stats(s, in); return true;
            case 26: {
                int slot = in.readByte();
                if (length == 1 && b != null && b.state == Board.PLAY) {
                    b.useItem(s, slot);
                } else if (length == 2) {
                    Menu.use(s, slot, in.readByte() == 1);
                } else {
                    s.send(new Msg(10).u(""));
                }
                return true;
            }
            case 29: {
                int op = in.readByte();
                if (op == 0) {
                    Menu.friendList(s);
                } else if (op == 1) {
                    Menu.friend(s, 1, in.readInt());
                } else if (op == 2) {
                    Board.invite(s, in.readInt());
                } else {
                    return false;
                }
                return true;
            }
            case -25: {
                int op = in.readByte();
                Menu.friend(s, op, in.readInt());
                return true;
            }
            case 32: Menu.friend(s, 1, in.readInt()); return true;
            case 5: Menu.chat(s, in); return true;
            case -57: Menu.ranking(s); return true;
            case -23: Menu.missions(s, in); return true;
            case -4: Menu.serverMenu(s); return true;
            case -47: Menu.serverMenuPick(s, in.readByte()); return true;
            case -62: Menu.topUp(s); return true;
            case -117: case -118: case -119: case -113: case -105: case -103: case -104: case -106:
            case -110: case -109: case -111:
                Clan.handle(s, type, in);
                return true;
            case -28: Board.rooms(s, in); return true;
            case 8: {
                int room = in.readByte(), num = in.readByte();
                Board.join(s, room, num, in.readUTF());
                return true;
            }
            case 35: Board.quickPlay(s); return true;
            case 78: {
                if (!in.readBoolean()) {
                    return false;
                }
                Msg m = new Msg(78).z(true);
                ArrayList<Account> idle = new ArrayList<Account>();
                for (Session x : SESSIONS.values()) {
                    if (x != s && x.account != null && x.account.hasCharacter() && x.board == null && idle.size() < 20) {
                        idle.add(x.account);
                    }
                }
                m.b(idle.size());
                for (Account a : idle) {
                    m.u(a.name).i(a.id).b(0).i(a.exp).b(a.level()).b(0);
                    for (int i = 0; i < 5; i++) {
                        m.s(a.look(i));
                    }
                }
                s.send(m);
                return true;
            }
            default:
                break;
        }
        if (b == null) {
            return false;
        }
        switch (type) {
            case 15: b.leave(s); return true;
            case 16: b.ready(s, in.readBoolean()); return true;
            case 19: b.setBet(s, in.readInt()); return true;
            case 11: b.kick(s, in.readInt()); return true;
            case 9: b.chat(s, in.readUTF()); return true;
            case 75: b.setMap(s, in.readByte()); return true;
            case 20: b.twenty(s); return true;
            case -67: b.loaded(s); return true;
            case 21: case 53: b.move(s, in.readShort(), in.readShort()); return true;
            case 22: {
                int bullet = in.readByte(), x = in.readShort(), y = in.readShort(), angle = in.readShort();
                int power = in.readByte();
                b.fire(s, bullet, x, y, angle, power);
                return true;
            }
            case 23: b.animated(s); return true;
            case 49: b.skip(s); return true;
            default:
                return false;
        }
    }

    private GameServer() {
    }
}
