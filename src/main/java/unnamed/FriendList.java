package unnamed;

import java.util.Vector;

// Vector co ten: the name only labels the list, like NamedTable does for Hashtable
public final class FriendList extends Vector {

	public String name;

	public FriendList(String name) {
		// Starts empty; Vector itself never reads the name.
		super();

		this.name = name;
	}
}
