/**
 * Shared compile-time constants: two boolean defaults and the right and left soft key codes.
 */
final class GameConstants{
	static final boolean DEFAULT_FLAG		= true;

	//Soft key codes
	static final int SOFT_KEY_RIGHT			= -7;
	static final int SOFT_KEY_LEFT			= -6;
	static final boolean DEFAULT_OPTION		= true;
}
