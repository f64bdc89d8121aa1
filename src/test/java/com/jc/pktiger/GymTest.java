/*
 * Checks how a Gym hands its view points on. A new gym reports it is at its first view point.
 * initFirstViewPoint then sets the current point and a previous point, and
 * makePrevViewPointAsCurrent moves the current point into previous. A second test round-trips a
 * gym through Java serialization and expects the name and both points back.
 */
package com.jc.pktiger;

import model.Gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gym's first, previous and current view points. */
@RunWith(RobolectricTestRunner.class)
public class GymTest {
    @Test
    public void viewPointsMoveFromFirstToPreviousAndCurrent() {
        Gym gym = new Gym(1, "gym", 116.4, 39.9);
        assertTrue(gym.isFirstViewPoint());
        Point start = new Point(30, 80);
        gym.initFirstViewPoint(start);
        assertFalse(gym.isFirstViewPoint());
        // From start (30, 80), the previous point keeps x = 30 and drops y to 0, giving (30, 0).
        assertEquals(new Point(30, 0), gym.getPrevViewPoint());
        // assertSame: the current point is the very object passed in, not an equal copy.
        assertSame(start, gym.getCurrentViewPoint());
        gym.makePrevViewPointAsCurrent();
        // After the move, previous holds that same start object.
        assertSame(start, gym.getPrevViewPoint());
    }

    @Test
    public void serializesWithItsViewPoints() throws Exception {
        Gym gym = new Gym(1, "gym", 116.4, 39.9);
        gym.initFirstViewPoint(new Point(30, 80));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(gym);
        Gym copy = (Gym) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("gym", copy.getGymName());
        // Deserialized points are new objects, so equality rather than identity is checked.
        assertEquals(new Point(30, 0), copy.getPrevViewPoint());
        assertEquals(new Point(30, 80), copy.getCurrentViewPoint());
    }

}
