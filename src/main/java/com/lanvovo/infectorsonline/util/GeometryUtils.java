package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;

/**
 * Auxiliary class for geometric operations that libGDX does not provide.
 */
public class GeometryUtils {

    /**
     * Private constructor for non-instantiation.
     */
    private GeometryUtils() {
    }

    /**
     * Calculates the distance between two points.
     *
     * @param x1 x of first point
     * @param y1 y of first point
     * @param x2 x of second point
     * @param y2 y of second point
     * @return Distance between the two points
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float delta1 = x1 - x2;
        float delta2 = y1 - y2;
        // Euclidean distance, e.g. (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(delta1 * delta1 + delta2 * delta2);
    }

    /**
     * Calculate the distance between two circles.
     *
     * @param circle1 First circle
     * @param circle2 Second circle
     * @return Distance between the two circles
     */
    public static float distance(Circle circle1, Circle circle2) {
        // Calculate the distance between the centers of the two circles
        float distance = distance(circle1.x, circle1.y, circle2.x, circle2.y);

        // Subtract the radius of both circles
        distance -= circle1.radius;
        // The result is the gap between the edges. It is negative when the circles overlap:
        // centres 5 apart with radii 2 and 4 give -1.
        distance -= circle2.radius;

        // Zero means the circles just touch.
        return distance;
    }

    /**
     * Calculates the direction between two points.
     *
     * @param direction Vector to store the resulting direction
     * @param x1        x of first point
     * @param y1        y of first point
     * @param x2        x of second point
     * @param y2        y of second point
     */
    public static void direction(Vector2 direction, float x1, float y1, float x2, float y2) {
        float delta1 = x2 - x1;
        float delta2 = y2 - y1;
        // Coincident points give a zero vector. Otherwise atan2(0,0) = 0 would yield (1,0).
        if (delta1 == 0 && delta2 == 0) {
            direction.x = 0;
            direction.y = 0;
        } else {
            // Always a unit vector. The angle is rounded to float before widening back to double.
            double radian = (float) Math.atan2(delta2, delta1);
            direction.x = (float) Math.cos(radian);
            direction.y = (float) Math.sin(radian);
        }
    }

    /**
     * Calculate the direction of the line that connects the centers of two circles.
     *
     * @param direction Vector to store the resulting direction
     * @param circle1   First circle
     * @param circle2   Second circle
     */
    public static void direction(Vector2 direction, Circle circle1, Circle circle2) {
        direction(direction, circle1.x, circle1.y, circle2.x, circle2.y);
    }

    /**
     * Defines a direction by assigning an angle to it.
     *
     * @param direction Vector to store the resulting direction
     * @param angle     Angle defining the direction
     */
    public static void direction(Vector2 direction, float angle) {
        // The angle is in radians; the result always has length 1.
        direction.x = (float) Math.cos(angle);
        direction.y = (float) Math.sin(angle);
    }

    /**
     * Calculates the angle, in Cartesian notation, of a direction.
     *
     * @param dx x of the direction
     * @param dy y of the direction
     * @return the angle, in Cartesian notation, of the direction.
     */
    public static float angleCart(float dx, float dy) {
        // Radians in (-π, π]. atan2 takes y first.
        return (float) Math.atan2(dy, dx);
    }

    /**
     * Calculates the angle, in Cartesian notation, of the direction from the first point to the second.
     *
     * @param x1 x of first point
     * @param y1 y of first point
     * @param x2 x of second point
     * @param y2 y of second point
     * @return the angle, in Cartesian notation, of the direction between the two points.
     */
    public static float angleCart(float x1, float y1, float x2, float y2) {
        return angleCart(x2 - x1, y2 - y1);
    }

    /**
     * Calculates the angle, in degrees between 0 and 360, of a direction.
     *
     * @param dx x of the direction
     * @param dy y of the direction
     * @return the angle of the direction.
     */
    public static float angle(float dx, float dy) {
        float radian = (float) Math.atan2(dy, dx);
        float degree = radian / (float) Math.PI * 180;
        // Negative angles are shifted so the range is [0, 360), e.g. -90 becomes 270.
        return degree < 0 ? degree + 360 : degree;
    }

    /**
     * Calculates the angle, in degrees between 0 and 360, of the direction from the first point to the second.
     *
     * @param x1 x of first point
     * @param y1 y of first point
     * @param x2 x of second point
     * @param y2 y of second point
     * @return the angle of the direction between the two points.
     */
    public static float angle(float x1, float y1, float x2, float y2) {
        return angle(x2 - x1, y2 - y1);
    }

    /**
     * Calculates the radius of a circle from an area.
     *
     * @param area Circle area
     * @return Circle radius
     */
    public static float circleAreaToRay(float area) {
        // Inverse of area = π·r², e.g. area π gives 1. Negative areas give NaN.
        return (float) Math.sqrt(area / Math.PI);
    }

    /**
     * Calculates the area of a circle from its radius.
     *
     * @param ray Circle radius
     * @return Circle area
     */
    public static float circleRayToArea(float ray) {
        // Example: 2 gives 4π ≈ 12.57.
        return (float) (Math.pow(ray, 2) * Math.PI);
    }
}
