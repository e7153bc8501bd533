/*
 * Shows the stored shipping addresses as a single-choice list and lets the user pick the default
 * one. Addresses are read from ShoppingPeople's shared-preferences store into addresss.
 * AddressAdapter copies each entry's defaultAddress flag into a parallel CheckBoxMessage list, and
 * that list drives the checkbox image. The list and adapter are built in setAndStart, and check()
 * reloads the addresses and rebuilds the flags on every resume. Tapping a row moves the default
 * flag to that row, writes the whole list back to the store and closes the screen; the title's
 * right button opens another screen through MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.tools.customaddress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.CheckBoxMessage;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class AddressListModule extends SpotliveModule {

    LinearLayout editAddressMainLayout;
    /**
     * Loaded from the store in the constructor and reloaded in check(); row positions index both
     * this and list, so the two must keep the same length.
     */
    List<AddressInfo> addresss;
    AddressAdapter addressAdapter;
    BaseListView listView_address;
    AyButton addAddress;
    /**
     * Holds the check state for each row, index-aligned with addresss; AddressAdapter.initList
     * rebuilds it from the defaultAddress flags.
     */
    private ArrayList<CheckBoxMessage> list;

    int currentPosition = 0;

    public AddressListModule(Context context) {
        super(context);
        addresss = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
        list = new ArrayList<CheckBoxMessage>();

    }

    @Override
    public void clearChildMemery() {

        super.clearChildMemery();
        // Hands the inflated root to the inherited allViewsInLayout list before the references to
        // the list view and addresses are dropped.
        allViewsInLayout.add(editAddressMainLayout);
        if (listView_address != null) {
            listView_address = null;
        }
        if (addresss != null) {
            addresss.clear();
            addresss = null;
        }
    }

    private void check() {
        // Reloads from the store on each resume, so the list reflects whatever was saved there
        // while this screen was in the background.
        addresss = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
        // An empty list shows the "address_none" text in the no-data layout; the adapter is still
        // refreshed so it drops stale rows.
        if (addresss.size() == 0) {
            setNodataDesc(MousekeTools.getTextFromResId(context, "address_none"));
            showNodataLayout();
        } else {
            hideNodataLayout();
        }
        // The adapter is null until setAndStart has built it; initList must run before
        // notifyDataSetChanged so the check flags match the reloaded addresses.
        if (addressAdapter != null) {
            addressAdapter.initList();
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle(MousekeTools.getTextFromResId(context, "address_choose"));
        initEditAddressMainLayout();
        editRightBtnToManagerAddress();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        check();
    }

    private void initEditAddressMainLayout() {
        // Inflates the shared edit-address layout and hides its add-address section, leaving only
        // the list on this screen.
        editAddressMainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.edit_address_dialog_layout"), null);
        currentLayout.addView(editAddressMainLayout, params);
        findViewById(editAddressMainLayout, ResourceIndex.getResourceId("R.id.edit_address_add_layout")).setVisibility(View.GONE);
        listView_address = (BaseListView) editAddressMainLayout.findViewById(ResourceIndex.getResourceId("R.id.edit_address_list"));
        addressAdapter = new AddressAdapter();
        listView_address.setAdapter(addressAdapter);
        listView_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int now, long arg3) {
                // A tap rejected by AvoidDoubleClick.clickAble is ignored entirely, with no flag
                // change, save or pop.
                if (AvoidDoubleClick.clickAble()) {
                    currentPosition = now;
                    // Walks the check list and the addresses together: with three addresses and
                    // now = 1, the flags become false, true, false in both, so exactly one address
                    // is the default.
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        CheckBoxMessage checkBoxMessage = list.get(i);
                        AddressInfo addressInfo = addresss.get(i);
                        if (i == now) {
                            checkBoxMessage.isCheck = true;
                            addressInfo.defaultAddress = true;
                        } else {
                            checkBoxMessage.isCheck = false;
                            addressInfo.defaultAddress = false;
                        }
                    }
                    addressAdapter.initList();
                    addressAdapter.notifyDataSetChanged();
                    // The whole list is persisted, not just the chosen entry, because every other
                    // entry's defaultAddress was cleared above; the screen is then popped.
                    ShoppingPeople.shoppingPeople.saveAddressList2SharedP(addresss);
                    ActivityStack.popAndFinish();
                }
            }
        });
    }

    private void editRightBtnToManagerAddress() {
        // Reuses the title's right button as the entry to the address manager screen, shown with a
        // transparent background.
        addAddress = (AyButton) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
        addAddress.setVisibility(View.VISIBLE);
        addAddress.setText(MousekeTools.getTextFromResId(context, "address_manager"));
        addAddress.setTranBgBtn(context);
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.displayNextUi(null, null, 10034, "", null, SpotLiveEngine.userInfo, context);
                }
            }
        });
    }

    class AddressAdapter extends BaseAdapter {

        LinearLayout layout;

        public AddressAdapter() {
            // Builds the check flags at once so getView can index list as soon as the adapter is
            // attached.
            initList();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SingleItemModuleViewHolder holder = null;
            // A new row inflates the item layout and caches its views in the holder tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                layout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.edit_address_list_item"), null);
                holder.spotliveImageView = (SpotliveImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.edit_address_item_checkBox"));
                holder.txt_title = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.address_context_name"));
                holder.txt_subTitle = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.address_context_address"));
                holder.txt_price = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.address_context_id_number"));
                holder.txt_data = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.address_context_phone"));
                layout.setTag(holder);
                convertView = layout;
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            CheckBoxMessage checkBoxMessage = list.get(position);
            boolean isCheck = checkBoxMessage.isCheck;
            // A checked row shows the check_selector_before drawable and an unchecked one shows
            // check_selector_after.
            if (isCheck) {
                holder.spotliveImageView.setImageResource(ResourceIndex.getResourceId("R.drawable.check_selector_before"));
            } else {
                holder.spotliveImageView.setImageResource(ResourceIndex.getResourceId("R.drawable.check_selector_after"));
            }
            holder.txt_title.setText(addresss.get(position).username);
            holder.txt_subTitle.setText(addresss.get(position).address);
            holder.txt_data.setText(addresss.get(position).phone);
            // The buyer ID number is only shown for one specific app
            if(SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER")) {
            	// Visibility is set in both branches because recycled rows keep the previous row's
            	// state.
            	holder.txt_price.setVisibility(View.VISIBLE);
            	holder.txt_price.setText(addresss.get(position).buyerIDNumber);
            } else {
            	holder.txt_price.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // The row count follows addresss, so list must be rebuilt through initList whenever
            // addresss changes, or getView would read past its end.
            return addresss.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void initList() {
            // Clears list and refills it from the current addresses, copying each defaultAddress
            // flag; an empty address list leaves list empty.
            int size = addresss.size();
            list.clear();
            for (int i = 0; i < size; i++) {
                CheckBoxMessage checkBoxMessage = new CheckBoxMessage();
                checkBoxMessage.isCheck = addresss.get(i).defaultAddress;
                list.add(checkBoxMessage);
            }
        }
    }
}
