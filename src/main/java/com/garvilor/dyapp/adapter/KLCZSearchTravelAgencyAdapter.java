/*
 * Lists travel agencies, and each row shows the agency name and the officer name. The list can be
 * filled in two ways: setmTravelAgencyData replaces the list and refreshes it, while
 * setmTravelAgencyHistory adds entries parsed from JSON strings and does not clear or refresh the
 * list.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.TravelAgency;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KLCZSearchTravelAgencyAdapter extends BaseAdapter {

    private static final String TAG = KLCZSearchTravelAgencyAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    /**
     * This holds the rows in display order and is read by getCount, getItem and getView.
     */
    private ArrayList<TravelAgency> mTravelAgencyData;

    public KLCZSearchTravelAgencyAdapter(Context context){
        inflater = LayoutInflater.from(context);
        mTravelAgencyData = new ArrayList<>();
    }

    class Holder{
        TextView title;
        TextView name;
    }

    /**
     * Items are copied into the adapter's own list, and the list view is told to redraw.
     */
    public void setmTravelAgencyData(ArrayList<TravelAgency> travelAgencyData){
        this.mTravelAgencyData.clear();
        this.mTravelAgencyData.addAll(travelAgencyData);
        this.notifyDataSetChanged();
    }

    /**
     * Each string in the set is parsed as a JSON object and appended, and a key that is missing
     * becomes an empty string; for example {"travelAgency":"A"} gives name "A" and empty officer,
     * id and phone. A string that fails to parse is logged and skipped. Order follows the set's
     * iterator. Nothing is cleared, and notifyDataSetChanged is not called, so the caller must
     * refresh the list. A null set does nothing.
     */
    public void setmTravelAgencyHistory(Set<String> listString){
        if(listString!=null){
            Iterator<String> iterator = listString.iterator();
            JSONObject jsonObject ;
            TravelAgency ta;
            while (iterator.hasNext()){
                try {
                    jsonObject = new JSONObject(iterator.next());
                    ta = new TravelAgency();
                    ta.mTravelAgencyName = jsonObject.has("travelAgency") ? jsonObject.getString("travelAgency"):"";
                    ta.mOfficerName = jsonObject.has("travelAgencyconstact") ? jsonObject.getString("travelAgencyconstact"):"";
                    ta.mId = jsonObject.has("travelAgencyID") ? jsonObject.getString("travelAgencyID"):"";
                    ta.mOfficerTel = jsonObject.has("travelAgencTel") ? jsonObject.getString("travelAgencTel"):"";
                    mTravelAgencyData.add(ta);
                } catch (JSONException e) {
                    KLCZLog.error(TAG,"JSONException");
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mTravelAgencyData.size();
    }

    @Override
    public TravelAgency getItem(int position) {
        return mTravelAgencyData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelAgency ta = getItem(position);
        Holder holder;

        if(convertView == null){
            holder = new Holder();
            // Inflating with the parent but without attaching keeps the layout parameters from the
            // row XML.
            convertView = inflater.inflate(R.layout.item_travel_agency_info, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        // The title line shows the agency name and the second line shows the officer name.
        holder.title.setText(ta.mTravelAgencyName);
        holder.name.setText(ta.mOfficerName);

        return convertView;
    }
}
