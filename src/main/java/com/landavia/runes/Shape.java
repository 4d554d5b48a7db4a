/*
 * Base for movable, drawable game objects. update advances the position by velocity, and
 * checkCollide scans a list, calling the subclass's onCollide and both shapes' collideAction on
 * each hit. draw paints only visible shapes. Canvas size is static and shared by all shapes.
 */
package com.landavia.runes;

import android.graphics.Canvas;

import java.io.Serializable;
import java.util.List;

public abstract class Shape implements Serializable {
	
	private static final long serialVersionUID = 5318866457604947024L;

	private int checkCollideIter;
	
	private float newSpeed;
	
	private float speed;
		
    /**
     * The paint type defaults to special_dragon until setPaint changes it.
     */
    private Integer paintType = ShapeUtil.special_dragon;
    
	private float friction = 0;
    
	private double speedThreshold = 0.1;

	private boolean userInteractive = false;
    
	private boolean visible = true;
	
	private boolean collisionIndifferent = false;
	
    protected static int canvas_x;
    protected static int canvas_y;
    
    public double getSpeedThreshold() {
		return speedThreshold;
	}

	public void setSpeedThreshold(double speedThreshold) {
		this.speedThreshold = speedThreshold;
	}

	public boolean isUserInteractive() {
		return userInteractive;
	}

	public void setUserInteractive(boolean userInteractive) {
		this.userInteractive = userInteractive;
	}
	
	public double getFriction() {
		return friction;
	}
	
	public void setFriction(float friction) {
		this.friction = friction;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {		
		this.visible = visible;
	}
	
	public boolean getCollisionIndifference()
	{
		return collisionIndifferent;
	}
	
	public void setCollisionIndifference(boolean collisionIndifference)
	{
		this.collisionIndifferent = collisionIndifference;
	}
	
    /**
     * Static, so one call sets the canvas size seen by every shape.
     */
    public static void setCanvasSize(int x, int y)
    {
    	canvas_x = x;
    	canvas_y = y;
    }
    
    public void setPaint(Integer paint) {
    	this.paintType = paint;
    }

    public Integer getPaint() {
    	return paintType;
    }
    
	/**
	 * Sets the velocity components dx and dy, not the speed field.
	 */
	public void setSpeed(float dx, float dy) {
		this.dx = dx;
		this.dy = dy;
	}

	public void setDx(float dx) {
		this.dx = dx;
	}
	
	public void setDy(float dy) {
		this.dy = dy;
	}
	
	public float getDx() {
		return dx;
	}
	
	public float getDy() {
		return dy;
	}
	
	public Shape(float x, float y) {
		this.x = x;
		this.y = y;
		this.dx = 0;
		this.dy = 0;
	}
	
	public Shape(float x, float y, float dx, float dy) {
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
	
	public float x;
	public float y;
	public float dx;
	public float dy;

	public abstract boolean checkCollide(Shape shape);

	public abstract void onCollide(Shape shape);

	/**
	 * No-op by default; on a hit it runs on both shapes, each given the other.
	 */
	protected void collideAction(Shape otherShape) { }
	
	/**
	 * Velocity is scaled by timeRatio; for example, dx 4 with ratio 0.5 moves x by 2.
	 */
	public void update(float timeRatio) {
        this.x = this.x + (this.dx * timeRatio);
        this.y = this.y + (this.dy * timeRatio);
	}

	/**
	 * Tests entries from pos to the end, re-reading the size on each step. Starting at the index
	 * after this shape's own place tests each pair once and skips the shape itself.
	 */
	public void checkCollide(List<Shape> collideObjects, int pos) {
		
	    for (checkCollideIter = pos; checkCollideIter <= collideObjects.size() - 1; checkCollideIter++) {
    	  if (checkCollide(collideObjects.get(checkCollideIter))) {
    		onCollide(collideObjects.get(checkCollideIter));
    		collideAction(collideObjects.get(checkCollideIter));
    		collideObjects.get(checkCollideIter).collideAction(this);
    	  }
	    }
	}
	
	/**
	 * onDraw runs only while the shape is visible, so subclasses need not check visibility.
	 */
	public void draw(Canvas canvas)
	{
		if (this.isVisible())
		  onDraw(canvas);
	}
	
	public void onDraw(Canvas canvas)
	{
		//Override me
	}
	
}
