/*
 * Answers Shape's queries from four values stored by the constructor and returned unchanged. Only
 * isInside computes anything: it compares the point's distance from the center on each axis
 * against half the width or height.
 */
package com.solterel;

/**
 * Axis-aligned rectangle given by its center, width and height; the edges count as inside.
 */
public class Rectangle extends Shape {
    private double centerX = 0.0;
    private double centerY = 0.0;
    private double width = 0.0;
    private double height = 0.0;

    public Rectangle(double centerX, double centerY, double width, double height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
    }

    @Override
    public double getCenterX() {
        return centerX;
    }

    @Override
    public double getCenterY() {
        return centerY;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public boolean isInside(double x, double y) {
        // With center (250, 150) and size 500x300, x runs over [0, 500] and y over [0, 300], so
        // (500, 0) is inside and (500.1, 0) is not; a negative width or height leaves no point
        // inside.
        return Math.abs(x - centerX) <= width / 2.0 && Math.abs(y - centerY) <= height / 2.0;
    }

    @Override
    public String toString() {
        return String.format("Rectangle (%.2f, %.2f) %.2fx%.2f", centerX, centerY, width, height);
    }
}
