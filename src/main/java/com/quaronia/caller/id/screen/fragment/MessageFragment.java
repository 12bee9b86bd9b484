/*
 * Shows messages in a RecyclerView backed by LoveMessageAdapter, laid out as a one-column grid.
 */
package com.quaronia.caller.id.screen.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.adapter.LoveMessageAdapter;

public class MessageFragment extends Fragment {
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_message, container, false);
        RecyclerView rv = layout.findViewById(R.id.recycler_view);
        // A span count of 1 lays items out like a vertical list. The same layout manager instance
        // is passed to the adapter as well.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(new LoveMessageAdapter(getActivity(), layoutManager));
        return layout;
    }
}
