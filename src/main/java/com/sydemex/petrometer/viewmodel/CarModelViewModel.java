/*
 * Binds the brand, model and series names of one CarModelRequest to a view, reading and writing
 * those fields directly on the wrapped request. The wrapper can be passed through a Parcel. The
 * no-argument constructor leaves the request unset, so updateData or the Parcel constructor must
 * supply one before any accessor or save is used.
 */
package com.sydemex.petrometer.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.model.CarModelRequest;
import com.sydemex.petrometer.view.PageView;

public class CarModelViewModel extends AbstractPresentationModel implements Parcelable, ItemPresentationModel<CarModelRequest> {

    CarModelRequest model;
    /**
     * Transient and never written by writeToParcel, so a copy rebuilt from a Parcel has no view.
     */
    private transient PageView view;

    public CarModelViewModel() {
    }

    protected CarModelViewModel(Parcel in) {
        // Reads back the single value written by writeToParcel, using the request class loader to
        // resolve its type.
        model = (CarModelRequest) in.readValue(CarModelRequest.class.getClassLoader());
    }

    public void save() {
        // Persistence is left to the request's own save.
        model.save();
    }

    @Override
    public void updateData(int i, CarModelRequest item) {
        // The row position is ignored, and the item replaces the wrapped request.
        model = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(model);
    }


    public String getBrandNameStr() {
        return model.brandName;
    }


    public String getModelNameStr() {
        return model.modelName;
    }


    public String getSeriesNameStr() {
        return model.seriesName;
    }


    public void setBrandNameStr(String brandName) {
        model.brandName = brandName;
    }


    public void setModelNameStr(String modelName) {
        this.model.modelName = modelName;
    }


    public void setSeriesNameStr(String seriesName) {
        this.model.seriesName = seriesName;
    }


    public static final Parcelable.Creator<CarModelViewModel> CREATOR = new Parcelable.Creator<CarModelViewModel>() {
        @Override
        public CarModelViewModel createFromParcel(Parcel in) {
            return new CarModelViewModel(in);
        }

        @Override
        public CarModelViewModel[] newArray(int size) {
            return new CarModelViewModel[size];
        }
    };

    public void setView(PageView view) {
        this.view = view;
    }

}
