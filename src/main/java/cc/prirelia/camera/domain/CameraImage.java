/*
 * Holds the file paths of one captured image at its original, cropped and processed stages, plus
 * an array of points. It can be passed between components either by Java serialization or as an
 * Android Parcel. Both routes write the three strings first and the points after them, and each
 * reading side must consume fields in the same order they were written.
 */
package cc.prirelia.camera.domain;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public class CameraImage implements Serializable, Parcelable {

  /**
   * Java serialization stores this number in the stream, and a reader whose class declares a
   * different value rejects it; getSerialVersionUID returns the same 1.
   */
  public static final long serialVersionUID = 1L;

  public String originalPath;
  public String croppedPath;
  public String processedPath;
  /**
   * Point is not Serializable, so writeObject and readObject carry the points as x, y pairs.
   */
  public transient Point[] points;

  public String getCroppedPath() {
    return croppedPath;
  }

  public String getOriginalPath() {
    return originalPath;
  }

  public Point[] getPoints() {
    return points;
  }

  public String getProcessedPath() {
    return processedPath;
  }

  public void setCroppedPath(String croppedPath) {
    this.croppedPath = croppedPath;
  }

  public void setOriginalPath(String originalPath) {
    this.originalPath = originalPath;
  }

  public void setPoints(Point[] points) {
    this.points = points;
  }

  public void setProcessedPath(String processedPath) {
    this.processedPath = processedPath;
  }

  public CameraImage() {
  }

  public CameraImage(String originalPath, String croppedPath, String processedPath, Point[] points) {
    this.originalPath = originalPath;
    this.croppedPath = croppedPath;
    this.processedPath = processedPath;
    this.points = points;
  }

  public static long getSerialVersionUID() {
    return 1L;
  }

  @Override
  public String toString() {
    return "CameraImage{" +
        "originalPath='" + originalPath + '\'' +
        ", croppedPath='" + croppedPath + '\'' +
        ", processedPath='" + processedPath + '\'' +
        ", points=" + Arrays.toString(points) +
        '}';
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    // A count of -1 marks a null array, so readObject can tell null from an empty array; for
    // example, three points are written as 3 followed by six ints: x0, y0, x1, y1, x2, y2.
    out.writeInt(points == null ? -1 : points.length);
    for (int n = 0; points != null && n < points.length; n++) {
      out.writeInt(points[n].x);
      out.writeInt(points[n].y);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    int length = in.readInt();
    // A negative count restores null and skips the loop below; a count of zero gives an empty
    // array.
    points = length < 0 ? null : new Point[length];
    for (int n = 0; n < length; n++) {
      // Java evaluates arguments left to right, so the first int read becomes x and the second y,
      // matching the order writeObject used.
      points[n] = new Point(in.readInt(), in.readInt());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(originalPath);
    dest.writeString(croppedPath);
    dest.writeString(processedPath);
    // The Parcel constructor reads these back with readString three times and then
    // createTypedArray, so the two methods must keep the same field order.
    dest.writeTypedArray(points, flags);
  }

  public CameraImage(Parcel in) {
    originalPath = in.readString();
    croppedPath = in.readString();
    processedPath = in.readString();
    points = in.createTypedArray(Point.CREATOR);
  }

  /**
   * The platform uses this to rebuild instances from a Parcel and to allocate typed arrays of
   * them.
   */
  public static final Creator<CameraImage> CREATOR = new Creator<CameraImage>() {
    @Override
    public CameraImage createFromParcel(Parcel in) {
      return new CameraImage(in);
    }

    @Override
    public CameraImage[] newArray(int size) {
      return new CameraImage[size];
    }
  };
}
