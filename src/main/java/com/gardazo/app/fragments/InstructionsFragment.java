package com.gardazo.app.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardazo.app.R;
import com.gardazo.app.interfaces.IViewName;

/**
 * A simple fragment that presents instructions to the user
 */
public class InstructionsFragment extends BaseFragment implements IViewName {

    // The variable to hold the instruction type
    private int mInstructionsType;

    // Parameters for the newInstance constructor
    private static final String PARAM_INSTRUCTIONS_TYPE= "instructionsType";

    /**
     * The view name of this fragment
     */
    public static final String VIEW_INSTRUCTIONS = "instructions";
    public static final int INSTRUCTIONS_TYPE_SITE_SEARCH = 1;

    // This is the progress bar
    private ProgressBar mProgress;

    /**
     * Create a new instance of this fragment
     * @param instructionsType The type of instructions to show
     * @return Returns a new instance of this fragment
     */
    public static InstructionsFragment newInstance(int instructionsType) {

        InstructionsFragment fragment = new InstructionsFragment();
        Bundle args = new Bundle();

        args.putInt(PARAM_INSTRUCTIONS_TYPE, instructionsType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Populate the instructions type
        if (getArguments() != null) {
            // The type defaults to site search when the key is missing; without arguments the
            // field stays 0.
            mInstructionsType = getArguments().getInt(PARAM_INSTRUCTIONS_TYPE, INSTRUCTIONS_TYPE_SITE_SEARCH);
        }
    }



    /**
     * Return the main view for this fragment.
     * @param inflater The layout inflater
     * @param container The container control
     * @param savedState Any state information that would have been saved from previous activity
     * @return Returns the view showing the instructions
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        // The view
        View view = inflater.inflate(R.layout.fragment_instructions, container, false);

        // Any type the switch does not handle leaves this empty, so the view shows no text.
        String html = "";

        switch (mInstructionsType) {
            case INSTRUCTIONS_TYPE_SITE_SEARCH:
                // The string resource holds HTML markup, which fromHtml turns into styled text.
                html = application.getString(R.string.instructions_site_search);
                break;
        }

        // The text view showing the instructions
        TextView mainText = (TextView)view.findViewById(R.id.fragment_instructions_mainText);

        // The flag overload of fromHtml exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mainText.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mainText.setText(Html.fromHtml(html));
        }

        return view;
    }

    @Override
    public String getViewName() {
        return VIEW_INSTRUCTIONS;
    }
}
