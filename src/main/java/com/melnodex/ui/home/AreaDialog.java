/*
 * Shows a dismissible list of area names, grouped under section headers with fast-scroll indexing.
 * When a row is tapped, it sends the chosen area and the list id given at construction to area
 * observers through the observer hub, then closes itself. The names and their section labels come
 * from two parallel string resources, so both arrays must have the same length and order. The
 * inner adapter builds a sorted section index from the labels. It draws the checkmark from the
 * dialog's selected position, which the click handler sets, refreshes and then clears.
 */
package com.melnodex.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import app.ring.message.listener.ListAreaObserver;

import com.melnodex.cailing.R;
import com.melnodex.cailing.util.widget.IndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class AreaDialog extends Dialog {

  private static final String TAG = AreaDialog.class.getSimpleName();
  IndexListView listView;
  AreaAdapter adapter;
  Context context;

  String[] areaNames;
  String[] areaSections;
  /**
   * Passed back unchanged to observers so they can tell which list the choice was made for.
   */
  String listId;
  /**
   * Index of the checked row, or -1 for none; the adapter reads it each time it draws a row.
   */
  int selectedPosition = -1;

  public AreaDialog(Context context, int themeResId, String listId) {
    super(context, themeResId);
    this.context = context;
    this.listId = listId;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.area_dialog);

    // Entry i of the section array labels name i, and the adapter relies on that pairing.
    areaNames = context.getResources().getStringArray(R.array.area_name_array);
    areaSections = context.getResources().getStringArray(R.array.area_sec_array);

    adapter = new AreaAdapter(context, areaNames, areaSections);

    listView = (IndexListView) findViewById(R.id.list_area);
    listView.setFastScrollEnabled(true);
    setCanceledOnTouchOutside(true);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        selectedPosition = position;
        // Redraws the rows so the new checkmark is reflected before the dialog closes.
        adapter.notifyDataSetChanged();

        // Guards the array access, so an out-of-range position notifies nobody but still
        // dismisses.
        if (selectedPosition > -1 && selectedPosition < areaNames.length) {
          Logger.debug(TAG, "选择地域：" + areaNames[selectedPosition]);
          // Copied into final locals because the anonymous callback below captures them.
          final String areaName = areaNames[selectedPosition];
          final String listId = AreaDialog.this.listId;
          // notify every registered area observer about the chosen area
          ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_AREA,
              new ObserverHub.ObserverCallback<ListAreaObserver>() {
            @Override
            public void call() {
              observer.onListAreaChanged(areaName, listId);
            }
          });
        }
        // Cleared before dismissing so a later showing of this same dialog starts with no row
        // checked.
        selectedPosition = -1;
        AreaDialog.this.dismiss();
      }
    });
  }

  /**
   * Serves the names as rows and implements SectionIndexer over the distinct section labels, so
   * the fast scroller can jump between groups.
   */
  private class AreaAdapter extends BaseAdapter implements SectionIndexer {

    private String[] itemSections;
    private String[] items;
    private String[] sections;
    /**
     * Maps each distinct label to the index of its first item.
     */
    private HashMap<String, Integer> sectionPositions;

    public AreaAdapter(Context context, String[] names,
        String[] sectionsOfItems) {
      this.inflater = LayoutInflater.from(context);
      this.items = names;
      this.itemSections = sectionsOfItems;
      this.sectionPositions = new HashMap();
      // Records the first index of each label, then at the end sorts the distinct labels into the
      // sections array and returns. Example: labels {B, A, B, C} give positions {B:0, A:1, C:3}
      // and sections [A, B, C].
      for (int i = 0;; i++) {
        if (i >= sectionsOfItems.length) {
          Set keys = this.sectionPositions.keySet();
          ArrayList sortedSections = new ArrayList(keys);
          Collections.sort(sortedSections);
          this.sections = new String[sortedSections.size()];
          sortedSections.toArray(this.sections);
          return;
        }
        // Items whose label was already seen are skipped, so the earliest index is the one kept.
        if (!this.sectionPositions.containsKey(sectionsOfItems[i]))
          this.sectionPositions.put(sectionsOfItems[i], Integer.valueOf(i));
      }
    }

    private LayoutInflater inflater;

    @Override
    public int getCount() {
      return this.items.length;
    }

    @Override
    public Object getItem(int position) {
      if (position < this.items.length)
        return this.items[position];
      else
        return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getPositionForSection(int section) {
      // Looks up the label at that sorted index, then its first item; in the example, section 1 is
      // B, giving item 0.
      return sectionPositions.get(this.sections[section]).intValue();
    }

    @Override
    public int getSectionForPosition(int position) {
      // Linear search for the item's label among the sorted sections; in the example, position 2
      // (label B) returns 1. A label that is not found returns 0.
      String section = this.itemSections[position];
      for (int i = 0;; i++) {
        if (i >= this.sections.length)
          return 0;
        if (this.sections[i].equals(section))
          return i;
      }
    }

    @Override
    public Object[] getSections() {
      return this.sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row carries its holder in the view tag, which avoids repeating the findViewById
      // lookups.
      AreaViewHolder holder = null;
      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.area_dialog_item, null);
        holder = new AreaViewHolder();
        holder.sectionHeader = ((TextView) convertView.findViewById(R.id.header));
        holder.checkedText = ((CheckedTextView) convertView.findViewById(R.id.check));
        convertView.setTag(holder);
      } else {
        holder = (AreaViewHolder) convertView.getTag();
      }
      if (position == selectedPosition)
        holder.checkedText.setChecked(true);
      else {
        holder.checkedText.setChecked(false);
      }
      holder.checkedText.setText(this.items[position]);
      String currentSection = this.itemSections[position];
      // The first row is compared against a single space, so it shows a header unless its own
      // label is a single space.
      String previousSection = " ";
      if (position - 1 >= 0) {
        previousSection = this.itemSections[(position - 1)];
      }
      // show the section header only on the first item of each section
      if (!currentSection.equals(previousSection)) {
        holder.sectionHeader.setVisibility(View.VISIBLE);
        holder.sectionHeader.setText(currentSection);
      } else {

        // Hidden explicitly because a recycled view may still show a header from its earlier row.
        holder.sectionHeader.setVisibility(View.GONE);
      }
      return convertView;
    }
  }

  private static class AreaViewHolder {
    TextView sectionHeader;
    CheckedTextView checkedText;
  }
}
