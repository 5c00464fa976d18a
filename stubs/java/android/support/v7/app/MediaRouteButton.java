// Stand-in for mediarouter-v7 (not served here): a "Cast" button. A click shows the chooser dialog when
// no Cast session runs, else the controller dialog, both made by its dialog factory.
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;

public class MediaRouteButton extends TextView implements View.OnClickListener {
    private MediaRouteDialogFactory dialogFactory = new MediaRouteDialogFactory();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Cast");
        setClickable(true);
        setOnClickListener(this);
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        // In this stub a context with no FragmentActivity behind it makes the click do nothing,
        // while the support library's button throws IllegalStateException.
        if (!(context instanceof FragmentActivity)) return;
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        if (CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession() == null)
            dialogFactory.onCreateChooserDialogFragment().show(fm, "MediaRouteChooserDialogFragment");
        else
            dialogFactory.onCreateControllerDialogFragment().show(fm, "MediaRouteControllerDialogFragment");
    }
}
