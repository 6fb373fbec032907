package unnamed;

/**
 * Plain holder; the fields carry no rules of their own.
 */
public final class LandData {
	
	public byte kind;
	
	public String label;
	
	public int x;
	
	public int y;
	
	public byte flagA;
	public byte flagB;
	
}
