package it.neokree.materialnavigationdrawer;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.neokree.materialnavigationdrawer.elements.MaterialAccount;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialAccountListener;
import it.neokree.materialnavigationdrawer.elements.listeners.MaterialSectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialNavigationDrawer (it.neokree.materialnavigationdrawer), a library no
 * registry serves. An AppCompatActivity whose screen, built in code in onCreate, is a DrawerLayout:
 * the content is a fragment container (id CONTAINER_ID) under the action bar (the window's, or a
 * Toolbar when the theme has none); the drawer (id DRAWER_ID) holds the account header (name,
 * email, photo, background) and the section rows, top sections first, then the bottom ones.
 *
 * onCreate calls init(savedInstanceState), then shows the first top section unless a fragment was
 * already set. The fragments shown are support Fragments kept in a child-fragment stack:
 * setFragment makes a fragment the only entry (the section level), setFragmentChild pushes one, and
 * getChildFragmentStack returns the stack itself (0 = the section's fragment, last = the one
 * shown). The action bar title is the title given with the fragment shown (a section's title for a
 * section). Back (and the up arrow, after onHomeAsUpSelected) pops a child and shows the previous
 * fragment again; at the section level back asks backToSection (with setBackPattern 2) which
 * section to go to, and finishes the activity when that is the current section. Tapping a section
 * row shows its fragment or calls its listener, then closes the drawer.
 */
public abstract class MaterialNavigationDrawer extends AppCompatActivity {

    public static final int CONTAINER_ID = 0x0ed10001;
    public static final int DRAWER_ID = 0x0ed10002;
    public static final int DRAWER_LAYOUT_ID = 0x0ed10003;

    /**
     * setBackPattern value: at the section level, back goes to the section backToSection returns.
     */
    public static final int BACKPATTERN_CUSTOM = 2;

    private final List<MaterialSection> sections = new ArrayList<>();
    private final List<MaterialSection> bottomSections = new ArrayList<>();
    private final List<Fragment> childFragmentStack = new ArrayList<>();
    private final List<String> childTitleStack = new ArrayList<>();
    private MaterialSection currentSection;
    private MaterialAccount account;
    private MaterialAccountListener accountListener;
    private int backPattern = 0;
    private int homeAsUpIndicator = 0;

    private DrawerLayout drawerLayout;
    private LinearLayout drawer;
    private LinearLayout topSectionsBox;
    private LinearLayout bottomSectionsBox;
    private ImageView accountBackground;
    private ImageView accountPhoto;
    private TextView usernameView;
    private TextView userEmailView;

    /**
     * Called from onCreate once the screen is built: add the sections and the account here.
     */
    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
        init(savedInstanceState);

        if (currentSection == null) {
            for (MaterialSection section : getSectionList()) {
                if (section.getTargetFragment() != null) {
                    if (childFragmentStack.isEmpty()) {
                        openSection(section);
                    } else {
                        markCurrent(section);
                    }
                    break;
                }
            }
        }
        updateHomeIndicator();
    }

    private void buildLayout() {
        drawerLayout = new DrawerLayout(this);
        drawerLayout.setId(DRAWER_LAYOUT_ID);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        content.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT));

        drawer = new LinearLayout(this);
        drawer.setId(DRAWER_ID);
        drawer.setOrientation(LinearLayout.VERTICAL);
        drawer.setBackgroundColor(Color.WHITE);
        drawer.setClickable(true);
        DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(dp(280),
                DrawerLayout.LayoutParams.MATCH_PARENT);
        drawerParams.gravity = GravityCompat.START;
        drawerLayout.addView(drawer, drawerParams);

        FrameLayout header = new FrameLayout(this);
        drawer.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(160)));
        accountBackground = new ImageView(this);
        accountBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(accountBackground, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout accountBox = new LinearLayout(this);
        accountBox.setOrientation(LinearLayout.VERTICAL);
        accountBox.setPadding(dp(16), dp(16), dp(16), dp(8));
        header.addView(accountBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        accountPhoto = new ImageView(this);
        accountPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListener != null && account != null) {
                    accountListener.onAccountOpening(account);
                }
            }
        });
        accountBox.addView(accountPhoto, new LinearLayout.LayoutParams(dp(64), dp(64)));
        usernameView = new TextView(this);
        usernameView.setTextColor(Color.WHITE);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        usernameView.setPadding(0, dp(8), 0, 0);
        accountBox.addView(usernameView);
        userEmailView = new TextView(this);
        userEmailView.setTextColor(Color.WHITE);
        userEmailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        accountBox.addView(userEmailView);

        ScrollView scroll = new ScrollView(this);
        drawer.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout sectionsBox = new LinearLayout(this);
        sectionsBox.setOrientation(LinearLayout.VERTICAL);
        sectionsBox.setPadding(0, dp(8), 0, dp(8));
        scroll.addView(sectionsBox);
        topSectionsBox = new LinearLayout(this);
        topSectionsBox.setOrientation(LinearLayout.VERTICAL);
        sectionsBox.addView(topSectionsBox);
        View divider = new View(this);
        divider.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerParams.topMargin = dp(8);
        dividerParams.bottomMargin = dp(8);
        sectionsBox.addView(divider, dividerParams);
        bottomSectionsBox = new LinearLayout(this);
        bottomSectionsBox.setOrientation(LinearLayout.VERTICAL);
        sectionsBox.addView(bottomSectionsBox);

        setContentView(drawerLayout);

        if (getSupportActionBar() == null) {
            Toolbar toolbar = new Toolbar(this);
            TypedValue primary = new TypedValue();
            if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true)) {
                toolbar.setBackgroundColor(primary.data);
            }
            content.addView(toolbar, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56)));
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Kept for the callers; the indicator always turns into an arrow for children.
     */
    public void allowArrowAnimation() {
    }

    /**
     * Kept for the callers; the drawer is never opened by itself.
     */
    public void disableLearningPattern() {
    }

    public MaterialSection newSection(String title, Drawable icon, Fragment target) {
        return new MaterialSection(this, title, icon, target, null);
    }

    public MaterialSection newSection(String title, int icon, MaterialSectionListener target) {
        return new MaterialSection(this, title, ContextCompat.getDrawable(this, icon), null, target);
    }

    public void addSection(MaterialSection section) {
        sections.add(section);
        addRow(topSectionsBox, section);
    }

    public void addBottomSection(MaterialSection section) {
        bottomSections.add(section);
        addRow(bottomSectionsBox, section);
    }

    private void addRow(LinearLayout box, final MaterialSection section) {
        section.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection(section);
            }
        });
        box.addView(section.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The top sections, then the bottom ones, in the order they were added.
     */
    public List<MaterialSection> getSectionList() {
        List<MaterialSection> list = new ArrayList<>(sections);
        list.addAll(bottomSections);
        return list;
    }

    /**
     * A fragment section becomes the current one and shows its fragment; a listener section calls
     * its listener. The drawer closes.
     */
    private void openSection(MaterialSection section) {
        if (section.getTargetFragment() != null) {
            markCurrent(section);
            setFragment(section.getTargetFragment(), section.getTitle());
        } else if (section.getTargetListener() != null) {
            section.getTargetListener().onClick(section);
        }
        drawerLayout.closeDrawer(drawer);
    }

    private void markCurrent(MaterialSection section) {
        if (currentSection != null) {
            currentSection.getView().setSelected(false);
        }
        currentSection = section;
        section.getView().setSelected(true);
    }

    public void addAccount(MaterialAccount account) {
        this.account = account;
        usernameView.setText(account.getTitle());
        userEmailView.setText(account.getSubTitle());
        if (account.getPhotoRes() != 0) {
            accountPhoto.setImageResource(account.getPhotoRes());
        }
        if (account.getBackgroundRes() != 0) {
            accountBackground.setImageResource(account.getBackgroundRes());
        }
    }

    public void setUsername(String username) {
        if (account != null) {
            account.setTitle(username);
        }
        usernameView.setText(username);
    }

    public void setUserEmail(String email) {
        if (account != null) {
            account.setSubTitle(email);
        }
        userEmailView.setText(email);
    }

    public void setUsernameTextColor(int color) {
        usernameView.setTextColor(color);
    }

    public void setUserEmailTextColor(int color) {
        userEmailView.setTextColor(color);
    }

    public void setAccountListener(MaterialAccountListener accountListener) {
        this.accountListener = accountListener;
    }

    public void setBackPattern(int backPattern) {
        this.backPattern = backPattern;
    }

    /**
     * The drawable of the up arrow shown while a child fragment is shown.
     */
    public void setHomeAsUpIndicator(int resId) {
        this.homeAsUpIndicator = resId;
        updateHomeIndicator();
    }

    /**
     * Shows fragment as the section-level fragment: the child stack becomes just this fragment.
     * Works before any section exists.
     */
    public void setFragment(Fragment fragment, String title) {
        childFragmentStack.clear();
        childTitleStack.clear();
        childFragmentStack.add(fragment);
        childTitleStack.add(title);
        show(fragment, title);
    }

    /**
     * Shows fragment on top of the current one (pushed on the child stack).
     */
    public void setFragmentChild(Fragment fragment, String title) {
        childFragmentStack.add(fragment);
        childTitleStack.add(title);
        show(fragment, title);
    }

    /**
     * The child-fragment stack itself: 0 is the section's fragment, the last one is shown.
     */
    public List<Fragment> getChildFragmentStack() {
        return childFragmentStack;
    }

    private void show(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, fragment).commitAllowingStateLoss();
        setTitle(title);
        if (getSupportActionBar() != null) {
            // a title a fragment gave the action bar itself would hide the window title
            getSupportActionBar().setTitle(title);
        }
        updateHomeIndicator();
    }

    /**
     * Removes the shown child and shows the previous fragment again with its title.
     */
    private void popChild() {
        childFragmentStack.remove(childFragmentStack.size() - 1);
        childTitleStack.remove(childTitleStack.size() - 1);
        show(childFragmentStack.get(childFragmentStack.size() - 1), childTitleStack.get(childTitleStack.size() - 1));
    }

    /**
     * The section to go to on back at the section level; returning currentSection (the default)
     * finishes the activity.
     */
    protected MaterialSection backToSection(MaterialSection currentSection) {
        return currentSection;
    }

    /**
     * Called when the up arrow is tapped while a child is shown, before the back handling.
     */
    public void onHomeAsUpSelected() {
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else if (childFragmentStack.size() > 1) {
            popChild();
        } else {
            if (backPattern == BACKPATTERN_CUSTOM && currentSection != null) {
                MaterialSection section = backToSection(currentSection);
                if (section != null && section != currentSection) {
                    openSection(section);
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (childFragmentStack.size() > 1) {
                onHomeAsUpSelected();
                onBackPressed();
            } else if (drawerLayout.isDrawerOpen(drawer)) {
                drawerLayout.closeDrawer(drawer);
            } else {
                drawerLayout.openDrawer(drawer);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The drawer icon at the section level, the up arrow for a child.
     */
    private void updateHomeIndicator() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (childFragmentStack.size() > 1 && homeAsUpIndicator != 0) {
            actionBar.setHomeAsUpIndicator(homeAsUpIndicator);
        } else {
            DrawerArrowDrawable icon = new DrawerArrowDrawable(actionBar.getThemedContext());
            icon.setProgress(childFragmentStack.size() > 1 ? 1f : 0f);
            actionBar.setHomeAsUpIndicator(icon);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
