/*
 * Its constructor only creates a FriendList from the string "icon" and discards it.
 */
package unnamed;

public final class IconLoader
{
    public IconLoader() {
        new FriendList("icon");
    }
}
