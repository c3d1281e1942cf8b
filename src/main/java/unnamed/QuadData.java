/*
 * Six indices form two triangles over four vertices that share the edge between vertices 1 and 2.
 */
package unnamed;

/**
 * Index order that draws the GlConstants quad as two counter-clockwise triangles.
 */
public class QuadData {

    public static final short[] INDICES = {0, 1, 2, 2, 1, 3};
}
