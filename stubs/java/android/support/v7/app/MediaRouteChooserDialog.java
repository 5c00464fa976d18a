// Stand-in for mediarouter-v7 (not served here): lists the one stand-in Cast device; a tap on it starts
// a session with it.
package android.support.v7.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

public class MediaRouteChooserDialog extends AppCompatDialog {
    public MediaRouteChooserDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        setTitle("Cast to");
        TextView device = new TextView(getContext());
        // Only the session manager's one device is listed, unlike the library's chooser, which
        // lists the routes MediaRouter discovers.
        device.setText(sessionManager.getDevice().getFriendlyName());
        device.setPadding(48, 32, 48, 32);
        device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sessionManager.startSession();
            }
        });
        setContentView(device);
    }
}
