/*
 * Shows a set of expense and income categories and reacts to a tap in one of two ways, chosen by
 * an int extra read once in onCreate. In mode 0 a click handler starts an editor with a bundle
 * under "com.sydemex.petrometer.view.theBundle" holding a null "theItem" and, except for refuel,
 * the chosen EntryType under "itemType". Accident, maintenance and repair open EditRepairActivity,
 * refuel opens EditRefuelActivity, and the rest share EditTollActivity. In mode 1 the handler
 * returns the EntryType under "com.sydemex.petrometer.view.catalog_res" with result code 1 and
 * finishes, so the page acts as a type picker.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.EntryType;

public class CatalogActivity extends AppCompatActivity {

    /**
     * Selects what a tap does: 0 opens an editor and 1 returns the type to the caller. Any other
     * value makes every click handler do nothing. The field defaults to 0 and is only set in
     * onCreate.
     */
    private int mode;
    /**
     * Accident entries go to EditRepairActivity, like maintenance and repair, rather than the
     * shared toll editor. A public method with one View argument is the form an android:onClick
     * layout attribute needs.
     */
    public void onAccidentClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditRepairActivity.class);
            // A capacity of 2 matches the two keys put below; it is a sizing hint, not a limit.
            Bundle bundle = new Bundle(2);
            // theItem is always null here, so the editor is opened without an existing entry.
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Accident);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Accident);
            // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so the caller
            // must test for 1 to read the chosen type.
            setResult(1, intent);
            // Finishing right away hands the result back; in picker mode no editor is opened.
            finish();
        }
    }

    /**
     * Car items use EditTollActivity with itemType CarItems; that key is all that separates the
     * categories sharing this editor.
     */
    public void onCarItemsClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.CarItems);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.CarItems);
            setResult(1, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and back views are looked up in the inflated action bar view below, not in
        // this content layout.
        setContentView(R.layout.activity_catalog);

        ActionBar actBar = getSupportActionBar();
        actBar.setDisplayShowCustomEnabled(true);
        // With DISPLAY_SHOW_CUSTOM as the only option, the default title and home icon are hidden
        // and only the inflated subpage bar shows.
        actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The view is inflated with a null parent, so its layout params are given when it is
        // attached: it fills the bar and is centred.
        View view = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actBar.setCustomView(view,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView textView = (TextView) view.findViewById(R.id.subpage_title);
        textView.setText(getResources().getString(R.string.catalogpage_TypeSelectorTitle));
        View backButton = view.findViewById(R.id.actionbar_back);
        // The custom back arrow just finishes, so in picker mode the caller gets no result data.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                CatalogActivity.this.finish();
            }
        });

        // 0 opens the matching editor, 1 returns the chosen type to the caller
        Intent intent = getIntent();
        // getIntent returns the launching intent again after the activity is recreated, so mode
        // survives a rotation without saved state. A missing extra gives 0.
        mode = intent.getIntExtra("com.sydemex.petrometer.view.catalog_req", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding any items keeps an options menu that has nothing in it.
        return true;
    }

    /**
     * Fuel card, like the other categories that are not repairs, goes to EditTollActivity with its
     * own EntryType.
     */
    public void onFuelCardClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.FuelCard);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.FuelCard);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Income uses the same toll editor as the expense categories; only itemType differs.
     */
    public void onIncomeClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Income);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Income);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * The inspection button maps to EntryType.AnnualInspect, whose name differs from the
     * handler's.
     */
    public void onInspectClicked(View view) {

        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.AnnualInspect);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.AnnualInspect);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Insurance follows the same two-mode pattern: it opens the editor in mode 0, and in mode 1 it
     * returns the type with result code 1.
     */
    public void onInsuranceClicked(View view) {

        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Insurance);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Insurance);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Maintenance shares EditRepairActivity with accident and repair entries.
     */
    public void onMaintainClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditRepairActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Maintain);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Maintain);
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the standard up item; it finishes the page, as the custom back
        // button does. Other items go to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Other is the catch-all category and opens in the toll editor.
     */
    public void onOtherClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Other);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Other);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Parking opens the toll editor with EntryType.Parking.
     */
    public void onParkingClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Parking);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Parking);
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics agent, matching the onResume report below.
        MobclickAgent.onPause(this);
    }

    /**
     * Purchase opens the toll editor with EntryType.Purchase.
     */
    public void onPurchaseClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Purchase);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Purchase);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Refuel is the only category whose editor gets no itemType. The bundle has capacity 1 and
     * holds only the null theItem, and EditRefuelActivity is launched for no other type.
     */
    public void onRefuelClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditRefuelActivity.class);
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("theItem", null);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            // In picker mode refuel still returns EntryType.Refuel, the same way every other
            // category does.
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Refuel);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * The repair button maps to EntryType.Fix, not to a type named after the handler.
     */
    public void onRepairClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditRepairActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Fix);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Fix);
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent, matching the onPause report above.
        MobclickAgent.onResume(this);
    }

    /**
     * Ticket opens the toll editor with EntryType.Ticket.
     */
    public void onTicketClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Ticket);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Ticket);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Toll is the type EditTollActivity is named after; the other shared categories reuse it by
     * passing their own itemType.
     */
    public void onTollClicked(View view) {
        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Toll);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Toll);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Wash opens the toll editor with EntryType.Wash.
     */
    public void onWashClicked(View view) {

        if (this.mode == 0) {
            Intent intent = new Intent(this, EditTollActivity.class);
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("theItem", null);
            bundle.putSerializable("itemType", EntryType.Wash);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        } else if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("com.sydemex.petrometer.view.catalog_res", EntryType.Wash);
            setResult(1, intent);
            finish();
        }
    }
}
