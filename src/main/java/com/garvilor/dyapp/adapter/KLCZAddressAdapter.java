/*
 * Backs a swipeable list of delivery addresses from the adapter's own list of Address items, which
 * setAddressList and deleteItem change before they ask the list to redraw. Each row uses one of
 * two layouts. An item whose is_default_addr is 0 gets the plain layout, and any other value gets
 * the default-address layout. getView inflates a layout only when no view is being reused. It
 * stores the looked-up TextViews in the view's tag so later reuse skips the lookups, then fills in
 * the name, the phone and the address with "@#" shown as a space.
 */
package com.garvilor.dyapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.Address;
import com.garvilor.dyapp.util.KLCZLog;

import java.util.ArrayList;
import java.util.List;

public class KLCZAddressAdapter extends BaseSwipListAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private List<Address> addressList;
    private static final String TAG = KLCZAddressAdapter.class.getSimpleName();
    /**
     * TYPE1 is the plain-row layout and TYPE2 is the default-address layout; getItemViewType and
     * getView both switch on these values.
     */
    private static final int TYPE1 = 0;
    private static final int TYPE2 = 1;
    /**
     * Must equal the number of distinct view types, because the list keeps one recycle pool per
     * type.
     */
    private static final int MAX_TYPE = 2;

    public KLCZAddressAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        addressList = new ArrayList<Address>();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to addresses are not shown
     * until this is called again. A null argument throws after the old items are already cleared.
     */
    public void setAddressList(ArrayList<Address> addresses) {
        addressList.clear();
        addressList.addAll(addresses);
        notifyDataSetChanged();
    }

    /**
     * position must be from 0 to getCount() - 1, or remove throws; later items shift down by one,
     * so their positions and ids change.
     */
    public void deleteItem(int position) {
        addressList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Address getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after deleteItem(0) the item that had id 1 reports id 0.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE1;
        // Only 0 selects the plain row; 1, 2 or -1 all select the default-address row.
        switch (getItem(position).is_default_addr) {
            case 0:
                type = TYPE1;
                break;
            default:
                type = TYPE2;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // With two pools, a recycled view handed to getView always came from the same type, which
        // keeps the tag casts in the reuse branch matching.
        return MAX_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        Address addrItem = getItem(position);
        // A fresh row inflates the layout for its type and caches its TextViews in the tag; a
        // recycled row reuses that tag.
        if (convertView == null) {
            switch (type) {
                case TYPE1:
                    AddressHolder addressHolder = new AddressHolder();
                    convertView = inflater.inflate(R.layout.item_address, null);
                    addressHolder.mUserName = (TextView) convertView.findViewById(R.id.userName);
                    addressHolder.mAddress = (TextView) convertView.findViewById(R.id.address);
                    addressHolder.mPhoneNum = (TextView) convertView.findViewById(R.id.phoneNum);
                    convertView.setTag(addressHolder);
                    doType1(addressHolder, addrItem);
                    break;
                case TYPE2:
                    DefaultAddrHolder defaultAddrHolder = new DefaultAddrHolder();
                    convertView = inflater.inflate(R.layout.item_address_default, null);
                    defaultAddrHolder.mUserName = (TextView) convertView.findViewById(R.id.userName);
                    defaultAddrHolder.mAddress = (TextView) convertView.findViewById(R.id.address);
                    defaultAddrHolder.mPhoneNum = (TextView) convertView.findViewById(R.id.phoneNum);
                    doType2(defaultAddrHolder, addrItem);
                    convertView.setTag(defaultAddrHolder);
                    break;
                default:
                    break;
            }

        } else {
            // The tag cast depends on the row type, so AddressHolder and DefaultAddrHolder must
            // stay separate classes.
            switch (type) {
                case TYPE1:
                    AddressHolder addressHolder = (AddressHolder) convertView.getTag();
                    doType1(addressHolder, addrItem);
                    break;
                case TYPE2:
                    DefaultAddrHolder defaultAddrHolder = (DefaultAddrHolder) convertView.getTag();
                    doType2(defaultAddrHolder, addrItem);
                    break;
                default:
                    KLCZLog.trace(TAG, "匹配类型错误");
                    break;
            }
        }
        return convertView;
    }

    private void doType1(AddressHolder addressHolder, Address address) {
        addressHolder.mUserName.setText(address.receipt_name);
        addressHolder.mPhoneNum.setText(address.tel_01);
        // Stored addresses use "@#" between parts, so "Road 1@#Room 5" is shown as "Road 1 Room
        // 5".
        addressHolder.mAddress.setText(address.addr.replace("@#", " "));
    }

    private void doType2(DefaultAddrHolder defaultAddrHolder, Address address) {
        defaultAddrHolder.mUserName.setText(address.receipt_name);
        defaultAddrHolder.mPhoneNum.setText(address.tel_01);
        defaultAddrHolder.mAddress.setText(address.addr.replace("@#", " "));
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Every row can be swiped, whatever its type.
        return true;
    }

    /**
     * Holds the plain row's TextViews; DefaultAddrHolder has the same fields, but a separate class
     * lets each layout's tag be cast to its own type.
     */
    class AddressHolder {
        TextView mUserName;
        TextView mAddress;
        TextView mPhoneNum;
    }

    class DefaultAddrHolder {
        TextView mUserName;
        TextView mAddress;
        TextView mPhoneNum;
    }

}
