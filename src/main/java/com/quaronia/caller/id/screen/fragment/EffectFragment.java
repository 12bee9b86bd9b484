/*
 * Lists the effects of one type, taken from the "type" argument, in a vertical RecyclerView filled
 * from EffectManager. Tapping an entry with a non-empty URL opens EffectPreviewActivity for a
 * result, and the list redraws on return. onStart also redraws the list when the stored "git_id"
 * preference is 0.
 */
package com.quaronia.caller.id.screen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cool.call.screen.sub.util.PrefsManager;
import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.activity.EffectPreviewActivity;
import com.quaronia.caller.id.screen.adapter.EffectAdapter;
import com.quaronia.caller.id.screen.bean.EffectBean;
import com.quaronia.caller.id.screen.data.EffectManager;

import java.util.List;

public class EffectFragment extends Fragment implements EffectAdapter.OnEffectClickListener {

    private EffectAdapter adapter;
    /**
     * Defaults to 0 without arguments. CallerTabsFragment passes 0 or 1.
     */
    private int type;


    /**
     * Storing the type in the arguments bundle lets it survive fragment recreation, unlike a
     * constructor parameter.
     */
    public static EffectFragment newInstance(int type) {
        EffectFragment fragment = new EffectFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEffectClick(long effectId) {
        // The looked-up bean is dereferenced directly, so the id must belong to a known effect.
        EffectBean effectBean = EffectManager.getInstance().getEffect(effectId);
        if (!TextUtils.isEmpty(effectBean.url)) {
            Intent intent = new Intent(getActivity(), EffectPreviewActivity.class);
            intent.putExtra("bean", effectBean);
            // The request code is not checked on return. Any result, including a cancel, triggers
            // a redraw.
            startActivityForResult(intent, 666);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is null if the view was never created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_main, container, false);
        RecyclerView rv = layout.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EffectAdapter(getActivity());
        rv.setAdapter(adapter);
        // The effect list is read once, when the view is created.
        List<EffectBean> effectBeans = EffectManager.getInstance().getEffects(type);
        adapter.setEffects(effectBeans);
        adapter.setOnEffectClickListener(this);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 0 is the fallback when the key is absent.
        long lastId = PrefsManager.getInstance().getLong("git_id", 0L);
        if (lastId == 0L && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
