/*
 * View holder for one capture item: it binds a background image and a source image from the
 * inflated view, routes clicks on the source image and long clicks on the background to itself,
 * and uses the source image's enabled state as the holder's enabled state.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.seldefen.network.R;

/**
 * 
 *         抓拍视图的持有者
 */
public class CaptureHolder extends BaseCaptureHolder
{

    private ImageView captureBackground;

    public CaptureHolder( View view )
    {
        super( view );

        if ( view != null )
        {
            context = view.getContext();
            bindViews( view );
        }
    }

    private void bindViews( View view )
    {
        captureBackground = (ImageView) view.findViewById( R.id.iv_capture_bg );
        captureSrc = (ImageView)view.findViewById( R.id.iv_capture_src );

        captureSrc.setOnClickListener( this );
        captureBackground.setOnLongClickListener( this );

    }

    @Override
    public void setDisabled( int resId )
    {
        captureSrc.setEnabled( false );
    }

    @Override
    public void setEnabled( boolean isProvideMode )
    {
        captureSrc.setEnabled( true );
    }

    @Override
    public boolean isEnabled()
    {
        return captureSrc.isEnabled();
    }
	
}
