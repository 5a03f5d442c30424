package com.lormeno.twintv.data.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lormeno.twintv.data2.model.ScreenConfiguration;

/**
 * A screen of the configuration. The template is its screen type (such as "TNavigatorScrn").
 * Actions are the OK (click) actions; menu and option items are the UI controls of its MENU and
 * OPTIONS catalogs; popup actions are those that open a popup.
 */
public final class MenuGroup implements Serializable {
    private final String id;
    private final String name;
    private final String template;
    private List menuItems = new ArrayList();
    private List actions = new ArrayList();
    private List optionItems = new ArrayList();
    private List popupActions = new ArrayList();
    private ScreenConfiguration screenConfiguration;

    public MenuGroup(String id, String name, String template) {
        this.id = id;
        this.name = name;
        this.template = template;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getTemplate() {
        return template;
    }

    public final List getMenuItems() {
        return menuItems;
    }

    public final void setMenuItems(List menuItems) {
        this.menuItems = menuItems;
    }

    public final List getActions() {
        return actions;
    }

    public final void setActions(List actions) {
        this.actions = actions;
    }

    public final List getOptionItems() {
        return optionItems;
    }

    public final void setOptionItems(List optionItems) {
        this.optionItems = optionItems;
    }

    public final List getPopupActions() {
        return popupActions;
    }

    public final void setPopupActions(List popupActions) {
        this.popupActions = popupActions;
    }

    public final ScreenConfiguration getScreenConfiguration() {
        return screenConfiguration;
    }

    public final void setScreenConfiguration(ScreenConfiguration screenConfiguration) {
        this.screenConfiguration = screenConfiguration;
    }
}
