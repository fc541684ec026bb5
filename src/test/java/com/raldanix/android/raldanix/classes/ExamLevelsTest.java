/*
 * Follows exam levels down to a product's test list and reads each screen's text for names and
 * counts. Tapping Study Material filters the sub-category screen in place instead of opening a new
 * one. A level with no sub-categories still opens a screen, which reports that no record was
 * found.
 */
package com.raldanix.android.raldanix.classes;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldanix.android.raldanix.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exam levels, a level's sub-categories and their products, and a product's tests. */
@RunWith(RobolectricTestRunner.class)
public class ExamLevelsTest {
    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    @Test
    public void aLevelsSubCategoryProductListsItsTests() throws Exception {
        Activity home = Device.login("asha", "asha@123");
        Device.clickText(home, "Exam Levels");
        Activity levels = Device.follow(home);
        String shown = Device.screenText(levels);
        // The first level's name leads the screen, followed by each sub-category with its test
        // count.
        assertTrue(shown, shown.startsWith("Banking Exams") && shown.contains("Prelims | 29 Tests | M | Mains | 1 Tests"));

        Device.clickText(levels, "Prelims");
        Activity subCategories = Device.follow(levels);
        shown = Device.screenText(subCategories);
        assertTrue(shown, shown.contains("Quantitative Aptitude | Study Material | Q | Quant Sectional Tests | 8 Tests"));
        Device.clickText(subCategories, "Study Material");
        // The same activity is read again because the filter does not open a new screen.
        shown = Device.screenText(subCategories);
        // After filtering, products outside Study Material are gone.
        assertTrue(shown, shown.contains("Arithmetic Drills | 21 Tests") && !shown.contains("Quant Sectional Tests"));

        Device.clickText(subCategories, "Arithmetic Drills");
        Activity tests = Device.follow(subCategories);
        // A product opens the Tests screen, headed by the product's name.
        assertTrue(tests instanceof Tests);
        shown = Device.screenText(tests);
        assertTrue(shown, shown.startsWith("Arithmetic Drills") && shown.contains("Arithmetic Drill 01 | Q 1 | 2  min"));

        // a level without sub-categories
        Device.clickText(levels, "Interview");
        // Reuses the levels screen opened earlier, after the deeper screens.
        shown = Device.screenText(Device.follow(levels));
        assertTrue(shown, shown.startsWith("Interview") && shown.contains("No record found."));
    }
}
