/*
 * Lets the user create a new fuel card or edit or delete an existing one. onCreate builds a custom
 * action bar with back and save buttons, then reads an optional FuelCard parcelable from the
 * intent bundle. If one is present, its number, name and memo fill the form, the title changes and
 * a delete button appears; otherwise a fresh FuelCard is used. Saving and deleting both mutate
 * that one shared fuelCard, stamp it as modified and not uploaded, store it in the local database,
 * hand it to the data service for upload, and close the screen.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.FuelCard;

import java.util.Date;

public class AddFuelCardActivity extends AppCompatActivity {

    /**
     * The card being edited. It is set in onCreate, so onCreate must run before saveFuelCard or
     * the delete handler touch it; both write into this same instance.
     */
    private FuelCard fuelCard;
    private Uri photoUri;

    /**
     * 隐藏输入法
     */
    public void hideKeyboard() {
        // The soft keyboard is hidden using the window token of whichever view has focus.
        // getCurrentFocus returns null when nothing is focused, and then there is nothing to hide.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void saveFuelCard() {

        EditText numberText = (EditText) findViewById(R.id.add_fuel_card_number);
            // The number is trimmed but the name is kept exactly as typed, so a name such as "  "
            // has length 2 and passes the check below.
            String cardNumber = numberText.getText().toString().trim();
            // Fields are copied onto fuelCard before validation, so a rejected save still leaves
            // the typed values on the object.
            fuelCard.cardNumber = cardNumber;

            EditText nameText = (EditText) findViewById(R.id.add_fuel_card_name);
            String cardName = nameText.getText().toString();
            fuelCard.cardName = cardName;

            // With an empty name, only an error is shown on the name field. Nothing is stored and
            // the screen stays open.
            if (fuelCard.cardName == null || fuelCard.cardName.length() == 0) {
                nameText.setError("请输入卡名");
            } else {

                EditText memoText = (EditText) findViewById(R.id.add_fuel_card_memo);
                fuelCard.memo = memoText.getText().toString();
                fuelCard.modifiedDate = new Date();
                // Clearing uploaded marks the card as pending sync. The upload call is passed null
                // as its second argument, and nothing here checks its result.
                fuelCard.uploaded = false;

                App.getDatabase().saveFuelCard(fuelCard);
                App.getDataService().uploadFuelCard(fuelCard, null);

                // finish only schedules the activity's teardown, so the focused view still has a
                // valid window token when hideKeyboard runs right after.
                finish();
                hideKeyboard();
            }
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_fuel_card);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // show the custom view
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = getLayoutInflater();
        View customActionBarView = inflater.inflate(R.layout.subpage_actbar_view, null);

        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        TextView title = (TextView)customActionBarView.findViewById(R.id.subpage_title);
        title.setText("添加油卡");

        View back = customActionBarView.findViewById(R.id.actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View btnSave = customActionBarView.findViewById(R.id.fuel_card_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFuelCard();
            }
        });

        // The same bundle key is used by CarListActivity.openActivity, and the card is read from
        // it under "fuelCard".
        Bundle bundle = this.getIntent().getBundleExtra(
                "com.sydemex.petrometer.view.theBundle");
        if (bundle != null) {
            fuelCard = bundle.getParcelable("fuelCard");
        } else {
            fuelCard = null;
        }

        // A null card, from a missing bundle or a missing parcelable, means add mode. Otherwise
        // the form switches to edit mode.
        if (fuelCard == null) {
            fuelCard = new FuelCard();
        } else {
            EditText numberText = (EditText) findViewById(R.id.add_fuel_card_number);
            numberText.setText(fuelCard.cardNumber);

            EditText nameText = (EditText) findViewById(R.id.add_fuel_card_name);
            nameText.setText(fuelCard.cardName);

            EditText memoText = (EditText) findViewById(R.id.add_fuel_card_memo);
            memoText.setText(fuelCard.memo);
            title.setText("编辑油卡");

            // The delete button is only wired up in edit mode, because a new card has nothing
            // stored to delete.
            View btnDelete = customActionBarView.findViewById(R.id.fuel_card_delete);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(AddFuelCardActivity.this)
                            .setTitle("确定删除油卡？")
                            .setMessage(null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Deleting keeps the record and sets its deleted flag. It then
                                    // follows the same save-and-upload path as an edit, so the
                                    // deletion syncs like any other change.
                                    fuelCard.deleted = true;
                                    fuelCard.modifiedDate = new Date();
                                    fuelCard.uploaded = false;
                                    App.getDatabase().saveFuelCard(fuelCard);
                                    App.getDataService().uploadFuelCard(fuelCard, null);

                                    finish();
                                    hideKeyboard();
                                    }
                                }
                            )
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            })
                            .create().show();
                }
            });
        }
    }
}
