/*
 * Holds the live particle list: the add methods drop new particles once type-dependent limits are
 * reached, updateParticles advances them, and renderParticles draws them unless disabled is set.
 * removeParticle takes one out by identity.
 */
package unnamed;

public final class ParticleManager {
	
	public FriendList particles = new FriendList("smokes");	
	
	public boolean disabled = false;
	

	/**
	 * Low-memory mode keeps only type 7. Types 7, 13, 19 and 21 use max, which is 300, or 10 at
	 * scale 1, or 5 in low-memory mode, and always 300 for type 7; all other types stop at 30.
	 */
	public final void addParticle(final float px, final float py, final byte typeId) {
	
		if( Background.lowMemory && typeId != 7) {
			return;
		}
		
		int max = 300;
		
		if( ScaledGraphics.scale == 1 ) {
			max = 10;
		}		
		
		if( Background.lowMemory ) {
			
			max = 5;
		}
		
		if( typeId == 7 ) {
			max = 300;
			
		}
		
		// types 7, 13, 19 and 21 use the larger limit
		final int limit = typeId == 7 || typeId == 13 
				|| typeId == 19 || typeId == 21 
							? max:30;
				
		if( particles.size() < limit ) {			
			
			// Type 4 is added only when randomBelow(2) returns 0.
			if( typeId == 4 ) {
				if( MathUtils.randomBelow(2) == 0 ){
					particles.addElement(new Particle(px, py, typeId));
				}
			
			} else {
				particles.addElement(new Particle(px, py, typeId));		
			
			}
			
		}	
	}	
	
	
	/**
	 * Adds with no limit check.
	 */
	public final void addParticleAt(final int x,final int y, final int speedX, final int speedY, final int frames) {
		particles.addElement(new Particle(x, y, speedX, speedY,frames));
	}
	
	public final void addParticleTyped(final int x,final int y, final int speedX, final int speedY, final byte typeId) {	
		
		if( Background.lowMemory ) {
			return;
		}
		
		int limit = 40;
		
		if( Background.lowMemory ) {			
			limit = 10;
		}			
		
		// Type 10 bypasses the size limit.
		if( typeId == 10 ) {
			
			particles.addElement(new Particle(x, y, speedX, speedY,typeId));			
			
			return;
		}
		
		if( typeId == 6 
				|| typeId == 8 || typeId == 9
				|| typeId == 12 ) {
			if( particles.size() < limit ) {
				particles.addElement(new Particle(x, y, speedX, speedY,typeId));				
			}			
			
		} else {		
			if( particles.size() < limit ) {
				particles.addElement(new Particle(x, y, speedX, speedY,typeId));				
			}

		}
	}
	
	public final void updateParticles() {
		for( int i = 0;i < particles.size();++i ) {
			
			((Particle)particles.elementAt(i)).update();
		}			
	}
	
	/**
	 * Only drawing is skipped; updateParticles still runs.
	 */
	public final void renderParticles(final ScaledGraphics g) {	
		if( disabled ) {
			return;
		}
		
		for( int i = 0;i < particles.size();++i ) {
			((Particle)particles.elementAt(i)).draw(g);
		}			
	}
	
	public final void removeParticle(final Object obj) {
		particles.removeElement(obj);
	}
}
