/*
 * The public x and y can also be reached through the accessors. The no-argument constructor leaves
 * the point at (0, 0).
 */
package com.selmero.reader.model.bean;

/** A point of a dashed note line on the page, in view pixels. */
public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
