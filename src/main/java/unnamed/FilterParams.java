package unnamed;

/**
 * Values a GlParamFilter reads before each frame.
 */
public abstract class FilterParams {
}
