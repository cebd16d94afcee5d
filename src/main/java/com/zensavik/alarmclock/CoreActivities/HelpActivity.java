/*
 * Shows a fixed tutorial one image at a time; the previous button is hidden on the first image,
 * and the next button closes the screen after the last image.
 */
package com.zensavik.alarmclock.CoreActivities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zensavik.alarmclock.R;

/**
 * Steps through eight tutorial images with next and previous buttons. imageIndex is the index of
 * the image on screen.
 */
public class HelpActivity extends AppCompatActivity {
    private ImageView tutorialImageView;
    /**
     * nextStep is never hidden, so it shows on every image.
     */
    FloatingActionButton nextStep,prevStep;
    int imageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Eight images sit at indices 0 to 7, and the next handler treats index 8 as the end.
        int[] imagesToShow = {R.drawable.step_1, R.drawable.step_2 , R.drawable.step_3,R.drawable.step_4,R.drawable.step_5,R.drawable.step_6,R.drawable.step_7,R.drawable.step_8};

        tutorialImageView = (ImageView) findViewById(R.id.tutorialImageView);
        nextStep = (FloatingActionButton) findViewById(R.id.nextStep);
        prevStep = (FloatingActionButton) findViewById(R.id.previousStep);

        // Starts hidden because the first image is shown first; any press of next makes it visible
        // again.
        prevStep.setVisibility(View.GONE);
        tutorialImageView.setImageResource(imagesToShow[imageIndex]);

        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageIndex++;
                prevStep.setVisibility(View.VISIBLE);
                // Pressing next on the last image (index 7) raises imageIndex to 8 and closes the
                // screen instead of reading past the array.
                if(imageIndex==8){
                    finish();
                }else if(imageIndex<=7){
                    tutorialImageView.setImageResource(imagesToShow[imageIndex]);
                }
            }
        });

        prevStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               imageIndex--;
                nextStep.setVisibility(View.VISIBLE);
                // Previous is hidden at the first image, so imageIndex never goes below 0.
                if(imageIndex==0){
                    prevStep.setVisibility(View.GONE);
                    tutorialImageView.setImageResource(imagesToShow[imageIndex]);
                }else{
                    tutorialImageView.setImageResource(imagesToShow[imageIndex]);
                }
            }
        });
    }
}
