/*
 * Wraps an Android EditText in a RelativeLayout as a game widget, building both on the UI thread
 * through the app host's activity. Because that work is posted, editText and container stay null
 * until the task runs. setText covers the gap by keeping text in pendingText, which initView
 * copies in once the field exists. The keyboard's Done action runs actionListener and every text
 * change runs textChangeListener. Both are read when the event fires, so they can be set before or
 * after the view is built.
 */
package app.game.view;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextInputView extends Widget {

	protected static FontStyle defaultFontSpec;
	
	public static void setDefaultFontSpec(FontStyle spec) {
		defaultFontSpec = spec;
	}
	
	protected RelativeLayout container;
	protected EditText editText;
	protected String pendingText;
	protected Action actionListener;
	protected Action textChangeListener;

	public TextInputView() {
		super();
		initView(false);
	}

	/**
	 * The password flag switches the field to hidden text input.
	 */
	protected void initView(final boolean password) {
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				container = new RelativeLayout(AppRegistry.getAppHost().getContext());
				editText = new EditText(AppRegistry.getAppHost().getContext());
				if (pendingText != null) {
					editText.setText(pendingText);
					pendingText = null;
				}
				editText.setBackgroundResource(DimenIds.frameStyle);
				editText.setTextColor(Color.BLACK);
		        // The class-wide default font is applied inside the task because applyFontSpec
		        // writes to editText directly.
		        if (defaultFontSpec != null) {
		        	applyFontSpec(defaultFontSpec);
		        }
		        editText.setPadding(18, 2, 18, 2);
				if (password) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
		        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (actionListener != null) actionListener.run();
						}
			            // Returning false leaves the editor's default handling of the action in
			            // place.
			            return false;
					}					
				});
		        editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable arg0) {
						if (textChangeListener != null) textChangeListener.run();
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) { }
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) { }
		        });
				// The field fills the container and is centred in both directions.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        container.addView(editText, params);
				setView(editText);				
	        }
	    });		
	}
	
	public void setActionListener(Action listener) {
		this.actionListener = listener;
	}
	
	/**
	 * Writes to editText directly, so it must run on the UI thread after the field is created; the
	 * size is in density-independent pixels.
	 */
	public void applyFontSpec(FontStyle style) {
		editText.setTypeface(style.getTypeface(), style.getStyle());
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getSize());
	}

	/**
	 * Installs a single length filter, replacing any filters already on the field.
	 */
	public void setMaxLength(final int stringLength) {
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputFilter[] fArray = new InputFilter[1];
				fArray[0] = new InputFilter.LengthFilter(stringLength);
				editText.setFilters(fArray);
			}
		});
	}

	/**
	 * Runs on the UI thread: calls made before it creates editText are kept in pendingText; later
	 * calls write straight to the field.
	 */
	public void setText(final String text) {
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (editText == null) {
					pendingText = text;
				} else {
					editText.setText(text);
				}
			}
		});
	}

	@Override
	public View getView() {
		// Returns the container rather than the field, and it is null until the UI-thread task in
		// initView has run.
		return container;
	}

	public String getText() {
		// Reads the field directly, so the view must already have been built.
		return editText.getText().toString();
	}

}
