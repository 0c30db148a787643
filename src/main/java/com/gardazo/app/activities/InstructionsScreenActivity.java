/*
 * Shows a fixed instructions screen with the header and text for having no internet while not
 * signed in, and closes when OK is pressed. The instruction type is read from the saved state or
 * the launching intent (default 1) and saved again when the activity is recreated, but the text
 * shown doesn't depend on it.
 */
package com.gardazo.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gardazo.app.R;

public class InstructionsScreenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key used both for the intent extra and for the saved-state bundle.
     */
    public static final String INSTRUCTION_TYPE = "instruction_type";

    public static final int INSTRUCTION_NO_INTERNET_NOT_SIGNED_IN = 1;

    private int instructionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instructions_screen);

        if(savedInstanceState != null){
            instructionType = savedInstanceState.getInt(INSTRUCTION_TYPE, INSTRUCTION_NO_INTERNET_NOT_SIGNED_IN);
        }else{
            instructionType = getIntent().getIntExtra(INSTRUCTION_TYPE, INSTRUCTION_NO_INTERNET_NOT_SIGNED_IN);
        }

        String instructionsHeader = getString(R.string.activity_instructions_no_internet_not_signed_in_header);
        String instructionsContent = getString(R.string.activity_instructions_no_internet_not_signed_in_content);
        // Replaces each backslash followed by a newline in the string resource with the platform
        // line separator.
        instructionsContent = instructionsContent.replace("\\\n", System.getProperty("line.separator"));

        TextView instructionsHeaderTextView = (TextView)findViewById(R.id.activity_instructions_screen_HeaderText);
        instructionsHeaderTextView.setText(instructionsHeader);

        TextView instructionsContentTextView = (TextView)findViewById(R.id.activity_instructions_screen_ContentText);
        instructionsContentTextView.setText(instructionsContent);

        View okButton = findViewById(R.id.activity_instructions_screen_OKButton);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        // Keeps the type across recreation, so onCreate reads it from the bundle instead of the
        // intent.
        savedInstanceState.putInt(INSTRUCTION_TYPE, instructionType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
