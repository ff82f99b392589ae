// Stand-in for groupie's GroupieViewHolder (com.xwray.groupie, not served here): a plain RecyclerView holder.
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {

    public GroupieViewHolder(@NonNull View rootView) {
        super(rootView);
    }
}
