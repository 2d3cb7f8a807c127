/*
 * Adapts a list of EmergencyServiceItem to ListView rows, filling three text views with a service
 * name, where it is available, and a contact number. The list is kept by reference, so the owning
 * activity appends to the same list and calls notifyDataSetChanged to show new rows.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class EmergencyServiceAdaptor extends BaseAdapter {
    Activity _Activity;
    LayoutInflater _LayoutInflater;
    List<EmergencyServiceItem> _EmergencyServiceItems;
    public EmergencyServiceAdaptor(Activity _Activity, List<EmergencyServiceItem> _EmergencyServiceItems) {
        this._Activity=_Activity;
        this._EmergencyServiceItems=_EmergencyServiceItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up once, on the first row, and reused.
        if (_LayoutInflater == null) {
            _LayoutInflater = (LayoutInflater) _Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Recycled rows are reused; a new row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = _LayoutInflater.inflate(R.layout.emergencylistdesign, null);
        }

        //findTheIdOfAllView
        TextView serviceName = (TextView) convertView.findViewById(R.id.servicename);
        // Views are looked up on every call because no holder is cached on the row.
        TextView avaiblein = (TextView) convertView.findViewById(R.id.avaiablein);
        TextView contactno = (TextView) convertView.findViewById(R.id.contactno);

        //getAllValues of view and put in variable
        EmergencyServiceItem _EmergencyServiceItem = _EmergencyServiceItems.get(position);
        // Each position is read from the shared list, so it must be within 0 to getCount() - 1.
        serviceName.setText(_EmergencyServiceItem.getServiceName());
        avaiblein.setText(_EmergencyServiceItem.getServiceAvailableIn());
        contactno.setText(_EmergencyServiceItem.getNumber());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return _EmergencyServiceItems.get(position);
    }

    @Override
    public int getCount() {
        // Read from the live list each time, so items added later show after notifyDataSetChanged.
        return _EmergencyServiceItems.size();
    }
}
