/*
 * Value object for a gym: identity, GIS coordinates and a pair of screen positions tracked across
 * redraws. The view-point methods form a sequence: isFirstViewPoint detects the unplaced state,
 * initFirstViewPoint seeds both points, and makePrevViewPointAsCurrent rolls the current point
 * into the previous slot before a new one is set. Custom writeObject and readObject carry the
 * transient points through Java serialization.
 */
package model;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Gym with map coordinates and two view points; (-1, -1) in both marks "not yet placed". Point
 * is not Serializable, so the view points are written as their coordinates.
 */
public class Gym implements Serializable {
    private int gymId; // 道馆id
    private String gymName; // 道馆名称
    private transient Point prevViewPoint; // 前一个view 坐标
    private transient Point curViewPoint; //当前view坐标

    private double gisX;
    private double gisY;

    public Gym(int gymId, String gymName, double gisX, double gisY){
        this.gymId = gymId;
        this.gymName = gymName;
        this.gisX = gisX;
        this.gisY = gisY;
        this.prevViewPoint = new Point(-1, -1);
        this.curViewPoint = new Point(-1, -1);
    }

    public int getGymId() {
        return this.gymId;
    }

    public void setGymId(int gymId) {
        this.gymId = gymId;
    }

    public String getGymName() {
        return this.gymName;
    }

    public void setGymName(String gymName) {
        this.gymName = gymName;
    }

    public double getGisX() {
        return this.gisX;
    }

    public void setGisX(double gisX) {
        this.gisX = gisX;
    }

    public double getGisY() {
        return this.gisY;
    }

    public void setGisY(double gisY) {
        this.gisY = gisY;
    }

    public Point getPrevViewPoint() {
        return this.prevViewPoint;
    }

    public void setPrevViewPoint(Point point) {
        this.prevViewPoint = point;
    }

    public Point getCurrentViewPoint() {
        return this.curViewPoint;
    }

    public void setCurrentViewPoint(Point point) {
        this.curViewPoint = point;
    }

    public boolean isFirstViewPoint(){
        if(this.prevViewPoint.x == -1 && this.prevViewPoint.y == -1
                && this.curViewPoint.x==-1 && this.curViewPoint.y==-1)
            return true;
        return false;
    }

    /**
     * Edits the existing prevViewPoint in place (x copied, y forced to 0) while curViewPoint
     * becomes the passed object itself, so later changes to aViewPoint by the caller show up here.
     */
    public void initFirstViewPoint(Point aViewPoint){
        this.prevViewPoint.x = aViewPoint.x;
        this.prevViewPoint.y = 0;
        this.curViewPoint  = aViewPoint;
    }

    public void makePrevViewPointAsCurrent(){
        // After this both fields reference the same Point until setCurrentViewPoint assigns a new
        // one; mutating either in place changes both.
        this.prevViewPoint = this.curViewPoint;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The order here (prev x, prev y, cur x, cur y) must match readObject exactly.
        out.writeInt(prevViewPoint.x);
        out.writeInt(prevViewPoint.y);
        out.writeInt(curViewPoint.x);
        out.writeInt(curViewPoint.y);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Java evaluates arguments left to right, so the first int read becomes x and the second
        // y.
        prevViewPoint = new Point(in.readInt(), in.readInt());
        curViewPoint = new Point(in.readInt(), in.readInt());
    }
}
