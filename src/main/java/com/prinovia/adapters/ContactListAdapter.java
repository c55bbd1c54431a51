/*
 * Backs a contact picker list. Each row shows a contact's name and phone, a check mark for the
 * selected state, and an alphabetical header when its first character differs from the row above.
 * Two lists are held: arrayList is the full source, and contactArrayList is what getCount and
 * getView read. Filtering rebuilds contactArrayList from arrayList and calls notifyDataSetChanged,
 * either synchronously through filter or on a worker thread through the Filter from getFilter.
 * Tapping a row flips the selected flag on the contact at the position stored in that row's holder
 * and updates the check mark in place.
 */
package com.prinovia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinovia.consumer.R;

import java.util.ArrayList;
import java.util.Locale;

public class ContactListAdapter extends BaseAdapter implements Filterable{
    /**
     * Created lazily by getFilter and reused for every later filter request.
     */
    ValueFilter valueFilter;
    /**
     * Scratch value set and read within each getView call only.
     */
    String last_item = "";
    Context context;
    /**
     * Rows currently shown; each filter replaces this with a new list object instead of changing
     * the old one.
     */
    public ArrayList<Contact> contactArrayList;
    /**
     * Full list that every filter reads from. The constructor makes both fields the same instance,
     * and an empty query in ValueFilter points contactArrayList back at this instance.
     */
    public ArrayList<Contact> arrayList;
    LayoutInflater inflater;

    public ContactListAdapter(Context context, ArrayList<Contact> contactArrayList) {
        this.context = context;
        this.contactArrayList = contactArrayList;
        this.arrayList = contactArrayList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the same ValueFilter on every call, creating it on first use.
     */
    public Filter getFilter() {
        if(valueFilter==null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    @Override
    public int getCount() {
        // The count follows the filtered list, not the full one.
        return contactArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever filtering removes rows.
        return position;
    }

    /**
     * last_item holds the first character of the row above. A header shows at position 0 and
     * wherever the first character differs, ignoring case, from that value, so rows bound in any
     * order get the same headers.
     */
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        final Contact contact = contactArrayList.get(position);


        if (view == null) {
            holder = new ViewHolder();
           view = inflater.inflate(R.layout.bill_split_invite_friend_dialog_item, null);
            holder.txtContactName  = (TextView) view.findViewById(R.id.txtContactName);
            holder.imgSelected  = (ImageView) view.findViewById(R.id.imgSelected);
            holder.txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            holder.txtPhoneNumber  = (TextView) view.findViewById(R.id.txtPhoneNumber);
            // Not part of the inflated layout; it exists only to carry the row's current position
            // as a tag for the click listener.
            holder.txtContactData = new TextView(context);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Reset on every bind because a recycled view may have shown another position; the click
        // handler reads this tag, not the position captured here.
        holder.txtContactData.setTag(position);
        String firstChar=contact.getFirstChar();
        last_item = position == 0 ? "" : contactArrayList.get(position - 1).getFirstChar();
        // For first characters A, a, B at positions 0 to 2: position 0 always gets a header,
        // position 1 compares a with A ignoring case and hides it, and position 2 shows B.
        if ((firstChar.equalsIgnoreCase(last_item)&&position!=0)) {
            holder.txtHeader.setVisibility(View.GONE);
        } else {
            holder.txtHeader.setText(firstChar);
            holder.txtHeader.setVisibility(View.VISIBLE);
            last_item = firstChar;
        }
        holder.txtPhoneNumber.setText(contact.getPhone());
        holder.txtContactName.setText(contact.getName());
        // Visibility is set both ways so a recycled row never keeps the previous contact's check
        // mark.
        holder.imgSelected.setVisibility(contact.isSelected()?View.VISIBLE:View.GONE);

        // A new listener is attached on each bind. It takes the holder from the clicked view's
        // tag, so it acts on whatever row the view shows at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewHolder holder = (ViewHolder) v.getTag();
                // The tag holds the Integer set in getView; toString and parseInt turn it back
                // into an index into contactArrayList.
                int position2 = Integer.parseInt(holder.txtContactData.getTag().toString());
                Contact contact = contactArrayList.get(position2);
                // Only this row's check mark is updated, without notifyDataSetChanged, so the rest
                // of the list is not rebound.
                contact.setIsSelected(!contact.isSelected());
                ImageView imgSelected  = (ImageView) v.findViewById(R.id.imgSelected);
                imgSelected.setVisibility(contact.isSelected()?View.VISIBLE:View.GONE);
            }
        });




        return view;
    }


    /**
     * Runs on the caller's thread. The query is lowercased with the default locale and matched as
     * a substring of a contact's lowercased name, email or phone; for example "ann" matches the
     * name "Joanna". Matches are added as new Contact objects copied from the source, in source
     * order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Both lists may be the same instance, so the rows shown go into a new list and the source
        // list is kept whole
        ArrayList<Contact> allContacts = new ArrayList<Contact>(arrayList);
        contactArrayList = new ArrayList<Contact>();
        // An empty query restores every contact.
        if (charText.length() == 0) {
            contactArrayList.addAll(allContacts);
        }
        else
        {
            for (Contact wp : allContacts)
            {
                if (wp.getName().toLowerCase().contains(charText)||wp.getEmail().toLowerCase().contains(charText)||wp.getPhone().toLowerCase().contains(charText) ) {
                    Contact contact = new Contact();
                    contact.setId(wp.getId());
                    contact.setEmail(wp.getEmail());
                    contact.setName(wp.getName());
                    contact.setEmail(wp.getEmail());
                    contact.setPhone(wp.getPhone());
                    contact.setFirstChar(wp.getFirstChar());
                    contact.setIsSelected(wp.isSelected());
                    contactArrayList.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    private class ValueFilter extends Filter {

        /**
         * Runs off the UI thread, as Filter schedules it, and reads only arrayList, matching the
         * same three fields as filter. A null or empty constraint returns arrayList itself rather
         * than a copy.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if(constraint != null && constraint.length()> 0) {
                constraint = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<Contact> filterList = new ArrayList<Contact>();
                for(Contact wp: arrayList) {
                    if (wp.getName().toLowerCase().contains(constraint)||wp.getEmail().toLowerCase().contains(constraint)||wp.getPhone().toLowerCase().contains(constraint) ) {
                    Contact contact = new Contact();
                    contact.setId(wp.getId());
                    contact.setEmail(wp.getEmail());
                    contact.setName(wp.getName());
                    contact.setFirstChar(wp.getFirstChar());
                    contact.setIsSelected(wp.isSelected());
                    contact.setEmail(wp.getEmail());
                    contact.setPhone(wp.getPhone());
                    filterList.add(contact);
                }
                }
                results.count = filterList.size();
                results.values = filterList;
            }else{
                results.count = arrayList.size();
                results.values = arrayList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread. The unchecked cast holds because performFiltering always
            // stores an ArrayList of Contact in values.
            contactArrayList = (ArrayList<Contact>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Keeps a row's child views so getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        ImageView imgSelected;
        TextView txtContactData;
        TextView txtContactName;
        TextView txtHeader;
        TextView txtPhoneNumber;
    }
}
