/*
 * Compound view with two side-by-side buttons for choosing between a normal and a satellite map. A
 * click does not change the selection directly: it asks the listener through stateHasChanged and
 * stores whatever state comes back, then redraws the button backgrounds through a posted Runnable.
 * State 1 highlights the left button and 2 the right; any other value, including the initial 0,
 * highlights neither.
 */
package nz.co.selvifen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import nz.co.brivator.R;

public class MapType extends LinearLayout
{
	private Button buttonNormal;
	private Button buttonSattelite;
	/**
	 * Until a listener is set, clicks are ignored and currentState stays 0.
	 */
	private MapTypeInterface listener = null;
	private int currentState = 0;
	/**
	 * Created with the view, so posted redraws run on the looper of the thread that built it.
	 */
	private Handler mHandler = new Handler();
	private int resourceBackgroundSelectedLeft = R.drawable.background_map_type_button_selected_left;
	private int resourceBackgroundNormalLeft = R.drawable.background_map_type_button_normal_left;
	private int resourceBackgroundSelectedRight = R.drawable.background_map_type_button_selected_right;
	private int resourceBackgroundNormalRight = R.drawable.background_map_type_button_normal_right;
	
	public MapType(Context context)
	{
		super(context);
		init();
	}
	
	public MapType(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MapType(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		// Inflates the two buttons into this layout; the lookups and listener setup below depend
		// on this running first.
		View.inflate(getContext(), R.layout.map_type, this);
		
		buttonNormal = (Button) findViewById(R.id.map_type_button1);
		buttonSattelite = (Button) findViewById(R.id.map_type_button2);
		
		setUpListeners();
		fillUI();
	}
	
	private void fillUI()
	{
		buttonNormal.setText("Normal");
		buttonSattelite.setText("Satellite");
		buttonNormal.setBackgroundResource((currentState == 1) ? resourceBackgroundSelectedLeft : resourceBackgroundNormalLeft);
		buttonSattelite.setBackgroundResource((currentState == 2) ? resourceBackgroundSelectedRight : resourceBackgroundNormalRight);
	}
	
	/**
	 * Queues the redraw on the handler instead of repainting inside the click or setter call.
	 */
	private void postFillUI()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				fillUI();
			}
		});
	}
	
	private void setUpListeners()
	{
		buttonNormal.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					// The listener may refuse or alter the request; the value it returns becomes
					// the shown state.
					currentState = listener.stateHasChanged(1);
					postFillUI();
				}
			}
		});
		
		
		
		buttonSattelite.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					currentState = listener.stateHasChanged(2);
					postFillUI();
				}
			}
		});
	}
	
	
	public interface MapTypeInterface
	{
		public int stateHasChanged(int identifier);
		
		public int getCurrentState();
	}
	
	/**
	 * Reads the listener's current state at once so the buttons match it. Passing null only clears
	 * the listener and keeps the last state.
	 */
	public void setOnStateChangedListener(MapTypeInterface pListener)
	{
		this.listener = pListener;
		if (this.listener != null)
		{
			this.currentState = this.listener.getCurrentState();
			postFillUI();
		}
	}
}
