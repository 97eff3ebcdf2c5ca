/*
 * Shows either a reminder or an advertising banner in one row and opens the matching page when the
 * row is tapped. For a recognised item, bind keeps exactly one of reminder and banner non-null and
 * picks an icon and text colour, and openTarget later branches on whichever is set. Navigation
 * goes through the row's Context, which must be a NavigationView, rather than through the listener
 * field. carStatistics is assigned from outside and only forwarded to the maintenance schedule
 * page.
 */
package com.sydemex.petrometer.view.holder;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.AdItem;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.ReminderType;
import com.sydemex.petrometer.model.TaggedValue;
import com.sydemex.petrometer.view.BrowserActivity;
import com.sydemex.petrometer.view.CloudSyncActivity;
import com.sydemex.petrometer.view.EditCarInfoActivity;
import com.sydemex.petrometer.view.EditTollActivity;
import com.sydemex.petrometer.view.MaintainScheduleActivity;
import com.sydemex.petrometer.view.NavigationView;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.sydemex.petrometer.viewmodel.TripRecord;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ReminderViewHolder extends BaseViewHolder {
    ImageView iconView;
    TextView textView;
    TaggedValue reminder;
    AdItem banner;
    /**
     * Public so code outside the holder can assign it; read only when a maintenance reminder is
     * tapped.
     */
    public TripRecord carStatistics;
    public ReminderViewHolder(View view){
        super(view);
        iconView = (ImageView) view.findViewById(R.id.reminder_img);
        textView = (TextView) view.findViewById(R.id.reminder_text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTarget(view);
            }
        });
    }

    /**
     * Checks reminder before banner; since bind nulls the other one, the kind bound most recently
     * decides the target.
     */
    void openTarget(View view){
        // The cast throws ClassCastException unless the row lives in a NavigationView context.
        NavigationView context = (NavigationView)view.getContext();
        if(reminder!=null){
            // Read once here for the insurance and inspection branches, which test its dates.
            Car theCar = App.getSelectedCar();
            // Ticket and Mileage reminders match none of the branches below, so tapping them does
            // nothing.
            if(reminder.value == ReminderType.Backup){
                //云同步
                context.navigateTo(CloudSyncActivity.class,null);
            }
            else if(reminder.value == ReminderType.Maintanance){
                //跳转到保养计划界面
                Bundle arg = new Bundle(1);
                // carStatistics goes across as it is, and is null if nothing assigned it.
                arg.putParcelable("car_statistics", carStatistics);
                context.navigateTo(MaintainScheduleActivity.class,arg);
            }
            else if(reminder.value == ReminderType.Insurance){
                //没有保险日期时跳转到车辆信息页面，否则添加保险记录
                if(theCar.insuranceExpireDate==null){
                    // With no insurance expiry date the car editor opens on tab index 3; otherwise
                    // EditTollActivity opens with a null theItem and itemType Insurance.
                    Bundle arg = new Bundle(2);
                    arg.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(),null));
                    arg.putInt("selected_tab",3);
                    context.navigateTo(EditCarInfoActivity.class,arg);
                }
                else{
                    Bundle arg = new Bundle(2);
                    arg.putSerializable("theItem",null);
                    arg.putSerializable("itemType", EntryType.Insurance);
                    context.navigateTo(EditTollActivity.class,arg);
                }
            }
            else if(reminder.value == ReminderType.AnnualCheck){
                //没有年检日期时跳转到车辆信息页面，否则添加年检记录
                if(theCar.annualInspectDate==null){
                    // Same pattern as insurance, keyed on annualInspectDate and
                    // EntryType.AnnualInspect.
                    Bundle arg = new Bundle(2);
                    arg.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(),null));
                    arg.putInt("selected_tab",3);
                    context.navigateTo(EditCarInfoActivity.class,arg);
                }
                else{
                    Bundle arg = new Bundle(2);
                    arg.putSerializable("theItem",null);
                    arg.putSerializable("itemType", EntryType.AnnualInspect);
                    context.navigateTo(EditTollActivity.class,arg);
                }
            }
            else if(reminder.value == ReminderType.Model){
                //跳转到车辆信息页面
                Bundle arg = new Bundle(2);
                arg.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(),null));
                // Model reminders open the car editor on tab index 0.
                arg.putInt("selected_tab",0);
                context.navigateTo(EditCarInfoActivity.class,arg);
            }
        }
        else if(banner!=null){
            //跳转到网页
            Bundle arg = new Bundle();
            // The banner's detailUrl is passed under "web_url" to the browser page.
            arg.putString("web_url",banner.detailUrl);
            context.navigateTo(BrowserActivity.class,arg);
        }
    }

    @Override
    public void bind(Object theItem, ItemRange range) {
        // An item that is neither a TaggedValue nor an AdItem changes nothing, leaving the
        // previous row content and click target.
        if(theItem instanceof TaggedValue) {
            textView.setTextColor(Color.BLACK);
            reminder = (TaggedValue) theItem;
            // Clearing banner keeps openTarget from falling back to an ad bound earlier to this
            // recycled row.
            banner = null;
            // Each reminder type gets a fixed icon, and the text comes from the TaggedValue's key.
            switch (reminder.value) {
                case Maintanance://保养提醒
                    iconView.setImageResource(R.drawable.maint_black);
                    break;
                case Insurance:
                    iconView.setImageResource(R.drawable.insu_black);
                    break;
                case AnnualCheck:
                    iconView.setImageResource(R.drawable.insp_black);
                    break;
                case Ticket:
                    iconView.setImageResource(R.drawable.tick_black);
                    break;
                case Backup:
                    iconView.setImageResource(R.drawable.cloud_black);
                    break;
                case Mileage:
                    iconView.setImageResource(R.drawable.refu_black);
                    break;
                case Model:
                    iconView.setImageResource(R.drawable.purc_black);
                    break;
            }
            textView.setText(reminder.key);
        }
        else if(theItem instanceof AdItem){
            // Ads use dark grey text, which is set back to black when a reminder is bound again.
            textView.setTextColor(Color.argb(0xFF,0x4A,0x4A,0x4A));
            // ImageLoader loads the icon from imageUrl, replacing any reminder icon.
            ImageLoader.getInstance().displayImage(((AdItem) theItem).imageUrl,iconView);
            banner = (AdItem)theItem;
            reminder = null;
            textView.setText(banner.description);
        }
    }
}
