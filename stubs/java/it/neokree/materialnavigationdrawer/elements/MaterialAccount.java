package it.neokree.materialnavigationdrawer.elements;

import android.content.res.Resources;

/**
 * Stand-in for MaterialAccount of MaterialNavigationDrawer (it.neokree.materialnavigationdrawer),
 * a library no registry serves: the account shown in the drawer header, with a name (title), an
 * email (subtitle), a photo and a header background (drawable resources).
 */
public class MaterialAccount {

    private String title;
    private String subTitle;
    private final int photoRes;
    private final int backgroundRes;

    public MaterialAccount(Resources resources, String title, String subTitle, int photoRes, int backgroundRes) {
        this.title = title;
        this.subTitle = subTitle;
        this.photoRes = photoRes;
        this.backgroundRes = backgroundRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getPhotoRes() {
        return photoRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
