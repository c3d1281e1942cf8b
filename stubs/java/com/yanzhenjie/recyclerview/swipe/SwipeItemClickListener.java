// Stand-in for yanzhenjie recyclerview-swipe's SwipeItemClickListener (the served artifact is built on the
// old support library and does not load beside androidx).
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface SwipeItemClickListener {

    void onItemClick(View itemView, int position);
}
