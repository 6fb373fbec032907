package unnamed;

/**
 * Has no members yet; CharacterData only creates one.
 */
public final class Profile {
}
