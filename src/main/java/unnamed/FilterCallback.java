package unnamed;

/**
 * Type of an extra stage a GLImageSurfaceView may hold.
 */
public interface FilterCallback {
}
