// Stand-in for mediarouter-v7 (not served here): names the connected stand-in Cast device; its button
// ends the session.
package android.support.v7.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

public class MediaRouteControllerDialog extends AppCompatDialog {
    public MediaRouteControllerDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        setTitle(sessionManager.getDevice().getFriendlyName());
        // Just a stop button here; the library's controller dialog also has volume and playback
        // controls.
        Button stop = new Button(getContext());
        stop.setText("Stop casting");
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sessionManager.endCurrentSession(true);
            }
        });
        setContentView(stop);
    }
}
