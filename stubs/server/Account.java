/*
 * Stand-in for the game's server (not the real one): an account kept in memory, its character,
 * wallet and item lists, and the list messages the client reads them from (-34 worn, -35 carried,
 * -42 backpack, -36 chest, 105 wallet).
 */
package server;

import java.util.ArrayList;
import java.util.List;

final class Account {
    static final int BACKPACK = 8, BOX = 30;
    static final class Item {
        int tid;
        int qty = 1;
        int[][] opts;

        Item(int tid, int qty) {
            this.tid = tid;
            this.qty = qty;
            opts = Data.newOptions(tid);
        }
    }

    final int id;
    String user;
    String pass;
    boolean guest;
    String name;
    boolean trained;
    int money = 5000;
    int gold = 50;
    int exp;
    /** Worn slots: head, leg, body, hat, belt, weapon, ring (the client's rows 0-6). */
    final Item[] worn = new Item[7];
    /** Carried items, the client's Player.cItems (rows 7 and up of the equipment list). */
    final Item[] carried = new Item[20];
    /** The backpack holds up to 8 carried slots for use in battle. */
    final List<Integer> backpack = new ArrayList<Integer>();
    /** The chest. */
    final List<Item> box = new ArrayList<Item>();
    final List<Integer> friends = new ArrayList<Integer>();
    /** Messages kept while the account was offline: sender id, text, sender name. */
    final List<Object[]> mail = new ArrayList<Object[]>();
    Clan clan;
    final int[] stats = new int[6];
    long expBoostUntil;
    long moneyBoostUntil;
    int wins;
    int hits;
    final boolean[] claimed = new boolean[3];
    Session session;

    Account(int id, String user, String pass, boolean guest) {
        this.id = id;
        this.user = user;
        this.pass = pass;
        this.guest = guest;
    }

    boolean hasCharacter() {
        return name != null;
    }

    int level() {
        return Data.levelOf(exp);
    }

    int statPoints() {
        int used = 0;
        for (int i = 0; i < stats.length; i++) {
            used += stats[i];
        }
        return 5 + 3 * (level() - 1) - used;
    }

    /** Part ids of head, leg, body, hat, belt, weapon (a look item's template id is its part id). */
    int look(int slot) {
        return worn[slot] == null ? -1 : worn[slot].tid;
    }

    int freeSlot() {
        for (int i = 0; i < carried.length; i++) {
            if (carried[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Puts qty of a template into the carried items, stacking where it can; false when full. */
    boolean add(int tid, int qty) {
        if (Data.stacks(tid)) {
            for (int i = 0; i < carried.length; i++) {
                if (carried[i] != null && carried[i].tid == tid && carried[i].qty + qty <= 99) {
                    carried[i].qty += qty;
                    return true;
                }
            }
            int slot = freeSlot();
            if (slot < 0) {
                return false;
            }
            carried[slot] = new Item(tid, qty);
            return true;
        }
        int free = 0;
        for (int i = 0; i < carried.length; i++) {
            if (carried[i] == null) {
                free++;
            }
        }
        if (free < qty) {
            return false;
        }
        for (int n = 0; n < qty; n++) {
            carried[freeSlot()] = new Item(tid, 1);
        }
        return true;
    }

    /** Empties a carried slot and drops the backpack entries that pointed at it. */
    Item takeCarried(int slot) {
        Item it = carried[slot];
        carried[slot] = null;
        backpack.remove(Integer.valueOf(slot));
        return it;
    }

    void useOne(int slot) {
        if (carried[slot] != null && --carried[slot].qty <= 0) {
            takeCarried(slot);
        }
    }

    boolean expBoost() {
        return expBoostUntil > System.currentTimeMillis();
    }

    boolean moneyBoost() {
        return moneyBoostUntil > System.currentTimeMillis();
    }

    // ---- messages ------------------------------------------------------------------------------

    private static void item(Msg m, Item it) {
        if (it == null) {
            m.s(-1);
            return;
        }
        m.s(it.tid).b(it.qty).b(0).u("").u("").b(it.opts.length);
        for (int i = 0; i < it.opts.length; i++) {
            m.b(it.opts[i][0]).s(it.opts[i][1]);
        }
    }

    Msg worn() {
        Msg m = new Msg(-34).b(0).b(worn.length);
        for (int i = 0; i < worn.length; i++) {
            item(m, worn[i]);
        }
        return m;
    }

    Msg carried() {
        Msg m = new Msg(-35).b(0).b(carried.length);
        for (int i = 0; i < carried.length; i++) {
            item(m, carried[i]);
        }
        return m;
    }

    /**
     * The backpack and the chest go out at their full size with empty places (-1), as the carried
     * items do: an open list keeps its row count while items move.
     */
    Msg backpack() {
        Msg m = new Msg(-42).b(0).b(BACKPACK);
        for (int i = 0; i < BACKPACK; i++) {
            if (i < backpack.size()) {
                int slot = backpack.get(i);
                item(m, carried[slot]);
                m.b(slot);
            } else {
                m.s(-1);
            }
        }
        return m;
    }

    Msg box() {
        Msg m = new Msg(-36).b(0).b(BOX);
        for (int i = 0; i < BOX; i++) {
            item(m, i < box.size() ? box.get(i) : null);
        }
        return m;
    }

    Msg wallet() {
        return new Msg(105).i(money).i(gold).b(0).b(0);
    }

    /** The lists after a change, each of which also closes the client's waiting box. */
    void sendLists() {
        session.send(worn());
        session.send(carried());
        session.send(backpack());
        session.send(box());
    }

    /** Battle item counts (-10): what each backpack entry holds. */
    Msg itemCounts() {
        Msg m = new Msg(-10);
        for (int i = 0; i < 8; i++) {
            m.b(i < backpack.size() ? carried[backpack.get(i)].qty : 0);
        }
        return m;
    }

    /** A player record as 29 and -57 read it: look in the order head, hat, body, leg, belt, weapon. */
    void lookHatFirst(Msg m) {
        m.s(look(0)).s(look(3)).s(look(2)).s(look(1)).s(look(4)).s(look(5));
    }

    /** A player record as 8 reads it: look in the order head, leg, body, hat, belt, weapon. */
    void lookWornOrder(Msg m) {
        for (int i = 0; i < 6; i++) {
            m.s(look(i));
        }
    }
}
