/*
 * Stand-in for the game's server (not the real one): accounts and the menu jobs. Guest -58, login
 * 1 (with its queue 122 and failures 4), character -99, registration -71, password 81, menu names
 * -14, shop 103 / -43 / 72, special goods -12, items -44 / -48 / 26 / -65 / -66 / -46 / -121,
 * friends 29 / -25 / 32, chat and mail 5, ranking -57, missions -23, the server menu -4 / -47, and
 * billing: card top-up -62, always refused, and the SMS purchase 63, which adds nothing.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Menu {
    /** More players than this online puts a login in the queue (122). */
    static final int MAX_ONLINE = 50;
    private static final String[][] SHOP_TABS = {{"Vũ\nkhí", "5"}, {"Trang\nphục", "0"}, {"Vật\nphẩm", "10"}, {"Ngọc", "12"}};
    private static final int PER_PAGE = 5;
    private static final int WORLD_CHAT_PRICE = 10;
    private static final String[] SPECIALS = {"Nhân đôi kinh nghiệm 24 giờ", "Nhân đôi xu 24 giờ"};
    private static final String[] MISSIONS = {"Thắng 3 trận", "Bắn trúng đối thủ 10 lần", "Đạt cấp 3"};
    private static final int[] MISSION_NEED = {3, 10, 3}, MISSION_MONEY = {500, 300, 0}, MISSION_GOLD = {0, 0, 5};
    private static final String[] SERVER_MENU = {"Thông tin tài khoản", "Người chơi trực tuyến", "Điểm tiềm năng", "Nạp lượng qua SMS", "Đóng"};

    private static Msg text(String t) {
        return new Msg(10).u(t);
    }

    // ---- accounts ------------------------------------------------------------------------------

    /** -58 [device][1]: a guest account (the same one again for the same device). */
    static void guest(Session s, DataInputStream in) throws IOException {
        String device = in.readUTF();
        Account a = device.isEmpty() ? null : GameServer.GUESTS.get(device);
        if (a == null) {
            a = GameServer.newAccount(null, "", true);
            if (!device.isEmpty()) {
                GameServer.GUESTS.put(device, a);
            }
        }
        s.send(new Msg(-58).u(a.user));
    }

    /** 1 [user][password][version][byte]. */
    static void login(Session s, DataInputStream in) throws IOException {
        String user = in.readUTF().trim().toLowerCase(), pass = in.readUTF();
        Account a = GameServer.ACCOUNTS.get(user);
        int online = 0;
        for (Session x : GameServer.SESSIONS.values()) {
            if (x.account != null) {
                online++;
            }
        }
        if (online >= MAX_ONLINE && (a == null || a.session == null)) {
            s.send(new Msg(122).s(10));
        } else if (a == null) {
            s.send(new Msg(4).b(0).u("Tài khoản không tồn tại"));
        } else if (!a.pass.equals(pass)) {
            s.send(new Msg(4).b(0).u("Sai mật khẩu"));
        } else {
            if (a.session != null && a.session != s) {
                Session old = a.session;
                old.send(new Msg(2));
                GameServer.logout(old);
                if (old.conn != null) {
                    old.conn.close();
                }
            }
            if (s.account != null && s.account != a) {
                if (s.board != null) {
                    s.board.leave(s);
                }
                s.account.session = null;
            }
            s.account = a;
            a.session = s;
            if (a.hasCharacter()) {
                enter(s);
            } else {
                s.send(new Msg(-99));
            }
        }
    }

    /** After a login: 3, the lists (-42 around -35), wallet, top-up texts, clan, mail. */
    static void enter(Session s) {
        Account a = s.account;
        // 3 first: it sets up the client's main menu, which the list replies look at
        s.send(new Msg(3).i(a.id).u(a.name).i(a.money).i(a.gold).i(a.exp).i(0).s(0).i(0).i(0).i(0)
                .b(a.trained ? 1 : 0).b(0).b(0));
        s.send(a.worn());
        s.send(a.backpack());
        s.send(a.carried());
        s.send(a.backpack());
        s.send(a.box());
        s.send(a.wallet());
        s.send(new Msg(-62).u("Nạp ngọc bằng thẻ cào.\nNhập số sê-ri và mã thẻ.").u("Số sê-ri")
                .u("Nạp xu bằng thẻ cào.\nNhập số sê-ri và mã thẻ.").u("Số sê-ri"));
        s.send(Clan.mine(a));
        for (Object[] m : a.mail) {
            s.send(new Msg(5).i((Integer) m[0]).u((String) m[1]).u((String) m[2]));
        }
        a.mail.clear();
    }

    /** -99 [name][head][leg][body][wing][weapon][bag]: the new character, then as a login. */
    static void character(Session s, DataInputStream in) throws IOException {
        Account a = s.account;
        String name = in.readUTF().trim();
        int[] parts = new int[6];
        for (int i = 0; i < 6; i++) {
            parts[i] = in.readShort();
        }
        if (a == null || a.hasCharacter()) {
            s.send(text(""));
            return;
        }
        if (name.length() < 3 || name.length() > 15) {
            s.send(text("Tên nhân vật dài từ 3 đến 15 ký tự"));
            return;
        }
        for (Account x : GameServer.ACCOUNTS.values()) {
            if (name.equalsIgnoreCase(x.name)) {
                s.send(text("Tên nhân vật đã có người dùng"));
                return;
            }
        }
        a.name = name;
        // worn slots: head, leg, body, hat <- wing, belt <- bag, weapon
        int[] slot = {0, 1, 2, 3, 5, 4};
        for (int i = 0; i < 6; i++) {
            if (parts[i] >= 0 && parts[i] < Data.LOOKS) {
                a.worn[slot[i]] = new Account.Item(parts[i], 1);
            }
        }
        a.add(Data.POTION_SMALL, 5);
        a.add(Data.POTION_BIG, 2);
        a.add(Data.GIFT_BOX, 1);
        a.add(Data.GEM_FIRST, 3);
        a.backpack.add(0);
        a.backpack.add(1);
        enter(s);
    }

    /** -71 [user][password][captcha][captcha]: a new account, or a name and password for the guest. */
    static void register(Session s, DataInputStream in) throws IOException {
        String user = in.readUTF().trim().toLowerCase(), pass = in.readUTF();
        String error = null;
        if (!user.matches("[a-z0-9_]{3,16}")) {
            error = "Tên tài khoản gồm 3 đến 16 chữ cái hoặc số";
        } else if (pass.length() < 4) {
            error = "Mật khẩu cần ít nhất 4 ký tự";
        } else if (GameServer.ACCOUNTS.containsKey(user)) {
            error = "Tên tài khoản đã tồn tại";
        }
        if (error != null) {
            s.send(new Msg(-71).z(false).u(error));
            return;
        }
        Account a = s.account;
        if (a != null && a.guest) {
            GameServer.ACCOUNTS.remove(a.user);
            GameServer.GUESTS.values().remove(a);
            a.user = user;
            a.pass = pass;
            a.guest = false;
            GameServer.ACCOUNTS.put(user, a);
        } else {
            GameServer.newAccount(user, pass, false);
        }
        s.send(new Msg(-71).z(true));
    }

    /** 81 [old][new]. */
    static void password(Session s, DataInputStream in) throws IOException {
        String old = in.readUTF(), now = in.readUTF();
        Account a = s.account;
        if (!a.pass.equals(old)) {
            s.send(new Msg(4).b(0).u("Mật khẩu cũ không đúng"));
        } else if (now.length() < 4) {
            s.send(new Msg(4).b(0).u("Mật khẩu mới cần ít nhất 4 ký tự"));
        } else {
            a.pass = now;
            s.send(text("Đổi mật khẩu thành công"));
        }
    }

    /** -14 [type][page]: -1 the social menu's names; otherwise the players online. */
    static void listPage(Session s, DataInputStream in) throws IOException {
        int type = in.readByte();
        if (type == -1) {
            s.send(new Msg(-14).b(-1).b(5).u("Bạn bè").u("Tin nhắn").u("Xếp hạng").u("Biệt đội").u("Nhiệm vụ"));
            return;
        }
        Msg m = new Msg(-14).b(type).b(0).u("Người chơi trực tuyến");
        for (Session x : GameServer.SESSIONS.values()) {
            Account a = x.account;
            if (a != null && a.hasCharacter()) {
                m.i(a.id).u(a.name).b(0).s(0).b(a.level()).b(0).b(0);
                for (int i = 0; i < 5; i++) {
                    m.s(a.look(i));
                }
                m.u("");
            }
        }
        s.send(m);
    }

    // ---- shop ---------------------------------------------------------------------------------------

    private static List<Integer> tabItems(int tab) {
        List<Integer> ids = new ArrayList<Integer>();
        int t = Integer.parseInt(SHOP_TABS[tab][1]);
        for (int id = 0; id < Data.TEMPLATES; id++) {
            int type = Data.type[id];
            if (t == 0 ? type <= 4 || type == 6 : t == 10 ? type == Data.POTION || type == Data.GIFT : type == t) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static void shopItems(Msg m, List<Integer> ids, int page) {
        int from = page * PER_PAGE, to = Math.min(ids.size(), from + PER_PAGE);
        m.b(to - from);
        for (int k = from; k < to; k++) {
            int tid = ids.get(k);
            int[][] opts = Data.newOptions(tid);
            m.s(tid).i(Data.priceMoney[tid]).i(Data.priceGold[tid]).b(opts.length);
            for (int j = 0; j < opts.length; j++) {
                m.b(opts[j][0]).s(opts[j][1]);
            }
        }
    }

    private static int pages(int tab) {
        return (tabItems(tab).size() + PER_PAGE - 1) / PER_PAGE;
    }

    /** 103: the shop tabs with their first pages; mode 1 sells one-price goods by quantity (1, 10, 50). */
    static void shop(Session s) {
        Msg m = new Msg(103).b(1).b(SHOP_TABS.length);
        for (int tab = 0; tab < SHOP_TABS.length; tab++) {
            m.b(tab).u(SHOP_TABS[tab][0]).b(pages(tab));
            shopItems(m, tabItems(tab), 0);
        }
        s.send(m);
    }

    /** -43 [tab][page]. */
    static void shopPage(Session s, DataInputStream in) throws IOException {
        int tab = in.readByte(), page = in.readByte();
        if (tab < 0 || tab >= SHOP_TABS.length) {
            s.send(text(""));
            return;
        }
        page = Math.max(0, Math.min(pages(tab) - 1, page));
        Msg m = new Msg(-43).b(tab).b(page).b(pages(tab));
        shopItems(m, tabItems(tab), page);
        s.send(m);
    }

    /** 72 [currency 0 xu / 1 lượng][template][quantity]. */
    static void buy(Session s, DataInputStream in) throws IOException {
        int currency = in.readByte(), tid = in.readShort(), qty = in.readByte();
        Account a = s.account;
        if (tid < 0 || tid >= Data.TEMPLATES || qty < 1) {
            s.send(text("Vật phẩm không có"));
            return;
        }
        int cost = (currency == 0 ? Data.priceMoney[tid] : Data.priceGold[tid]) * qty;
        if (cost == 0) {
            s.send(text(currency == 0 ? "Vật phẩm không bán bằng xu" : "Vật phẩm không bán bằng lượng"));
        } else if ((currency == 0 ? a.money : a.gold) < cost) {
            s.send(text(currency == 0 ? "Không đủ xu" : "Không đủ lượng"));
        } else if (!a.add(tid, qty)) {
            s.send(text("Hành trang đã đầy"));
        } else {
            if (currency == 0) {
                a.money -= cost;
            } else {
                a.gold -= cost;
            }
            s.send(a.wallet());
            a.sendLists();
            s.send(text("Đã mua " + qty + " " + Data.name[tid]));
        }
    }

    /** -12 [0]: the timed goods; [1][currency][kind]: buy one. */
    static void special(Session s, DataInputStream in) throws IOException {
        int act = in.readByte();
        if (act != 1) {
            Msg m = new Msg(-12).b(SPECIALS.length);
            for (int k = 0; k < SPECIALS.length; k++) {
                m.b(k).u(SPECIALS[k]).i(2000).i(20).b(24).b(1);
            }
            s.send(m);
            // the list does not close the client's waiting box; an empty 10 does
            s.send(text(""));
            return;
        }
        int currency = in.readByte(), kind = in.readByte();
        Account a = s.account;
        if (kind < 0 || kind >= SPECIALS.length || (currency == 0 ? a.money < 2000 : a.gold < 20)) {
            s.send(text(kind < 0 || kind >= SPECIALS.length ? "Vật phẩm không có" : "Không đủ tiền"));
            return;
        }
        if (currency == 0) {
            a.money -= 2000;
        } else {
            a.gold -= 20;
        }
        long until = Math.max(System.currentTimeMillis(), kind == 0 ? a.expBoostUntil : a.moneyBoostUntil) + 24 * 3600000L;
        if (kind == 0) {
            a.expBoostUntil = until;
        } else {
            a.moneyBoostUntil = until;
        }
        s.send(a.wallet());
        s.send(text("Đã kích hoạt: " + SPECIALS[kind]));
    }

    // ---- items ---------------------------------------------------------------------------------

    /**
     * -44 [action][index]: 0 chest to carried, 1 carried to chest, 4 wear a carried item, 5 take a
     * worn item off, 6 carried into the backpack, 7 out of the backpack.
     */
    static void moveItem(Session s, DataInputStream in) throws IOException {
        int act = in.readByte(), i = in.readByte();
        Account a = s.account;
        String error = null;
        if (act == 0) {
            int slot = a.freeSlot();
            if (i < 0 || i >= a.box.size()) {
                error = "";
            } else if (slot < 0) {
                error = "Hành trang đã đầy";
            } else {
                a.carried[slot] = a.box.remove(i);
            }
        } else if (act == 1 || act == 4 || act == 6) {
            if (i < 0 || i >= a.carried.length || a.carried[i] == null) {
                error = "";
            } else if (act == 1) {
                if (a.box.size() >= Account.BOX) {
                    error = "Rương đã đầy";
                } else {
                    a.box.add(a.takeCarried(i));
                }
            } else if (act == 4) {
                int slot = Data.type[a.carried[i].tid];
                if (slot > 6) {
                    error = "Không thể trang bị vật phẩm này";
                } else if (Data.level[a.carried[i].tid] > a.level()) {
                    error = "Chưa đủ cấp độ";
                } else {
                    Account.Item it = a.takeCarried(i);
                    a.carried[i] = a.worn[slot];
                    a.worn[slot] = it;
                }
            } else if (a.backpack.contains(i)) {
                error = "Vật phẩm đã ở trong balô";
            } else if (a.backpack.size() >= Account.BACKPACK) {
                error = "Balô đã đầy";
            } else {
                a.backpack.add(i);
            }
        } else if (act == 5) {
            int slot = a.freeSlot();
            if (i < 0 || i >= a.worn.length || a.worn[i] == null) {
                error = "";
            } else if (slot < 0) {
                error = "Hành trang đã đầy";
            } else {
                a.carried[slot] = a.worn[i];
                a.worn[i] = null;
            }
        } else if (act == 7 && i >= 0 && i < a.backpack.size()) {
            a.backpack.remove(i);
        } else {
            error = "";
        }
        a.sendLists();
        s.send(text(error == null ? "" : error));
    }

    /** -48 [carried slot]: sell for half the price. */
    static void sell(Session s, DataInputStream in) throws IOException {
        int i = in.readByte();
        Account a = s.account;
        if (i < 0 || i >= a.carried.length || a.carried[i] == null) {
            s.send(text(""));
            return;
        }
        Account.Item it = a.takeCarried(i);
        int money = Data.priceMoney[it.tid] / 2 * it.qty;
        a.money += money;
        s.send(a.wallet());
        a.sendLists();
        s.send(text("Đã bán " + Data.name[it.tid] + " được " + money + " xu"));
    }

    /** 26 [slot][1 carried / 0 worn] outside a battle: a gift box opens; the rest waits for a battle. */
    static void use(Session s, int i, boolean carried) {
        Account a = s.account;
        Account.Item it = carried ? (i >= 0 && i < a.carried.length ? a.carried[i] : null)
                : (i >= 0 && i < a.worn.length ? a.worn[i] : null);
        if (it == null) {
            s.send(text(""));
        } else if (carried && Data.type[it.tid] == Data.GIFT) {
            a.useOne(i);
            a.money += Data.value[it.tid];
            s.send(a.wallet());
            a.sendLists();
            s.send(text("Nhận được " + Data.value[it.tid] + " xu"));
        } else {
            s.send(text(Data.type[it.tid] == Data.POTION ? "Chỉ dùng được trong trận đấu" : "Không thể sử dụng vật phẩm này"));
        }
    }

    /** -65 [item slot][gem slot]: the gem goes into the item's first empty socket. */
    static void inlay(Session s, DataInputStream in) throws IOException {
        int i = in.readByte(), g = in.readByte();
        Account a = s.account;
        Account.Item it = i >= 0 && i < 20 ? a.carried[i] : null, gem = g >= 0 && g < 20 ? a.carried[g] : null;
        String result = "Không thể đính ngọc";
        if (it != null && gem != null && it != gem && Data.type[gem.tid] == Data.GEM) {
            for (int k = 0; k < it.opts.length; k++) {
                if (it.opts[k][0] == 16 && it.opts[k][1] == 0) {
                    it.opts[k][1] = gem.tid;
                    a.useOne(g);
                    result = "Đính ngọc thành công";
                    break;
                }
            }
            if (!result.startsWith("Đính")) {
                result = "Vật phẩm không còn ô ngọc trống";
            }
        }
        a.sendLists();
        s.send(text(result));
    }

    /** -66 [7 template ids or -1]: three or more gems of one kind make one of the next level. */
    static void combine(Session s, DataInputStream in) throws IOException {
        int tid = -2, count = 0;
        for (int k = 0; k < 7; k++) {
            int id = in.readShort();
            if (id != -1) {
                tid = tid == -2 || tid == id ? id : -3;
                count++;
            }
        }
        Account a = s.account;
        int have = 0;
        for (int i = 0; i < a.carried.length; i++) {
            if (a.carried[i] != null && a.carried[i].tid == tid) {
                have += a.carried[i].qty;
            }
        }
        if (tid < Data.GEM_FIRST || tid >= Data.GEM_LAST || count < 3 || have < count) {
            s.send(text("Cần từ 3 viên ngọc cùng loại chưa đạt cấp cao nhất"));
            return;
        }
        for (int i = 0; i < a.carried.length && count > 0; i++) {
            while (count > 0 && a.carried[i] != null && a.carried[i].tid == tid) {
                a.useOne(i);
                count--;
            }
        }
        a.add(tid + 1, 1);
        // -66 [1]: the combine went through, the client takes the used gems out of its slots
        s.send(new Msg(-66).b(1));
        a.sendLists();
        s.send(text("Ghép thành " + Data.name[tid + 1]));
    }

    /** -46 [0] the potential points; [1][stat] spend one. */
    static void stats(Session s, DataInputStream in) throws IOException {
        stats(s, in.readByte() == 1 ? in.readByte() : -1);
    }

    /** The points left, what one point adds to each stat (the client adds it at once) and the stats. */
    private static void stats(Session s, int stat) {
        Account a = s.account;
        if (stat >= 0 && stat < 6 && a.statPoints() > 0) {
            a.stats[stat]++;
        }
        int[] base = {100, 50, 1000, 10, 10, 10}, step = {10, 5, 20, 1, 1, 1};
        Msg m = new Msg(-46).b(0).s(a.statPoints());
        for (int i = 0; i < 6; i++) {
            m.b(step[i]);
        }
        for (int i = 0; i < 6; i++) {
            m.s(base[i] + step[i] * a.stats[i]);
        }
        s.send(m);
    }

    // ---- friends, chat, ranking, missions ---------------------------------------------------------

    private static void player(Msg m, Account a) {
        m.i(a.id).u(a.name);
        a.lookHatFirst(m);
        m.i(a.exp).b(0).s(a.clan == null ? -1 : a.clan.icon);
    }

    static void friendList(Session s) {
        List<Account> list = new ArrayList<Account>();
        for (Integer id : s.account.friends) {
            Account f = GameServer.ACCOUNTS_BY_ID.get(id);
            if (f != null && f.hasCharacter()) {
                list.add(f);
            }
        }
        Msg m = new Msg(29).b(list.size());
        for (Account f : list) {
            player(m, f);
        }
        s.send(m);
    }

    /** -25 [1 add / 2 remove][id], and 32 [id] (add). */
    static void friend(Session s, int op, int id) {
        Account a = s.account, f = GameServer.ACCOUNTS_BY_ID.get(id);
        if (f == null || !f.hasCharacter() || f == a) {
            s.send(text("Không tìm thấy người chơi"));
        } else if (op == 2) {
            a.friends.remove(Integer.valueOf(id));
            friendList(s);
            s.send(text("Đã xóa " + f.name + " khỏi danh sách bạn"));
        } else if (a.friends.contains(id)) {
            s.send(text(f.name + " đã có trong danh sách bạn"));
        } else {
            a.friends.add(id);
            s.send(text("Đã kết bạn với " + f.name));
        }
    }

    /**
     * 5 [target or -1][text]: world chat (5 with sender -1 to everyone; it costs the 10 lượng the
     * client shows on its row) or a private message, kept as mail when offline.
     */
    static void chat(Session s, DataInputStream in) throws IOException {
        int target = in.readInt();
        String text = in.readUTF();
        Account a = s.account;
        if (target == -1) {
            if (a.gold < WORLD_CHAT_PRICE) {
                s.send(text("Không đủ lượng"));
                return;
            }
            a.gold -= WORLD_CHAT_PRICE;
            s.send(a.wallet());
            for (Session x : GameServer.SESSIONS.values()) {
                if (x.account != null && x.account.hasCharacter()) {
                    x.send(new Msg(5).i(-1).u(text).u(a.name));
                }
            }
            return;
        }
        Account t = GameServer.ACCOUNTS_BY_ID.get(target);
        if (t == null || !t.hasCharacter()) {
            s.send(text("Không tìm thấy người chơi"));
        } else if (t.session != null) {
            t.session.send(new Msg(5).i(a.id).u(text).u(a.name));
        } else {
            t.mail.add(new Object[] {a.id, text, a.name});
            s.send(text(t.name + " đang vắng mặt, tin nhắn đã được lưu"));
        }
    }

    /** -57: two tabs, by experience and by money. */
    static void ranking(Session s) {
        List<Account> all = new ArrayList<Account>();
        for (Account a : GameServer.ACCOUNTS.values()) {
            if (a.hasCharacter()) {
                all.add(a);
            }
        }
        Msg m = new Msg(-57).b(2).u("Cao thủ").u("Đại gia");
        for (int tab = 0; tab < 2; tab++) {
            final boolean byExp = tab == 0;
            Collections.sort(all, new Comparator<Account>() {
                public int compare(Account x, Account y) {
                    return byExp ? y.exp - x.exp : y.money - x.money;
                }
            });
            int n = Math.min(10, all.size());
            m.b(n);
            for (int i = 0; i < n; i++) {
                Account a = all.get(i);
                m.i(i + 1).i(a.id).u(a.name);
                a.lookHatFirst(m);
                m.i(a.exp).b(0).u("Cấp " + a.level()).s(a.clan == null ? -1 : a.clan.icon);
            }
        }
        s.send(m);
    }

    /** -23 [0] the missions; [1][id] claim a finished one. */
    static void missions(Session s, DataInputStream in) throws IOException {
        Account a = s.account;
        if (in.readByte() == 1) {
            int id = in.readByte();
            if (id < 0 || id >= MISSIONS.length || a.claimed[id] || progress(a, id) < MISSION_NEED[id]) {
                s.send(text("Nhiệm vụ chưa hoàn thành"));
            } else {
                a.claimed[id] = true;
                a.money += MISSION_MONEY[id];
                a.gold += MISSION_GOLD[id];
                s.send(a.wallet());
                s.send(text("Đã nhận thưởng"));
            }
        }
        Msg m = new Msg(-23);
        for (int id = 0; id < MISSIONS.length; id++) {
            String reward = MISSION_MONEY[id] > 0 ? MISSION_MONEY[id] + " xu" : MISSION_GOLD[id] + " lượng";
            m.b(id).b(1).u(MISSIONS[id]).u(reward).i(MISSION_NEED[id]).i(progress(a, id)).z(a.claimed[id]);
        }
        s.send(m);
    }

    private static int progress(Account a, int id) {
        return Math.min(MISSION_NEED[id], id == 0 ? a.wins : id == 1 ? a.hits : a.level());
    }

    /** -4 (both soft keys): the server's menu (-47). */
    static void serverMenu(Session s) {
        Msg m = new Msg(-47).u("Máy chủ thử nghiệm").b(SERVER_MENU.length);
        for (int i = 0; i < SERVER_MENU.length; i++) {
            m.u(SERVER_MENU[i]);
        }
        s.send(m);
    }

    /** -47 [index]: a choice from that menu. */
    static void serverMenuPick(Session s, int index) {
        Account a = s.account;
        if (index == 0) {
            s.send(text(a.name + ": cấp " + a.level() + ", " + a.exp + " kinh nghiệm, " + a.money + " xu, "
                    + a.gold + " lượng, " + a.wins + " trận thắng"));
        } else if (index == 1) {
            int n = 0;
            for (Session x : GameServer.SESSIONS.values()) {
                if (x.account != null) {
                    n++;
                }
            }
            s.send(text(n + " người chơi trực tuyến"));
        } else if (index == 2) {
            stats(s, -1);
        } else if (index == 3) {
            // billing: the client asks the player and sends the SMS itself; nothing is added here.
            // 63 does not close the client's waiting box, an empty 10 does.
            s.send(text(""));
            s.send(new Msg(63).u("Gửi tin nhắn để nạp 10 lượng?").u("NAP " + a.user).u("8000"));
        } else {
            s.send(text(""));
        }
    }

    /** -62 [serial][code][kind]: billing; this stand-in never takes a card, so nothing is added. */
    static void topUp(Session s) {
        s.send(text("Thẻ không hợp lệ hoặc đã được sử dụng"));
    }

    private Menu() {
    }
}
