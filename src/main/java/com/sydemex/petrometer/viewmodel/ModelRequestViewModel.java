/*
 * Edits a request for a car model, binding brand, series, model and note to a form. It derives a
 * status label and colour from the request's submission and approval fields. The request comes
 * from the local database by menu item code, from a list row or from a Parcel, and submitRequest
 * stores it locally and then uploads it. The label and colour getters test the same conditions in
 * the same order, so they always agree.
 */
package com.sydemex.petrometer.viewmodel;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.CarModelRequest;
import com.sydemex.petrometer.view.PageView;

public class ModelRequestViewModel extends AbstractPresentationModel implements Parcelable, ItemPresentationModel<CarModelRequest> {

    CarModelRequest modelReq;
    private transient PageView view;

    public ModelRequestViewModel() {
    }

    protected ModelRequestViewModel(Parcel in) {
        // Reads the single value written by writeToParcel, while the transient view is not
        // restored.
        modelReq = (CarModelRequest) in.readValue(CarModelRequest.class.getClassLoader());
    }

    public ModelRequestViewModel(String menuItemCode) {

        // Reuses the stored request for this code unless there is none or it is marked deleted, in
        // which case a fresh request for the code is created; a database must be available at this
        // point.
        modelReq = App.getDatabase().getModelRequest(menuItemCode);
        if (modelReq == null || modelReq.deleted )
            // new request
            modelReq = new CarModelRequest(menuItemCode);
    }

    public void submitRequest() {
            // The local save comes first, so the request is kept even though the upload passes no
            // callback and its outcome is not observed here.
            modelReq.save();
            saveRequest();
    }

    @Override
    public void updateData(int i, CarModelRequest item) {
        // The row position is unused, and the row item replaces the held request.
        modelReq = item;
    }

    public void saveRequest() {
        App.getDataService().uploadModelRequest(modelReq, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(modelReq);
    }

    public String getApprovalStatusStr() {
        // The checks run in this order: no server request id gives the not-submitted text,
        // approved with status 0 gives approved, and approved with status 1 gives info-needed.
        // Approved with any other status leaves this empty string, and not approved gives
        // verifying. For example, an id that is set with approved false yields the verifying text.
        String approvalStatusStr = "";

        if (TextUtils.isEmpty(this.modelReq.azureRequestId))
        approvalStatusStr = App.getContext().getResources().getString(R.string.model_request_status_not_submitted);
              else if (this.modelReq.approved) {
            if(this.modelReq.status == 0)
                approvalStatusStr = App.getContext().getResources().getString(R.string.model_request_status_approved);
            else if(this.modelReq.status == 1)
                approvalStatusStr = App.getContext().getResources().getString(R.string.model_request_status_info_needed);
        } else
            approvalStatusStr = App.getContext().getResources().getString(R.string.model_request_status_verifying);



        return (approvalStatusStr);
    }

    public Integer getApprovalStatusTextColor() {

        // Follows the label's order: black when not submitted, forest green for approved with
        // status 0, red for status 1, black kept for any other approved status, and gold while
        // verifying.
        Integer statusTextColor = Color.BLACK;
        if (TextUtils.isEmpty(this.modelReq.azureRequestId))
            statusTextColor = Color.BLACK;
        else if (this.modelReq.approved) {
            if(this.modelReq.status == 0)
                statusTextColor = App.getContext().getResources().getColor(R.color.ForestGreen);
            else if(this.modelReq.status == 1)
                statusTextColor = Color.RED;
        } else
            statusTextColor = App.getContext().getResources().getColor(R.color.Gold);


        return statusTextColor;
    }

    public String getBrandNameStr() {
        return (this.modelReq.brandName);
    }


    public String getModelNameStr() {
        return (this.modelReq.modelName);
    }

    public CarModelRequest getModelReq() {
        return modelReq;
    }

    public String getReqNoteStr() {
        return (this.modelReq.note);
    }


    public String getSeriesNameStr() {
        return (this.modelReq.seriesName);
    }


    public void setBrandNameStr(String brandName) {
        this.modelReq.brandName = brandName;
    }


    public void setModelNameStr(String modelName) {
        this.modelReq.modelName = modelName;
    }


    public void setReqNoteStr(String reqNote) {
        this.modelReq.note = reqNote;
    }


    public void setSeriesNameStr(String seriesName) {
        this.modelReq.seriesName = seriesName;
    }


    public static final Parcelable.Creator<ModelRequestViewModel> CREATOR = new Parcelable.Creator<ModelRequestViewModel>() {
        @Override
        public ModelRequestViewModel createFromParcel(Parcel in) {
            return new ModelRequestViewModel(in);
        }

        @Override
        public ModelRequestViewModel[] newArray(int size) {
            return new ModelRequestViewModel[size];
        }
    };

    public void setView(PageView view) {
        this.view = view;
    }

}
