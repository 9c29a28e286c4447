package app.dns.list;

import android.view.View;

import app.model.MenuItemModel;
import app.model.ParcelableModel;

/**
 * Click listener for menu items.
 */
public class MenuClickListener implements View.OnClickListener {
    public final MenuAdapter adapter;
    public final ParcelableModel item;
    public final int position;

    /**
     * Constructor.
     *
     * @param adapter Adapter instance
     * @param item    Clicked item
     * @param position Item position
     */
    public MenuClickListener(MenuAdapter adapter, ParcelableModel item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The item is cast to MenuItemModel with no check, so a click on a row holding any other
        // ParcelableModel throws ClassCastException. Clicks are dropped while no listener is set.
        if (adapter.listener != null) {
            adapter.listener.onMenuItemClick((MenuItemModel) item, position);
        }
    }
}
