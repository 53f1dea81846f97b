/*
 * Floating-point comparisons that treat two values as equal when their difference is below an
 * absolute epsilon, default 1e-7, plus list helpers built on them. Every predicate maps the -1/0/1
 * result of compare(). The list helpers scan the half-open range [fromIndex, toIndex). The list
 * form of interpolate() finds an exact x match, or the nearest x below and above, through
 * findFirstMatchOrClosestBoundaryIndicies. It then interpolates linearly, and returns NaN when the
 * value lies outside the x range.
 */
package hu.brarivan.display;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VemsMath {

    /**
     * An absolute tolerance, so it does not scale with the magnitude of the values.
     */
    public static final double EPSILON = 0.0000001;

    public static int compare(double lhs, double rhs) {
        return compare(lhs, rhs, EPSILON);
    }

    public static boolean isTrue(double val) {
        return isTrue(val, EPSILON);
    }

    public static boolean isFalse(double val) {
        return isFalse(val, EPSILON);
    }

    public static boolean isEqual(double lhs, double rhs) {
        return isEqual(lhs, rhs, EPSILON);
    }

    public static boolean isNotEqual(double lhs, double rhs) {
        return isNotEqual(lhs, rhs, EPSILON);
    }

    public static boolean isGreaterThan(double lhs, double rhs) {
        return isGreaterThan(lhs, rhs, EPSILON);
    }

    public static boolean isGreaterThanOrEqual(double lhs, double rhs) {
        return isGreaterThanOrEqual(lhs, rhs, EPSILON);
    }

    public static boolean isLessThan(double lhs, double rhs) {
        return isLessThan(lhs, rhs, EPSILON);
    }

    public static boolean isLessThanOrEqual(double lhs, double rhs) {
        return isLessThanOrEqual(lhs, rhs, EPSILON);
    }

    /**
     * compare(1.0, 1.00000005) gives a difference of -5e-8, which is below epsilon, so it returns
     * 0; compare(1.0, 1.1) returns -1. A NaN difference fails both tests and returns 1.
     */
    public static int compare(double lhs, double rhs, double epsilon) {
        double subtraction = lhs - rhs;
        if (Math.abs(subtraction) < epsilon) return 0;
        else
        if (subtraction < 0) return -1;
        else return 1;
    }

    /**
     * True when val differs from zero by at least epsilon.
     */
    public static boolean isTrue(double val, double epsilon) {
        return compare(val, 0, epsilon) != 0;
    }

    public static boolean isFalse(double val, double epsilon) {
        return compare(val, 0, epsilon) == 0;
    }

    public static boolean isEqual(double lhs, double rhs, double epsilon) {
        return compare(lhs, rhs, epsilon) == 0;
    }

    public static boolean isNotEqual(double lhs, double rhs, double epsilon) {
        return compare(lhs, rhs, epsilon) != 0;
    }

    public static boolean isGreaterThan(double lhs, double rhs, double epsilon) {
        return compare(lhs, rhs, epsilon) > 0;
    }

    public static boolean isGreaterThanOrEqual(double lhs, double rhs, double epsilon) {
        return compare(lhs, rhs, epsilon) >= 0;
    }

    public static boolean isLessThan(double lhs, double rhs, double epsilon) {
        return compare(lhs, rhs, epsilon) < 0;
    }

    public static boolean isLessThanOrEqual(double lhs, double rhs, double epsilon) {
        return compare(lhs, rhs, epsilon) <= 0;
    }

    /**
     * Starts from list.get(fromIndex), so an empty range still returns that element. A later value
     * within epsilon of the current minimum does not replace it.
     */
    public static double min(List<Double> list, int fromIndex, int toIndex) {
        double tmp = list.get(fromIndex);
        for (int i = fromIndex; i < toIndex; i++) {
            if (isLessThan(list.get(i), tmp)) tmp = list.get(i);
        }
        return tmp;
    }

    public static double max(List<Double> list, int fromIndex, int toIndex) {
        double tmp = list.get(fromIndex);
        for (int i = fromIndex; i < toIndex; i++) {
            if (isGreaterThan(list.get(i), tmp)) tmp = list.get(i);
        }
        return tmp;
    }

    /**
     * Returns the index of the largest element that is at most value (within epsilon), or -1 if
     * there is none; for [1,3,5] and 4 it returns 1.
     */
    public static int indexOfClosestMin(List<Double> list, double value) {
        return indexOfClosestMinInRange(list, 0, list.size(), value);
    }

    public static int indexOfClosestMinInRange(List<Double> list, int fromIndex, int toIndex, double value) {
        int index = -1;
        double min = Double.NEGATIVE_INFINITY;
        for (int i = fromIndex; i < toIndex; i++) {
            // Because the test is strictly greater, the first of several near-equal candidates
            // keeps the index.
            if (isLessThanOrEqual(list.get(i), value) && isGreaterThan(list.get(i), min)) {
                min = list.get(i);
                index = i;
            }
        }
        return index;
    }

    public static int indexOfClosestMax(ArrayList<Double> list, double value) {
        return indexOfClosestMaxInRange(list, 0, list.size(), value);
    }

    /**
     * Returns the index of the smallest element strictly above value by more than epsilon; [1,3,5]
     * gives 2 for 4, but -1 for 5, unlike the min variant, which accepts equality.
     */
    public static int indexOfClosestMaxInRange(List<Double> list, int fromIndex, int toIndex, double value) {
        int index = -1;
        double max = Double.POSITIVE_INFINITY;
        for (int i = fromIndex; i < toIndex; i++) {
            if (isGreaterThan(list.get(i), value) && isLessThan(list.get(i), max)) {
                max = list.get(i);
                index = i;
            }
        }
        return index;
    }

    /**
     * Only the first min(size) entries of the two lists are paired. With x=[0,10] and y=[0,100],
     * x_value=2.5 gives bounds 0 and 1 and returns 25, x_value=10 is an exact match and returns
     * 100, and x_value=11 has no upper bound and returns NaN.
     */
    public static double interpolate(List<Double> list_x, List<Double> list_y, double x_value) {
        BoundaryIndicies boundary_indicies = findFirstMatchOrClosestBoundaryIndicies(list_x, 0, Math.min(list_x.size(), list_y.size()), x_value);

        if (boundary_indicies.isExactMach()) {
            return list_y.get(boundary_indicies.index);
        } else if (boundary_indicies.isInBound()) {
            Point2D a = new Point2D(list_x.get(boundary_indicies.lower), list_y.get(boundary_indicies.lower));
            Point2D b = new Point2D(list_x.get(boundary_indicies.upper), list_y.get(boundary_indicies.upper));
            return interpolate(a, b, x_value);
        } else {
            return Double.NaN;
        }
    }

    /**
     * Needs x0 < x1 and x strictly between them, both beyond epsilon, otherwise it throws. The
     * list form never breaks this, because it handles exact matches first and its bounds differ
     * from x by more than epsilon. For (0,0)-(10,100) and x=2.5 the result is 100/10*2.5+0 = 25.
     */
    public static double interpolate(double x0, double y0, double x1, double y1, double x) {
        if (isGreaterThanOrEqual(x0, x1)) throw new IllegalArgumentException();
        if (isLessThanOrEqual(x, x0) || isGreaterThanOrEqual(x, x1)) throw new IllegalArgumentException();

        Point2D p = new Point2D(x, Double.NaN);
        p.y = (y1 - y0) / (x1 - x0) * (p.x - x0) + y0;

        return p.y;
    }

    public static double interpolate(Point2D a, Point2D b, double x) {
        return interpolate(a.x, a.y, b.x, b.y, x);
    }

    /**
     * Throws IllegalArgumentException on an empty list or a range outside [0, size). Otherwise it
     * stops at the first element within epsilon of value and reports only that index. Without such
     * a match, lower is the largest element below value and upper is the smallest above it. For
     * [5,1,9,3] and 4 that gives lower 3 and upper 0, and a bound with no candidate stays -1.
     */
    public static BoundaryIndicies findFirstMatchOrClosestBoundaryIndicies(List<Double> list, int fromIndex, int toIndex, double value) {
        if (list.isEmpty()) throw new IllegalArgumentException();
        if (fromIndex >= toIndex) throw new IllegalArgumentException();
        if (fromIndex < 0) throw new IllegalArgumentException();
        if (fromIndex >= list.size()) throw new IllegalArgumentException();

        if (toIndex < 0) throw new IllegalArgumentException();
        if (toIndex > list.size()) throw new IllegalArgumentException();

        BoundaryIndicies boundary_indicies = new BoundaryIndicies();
        double upper = Double.POSITIVE_INFINITY;
        double lower = Double.NEGATIVE_INFINITY;
        for (int i = fromIndex; i < toIndex; i++) {
            if (isEqual(list.get(i), value)) {
                boundary_indicies.index = i;
                // Clears any bound found before the match, so isInBound() is false whenever
                // isExactMach() is true.
                boundary_indicies.lower = BoundaryIndicies.OUT_OF_BOUNDS;
                boundary_indicies.upper = BoundaryIndicies.OUT_OF_BOUNDS;
                break;
            }

            if (isLessThan(list.get(i), value)) {
                if (isGreaterThan(list.get(i), lower)) {
                    lower = list.get(i);
                    boundary_indicies.lower = i;
                }
            } else {
                if (isLessThan(list.get(i), upper)) {
                    upper = list.get(i);
                    boundary_indicies.upper = i;
                }
            }
        }
        return boundary_indicies;
    }

    static class Point2D {
        public double x = 0;
        public double y = 0;

        public Point2D() { x = 0; y = 0; }

        public Point2D(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Holds -1 in each field that was not found; isExactMach() and isInBound() test those
     * sentinels, and equals() compares all three fields.
     */
    static class BoundaryIndicies {
        public static final int OUT_OF_BOUNDS = -1;

        public int lower = OUT_OF_BOUNDS;
        public int upper = OUT_OF_BOUNDS;
        public int index = OUT_OF_BOUNDS;

        public BoundaryIndicies() { }

        public BoundaryIndicies(int lower, int upper, int index) {
            this.lower = lower;
            this.upper = upper;
            this.index = index;
        }

        public boolean isExactMach() { return index != OUT_OF_BOUNDS; }
        public boolean isInBound() { return lower != OUT_OF_BOUNDS && upper != OUT_OF_BOUNDS; }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof  BoundaryIndicies) {
                BoundaryIndicies b = (BoundaryIndicies)obj;
                return b.lower == lower && b.upper == upper && b.index == index;
            }
            return false;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "lower: %d, upper: %d, index: %d", lower, upper, index);
        }
    }
}
