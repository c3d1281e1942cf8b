/*
 * Holds one face's points in a single flat float array, x before y.
 */
package unnamed;

/**
 * One face's 131 contour points as x,y pairs in GL space (-1..1, y up), in the order of the face
 * analyzer's MLFaceShape.TYPE_ALL shape.
 */
public class FaceContour {

    public float[] points;
}
