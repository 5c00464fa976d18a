// Stand-in for Firebase JobDispatcher's Play services driver: holds the context jobs start from.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) { this.context = context; }
}
