package unnamed;

/**
 * A filter whose drawing depends on FilterParams.
 */
public interface GlParamFilter {
    void setFilterParams(FilterParams params);
}
