/*
 * Wraps an Android Spinner as a Widget. String items are held in an ArrayAdapter, and selection
 * changes are reported to a StringIntListener as text plus position. The adapter is built on the
 * calling thread, while the Spinner is created, configured and handed to setView inside a runnable
 * posted to the UI thread. When the caller is already on the UI thread, runOnUiThread runs it at
 * once; otherwise spinner stays null until it runs. Later changes to selection, items and enabled
 * state are posted the same way.
 */
package app.game.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class DropdownSpinner extends Widget {

	/**
	 * Layout resource ids kept so that setItems can rebuild the adapter with the same look.
	 */
	protected int itemLayout;
	protected int dropdownLayout;
	protected ArrayAdapter<String> adapter;
	protected Spinner spinner;
	/**
	 * Read when each selection event fires, so a listener set after construction still receives
	 * events.
	 */
	protected StringIntListener listener;
	
	public DropdownSpinner(){
		this(LayoutIds.spinnerItem, LayoutIds.spinnerDropdownItem);
	}
	
	public DropdownSpinner(int itemLayout, int dropdownLayout){
		this.itemLayout = itemLayout;
		this.dropdownLayout = dropdownLayout;
		// Starts off-screen at (-100, -100) until a real position is set.
		setPosition(-100, -100);
		// Created with no items; fill it later through setItems.
		adapter = new ArrayAdapter<String>(AppRegistry.getAppHost().getContext(), itemLayout);
		adapter.setDropDownViewResource(dropdownLayout);
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		spinner = new Spinner(AppRegistry.getAppHost().getContext());
        		spinner.setAdapter(adapter);
                spinner.setBackgroundResource(DimenIds.spinnerFrameStyle);
        		
        		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						// Reads the text and index from the spinner, not from the callback
						// arguments, so the listener sees the same values as getSelectedItem and
						// getSelectedIndex.
						if (listener != null) listener.onSelected((String)spinner.getSelectedItem(), spinner.getSelectedItemPosition());
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
                });
        		
            	DropdownSpinner.this.setView(spinner);
        	}
        });			   
	}
	
	public DropdownSpinner(String[] strings){
		this(strings, LayoutIds.spinnerItem, LayoutIds.spinnerDropdownItem);
	}
	
	public DropdownSpinner(String[] strings, int itemLayout, int dropdownLayout){
		init(strings, itemLayout, dropdownLayout);
	}
	
	/**
	 * Same setup as the two-int constructor, except the adapter starts with the given strings and
	 * the spinner's padding is cleared.
	 */
	private final void init(final String[] strings, final int itemLayout, final int dropdownLayout){
		this.itemLayout = itemLayout;
		this.dropdownLayout = dropdownLayout;
		setPosition(-100, -100);

        // Copying into a list gives the adapter an independent list; an array-backed one could not
        // be resized later.
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < strings.length; i++){
            items.add(strings[i]);
        }

        adapter = new ArrayAdapter<String>(AppRegistry.getAppHost().getContext(), itemLayout, items);
        adapter.setDropDownViewResource(dropdownLayout);
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		spinner = new Spinner(AppRegistry.getAppHost().getContext());
        		spinner.setAdapter(adapter);
                spinner.setBackgroundResource(DimenIds.spinnerFrameStyle);
                spinner.setPadding(0, 0, 0, 0);
                
        		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						if (listener != null) listener.onSelected((String)spinner.getSelectedItem(), spinner.getSelectedItemPosition());
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
                });
        		
        		DropdownSpinner.this.setView(spinner);
        	}
        });
	}
	
	/**
	 * Reads the spinner directly, so it needs the UI runnable to have run already.
	 */
	public String getSelectedItem(){
		return (String)spinner.getSelectedItem();
	}
	
	public Spinner getSpinner(){
		return spinner;
	}
	
	/**
	 * Posted to the UI thread, so the new index is visible only after that runnable runs.
	 */
	public void setSelection(final int index){
		AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
				spinner.setSelection(index);
        	}
        });
	}
	
	public void setListener(StringIntListener listener){
		this.listener = listener;
	}
	
	/**
	 * Builds a whole new adapter rather than editing the current one, then swaps it in on the UI
	 * thread. The stored layouts keep the look of the items the same.
	 */
	public void setItems(String[] strings){
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < strings.length; i++){
            items.add(strings[i]);
        }
        
		adapter = new ArrayAdapter<String>(AppRegistry.getAppHost().getContext(), this.itemLayout, items);
        adapter.setDropDownViewResource(this.dropdownLayout);
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		spinner.setAdapter(adapter);
        	}
        });		
	}
	
	@Override
	public boolean setEnabled(final boolean value){
		// Worked out on the calling thread before the change is posted: true only if the spinner
		// exists and its state differs from value.
		boolean changed = spinner != null && value != spinner.isEnabled();
        AppRegistry.getAppHost().getActivity().runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
            	spinner.setEnabled(value);
        	}
        });
        return changed;
	}

	public int getSelectedIndex() {
		return spinner.getSelectedItemPosition();
	}
}
