/*
 * Three short coordinates and a byte size, held as public fields.
 */
package unnamed;

public final class Point3 {
	
	public short x;
	
	public short y;	
	
	public short z;
	
	public byte size;
}
