/*
 * Supplies a RecyclerView with five fixed menu rows: four forwarding options and a final
 * deactivate-all entry. Each row shows a label from resources, and the first four also show an
 * icon. One layout is inflated for every view type and rows are bound by position, so the list
 * order set in the constructor decides which label and icon go together.
 */
package com.renriro.service.mobilis.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriro.service.mobilis.R;

import java.util.ArrayList;

class PhMenuAdapter extends RecyclerView.Adapter {
    Resources resources;
    Context context;
    /**
     * Filled once in the constructor, so getItemCount returns 5.
     */
    ArrayList<String> items = new ArrayList<>();

    PhMenuAdapter(Context context, Resources resources) {
        this.context = context;
        this.resources = resources;
        items.add(resources.getString(R.string.renvoie_appel_per));
        items.add(resources.getString(R.string.renvoie_appel_offline));
        items.add(resources.getString(R.string.renvoie_appel_busy));
        items.add(resources.getString(R.string.renvoie_appel_no_res));
        items.add(resources.getString(R.string.desactivate_all_renvoie));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses ph_menu_row.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder gets every holder from createHolder.
        bindRow((PlanViewHolder) holder, position);
    }

    public void bindRow(PlanViewHolder holder, int position) {
        holder.nameLabel.setText(items.get(position));
        // Position 4 has no case in iconFor, so it gets id 0.
        holder.typeLogo.setImageResource(iconFor(position));

        // Position 4 is the deactivate-all row.
        if (position == 4)
            holder.nameLabel.setTextColor(Color.RED);
    }

    private int iconFor(int position) {
        // Returned unchanged for any position without a case, that is 4 and beyond.
        int id = 0;
        switch (position) {
            case 0:
                id = R.drawable.ic_phone_locked;
                break;
            case 1:
                id = R.drawable.ic_signal_cellular_off;
                break;
            case 2:
                id = R.drawable.ic_phone_in_talk;
                break;
            case 3:
                id = R.drawable.ic_phone_missed;
                break;
        }
        return id;
    }

    public PlanViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.ph_menu_row, parent, false);
        PlanViewHolder holder = new PlanViewHolder(v);
        return holder;
    }
}
