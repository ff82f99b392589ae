// Stand-in for groupie's Group (com.xwray.groupie, not served here): a run of items in a GroupAdapter.
package com.xwray.groupie;

import androidx.annotation.NonNull;

public interface Group {

    int getItemCount();

    @NonNull
    Item getItem(int position);
}
