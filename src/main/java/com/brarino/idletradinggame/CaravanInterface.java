package com.brarino.idletradinggame;

/**
 * The caravan's panel: the base panel with zero-based paging, 7 items to a page.
 */
public class CaravanInterface extends Interface {

    /**
     * MainActivity draws the caravan's items 7 to a page, so change both together.
     */
    private int itemsPerPage = 7;
    private int page = 0;

    public CaravanInterface(Icon icon, Icon exitButton) {
        super(icon, exitButton);
    }

    /**
     * The panel icon shows and hides with the interface, as the caravan panel is drawn only while
     * its icon is visible.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        icon.setVisible(visible);
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
