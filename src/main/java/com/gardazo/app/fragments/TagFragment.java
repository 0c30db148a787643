/*
 * Builds a list from the tags Auth holds, wrapping each in a TagAndDisplay for the displayed text.
 * A tap passes that item's plain tag to the hosting activity. The host must implement
 * OnNewTagSelected, since onAttach casts the context to it and onDetach clears the reference.
 * getViewName reports the browse view name.
 */
package com.gardazo.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardazo.app.R;
import com.gardazo.app.data.TagAndDisplay;
import com.gardazo.app.interfaces.IViewName;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's tags; a tap hands the raw tag to the host.
 */
public class TagFragment extends BaseFragment implements IViewName {

    public static final String VIEW_BROWSE = "browse";

    private OnNewTagSelected mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag, container, false);

        List<TagAndDisplay> tags = new ArrayList<>();
        // Tags are read once per view creation, so later changes in Auth show only after the view
        // is rebuilt.
        for (String tag : application.getAuth().getTags()) {
            tags.add(new TagAndDisplay(tag));
        }

        ListView list = (ListView) view.findViewById(R.id.fragment_tag_list);
        // ArrayAdapter displays each item through its toString.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, tags));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The listener is set in onAttach, so taps are expected only while the fragment is
                // attached.
                mListener.onNewTagSelected(((TagAndDisplay) parent.getItemAtPosition(position)).getTag());
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement the interface.
        mListener = (OnNewTagSelected) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public String getViewName() {
        return VIEW_BROWSE;
    }

    public interface OnNewTagSelected {
        void onNewTagSelected(String tag);
    }
}
