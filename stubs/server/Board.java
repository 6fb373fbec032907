/*
 * Stand-in for the game's server (not the real one): rooms, boards (the waiting room) and the
 * battle. The battle runs on the server: turn order and time (24), wind (25), bullet paths it
 * computes over its own copy of the terrain (22), damage and HP (51), falls, pills (109) and the
 * result (50, 52, 97, 105). A board with players on one side only gets a bot on the other, which
 * moves and fires through the same rules.
 */
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class Board {
    static final List<Board> ALL = new ArrayList<Board>();
    static final int WAIT = 0, LOAD = 1, PLAY = 2;
    static final int TURN_SECONDS = 20;
    /** A pill explodes after this many turns and takes its damage off everyone this near it. */
    static final int PILL_TURNS = 3, PILL_REACH = 60;
    private static final int[] BOT_LOOK = {6, 7, 8, 10, 9, 27};
    private static int nextBotId = 500;
    private static final Random RANDOM = new Random();

    static final class Seat {
        final Session session;
        final int id;
        final String name;
        boolean ready;
        int x, y, hp, maxHp, bullet;
        boolean alive;
        /** The special (26 with 100) is armed: the next shot strikes with it. */
        boolean special;

        Seat(Session session, int id, String name) {
            this.session = session;
            this.id = id;
            this.name = name;
        }

        boolean bot() {
            return session == null;
        }
    }

    /** A pill on the ground (109): it falls when the ground under it goes. */
    static final class Pill {
        final int id, damage;
        int x, y, turns;

        Pill(int id, int x, int y, int damage) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.damage = damage;
        }
    }

    final int room, num;
    final Seat[] seats;
    int mapId;
    int bet;
    String password = "";
    Session owner;
    final boolean training;
    int state = WAIT;
    private Terrain terrain;
    private int turn = -1;
    private boolean shotFlying;
    private int windX, windY;
    private final List<Pill> pills = new ArrayList<Pill>();
    /** Bumped on every step of the battle; a timer that finds it changed does nothing. */
    private int epoch;
    private final Set<Session> waiting = new HashSet<Session>();

    private Board(int room, int num, boolean training) {
        this.room = room;
        this.num = num;
        this.training = training;
        seats = new Seat[room * 2];
        mapId = Data.MAPS[RANDOM.nextInt(Data.MAPS.length)].id;
        ALL.add(this);
    }

    private static Board find(int room, int num) {
        for (Board b : ALL) {
            if (b.room == room && b.num == num) {
                return b;
            }
        }
        return null;
    }

    private static Board create(Session s, int room, int num) {
        if (num < 0) {
            num = 1;
            while (find(room, num) != null) {
                num++;
            }
        }
        Board b = new Board(room, num, !s.account.trained);
        b.join(s, "");
        return b;
    }

    // ---- requests outside a board ------------------------------------------------------------

    /** -28: 0 find, 1 [n] rooms of size n (0: create in the listed area), 2 [room*1000+area], 3 [password]. */
    static void rooms(Session s, java.io.DataInputStream in) throws java.io.IOException {
        int type = in.readByte();
        if (type == 0) {
            list(s, 0);
        } else if (type == 1) {
            int n = in.readByte();
            if (n == 0) {
                create(s, s.listSize, -1);
            } else if (n > 0 && n <= 4) {
                list(s, n);
            } else {
                list(s, 0);
            }
        } else if (type == 2) {
            int code;
            try {
                code = Integer.parseInt(in.readUTF().trim());
            } catch (NumberFormatException e) {
                code = -1;
            }
            int room = code / 1000, num = code % 1000;
            if (code < 0 || room < 1 || room > 4 || num > 127) {
                s.send(new Msg(10).u("Không tìm thấy khu vực này"));
                return;
            }
            Board b = find(room, num);
            if (b == null) {
                create(s, room, num);
            } else {
                b.tryJoin(s, "");
            }
        } else if (type == 3) {
            String pwd = in.readUTF();
            Board b = s.passwordBoard;
            s.passwordBoard = null;
            if (b == null || !ALL.contains(b)) {
                s.send(new Msg(10).u("Khu vực không còn tồn tại"));
            } else {
                b.tryJoin(s, pwd);
            }
        } else {
            s.send(new Msg(10).u(""));
        }
    }

    private static void list(Session s, int size) {
        s.listSize = size <= 0 ? 1 : size;
        Msg m = new Msg(-28).b(0).b(-1).u(size <= 0 ? "Khu vực đang chờ" : "Khu vực " + size + " VS " + size);
        for (Board b : ALL) {
            if (b.training || (size <= 0 ? b.state != WAIT : b.room != size)) {
                continue;
            }
            int n = 0;
            for (int i = 0; i < b.seats.length; i++) {
                if (b.seats[i] != null) {
                    n++;
                }
            }
            m.b(b.room).b(b.num).b(b.mapId).b(n).b(b.seats.length).i(b.bet);
        }
        s.send(m);
    }

    /** 8 [room][area][password]. */
    static void join(Session s, int room, int num, String pwd) {
        Board b = find(room, num);
        if (b == null) {
            s.send(new Msg(10).u("Khu vực không còn tồn tại"));
        } else {
            b.tryJoin(s, pwd);
        }
    }

    /** Quick play: the client skips the waiting room (MainMenu.inGame), so a new 1 VS 1 board starts at once. */
    static void quickPlay(Session s) {
        create(s, 1, -1).start(s);
    }

    /** 29 [2][id]: invites a player to the caller's board (78). */
    static void invite(Session s, int id) {
        Account a = GameServer.ACCOUNTS_BY_ID.get(id);
        Board b = s.board;
        if (b == null || a == null || a.session == null || a.session.board != null) {
            s.send(new Msg(10).u(a == null || a.session == null ? "Người chơi không trực tuyến" : ""));
            return;
        }
        a.session.send(new Msg(78).z(false).u(s.account.name + " mời bạn vào khu vực " + b.room + "-" + b.num)
                .b(b.room).b(b.num).u(b.room + "-" + b.num));
        s.send(new Msg(10).u(""));
    }

    // ---- the waiting room ----------------------------------------------------------------------

    private int freeSlot() {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == null) {
                return i;
            }
        }
        for (int i = 0; i < seats.length; i++) {
            if (seats[i].bot()) {
                return i;
            }
        }
        return -1;
    }

    private void tryJoin(Session s, String pwd) {
        if (s.board == this) {
            s.send(new Msg(10).u(""));
        } else if (state != WAIT) {
            s.send(new Msg(10).u("Khu vực đang thi đấu"));
        } else if (!password.equals(pwd)) {
            if (pwd.isEmpty()) {
                s.passwordBoard = this;
                s.send(new Msg(-28).b(1));
            } else {
                s.send(new Msg(10).u("Sai mật khẩu"));
            }
        } else if (freeSlot() < 0) {
            s.send(new Msg(10).u("Khu vực đã đủ người"));
        } else {
            join(s, pwd);
        }
    }

    /** The board join flow: 76, 8 per occupant, 92, 75 map, 16 ready states, 19 bet. */
    private void join(Session s, String pwd) {
        if (s.board != null) {
            s.board.leave(s);
        }
        int slot = freeSlot();
        if (seats[slot] != null) {
            remove(slot);
        }
        Account a = s.account;
        seats[slot] = new Seat(s, a.id, a.name);
        s.board = this;
        if (owner == null) {
            owner = s;
        }
        s.send(new Msg(76).b(room).b(num).u("Khu vực " + room + "-" + num).b(0));
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null) {
                s.send(seatMsg(i));
            }
        }
        s.send(new Msg(92).s(0));
        s.send(new Msg(75).b(mapId));
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null) {
                s.send(new Msg(16).i(seats[i].id).z(seats[i].ready));
            }
        }
        s.send(new Msg(19).s(0).i(bet));
        s.send(new Msg(10).u(""));
        others(s, seatMsg(slot));
    }

    /** 8: slot, id, name, short, exp, look, board money, cup turn and round, clan id [icon]. */
    private Msg seatMsg(int slot) {
        Seat seat = seats[slot];
        Msg m = new Msg(8).b(slot).i(seat.id).u(seat.name).s(0);
        if (seat.bot()) {
            m.i(training ? 0 : owner.account.exp);
            for (int i = 0; i < 6; i++) {
                m.s(BOT_LOOK[i]);
            }
            return m.i(bet).b(0).b(0).i(-1);
        }
        Account a = seat.session.account;
        m.i(a.exp);
        a.lookWornOrder(m);
        m.i(bet).b(0).b(0);
        return a.clan == null ? m.i(-1) : m.i(a.clan.id).s(a.clan.icon);
    }

    private void all(Msg m) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && !seats[i].bot()) {
                seats[i].session.send(m);
            }
        }
    }

    private void others(Session s, Msg m) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && !seats[i].bot() && seats[i].session != s) {
                seats[i].session.send(m);
            }
        }
    }

    private int slotOf(Session s) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && seats[i].session == s) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasHumans() {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && !seats[i].bot()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a seat away and tells the others (14 [id][money]). The leaver is not told: it has left
     * its board itself, and its own 14 would empty the fighters of the battle it may still show
     * (a won training match sends 15 under its result).
     */
    private void remove(int slot) {
        Seat seat = seats[slot];
        seats[slot] = null;
        all(new Msg(14).i(seat.id).i(bet));
        if (!seat.bot()) {
            seat.session.board = null;
        }
    }

    /** 15, or a session that timed out. */
    void leave(Session s) {
        int slot = slotOf(s);
        if (slot < 0) {
            s.board = null;
            return;
        }
        remove(slot);
        if (!hasHumans()) {
            ALL.remove(this);
            epoch++;
            return;
        }
        if (owner == s) {
            owner = null;
            for (int i = 0; i < seats.length && owner == null; i++) {
                if (seats[i] != null && !seats[i].bot()) {
                    owner = seats[i].session;
                }
            }
        }
        if (state != WAIT) {
            waiting.remove(s);
            boolean[] team = teams();
            if (!team[0] || !team[1]) {
                finish(team[0] ? 0 : team[1] ? 1 : -1);
            } else if (state == LOAD) {
                if (waiting.isEmpty()) {
                    begin();
                }
            } else if (slot == turn && !shotFlying) {
                nextTurn(true);
            } else if (shotFlying && waiting.isEmpty()) {
                afterShot();
            }
        }
    }

    /** Which sides (even and odd slots) still have someone standing. */
    private boolean[] teams() {
        boolean[] team = new boolean[2];
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && (state == WAIT || seats[i].alive)) {
                team[i % 2] = true;
            }
        }
        return team;
    }

    void ready(Session s, boolean ready) {
        int slot = slotOf(s);
        if (slot >= 0 && state == WAIT) {
            seats[slot].ready = ready;
            all(new Msg(16).i(seats[slot].id).z(ready));
        }
    }

    void setBet(Session s, int money) {
        if (s != owner || state != WAIT || money < 0 || money > s.account.money) {
            s.send(new Msg(10).u(money > s.account.money ? "Không đủ xu để đặt cược" : ""));
            return;
        }
        bet = money;
        all(new Msg(19).s(0).i(bet));
    }

    void chat(Session s, String text) {
        all(new Msg(9).i(s.account.id).u(text));
    }

    /** 75 from the owner: another map for the board. */
    void setMap(Session s, int id) {
        if (s != owner || state != WAIT || Data.map(id) == null) {
            s.send(new Msg(10).u(""));
            return;
        }
        mapId = id;
        all(new Msg(92).s(0));
        all(new Msg(75).b(mapId));
    }

    /** 11 [int]: the owner removes a player (11 then 14). */
    void kick(Session s, int id) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && seats[i].id == id && seats[i].session != s) {
                if (s != owner || state != WAIT) {
                    break;
                }
                all(new Msg(11).s(0).i(id).u("Bạn đã bị chủ phòng mời ra khỏi khu vực"));
                remove(i);
                return;
            }
        }
        s.send(new Msg(10).u(""));
    }

    /**
     * 20 from a board member: during loading (the client is on its battle screen) it says the land
     * images are in; in the waiting room it is the owner's start (and a lost training match's retry).
     */
    void twenty(Session s) {
        if (state == LOAD) {
            loaded(s);
        } else if (state == WAIT) {
            start(s);
        }
    }

    void loaded(Session s) {
        if (state == LOAD && waiting.remove(s) && waiting.isEmpty()) {
            begin();
        }
    }

    // ---- the battle ------------------------------------------------------------------------------

    private void start(Session s) {
        if (s != owner) {
            s.send(new Msg(10).u("Chỉ chủ phòng mới có thể bắt đầu"));
            return;
        }
        for (int i = 0; i < seats.length; i++) {
            Seat seat = seats[i];
            if (seat == null) {
                continue;
            }
            if (!seat.bot() && seat.session != owner && !seat.ready) {
                s.send(new Msg(10).u(seat.name + " chưa sẵn sàng"));
                return;
            }
            if (!seat.bot() && seat.session.account.money < bet) {
                s.send(new Msg(10).u(seat.name + " không đủ xu để cược"));
                return;
            }
        }
        boolean[] team = teams();
        if (!team[0] || !team[1]) {
            int slot = -1;
            for (int i = team[0] ? 1 : 0; i < seats.length && slot < 0; i += 2) {
                if (seats[i] == null) {
                    slot = i;
                }
            }
            if (slot < 0) {
                s.send(new Msg(10).u("Cần người chơi ở đội bên kia"));
                return;
            }
            seats[slot] = new Seat(null, nextBotId++, "Người máy");
            all(seatMsg(slot));
        }
        Data.MapDef map = Data.map(mapId);
        terrain = new Terrain(map);
        List<Short> guns = new ArrayList<Short>();
        int count = 0;
        for (int i = 0; i < seats.length; i++) {
            Seat seat = seats[i];
            if (seat == null) {
                continue;
            }
            count++;
            for (int tries = 0; tries < 100; tries++) {
                int half = map.w / 2;
                seat.x = (i % 2 == 0 ? 40 : half + 40) + RANDOM.nextInt(half - 80);
                seat.y = terrain.surface(seat.x);
                if (seat.y > Terrain.HEIGHT && seat.y < map.h - 20) {
                    break;
                }
            }
            seat.maxHp = seat.bot() ? (training ? 500 : 1000) : 1000 + 20 * seat.session.account.stats[2];
            seat.hp = seat.maxHp;
            seat.alive = true;
            // a client fires its worn weapon's part id (its gun); the bot fires gun 0
            seat.bullet = seat.bot() ? 0 : seat.session.account.look(5);
            if (seat.bullet >= 0 && !guns.contains((short) seat.bullet)) {
                guns.add((short) seat.bullet);
            }
        }
        placePills();
        Msg go = new Msg(20).b(mapId).b(count);
        for (int i = 0; i < 8; i++) {
            if (i < seats.length && seats[i] != null) {
                go.s(seats[i].x).s(seats[i].y).s(seats[i].hp).s(seats[i].maxHp);
            } else {
                go.s(-1);
            }
        }
        go.b(0).b(guns.size());
        for (Short g : guns) {
            go.s(g);
        }
        state = LOAD;
        epoch++;
        waiting.clear();
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == null || seats[i].bot()) {
                continue;
            }
            Session h = seats[i].session;
            waiting.add(h);
            if (h.lostTraining) {
                // Still on its battle screen, where 75 is ignored: put the pristine lands back (-92).
                h.lostTraining = false;
                Msg px = new Msg(-92).b(0).b(map.lands.length);
                for (int l = 0; l < map.lands.length; l++) {
                    int[] argb = Data.LANDS.get(map.lands[l][0]).argb;
                    px.s(l).i(argb.length);
                    for (int k = 0; k < argb.length; k++) {
                        px.i(argb[k]);
                    }
                }
                h.send(px);
            } else {
                h.send(new Msg(92).s(0));
                h.send(new Msg(75).b(mapId));
            }
            for (int k = 0; k < seats.length; k++) {
                if (seats[k] != null) {
                    h.send(seatMsg(k));
                }
            }
            h.send(h.account.itemCounts());
            h.send(go);
        }
        later(3000, 0);
    }

    /** Everyone has loaded (or the wait ran out): the first turn. */
    private void begin() {
        state = PLAY;
        turn = owner == null ? 0 : Math.max(0, slotOf(owner));
        for (Pill p : pills) {
            all(new Msg(109).b(0).b(p.id).i(p.x).i(p.y).b(p.damage));
        }
        nextTurn(false);
    }

    /** 25 wind, then 24 the turn (slot, position, no hints, seconds). */
    private void nextTurn(boolean advance) {
        if (advance) {
            for (int k = 1; k <= seats.length; k++) {
                int i = (turn + k) % seats.length;
                if (seats[i] != null && seats[i].alive) {
                    turn = i;
                    break;
                }
            }
        }
        epoch++;
        shotFlying = false;
        waiting.clear();
        windX = RANDOM.nextInt(21) - 10;
        windY = 0;
        all(new Msg(25).b(windX).b(windY));
        Seat t = seats[turn];
        all(new Msg(24).b(turn).s(t.x).s(t.y).b(0).b(TURN_SECONDS));
        if (t.bot()) {
            later(1500, 1);
        } else {
            later((TURN_SECONDS + 5) * 1000L, 3);
        }
    }

    /** 21 / 53: where a player's client walked or fell to; the others see it as 21. */
    void move(Session s, int x, int y) {
        int slot = slotOf(s);
        if (slot < 0 || state != PLAY || !seats[slot].alive) {
            return;
        }
        seats[slot].x = Math.max(0, Math.min(terrain.w - 1, x));
        seats[slot].y = Math.max(0, Math.min(terrain.h - 1, y));
        others(s, new Msg(21).b(slot).s(seats[slot].x).s(seats[slot].y));
    }

    /** 22 from the player whose turn it is. */
    void fire(Session s, int bullet, int x, int y, int angle, int power) {
        int slot = slotOf(s);
        if (state == PLAY && slot == turn && !shotFlying) {
            shoot(slot, bullet, x, y, angle, power);
        }
    }

    /** 49: the turn ends without a shot. */
    void skip(Session s) {
        if (state == PLAY && slotOf(s) == turn && !shotFlying) {
            afterShot();
        }
    }

    /** 23: this client has played the shot's animations. */
    void animated(Session s) {
        if (state == PLAY && shotFlying && waiting.remove(s) && waiting.isEmpty()) {
            afterShot();
        }
    }

    /** 26 [slot] in battle: a backpack item (a potion heals), or 100, the special. */
    void useItem(Session s, int index) {
        int slot = slotOf(s);
        if (state != PLAY || slot < 0 || !seats[slot].alive) {
            return;
        }
        Seat seat = seats[slot];
        Account a = s.account;
        if (index == 100) {
            seat.special = true;
            all(new Msg(26).b(slot).b(100).s(0));
            return;
        }
        if (index < 0 || index >= a.backpack.size()) {
            s.send(new Msg(10).u(""));
            return;
        }
        int cs = a.backpack.get(index);
        int tid = a.carried[cs].tid;
        a.useOne(cs);
        // 26 [slot][item][icon shown]; a potion's new HP follows as 51. The user's bag (-42) and
        // the carried stack's count (-35 [2][slot][count]) follow the use.
        all(new Msg(26).b(slot).b(tid).s(Data.icon(tid)));
        s.send(a.backpack());
        s.send(new Msg(-35).b(2).b(cs).b(a.carried[cs] == null ? 0 : a.carried[cs].qty));
        if (Data.type[tid] == Data.POTION) {
            seat.hp = Math.min(seat.maxHp, seat.hp + Data.value[tid]);
            all(new Msg(51).b(slot).s(seat.hp).b(0));
        }
    }

    private void shoot(int slot, int bullet, int x, int y, int angle, int power) {
        Seat shooter = seats[slot];
        int n = seats.length;
        int[] ax = new int[n], ay = new int[n], before = new int[n];
        boolean[] alive = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (seats[i] != null) {
                ax[i] = seats[i].x;
                ay[i] = seats[i].y;
                alive[i] = seats[i].alive;
                before[i] = seats[i].hp;
            }
        }
        int sy = y - 15;
        Terrain.Shot shot = terrain.shoot(x, sy, angle, power, windX, windY, ax, ay, alive, slot);
        // the client explodes where the path ends, also at the map's edge (ItemUtil.explode)
        blast(slot, bullet, shot.endX, shot.endY, shot.hit, ax, ay, alive);
        // an armed special strikes where the path ends once the bullet is done (the client's
        // ItemPanel.endShot digs there with bullet 3's hole)
        boolean special = shooter.special;
        shooter.special = false;
        if (special) {
            blast(slot, 3, shot.endX, shot.endY, -1, ax, ay, alive);
        }
        // x, y: where the shooter stands (Player.fire moves it there); the path starts above it
        Msg m = new Msg(22).b(1).b(0).b(slot).b(bullet).s(angle).s(x).s(y);
        if (bullet == 17 || bullet == 19) {
            m.b(0);
        }
        if (bullet == 14 || bullet == 40) {
            m.b(0).b(0);
        }
        if (bullet == 44 || bullet == 45 || bullet == 47) {
            m.b(0);
        }
        m.b(0).b(1).s(shot.n);
        for (int k = 0; k < shot.n; k++) {
            m.s(shot.xs[k]).s(shot.ys[k]);
        }
        if (bullet == 48) {
            m.b(0);
        }
        if (special) {
            m.b(1).s(shot.endX).s(shot.endY);
        } else {
            m.b(0);
        }
        all(m);
        settle(before);
        epoch++;
        shotFlying = true;
        waiting.clear();
        for (int i = 0; i < n; i++) {
            if (seats[i] != null && !seats[i].bot()) {
                waiting.add(seats[i].session);
            }
        }
        later(2000 + 60L * shot.n, 3);
    }

    /**
     * A blast of that bullet at (x, y): its hole is dug, and the damage falls by the distance;
     * hit takes it whole.
     */
    private void blast(int slot, int bullet, int x, int y, int hit, int[] ax, int[] ay, boolean[] alive) {
        terrain.dig(x, y, bullet);
        Seat shooter = seats[slot];
        int t = Data.holeType(bullet);
        int reach = Math.max(Data.HOLE_W[t], Data.HOLE_H[t]) / 2 + 12 + Terrain.HEIGHT / 2;
        int base = 150 + 4 * Data.HOLE_W[t];
        if (!shooter.bot()) {
            base += 10 * shooter.session.account.stats[0];
        }
        for (int i = 0; i < seats.length; i++) {
            if (!alive[i]) {
                continue;
            }
            double d = i == hit ? 0 : Math.hypot(ax[i] - x, ay[i] - Terrain.HEIGHT / 2 - y);
            if (d >= reach) {
                continue;
            }
            int damage = (int) (base * (1 - 0.6 * d / reach));
            if (!seats[i].bot()) {
                damage = Math.max(1, damage - 5 * seats[i].session.account.stats[1]);
            }
            if (training && shooter.bot()) {
                damage /= 2;
            }
            seats[i].hp = Math.max(0, seats[i].hp - damage);
            if (!shooter.bot() && i % 2 != slot % 2) {
                shooter.session.account.hits++;
            }
        }
    }

    /** After the ground was dug: everyone and every pill falls; 51 for each HP that changed. */
    private void settle(int[] before) {
        for (int i = 0; i < seats.length; i++) {
            Seat seat = seats[i];
            if (seat == null || !seat.alive) {
                continue;
            }
            seat.y = terrain.fall(seat.x, seat.y);
            if (seat.y >= terrain.h - 1) {
                seat.hp = 0;
            }
            seat.alive = seat.hp > 0;
        }
        for (int k = 0; k < pills.size(); k++) {
            Pill p = pills.get(k);
            // as FallingPill.update: it stays while one of the 14 columns under it is solid, else
            // falls one pixel more each step and lands on the first solid pixel of its own column
            for (int speed = 1; !pillRests(p.x, p.y) && p.y < terrain.h; speed++) {
                int from = p.y;
                p.y += speed;
                for (int y = from; y <= p.y && pillRests(p.x, p.y); y++) {
                    if (terrain.solid(p.x, y)) {
                        p.y = y;
                    }
                }
            }
            if (p.y >= terrain.h) {
                all(new Msg(109).b(3).b(p.id));
                pills.remove(k--);
            }
        }
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && seats[i].hp != before[i]) {
                all(new Msg(51).b(i).s(seats[i].hp).b(0));
            }
        }
    }

    private boolean pillRests(int x, int y) {
        for (int i = 0; i < 14; i++) {
            if (terrain.solid(x - 7 + i, y)) {
                return true;
            }
        }
        return false;
    }

    /** A match that is not training gets a pill on the ground 20 px before each side's first seat. */
    private void placePills() {
        pills.clear();
        for (int side = 0; side < 2 && !training; side++) {
            for (int i = side; i < seats.length; i += 2) {
                if (seats[i] == null) {
                    continue;
                }
                int x = seats[i].x + (side == 0 ? 20 : -20);
                for (int y = Math.max(1, seats[i].y - 30); y < seats[i].y + 30; y++) {
                    if (terrain.solid(x, y) && !terrain.solid(x, y - 1)) {
                        pills.add(new Pill(pills.size(), x, y, 60 + RANDOM.nextInt(41)));
                        break;
                    }
                }
                break;
            }
        }
    }

    /** A turn has passed: each pill counts on (109 act 2) or explodes (109 act 1) and is forgotten. */
    private boolean tickPills() {
        boolean blast = false;
        for (int k = 0; k < pills.size(); k++) {
            Pill p = pills.get(k);
            if (++p.turns < PILL_TURNS) {
                all(new Msg(109).b(2).b(p.id).b(p.turns * 100 / PILL_TURNS));
                continue;
            }
            pills.remove(k--);
            blast = true;
            all(new Msg(109).b(1).b(p.id).b(0));
            // the client digs it as a bullet of type 57 (GameConfig.explodeTimeBomb)
            terrain.dig(p.x, p.y, 57);
            int[] before = new int[seats.length];
            for (int i = 0; i < seats.length; i++) {
                Seat seat = seats[i];
                if (seat != null) {
                    before[i] = seat.hp;
                    if (seat.alive && Math.hypot(seat.x - p.x, seat.y - Terrain.HEIGHT / 2 - p.y) < PILL_REACH) {
                        seat.hp = Math.max(0, seat.hp - p.damage);
                    }
                }
            }
            settle(before);
        }
        return blast;
    }

    /** After a shot (or a skipped turn): the pills count on; a blast is shown before the turn passes. */
    private void afterShot() {
        if (tickPills()) {
            epoch++;
            shotFlying = true;
            waiting.clear();
            later(1500, 4);
        } else {
            passTurn();
        }
    }

    /** The result if a side is out, else the next turn. */
    private void passTurn() {
        boolean[] team = teams();
        if (team[0] && team[1]) {
            nextTurn(true);
        } else {
            finish(team[0] ? 0 : team[1] ? 1 : -1);
        }
    }

    /** 50 result, 52 money, 97 exp, 105 wallet to each player; the board waits again. */
    private void finish(int winner) {
        state = WAIT;
        epoch++;
        turn = -1;
        shotFlying = false;
        for (int i = 0; i < seats.length; i++) {
            Seat seat = seats[i];
            if (seat == null || seat.bot()) {
                continue;
            }
            Account a = seat.session.account;
            boolean win = i % 2 == winner;
            int exp = win ? 60 : 20, money = win ? 150 : 30;
            if (a.expBoost()) {
                exp *= 2;
            }
            if (a.moneyBoost()) {
                money *= 2;
            }
            if (winner >= 0) {
                money += win ? bet : -Math.min(bet, a.money + money);
            }
            a.exp += exp;
            a.money += money;
            if (win) {
                a.wins++;
                a.trained = true;
            } else if (!a.trained) {
                seat.session.lostTraining = true;
            }
            seat.ready = false;
            Session s = seat.session;
            s.send(new Msg(50).b(winner < 0 ? 2 : win ? 1 : 0).s(exp).i(money).s(win ? 1 : 0).b(0));
            s.send(new Msg(52).i(a.id).i(money).i(a.money));
            s.send(new Msg(97).s(exp).i(a.exp).b(0));
            s.send(a.wallet());
        }
    }

    // ---- the bot -----------------------------------------------------------------------------------

    private void botMove() {
        Seat b = seats[turn];
        int nx = Math.max(10, Math.min(terrain.w - 10, b.x + RANDOM.nextInt(51) - 25));
        for (int y = Math.max(0, b.y - 30); y < b.y + 30 && y < terrain.h; y++) {
            if (terrain.solid(nx, y)) {
                if (nx != b.x) {
                    b.x = nx;
                    b.y = y;
                    all(new Msg(21).b(turn).s(b.x).s(b.y));
                }
                break;
            }
        }
        later(1200, 2);
    }

    /** Aims by trying angles and powers through the same flight, then misses a little. */
    private void botFire() {
        Seat b = seats[turn];
        int n = seats.length, target = -1;
        int[] ax = new int[n], ay = new int[n];
        boolean[] alive = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (seats[i] != null) {
                ax[i] = seats[i].x;
                ay[i] = seats[i].y;
                alive[i] = seats[i].alive;
                if (alive[i] && i % 2 != turn % 2 && (target < 0 || Math.abs(ax[i] - b.x) < Math.abs(ax[target] - b.x))) {
                    target = i;
                }
            }
        }
        boolean right = ax[target] >= b.x;
        int bestAngle = right ? 45 : 135, bestPower = 20;
        double best = Double.MAX_VALUE;
        for (int a = 20; a <= 80; a += 4) {
            int angle = right ? a : 180 - a;
            for (int p = 6; p <= 30; p++) {
                Terrain.Shot s = terrain.shoot(b.x, b.y - 15, angle, p, windX, windY, ax, ay, alive, turn);
                double d = s.hit == target ? 0 : Math.hypot(s.endX - ax[target], s.endY - ay[target]);
                if (d < best) {
                    best = d;
                    bestAngle = angle;
                    bestPower = p;
                }
            }
        }
        int miss = training ? 3 : 1;
        bestPower = Math.max(1, Math.min(30, bestPower + RANDOM.nextInt(2 * miss + 1) - miss));
        bestAngle += RANDOM.nextInt(2 * miss + 1) - miss;
        shoot(turn, b.bullet, b.x, b.y, bestAngle, bestPower);
    }

    /**
     * Runs a step later unless the battle has moved on: 0 begin, 1 bot move, 2 bot fire, 3 time out,
     * 4 the turn passes.
     */
    private void later(long ms, final int what) {
        final int at = epoch;
        GameServer.TIMER.schedule(new Runnable() {
            public void run() {
                synchronized (GameServer.LOCK) {
                    if (at != epoch || !ALL.contains(Board.this)) {
                        return;
                    }
                    try {
                        if (what == 0 && state == LOAD) {
                            begin();
                        } else if (what == 1) {
                            botMove();
                        } else if (what == 2) {
                            botFire();
                        } else if (what == 3 && state == PLAY) {
                            afterShot();
                        } else if (what == 4 && state == PLAY) {
                            passTurn();
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }
}
