/*
 * Creates one FriendList kept in effectHolder and, when the class loads, three more that nothing
 * keeps.
 */
package unnamed;

public abstract class EffectSet {
    public static FriendList effectHolder = new FriendList("vEffeft2");

    static {
        new FriendList("vRemoveEff2");
        new FriendList("vEff2Out");
        new FriendList("vAnitmeeff");
    }
}
