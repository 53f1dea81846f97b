package hu.brarivan.display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Spinner with its own String adapter. It is disabled while empty and enabled as soon as any item
 * is added.
 */
public class SpinnerExt extends Spinner {
	private ArrayAdapter<String> m_adapter = null;	
	
	public SpinnerExt(Context context) {
		super(context);
		initialise();
	}
	
	public SpinnerExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}
	
	public SpinnerExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}


	/**
	 * this adds items to the spinner
	 * @param items the items to add
	 */
	public void addItems (String [] items) {
		// An empty array leaves the enabled state unchanged. Duplicate strings are added again as
		// separate entries.
		if (items.length>=1) {
			for (int j=0; j<items.length; j++) {
				m_adapter.add(items[j]);
			}
			setEnabled(true);
		}
	}
	
	/**
	 * this adds items to the spinner
	 * @param items the items to add
	 */
	public void addItems (Set<String> items) {
		// Items appear in the set's iteration order unless sort is called.
		if (items.size() >= 1) {
			Iterator<String> it = items.iterator();
			while(it.hasNext()) {
				m_adapter.add(it.next());
			}
			setEnabled(true);
		}
	}
	
	/**
	 * this adds items to the spinner
	 * @param items the items to add
	 */
	public void addItems (Vector<String> items) {
		if (items.size() >= 1) {
			Iterator<String> it = items.iterator();
			while(it.hasNext()) {
				m_adapter.add(it.next());
			}
			setEnabled(true);
		}
	}

	public void addItem (String item) { addItem (item, true); }
	
	public void addItem (String item, boolean select) {
		m_adapter.add(item);
		setEnabled(true);
		if (select) {
			this.selectItem(item);
		}
	}
	
	/**
	 * resets the spinner
	 */
	public void clearItems () {
		m_adapter.clear();
		// Disabled so that an empty spinner cannot be opened.
		setEnabled(false);
	}
	
	/**
	 * selects an item based on its name
	 * @param item the item to select
	 * @return true on success, false otherwise
	 */
	public boolean selectItem (String item) {
		boolean found = false;
		// The first case-sensitive exact match is selected. If nothing matches, the current
		// selection is kept and false is returned.
		for (int j=0; j<this.getCount(); j++) {
			if (m_adapter.getItem(j).compareTo(item) == 0) {
				this.setSelection(j);
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * getter for the selected item 
	 * @return the selected item's name or "" if nothing is found
	 */
	public String getSelected () {
		
		String text = "";
		if (this.getCount() > 0) {
			// The count check prevents reading the adapter when it has no items.
			text= m_adapter.getItem(super.getSelectedItemPosition());
		}
		return text;
	}
	
	/**
	 * sorts the items in the spinner [note: might be called at the user of this class if desired]
	 */
	public void sort() {
		// Sorting moves items, but the selected position stays the same, so it may now point at a
		// different string.
		m_adapter.sort(String.CASE_INSENSITIVE_ORDER);		
	}
	
	/**
	 * Called from all three constructors, so m_adapter is never null after construction.
	 */
	private void initialise () {
		// creating the adapter of the spinner
		m_adapter = new ArrayAdapter<String>(super.getContext(),android.R.layout.simple_spinner_item);
		m_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		setAdapter(m_adapter);
		setEnabled(false);		
	}
}
