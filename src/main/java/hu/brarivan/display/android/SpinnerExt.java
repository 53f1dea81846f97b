/*
 * A Spinner backed by its own string ArrayAdapter, with helpers to add, sort, clear and pick items
 * by text. The control stays disabled while empty: it starts disabled, adding items enables it and
 * clearItems disables it again. getSelected returns "" instead of null when there is nothing to
 * return.
 */
package hu.brarivan.display.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/****************************************************************************
 * Own Spinner implementation
 * Makes convenient to add, sort, select items in it
 ****************************************************************************/

public class SpinnerExt extends Spinner
{
    private ArrayAdapter<String> m_adapter;

    public SpinnerExt(Context context) {
        super(context);
        initialise();
    }

    public SpinnerExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }

    public SpinnerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public void addItems(String[] items) {
        // An empty array returns early, leaving the enabled state as it was.
        if(items.length < 1) {
            return;
        }
        for(int i=0; i<items.length; i++) {
            m_adapter.add(items[i]);
        }
        this.setEnabled(true);
    }

    public void addItems(Set<String> items) {
        if (items.size() < 1) {
            return;
        }
        for (final Iterator<String> i = items.iterator(); i.hasNext(); ) {
            m_adapter.add(i.next());
        }
        this.setEnabled(true);
    }

    public void addItems(Vector<String> items) {
        if (items.size() < 1) {
            return;
        }
        for (final Iterator<String> i = items.iterator(); i.hasNext(); ) {
            m_adapter.add(i.next());
        }
        this.setEnabled(true);
    }

    public void addItem(String item) {
        addItem(item, true);
    }

    /**
     * Duplicates are allowed; with autoselect, selectItem picks the first equal entry, which may
     * be an earlier copy rather than the one just added.
     */
    public void addItem(String item, boolean autoselect) {
        m_adapter.add(item);
        this.setEnabled(true);
        if (autoselect) {
            selectItem(item);
        }
    }

    public void clearItems() {
        m_adapter.clear();
        this.setEnabled(false);
    }

    /**
     * Linear search by exact, case-sensitive string match; returns false and leaves the selection
     * unchanged when no item matches.
     */
    public boolean selectItem(String item) {
        for (int i=0; i<getCount(); i++) {
            if (m_adapter.getItem(i).compareTo(item) == 0) {
                setSelection(i);
                return true;
            }
        }
        return false;
    }

    public String getSelected() {
        // getSelectedItemPosition returns -1 when no row is selected, so both an empty list and no
        // selection yield the empty string.
        if(getCount() <= 0 || super.getSelectedItemPosition() <= -1) {
            return ""; // nothing is selected
        }
        return m_adapter.getItem(super.getSelectedItemPosition());
    }

    public void sort() {
        // Reorders the adapter's items ignoring case, e.g. "rpm", "MAP", "clt" becomes "clt",
        // "MAP", "rpm".
        m_adapter.sort(String.CASE_INSENSITIVE_ORDER);
    }

    private void initialise() {
        m_adapter = new ArrayAdapter<String>(super.getContext(), android.R.layout.simple_spinner_item);
        m_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        setAdapter(m_adapter);

        this.setEnabled(false);
    }
}
