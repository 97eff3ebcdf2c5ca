/*
 * Shows one fuel card's name, number and balance, and turns four buttons into page launches. The
 * constructor wires each button once, and bind only swaps the fuelCard field, so every handler
 * sends whichever card was bound last. Each launch puts that card in a Bundle under "fuelCard" and
 * hands it to the listener from BaseViewHolder, so setListener must run before any click.
 */
package com.sydemex.petrometer.view.holder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.FuelCard;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.view.AddFuelCardActivity;
import com.sydemex.petrometer.view.EditRefuelActivity;
import com.sydemex.petrometer.view.EditTollActivity;
import com.sydemex.petrometer.view.FuelCardDetailActivity;

import java.text.DecimalFormat;

public class FuelCardViewHolder extends BaseViewHolder {
    private TextView nameText;
    private TextView numberText;
    private TextView amountText;

    private View chargeButton;
    private View useButton;
    private View editButton;
    private View detailButton;

    /**
     * Read at click time by all four handlers; it is null until the first bind, so a click before
     * that sends a null card.
     */
    private FuelCard fuelCard;

    public FuelCardViewHolder(View v) {
        super(v);
        nameText = (TextView) v.findViewById(R.id.fuel_card_name);
        numberText = (TextView) v.findViewById(R.id.fuel_card_number);
        amountText = (TextView) v.findViewById(R.id.fuel_card_amount);

        editButton = v.findViewById(R.id.fuel_card_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arg = new Bundle();
                arg.putParcelable("fuelCard", fuelCard);
                listener.openActivity(AddFuelCardActivity.class, arg);
            }
        });

        chargeButton = v.findViewById(R.id.fuel_card_charge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arg = new Bundle();
                arg.putParcelable("fuelCard", fuelCard);
                // Only this launch adds an itemType, passing EntryType.FuelCard to
                // EditTollActivity along with the card.
                arg.putSerializable("itemType", EntryType.FuelCard);
                listener.openActivity(EditTollActivity.class, arg);
            }
        });

        useButton = v.findViewById(R.id.fuel_card_use);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arg = new Bundle();
                arg.putParcelable("fuelCard", fuelCard);
                listener.openActivity(EditRefuelActivity.class, arg);
            }
        });

        detailButton = v.findViewById(R.id.fuel_card_detail);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arg = new Bundle();
                arg.putParcelable("fuelCard", fuelCard);
                listener.openActivity(FuelCardDetailActivity.class, arg);
            }
        });
    }

    @Override
    public void bind(Object theItem, ItemRange range) {
        fuelCard = (FuelCard) theItem;
        nameText.setText(fuelCard.cardName);
        numberText.setText(fuelCard.cardNumber);
        // Shows up to two decimals with no trailing zeros: 12.5 shows as 12.5, 3.0 as 3, and 1.456
        // rounds to 1.46.
        DecimalFormat format = new DecimalFormat("#.##");
        amountText.setText(format.format(fuelCard.amount));
    }
}
