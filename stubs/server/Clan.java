/*
 * Stand-in for the game's server (not the real one): clans ("biệt đội") in memory, and the clan
 * requests: -117 top, -118 shop page, -119 items in use, -113 search, -105 members, -103 icons /
 * create / icon and slogan, -104 answer a join request, -106 clan chat and join requests, -110
 * roles, -109 leave the clan, -108 own clan, -111 invitations.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Keeps every clan in the static ALL list and answers the clan request types in handle, which
 * reads each request's fields from the stream and replies through Session.send using Msg builders.
 * Joining goes through add and join, and leaving goes through drop; each sets or clears
 * Account.clan and then resends the -108 record from mine to online members so their counts
 * refresh. Chat lines and join requests are Object[] records, trimmed by say to the latest 20, and
 * their ages come from the shared WRITTEN map, keyed by message id. Accepting or refusing a join
 * request with -104 replaces that request's row with a text row under the same id. Role 0 marks
 * the leader: drop promotes the first remaining member when no leader is left, and removes the
 * clan from ALL once it has no members. Invitations are held in INVITES under the invited
 * account's id as a clan id and a random code, which -111 removes and checks when the invitation
 * is answered.
 */
final class Clan {
    static final List<Clan> ALL = new ArrayList<Clan>();
    private static final int MAX = 20, COST = 1000, ICONS = 24;
    private static int nextId = 1, nextMessage = 1;
    private static final Random RANDOM = new Random();
    /** When each chat record (by message id) was written. */
    private static final Map<Integer, Long> WRITTEN = new HashMap<Integer, Long>();
    /** Invitations waiting for an answer: account id to {clan id, code}. */
    private static final Map<Integer, int[]> INVITES = new HashMap<Integer, int[]>();

    final int id;
    String name, slogan = "";
    int icon;
    final List<Account> members = new ArrayList<Account>();
    final Map<Account, Integer> roles = new HashMap<Account, Integer>();
    final Map<Account, Integer> joined = new HashMap<Account, Integer>();
    /** Chat records: kind 0 text, kind 2 join request. */
    final List<Object[]> chat = new ArrayList<Object[]>();

    private Clan(String name, int icon) {
        id = nextId++;
        this.name = name;
        this.icon = icon;
        ALL.add(this);
    }

    private int score() {
        int score = 0;
        for (Account a : members) {
            score += a.exp;
        }
        return score;
    }

    private int level() {
        return 1 + score() / 5000;
    }

    private Account leader() {
        for (Account a : members) {
            if (roles.get(a) == 0) {
                return a;
            }
        }
        return members.get(0);
    }

    private static Clan byId(int id) {
        for (Clan c : ALL) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** Member record: id, look, name, role, level text, 2 ints, points, joined time. */
    private void member(Msg m, Account a) {
        m.i(a.id).s(a.look(0)).s(a.look(1)).s(a.look(2)).u(a.name).b(roles.get(a)).u("Cấp " + a.level())
                .i(0).i(0).i(a.exp).i(joined.get(a));
    }

    /**
     * Chat record: kind, message id, sender id, title, colour, seconds since it was written, then
     * text and style for kind 0.
     */
    private static void chatRecord(Msg m, Object[] c) {
        int kind = (Integer) c[0];
        long age = (System.currentTimeMillis() - WRITTEN.get((Integer) c[1])) / 1000;
        m.b(kind).i((Integer) c[1]).i((Integer) c[2]).u((String) c[3]).b(0).i((int) age);
        if (kind == 0) {
            m.u((String) c[4]).b(0);
        }
    }

    private void toMembers(Msg m) {
        for (Account a : members) {
            if (a.session != null) {
                a.session.send(m);
            }
        }
    }

    /** -108: the account's own clan, or -1. */
    static Msg mine(Account a) {
        Clan c = a.clan;
        if (c == null) {
            return new Msg(-108).i(-1);
        }
        Msg m = new Msg(-108).i(c.id).u(c.name).u(c.slogan).s(c.icon).u("").u(c.leader().name)
                .b(c.members.size()).b(MAX).b(c.roles.get(a));
        for (Account x : c.members) {
            c.member(m, x);
        }
        m.b(c.chat.size());
        for (Object[] rec : c.chat) {
            chatRecord(m, rec);
        }
        return m.b(c.level());
    }

    private void add(Account a, int role) {
        members.add(a);
        roles.put(a, role);
        joined.put(a, (int) (System.currentTimeMillis() / 1000));
        a.clan = this;
    }

    private void drop(Account a) {
        toMembers(new Msg(-107).b(1).i(a.id));
        members.remove(a);
        roles.remove(a);
        a.clan = null;
        if (a.session != null) {
            a.session.send(mine(a));
        }
        if (members.isEmpty()) {
            ALL.remove(this);
        } else if (!roles.containsValue(0)) {
            roles.put(members.get(0), 0);
            Msg m = new Msg(-107).b(2);
            member(m, members.get(0));
            toMembers(m);
        }
        records();
    }

    /** The clan record (-108), which the member count is read from, to each member. */
    private void records() {
        for (Account x : members) {
            if (x.session != null) {
                x.session.send(mine(x));
            }
        }
    }

    private void join(Account a) {
        add(a, 2);
        Msg m = new Msg(-107).b(0);
        member(m, a);
        for (Account x : members) {
            if (x != a && x.session != null) {
                x.session.send(m);
            }
        }
        records();
        if (a.session != null) {
            a.session.send(new Msg(10).u("Bạn đã gia nhập biệt đội " + name));
        }
    }

    static void handle(Session s, byte type, DataInputStream in) throws IOException {
        Account a = s.account;
        Clan c = a.clan;
        switch (type) {
            case -117: {
                List<Clan> top = new ArrayList<Clan>(ALL);
                java.util.Collections.sort(top, new java.util.Comparator<Clan>() {
                    public int compare(Clan x, Clan y) {
                        return y.score() - x.score();
                    }
                });
                Msg m = new Msg(-117).b(Math.min(10, top.size()));
                for (int i = 0; i < top.size() && i < 10; i++) {
                    Clan t = top.get(i);
                    // the client prints the first int before the name: the place in the ranking
                    m.i(i + 1).i(t.id).u(t.name).u(t.slogan).s(t.icon).b(t.members.size()).b(i + 1).u("")
                            .i(t.score()).u(t.leader().name).b(t.level()).b(0);
                }
                s.send(m);
                break;
            }
            case -118: {
                // the clan goods: the ring and the gems, whose second option is the row's second line
                int page = in.readByte();
                List<Integer> goods = new ArrayList<Integer>();
                for (int tid = Data.RING; tid <= Data.GEM_LAST; tid++) {
                    if (Data.newOptions(tid).length >= 2) {
                        goods.add(tid);
                    }
                }
                int per = 3, pages = (goods.size() + per - 1) / per;
                page = Math.max(0, Math.min(pages - 1, page));
                Msg m = new Msg(-118).b(page).b(pages);
                int from = page * per, to = Math.min(goods.size(), from + per);
                m.b(to - from);
                for (int k = from; k < to; k++) {
                    int tid = goods.get(k);
                    int[][] opts = Data.newOptions(tid);
                    m.s(tid).i(Data.priceMoney[tid]).i(Data.priceGold[tid]).b(opts.length);
                    for (int j = 0; j < opts.length; j++) {
                        m.b(opts[j][0]).s(opts[j][1]);
                    }
                }
                s.send(m);
                break;
            }
            case -119:
                s.send(new Msg(-119).b(0));
                break;
            case -113: {
                String q = in.readUTF().trim().toLowerCase();
                List<Clan> found = new ArrayList<Clan>();
                for (Clan t : ALL) {
                    if (t.name.toLowerCase().contains(q) && found.size() < 20) {
                        found.add(t);
                    }
                }
                Msg m = new Msg(-113).b(found.size());
                for (Clan t : found) {
                    m.i(t.id).u(t.name).u(t.slogan).s(t.icon).u("").u(t.leader().name).b(t.members.size()).b(MAX).i(t.score());
                }
                s.send(m);
                break;
            }
            case -105: {
                int id = in.readInt();
                if (s.board != null && s.board.state != Board.WAIT) {
                    break; // PlayerManager sends it after every shot; nothing to answer in battle
                }
                Clan t = byId(id);
                Msg m = new Msg(-105).i(id).b(t == null ? 0 : t.members.size());
                if (t != null) {
                    for (Account x : t.members) {
                        t.member(m, x);
                    }
                }
                s.send(m);
                break;
            }
            case -103: {
                int act = in.readByte();
                if (act == 2 || act == 4) {
                    int icon = in.readShort();
                    String text = in.readUTF().trim();
                    if (act == 2) {
                        create(s, icon, text);
                    } else if (c == null || c.roles.get(a) != 0) {
                        s.send(new Msg(10).u("Chỉ đội trưởng mới được đổi"));
                    } else if (icon != c.icon && a.money < COST) {
                        s.send(new Msg(10).u("Cần " + COST + " xu để đổi biểu tượng"));
                    } else {
                        // a new icon costs what the picker lists (-103 [3]); a new slogan is free
                        if (icon != c.icon) {
                            a.money -= COST;
                            s.send(a.wallet());
                        }
                        c.icon = icon;
                        if (!text.isEmpty()) {
                            c.slogan = text;
                        }
                        c.toMembers(new Msg(-103).b(4).s(c.icon).u(c.slogan));
                    }
                } else if (act == 1 || act == 3) {
                    in.readByte();
                    Msg m = new Msg(-103).b(act).b(0).b(1).b(ICONS);
                    for (int i = 0; i < ICONS; i++) {
                        m.s(-(i + 1)).u("").i(COST).i(0);
                    }
                    s.send(m);
                } else {
                    s.send(new Msg(10).u(""));
                }
                break;
            }
            case -104: {
                int msgId = in.readInt();
                boolean accept = in.readByte() == 1;
                Object[] request = null;
                if (c != null && c.roles.get(a) <= 1) {
                    for (Object[] rec : c.chat) {
                        if ((Integer) rec[0] == 2 && (Integer) rec[1] == msgId) {
                            request = rec;
                        }
                    }
                }
                if (request == null) {
                    s.send(new Msg(10).u("Yêu cầu không còn"));
                    break;
                }
                Account who = GameServer.ACCOUNTS_BY_ID.get((Integer) request[2]);
                boolean joins = accept && who != null && who.clan == null && c.members.size() < MAX;
                // the request's row becomes a text line (the client replaces a message by its id)
                Object[] answer = {0, msgId, request[2], who == null ? "" : who.name,
                        joins ? "Đã gia nhập biệt đội" : "Không được nhận vào biệt đội"};
                c.chat.set(c.chat.indexOf(request), answer);
                WRITTEN.put(msgId, System.currentTimeMillis());
                Msg m = new Msg(-106);
                chatRecord(m, answer);
                c.toMembers(m);
                if (joins) {
                    c.join(who);
                }
                s.send(mine(a));
                break;
            }
            case -106: {
                int act = in.readByte();
                if (act == 0) {
                    String text = in.readUTF();
                    if (c == null) {
                        s.send(new Msg(10).u("Bạn chưa có biệt đội"));
                        break;
                    }
                    Object[] rec = {0, nextMessage++, a.id, a.name, text};
                    c.say(rec);
                } else if (act == 2) {
                    Clan t = byId(in.readInt());
                    if (t == null || c != null) {
                        s.send(new Msg(10).u(c != null ? "Bạn đã có biệt đội" : "Không tìm thấy biệt đội"));
                        break;
                    }
                    t.say(new Object[] {2, nextMessage++, a.id, a.name + " xin gia nhập biệt đội"});
                    s.send(new Msg(10).u("Đã gửi yêu cầu gia nhập"));
                } else {
                    s.send(new Msg(10).u(""));
                }
                break;
            }
            case -110: {
                int id = in.readInt();
                int role = in.readByte();
                Account who = GameServer.ACCOUNTS_BY_ID.get(id);
                if (c == null || who == null || who.clan != c || (who != a && c.roles.get(a) != 0)) {
                    s.send(new Msg(10).u("Bạn không có quyền này"));
                } else if (role < 0 || role > 2) {
                    c.drop(who);
                } else {
                    if (role == 0) {
                        c.roles.put(a, 1);
                        Msg m = new Msg(-107).b(2);
                        c.member(m, a);
                        c.toMembers(m);
                    }
                    c.roles.put(who, role);
                    Msg m = new Msg(-107).b(2);
                    c.member(m, who);
                    c.toMembers(m);
                }
                break;
            }
            case -109:
                if (c == null) {
                    s.send(new Msg(10).u("Bạn chưa có biệt đội"));
                } else {
                    c.drop(a);
                    s.send(new Msg(10).u("Bạn đã rời biệt đội " + c.name));
                }
                break;
            case -111: {
                int act = in.readByte();
                if (act == 0) {
                    Account who = GameServer.ACCOUNTS_BY_ID.get(in.readInt());
                    if (c == null || who == null || who.session == null || who.clan != null) {
                        s.send(new Msg(10).u("Không thể mời người chơi này"));
                        break;
                    }
                    int code = RANDOM.nextInt(1000000);
                    INVITES.put(who.id, new int[] {c.id, code});
                    who.session.send(new Msg(-111).u(a.name + " mời bạn vào biệt đội " + c.name).i(c.id).i(code));
                    s.send(new Msg(10).u("Đã gửi lời mời"));
                } else if (act == 1 || act == 2) {
                    int clanId = in.readInt(), code = in.readInt();
                    int[] invite = INVITES.remove(a.id);
                    Clan t = byId(clanId);
                    if (act == 1 && invite != null && invite[0] == clanId && invite[1] == code && t != null
                            && c == null && t.members.size() < MAX) {
                        t.join(a);
                    } else {
                        s.send(new Msg(10).u(act == 1 ? "Lời mời không còn hiệu lực" : ""));
                    }
                } else {
                    s.send(new Msg(10).u(""));
                }
                break;
            }
            default:
                break;
        }
    }

    private void say(Object[] rec) {
        WRITTEN.put((Integer) rec[1], System.currentTimeMillis());
        chat.add(rec);
        if (chat.size() > 20) {
            chat.remove(0);
        }
        Msg m = new Msg(-106);
        chatRecord(m, rec);
        toMembers(m);
    }

    private static void create(Session s, int icon, String name) {
        Account a = s.account;
        String error = null;
        if (a.clan != null) {
            error = "Bạn đã có biệt đội";
        } else if (name.length() < 3 || name.length() > 20) {
            error = "Tên biệt đội dài từ 3 đến 20 ký tự";
        } else if (a.money < COST) {
            error = "Cần " + COST + " xu để thành lập biệt đội";
        } else {
            for (Clan t : ALL) {
                if (t.name.equalsIgnoreCase(name)) {
                    error = "Tên biệt đội đã có";
                }
            }
        }
        if (error != null) {
            s.send(new Msg(10).u(error));
            return;
        }
        a.money -= COST;
        new Clan(name, icon).add(a, 0);
        s.send(mine(a));
        s.send(a.wallet());
        s.send(new Msg(10).u("Đã thành lập biệt đội " + name));
    }
}
