/*
 * Shows a random arithmetic problem with three numbers and two operators, and dismisses the alarm
 * only when the typed answer equals the computed result. getProblem draws operands with getNumber
 * and operator codes with getFunction. It computes the expected value through calculate,
 * multiplying first when multiplication follows + or -, and displays text built from
 * getFunctionSign. The editor listener parses the input on Enter or Done. A match stops the sound,
 * stops AlarmByService, clears the status bar icon and finishes. A mismatch only shows a toast.
 * getProblem runs once in onCreate, so a wrong answer leaves the same problem on screen.
 */
package com.zensavik.alarmclock.CoreActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zensavik.alarmclock.AlarmByService;
import com.zensavik.alarmclock.HelpingStuff.AlarmsSettingClass;
import com.zensavik.alarmclock.HelpingStuff.MediaPlayerForAlarm;
import com.zensavik.alarmclock.R;

import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SolveMathProblem extends AppCompatActivity {

    private final static String TAG = SolveMathProblem.class.getSimpleName();

    private TextView alarmTitle;
    private String alarmTitleValue;
    private Random random;
    private TextView problemQuestion;
    private EditText problemAnswer;
    /**
     * Holds the first step of the evaluation, which depends on operator precedence in getProblem.
     */
    private double intermediate;
    /**
     * Expected answer for the expression shown; intermediate holds the step computed first.
     */
    private double result;
    private SharedPreferences sharedPreferences;
    private String alarmToneUri;
    private int pendingIntentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solve_math_problem);

        Intent intent = getIntent();
        // Identifies the alarm whose sound is stopped once the answer is right; it defaults to 0
        // if the extra is absent.
        pendingIntentCode = intent.getIntExtra("pendingIntentCode",0);
        alarmTitleValue = intent.getStringExtra("alarmTitle");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        alarmToneUri = sharedPreferences.getString("alarm_tone_annoying_mode", "default");

        problemQuestion = (TextView) findViewById(R.id.problem_question);
        problemAnswer = (EditText) findViewById(R.id.problem_answer);
        alarmTitle = (TextView) findViewById(R.id.alarm_title_solve_problem_for_alarm_display);
        alarmTitle.setText(alarmTitleValue);

        random = new Random();
        problemAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives with a key event, while the soft keyboard's Done may
                // arrive with a null event, so both are checked; empty input is ignored without
                // any toast.
                if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) && !problemAnswer.getText().toString().isEmpty()) {
                    // Operands are whole numbers from 1 to 14, so the expected value is a whole
                    // number and an exact double comparison holds; answers can be negative, e.g. 1
                    // - 14 x 3 = -41.
                    // Input that is no number, such as a lone minus sign, is a wrong answer.
                    double answer;
                    try {
                        answer = Double.parseDouble(problemAnswer.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        answer = Double.NaN;
                    }
                    // The NaN from unparsable input never equals anything, so it always takes the
                    // incorrect branch.
                    if (result == answer){
                        Toast.makeText(SolveMathProblem.this, "Alarm Dismissed", Toast.LENGTH_SHORT).show();
                        // The dismissal steps run in the same order as on the shake screen: sound,
                        // service, status bar icon, then finish.
                        MediaPlayerForAlarm.stopAlarm(pendingIntentCode, SolveMathProblem.this);
                        Intent intent = new Intent(SolveMathProblem.this, AlarmByService.class);
                        stopService(intent);
                        AlarmsSettingClass.setStatusBarIcon(SolveMathProblem.this, false);
                        finish();
                    }else {
                        Toast.makeText(SolveMathProblem.this, "Incorrect Answer", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        // Must run after the views are bound because it writes the problem text into
        // problemQuestion.
        getProblem();
    }

    private void getProblem(){
        // The two operator codes are drawn independently, so the same operator can appear twice,
        // as in 3 - 5 - 2.
        int function1 = getFunction();
        int function2 = getFunction();
        String functionSign1 = getFunctionSign(function1);
        String functionSign2 = getFunctionSign(function2);
        // Each operand is drawn independently from 1 to 14, so repeats such as 7 x 7 + 7 are
        // possible.
        int number1 = getNumber();
        int number2 = getNumber();
        int number3 = getNumber();
        // a multiplication following an addition or subtraction has to be solved first
        if ((function1==0 || function1 == 1) && (function2== 2 || function2 == 3)){
            // Example: 2 + 3 x 4 gives intermediate = 12, then result = 2 + 12 = 14.
            intermediate = calculate(function2, number2, number3);
            result = calculate(function1, number1, intermediate);
        }else {
            // Otherwise left to right: 2 x 3 + 4 gives intermediate = 6, result = 10; 5 - 3 + 2
            // gives 4.
            intermediate = calculate(function1, number1, number2);
            result = calculate(function2, intermediate, number3);
        }

        // Concatenation starts from an int, so the numbers and padded signs join into text such as
        // "2 + 3 x 4".
        problemQuestion.setText(number1+functionSign1+number2+functionSign2+number3);
    }

    /**
     * Codes 0, 1 and 2 map to +, - and x; they must match the arithmetic in calculate.
     */
    private String getFunctionSign(int function){
        String sign = "";
        switch (function){
            case 0:
                sign =  " + ";
                break;
            case 1:
                sign =  " - ";
                break;
            case 2:
                sign =  " x ";
                break;
        }
        return sign;
    }

    /**
     * The local result shadows the field; the initial 1 is what comes back for a code that has no
     * case here.
     */
    private double calculate(int function,double number1, double number2){
        double result = 1;
        switch (function){
            case 0:
                result =  number1 + number2;
                break;
            case 1:
                result =  number1 - number2;
                break;
            case 2:
                result =  number1 * number2;
                break;
        }
        return result;
    }

    private int getNumber(){
        // nextInt(14) gives 0 to 13, and adding 1 shifts the range to 1 to 14.
        return  random.nextInt((14 - 1) + 1) + 1;
    }

    private int getFunction(){
        // nextInt(3) gives 0, 1 or 2, which covers exactly the three codes that getFunctionSign
        // and calculate handle.
        return random.nextInt((2 - 0) + 1) + 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy fonts apply here as well.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
