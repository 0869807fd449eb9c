/* Stand-in for the Duo navigation drawer's DuoDrawerLayout (nl.psdcompany, not served): a FrameLayout from XML
   whose first child is the content and whose second child is the menu; the menu is hidden until openDrawer() shows
   it over the content, and closeDrawer() hides it again. The drawer listener is told of both. */
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DuoDrawerLayout extends FrameLayout {

    private DrawerListener drawerListener;

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getMenu().setVisibility(GONE);
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public boolean isDrawerOpen() {
        return getMenu().getVisibility() == VISIBLE;
    }

    public void openDrawer() {
        getMenu().setVisibility(VISIBLE);
        if (drawerListener != null) {
            drawerListener.onDrawerOpened(getMenu());
        }
    }

    public void closeDrawer() {
        getMenu().setVisibility(GONE);
        if (drawerListener != null) {
            drawerListener.onDrawerClosed(getMenu());
        }
    }

    private View getMenu() {
        return getChildAt(1);
    }

    public interface DrawerListener {

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
