/*
 * Settings dialog entry that picks a camera zoom with a seek bar. The stored value is an index
 * into the zoom list, kept as a string, and the dialog shows the zoom at that index through
 * RecorderUtil.formatZoom. setZoomLevels must be called before the dialog opens; otherwise the bar
 * is hidden and a no-zoom message appears. The index is held in progress while the dialog is open
 * and is persisted only on a positive close that the change listener accepts.
 */
package com.jalrito.hidden.recorder.utils;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrito.hidden.recorder.R;

import java.util.List;

public class SliderPreference extends DialogPreference {
    private TextView messageView;
    /**
     * Index into zoomLevels as a decimal string; it defaults to "0".
     */
    protected String progress;
    private List<Integer> zoomLevels;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setZoomLevels(List<Integer> zoomLevels)
    {
        this.zoomLevels = zoomLevels;
    }

    private void init(Context ctxt, AttributeSet attrs) {
        if (progress == null) {
            progress="0";
        }
        setDialogLayoutResource( R.layout.slider_preference_dialog );
    }

    @Override
    protected void onSetInitialValue( boolean restoreValue, Object defaultValue ) {
        // On restore, the persisted string is read, with the current progress as fallback;
        // otherwise the XML default is used, which must be a string.
        setProgress( restoreValue ? getPersistedString( progress ) : (String)defaultValue );
    }

    public String getProgress() {

        if(progress==null)
        {
            progress="0";
        }
        return progress;
    }

    public void setProgress( String p ) {
        progress = p;
        persistString( p );
    }

    @Override
    protected View onCreateDialogView() {
        View v = super.onCreateDialogView();
        messageView = (TextView) v.findViewById(R.id.message);
        SeekBar seekBar = (SeekBar)v.findViewById( R.id.slider_preference_seekbar );

        if(zoomLevels!=null && zoomLevels.size()>0)
        {
            // progress must parse as an int within the list. A stored "5" with three levels throws
            // IndexOutOfBoundsException.
            messageView.setText(RecorderUtil.formatZoom(zoomLevels.get(Integer.parseInt(progress))));
            seekBar.setVisibility(View.VISIBLE);
            // A maximum of size-1 makes each bar position 0..size-1 a list index.
            seekBar.setMax(zoomLevels.size()-1);
            seekBar.setProgress(Integer.parseInt(progress));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    // Only drags by the user update progress and the label.
                    if(fromUser) {
                        progress=String.valueOf(value);
                        messageView.setText(RecorderUtil.formatZoom(zoomLevels.get(Integer.parseInt(progress))));
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }else
        {
            seekBar.setVisibility(View.GONE);
            messageView.setText(R.string.no_support_zoom_camera);
        }

        return v;
    }

    @Override
    protected void onDialogClosed( boolean positiveResult ) {
        super.onDialogClosed( positiveResult );
        // callChangeListener acts as a veto, and false leaves the stored value unchanged. On
        // cancel, the dragged index stays in progress in memory, so the next dialog opens at that
        // position.
        if ( positiveResult && callChangeListener( progress ) ) {
            setProgress( progress );
            callChangeListener( progress );
        }
    }
}
