/*
 * Hashtable that carries a name string; putEntry simply forwards to put.
 */
package unnamed;

import java.util.Hashtable;

// Hashtable co ten
public final class NamedTable extends Hashtable {
	
	public String name;
	
	public NamedTable(String name) {
		super();
		
		this.name = name;
	}
	
	public final synchronized void clear() {
	
		super.clear();
	}
	
	public final synchronized Object putEntry(String key, Object value) {
		return super.put(key, value);
	}
}
