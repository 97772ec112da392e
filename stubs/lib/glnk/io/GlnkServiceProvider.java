package glnk.io;

/**
 * Stand-in (camera SDK): base of the channels that the service provides.
 */
public abstract class GlnkServiceProvider {
	/** The handle of the service that a channel of this protocol runs on. */
	protected long provide(int proto, GlnkService service) {
		return service.hashCode();
	}
}
