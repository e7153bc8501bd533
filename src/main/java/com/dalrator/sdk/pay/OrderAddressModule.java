/*
 * Lists the saved delivery addresses and lets the user add, modify or delete them. Addresses are
 * loaded from shared preferences through ShoppingPeople.shoppingPeople. A second list, with the
 * same indexes, holds each row's check state. Tapping a row checks only that row, remembers its
 * position and opens an action sheet. Modify and add set static fields on EditOrderAddressModule
 * and then open the edit screen. Delete saves the shortened list back to shared preferences. Each
 * resume reloads the addresses and rebuilds the check states, so edits made on the other screen
 * show up.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class OrderAddressModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

    BaseListView listView_address;
    /**
     * Replaced on every reload from shared preferences. Index i here matches index i in list.
     */
    List<AddressInfo> addresss;
    /**
     * Check state per row, at the same index as addresss. initList rebuilds it from each address's
     * defaultAddress.
     */
    private ArrayList<CheckBoxMessage> list = new ArrayList<CheckBoxMessage>();

    AddressAdapter addressAdapter;

    LinearLayout editAddressMainLayout;
    AyButton addBtn;

    /**
     * Position of the last tapped row; modifyAddress(address_modify) reads the address at this index.
     */
    int currentPosition = 0;

    /**
     * Action sheet button titles. Their order matters: onOtherButtonClick treats 0 as modify and 1
     * as delete.
     */
    String[] currentStr;

    /**
     * Views are not built here. setAndStart builds them, so addressAdapter stays null until then.
     */
    public OrderAddressModule(Context context) {
        super(context);
        addresss = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
        initCurrentStr();
    }

    /**
     * Reloads the addresses and shows the no-data layout when there are none. When the adapter
     * exists, it also rebuilds the check states, so they follow defaultAddress again and drop any
     * tap selection.
     */
    private void check() {
        addresss = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
        if (addresss.size() == 0) {
            setNodataDesc(MousekeTools.getTextFromResId(context, "address_none"));
            showNodataLayout();
        } else {
            hideNodataLayout();
        }
        if (addressAdapter != null) {
            addressAdapter.initList();
            addressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every checked address and saves the rest. A row tap leaves only the tapped row
     * checked, so normally one address is removed. check() then reloads from the saved data.
     */
    private void deleteAddress() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck) {
                addresss.remove(addresss.get(i));
                list.remove(i);
            }
        }
        ShoppingPeople.shoppingPeople.saveAddressList2SharedP(addresss);
        addressAdapter.notifyDataSetChanged();
        check();
    }

    /**
     * Marks checked addresses as default and clears the flag on all others. If nothing is checked,
     * it shows a hint and stays on the screen. Otherwise it saves the list and closes the screen.
     */
    private void chooseAddress() {
        boolean chooseOne = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck) {
                addresss.get(i).defaultAddress = true;
                chooseOne = true;
            } else {
                addresss.get(i).defaultAddress = false;
            }
        }
        if (!chooseOne) {
            Toast.makeText(context, MousekeTools.getTextFromResId(context, "hint_choose"), Toast.LENGTH_SHORT).show();
        } else {
            ShoppingPeople.shoppingPeople.saveAddressList2SharedP(addresss);
            ActivityStack.popAndFinish();
        }
    }

    private void initCurrentStr() {
        List<String> strs = new ArrayList<String>();
        strs.add(MousekeTools.getTextFromResId(context, "address_edit_modify"));
        // For this app the delete title is left out, so the sheet offers modify only.
        if (!CurrentApp.currentAppIsLanzhuanggui())
            strs.add(MousekeTools.getTextFromResId(context, "address_edit_delete"));
        currentStr = strs.toArray(new String[strs.size()]);
    }

    private void initEditAddressMainLayout() {
        editAddressMainLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.edit_address_dialog_layout"), null);
        // currentLayout and params come from SpotliveModule.
        currentLayout.addView(editAddressMainLayout, params);

        addBtn = (AyButton) findViewById(editAddressMainLayout, ResourceIndex.getResourceId("R.id.edit_address_add"));
        // The button is hidden for this app but still set up below.
        if (CurrentApp.currentAppIsLanzhuanggui()) {
            addBtn.setVisibility(View.GONE);
        }
        addBtn.setSpecialBtnByTitleLayoutColor(context, Color.rgb(239, 69, 69), ThemeColors.stoneGray,
                ThemeColors.white);
        addBtn.setText(MousekeTools.getTextFromResId(context, "address_add_new"));
        addBtn.setTextSize(currentTxtSize - 2);
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // add a new address
                    modifyAddress(EditOrderAddressModule.address_add);
                }
            }
        });

        listView_address = (BaseListView) editAddressMainLayout.findViewById(ResourceIndex
                .getResourceId("R.id.edit_address_list"));
        addressAdapter = new AddressAdapter();
        listView_address.setAdapter(addressAdapter);

        listView_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (AvoidDoubleClick.clickAble()) {
                    // Stored before the sheet opens, so a later modify acts on this row.
                    currentPosition = position;
                    int size = list.size();
                    // Single selection: only the tapped row ends up checked, all others are
                    // cleared.
                    for (int i = 0; i < size; i++) {
                        CheckBoxMessage cbm = list.get(i);
                        if (i == position) {
                            cbm.isCheck = true;
                        } else {
                            cbm.isCheck = false;
                        }
                    }
                    addressAdapter.notifyDataSetChanged();
                    showActionSheet();
                }
            }
        });
    }

    /**
     * The edit screen reads its mode and, when modifying, the address from static fields on
     * EditOrderAddressModule, so these must be set before displayNextUi. For add, infoModify keeps
     * whatever value it had before.
     */
    private void modifyAddress(int address_operation) {
        EditOrderAddressModule.address_operation = address_operation;
        switch (address_operation) {
        case EditOrderAddressModule.address_add:

            break;
        case EditOrderAddressModule.address_modify:
            // modify the selected address
            EditOrderAddressModule.infoModify = addresss.get(currentPosition);
            break;
        }
        MousekeTools.displayNextUi(null, null, 10047, "", null, SpotLiveEngine.userInfo, context);
    }

    /**
     * Row text comes from addresss and the checkbox image from list. Both are read with the same
     * position.
     */
    class AddressAdapter extends BaseAdapter {

        LinearLayout layout;

        public AddressAdapter() {
            initList();
        }

        @Override
        public int getCount() {
            return addresss.size();
        }

        /**
         * Builds list to the same size as addresss. This must run after addresss changes, because
         * getView calls list.get(position) for every row.
         */
        public void initList() {
            list.clear();
            int size = addresss.size();
            for (int i = 0; i < size; i++) {
                CheckBoxMessage cbm = new CheckBoxMessage();
                cbm.isCheck = addresss.get(i).defaultAddress;
                list.add(cbm);

            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the address.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Views are looked up once, when a row is created. Recycled rows reuse the holder from
            // the tag. The holder field txt_price carries the ID number here.
            if (convertView == null) {
                SingleItemModuleViewHolder holder = new SingleItemModuleViewHolder();
                layout = (LinearLayout) View.inflate(context,
                        ResourceIndex.getResourceId("R.layout.edit_address_list_item"), null);
                holder.spotliveImageView = (SpotliveImageView) layout.findViewById(ResourceIndex
                        .getResourceId("R.id.edit_address_item_checkBox"));
                holder.txt_title = (TextView) layout.findViewById(ResourceIndex
                        .getResourceId("R.id.address_context_name"));
                holder.txt_subTitle = (TextView) layout.findViewById(ResourceIndex
                        .getResourceId("R.id.address_context_address"));
                holder.txt_price = (TextView) layout.findViewById(ResourceIndex
                        .getResourceId("R.id.address_context_id_number"));
                holder.txt_data = (TextView) layout.findViewById(ResourceIndex
                        .getResourceId("R.id.address_context_phone"));

                convertView = layout;
                convertView.setTag(holder);
            }
            final SingleItemModuleViewHolder holder = (SingleItemModuleViewHolder) convertView.getTag();

            // Set on every call, so a recycled row never keeps a stale checkbox image.
            if (list.get(position).isCheck) {
                holder.spotliveImageView.setImageResource(ResourceIndex
                        .getResourceId("R.drawable.check_selector_before"));
            } else {
                holder.spotliveImageView.setImageResource(ResourceIndex
                        .getResourceId("R.drawable.check_selector_after"));
            }

            holder.txt_title.setText(addresss.get(position).username);
            holder.txt_subTitle.setText(addresss.get(position).address);
            holder.txt_data.setText(addresss.get(position).phone);
            // the buyer's ID number is shown only for one specific app
            if (SpotLiveEngine.SecretKey.equals("APP_SECRET_KEY")) {
                holder.txt_price.setVisibility(View.VISIBLE);
                holder.txt_price.setText(addresss.get(position).buyerIDNumber);
            } else {
                holder.txt_price.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Requires context to be a FragmentActivity, or the cast throws. The listener is this module,
     * so button taps arrive in onOtherButtonClick.
     */
    private void showActionSheet() {
        ActionSheet
                .createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Afterwards addresss and list are null, so neither the adapter nor check() may run again.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(editAddressMainLayout);
        if (listView_address != null) {
            listView_address = null;
        }
        if (addresss != null) {
            addresss.clear();
            addresss = null;
        }
        if (list != null) {
            list.clear();
            list = null;
        }
    }

    /**
     * Dismissing or cancelling keeps the tapped row checked.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index follows the order in currentStr: 0 is modify, 1 is delete.
        switch (index) {
        case 0:
            modifyAddress(EditOrderAddressModule.address_modify);
            break;
        case 1:
            deleteAddress();
            break;
        }
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle(MousekeTools.getTextFromResId(context, "address_manager_title"));

        // Builds the views. check() fills the no-data state on resume.
        initEditAddressMainLayout();

    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Runs on every return to this screen, including after the edit screen closes.
        check();
    }
}
