/*
 * Looks up the type icon and name label once from a list row view, so a RecyclerView adapter can
 * rebind them without searching again.
 */
package com.renriro.service.mobilis.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriro.service.mobilis.R;

class PlanViewHolder extends RecyclerView.ViewHolder {

    ImageView typeLogo;
    TextView nameLabel;

    PlanViewHolder(View v) {
        super(v);
        this.typeLogo = v.findViewById(R.id.type_logo);
        this.nameLabel = v.findViewById(R.id.name);
    }
}
