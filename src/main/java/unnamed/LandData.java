/*
 * Plain public-field record for a land entry: kind, label, two prices, hours and required level.
 */
package unnamed;

public final class LandData {
	
	public byte kind;
	
	public String label;
	
	public int moneyPrice;
	
	public int goldPrice;
	
	public byte hours;
	public byte requiredLevel;
	
}
