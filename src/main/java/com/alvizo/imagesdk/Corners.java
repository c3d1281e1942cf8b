/*
 * Holds a document outline as four integer Points in a fixed order, and converts it to and from a
 * Parcel and the flat int[8] layout the native code uses. Every constructor allocates its own four
 * Points and copies coordinates into them, so later changes to the source Points or array do not
 * reach this object. equals and hashCode compare the four points position by position.
 */
package com.alvizo.imagesdk;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public class Corners implements Cloneable, Parcelable{
    /**
     * Corner count; flat arrays are twice this long, holding x then y for each corner.
     */
    public final static int LENGTH = 4;
    public Point points[] = new Point[LENGTH] ;
    public final static Creator<Corners> CREATOR = new Creator<Corners>() {
        @Override
        public Corners createFromParcel(Parcel source) {
            return new Corners(source);
        }

        @Override
        public Corners[] newArray(int size) {
            return new Corners[size];
        }
    };

    /**
     * Runs the copy constructor for non-null input; a null argument returns null.
     */
    public static Corners safeClone(@Nullable Corners object){
        return (object != null) ? new Corners(object) : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof Corners))
            return false;
        Corners cmp = (Corners) obj;
        for (int n = 0; n < LENGTH; n++){
            // Order matters: the same four points listed in another order compare unequal.
            if (!points[n].equals(cmp.points[n])){
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the Points in order, matching the position-by-position test in equals.
        return Arrays.hashCode(points);
    }

    /**
     * Interleaves coordinates as x0,y0,x1,y1 and so on; for example, n=5 is odd and 5/2=2, so
     * flat[5] is points[2].y.
     */
    public int[] flatten(){
        int[] flat = new int[2*LENGTH];
        for (int n = 0; n < flat.length; n++){
            if (n % 2 == 0) { flat[n] = points[n/2].x; }
            else { flat[n] = points[n/2].y; }
        }
        return flat;
    }

    public Corners(){
        for (int n = 0; n < LENGTH; n++){
            points[n] = new Point();
        }
    }

    /**
     * Zeroes the existing Point objects in place rather than replacing them.
     */
    public void reset(){
        for (int n = 0; n < LENGTH; n++){
            points[n].set(0, 0);
        }
    }

    public Corners(@NonNull Point p0, @NonNull Point p1, @NonNull Point p2, @NonNull Point p3){
        for (int n = 0; n < LENGTH; n++){
            points[n] = new Point();
        }
        setCorners(new Point[]{p0, p1, p2, p3});
    }

    public void setCorners(@NonNull Corners corners){
        setCorners(corners.points);
    }

    public Corners(@NonNull Point[] corners){
        for (int n = 0; n < LENGTH; n++){
            points[n] = new Point();
        }
        setCorners(corners);
    }

    /**
     * Copies x and y into this object's own Points, so neither the argument array nor its Points
     * are stored; any length but 4 is rejected before anything changes.
     */
    public void setCorners(@NonNull Point[] corners){
        if (corners.length != LENGTH){
            throw new IllegalArgumentException("Corners array must be "+ LENGTH + " length");
        }
        for (int n = 0; n < LENGTH; n++){
            this.points[n].x = corners[n].x;
            this.points[n].y = corners[n].y;
        }
    }


    public Corners(@NonNull Corners corners){
        for (int n = 0; n < LENGTH; n++){
            points[n] = new Point();
        }
        setCorners(corners.points);
    }

    /**
     * Inverse of flatten(): flat[2n] and flat[2n+1] become corner n; a length other than 8 throws
     * after the Points have been allocated.
     */
    public Corners(@NonNull int[] flat){
        for (int n = 0; n < LENGTH; n++){
            points[n] = new Point();
        }
        if (flat.length != 2*LENGTH){
            throw new IllegalArgumentException(String.format("Flat array my be length %d, but it have %d", 2*LENGTH, flat.length));
        }
        for(int n = 0; n < LENGTH; n++){
            points[n].set(flat[n*2], flat[n*2+1]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight ints in the same order flatten() uses; Corners(Parcel) reads them back in
        // that order.
        for (int n = 0; n < LENGTH; n++){
            dest.writeInt(points[n].x);
            dest.writeInt(points[n].y);
        }
    }

    public Corners(Parcel in){
        for (int n = 0; n < LENGTH; n++){
            points[n] = new Point();
            points[n].x = in.readInt();
            points[n].y = in.readInt();
        }
    }

    @Override
    public Corners clone() {
        try {
            Corners clone = (Corners) super.clone();
            if (clone != null){
                // super.clone shares the array, so the clone gets Points of its own first.
                clone.points = new Point[LENGTH];
                for (int n = 0; n < LENGTH; n++){
                    clone.points[n] = new Point();
                }
                clone.setCorners(points);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
