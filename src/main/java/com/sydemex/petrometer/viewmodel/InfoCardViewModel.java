/*
 * Presents one help entry as a card. updateData stores the entry, and the getters read its title,
 * content and image directly from it, so they need an entry first.
 */
package com.sydemex.petrometer.viewmodel;

import android.view.View;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.model.HelpEntry;

public class InfoCardViewModel extends AbstractPresentationModel implements ItemPresentationModel<HelpEntry> {
    private HelpEntry infoCard;

    public InfoCardViewModel() {

        super();
    }

    @Override
    public void updateData(int position, HelpEntry item) {
        infoCard = item;

    }

    public String getContent(){
        return infoCard.content;
    }

    public int getImageID() {
        return infoCard.imageId;
    }

    /**
     * An imageId of 0 returns GONE, which also frees the image's layout space. Any other id
     * returns VISIBLE.
     */
    public int getImageVisibility(){

        return (infoCard.imageId==0?View.GONE:View.VISIBLE);
    }


    public String getTitle() {
        return infoCard.title;
    }

}
