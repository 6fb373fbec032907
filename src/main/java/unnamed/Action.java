package unnamed;

/**
 * Marker type; ParticleSystem creates one and keeps none.
 */
public interface Action {
}
