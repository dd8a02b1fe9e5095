package com.netease.exposurestatis.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The overlap thresholds the exposure detectors decide by. */
@RunWith(RobolectricTestRunner.class)
public class ExposureDetectorRulesTest {

    private final AbstractExposureDetector detector = new LinearOffsetDetector();

    @Test
    public void overlapCountsFromHalfOfTheItem() {
        // inside, or covering the whole range
        assertTrue(detector.isSufficientOverlap(0, 100, 10, 90));
        assertTrue(detector.isSufficientOverlap(0, 100, -10, 110));
        // 20 of 40 is exactly the threshold
        assertTrue(detector.isSufficientOverlap(0, 100, 80, 120));
        // 19 of 40 is below it
        assertFalse(detector.isSufficientOverlap(0, 100, 81, 121));
        // an empty item is never enough
        assertFalse(detector.isSufficientOverlap(0, 100, 120, 120));
        detector.threshold = 0.25f;
        assertTrue(detector.isSufficientOverlap(0, 100, 81, 121));
    }

    @Test
    public void touchingAnEdgeIsNotDisjoint() {
        assertTrue(detector.isDisjoint(0, 100, 101, 150));
        assertFalse(detector.isDisjoint(0, 100, 100, 150));
        assertFalse(detector.isDisjoint(0, 100, -50, 0));
        assertTrue(detector.isDisjoint(0, 100, -50, -1));
    }

    @Test
    public void nothingToMeasureGivesMinusOne() {
        ExposureInfo info = detector.detect(null);
        assertEquals(-1, info.getPosition());
        assertEquals(-1, info.getState());
    }

    @Test
    public void exposureInfoSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new ExposureInfo(7, 1).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ExposureInfo copy = (ExposureInfo) ExposureInfo.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.getPosition());
        assertEquals(1, copy.getState());
    }
}
