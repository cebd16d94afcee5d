/*
 * Robolectric tests that open each annoying-mode screen for one stored one-off alarm, code 99,
 * finish its task through touch, editor and sensor events, and check the dismissal through
 * assertDismissed. Two further tests call the private generators getPatternText and getProblem
 * many times by reflection and check every pattern and every sum against the rules, with evaluate
 * as the reference for the sum.
 */
package com.zensavik.alarmclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zensavik.alarmclock.CoreActivities.DrawPattern;
import com.zensavik.alarmclock.CoreActivities.ShakeDevice;
import com.zensavik.alarmclock.CoreActivities.SolveMathProblem;
import com.zensavik.alarmclock.HelpingStuff.SQLiteHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The annoying-mode screens dismiss a one-off alarm only when their task is done,
 * and the rules of the pattern and the sum.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnoyingScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SQLiteHandler db = new SQLiteHandler(context);

    @Before
    public void setUp() {
        // Up is a one-off at 7:00 under code 99 that each screen is opened for; dismissal must
        // switch its state to 0.
        db.addAlarm("Up", 0, 1, 7, 0, 1, 99, 0, 0, 0, 0, 0, 0, 0, 5);
    }

    @Test
    public void drawingTheShownCellsInOrderDismisses() throws Exception {
        DrawPattern activity = open(DrawPattern.class);
        View patternView = activity.findViewById(R.id.pattern_view_for_annoying_mode);
        // The cells to draw are read from the shown text, numbers split on spaces.
        List<String> cells = Arrays.asList(text(activity, R.id.draw_pattern_text_display).split(" "));

        List<String> reversed = new ArrayList<>(cells);
        // Seven different cells reversed always differ from the original order, so this draw must
        // fail.
        Collections.reverse(reversed);
        draw(patternView, reversed);
        assertEquals("Wrong Pattern", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        draw(patternView, cells);
        assertEquals("Alarm Dismissed", ShadowToast.getTextOfLatestToast());
        assertDismissed(activity);
    }

    @Test
    public void theRightAnswerDismissesAndOthersDoNot() throws Exception {
        SolveMathProblem activity = open(SolveMathProblem.class);
        EditText answer = (EditText) activity.findViewById(R.id.problem_answer);
        double right = evaluate(text(activity, R.id.problem_question));

        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0, ShadowToast.shownToastCount());
        // A non-number and a number one too high must both be refused with the same toast.
        for (String wrong : new String[]{"-", String.valueOf((long) right + 1)}) {
            answer.setText(wrong);
            answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("Incorrect Answer", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());

        // Sums and products of whole numbers are whole, so the long form of right is the exact
        // answer.
        answer.setText(String.valueOf((long) right));
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Alarm Dismissed", ShadowToast.getTextOfLatestToast());
        assertDismissed(activity);
    }

    @Test
    public void tenShakesDismissAndSmallMovementsDoNotCount() throws Exception {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen opens, so it exists when the screen starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        ShakeDevice activity = open(ShakeDevice.class);
        assertEquals("10", text(activity, R.id.shake_counter));

        long second = 1000000000L;
        // x 1 with gravity on z gives about 9.86 m/s² in all, only 0.05 over gravity, too small to
        // count.
        move(sensorManager, accelerometer, second, 1f);
        assertEquals("10", text(activity, R.id.shake_counter));
        // x 25 gives about 26.86 in all, about 17 over gravity, so it counts.
        move(sensorManager, accelerometer, 2 * second, 25f);
        // A tenth of a second later the same push is part of the same movement and must not count
        // again, so the counter reads 09.
        move(sensorManager, accelerometer, 2 * second + second / 10, 25f);
        assertEquals("09", text(activity, R.id.shake_counter));
        // Shakes a second apart at 3 to 11 seconds count nine more, taking the counter from 09 to
        // zero, and the screen must stay open until the last.
        for (int shake = 3; shake <= 11; shake++) {
            assertFalse(activity.isFinishing());
            move(sensorManager, accelerometer, shake * second, 25f);
        }
        assertDismissed(activity);
    }

    @Test
    public void patternsAreSevenDifferentCellsWithNoLineThroughAnother() throws Exception {
        DrawPattern activity = Robolectric.buildActivity(DrawPattern.class).create().get();
        Method getPatternText = DrawPattern.class.getDeclaredMethod("getPatternText");
        getPatternText.setAccessible(true);
        TextView shown = (TextView) activity.findViewById(R.id.draw_pattern_text_display);
        List<String> patterns = new ArrayList<>();
        // A draw that never ends would hang the alarm screen: draw on a thread that is given up on.
        Thread drawing = new Thread(() -> {
            try {
                for (int i = 0; i < 3000; i++) {
                    getPatternText.invoke(activity);
                    patterns.add(shown.getText().toString());
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // As a daemon the thread cannot keep the test JVM alive if a draw never ends.
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(30000);
        assertEquals(3000, patterns.size());

        // Pairs, smaller first, whose straight line runs through a third cell's centre, such as 1
        // 3 through 2 and 2 8 through 5.
        Set<String> throughAnother = new HashSet<>(Arrays.asList("1 3", "1 7", "1 9", "3 7", "3 9", "7 9", "2 8", "4 6"));
        for (String pattern : patterns) {
            String[] cells = pattern.split(" ");
            assertEquals(7, new HashSet<>(Arrays.asList(cells)).size());
            for (int j = 0; j < 7; j++) {
                int cell = Integer.parseInt(cells[j]);
                assertTrue(cell >= 1 && cell <= 9);
                if (j > 0) {
                    int previous = Integer.parseInt(cells[j - 1]);
                    // Each pair is ordered before the lookup, so a step from 9 to 1 is caught as 1
                    // 9.
                    assertFalse(throughAnother.contains(Math.min(cell, previous) + " " + Math.max(cell, previous)));
                }
            }
        }
    }

    @Test
    public void aMultiplicationAfterPlusOrMinusIsSolvedFirst() throws Exception {
        SolveMathProblem activity = open(SolveMathProblem.class);
        Method getProblem = SolveMathProblem.class.getDeclaredMethod("getProblem");
        getProblem.setAccessible(true);
        Field result = SolveMathProblem.class.getDeclaredField("result");
        result.setAccessible(true);
        boolean multiplicationAfterPlusOrMinus = false;
        // The loop runs 300 problems and then asserts that the a + b x c or a - b x c form turned
        // up at least once.
        for (int i = 0; i < 300; i++) {
            getProblem.invoke(activity);
            String question = text(activity, R.id.problem_question);
            assertEquals(question, evaluate(question), result.getDouble(activity), 0);
            multiplicationAfterPlusOrMinus |= question.matches("\\d+ [+-] \\d+ x \\d+");
        }
        assertTrue(multiplicationAfterPlusOrMinus);
    }

    /** Evaluates "a op b op c" with x before + and -, and otherwise from left to right. */
    private static double evaluate(String question) {
        String[] t = question.split(" ");
        double a = Double.parseDouble(t[0]), b = Double.parseDouble(t[2]), c = Double.parseDouble(t[4]);
        // For 2 + 3 x 4 this gives 2 + 12 = 14; for 2 x 3 + 4 it falls through to (2 x 3) + 4 =
        // 10.
        if (t[3].equals("x") && !t[1].equals("x")) {
            return apply(t[1], a, b * c);
        }
        // Two + or - in a row, or two x, go left to right: 5 - 2 - 1 is (5 - 2) - 1 = 2.
        return apply(t[3], apply(t[1], a, b), c);
    }

    private static double apply(String operator, double a, double b) {
        return operator.equals("+") ? a + b : operator.equals("-") ? a - b : a * b;
    }

    /** Drags a finger through the centres of the numbered cells, 1 to 9 row by row. */
    private static void draw(View patternView, List<String> cells) {
        // The grid's inner width is split into three equal squares; zero means the view was not
        // laid out.
        float square = (patternView.getWidth() - patternView.getPaddingLeft() - patternView.getPaddingRight()) / 3f;
        assertTrue(square > 0);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.size(); i++) {
            int cell = Integer.parseInt(cells.get(Math.min(i, cells.size() - 1))) - 1;
            // Cell 6 is index 5, so column 2 and row 1: x is left padding plus 2.5 squares and y
            // is top padding plus 1.5 squares.
            float x = patternView.getPaddingLeft() + (cell % 3 + 0.5f) * square;
            float y = patternView.getPaddingTop() + (cell / 3 + 0.5f) * square;
            // The loop runs one step past the list: the first point is a down, the middle ones
            // moves, and the extra step lifts the finger over the last cell, 100 ms after the one
            // before.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.size() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            patternView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, action, x, y, 0));
        }
    }

    private static void move(SensorManager sensorManager, Sensor accelerometer, long timestamp, float x) {
        // Gravity sits on z so that only x adds to the movement; the timestamp is in nanoseconds,
        // as sensor events carry it.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(timestamp)
                .setValues(new float[]{x, 0f, SensorManager.GRAVITY_EARTH}).build());
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(context, screen).putExtra("pendingIntentCode", 99).putExtra("alarmTitle", "Up");
        // setup takes the screen to resumed; the check below then finds the intent's title in the
        // screen's own title view.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals("Up", text(activity, screen == DrawPattern.class ? R.id.draw_pattern_alarm_title_display
                : screen == SolveMathProblem.class ? R.id.alarm_title_solve_problem_for_alarm_display : R.id.shake_device_alarm_title));
        return activity;
    }

    /** Dismissed as Turn off does: the ringing service stopped, the one-off alarm switched off. */
    private void assertDismissed(Activity activity) throws Exception {
        assertTrue(activity.isFinishing());
        assertEquals(AlarmByService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Up is a one-off, so dismissing leaves it switched off in the table.
        assertEquals(0, Phone.storedAlarm(99).getInt("alarmState"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
